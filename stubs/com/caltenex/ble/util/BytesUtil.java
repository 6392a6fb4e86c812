// Stand-in for the BLE wristband SDK (com.caltenex.ble): byte conversions, big-endian.
package com.caltenex.ble.util;

public class BytesUtil {

    /**
     * Two bytes, high first, as an unsigned value: (0x12, 0x34) gives 0x1234.
     */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * Hex text with a space between bytes, e.g. "0A FF 01"; null gives "".
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The low 32 bits as 4 bytes, high first.
     */
    public static byte[] longToBytes(long value) {
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
            data[i] = (byte) (value >> (8 * (3 - i)));
        }
        return data;
    }
}
