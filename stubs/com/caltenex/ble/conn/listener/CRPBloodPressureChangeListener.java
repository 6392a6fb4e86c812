// Stand-in for the BLE wristband SDK (com.caltenex.ble): blood pressure readings.
package com.caltenex.ble.conn.listener;

public interface CRPBloodPressureChangeListener {
    /**
     * 255 in either value means the measurement has not finished.
     */
    void onBloodPressureChange(int sbp, int dbp);
}
