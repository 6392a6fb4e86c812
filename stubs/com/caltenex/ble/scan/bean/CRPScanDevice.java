// Stand-in for the BLE wristband SDK (com.caltenex.ble): one device found by a scan.
package com.caltenex.ble.scan.bean;

import android.bluetooth.BluetoothDevice;

public class CRPScanDevice {
    private BluetoothDevice m_device;

    public CRPScanDevice(BluetoothDevice device) {
        m_device = device;
    }

    public BluetoothDevice getDevice() {
        return m_device;
    }
}
