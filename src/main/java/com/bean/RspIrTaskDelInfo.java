package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to deleting a key task: Data[0].RspIrTaskDel.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrTaskDelInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrTaskDelBean RspIrTaskDel;

        public RspIrTaskDelBean getRspIrTaskDel() {
            return RspIrTaskDel;
        }

        public static class RspIrTaskDelBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
