package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress in percent (0-100) with the number in the middle. setProgress may be called
 * from any thread.
 */
public class RoundProgressBar extends View {
    private static final int MAX_PROGRESS = 100;

    private int m_s32Progress = 0;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized void setProgress(int s32Progress) {
        if (s32Progress < 0) {
            s32Progress = 0;
        } else if (s32Progress > MAX_PROGRESS) {
            s32Progress = MAX_PROGRESS;
        }
        m_s32Progress = s32Progress;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return m_s32Progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int s32Progress = getProgress();
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float r = size / 2 - stroke;
        if (r <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        m_rect.set(cx - r, cy - r, cx + r, cy + r);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(stroke);
        m_paint.setColor(Color.rgb(220, 220, 220));
        canvas.drawCircle(cx, cy, r, m_paint);
        m_paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawArc(m_rect, -90, 360f * s32Progress / MAX_PROGRESS, false, m_paint);

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setTextSize(r / 2);
        m_paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = m_paint.getFontMetrics();
        canvas.drawText(s32Progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, m_paint);
    }
}
