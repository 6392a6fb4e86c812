package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded spans of one day: date and the start/end times (seconds of the day) of each span.
 */
public class StructReplayTimeLine {

    private int year;
    private int mon;
    private int day;
    private List<TimeLine> listTime = new ArrayList<TimeLine>();

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<TimeLine> getListTime() {
        return listTime;
    }

    public void addReplayTimeLine(int startTime, int endTime) {
        listTime.add(new TimeLine(startTime, endTime));
    }

    /**
     * One recorded span.
     */
    public static class TimeLine {

        private int startTime;
        private int endTime;

        public TimeLine(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }
    }
}
