package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle that shows progress out of a maximum as an arc from the top, clockwise.
 */
public class CircularSeekBar extends View {
    private int m_s32MaxProgress = 100;
    private int m_s32Progress = 0;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    public CircularSeekBar(Context context) {
        super(context);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxProgress(int s32MaxProgress) {
        m_s32MaxProgress = s32MaxProgress > 0 ? s32MaxProgress : 1;
        invalidate();
    }

    public void setProgress(int s32Progress) {
        m_s32Progress = Math.max(0, Math.min(s32Progress, m_s32MaxProgress));
        invalidate();
    }

    public int getProgress() {
        return m_s32Progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 20;
        float r = size / 2 - stroke;
        if (r <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        m_rect.set(cx - r, cy - r, cx + r, cy + r);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(stroke);
        m_paint.setColor(Color.argb(60, 255, 255, 255));
        canvas.drawCircle(cx, cy, r, m_paint);
        m_paint.setColor(Color.rgb(255, 87, 34));
        canvas.drawArc(m_rect, -90, 360f * m_s32Progress / m_s32MaxProgress, false, m_paint);
    }
}
