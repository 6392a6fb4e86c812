package com.bean;

/**
 * A device found by the host's device search: id, type and whether it is already added.
 */
public class NewDevInfo {
    private String id;
    private int type;
    private boolean added;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAdded() {
        return added;
    }
}
