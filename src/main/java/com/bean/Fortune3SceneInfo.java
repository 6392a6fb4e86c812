package com.bean;

/**
 * One scene of a host: number, name, type and control mode.
 */
public class Fortune3SceneInfo {
    private int sceneNo;
    private String name;
    private int type;
    private int controlMode;

    public int getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(int sceneNo) {
        this.sceneNo = sceneNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }
}
