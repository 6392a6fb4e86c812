package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to adding a key task: Data[0].RspIrTaskAdd.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrTaskAddInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrTaskAddBean RspIrTaskAdd;

        public RspIrTaskAddBean getRspIrTaskAdd() {
            return RspIrTaskAdd;
        }

        public static class RspIrTaskAddBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
