package com.tech.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of values: the current item in the middle with its label, its neighbours above and
 * below. Dragging up or down moves one item per row height; a cyclic wheel wraps around.
 */
public class WheelView extends View {
    private NumericWheelAdapter m_adapter;
    private int m_s32CurrentItem;
    private int m_s32VisibleItems = 5;
    private boolean m_bIsCyclic;
    private String m_strLabel;
    private Paint m_paintItem;
    private Paint m_paintCurrent;
    private float m_fLastY;
    private float m_fScrollY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        m_paintItem = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintItem.setColor(Color.GRAY);
        m_paintItem.setTextSize(18 * density);
        m_paintItem.setTextAlign(Paint.Align.CENTER);
        m_paintCurrent = new Paint(m_paintItem);
        m_paintCurrent.setColor(Color.BLACK);
        m_paintCurrent.setTextSize(22 * density);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        m_adapter = adapter;
        setCurrentItem(m_s32CurrentItem);
        requestLayout();
    }

    public void setCyclic(boolean bIsCyclic) {
        m_bIsCyclic = bIsCyclic;
        invalidate();
    }

    public void setVisibleItems(int s32Count) {
        m_s32VisibleItems = s32Count;
        requestLayout();
    }

    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
        invalidate();
    }

    public int getCurrentItem() {
        return m_s32CurrentItem;
    }

    public void setCurrentItem(int s32Index) {
        int s32Count = getItemsCount();
        if (s32Count == 0) {
            m_s32CurrentItem = 0;
        } else if (m_bIsCyclic) {
            m_s32CurrentItem = ((s32Index % s32Count) + s32Count) % s32Count;
        } else {
            m_s32CurrentItem = Math.max(0, Math.min(s32Index, s32Count - 1));
        }
        invalidate();
    }

    private int getItemsCount() {
        return m_adapter == null ? 0 : m_adapter.getItemsCount();
    }

    private int getItemHeight() {
        return (int) (m_paintCurrent.getTextSize() * 1.6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s32Width = (int) (m_paintCurrent.measureText("00") + (m_strLabel == null ? 0 : m_paintItem.measureText(m_strLabel)))
                + getItemHeight();
        setMeasuredDimension(resolveSize(s32Width, widthMeasureSpec),
                resolveSize(getItemHeight() * m_s32VisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int s32Count = getItemsCount();
        if (s32Count == 0) {
            return;
        }
        int s32ItemHeight = getItemHeight();
        float fCenterY = getHeight() / 2f;
        float fX = getWidth() / 2f;
        int s32Half = m_s32VisibleItems / 2 + 1;
        for (int i = -s32Half; i <= s32Half; i++) {
            int s32Index = m_s32CurrentItem + i;
            if (m_bIsCyclic) {
                s32Index = ((s32Index % s32Count) + s32Count) % s32Count;
            } else if (s32Index < 0 || s32Index >= s32Count) {
                continue;
            }
            Paint paint = i == 0 ? m_paintCurrent : m_paintItem;
            float fY = fCenterY + i * s32ItemHeight + m_fScrollY - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(m_adapter.getItem(s32Index), fX, fY, paint);
        }
        if (m_strLabel != null) {
            float fLabelX = fX + m_paintCurrent.measureText("00") / 2 + m_paintItem.measureText(m_strLabel) / 2 + 4;
            canvas.drawText(m_strLabel, fLabelX, fCenterY - (m_paintItem.ascent() + m_paintItem.descent()) / 2, m_paintItem);
        }
        // Lines around the current item
        canvas.drawLine(0, fCenterY - s32ItemHeight / 2f, getWidth(), fCenterY - s32ItemHeight / 2f, m_paintItem);
        canvas.drawLine(0, fCenterY + s32ItemHeight / 2f, getWidth(), fCenterY + s32ItemHeight / 2f, m_paintItem);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int s32ItemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_fLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                m_fScrollY += event.getY() - m_fLastY;
                m_fLastY = event.getY();
                // Each full row dragged down shows the previous item, up the next one
                while (m_fScrollY > s32ItemHeight / 2f && (m_bIsCyclic || m_s32CurrentItem > 0)) {
                    m_fScrollY -= s32ItemHeight;
                    setCurrentItem(m_s32CurrentItem - 1);
                }
                while (m_fScrollY < -s32ItemHeight / 2f && (m_bIsCyclic || m_s32CurrentItem < getItemsCount() - 1)) {
                    m_fScrollY += s32ItemHeight;
                    setCurrentItem(m_s32CurrentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_fScrollY = 0;
                invalidate();
                break;
        }
        return true;
    }
}
