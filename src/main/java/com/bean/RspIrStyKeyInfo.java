package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to learning or renaming a key: Data[0].RspIrStyKey.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrStyKeyInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyKeyBean RspIrStyKey;

        public RspIrStyKeyBean getRspIrStyKey() {
            return RspIrStyKey;
        }

        public static class RspIrStyKeyBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
