package com.activity.gaosi;

import com.tech.struct.StructNetInfo;

/**
 * One video channel on screen: how to reach it, its name and its status text ("0" offline,
 * "1" online).
 */
public class StructChInfo {

    private StructNetInfo netInfo;
    private String name;
    private String status;

    public StructNetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(StructNetInfo netInfo) {
        this.netInfo = netInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
