package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The hour and minute picker of TimePickerDialog.
 */
@SuppressWarnings("deprecation")
public class RadialPickerLayout extends FrameLayout {
    private TimePicker m_timePicker;

    public RadialPickerLayout(Context context, int s32Hour, int s32Minute, boolean bIs24HourMode) {
        super(context);
        m_timePicker = new TimePicker(context);
        m_timePicker.setIs24HourView(bIs24HourMode);
        m_timePicker.setCurrentHour(s32Hour);
        m_timePicker.setCurrentMinute(s32Minute);
        addView(m_timePicker);
    }

    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        m_timePicker.setOnTimeChangedListener(listener);
    }

    public int getHours() {
        m_timePicker.clearFocus();
        return m_timePicker.getCurrentHour();
    }

    public int getMinutes() {
        m_timePicker.clearFocus();
        return m_timePicker.getCurrentMinute();
    }
}
