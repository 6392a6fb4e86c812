// Stand-in for the BLE wristband SDK (com.caltenex.ble): scan results.
package com.caltenex.ble.scan.callback;

import com.caltenex.ble.scan.bean.CRPScanDevice;

import java.util.List;

public interface CRPScanCallback {
    void onScanning(CRPScanDevice device);

    void onScanComplete(List<CRPScanDevice> results);
}
