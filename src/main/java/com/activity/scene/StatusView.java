/*
 * Draws a grid of small rounded squares, four per row, where each square is filled or outlined
 * according to one bit of a status mask. setData stores the item count and the mask, then asks for
 * both a new layout and a repaint. onMeasure sizes the view to fit exactly the rows and columns
 * that the count needs. onDraw then lays out the squares in that same grid.
 */
package com.activity.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StatusView extends View{
	/**
	 * Each square is ITEM_SIZE wide, and ITEM_SPACE separates neighbours, so one cell takes 20 + 8
	 * = 28 pixels in each direction.
	 */
	int ITEM_SIZE = 20;
	int ITEM_SPACE = 8;
	Paint m_paint;
	int m_s32Count = 0;
	int m_s32Status = 0;
	
	public StatusView(Context context) {
		super(context);
		init(context);
	}
	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}	
	public StatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	void init(Context context)
	{
		m_paint = new Paint();
		m_paint.setColor(Color.RED);
		m_paint.setStyle(Style.FILL);
		m_paint.setStrokeWidth(2);
	}
	
	public void setData(int s32Count, int s32Status)
	{
		m_s32Count = s32Count;
		m_s32Status = s32Status;
		
		// A change in count changes the measured size, so a relayout is needed as well as the
		// repaint.
		requestLayout();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// each bit of m_s32Status marks one item as set (filled) or not (outlined), four items per row
		for (int i = 0; i < m_s32Count; i++) {
			// Bit i of the mask controls square i. With count 4 and mask 0b0101, squares 0 and 2
			// are filled and squares 1 and 3 are outlined. Java masks int shift distances to five
			// bits, so squares past index 31 reuse the low bits.
			if (((m_s32Status >> i) & 0x01) > 0) {
				m_paint.setStyle(Style.FILL);
			} else {
				m_paint.setStyle(Style.STROKE);
			}
			// Half the spacing is added as a margin inside each cell. For i = 5 the square is in
			// column 1, row 1, so left = 4 + 28 * 1 = 32 and top = 32.
			int left = ITEM_SPACE/2+(ITEM_SIZE+ITEM_SPACE)*(i%4);
			int top = ITEM_SPACE/2+(ITEM_SIZE+ITEM_SPACE)*(i/4);
			int right = left+ITEM_SIZE;
			int bottom = top+ITEM_SIZE;
			// The corner radius is ITEM_SIZE / 3, which integer division makes 6.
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
			// The width stops growing at four columns. Count 3 gives 84, and any count of 4 or
			// more gives 112.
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
			// The row count rounds up. Count 6 gives 2 rows, so the height is 56. Count 4 gives 1
			// row, so the height is 28.
			realHeight = m_s32Count%4==0 ? (ITEM_SIZE+ITEM_SPACE)*(m_s32Count/4) : (ITEM_SIZE+ITEM_SPACE)*(m_s32Count/4+1);
		}else {
			// With no items both sides measure 0, and the view takes no space.
			realHeight = 0;
		}
		return realHeight;
	}	
}
