package com.bean;

import java.util.List;

/**
 * JSON reply with the timed tasks of a wireless switch (Data[0]: RspOnfTaskLst.Tasks, OnOffTaskMax).
 * Field names are the JSON keys.
 */
public class RspOnfTaskLstInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspOnfTaskLstBean RspOnfTaskLst;
        private int OnOffTaskMax;

        public RspOnfTaskLstBean getRspOnfTaskLst() {
            return RspOnfTaskLst;
        }

        public int getOnOffTaskMax() {
            return OnOffTaskMax;
        }

        public static class RspOnfTaskLstBean {

            private List<Task> Tasks;

            public List<Task> getTasks() {
                return Tasks;
            }

            /**
             * One task: Index, Name, OnTime and OffTime (hh:mm) and Wday (1 per weekday on).
             */
            public static class Task {

                private int Index;
                private String Name;
                private String OnTime;
                private String OffTime;
                private int[] Wday;

                public int getIndex() {
                    return Index;
                }

                public String getName() {
                    return Name;
                }

                public String getOnTime() {
                    return OnTime;
                }

                public String getOffTime() {
                    return OffTime;
                }

                public int[] getWday() {
                    return Wday;
                }
            }
        }
    }
}
