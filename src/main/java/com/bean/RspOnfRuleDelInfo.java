package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to deleting a switch rule: Data[0].RspOnfRuleDel.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspOnfRuleDelInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspOnfRuleDelBean RspOnfRuleDel;

        public RspOnfRuleDelBean getRspOnfRuleDel() {
            return RspOnfRuleDel;
        }

        public static class RspOnfRuleDelBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
