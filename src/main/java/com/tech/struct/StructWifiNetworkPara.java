package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wi-Fi settings of a camera (reply 0x9101 of this length). Read and written back whole.
 */
public class StructWifiNetworkPara {

    // Layout, 172 bytes LE: enable s32, ssid STR32, psw STR64, encrypt s32, dhcp s32, ip STR16, mask STR16, gateway STR16, dns STR16 (STR = GBK, NUL-padded)
    int enable;
    String ssid = "";
    String psw = "";
    int encrypt;
    int dhcp;
    String ip = "";
    String mask = "";
    String gateway = "";
    String dns = "";

    public static int getSize() {
        return 172;
    }

    public void readObject(DataInput input) throws IOException {
        enable = input.readInt();
        ssid = StreamUtil.readStringGbk(input, 32);
        psw = StreamUtil.readStringGbk(input, 64);
        encrypt = input.readInt();
        dhcp = input.readInt();
        ip = StreamUtil.readStringGbk(input, 16);
        mask = StreamUtil.readStringGbk(input, 16);
        gateway = StreamUtil.readStringGbk(input, 16);
        dns = StreamUtil.readStringGbk(input, 16);
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        dataOutput.writeInt(enable);
        StreamUtil.writeString(dataOutput, ssid, 32);
        StreamUtil.writeString(dataOutput, psw, 64);
        dataOutput.writeInt(encrypt);
        dataOutput.writeInt(dhcp);
        StreamUtil.writeString(dataOutput, ip, 16);
        StreamUtil.writeString(dataOutput, mask, 16);
        StreamUtil.writeString(dataOutput, gateway, 16);
        StreamUtil.writeString(dataOutput, dns, 16);
        return baos;
    }
}
