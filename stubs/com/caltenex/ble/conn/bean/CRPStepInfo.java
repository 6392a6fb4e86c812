// Stand-in for the BLE wristband SDK (com.caltenex.ble): one day's steps, distance (m) and calories (kcal).
package com.caltenex.ble.conn.bean;

public class CRPStepInfo {
    private int m_s32Steps;
    private int m_s32Distance;
    private int m_s32Calories;

    public CRPStepInfo(int s32Steps, int s32Distance, int s32Calories) {
        m_s32Steps = s32Steps;
        m_s32Distance = s32Distance;
        m_s32Calories = s32Calories;
    }

    public int getSteps() {
        return m_s32Steps;
    }

    public int getDistance() {
        return m_s32Distance;
    }

    public int getCalories() {
        return m_s32Calories;
    }
}
