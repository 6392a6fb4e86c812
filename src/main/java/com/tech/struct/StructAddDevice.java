package com.tech.struct;

import java.util.HashMap;

/**
 * One device found by a search, with its label map and whether it is already added.
 */
public class StructAddDevice {

    private HashMap<String, String> mapData;
    private boolean isAdd;

    public HashMap<String, String> getMapData() {
        return mapData;
    }

    public void setMapData(HashMap<String, String> mapData) {
        this.mapData = mapData;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }
}
