package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to adding a key rule: Data[0].RspIrRuleAdd.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrRuleAddInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrRuleAddBean RspIrRuleAdd;

        public RspIrRuleAddBean getRspIrRuleAdd() {
            return RspIrRuleAdd;
        }

        public static class RspIrRuleAddBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
