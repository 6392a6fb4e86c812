package com.tech.struct;

import java.util.HashMap;

/**
 * One queued XML request: cmd picks how it is sent (TaskDispatcher.CMD_LOGIN, or CMD_TAP /
 * CMD_TAP_EX pass-through with tapDef), secondLabel/thirdLabel name the client and the command,
 * mapLabel holds the children and resId (0 = none) the string array of child labels.
 */
public class StructTask {

    private int cmd;
    private String secondLabel;
    private String thirdLabel;
    private HashMap<String, String> mapLabel;
    private int resId;
    private int tapDef;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getSecondLabel() {
        return secondLabel;
    }

    public void setSecondLabel(String secondLabel) {
        this.secondLabel = secondLabel;
    }

    public String getThirdLabel() {
        return thirdLabel;
    }

    public void setThirdLabel(String thirdLabel) {
        this.thirdLabel = thirdLabel;
    }

    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getTapDef() {
        return tapDef;
    }

    public void setTapDef(int tapDef) {
        this.tapDef = tapDef;
    }
}
