package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged list reply whose rows are label maps: Total, Offset, the rows and the Err text.
 */
public class StructMutilList {

    private int total;
    private int offset;
    private String errNo;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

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

    public void setErrNo(String errNo) {
        this.errNo = errNo;
    }

    public List<HashMap<String, String>> getList() {
        return list;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
    }
}
