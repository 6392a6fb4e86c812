package com.bean;

import java.util.List;

/**
 * Common head of the smart remote host's JSON replies: Id (host) and Data[].Type (reply type),
 * used to pick the class the reply is then read as. Field names are the JSON keys.
 */
public class RspInfo {

    private String Id;
    private List<Data> Data;

    public String getId() {
        return Id;
    }

    public List<Data> getData() {
        return Data;
    }

    public static class Data {

        private long Type;

        public long getType() {
            return Type;
        }
    }
}
