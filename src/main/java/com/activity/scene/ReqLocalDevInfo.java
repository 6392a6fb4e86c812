package com.activity.scene;

import java.util.List;

/**
 * JSON reply with the devices of a local host. Field names are the JSON keys.
 */
public class ReqLocalDevInfo {

    private List<Dev> L;

    public List<Dev> getL() {
        return L;
    }

    /**
     * One device: I id, N name, T type (low 6 bits; 14 = switch), U the number of outputs,
     * S the output status bits.
     */
    public static class Dev {

        private String I;
        private String N;
        private int T;
        private int U;
        private int S;

        public String getI() {
            return I;
        }

        public String getN() {
            return N;
        }

        public int getT() {
            return T;
        }

        public int getU() {
            return U;
        }

        public int getS() {
            return S;
        }

        public void setS(int s) {
            S = s;
        }
    }
}
