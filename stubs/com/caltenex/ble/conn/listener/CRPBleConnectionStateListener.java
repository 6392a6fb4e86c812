// Stand-in for the BLE wristband SDK (com.caltenex.ble): connection state changes.
package com.caltenex.ble.conn.listener;

public interface CRPBleConnectionStateListener {
    /**
     * state is one of BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED.
     */
    void onConnectionStateChange(int state);
}
