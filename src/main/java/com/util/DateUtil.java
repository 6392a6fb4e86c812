package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server takes them, "yyyy-MM-dd HH:mm:ss"; servers above version 1002 take and give
 * them in UTC.
 */
public class DateUtil {

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    private static SimpleDateFormat getFormat(String strFormat, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(strFormat, Locale.ENGLISH);
        format.setTimeZone(timeZone);
        return format;
    }

    private static String formatLocal(Date date) {
        return getFormat(FORMAT_TIME, TimeZone.getDefault()).format(date);
    }

    public static String getCurrentTime() {
        return formatLocal(new Date());
    }

    public static String getCurrentDate() {
        return getFormat(FORMAT_DATE, TimeZone.getDefault()).format(new Date());
    }

    public static String getYesterdayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return formatLocal(calendar.getTime());
    }

    public static String getLastMonthTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return formatLocal(calendar.getTime());
    }

    /**
     * The current time in UTC.
     */
    public static String local2UTC() {
        return getFormat(FORMAT_TIME, TimeZone.getTimeZone("UTC")).format(new Date());
    }

    /**
     * A local time to UTC; text that is no time is returned unchanged.
     */
    public static String local2UTC(String strLocalTime) {
        return convert(strLocalTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * A UTC time to local time; text that is no time is returned unchanged.
     */
    public static String utc2Local(String strUtcTime) {
        return convert(strUtcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    private static String convert(String strTime, TimeZone from, TimeZone to) {
        if (strTime == null) {
            return null;
        }
        try {
            Date date = getFormat(FORMAT_TIME, from).parse(strTime);
            return getFormat(FORMAT_TIME, to).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strTime;
        }
    }
}
