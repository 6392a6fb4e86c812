package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Playback position bar: shows the progress in percent (0-100) as a filled track with a thumb.
 */
public class PlaySeekBar extends View {
    private static final int MAX_PROGRESS = 100;

    private int m_s32Progress = 0;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlaySeekBar(Context context) {
        super(context);
    }

    public PlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgress(int s32Progress) {
        m_s32Progress = Math.max(0, Math.min(s32Progress, MAX_PROGRESS));
        invalidate();
    }

    public int getProgress() {
        return m_s32Progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s32Height = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(s32Height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 4f;
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        if (right <= left) {
            return;
        }
        float cy = getHeight() / 2f;
        float x = left + (right - left) * m_s32Progress / MAX_PROGRESS;
        m_paint.setStrokeWidth(r / 2);
        m_paint.setColor(Color.GRAY);
        canvas.drawLine(left, cy, right, cy, m_paint);
        m_paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawLine(left, cy, x, cy, m_paint);
        canvas.drawCircle(x, cy, r, m_paint);
    }
}
