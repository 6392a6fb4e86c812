package com.activity.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON request and reply with one scene and its actions: Cmd, Id (device), User (account), Def
 * (request name), N (scene name), K (kind: 0 timer, 1 linkage, 2 manual), B (scene number, kept from the
 * reply when editing) and L (actions). Field names are the JSON keys.
 */
public class ReqLocalSceneItemInfo {

    private int Cmd;
    private String Id;
    private String User;
    private String Def;
    private String N;
    private int K;
    private Integer B;
    private ArrayList<Item> L;

    public void setCmd(int cmd) {
        Cmd = cmd;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setUser(String user) {
        User = user;
    }

    public void setDef(String def) {
        Def = def;
    }

    public String getN() {
        return N;
    }

    public void setN(String n) {
        N = n;
    }

    public void setK(int k) {
        K = k;
    }

    public ArrayList<Item> getL() {
        return L;
    }

    public void setL(ArrayList<Item> l) {
        L = l;
    }

    /**
     * One action: Y number, M kind (0 areas, 1 device), D mode (areas: 1 disarm, 2 stay, 3 arm) or
     * device status bits, L areas, I device id, O triggering device (linkage), T time and W
     * weekdays ("1000001", timer).
     */
    public class Item {

        private int Y;
        private int M;
        private int D;
        private List<Where> L;
        private String I;
        private String O;
        private String T;
        private String W;

        public int getY() {
            return Y;
        }

        public void setY(int y) {
            Y = y;
        }

        public int getM() {
            return M;
        }

        public void setM(int m) {
            M = m;
        }

        public int getD() {
            return D;
        }

        public void setD(int d) {
            D = d;
        }

        public List<Where> getL() {
            return L;
        }

        public void setL(List<Where> l) {
            L = l;
        }

        public String getI() {
            return I;
        }

        public void setI(String i) {
            I = i;
        }

        public String getO() {
            return O;
        }

        public void setO(String o) {
            O = o;
        }

        public String getT() {
            return T;
        }

        public void setT(String t) {
            T = t;
        }

        public String getW() {
            return W;
        }

        public void setW(String w) {
            W = w;
        }

        /**
         * One area of an action: A area number.
         */
        public class Where {

            private int A;

            public int getA() {
                return A;
            }

            public void setA(int a) {
                A = a;
            }
        }
    }
}
