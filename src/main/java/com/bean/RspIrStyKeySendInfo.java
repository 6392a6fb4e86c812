package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to sending a key: Data[0].RspIrStyKeySend.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrStyKeySendInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyKeySendBean RspIrStyKeySend;

        public RspIrStyKeySendBean getRspIrStyKeySend() {
            return RspIrStyKeySend;
        }

        public static class RspIrStyKeySendBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
