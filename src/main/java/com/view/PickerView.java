package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of texts: the selected one is drawn large in the middle, its neighbours smaller
 * and fainter above and below. Dragging moves the selection one item per row height; on release
 * the listener gets the new selection if it changed. The first item is selected at the start.
 */
public class PickerView extends View {
    private static final int SHOW_ROWS = 5;

    private List<String> m_listData = new ArrayList<String>();
    private int m_s32Selected = 0;
    private int m_s32DownSelected = 0;
    private float m_fOffset = 0;          // drag distance not yet turned into a step
    private float m_fLastY;
    private onSelectListener m_onSelectListener;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<String> listData) {
        m_listData = listData != null ? listData : new ArrayList<String>();
        m_s32Selected = 0;
        m_fOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        m_onSelectListener = listener;
    }

    /**
     * The selected text, or "" without data.
     */
    public String getSelectedText() {
        if (m_s32Selected < m_listData.size()) {
            return m_listData.get(m_s32Selected);
        }
        return "";
    }

    private float getRowHeight() {
        return getHeight() / (float) SHOW_ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            m_fLastY = event.getY();
            m_s32DownSelected = m_s32Selected;
            return true;
        case MotionEvent.ACTION_MOVE:
            float fRow = getRowHeight();
            if (fRow <= 0) {
                return true;
            }
            m_fOffset += event.getY() - m_fLastY;
            m_fLastY = event.getY();
            // Dragging down brings the items above into the middle
            while (m_fOffset > fRow / 2 && m_s32Selected > 0) {
                m_s32Selected--;
                m_fOffset -= fRow;
            }
            while (m_fOffset < -fRow / 2 && m_s32Selected < m_listData.size() - 1) {
                m_s32Selected++;
                m_fOffset += fRow;
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            m_fOffset = 0;
            invalidate();
            if (m_s32Selected != m_s32DownSelected && m_onSelectListener != null) {
                m_onSelectListener.onSelect(getSelectedText());
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float fRow = getRowHeight();
        if (fRow <= 0 || m_listData.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f + m_fOffset;
        m_paint.setTextAlign(Paint.Align.CENTER);
        for (int i = -SHOW_ROWS / 2 - 1; i <= SHOW_ROWS / 2 + 1; i++) {
            int s32Index = m_s32Selected + i;
            if (s32Index < 0 || s32Index >= m_listData.size()) {
                continue;
            }
            float y = cy + i * fRow;
            // Size and alpha fall with the distance from the middle
            float fScale = Math.max(0, 1 - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            m_paint.setTextSize(fRow * (0.4f + 0.3f * fScale));
            m_paint.setColor(Color.argb((int) (80 + 175 * fScale), 51, 51, 51));
            Paint.FontMetrics fm = m_paint.getFontMetrics();
            canvas.drawText(m_listData.get(s32Index), cx, y - (fm.ascent + fm.descent) / 2, m_paint);
        }
    }
}
