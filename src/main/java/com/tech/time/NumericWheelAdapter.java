package com.tech.time;

/**
 * The numbers from s32MinValue to s32MaxValue for a WheelView, two digits ("07").
 */
public class NumericWheelAdapter {
    private int m_s32MinValue;
    private int m_s32MaxValue;

    public NumericWheelAdapter(int s32MinValue, int s32MaxValue) {
        m_s32MinValue = s32MinValue;
        m_s32MaxValue = s32MaxValue;
    }

    public int getItemsCount() {
        return m_s32MaxValue - m_s32MinValue + 1;
    }

    public String getItem(int s32Index) {
        if (s32Index < 0 || s32Index >= getItemsCount()) {
            return null;
        }
        return String.format("%02d", m_s32MinValue + s32Index);
    }
}
