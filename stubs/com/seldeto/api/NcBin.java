// Stand-in for the NetCore SDK's wire format: the frames its callbacks deliver (32-byte GBK device
// id, then XML, JSON or a binary frame with the 8-byte little-endian header of
// com.tech.struct.StructHeader: magic u16 0xAA55, command u16, length u16, reserved u16) and the
// StructNetInfo record the app hands in (204 bytes LE: domain STR64, port s32, name STR32, id
// STR32, psw STR32, ch s32, type s32, did STR32).
package com.seldeto.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

final class NcBin {
    static final Charset GBK = Charset.forName("GBK");

    // parameter groups of the binary requests, with the reply command
    static final String NETWORK = "NetworkPara";
    static final String WIFI = "WifiNetworkPara";
    static final String CAMERA = "CameraPara";
    static final String CAMERA_VDA = "CameraVdaPara";
    static final String DEV_INFO = "DevInfo";
    static final String SMOKE = "SmokeDevGroup";

    static final int CMD_PARA = 0x9101;
    static final int CMD_DEV_INFO = 0x9800;
    static final int CMD_SMOKE = 0x9030;
    static final int CMD_SMOKE_CTRL = 0x9031;
    static final int CMD_LOGIN = 0x9A00;
    static final int CMD_SMART = 0xA106;
    static final int CMD_RESULT = 0xA101;
    static final int CMD_JSON = 0xA10A;
    static final int CMD_VOICE = 0xA10E;
    /** bytes between the header and the text of 0xA10A / 0xA10E frames (text at byte 52) */
    static final int SUB_HEADER = 12;

    static byte[] id32(String id) {
        byte[] out = new byte[32];
        if (id != null) {
            byte[] b = id.getBytes(GBK);
            System.arraycopy(b, 0, out, 0, Math.min(32, b.length));
        }
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** id + XML or JSON text */
    static byte[] textFrame(String id, byte[] text) {
        return concat(id32(id), text);
    }

    /** header + payload, little-endian; the id is left out when null */
    static byte[] binFrame(String id, int cmd, byte[] payload) {
        ByteBuffer bb = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 0xAA55);
        bb.putShort((short) cmd);
        bb.putShort((short) Math.min(payload.length, 0xFFFE));
        bb.putShort((short) 0);
        bb.put(payload);
        return id == null ? bb.array() : concat(id32(id), bb.array());
    }

    /**
     * One field of a binary record in the data file, little-endian: "S32|n" 4 bytes, "STR,len|text"
     * len bytes GBK NUL-padded; "Size = n" pads the record with zeros to n bytes.
     */
    static byte[] append(byte[] rec, String key, String typed) {
        if (rec == null) {
            rec = new byte[0];
        }
        String value = NcXml.value(typed);
        if ("Size".equals(key)) {
            int size = NcXml.s32(typed, 0);
            byte[] out = new byte[Math.max(size, rec.length)];
            System.arraycopy(rec, 0, out, 0, rec.length);
            return out;
        }
        if (typed.startsWith("STR") || typed.startsWith("PWD")) {
            String[] head = typed.substring(0, typed.indexOf('|')).split(",");
            int len = head.length > 1 ? Integer.parseInt(head[1]) : 32;
            byte[] field = new byte[len];
            byte[] b = value.getBytes(GBK);
            System.arraycopy(b, 0, field, 0, Math.min(len, b.length));
            return concat(rec, field);
        }
        return concat(rec, ints(NcXml.s32(typed, 0)));
    }

    static byte[] ints(int... values) {
        ByteBuffer bb = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            bb.putInt(v);
        }
        return bb.array();
    }

    static int readInt(byte[] data, int offset) {
        if (data == null || data.length < offset + 4) {
            return 0;
        }
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    static String readStr(byte[] data, int offset, int len) {
        if (data == null || data.length < offset + len) {
            return "";
        }
        int end = offset;
        while (end < offset + len && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, GBK);
    }

    // StructNetInfo fields
    static String netDomain(byte[] ni) { return readStr(ni, 0, 64); }
    static int netPort(byte[] ni) { return readInt(ni, 64); }
    static String netId(byte[] ni) { return readStr(ni, 100, 32); }
    static String netPsw(byte[] ni) { return readStr(ni, 132, 32); }
    static String netDid(byte[] ni) { return readStr(ni, 172, 32); }
}
