package com.bean;

import java.io.Serializable;

/**
 * One row of the door-access list: type 1 is an access device (id, name, status, unitId), type 2
 * one of its doors (id, name, enable, beginTime/endTime, with the device's devId and devName).
 */
public class AccessInfo implements Serializable {
    public int type;
    public String id;
    public String name;
    public String status;
    public String unitId;
    public String devId;
    public String devName;
    public String enable;
    public String beginTime;
    public String endTime;
}
