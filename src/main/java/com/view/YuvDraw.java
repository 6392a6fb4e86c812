package com.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Writes text into the luma plane of a YUV420 frame, e.g. the time stamp of a recording.
 */
public class YuvDraw {
    private static final int FONT_SIZE = 10;    // pixels at scale 1

    /**
     * Draws strText in white with its top left corner at (s32X, s32Y) of a frame s32Width by
     * s32Height; s32Scale enlarges the letters. Parts outside the frame are cut off.
     */
    public static void yuv420DrawString(byte[] yuv, String strText, int s32X, int s32Y,
                                        int s32Scale, int s32Width, int s32Height) {
        if (yuv == null || strText == null || strText.isEmpty() || s32Width <= 0 || s32Height <= 0
                || yuv.length < s32Width * s32Height) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE * Math.max(1, s32Scale));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int s32TextW = (int) Math.ceil(paint.measureText(strText));
        int s32TextH = fm.descent - fm.ascent;
        if (s32TextW <= 0 || s32TextH <= 0) {
            return;
        }
        // Render the text on a clear bitmap, then lighten the luma under it by the text's alpha
        Bitmap bitmap = Bitmap.createBitmap(s32TextW, s32TextH, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(strText, 0, -fm.ascent, paint);
        int[] as32Pixel = new int[s32TextW * s32TextH];
        bitmap.getPixels(as32Pixel, 0, s32TextW, 0, 0, s32TextW, s32TextH);
        bitmap.recycle();

        for (int row = 0; row < s32TextH; row++) {
            int y = s32Y + row;
            if (y < 0 || y >= s32Height) {
                continue;
            }
            for (int col = 0; col < s32TextW; col++) {
                int x = s32X + col;
                if (x < 0 || x >= s32Width) {
                    continue;
                }
                int a = as32Pixel[row * s32TextW + col] >>> 24;
                if (a != 0) {
                    int s32Index = y * s32Width + x;
                    int s32Luma = yuv[s32Index] & 0xFF;
                    yuv[s32Index] = (byte) (s32Luma + (255 - s32Luma) * a / 255);
                }
            }
        }
    }
}
