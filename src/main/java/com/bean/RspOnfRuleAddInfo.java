package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to adding a switch rule: Data[0].RspOnfRuleAdd.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspOnfRuleAddInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspOnfRuleAddBean RspOnfRuleAdd;

        public RspOnfRuleAddBean getRspOnfRuleAdd() {
            return RspOnfRuleAdd;
        }

        public static class RspOnfRuleAddBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
