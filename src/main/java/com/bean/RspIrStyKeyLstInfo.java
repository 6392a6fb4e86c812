package com.bean;

import java.util.List;

/**
 * JSON reply with the learned keys of one IR device (Data[0].RspIrStyKeyLst: Keys, MaxStyKeys).
 * Field names are the JSON keys.
 */
public class RspIrStyKeyLstInfo {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {

        private RspIrStyKeyLstBean RspIrStyKeyLst;

        public RspIrStyKeyLstBean getRspIrStyKeyLst() {
            return RspIrStyKeyLst;
        }

        public static class RspIrStyKeyLstBean {

            private List<KeyBean> Keys;
            private int MaxStyKeys;

            public List<KeyBean> getKeys() {
                return Keys;
            }

            public int getMaxStyKeys() {
                return MaxStyKeys;
            }

            /**
             * One learned key: Key number and Name.
             */
            public static class KeyBean {

                private int Key;
                private String Name;

                public int getKey() {
                    return Key;
                }

                public String getName() {
                    return Name;
                }
            }
        }
    }
}
