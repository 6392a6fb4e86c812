package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.MaApplication;

/**
 * Checks of single permissions before talkback and screenshots.
 */
public class PermissionUtil {

    public static boolean isHasAudioPermission() {
        return isGranted(MaApplication.getContext(), Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isHasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Context context, String strPermission) {
        return ContextCompat.checkSelfPermission(context, strPermission) == PackageManager.PERMISSION_GRANTED;
    }
}
