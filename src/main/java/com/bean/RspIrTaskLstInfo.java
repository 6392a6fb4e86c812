package com.bean;

import java.util.List;

/**
 * JSON reply with the timed key tasks of a smart remote (Data[0]: RspIrTaskLst.Tasks, IrTaskMax).
 * Field names are the JSON keys.
 */
public class RspIrTaskLstInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrTaskLstBean RspIrTaskLst;
        private int IrTaskMax;

        public RspIrTaskLstBean getRspIrTaskLst() {
            return RspIrTaskLst;
        }

        public int getIrTaskMax() {
            return IrTaskMax;
        }

        public static class RspIrTaskLstBean {

            private List<Task> Tasks;

            public List<Task> getTasks() {
                return Tasks;
            }

            /**
             * One task: Index, Type (0 = none), Number (IR device index), Name (key), Time (hh:mm) and Wday (1 per weekday on).
             */
            public static class Task {

                private int Index;
                private int Type;
                private int Number;
                private String Name;
                private String Time;
                private int[] Wday;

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

                public String getTime() {
                    return Time;
                }

                public int[] getWday() {
                    return Wday;
                }
            }
        }
    }
}
