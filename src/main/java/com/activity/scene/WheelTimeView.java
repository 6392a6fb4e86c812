/*
 * A compound view that inflates a layout holding an hour wheel (0–23) and a minute wheel (0–59).
 * Both wheels are cyclic and start at the device's current time. The setters move a wheel only for
 * in-range values. getTime reads the wheels' current positions and formats them as "HH:mm". The
 * setters that touch the wheels null-check them, so the layout may omit either wheel.
 */
package com.activity.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sdspyalarmv2.R;
import com.tech.time.NumericWheelAdapter;
import com.tech.time.WheelView;

import java.util.Calendar;

public class WheelTimeView extends LinearLayout {
	private Context m_context;
	private WheelView m_wvHour;
	private WheelView m_wvMin;
	private int m_s32CurrentHour = 0;
	private int m_s32CurrentMinute = 0;	

	public WheelTimeView(Context context) {
		super(context);
		initData(context);
	}

	public WheelTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}
	
	public WheelTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}	

	private void initData(Context context) {
		m_context = context;
		
		// With a null parent, inflate ignores the root element's layout_ attributes. The params
		// given to addView below decide the size instead.
		View timeView = LayoutInflater.from(m_context).inflate(R.layout.view_hour_min, (ViewGroup) null);
		m_wvHour = (WheelView) timeView.findViewById(R.id.wv_hour);
		m_wvMin = (WheelView) timeView.findViewById(R.id.wv_min);
		Calendar calendar = Calendar.getInstance();
		m_s32CurrentHour = calendar.get(Calendar.HOUR_OF_DAY);
		m_s32CurrentMinute = calendar.get(Calendar.MINUTE);
		
		if (m_wvHour != null) {
			// Both adapters start at 0, so a wheel's item index equals its hour or minute value.
			m_wvHour.setAdapter(new NumericWheelAdapter(0, 23));	
			m_wvHour.setCyclic(true);
			m_wvHour.setCurrentItem(m_s32CurrentHour);	
		}
		
		if (m_wvMin != null) {
			m_wvMin.setAdapter(new NumericWheelAdapter(0, 59));
			m_wvMin.setCyclic(true);
			m_wvMin.setCurrentItem(m_s32CurrentMinute);			
		}
		
		addView(timeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCurrentHour(int hour) {
		// Values outside 0–23 are ignored, and the wheel keeps its position.
		if (hour >=0 && hour < 24) 
		{
			m_s32CurrentHour = hour;	
			if (m_wvHour != null) 
			{
				m_wvHour.setCurrentItem(m_s32CurrentHour);
			}
		}
	}
	
	public void setCurrentMinute(int minute){
		// Values outside 0–59 are ignored in the same way.
		if (minute >=0 && minute < 60) 
		{
			m_s32CurrentMinute = minute;	
			if (m_wvMin != null) 
			{
				m_wvMin.setCurrentItem(m_s32CurrentMinute);
			}
		}		
	}	

	/**
	 * The same visible-row count is applied to both wheels.
	 */
	public void setVisibleItems(int count) {
		if (m_wvHour != null) 
		{
			m_wvHour.setVisibleItems(count);	
		}
		
		if (m_wvMin != null) 
		{
			m_wvMin.setVisibleItems(count);	
		}
	}

	public void setTimeLabel(String hour , String min, String day) {
		if (m_wvHour != null) 
		{
			m_wvHour.setLabel(hour);	
		}
		
		if (m_wvMin != null) 
		{
			m_wvMin.setLabel(min);	
		}
	}

	public String getTime() 
	{
		// Reads the wheels directly instead of the cached fields, so scrolling by the user is
		// included. An hour of 9 and a minute of 5 give "09:05".
		return String.format("%02d:%02d", m_wvHour.getCurrentItem()
				, m_wvMin.getCurrentItem());
	}
}
