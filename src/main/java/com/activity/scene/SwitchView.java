/*
 * Shows a grid of touchable switches, four per row, in 88-pixel cells, with four switches by
 * default. Each bit of the status mask draws one switch filled or outlined. Measuring uses the
 * same grid arithmetic as StatusView. ACTION_DOWN records the cell under the finger. On ACTION_UP,
 * if the finger is still in that cell, the view reports the cell index to the OnSwitchListener. A
 * tap does not change the mask itself, so the new state appears only after the caller passes it
 * back through setData. setDev and getDev only store and return a string for the caller.
 */
package com.activity.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tech.util.LogUtil;

public class SwitchView extends View{
	/**
	 * One cell pitch is 80 + 8 = 88 pixels.
	 */
	int ITEM_SIZE = 80;
	int ITEM_SPACE = 8;
	Paint m_paint;
	int m_s32Count = 4;
	int m_s32Status = 0;
	/**
	 * Holds the cell index under the most recent ACTION_DOWN, which is compared on release.
	 */
	int m_s32Pos = 0;
	String m_strId =  "";
	
	public SwitchView(Context context) {
		super(context);
		init(context);
	}
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}	
	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * Stays null until it is set, and taps are not reported while it is null.
	 */
	OnSwitchListener m_onSwitchListener;

	public void setOnSwitchListener(OnSwitchListener onSwitchListener)
	{
		this.m_onSwitchListener = onSwitchListener;
	}

	public static interface  OnSwitchListener 
	{
		/**
		 * s32Pos is row * 4 + column, counted from the top-left cell.
		 */
		void onSwitch(int s32Pos);
	}	
	
	void init(Context context){
		m_paint = new Paint();
		m_paint.setColor(Color.RED);
		m_paint.setStyle(Style.FILL);
		m_paint.setStrokeWidth(2);
	}
	public void setData(int s32Count, int s32Status){
		
		m_s32Count = s32Count;
		m_s32Status = s32Status;
		
		// requestLayout so the view is remeasured when the count changes.
		requestLayout();
		invalidate();
	}
	public void setDev(String strId){
		m_strId = strId;
	}
	public String getDev(){
		return m_strId;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// each bit of m_s32Status marks one switch as on (filled) or off (outlined), four switches per row
		for (int i = 0; i < m_s32Count; i++) {
			// With count 4 and mask 0b1001, the first and last switches are drawn filled.
			if (((m_s32Status >> i) & 0x01) > 0) {
				m_paint.setStyle(Style.FILL);
			} else {
				m_paint.setStyle(Style.STROKE);
			}
			// For i = 6 the cell is column 2, row 1, so left = 4 + 88 * 2 = 180, top = 92, right =
			// 260 and bottom = 172.
			int left = ITEM_SPACE/2+(ITEM_SIZE+ITEM_SPACE)*(i%4);
			int top = ITEM_SPACE/2+(ITEM_SIZE+ITEM_SPACE)*(i/4);
			int right = left+ITEM_SIZE;
			int bottom = top+ITEM_SIZE;
			// The corner radius is 80 / 3, which integer division makes 26.
			canvas.drawRoundRect(new RectF(left, top, right, bottom), ITEM_SIZE/3, ITEM_SIZE/3, m_paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int expectWidth = getSuggestedMinimumWidth();
		int expectHeight = getSuggestedMinimumHeight();
		int realWidth = measureWidth(expectWidth, widthMeasureSpec);
		int realHeight = measureHeight(expectHeight, heightMeasureSpec);
		setMeasuredDimension(realWidth, realHeight);
	}
	
	private int measureWidth(int expectWidth, int measureSpec){
		int realWidth = expectWidth;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (m_s32Count>0) {
			// Four or more switches give a width of 4 * 88 = 352.
			realWidth = m_s32Count>=4 ? (ITEM_SIZE+ITEM_SPACE)*4 : (ITEM_SIZE+ITEM_SPACE)*m_s32Count;
		}else {
			realWidth = 0;
		}
		return realWidth;
	}
	private int measureHeight(int expectHeight, int measureSpec){
		int realHeight = expectHeight;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (m_s32Count>0) {
			// A count of 5 needs 2 rows, so the height is 176.
			realHeight = m_s32Count%4==0 ? (ITEM_SIZE+ITEM_SPACE)*(m_s32Count/4) : (ITEM_SIZE+ITEM_SPACE)*(m_s32Count/4+1);
		}else {
			realHeight = 0;
		}
		return realHeight;
	}	
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a switch fires only when press and release land on the same cell
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The spacing gaps count toward the cell above or to the left. x = 100 and y = 50
				// give 1 + 0 * 4 = 1. A touch in the empty part of the last row can produce an
				// index at or past m_s32Count, for example 6 when the count is 5.
				m_s32Pos = (x)/(ITEM_SIZE+ITEM_SPACE)+(y)/(ITEM_SIZE+ITEM_SPACE)*4;
				break;
			}
			case MotionEvent.ACTION_UP:{
				int x = (int) event.getX();
				int y = (int) event.getY();
				int pos = (x)/(ITEM_SIZE+ITEM_SPACE)+(y)/(ITEM_SIZE+ITEM_SPACE)*4;
		        // A finger that slides into another cell before release is not reported.
		        if (m_s32Pos==pos) {
		        	LogUtil.d("m_s32Pos = " + m_s32Pos);
					if (m_onSwitchListener != null) {
						m_onSwitchListener.onSwitch(pos);
					}
				}
				break;
			}
		}
		// Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to this view.
		return true;
	}	
}
