package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of plain strings; offset is the start of the next page while m_bReqContinue is set.
 */
public class StructSettingListString {

    private int total;
    private int offset;
    private int errNum;
    private boolean m_bReqContinue;
    private List<String> list = new ArrayList<String>();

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

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public boolean isM_bReqContinue() {
        return m_bReqContinue;
    }

    public void setM_bReqContinue(boolean m_bReqContinue) {
        this.m_bReqContinue = m_bReqContinue;
    }

    public List<String> getList() {
        return list;
    }
}
