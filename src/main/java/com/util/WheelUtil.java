package com.util;

import android.view.View;

import com.sdspyalarmv2.R;
import com.tech.time.NumericWheelAdapter;
import com.tech.time.WheelView;

import java.util.Calendar;

/**
 * Wheels of a dialog view: hour and minute (R.id.wv_hour, R.id.wv_min) or year, month and day
 * (R.id.wv_year, R.id.wv_month, R.id.wv_day).
 */
public class WheelUtil {

    private static final int START_YEAR = 2000;
    private static final int END_YEAR = 2099;

    private View m_view;
    private WheelView m_wvHour, m_wvMin;
    private WheelView m_wvYear, m_wvMonth, m_wvDay;
    private int m_s32CurrentHour, m_s32CurrentMinute;

    public WheelUtil(View view) {
        m_view = view;
    }

    public void setCurrentHour(int s32Hour) {
        if (s32Hour >= 0 && s32Hour < 24) {
            m_s32CurrentHour = s32Hour;
            if (m_wvHour != null) {
                m_wvHour.setCurrentItem(s32Hour);
            }
        }
    }

    public void setCurrentMinute(int s32Minute) {
        if (s32Minute >= 0 && s32Minute < 60) {
            m_s32CurrentMinute = s32Minute;
            if (m_wvMin != null) {
                m_wvMin.setCurrentItem(s32Minute);
            }
        }
    }

    /**
     * Sets up the hour and minute wheels at the hour and minute set before.
     */
    public void initHourMinute() {
        m_wvHour = (WheelView) m_view.findViewById(R.id.wv_hour);
        m_wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        m_wvHour.setCyclic(true);
        m_wvHour.setCurrentItem(m_s32CurrentHour);

        m_wvMin = (WheelView) m_view.findViewById(R.id.wv_min);
        m_wvMin.setAdapter(new NumericWheelAdapter(0, 59));
        m_wvMin.setCyclic(true);
        m_wvMin.setCurrentItem(m_s32CurrentMinute);
    }

    public int gethours() {
        return m_wvHour.getCurrentItem();
    }

    public int getmins() {
        return m_wvMin.getCurrentItem();
    }

    /**
     * Sets up the year, month and day wheels at today.
     */
    public void initDateTimePicker() {
        Calendar calendar = Calendar.getInstance();

        m_wvYear = (WheelView) m_view.findViewById(R.id.wv_year);
        m_wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        m_wvYear.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);

        m_wvMonth = (WheelView) m_view.findViewById(R.id.wv_month);
        m_wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        m_wvMonth.setCyclic(true);
        m_wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));

        m_wvDay = (WheelView) m_view.findViewById(R.id.wv_day);
        m_wvDay.setAdapter(new NumericWheelAdapter(1, 31));
        m_wvDay.setCyclic(true);
        m_wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public int getYear() {
        return START_YEAR + m_wvYear.getCurrentItem();
    }

    /**
     * 1 to 12.
     */
    public int getMonth() {
        return m_wvMonth.getCurrentItem() + 1;
    }

    /**
     * The chosen day, limited to the last day of the chosen month (31 in April gives 30).
     */
    public int getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        return Math.min(m_wvDay.getCurrentItem() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
