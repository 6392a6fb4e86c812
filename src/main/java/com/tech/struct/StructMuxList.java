package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged list reply: Total, Offset, the rows (as label maps or as plain strings and names), the
 * third-level labels and the Err text.
 */
public class StructMuxList {

    private int total;
    private int offset;
    private String errNum;
    private HashMap<String, String> mapLabel;
    private List<HashMap<String, String>> labelData = new ArrayList<HashMap<String, String>>();
    private List<String> stringData = new ArrayList<String>();
    private List<String> stringName = new ArrayList<String>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setErrNum(String errNum) {
        this.errNum = errNum;
    }

    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }

    public List<HashMap<String, String>> getLabelData() {
        return labelData;
    }

    public void setLabelData(List<HashMap<String, String>> labelData) {
        this.labelData = labelData;
    }

    public List<String> getStringData() {
        return stringData;
    }

    public List<String> getStringName() {
        return stringName;
    }
}
