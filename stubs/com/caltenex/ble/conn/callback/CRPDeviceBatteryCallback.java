// Stand-in for the BLE wristband SDK (com.caltenex.ble): answer to a battery query.
package com.caltenex.ble.conn.callback;

public interface CRPDeviceBatteryCallback {
    void onDeviceBattery(int s32Battery);
}
