package com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * JSON reply with the devices of a smart gateway/remote host and their endpoints
 * (Data[0].RspDevLst.Devs[].Eps[]: Id, App = endpoint kind, Onf = switched on). Field names are the JSON keys;
 * the classes are inner ones and serializable, as endpoints are passed in intents.
 */
public class RspDevLstInfo implements Serializable {

    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public class DataBean implements Serializable {

        private RspDevLstBean RspDevLst;

        public RspDevLstBean getRspDevLst() {
            return RspDevLst;
        }

        public class RspDevLstBean implements Serializable {

            private List<DevBean> Devs;

            public List<DevBean> getDevs() {
                return Devs;
            }

            public class DevBean implements Serializable {

                private List<EpBean> Eps;

                public List<EpBean> getEps() {
                    return Eps;
                }

                public class EpBean implements Serializable {

                    private String Id;
                    private int App;
                    private boolean Onf;

                    public String getId() {
                        return Id;
                    }

                    public int getApp() {
                        return App;
                    }

                    public void setApp(int app) {
                        App = app;
                    }

                    public boolean isOnf() {
                        return Onf;
                    }

                    public void setOnf(boolean onf) {
                        Onf = onf;
                    }
                }
            }
        }
    }
}
