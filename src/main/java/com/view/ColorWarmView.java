package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour temperature bar from warm (left) to cold (right). On release the listener gets the
 * chosen temperature as a level from 0 (warmest) to 255 (coldest).
 */
public class ColorWarmView extends View {
    private static final int COLOR_WARM = 0xFFFFA040;
    private static final int COLOR_COLD = 0xFFCCE0FF;
    private static final int MAX_LEVEL = 255;

    private int m_s32Level = MAX_LEVEL / 2;
    private OnColorSelectedListener m_listener;
    private final Paint m_paintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    public ColorWarmView(Context context) {
        super(context);
    }

    public ColorWarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorWarmView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnColorSelectedListener listener) {
        m_listener = listener;
    }

    /**
     * Moves the mark to the level nearest an ARGB colour: bluer is colder, redder warmer.
     */
    public void setColor(int s32Color) {
        m_s32Level = (Color.blue(s32Color) - Color.red(s32Color) + MAX_LEVEL) / 2;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_paintBar.setShader(new LinearGradient(0, 0, w, 0, COLOR_WARM, COLOR_COLD, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        canvas.drawRect(0, h / 4f, w, h * 3 / 4f, m_paintBar);
        float x = (float) w * m_s32Level / MAX_LEVEL;
        m_paintMark.setStyle(Paint.Style.STROKE);
        m_paintMark.setStrokeWidth(4);
        m_paintMark.setColor(Color.DKGRAY);
        canvas.drawCircle(x, h / 2f, h / 3f, m_paintMark);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) {
            return false;
        }
        m_s32Level = (int) (Math.max(0, Math.min(event.getX(), getWidth())) * MAX_LEVEL / getWidth());
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && m_listener != null) {
            m_listener.colorSelected(m_s32Level);
        }
        return true;
    }
}
