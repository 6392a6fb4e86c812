package com.activity.scene;

/**
 * One row of the scene list: text, image (0 = none), type (2 = manual scene with open/close
 * buttons, otherwise a switch) and whether it is enabled.
 */
public class StructImageTextSwitch {

    private String option;
    private int imageId;
    private int type;
    private boolean isEnable;

    public StructImageTextSwitch(String option, int imageId, int type, boolean isEnable) {
        this.option = option;
        this.imageId = imageId;
        this.type = type;
        this.isEnable = isEnable;
    }

    public String getOption() {
        return option;
    }

    public int getImageId() {
        return imageId;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
