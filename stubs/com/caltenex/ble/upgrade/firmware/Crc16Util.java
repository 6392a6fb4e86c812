// Stand-in for the BLE wristband SDK (com.caltenex.ble): CRC-16 (CCITT polynomial 0x1021) with a seed.
package com.caltenex.ble.upgrade.firmware;

public class Crc16Util {

    /**
     * CRC of data starting from seed, as 2 bytes, high first; chaining a result as the next seed
     * continues the same CRC over the following data.
     */
    public static byte[] calculate(byte[] data, int seed) {
        int crc = seed & 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
                } else {
                    crc = (crc << 1) & 0xFFFF;
                }
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
