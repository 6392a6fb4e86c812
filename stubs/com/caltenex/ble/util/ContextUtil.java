// Stand-in for the BLE wristband SDK (com.caltenex.ble): keeps the context the SDK was created with.
package com.caltenex.ble.util;

import android.content.Context;

public class ContextUtil {
    private static Context s_context;

    public static void init(Context context) {
        s_context = context.getApplicationContext();
    }

    public static Context getContext() {
        return s_context;
    }
}
