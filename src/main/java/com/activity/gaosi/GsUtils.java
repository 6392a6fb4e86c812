package com.activity.gaosi;

import android.content.Context;

import com.MaApplication;

import java.io.File;

/**
 * Helpers of the channel-thumbnail screens.
 */
public class GsUtils {

    /**
     * Folder of the channel thumbnails (made if missing), without the trailing "/": in the app's
     * external files folder, or its internal one when there is no external storage.
     */
    public static String getCameraPicturePath() {
        Context context = MaApplication.getContext();
        File dirBase = context.getExternalFilesDir(null);
        if (dirBase == null) {
            dirBase = context.getFilesDir();
        }
        File dir = new File(dirBase, "CameraPicture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
