package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wired network settings of a camera (reply 0x9101 of this length). Read and written back whole.
 */
public class StructNetworkPara {

    // Layout, 88 bytes LE: dhcp s32, ip STR16, mask STR16, gateway STR16, dns1 STR16, dns2 STR16, port s32 (STR = GBK, NUL-padded)
    int dhcp;
    String ip = "";
    String mask = "";
    String gateway = "";
    String dns1 = "";
    String dns2 = "";
    int port;

    public static int getSize() {
        return 88;
    }

    public void readObject(DataInput input) throws IOException {
        dhcp = input.readInt();
        ip = StreamUtil.readStringGbk(input, 16);
        mask = StreamUtil.readStringGbk(input, 16);
        gateway = StreamUtil.readStringGbk(input, 16);
        dns1 = StreamUtil.readStringGbk(input, 16);
        dns2 = StreamUtil.readStringGbk(input, 16);
        port = input.readInt();
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        dataOutput.writeInt(dhcp);
        StreamUtil.writeString(dataOutput, ip, 16);
        StreamUtil.writeString(dataOutput, mask, 16);
        StreamUtil.writeString(dataOutput, gateway, 16);
        StreamUtil.writeString(dataOutput, dns1, 16);
        StreamUtil.writeString(dataOutput, dns2, 16);
        dataOutput.writeInt(port);
        return baos;
    }
}
