package com.tech.struct;

import java.util.HashMap;

/**
 * One row of a device list grouped by DevType: type 0 is the group header, type 1 a device;
 * deviceInfo is the device's index in the source list.
 */
public class StructDeviceClassify {

    private int type;
    private HashMap<String, Object> devMap;
    private int deviceInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public HashMap<String, Object> getDevMap() {
        return devMap;
    }

    public void setDevMap(HashMap<String, Object> devMap) {
        this.devMap = devMap;
    }

    public void setDeviceInfo(int deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
