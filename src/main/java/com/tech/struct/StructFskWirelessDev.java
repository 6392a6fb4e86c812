package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of FSK wireless devices; s32ReqOffset is the start of the next page while
 * bReqContinue is set.
 */
public class StructFskWirelessDev {

    private int s32total;
    private int s32ReqOffset;
    private boolean bReqContinue;
    private String strErrNo;
    private List<StructSettingWirelessAutoCode> list = new ArrayList<StructSettingWirelessAutoCode>();

    public int getS32total() {
        return s32total;
    }

    public void setS32total(int s32total) {
        this.s32total = s32total;
    }

    public int getS32ReqOffset() {
        return s32ReqOffset;
    }

    public void setS32ReqOffset(int s32ReqOffset) {
        this.s32ReqOffset = s32ReqOffset;
    }

    public boolean isbReqContinue() {
        return bReqContinue;
    }

    public void setbReqContinue(boolean bReqContinue) {
        this.bReqContinue = bReqContinue;
    }

    public void setStrErrNo(String strErrNo) {
        this.strErrNo = strErrNo;
    }

    public List<StructSettingWirelessAutoCode> getList() {
        return list;
    }

    public void addFskWirelessDev(int type, String code, int position) {
        StructSettingWirelessAutoCode dev = new StructSettingWirelessAutoCode();
        dev.setType(type);
        dev.setCode(code);
        dev.setPosition(position);
        list.add(dev);
    }
}
