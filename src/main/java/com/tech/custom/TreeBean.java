package com.tech.custom;

import java.util.HashMap;

/**
 * One entry of a tree list: an area or account (hmData null) or a device (its data). A bean hangs
 * under the bean whose id is its pId; devices have id -1 and take no children.
 */
public class TreeBean {
    private int m_s32Id;
    private int m_s32PId;
    private String m_strName;
    private HashMap<String, Object> m_hmData;

    public TreeBean(int s32Id, int s32PId, String strName, HashMap<String, Object> hmData) {
        m_s32Id = s32Id;
        m_s32PId = s32PId;
        m_strName = strName;
        m_hmData = hmData;
    }

    public int getId() {
        return m_s32Id;
    }

    public int getPId() {
        return m_s32PId;
    }

    public String getName() {
        return m_strName;
    }

    public HashMap<String, Object> getHmData() {
        return m_hmData;
    }
}
