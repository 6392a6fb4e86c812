package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tech.struct.StructReplayTimeLine;

/**
 * Replay time bar of one day. The recorded spans are drawn on a scale that scrolls under a fixed
 * middle line; the time under the line is where play() starts the replay. Dragging moves the
 * time, and while playing a release restarts the replay there. setScaleUnit steps through the
 * shown width (1 h, 6 h, 24 h, 10 min).
 */
public class TimeBarScaleView extends View {
    private static final int DAY_SECONDS = 24 * 3600;
    private static final int[] SCALE_WIDTH = {3600, 6 * 3600, DAY_SECONDS, 600};   // seconds shown
    private static final int[] SCALE_STEP = {600, 3600, 4 * 3600, 60};             // seconds a tick

    private String m_strDevId;
    private int m_s32Ch;
    private int m_s32Type;
    private StructReplayTimeLine m_stReplayTimeLine;
    private VideoBaseView m_videoView;
    private int m_s32ScaleIndex = 0;
    private int m_s32CurTime = 0;          // seconds of the day under the middle line
    private boolean m_bIsPlay = false;
    private float m_fLastX;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // While playing the time under the line moves on one second a second
    private final Runnable m_runnableTick = new Runnable() {
        @Override
        public void run() {
            if (!m_bIsPlay) {
                return;
            }
            if (m_s32CurTime < DAY_SECONDS - 1) {
                m_s32CurTime++;
                invalidate();
                postDelayed(this, 1000);
            }
        }
    };

    public TimeBarScaleView(Context context) {
        super(context);
    }

    public TimeBarScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeBarScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Device, channel and record type of the replay.
     */
    public void setInfo(String strDevId, int s32Ch, int s32Type) {
        m_strDevId = strDevId;
        m_s32Ch = s32Ch;
        m_s32Type = s32Type;
    }

    /**
     * The day and its spans; the time moves to the start of the first span.
     */
    public void setVideoTime(StructReplayTimeLine stReplayTimeLine) {
        m_stReplayTimeLine = stReplayTimeLine;
        m_s32CurTime = getFirstTime();
        invalidate();
    }

    public void setVideoView(VideoBaseView videoView) {
        m_videoView = videoView;
    }

    public void setScaleUnit(View view) {
        m_s32ScaleIndex = (m_s32ScaleIndex + 1) % SCALE_WIDTH.length;
        invalidate();
    }

    /**
     * Starts the replay of the set day at the time under the line.
     */
    public void play() {
        if (m_videoView == null || m_stReplayTimeLine == null) {
            return;
        }
        m_videoView.setWaitReplayTime(m_strDevId, m_s32Ch, m_s32Type,
                (short) m_stReplayTimeLine.getYear(), (byte) m_stReplayTimeLine.getMon(),
                (byte) m_stReplayTimeLine.getDay(), m_s32CurTime);
        m_bIsPlay = true;
        removeCallbacks(m_runnableTick);
        postDelayed(m_runnableTick, 1000);
    }

    public void stop() {
        m_bIsPlay = false;
        removeCallbacks(m_runnableTick);
        if (m_videoView != null) {
            m_videoView.stopReplay();
        }
    }

    /**
     * Leaves the playing state (the video view is going away) and moves back to the first span.
     */
    public void reset() {
        m_bIsPlay = false;
        removeCallbacks(m_runnableTick);
        m_s32CurTime = getFirstTime();
        invalidate();
    }

    private int getFirstTime() {
        if (m_stReplayTimeLine == null || m_stReplayTimeLine.getListTime().isEmpty()) {
            return 0;
        }
        return m_stReplayTimeLine.getListTime().get(0).getStartTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(m_runnableTick);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            m_fLastX = event.getX();
            removeCallbacks(m_runnableTick);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (getWidth() > 0) {
                // Dragging right goes back in time
                int s32Delta = (int) ((m_fLastX - event.getX()) * SCALE_WIDTH[m_s32ScaleIndex] / getWidth());
                if (s32Delta != 0) {
                    m_s32CurTime = Math.max(0, Math.min(DAY_SECONDS - 1, m_s32CurTime + s32Delta));
                    m_fLastX = event.getX();
                    invalidate();
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (m_bIsPlay) {
                if (m_videoView != null) {
                    m_videoView.stopReplay();
                }
                play();
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float fPxPerSec = (float) w / SCALE_WIDTH[m_s32ScaleIndex];
        float fMid = w / 2f;
        int s32Left = m_s32CurTime - SCALE_WIDTH[m_s32ScaleIndex] / 2;

        canvas.drawColor(Color.rgb(40, 40, 40));
        // Recorded spans
        m_paint.setColor(Color.rgb(33, 150, 243));
        if (m_stReplayTimeLine != null) {
            for (StructReplayTimeLine.TimeLine timeLine : m_stReplayTimeLine.getListTime()) {
                float fStart = (timeLine.getStartTime() - s32Left) * fPxPerSec;
                float fEnd = (timeLine.getEndTime() - s32Left) * fPxPerSec;
                if (fEnd > 0 && fStart < w) {
                    canvas.drawRect(Math.max(0, fStart), h / 2f, Math.min(w, fEnd), h, m_paint);
                }
            }
        }
        // Ticks with their time
        int s32Step = SCALE_STEP[m_s32ScaleIndex];
        m_paint.setColor(Color.LTGRAY);
        m_paint.setStrokeWidth(1);
        m_paint.setTextSize(h / 5f);
        m_paint.setTextAlign(Paint.Align.CENTER);
        for (int t = Math.max(0, s32Left / s32Step * s32Step); t <= DAY_SECONDS && t <= s32Left + SCALE_WIDTH[m_s32ScaleIndex]; t += s32Step) {
            float x = (t - s32Left) * fPxPerSec;
            canvas.drawLine(x, h / 2f, x, h * 0.7f, m_paint);
            canvas.drawText(formatTime(t, false), x, h * 0.45f, m_paint);
        }
        // Middle line and the time under it
        m_paint.setColor(Color.RED);
        m_paint.setStrokeWidth(2);
        canvas.drawLine(fMid, h * 0.25f, fMid, h, m_paint);
        canvas.drawText(formatTime(m_s32CurTime, true), fMid, h * 0.2f, m_paint);
    }

    private static String formatTime(int s32Second, boolean bWithSecond) {
        int s32Hour = s32Second / 3600;
        int s32Min = s32Second % 3600 / 60;
        if (bWithSecond) {
            return String.format("%02d:%02d:%02d", s32Hour, s32Min, s32Second % 60);
        }
        return String.format("%02d:%02d", s32Hour, s32Min);
    }
}
