package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle gives the hue (0-360) and the distance from the middle the saturation
 * (0 white in the middle to 1 at the rim); the value is always 1. Dragging reports the colour
 * under the finger, and the release reports it as the end of the choice.
 */
public class HSVColorWheel extends View {
    private final float[] m_afHsv = {0f, 0f, 1f};
    private OnColorSelectedListener m_listener;
    private final Paint m_paintWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_paintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float m_fRadius = 0;

    public interface OnColorSelectedListener {
        void colorSelectedHSV(float[] hsv);

        void colorSelectedEndHSV(float[] hsv);

        void colorSelected(Integer color);
    }

    public HSVColorWheel(Context context) {
        super(context);
    }

    public HSVColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSVColorWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(OnColorSelectedListener listener) {
        m_listener = listener;
    }

    /**
     * Moves the mark to the hue and saturation of an ARGB colour, without calling the listener.
     */
    public void setColor(int s32Color) {
        Color.colorToHSV(s32Color, m_afHsv);
        m_afHsv[2] = 1f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_fRadius = Math.min(w, h) / 2f * 0.9f;
        float cx = w / 2f;
        float cy = h / 2f;
        if (m_fRadius <= 0) {
            return;
        }
        // Hue round the wheel, clockwise from the right, faded to white towards the middle
        m_paintWheel.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW,
                Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        m_paintWhite.setShader(new RadialGradient(cx, cy, m_fRadius, Color.WHITE,
                0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_fRadius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, m_fRadius, m_paintWheel);
        canvas.drawCircle(cx, cy, m_fRadius, m_paintWhite);
        double angle = Math.toRadians(m_afHsv[0]);
        float x = cx + (float) (Math.cos(angle) * m_afHsv[1] * m_fRadius);
        float y = cy + (float) (Math.sin(angle) * m_afHsv[1] * m_fRadius);
        m_paintMark.setStyle(Paint.Style.STROKE);
        m_paintMark.setStrokeWidth(4);
        m_paintMark.setColor(Color.BLACK);
        canvas.drawCircle(x, y, m_fRadius / 15, m_paintMark);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_fRadius <= 0) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float fHue = (float) Math.toDegrees(Math.atan2(dy, dx));
        m_afHsv[0] = fHue < 0 ? fHue + 360 : fHue;
        m_afHsv[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / m_fRadius);
        invalidate();
        if (m_listener == null) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            m_listener.colorSelectedHSV(m_afHsv.clone());
            break;
        case MotionEvent.ACTION_UP:
            m_listener.colorSelectedEndHSV(m_afHsv.clone());
            m_listener.colorSelected(Color.HSVToColor(m_afHsv));
            break;
        default:
            break;
        }
        return true;
    }
}
