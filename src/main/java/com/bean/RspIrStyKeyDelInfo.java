package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to deleting a key: Data[0].RspIrStyKeyDel.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrStyKeyDelInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyKeyDelBean RspIrStyKeyDel;

        public RspIrStyKeyDelBean getRspIrStyKeyDel() {
            return RspIrStyKeyDel;
        }

        public static class RspIrStyKeyDelBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
