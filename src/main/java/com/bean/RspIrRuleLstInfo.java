package com.bean;

import java.util.List;

/**
 * JSON reply with the key rules of a smart remote (Data[0]: RspIrRuleLst.Rules, IrRuleMax).
 * Field names are the JSON keys.
 */
public class RspIrRuleLstInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrRuleLstBean RspIrRuleLst;
        private int IrRuleMax;

        public RspIrRuleLstBean getRspIrRuleLst() {
            return RspIrRuleLst;
        }

        public int getIrRuleMax() {
            return IrRuleMax;
        }

        public static class RspIrRuleLstBean {

            private List<Rule> Rules;

            public List<Rule> getRules() {
                return Rules;
            }

            /**
             * One rule: Index, Type (0 = none), Number (IR device index), Name (key) and Sec (delay).
             */
            public static class Rule {

                private int Index;
                private int Type;
                private int Number;
                private String Name;
                private int Sec;

                public int getIndex() {
                    return Index;
                }

                public int getType() {
                    return Type;
                }

                public int getNumber() {
                    return Number;
                }

                public String getName() {
                    return Name;
                }

                public int getSec() {
                    return Sec;
                }
            }
        }
    }
}
