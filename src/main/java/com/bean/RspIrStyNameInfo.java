package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to renaming an IR device: Data[0].RspIrStyName.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrStyNameInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyNameBean RspIrStyName;

        public RspIrStyNameBean getRspIrStyName() {
            return RspIrStyName;
        }

        public static class RspIrStyNameBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
