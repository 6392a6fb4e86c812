package com.view.calendarview.doim;

import java.util.Calendar;

/**
 * A day picked in the calendar; the month is 1-12.
 */
public class CustomDate {
    private final int m_s32Year;
    private final int m_s32Month;
    private final int m_s32Day;

    public CustomDate(int s32Year, int s32Month, int s32Day) {
        m_s32Year = s32Year;
        m_s32Month = s32Month;
        m_s32Day = s32Day;
    }

    /**
     * Today.
     */
    public CustomDate() {
        Calendar calendar = Calendar.getInstance();
        m_s32Year = calendar.get(Calendar.YEAR);
        m_s32Month = calendar.get(Calendar.MONTH) + 1;
        m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return m_s32Year;
    }

    public int getMonth() {
        return m_s32Month;
    }

    public int getDay() {
        return m_s32Day;
    }
}
