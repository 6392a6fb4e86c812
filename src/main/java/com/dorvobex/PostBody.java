package com.dorvobex;

/**
 * JSON body of the camera's station-mode request (frmSwitchSTAPara): the Wi-Fi network it should
 * join. Field names are the JSON keys, e.g.
 * {"Dev":1,"Ch":0,"Type":1,"Data":{"ModifyAp":{"STACfg":{"Ssid":"..","Psk":"..","Mac":"","AuthType":6},"IpAddrCfg":{"Dhcp":1}}}}
 */
public class PostBody {

    private int Dev;
    private int Ch;
    private int Type;
    private DataBean Data;

    public void setDev(int dev) {
        Dev = dev;
    }

    public void setCh(int ch) {
        Ch = ch;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setData(DataBean data) {
        Data = data;
    }

    public static class DataBean {

        private ModifyApBean ModifyAp;

        public void setModifyAp(ModifyApBean modifyAp) {
            ModifyAp = modifyAp;
        }

        public static class ModifyApBean {

            private STACfgBean STACfg;
            private IpAddrCfgBean IpAddrCfg;

            public void setSTACfg(STACfgBean STACfg) {
                this.STACfg = STACfg;
            }

            public void setIpAddrCfg(IpAddrCfgBean ipAddrCfg) {
                IpAddrCfg = ipAddrCfg;
            }

            // The network to join: name, key, MAC ("" = any) and authentication type
            public static class STACfgBean {

                private String Ssid;
                private String Psk;
                private String Mac;
                private int AuthType;

                public void setSsid(String ssid) {
                    Ssid = ssid;
                }

                public void setPsk(String psk) {
                    Psk = psk;
                }

                public void setMac(String mac) {
                    Mac = mac;
                }

                public void setAuthType(int authType) {
                    AuthType = authType;
                }
            }

            // Address settings in that network: Dhcp 1 = obtain automatically
            public static class IpAddrCfgBean {

                private int Dhcp;

                public void setDhcp(int dhcp) {
                    Dhcp = dhcp;
                }
            }
        }
    }
}
