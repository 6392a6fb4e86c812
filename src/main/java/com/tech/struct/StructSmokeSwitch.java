package com.tech.struct;

import java.io.DataInput;
import java.io.IOException;

/**
 * The smoke switches of a panel (reply 0x9030); an entry with area and device number 0 is empty.
 */
public class StructSmokeSwitch {

    private static final int STR_SIZE = 16;

    // Layout, 128 bytes LE: 16 entries of { areaNo s32, devNo s32 }
    private SmokeSwitch[] stSmokeSwitch = new SmokeSwitch[STR_SIZE];

    public StructSmokeSwitch() {
        for (int i = 0; i < STR_SIZE; i++) {
            stSmokeSwitch[i] = new SmokeSwitch();
        }
    }

    public SmokeSwitch[] getStSmokeSwitch() {
        return stSmokeSwitch;
    }

    public void readObject(DataInput input) throws IOException {
        for (int i = 0; i < STR_SIZE; i++) {
            stSmokeSwitch[i].areaNo = input.readInt();
            stSmokeSwitch[i].devNo = input.readInt();
        }
    }

    public static class SmokeSwitch {

        private int areaNo;
        private int devNo;

        public int getAreaNo() {
            return areaNo;
        }

        public int getDevNo() {
            return devNo;
        }
    }
}
