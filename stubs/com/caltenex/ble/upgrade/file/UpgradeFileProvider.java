// Stand-in for the BLE wristband SDK (com.caltenex.ble): where the firmware upgrade file is kept.
package com.caltenex.ble.upgrade.file;

import android.content.Context;

import com.caltenex.ble.util.ContextUtil;

import java.io.File;

public class UpgradeFileProvider {
    private static final String FILE_NAME = "wristband_firmware.bin";

    /**
     * The firmware file in the app's files folder; null before the SDK has a context.
     */
    public static File getUpgradeFile() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), FILE_NAME);
    }
}
