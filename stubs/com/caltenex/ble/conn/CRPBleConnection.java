// Stand-in for the BLE wristband SDK (com.caltenex.ble): the link to a wristband. It keeps the
// wristband's state (today's steps, goal, battery, last blood pressure) and answers queries and
// measurements through the listeners, always on the main thread, as the device's notifications would.
package com.caltenex.ble.conn;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.callback.CRPDeviceBatteryCallback;
import com.caltenex.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;

public class CRPBleConnection {
    /**
     * How long a blood pressure measurement takes on the wristband.
     */
    private static final long MEASURE_BLOOD_PRESSURE_MS = 5 * 1000L;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private CRPBleConnectionStateListener m_stateListener;
    private CRPStepChangeListener m_stepListener;
    private CRPBloodPressureChangeListener m_bloodPressureListener;
    private int m_s32State = BluetoothProfile.STATE_DISCONNECTED;

    // The wristband's state: a new band has walked nothing today, is charged and has its factory goal.
    private int m_s32Steps;
    private int m_s32Distance;
    private int m_s32Calories;
    private int m_s32GoalSteps = 8000;
    private int m_s32Battery = 100;
    private int m_s32Sbp = 120;
    private int m_s32Dbp = 80;

    private final Runnable m_runMeasureEnd = new Runnable() {
        @Override
        public void run() {
            if (m_bloodPressureListener != null && isConnected()) {
                m_bloodPressureListener.onBloodPressureChange(m_s32Sbp, m_s32Dbp);
            }
        }
    };

    void open(boolean bIsBluetoothOn) {
        if (!bIsBluetoothOn) {
            setState(BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        setState(BluetoothProfile.STATE_CONNECTING);
        setState(BluetoothProfile.STATE_CONNECTED);
    }

    void close() {
        m_handler.removeCallbacks(m_runMeasureEnd);
        setState(BluetoothProfile.STATE_DISCONNECTED);
    }

    boolean isConnected() {
        return m_s32State == BluetoothProfile.STATE_CONNECTED;
    }

    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        m_stateListener = listener;
    }

    public void setStepChangeListener(CRPStepChangeListener listener) {
        m_stepListener = listener;
    }

    public void setBloodPressureChangeListener(CRPBloodPressureChangeListener listener) {
        m_bloodPressureListener = listener;
    }

    /**
     * Asks for today's count; it arrives in onStepChange.
     */
    public void syncStep() {
        if (!isConnected()) {
            return;
        }
        final CRPStepInfo stepInfo = new CRPStepInfo(m_s32Steps, m_s32Distance, m_s32Calories);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_stepListener != null) {
                    m_stepListener.onStepChange(stepInfo);
                }
            }
        });
    }

    public void queryGoalStep(final CRPDeviceGoalStepCallback callback) {
        if (!isConnected()) {
            return;
        }
        final int s32GoalSteps = m_s32GoalSteps;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onGoalStep(s32GoalSteps);
            }
        });
    }

    public void sendGoalSteps(int s32GoalSteps) {
        if (isConnected()) {
            m_s32GoalSteps = s32GoalSteps;
        }
    }

    public void queryDeviceBattery(final CRPDeviceBatteryCallback callback) {
        if (!isConnected()) {
            return;
        }
        final int s32Battery = m_s32Battery;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceBattery(s32Battery);
            }
        });
    }

    /**
     * The reading arrives in onBloodPressureChange when the measurement ends.
     */
    public void startMeasureBloodPressure() {
        if (!isConnected()) {
            return;
        }
        m_handler.removeCallbacks(m_runMeasureEnd);
        m_handler.postDelayed(m_runMeasureEnd, MEASURE_BLOOD_PRESSURE_MS);
    }

    public void stopMeasureBloodPressure() {
        m_handler.removeCallbacks(m_runMeasureEnd);
    }

    private void setState(final int s32State) {
        m_s32State = s32State;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_stateListener != null) {
                    m_stateListener.onConnectionStateChange(s32State);
                }
            }
        });
    }
}
