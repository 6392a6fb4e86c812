package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to deleting an IR device: Data[0].RspIrStyDel.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrStyDelInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyDelBean RspIrStyDel;

        public RspIrStyDelBean getRspIrStyDel() {
            return RspIrStyDel;
        }

        public static class RspIrStyDelBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
