package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Image view drawn through its image matrix: one finger drags the picture, two fingers zoom it
 * around their middle.
 */
public class BaseDragZoomImageView extends AppCompatImageView {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private int m_s32Mode = MODE_NONE;
    private float m_fLastX;
    private float m_fLastY;
    private float m_fLastDistance;
    private final Matrix m_matrix = new Matrix();

    public BaseDragZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseDragZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public BaseDragZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            m_s32Mode = MODE_DRAG;
            m_fLastX = event.getX();
            m_fLastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                m_fLastDistance = getDistance(event);
                m_s32Mode = m_fLastDistance > 10f ? MODE_ZOOM : MODE_NONE;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            m_matrix.set(getImageMatrix());
            if (m_s32Mode == MODE_DRAG) {
                m_matrix.postTranslate(event.getX() - m_fLastX, event.getY() - m_fLastY);
                m_fLastX = event.getX();
                m_fLastY = event.getY();
                setImageMatrix(m_matrix);
            } else if (m_s32Mode == MODE_ZOOM && event.getPointerCount() >= 2) {
                float fDistance = getDistance(event);
                if (fDistance > 10f) {
                    float fScale = fDistance / m_fLastDistance;
                    m_matrix.postScale(fScale, fScale, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    m_fLastDistance = fDistance;
                    setImageMatrix(m_matrix);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Nothing moves until all fingers are up and one comes down again
            m_s32Mode = MODE_NONE;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            m_s32Mode = MODE_NONE;
            break;
        default:
            break;
        }
        return true;
    }

    private float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
