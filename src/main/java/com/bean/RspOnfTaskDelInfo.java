package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to deleting a switch task: Data[0].RspOnfTaskDel.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspOnfTaskDelInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspOnfTaskDelBean RspOnfTaskDel;

        public RspOnfTaskDelBean getRspOnfTaskDel() {
            return RspOnfTaskDel;
        }

        public static class RspOnfTaskDelBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
