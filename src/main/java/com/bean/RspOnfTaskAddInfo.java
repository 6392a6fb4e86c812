package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to adding a switch task: Data[0].RspOnfTaskAdd.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspOnfTaskAddInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspOnfTaskAddBean RspOnfTaskAdd;

        public RspOnfTaskAddBean getRspOnfTaskAdd() {
            return RspOnfTaskAdd;
        }

        public static class RspOnfTaskAddBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
