package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows YUV420 planar (I420) frames: each refresh turns the frame into RGB and draws it scaled to
 * the surface.
 */
public class YuvSurface extends SurfaceView implements SurfaceHolder.Callback {
    private boolean m_bIsCreated = false;
    private Bitmap m_bitmap;
    private int[] m_as32Argb;
    private final Rect m_rectDst = new Rect();

    public YuvSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public YuvSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        m_bIsCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_bIsCreated = false;
    }

    /**
     * Draws one I420 frame of the given size: the Y plane, then U and V at a quarter size each.
     */
    public synchronized void refresh(byte[] yuv, int s32Width, int s32Height) {
        int s32Frame = s32Width * s32Height;
        if (yuv == null || s32Frame <= 0 || yuv.length < s32Frame * 3 / 2) {
            return;
        }
        if (m_bitmap == null || m_bitmap.getWidth() != s32Width || m_bitmap.getHeight() != s32Height) {
            m_bitmap = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);
            m_as32Argb = new int[s32Frame];
        }
        int s32UOffset = s32Frame;
        int s32VOffset = s32Frame + s32Frame / 4;
        for (int y = 0; y < s32Height; y++) {
            for (int x = 0; x < s32Width; x++) {
                int s32C = (yuv[y * s32Width + x] & 0xFF) - 16;
                int s32Uv = (y / 2) * (s32Width / 2) + x / 2;
                int s32D = (yuv[s32UOffset + s32Uv] & 0xFF) - 128;
                int s32E = (yuv[s32VOffset + s32Uv] & 0xFF) - 128;
                // BT.601 YUV to RGB
                int r = clamp((298 * s32C + 409 * s32E + 128) >> 8);
                int g = clamp((298 * s32C - 100 * s32D - 208 * s32E + 128) >> 8);
                int b = clamp((298 * s32C + 516 * s32D + 128) >> 8);
                m_as32Argb[y * s32Width + x] = Color.rgb(r, g, b);
            }
        }
        m_bitmap.setPixels(m_as32Argb, 0, s32Width, 0, 0, s32Width, s32Height);

        if (!m_bIsCreated) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            m_rectDst.set(0, 0, getWidth(), getHeight());
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(m_bitmap, null, m_rectDst, null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private static int clamp(int s32Value) {
        return s32Value < 0 ? 0 : (s32Value > 255 ? 255 : s32Value);
    }
}
