package com.activity.scene;

import java.util.List;

/**
 * JSON reply with the areas of a local host (JSON_AREA_LIST). Field names are the JSON keys.
 */
public class ReqLocalAreaInfo {

    private List<Area> L;

    public List<Area> getL() {
        return L;
    }

    /**
     * One area: A number, N name; S is the selection flag of the area dialog (1 selected).
     */
    public static class Area {

        private int A;
        private String N;
        private int S;

        public int getA() {
            return A;
        }

        public String getN() {
            return N;
        }

        public int getS() {
            return S;
        }

        public void setS(int s) {
            S = s;
        }
    }
}
