/*
 * Parses a device reply: bytes 0–1 give the offset (-1 if shorter), and a four-byte reply also
 * sets extra from bytes 2–3, which is valid only after parseOffset().
 */
package com.caltenex.ble.upgrade.firmware;

import com.caltenex.ble.util.BytesUtil;

public class TransOffset {
    private byte[] data;
    private int extra = 0;

    public TransOffset(byte[] data) {
        this.data = data;
    }

    public int parseOffset() {
        if (data == null || data.length < 2) return -1;
        if (data.length == 4) {
            extra = BytesUtil.bytesToInt(data[2], data[3]);
        }
        return BytesUtil.bytesToInt(data[0], data[1]);
    }

    public int getExtra() {
        return extra;
    }
}
