package com.bean;

import java.io.Serializable;

/**
 * One area of an Android host: number, name, type and arm status.
 */
public class AndroidHostAreaInfo implements Serializable {
    private int num;
    private String name;
    private int type;
    private int status;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
