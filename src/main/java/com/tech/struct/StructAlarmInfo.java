package com.tech.struct;

/**
 * One pushed alarm: the alarming device and sub-device, the alarm text and time, the zone and the
 * camera (id and channel) linked to it.
 */
public class StructAlarmInfo {

    public String alarmDevId;
    private String alarmDevAlias;
    private String alarmSubDevAlias;
    private String alarmCodeName;
    private String alarmTime;
    private int zoneNum;
    private String relateIpcId;
    private int relateCh;

    public String getAlarmDevId() {
        return alarmDevId;
    }

    public void setAlarmDevId(String alarmDevId) {
        this.alarmDevId = alarmDevId;
    }

    public String getAlarmDevAlias() {
        return alarmDevAlias;
    }

    public void setAlarmDevAlias(String alarmDevAlias) {
        this.alarmDevAlias = alarmDevAlias;
    }

    public String getAlarmSubDevAlias() {
        return alarmSubDevAlias;
    }

    public void setAlarmSubDevAlias(String alarmSubDevAlias) {
        this.alarmSubDevAlias = alarmSubDevAlias;
    }

    public String getAlarmCodeName() {
        return alarmCodeName;
    }

    public void setAlarmCodeName(String alarmCodeName) {
        this.alarmCodeName = alarmCodeName;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getZoneNum() {
        return zoneNum;
    }

    public void setZoneNum(int zoneNum) {
        this.zoneNum = zoneNum;
    }

    public String getRelateIpcId() {
        return relateIpcId;
    }

    public void setRelateIpcId(String relateIpcId) {
        this.relateIpcId = relateIpcId;
    }

    public int getRelateCh() {
        return relateCh;
    }

    public void setRelateCh(int relateCh) {
        this.relateCh = relateCh;
    }
}
