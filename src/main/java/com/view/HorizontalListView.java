package com.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List laid out from left to right, scrolled sideways by dragging. Every item view is made at
 * once (the lists are short: areas, channels), again whenever the adapter's data change. A tap
 * calls the item click listener and a long press the item long click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter m_adapter;
    private int m_s32ContentWidth = 0;
    private final GestureDetector m_detector;

    private final DataSetObserver m_dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollToX(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int s32Pos = getPositionAt(e.getX());
                if (s32Pos >= 0) {
                    performItemClick(getChildAt(s32Pos), s32Pos, m_adapter.getItemId(s32Pos));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int s32Pos = getPositionAt(e.getX());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (s32Pos >= 0 && listener != null) {
                    listener.onItemLongClick(HorizontalListView.this, getChildAt(s32Pos), s32Pos,
                            m_adapter.getItemId(s32Pos));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return m_adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (m_adapter != null) {
            m_adapter.unregisterDataSetObserver(m_dataSetObserver);
        }
        m_adapter = adapter;
        if (m_adapter != null) {
            m_adapter.registerDataSetObserver(m_dataSetObserver);
        }
        scrollTo(0, 0);
        resetItems();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void resetItems() {
        removeAllViewsInLayout();
        if (m_adapter != null) {
            for (int i = 0; i < m_adapter.getCount(); i++) {
                View child = m_adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    private int getPositionAt(float x) {
        float fX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (fX >= child.getLeft() && fX < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToX(int s32X) {
        int s32Max = Math.max(0, m_s32ContentWidth - getWidth());
        scrollTo(Math.max(0, Math.min(s32X, s32Max)), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s32HeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int s32HeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int s32ChildHeightSpec = s32HeightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(s32HeightSize, MeasureSpec.AT_MOST);
        int s32MaxHeight = 0;
        int s32Width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int s32ChildWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(s32ChildWidthSpec, s32ChildHeightSpec);
            s32Width += child.getMeasuredWidth();
            s32MaxHeight = Math.max(s32MaxHeight, child.getMeasuredHeight());
        }
        int s32Height = s32HeightMode == MeasureSpec.EXACTLY ? s32HeightSize
                : s32MaxHeight + getPaddingTop() + getPaddingBottom();
        if (s32HeightMode == MeasureSpec.AT_MOST) {
            s32Height = Math.min(s32Height, s32HeightSize);
        }
        setMeasuredDimension(resolveSize(s32Width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), s32Height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int s32InnerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int s32ChildHeight = child.getLayoutParams().height == LayoutParams.MATCH_PARENT
                    ? s32InnerHeight : Math.min(child.getMeasuredHeight(), s32InnerHeight);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + s32ChildHeight);
            x += child.getMeasuredWidth();
        }
        m_s32ContentWidth = x + getPaddingRight();
        scrollToX(getScrollX());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The list handles every touch itself: drag to scroll, tap and long press on items
        m_detector.onTouchEvent(ev);
        return true;
    }
}
