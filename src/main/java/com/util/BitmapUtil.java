package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling pictures for the screen and shrinking them for upload.
 */
public class BitmapUtil {

    // longest side and JPEG quality of an uploaded picture
    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int UPLOAD_QUALITY = 80;

    /**
     * Scales to the given width, or to the given height when the width is 0, keeping the aspect
     * ratio.
     */
    public static Bitmap setImgSize(Bitmap bitmap, int s32Width, int s32Height) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        float fScale = (s32Width > 0) ? (float) s32Width / bitmap.getWidth()
                : (float) s32Height / bitmap.getHeight();
        if (fScale <= 0) {
            return bitmap;
        }
        int s32NewWidth = Math.max(1, Math.round(bitmap.getWidth() * fScale));
        int s32NewHeight = Math.max(1, Math.round(bitmap.getHeight() * fScale));
        return Bitmap.createScaledBitmap(bitmap, s32NewWidth, s32NewHeight, true);
    }

    /**
     * Writes a smaller JPEG of the picture next to the app's temp files and returns its path; the
     * original path when the picture cannot be read or written.
     */
    public static String compressImage(String strImgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strImgPath, options);
        int s32Sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (s32Sample * 2) >= UPLOAD_MAX_SIDE) {
            s32Sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = s32Sample;
        Bitmap bitmap = BitmapFactory.decodeFile(strImgPath, options);
        if (bitmap == null) {
            return strImgPath;
        }
        File file = new File(FileUtil.getLocalTempPath() + "upload_" + new File(strImgPath).getName() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return strImgPath;
        } finally {
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
