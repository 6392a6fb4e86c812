/*
 * Gives read-only access to the upgrade file from UpgradeFileProvider, cut into 64-byte packets
 * addressed by index. open() returns null when the file is absent or cannot be opened, so callers
 * must check for null. readPacket seeks to index × 64 and returns a full packet, a shorter last
 * packet, or null at the end or on error. calcCrc streams the whole file in 4096-byte blocks
 * through Crc16Util, feeding each block's result in as the seed for the next.
 */
package com.caltenex.ble.upgrade.firmware;

import com.caltenex.ble.upgrade.file.UpgradeFileProvider;
import com.caltenex.ble.util.BytesUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件管理。
 */
public class UpgradeFile {

    /**
     * 读取模式：只读
     */
    private static final String READ_MODE = "r";
    /**
     * A device offset is a packet index, and the byte position is that index times this size.
     */
    private static final int PACKET_SIZE = 64;
    private static final int CRC_BUFFER_SIZE = 4096;

    private RandomAccessFile randomAccessFile;

    /**
     * 中间包的个数
     */
    private int packetCount;

    /**
     * Leaves randomAccessFile null when the provider gives no file or the file does not exist;
     * after a failure close() also leaves it null, which open() checks.
     */
    private UpgradeFile() {
        File upgradeFile = UpgradeFileProvider.getUpgradeFile();

        if (upgradeFile == null || !upgradeFile.exists()) return;

        try {
            randomAccessFile = new RandomAccessFile(upgradeFile, READ_MODE);
            // Counts only full packets: 6500 bytes gives 6500 / 64 = 101, with 36 bytes left over.
            packetCount = (int) (randomAccessFile.length() / PACKET_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    public static UpgradeFile open() {
        UpgradeFile upgradeFile = new UpgradeFile();
        if (upgradeFile.randomAccessFile == null) return null;

        return upgradeFile;
    }

    public byte[] readPacket(int offset) {
        byte[] packetBuffer = new byte[PACKET_SIZE];
        int readSize;
        try {
            // 跳至指定偏移读取相应内容
            randomAccessFile.seek(offset * PACKET_SIZE);
            readSize = randomAccessFile.read(packetBuffer);
            // For a 6500-byte file, index 101 reads the remaining 36 bytes and returns them
            // trimmed; index 102 hits the end and returns null.
            if (readSize == packetBuffer.length) {
                return packetBuffer;
            } else if (readSize == -1) {
                return null;
            } else {
                byte[] lastPacket = new byte[readSize];
                System.arraycopy(packetBuffer, 0, lastPacket, 0, readSize);
                return lastPacket;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void close() {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级文件大小
     *
     * @return 升级文件大小
     */
    public long getFileLength() {
        try {
            return randomAccessFile.length();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -1 signals a failed read, which sendFileSize treats as a cue to reopen the file.
        return -1;
    }

    public int getPacketCount() {
        /**
         * 本地生成的固件补校验包
         */
        return packetCount + 1;
    }

    /**
     * 读取固件工具包，并计算 CRC。
     *
     * @return 文件 CRC
     */
    public int calcCrc() {
        try {
            // Seed passed into the first Crc16Util call.
            int crc16 = 0xFEEA;
            // readPacket moves the file pointer, so the CRC has to start again from byte 0.
            randomAccessFile.seek(0);
            byte[] buffer = new byte[CRC_BUFFER_SIZE];
            int bufferLength;
            while (true) {
                bufferLength = randomAccessFile.read(buffer);
                if (bufferLength == -1) break;
                byte[] data = buffer;
                // The last partial block is trimmed so stale bytes from the previous read do not
                // enter the CRC.
                if (bufferLength != buffer.length) {
                    data = new byte[bufferLength];
                    System.arraycopy(buffer, 0, data, 0, bufferLength);
                }

                data = Crc16Util.calculate(data, crc16);
                // Crc16Util returns the CRC as two bytes; they are joined back into an int and
                // carried into the next block as its seed. An IO failure returns -1 instead.
                crc16 = BytesUtil.bytesToInt(data[0], data[1]);
            }
            return crc16;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }
}
