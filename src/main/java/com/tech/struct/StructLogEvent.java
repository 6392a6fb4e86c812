package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (or the collected pages) of a device log: Total, Offset, the log type and the entries.
 */
public class StructLogEvent {

    private int total;
    private int offset;
    private int logType;
    private int errNum;
    private List<StructSingleLog> list = new ArrayList<StructSingleLog>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public int getErrNum() {
        return errNum;
    }

    public List<StructSingleLog> getList() {
        return list;
    }

    public void addLog(String logTime, String logCid, int logNum, int optCode, int optType,
                       String operator, int logEvent, String areaName, String devName) {
        StructSingleLog log = new StructSingleLog();
        log.logTime = logTime;
        log.logCid = logCid;
        log.logNum = logNum;
        log.optCode = optCode;
        log.optType = optType;
        log.operator = operator;
        log.logEvent = logEvent;
        log.areaName = areaName;
        log.devName = devName;
        list.add(log);
    }

    /**
     * One log entry: time, alarm CID, zone/device number, operation code and type, operator,
     * system event, area and device name.
     */
    public static class StructSingleLog {

        private String logTime;
        private String logCid;
        private int logNum;
        private int optCode;
        private int optType;
        private String operator;
        private int logEvent;
        private String areaName;
        private String devName;

        public String getLogTime() {
            return logTime;
        }

        public String getLogCid() {
            return logCid;
        }

        public int getLogNum() {
            return logNum;
        }

        public int getOptCode() {
            return optCode;
        }

        public String getOperator() {
            return operator;
        }

        public int getLogEvent() {
            return logEvent;
        }
    }
}
