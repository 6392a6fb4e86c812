package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to adding an IR device: Data[0].RspIrStyNew.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrStyNewInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyNewBean RspIrStyNew;

        public RspIrStyNewBean getRspIrStyNew() {
            return RspIrStyNew;
        }

        public static class RspIrStyNewBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
