package com.bean;

import java.util.List;

/**
 * JSON reply with the rules of a wireless switch (Data[0]: RspOnfRuleLst.Rules, OnOffRuleMax).
 * Field names are the JSON keys.
 */
public class RspOnfRuleLstInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspOnfRuleLstBean RspOnfRuleLst;
        private int OnOffRuleMax;

        public RspOnfRuleLstBean getRspOnfRuleLst() {
            return RspOnfRuleLst;
        }

        public int getOnOffRuleMax() {
            return OnOffRuleMax;
        }

        public static class RspOnfRuleLstBean {

            private List<Rule> Rules;

            public List<Rule> getRules() {
                return Rules;
            }

            /**
             * One rule: Index, Name, OnOff (1 = on) and Sec (delay).
             */
            public static class Rule {

                private int Index;
                private String Name;
                private int OnOff;
                private int Sec;

                public int getIndex() {
                    return Index;
                }

                public String getName() {
                    return Name;
                }

                public int getOnOff() {
                    return OnOff;
                }

                public int getSec() {
                    return Sec;
                }
            }
        }
    }
}
