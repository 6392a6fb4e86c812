package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to a control command: Data[0].RspDef.Status (0 = done).
 * Field names are the JSON keys.
 */
public class RspDefInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspDefBean RspDef;

        public RspDefBean getRspDef() {
            return RspDef;
        }

        public static class RspDefBean {

            private int Status;

            public int getStatus() {
                return Status;
            }
        }
    }
}
