package com.bean;

/**
 * One device of a scene: device and sub-device number, name, command (1 open, 2 close) and its parameters.
 */
public class Fortune3SceneDevInfo {
    private int devNo;
    private int subDevSel;
    private String name;
    private int optCmd;
    private int para1;
    private int para2;
    private int para3;

    public int getDevNo() {
        return devNo;
    }

    public void setDevNo(int devNo) {
        this.devNo = devNo;
    }

    public int getSubDevSel() {
        return subDevSel;
    }

    public void setSubDevSel(int subDevSel) {
        this.subDevSel = subDevSel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOptCmd() {
        return optCmd;
    }

    public void setOptCmd(int optCmd) {
        this.optCmd = optCmd;
    }

    public void setPara1(int para1) {
        this.para1 = para1;
    }

    public void setPara2(int para2) {
        this.para2 = para2;
    }

    public void setPara3(int para3) {
        this.para3 = para3;
    }
}
