package com.bean;

import java.util.List;

/**
 * JSON reply of the smart remote host to deleting a key rule: Data[0].RspIrRuleDel.Status (true = done).
 * Field names are the JSON keys.
 */
public class RspIrRuleDelInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrRuleDelBean RspIrRuleDel;

        public RspIrRuleDelBean getRspIrRuleDel() {
            return RspIrRuleDel;
        }

        public static class RspIrRuleDelBean {

            private boolean Status;

            public boolean isStatus() {
                return Status;
            }
        }
    }
}
