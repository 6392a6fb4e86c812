/*
 * Decodes an FTP server record from a stream in this order: a GBK address read with length 128,
 * upload and download ports, login and password read with length 64, then 128 bytes kept in szTmp.
 * The decoded text lands in the String fields. strIP, szLoginName and szPwd stay as allocated and
 * change only through their setters.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

public class StructFtpServerInfo {

    byte strIP[] = new byte[128];
    int dwUpPort;
    int dwDownPort;
    byte szLoginName[] = new byte[64];
    byte szPwd[] = new byte[64];
    byte szTmp[] = new byte[128];

    String ip = "";
    String loginnnameString;
    String pwd;

    public void readObject(DataInput input) throws IOException {
        // trim also drops any NUL padding, because String.trim removes every char up to U+0020 at
        // both ends.
        this.ip = StreamUtil.readStringGbk(input, 128).trim();
        Log.e("StructFtpServerInfo", "ip:" + ip);
        this.dwUpPort = input.readInt();
        Log.e("StructFtpServerInfo", "dwUpPort:" + dwUpPort);
        this.dwDownPort = input.readInt();

        this.loginnnameString = StreamUtil.readStringGbk(input, 64).trim();
        Log.e("StructFtpServerInfo", "loginnnameString:" + loginnnameString);
        this.pwd = StreamUtil.readStringGbk(input, 64).trim();
        // The password is logged masked, while the address, upload port and login name go to the
        // log in clear text.
        Log.e("StructFtpServerInfo", "pwd:***");

        // Consumes the trailing 128 bytes so the stream ends past this record for whatever reads
        // next.
        for (int i = 0; i < 128; i++) {
            this.szTmp[i] = input.readByte();
        }

        Log.d("SWITCHDAYSCHEDULE", "Recv : " + toString());
    }

    public byte[] getStrIP() {
        return strIP;
    }

    public void setStrIP(byte[] strIP) {
        this.strIP = strIP;
    }

    public int getDwUpPort() {
        return dwUpPort;
    }

    public void setDwUpPort(int dwUpPort) {
        this.dwUpPort = dwUpPort;
    }

    public int getDwDownPort() {
        return dwDownPort;
    }

    public void setDwDownPort(int dwDownPort) {
        this.dwDownPort = dwDownPort;
    }

    public byte[] getSzLoginName() {
        return szLoginName;
    }

    public void setSzLoginName(byte[] szLoginName) {
        this.szLoginName = szLoginName;
    }

    public byte[] getSzPwd() {
        return szPwd;
    }

    public void setSzPwd(byte[] szPwd) {
        this.szPwd = szPwd;
    }

    public byte[] getSzTmp() {
        return szTmp;
    }

    public void setSzTmp(byte[] szTmp) {
        this.szTmp = szTmp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLoginnnameString() {
        return loginnnameString;
    }

    public void setLoginnnameString(String loginnnameString) {
        this.loginnnameString = loginnnameString;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
