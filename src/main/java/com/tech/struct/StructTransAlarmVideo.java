package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tells the upload service which alarm a recorded video belongs to: the account, the alarm
 * number and the database server that records it.
 */
public class StructTransAlarmVideo {

    private String account = "";
    private String alarmNumber = "";
    private String dbIp = "";
    private int dbPort;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAlarmNumber(String alarmNumber) {
        this.alarmNumber = alarmNumber;
    }

    public void setDbIp(String dbIp) {
        this.dbIp = dbIp;
    }

    public void setDbPort(int dbPort) {
        this.dbPort = dbPort;
    }

    // Layout, 132 bytes LE: account STR32, alarmNumber STR32, dbIp STR64, dbPort s32 (STR = GBK, NUL-padded)
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        StreamUtil.writeString(dataOutput, account, 32);
        StreamUtil.writeString(dataOutput, alarmNumber, 32);
        StreamUtil.writeString(dataOutput, dbIp, 64);
        dataOutput.writeInt(dbPort);
        return baos;
    }
}
