/*
 * Maps seven numeric fields onto bytes 16 through 55 of a caller-supplied buffer. setData writes
 * the fields into that region, and the static getData builds a new instance by reading the same
 * offsets. Private helpers convert between numbers and byte arrays. The buffer must hold at least
 * 56 bytes, or arraycopy throws IndexOutOfBoundsException.
 */
package com.bean;

public class VoiceInfo {
    // 音乐文件夹总大小
    public long fileSize;
    // 数据偏移量
    public long offset;
    // 文件夹编号
    public int num;
    public int type;
    // 总包数
    public int pkgCnt;
    public int temp;
    public long size;

    /**
     * fileSize and offset take 8 bytes each at 16 and 24, the four ints take 4 bytes each at 32,
     * 36, 40 and 44, and size takes 8 bytes at 48; bytes 0 to 15 are left untouched.
     */
    public void setData( byte[] data ) {
        System.arraycopy( long2Bytes( fileSize ), 0, data, 16, 8 );
        System.arraycopy( long2Bytes( offset ), 0, data, 24, 8 );
        System.arraycopy( int2Bytes( num ), 0, data, 32, 4 );
        System.arraycopy( int2Bytes( type ), 0, data, 36, 4 );
        System.arraycopy( int2Bytes( pkgCnt ), 0, data, 40, 4 );
        System.arraycopy( int2Bytes( temp ), 0, data, 44, 4 );
        System.arraycopy( long2Bytes( size ), 0, data, 48, 8 );
    }
    public static VoiceInfo getData(byte[] data) {
        // One 8-byte scratch array serves every read; the 4-byte copies refresh only its first
        // four bytes, which are all bytesToInt reads.
        byte[] temp = new byte[8];
        VoiceInfo voiceInfo = new VoiceInfo();
        System.arraycopy( data, 16, temp, 0, 8 );
        voiceInfo.fileSize = bytesToLong( temp );
        System.arraycopy( data, 24, temp, 0, 8 );
        voiceInfo.offset = bytesToLong( temp );
        System.arraycopy(data, 32, temp, 0, 4);
        voiceInfo.num = bytesToInt(temp);
        System.arraycopy(data, 36, temp, 0, 4);
        voiceInfo.type = bytesToInt(temp);
        System.arraycopy(data, 40, temp, 0, 4);
        voiceInfo.pkgCnt = bytesToInt(temp);
        System.arraycopy(data, 44, temp, 0, 4);
        voiceInfo.temp = bytesToInt(temp);
        System.arraycopy( data, 48, temp, 0, 8 );
        voiceInfo.size = bytesToLong( temp );
        return voiceInfo;
    }

    private byte[] int2Bytes(int value) {
        byte[] mybytes = new byte[4];
        for( int i = 0; i < 4; i++ ) {
            // Most significant byte first: for i = 0 the shift is 24, so 0x01020304 becomes {0x01,
            // 0x02, 0x03, 0x04}.
            mybytes[i] = (byte)( value >> ( 32 - ( i + 1 ) * 8 ) & 0xff );
        }
        return mybytes;
    }

    private byte[] long2Bytes(long value) {
        byte[] mybytes = new byte[8];
        for( int i = 0; i < 8; i++ ) {
            mybytes[i] = (byte)( value >> ( 64 - ( i + 1 ) * 8 ) & 0xff );
        }
        return mybytes;
    }

    private static int bytesToInt(byte[] bytes) {
        // Least significant byte first, with each byte masked to drop sign extension: {0x04, 0x03,
        // 0x02, 0x01} yields 0x01020304.
        int value = bytes[0] & 0xFF;
        value |= ((bytes[1] << 8) & 0xFF00);
        value |= ((bytes[2] << 16) & 0xFF0000);
        value |= ((bytes[3] << 24) & 0xFF000000);
        return value;
    }

    private static long bytesToLong(byte[] bytes) {
        long value = bytes[0] & 0xFF;
        value |= ((long) (bytes[1] & 0xFF) << 8);
        value |= ((long) (bytes[2] & 0xFF) << 16);
        value |= ((long) (bytes[3] & 0xFF) << 24);
        value |= ((long) (bytes[4] & 0xFF) << 32);
        value |= ((long) (bytes[5] & 0xFF) << 40);
        value |= ((long) (bytes[6] & 0xFF) << 48);
        value |= ((long) (bytes[7] & 0xFF) << 56);
        return value;
    }

    /**
     * Equals the 8+8+4+4+4+4+8 bytes the seven fields occupy.
     */
    public static int length() {
        return 40;
    }
}
