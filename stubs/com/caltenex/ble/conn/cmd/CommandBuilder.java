// Stand-in for the BLE wristband SDK (com.caltenex.ble): builds a command frame for the wristband.
package com.caltenex.ble.conn.cmd;

public class CommandBuilder {
    /**
     * Frame start of every command.
     */
    private static final byte HEAD_0 = (byte) 0xFE;
    private static final byte HEAD_1 = (byte) 0xEA;

    /**
     * Frame: FE EA, total length (2 bytes, high first), command id, then the data.
     */
    public static byte[] build(int s32Cmd, byte[] data) {
        int s32DataLen = data == null ? 0 : data.length;
        int s32Len = 5 + s32DataLen;
        byte[] frame = new byte[s32Len];
        frame[0] = HEAD_0;
        frame[1] = HEAD_1;
        frame[2] = (byte) (s32Len >> 8);
        frame[3] = (byte) s32Len;
        frame[4] = (byte) s32Cmd;
        if (s32DataLen > 0) {
            System.arraycopy(data, 0, frame, 5, s32DataLen);
        }
        return frame;
    }
}
