package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where and how NetCore connects: server domain and port, the account name, the device id,
 * user and password, the video channel, the connection type (0 LAN, 5 relay, ...) and the P2P id.
 */
public class StructNetInfo {

    private String domain = "";
    private int port;
    private String name = "";
    private String id = "";
    private String psw = "";
    private int ch;
    private int type;
    private String did = "";

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    // Layout, 204 bytes LE: domain STR64, port s32, name STR32, id STR32, psw STR32, ch s32, type s32, did STR32 (STR = GBK, NUL-padded)
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        StreamUtil.writeString(dataOutput, domain, 64);
        dataOutput.writeInt(port);
        StreamUtil.writeString(dataOutput, name, 32);
        StreamUtil.writeString(dataOutput, id, 32);
        StreamUtil.writeString(dataOutput, psw, 32);
        dataOutput.writeInt(ch);
        dataOutput.writeInt(type);
        StreamUtil.writeString(dataOutput, did, 32);
        return baos;
    }
}
