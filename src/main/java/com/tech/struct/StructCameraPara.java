package com.tech.struct;

import com.tech.io.ReverseDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Image settings of a camera for 32 channels (reply 0x9101 of this length). changeInfo1 flags
 * what a set request changes (bit 0: channel parameters).
 */
public class StructCameraPara {

    private static final int STR_SIZE = 32;

    // Layout, 520 bytes LE: 32 x ChannelPara { mirror s32, reserved 12 bytes }, changeInfo1 s32, changeInfo2 s32
    private ChannelPara[] channelPara = new ChannelPara[STR_SIZE];
    private int changeInfo1;
    private int changeInfo2;

    public StructCameraPara() {
        for (int i = 0; i < STR_SIZE; i++) {
            channelPara[i] = new ChannelPara();
        }
    }

    public static int getSize() {
        return 520;
    }

    public ChannelPara[] getChannelPara() {
        return channelPara;
    }

    public int getChangeInfo1() {
        return changeInfo1;
    }

    public void setChangeInfo1(int changeInfo1) {
        this.changeInfo1 = changeInfo1;
    }

    public void readObject(DataInput input) throws IOException {
        for (int i = 0; i < STR_SIZE; i++) {
            channelPara[i].mirror = input.readInt();
            input.readFully(channelPara[i].reserved);
        }
        changeInfo1 = input.readInt();
        changeInfo2 = input.readInt();
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        for (int i = 0; i < STR_SIZE; i++) {
            dataOutput.writeInt(channelPara[i].mirror);
            // The other image settings go back as they were read.
            dataOutput.write(channelPara[i].reserved);
        }
        dataOutput.writeInt(changeInfo1);
        dataOutput.writeInt(changeInfo2);
        return baos;
    }

    /**
     * One channel: mirror mode (0 none, then the options of the settings screen).
     */
    public static class ChannelPara {

        private int mirror;
        private byte[] reserved = new byte[12];

        public int getMirror() {
            return mirror;
        }

        public void setMirror(int mirror) {
            this.mirror = mirror;
        }
    }
}
