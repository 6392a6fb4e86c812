/*
 * Records a pattern drawn across a set of touch points, then checks it or saves it. Touch events
 * pick the point under the finger and chain newly entered points with line segments. The segments
 * are painted on a screen-sized off-screen bitmap, which onDraw only copies. Each chosen point's
 * getNum value is collected into a string. On finger up the string is handled by mode: first entry
 * of a new pattern, its confirmation, or unlock against the stored pattern and an optional default
 * pattern. Results go to the GestureCallBack, and after each gesture the lines, the string and the
 * highlights are reset.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.bean.Point;
import com.tech.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class Drawl extends View {

	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint = new Paint(Paint.DITHER_FLAG);
	private List<Point> list; // 点的坐标集合
	private List<Pair<Point, Point>> lineList; // 已连接的每两个点的连线

	private Point currentPoint;// 最新选中点的坐标

	private String passWord;// 密码

	/**
	 * Values of the points picked so far, in order; the whole string is compared against the
	 * stored patterns.
	 */
	private StringBuilder passWordSb; // 构建锁的数字
	private int mov_x, mov_y;// 声明起点坐标

	private GestureCallBack mOnGestureLockViewListener;
	
	/**
	 * Mode counter: 0 waits for the first entry of a new pattern, 1 for its confirmation, and any
	 * other value means unlock. The starting value is neither 0 nor 1, so a new view starts in
	 * unlock mode.
	 */
	private int mfirstSetCnt = 0xFF;
	private String defaultPassWord = "";
	/**
	 * Consecutive gestures that match the default pattern; any other non-empty gesture resets it
	 * to 0.
	 */
	private int correctCnt = 0;
	private boolean mIsDefaultPwd = false;

	public Drawl(Context context, List<Point> data,
			final String passWord, final GestureCallBack onGestureLockViewListener) {
		super(context);
		bitmap = Bitmap.createBitmap(ViewUtil.getScreenDisplay(context)[0],
				ViewUtil.getScreenDisplay(context)[1], Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		// 设置画笔
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10.0f);
		paint.setColor(Color.rgb(4, 115, 157));
		paint.setAntiAlias(true);
		list = data;
		lineList = new ArrayList<Pair<Point, Point>>();
		this.mOnGestureLockViewListener = onGestureLockViewListener;
		passWordSb = new StringBuilder();
		this.passWord = passWord;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x;
		int y;
		// 获得事件发生地点的x和y的坐标
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mov_x = (int) event.getX();
			mov_y = (int) event.getY();
			// A down outside every point leaves currentPoint null; the first point entered during
			// MOVE then starts the chain.
			currentPoint = getPointAt(mov_x, mov_y);
			if (currentPoint != null) {
				currentPoint.setHighLighted(true);
				passWordSb.append(currentPoint.getNum());
			}
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:

			Point nextPoint = null;
			x = (int) event.getX();
			y = (int) event.getY();
			// Redrawing only the committed segments wipes the trailing line from the last move
			// before a new one is drawn.
			clearScreenAndDrawList();
			nextPoint = getPointAt(x, y);
			// 若当前坐标点不属于任一点的范围并且上一个连接点为null时则不处理
			if (currentPoint == null && nextPoint == null) {
				return true;
			}
			if (currentPoint == null) {
				currentPoint = nextPoint;
				
				currentPoint.setHighLighted(true);
				passWordSb.append(currentPoint.getNum());
			}
			// 若当前坐标属于某一点的范围并且与上一个点不是同一个点时则记录其中心坐标提示已选中
			if (nextPoint != null && !currentPoint.equals(nextPoint) && !nextPoint.isHighLighted()) {
				nextPoint.setHighLighted(true);
				canvas.drawLine(currentPoint.getCenterX(),
						currentPoint.getCenterY(), nextPoint.getCenterX(),
						nextPoint.getCenterY(), paint);
				Pair<Point, Point> linePair = new Pair<Point, Point>(
						currentPoint, nextPoint);
				lineList.add(linePair);
				currentPoint = nextPoint;
				passWordSb.append(currentPoint.getNum());
			} else {
				// With no new point, a line is drawn from the last point to the finger.
				canvas.drawLine(currentPoint.getCenterX(),
						currentPoint.getCenterY(), event.getX(), event.getY(),
						paint);
			}
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// 保存一次手势密码后，保存在内存之中，等待下一次保存密码
			String inputPwd = passWordSb.toString();
			// An empty gesture in a setup step skips to the final branch, where the non-empty
			// checks send no callback.
			if (mfirstSetCnt == 0 && !inputPwd.equals("")) {
				mfirstSetCnt++;
				passWord = inputPwd;
				mOnGestureLockViewListener.onInputPwd(1);
				dimissFigureDraw();
			} else if (mfirstSetCnt == 1 && !inputPwd.equals("")) {
				mfirstSetCnt++;
				if (checkAnswer()) {
					mOnGestureLockViewListener.onSavePwd(inputPwd);
				} else {
					setFirstAnswer(0);
					mOnGestureLockViewListener.onInputPwd(2);
				}
				dimissFigureDraw();
			} else {
				// 可以解锁，密码或默认密码
				boolean bIsDefaultMatch = checkDefaultAnswer();
				boolean bIsUserMatch = checkAnswer();
				// A default match reports success only on exactly the second match in a row. The
				// first makes correctCnt 1 with no callback, the second makes it 2 and fires, and
				// a third makes it 3 and stays silent.
				if (mIsDefaultPwd == true && bIsDefaultMatch == true) {
					correctCnt++;
					if (correctCnt == 2 && mOnGestureLockViewListener != null && !inputPwd.equals("")) {
						mOnGestureLockViewListener.onGestureEvent(true, inputPwd);
					}
				} else if (mOnGestureLockViewListener != null && !inputPwd.equals("")) {
					correctCnt = 0;
					mOnGestureLockViewListener.onGestureEvent(bIsUserMatch, inputPwd);
				}
				dimissFigureDraw();
			}
			break;
		}

		return true;
	}

	/**
	 * 重置绘图板
	 */
	private void dimissFigureDraw() {
		passWordSb = new StringBuilder();
		lineList.clear();// 画线缓存list
		clearScreenAndDrawList();
		for (Point p : list) {
			p.setHighLighted(false);
		}
		this.invalidate();
	}

	/**
	 * 获取当前坐标点是否是属于某一点的范围，若是则返回该点，否则返回null
	 */
	private Point getPointAt(int x, int y) {
		// Bounds are half-open, and the first point in list order wins.
		for (Point point : list) {
			if (x >= point.getLeftX() && x < point.getRightX()
					&& y >= point.getTopY() && y < point.getBottomY()) {
				return point;
			}
		}
		return null;
	}

	/**
	 * 根据list里面的数据在画布上画出选中点的连线
	 */
	private void clearScreenAndDrawList() {
		// CLEAR mode erases the bitmap to fully transparent before the committed segments are
		// repainted.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Pair<Point, Point> linePair : lineList) {
			canvas.drawLine(linePair.first.getCenterX(),
					linePair.first.getCenterY(), linePair.second.getCenterX(),
					linePair.second.getCenterY(), paint);
		}
	}

	public void setAnswer(final String passWord) {
		this.passWord = passWord;
	}
	
	public void setDefaultAnswer(final String passWord) {
		this.defaultPassWord = passWord;
		// A null or empty value leaves the flag as it was.
		if ((this.defaultPassWord != null) && (this.defaultPassWord.equals("") == false)) {
			this.mIsDefaultPwd = true;
		}
	}
	
	/**
	 * Passing 0 starts pattern setup and drops any partial input.
	 */
	public void setFirstAnswer(int firstCount) {
		this.mfirstSetCnt = firstCount;
		if (this.mfirstSetCnt == 0) {
			passWordSb = new StringBuilder();
		}
	}

	/**
	 * 检验密码是否正确
	 */
	private boolean checkAnswer() {
		return passWord.equals(passWordSb.toString());
	}
	
	/**
	 * 检验默认密码是否正确
	 */
	private boolean checkDefaultAnswer() {
		return defaultPassWord.equals(passWordSb.toString());
	}

	/** ************************* 手势接口 ************************* */

	public interface GestureCallBack {

		/**
		 * 手势完毕事件回调
		 * 
		 * @param matched
		 *            是否匹配
		 * @param inputPwd
		 *            输入密码
		 */
		void onGestureEvent(boolean matched, String inputPwd);

		/**
		 * Called with 1 after the first entry is stored and with 2 when the confirmation did not
		 * match.
		 */
		void onInputPwd(int state);

		/**
		 * Receives the pattern once both entries have matched.
		 */
		void onSavePwd(String pwd);

		/**
		 * 没有匹配的次数已达到最大
		 */
		void onUnmatchedExceedBoundary();

		/**
		 * 包含手势点的选中事件回调
		 * 
		 * @param cho
		 *            选中手势点记录个数
		 */
		void onBlockSelected(int cho);
	}
}
