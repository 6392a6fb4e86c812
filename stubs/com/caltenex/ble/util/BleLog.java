// Stand-in for the BLE wristband SDK (com.caltenex.ble): the SDK's debug log.
package com.caltenex.ble.util;

import android.util.Log;

public class BleLog {
    private static final String TAG = "BleLog";

    public static void log(String strMsg) {
        Log.d(TAG, strMsg);
    }
}
