package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of wireless device codes (remotes, sensors, switches) or, for the switch scan, of
 * switches with number and MAC; offset is the start of the next page while reqContinue is set.
 */
public class StructSettingWireless {

    private int total;
    private int offset;
    private int errNo;
    private boolean isReqContinue;
    private int numMaxLen;
    private int numMinLen;
    private List<String> list = new ArrayList<String>();
    private List<WifiSwitch> wifiSwitchList = new ArrayList<WifiSwitch>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public boolean isReqContinue() {
        return isReqContinue;
    }

    public void setIsReqContinue(boolean isReqContinue) {
        this.isReqContinue = isReqContinue;
    }

    public void setNumMaxLen(int numMaxLen) {
        this.numMaxLen = numMaxLen;
    }

    public void setNumMinLen(int numMinLen) {
        this.numMinLen = numMinLen;
    }

    public List<String> getList() {
        return list;
    }

    public List<WifiSwitch> getWifiSwitchList() {
        return wifiSwitchList;
    }

    public void addWifiSwitch(String mac, int num) {
        wifiSwitchList.add(new WifiSwitch(mac, num));
    }

    /**
     * One scanned switch: its MAC and number.
     */
    public static class WifiSwitch {

        private String mac;
        private int num;

        public WifiSwitch(String mac, int num) {
            this.mac = mac;
            this.num = num;
        }

        public String getMac() {
            return mac;
        }
    }
}
