package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch. A tap toggles it and calls the listener; setSelect only sets the state.
 */
public class SlipButton extends View {
    private static final int WIDTH_DP = 50;
    private static final int HEIGHT_DP = 28;

    private boolean m_bIsSelect = false;
    private OnChangedListener m_onChangedListener;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    public SlipButton(Context context) {
        super(context);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        m_onChangedListener = listener;
    }

    public void setSelect(boolean bIsSelect) {
        if (m_bIsSelect != bIsSelect) {
            m_bIsSelect = bIsSelect;
            invalidate();
        }
    }

    public boolean isSelect() {
        return m_bIsSelect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float r = h / 2;
        // Track: green when on, grey when off
        m_paint.setColor(m_bIsSelect ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        m_rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(m_rect, r, r, m_paint);
        // Knob at the right end when on, at the left end when off
        m_paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        float cx = m_bIsSelect ? left + w - r : left + r;
        canvas.drawCircle(cx, top + r, r - 2, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_UP:
            if (event.getX() >= 0 && event.getX() <= getWidth()
                    && event.getY() >= 0 && event.getY() <= getHeight()) {
                m_bIsSelect = !m_bIsSelect;
                invalidate();
                if (m_onChangedListener != null) {
                    m_onChangedListener.OnChanged(this, m_bIsSelect);
                }
            }
            return true;
        default:
            return true;
        }
    }
}
