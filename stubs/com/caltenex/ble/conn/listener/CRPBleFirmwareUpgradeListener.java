// Stand-in for the BLE wristband SDK (com.caltenex.ble): firmware upgrade events.
package com.caltenex.ble.conn.listener;

public interface CRPBleFirmwareUpgradeListener {
    void onUpgradeProgressChanged(int s32Percent, float fSpeed);

    void onUpgradeCompleted();

    void onError(int s32ErrorCode, String strMsg);
}
