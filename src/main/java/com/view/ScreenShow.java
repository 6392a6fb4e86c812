package com.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One display of a fisheye player. The player (VDAddScreen/VFAddScreen) draws into it by its
 * handle; this view keeps the handle, the display mode and the view angles, and draws nothing
 * itself. A handle of 0 means the screen is closed.
 */
public class ScreenShow extends View {
    private static final AtomicLong s_s64NextHandle = new AtomicLong(1);

    private long m_s64Handle;
    private int m_s32Mode = 0;
    private float m_fPosition = 0;      // start of the shown arc, degrees
    private float m_fRange = 360;       // width of the shown arc, degrees
    private float m_fRotate = 0;        // rotation of the picture, degrees

    public ScreenShow(Context context) {
        super(context);
        init();
    }

    public ScreenShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        m_s64Handle = s_s64NextHandle.getAndIncrement();
        setBackgroundColor(Color.BLACK);
    }

    public long getHandle() {
        return m_s64Handle;
    }

    /**
     * Display mode: 0 original picture, 1 360-degree expanded, 2 wide, 3 high.
     */
    public void initMode(int s32Mode) {
        m_s32Mode = s32Mode;
    }

    public void initPositionAndRotate(float fPosition, float fRange, float fRotate) {
        m_fPosition = fPosition;
        m_fRange = fRange;
        m_fRotate = fRotate;
    }

    /**
     * Called after the player dropped this screen; the handle is not used again.
     */
    public void finalClose() {
        m_s64Handle = 0;
    }
}
