package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bean.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock pad: nine dots in a 3 x 3 square, numbered 1-9 row by row, with the Drawl on top
 * that joins them and checks the pattern. Dots the Drawl has selected are drawn highlighted.
 */
public class ContentView extends FrameLayout {
    private static final int ROWS = 3;

    private final List<Point> m_listPoint = new ArrayList<Point>();
    private final Drawl m_drawl;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContentView(Context context, String strPassWord, Drawl.GestureCallBack callBack) {
        super(context);
        setWillNotDraw(false);
        m_drawl = new Drawl(context, m_listPoint, strPassWord, callBack);
        addView(m_drawl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the pad to the parent as a square as wide as the parent.
     */
    public void setParentView(FrameLayout parent) {
        parent.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAnswer(String strPassWord) {
        m_drawl.setAnswer(strPassWord);
    }

    public void setFirstAnswer(int s32FirstCount) {
        m_drawl.setFirstAnswer(s32FirstCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s32Size = MeasureSpec.getSize(widthMeasureSpec);
        int s32Spec = MeasureSpec.makeMeasureSpec(s32Size, MeasureSpec.EXACTLY);
        super.onMeasure(s32Spec, s32Spec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The Drawl keeps this list, so the dots are laid out again in place
        m_listPoint.clear();
        int s32Cell = Math.min(w, h) / ROWS;
        int s32Dot = s32Cell / 3;      // half the width of a dot's touch square
        for (int i = 0; i < ROWS * ROWS; i++) {
            int cx = s32Cell * (i % ROWS) + s32Cell / 2;
            int cy = s32Cell * (i / ROWS) + s32Cell / 2;
            m_listPoint.add(new Point(cx - s32Dot, cx + s32Dot, cy - s32Dot, cy + s32Dot, i + 1));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bResult = super.dispatchTouchEvent(ev);
        // The Drawl changes which dots are selected, so they are drawn again
        invalidate();
        return bResult;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Point point : m_listPoint) {
            float r = (point.getRightX() - point.getLeftX()) / 2f;
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(4);
            m_paint.setColor(point.isHighLighted() ? Color.rgb(4, 115, 157) : Color.GRAY);
            canvas.drawCircle(point.getCenterX(), point.getCenterY(), r, m_paint);
            if (point.isHighLighted()) {
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(point.getCenterX(), point.getCenterY(), r / 3, m_paint);
            }
        }
    }
}
