package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The action list of one smart-home device (GetDevActList): each action has a name (Fun), the
 * command number to send (DevActionNo) and its status.
 */
public class StructDeviceAction {

    private int mDevNo;
    private String errNo;
    private List<DeviceAction> actionList = new ArrayList<DeviceAction>();

    public void setmDevNo(int mDevNo) {
        this.mDevNo = mDevNo;
    }

    public void setErrNo(String errNo) {
        this.errNo = errNo;
    }

    public List<DeviceAction> getActionList() {
        return actionList;
    }

    // Appends one action at the end of the list
    public void addDeviceAction(int devNo, String actionName, int actionCmd, int statusInt,
                                String statusStr, String statusDesc) {
        DeviceAction action = new DeviceAction();
        action.devNo = devNo;
        action.actionName = actionName;
        action.actionCmd = actionCmd;
        action.statusInt = statusInt;
        action.statusStr = statusStr;
        action.statusDesc = statusDesc;
        actionList.add(action);
    }

    public static class DeviceAction {

        private int devNo;
        private String actionName;
        private int actionCmd;
        private int statusInt;
        private String statusStr;
        private String statusDesc;
        private int multiPointSel;

        public String getActionName() {
            return actionName;
        }

        public int getActionCmd() {
            return actionCmd;
        }

        public void setMultiPointSel(int multiPointSel) {
            this.multiPointSel = multiPointSel;
        }
    }
}
