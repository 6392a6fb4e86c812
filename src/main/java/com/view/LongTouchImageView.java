/*
 * Raises a long-touch callback when a finger stays down on the image for a set delay. ACTION_DOWN
 * stamps the start time and posts one shared Runnable with that delay. ACTION_UP cancels it if the
 * finger lifts sooner, and ACTION_CANCEL always cancels it, so the listener fires only for a press
 * held at least the delay.
 */
package com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Calendar;

public class LongTouchImageView extends AppCompatImageView {

	private OnMyLongTouchListener m_onMyLongTouchListener;
	
	/**
	 * Delay in milliseconds, used both to post the Runnable and as the release threshold on
	 * ACTION_UP.
	 */
	private int m_s32ClickTime = 5000;
	
	private long m_s64StartClickTime = 0;
	private long m_s64LastClickTime = 0;

	private Runnable m_longPressRunnable;
	
	
	public LongTouchImageView(Context context) {
		super(context);
		init();
	}
	public LongTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public LongTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		m_longPressRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(m_onMyLongTouchListener != null){
					m_onMyLongTouchListener.onMyLongTouch();
				}
			}
		};
	}
	
	/**
	 * Takes effect from the next ACTION_DOWN; a Runnable already posted keeps the delay it was
	 * posted with.
	 */
	public void setClickTime( int clickTime ){
		m_s32ClickTime = clickTime;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            m_s64StartClickTime = Calendar.getInstance().getTimeInMillis();
            postDelayed(m_longPressRunnable, m_s32ClickTime);
            // Returning true consumes the down event, so this view keeps receiving the UP or
            // CANCEL that ends the gesture; super never sees this DOWN.
            return true;
        case MotionEvent.ACTION_UP:
        	m_s64LastClickTime = Calendar.getInstance().getTimeInMillis();
        	// With the default 5000 ms, a release after 1200 ms removes the pending Runnable,
        	// while a release after 6000 ms removes nothing because the Runnable was already due
        	// 1000 ms earlier.
        	if(m_s64LastClickTime - m_s64StartClickTime < m_s32ClickTime){
        		removeCallbacks(m_longPressRunnable);
        	}
            break;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(m_longPressRunnable);
            break;
        default:
            break;
    }
    return super.onTouchEvent(event);
	}

	
	public void setMyLongTouchListener(OnMyLongTouchListener listener){
		m_onMyLongTouchListener = listener;
	}

	public interface OnMyLongTouchListener {
		void onMyLongTouch();
	}
	
}
