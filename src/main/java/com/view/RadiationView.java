package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar-like view: while radiating, rings grow from the minimum radius to the edge and fade out.
 * The speed is the growth in pixels per frame.
 */
public class RadiationView extends View {
    private static final int FRAME_TIME = 30;   // ms between frames
    private static final int RING_COUNT = 3;

    private int m_s32MinRadius = 0;
    private int m_s32Speed = 1;
    private int m_s32Offset = 0;              // growth of the first ring in pixels
    private boolean m_bIsRadiate = false;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadiationView(Context context) {
        super(context);
    }

    public RadiationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMinRadius(int s32MinRadius) {
        m_s32MinRadius = s32MinRadius;
        invalidate();
    }

    public void setSpeed(int s32Speed) {
        m_s32Speed = s32Speed > 0 ? s32Speed : 1;
    }

    public void startRadiate() {
        if (!m_bIsRadiate) {
            m_bIsRadiate = true;
            m_s32Offset = 0;
            invalidate();
        }
    }

    public void stopRadiate() {
        m_bIsRadiate = false;
        invalidate();
    }

    public boolean isRadiate() {
        return m_bIsRadiate;
    }

    @Override
    protected void onDetachedFromWindow() {
        m_bIsRadiate = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int s32MaxRadius = (int) Math.min(cx, cy);
        int s32Range = s32MaxRadius - m_s32MinRadius;

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(Color.rgb(33, 150, 243));
        if (m_s32MinRadius > 0) {
            canvas.drawCircle(cx, cy, Math.min(m_s32MinRadius, s32MaxRadius), m_paint);
        }
        if (!m_bIsRadiate || s32Range <= 0) {
            return;
        }
        // Rings spaced evenly over the range; alpha falls as a ring grows
        for (int i = 0; i < RING_COUNT; i++) {
            int s32Grow = (m_s32Offset + i * s32Range / RING_COUNT) % s32Range;
            int s32Alpha = 160 * (s32Range - s32Grow) / s32Range;
            m_paint.setAlpha(s32Alpha);
            canvas.drawCircle(cx, cy, m_s32MinRadius + s32Grow, m_paint);
        }
        m_s32Offset = (m_s32Offset + m_s32Speed) % s32Range;
        postInvalidateDelayed(FRAME_TIME);
    }
}
