package com.tech.struct;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

/**
 * The device name (reply 0x9800).
 */
public class StructDeviceInfo {

    private String devName;

    // Layout, 64 bytes LE: devName STR64 (GBK, NUL-padded)
    public static int getSize() {
        return 64;
    }

    public String getDevName() {
        return devName;
    }

    public void readObject(DataInput input, int size) throws IOException {
        devName = StreamUtil.readStringGbk(input, size);
    }
}
