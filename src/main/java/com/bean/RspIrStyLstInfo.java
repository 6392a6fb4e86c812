package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * JSON reply with the IR devices learned by a smart remote (Data[0].RspIrStyLst: Devs, MaxStyDevs).
 * Field names are the JSON keys; serializable, as a device is passed in intents.
 */
public class RspIrStyLstInfo implements Serializable {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean implements Serializable {

        private RspIrStyLstBean RspIrStyLst;

        public RspIrStyLstBean getRspIrStyLst() {
            return RspIrStyLst;
        }

        public static class RspIrStyLstBean implements Serializable {

            private List<DevBean> Devs;
            private int MaxStyDevs;

            public List<DevBean> getDevs() {
                return Devs;
            }

            public int getMaxStyDevs() {
                return MaxStyDevs;
            }

            /**
             * One IR device: Index, Name and Type (kind of appliance).
             */
            public static class DevBean implements Serializable {

                private int Index;
                private String Name;
                private int Type;

                public int getIndex() {
                    return Index;
                }

                public String getName() {
                    return Name;
                }

                public int getType() {
                    return Type;
                }
            }
        }
    }
}
