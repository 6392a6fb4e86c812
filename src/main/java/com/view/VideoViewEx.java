/*
 * Wraps a video surface in a touch-driven view: the inflated view_real layout supplies a progress
 * bar, play button, border, channel text, time bar and four direction arrows, and initSurface
 * creates a VideoSurfaceEx once and places it inside that layout. Widget changes go through
 * setView, which posts a code to m_handler; the surface's callback posts its own codes the same
 * way, so widget updates run on the handler's thread. Audio, record, snapshot and stop calls
 * forward to the surface when one exists and otherwise do nothing or report false. Touch input
 * either pinches and drags to zoom and pan the picture, or, with PTZ on and zoom off, turns flings
 * longer than 240 px into PTZ commands whose arrow a one-shot timer hides again. Net info and
 * handles are cached so that a surface created later receives them.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/******************************************************************************
 文 件 名   ：VideoViewEx
 功能描述   ：音视频视图类
             1.常用功能的封装
*******************************************************************************/
public class VideoViewEx extends VideoBaseView implements
		GestureDetector.OnGestureListener {

	public static final int MAX_PTZ_STEP = 5000;
	/**
	 * Codes 65 to 75 and 20 to 24 are message codes for m_handler, posted through setView; the
	 * handler also serves the unnamed codes 0, 1, 3, 4 and 6.
	 */
	public static final int PROGRESS_BAR_VISIBLE = 65;//滚动条显示
	public static final int PROGRESS_BAR_GONE = 66;//滚动条隐藏
	public static final int BUTTON_PLAY_GONE = 67;//播放按钮隐藏
	public static final int BUTTON_PLAY_VISIBLE = 68;//播放按钮显示
	public static final int VIDEO_NO_SOURCE = 69;
	public static final int TEXT_SHOW_CLEAR = 70;//取消Text显示
	public static final int TEXT_SHOW_CH = 71;//Text显示CH状态
	public static final int IMAGE_BOX_VISIBLE = 72;//边框显示
	public static final int IMAGE_BOX_GONE = 73;//边框隐藏
	public static final int PLAY_SUB = 74;//子码流播放
	public static final int PLAY_MAIN = 75;//主码流播放
	
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	/**
	 * Used in two ways: as the delay in milliseconds before HiddenTask hides the arrow, and as the
	 * second argument of setPtzEx for P2P devices.
	 */
	public static final int PTZ_ROTATION_TIME = 200;
	/**
	 * Minimum fling length in pixels, along one axis, for onFling to send a PTZ command.
	 */
	public static final int PTZ_SCREEN_DISTANCE = 240;
	
	private VideoSurfaceEx m_videoSurfaceEx;
	private ProgressBar m_progressBar;
	
	private LinearLayout m_layoutReal;
	private LinearLayout m_layoutTime;
	private ImageButton m_btnPlay;
	private ImageView m_ivBox;
	private PlaySeekBar m_seekBar;
	private TextView m_textView;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;

	private StructNetInfo m_stNetInfo;
	private OnVideoClickListener m_onVideoClickListener;
	private int m_s32VideoListenerIndex;
	private HiddenTask m_task;
	private Timer m_timer;
	/**
	 * Pan reference point, set on ACTION_DOWN and moved to the current point after each applied
	 * pan step, so each setMove gets only the movement since the last step.
	 */
	private float m_fTouchDownX;
	private float m_fTouchDownY;
	private long m_s64NetManage;// 网络句柄
	private long m_s64NetManageAll;// 网络句柄
	private Context m_context;
	/**
	 * Finger spacing at the last zoom step, the baseline that the pinch threshold in onTouchEvent
	 * compares against.
	 */
	private float m_fDownDistance;
	private GestureDetector m_detector;
	private boolean m_bIsShowBorder;// 判断是否显示边框
	private boolean m_bIsZoom;// 是否放大操作
	/**
	 * When true, onTouchEvent skips zoom and pan and hands every event to the gesture detector;
	 * onFling acts only when this is true and m_bIsZoomEn is false.
	 */
	private boolean m_bIsCanPtz;
	/**
	 * Checked by handler cases 1, PLAY_SUB and PLAY_MAIN, so messages still queued when
	 * stopPlayReal runs neither hide the play button nor restart playback.
	 */
	private boolean m_bIsStopVideo;//判断是否停止视频，停止播放的时候设置为true

	private boolean m_bIsZoomEn = true;// 是否使能缩放控制，true为使能

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that constructs the
	 * view; setView, HiddenTask and the surface callback post here, so their widget changes run on
	 * that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int hour;
			int minute;
			int second;
			switch (msg.what) {
			case 0:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
				
			case 1:
				// Skipped after stopPlayReal so that a late notice cannot hide the play button
				// that the stop just showed.
				if (m_bIsStopVideo) {
					break;
				}
				m_progressBar.setVisibility(View.GONE);
				m_btnPlay.setVisibility(View.GONE);
				break;
				
			case 3:
				// arg1 is a count of seconds split into hh:mm:ss; e.g. 3725 gives hour 1, minute
				// (3725-3600)/60 = 2 and second 3725 % 60 = 5, shown as 01:02:05.
				hour = msg.arg1 / 3600;
				minute = (msg.arg1 - hour * 3600) / 60;
				second = msg.arg1 % 60;
				m_tvTimeStart.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				break;
				
			case 4:
				// Same conversion as case 3, written to the end-time label.
				hour = msg.arg1 / 3600;
				minute = (msg.arg1 - hour * 3600) / 60;
				second = msg.arg1 % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				break;
				
			case 6:
				m_seekBar.setProgress(msg.arg1);
				break;
				
			case 7:
				break;
				
			// Each arrow case shows at most one of the four direction images and hides the rest;
			// IMAGE_ALL_GONE, posted by HiddenTask, hides all four.
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
				
			// 显示进度条
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
				
			// 隐藏进度条
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
				
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
				
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
				
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
				
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
				
			case TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
				
			case TEXT_SHOW_CH:
				// With no net info set yet, the text is left unchanged.
				if (m_stNetInfo != null) {
					m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
				}
				break;
				
			case PLAY_SUB:
				if (m_bIsStopVideo) {
					break;
				}
				// Creates the surface on first use and then starts the sub stream; startRealPlay
				// takes this path when no surface exists yet. The channel is read from m_stNetInfo
				// without a null check, so setNetInfo must come first. The label shows the channel
				// plus one, e.g. channel 0 as CH1.
				initSurface();
				m_videoSurfaceEx.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				int ch = m_stNetInfo.getCh() + 1;
				m_textView.setText("CH" + ch);
				break;
				
			case PLAY_MAIN:
				if (m_bIsStopVideo) {
					break;
				}
				// Same steps as PLAY_SUB, but the main stream is started.
				initSurface();
				m_videoSurfaceEx.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public VideoViewEx(Context context) {
		super(context);

		m_context = context;
		// The detector feeds taps, long presses and flings back to this class's OnGestureListener
		// methods; onTouchEvent passes it every event that it does not consume itself.
		m_detector = new GestureDetector(m_context, this);

		// Inflated with no parent and then added below with MATCH_PARENT so the layout fills this
		// view; no video surface is created here, only later by initSurface.
		View layout = LayoutInflater.from(m_context).inflate(R.layout.view_real,
				null);

		m_progressBar = (ProgressBar) layout.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) layout.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) layout.findViewById(R.id.layout_time);
		m_btnPlay = (ImageButton) layout.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) layout.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar) layout.findViewById(R.id.sb_time);
		m_textView = (TextView) layout.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) layout.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) layout.findViewById(R.id.tv_timeEnd);
		m_ivLeft = (ImageView) layout.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) layout.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) layout.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) layout.findViewById(R.id.iv_bottom);

		m_btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_onVideoClickListener != null) {
					// CMD_PLAY_CLICK is a tap, also sent by onSingleTapUp, and CMD_LONG_CLICK a long
					// press; the index tells the listener which view fired.
					m_onVideoClickListener.setOnClick(CMD_PLAY_CLICK, m_s32VideoListenerIndex);
				}
				// Tells receivers of BROADCAST_FLAG that play was requested; the long press below
				// sends no broadcast.
				sendBroadcast(true);
			}
		});
		
		//监听长按操作
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				if (m_onVideoClickListener != null) {
					m_onVideoClickListener.setOnClick(CMD_LONG_CLICK, m_s32VideoListenerIndex);
				}
				return true;
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);
	}
	
	@Override
	public void setOnVideoClickListener(OnVideoClickListener l, int m_s32VideoListenerIndex) {
		m_onVideoClickListener = l;
		this.m_s32VideoListenerIndex = m_s32VideoListenerIndex;
	}

	/**
	 * Queues the code on m_handler and returns at once; the widget change happens later on the
	 * handler's thread, in the order the codes were posted.
	 */
	public void setView(int s32What) {
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.sendToTarget();
	}

	/**
	 * arg1 carries a value, such as seconds for cases 3 and 4 or the progress for case 6.
	 */
	public void setView(int s32What, int s32Arg1) {
		Message msg = m_handler.obtainMessage();
		msg.what = s32What;
		msg.arg1 = s32Arg1;
		msg.sendToTarget();
	}

	public void refresh() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.refresh();
		}
	}

	@Override
	public void setNetInfo(StructNetInfo stNetInfo) {

		// Kept so that initSurface can hand it to a surface created later; getCh and the CH label
		// cases also read it.
		m_stNetInfo = stNetInfo;

		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetInfo(m_stNetInfo);
		}
	}

	@Override
	public void setNetManage(long m_s64NetManage) {

		// Cached for the same reason as m_stNetInfo; initSurface passes both handles to a new
		// surface.
		this.m_s64NetManage = m_s64NetManage;

		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetManage(m_s64NetManage);
		}
	}

	@Override
	public void setNetManageAll(long m_s64NetManageAll) {

		this.m_s64NetManageAll = m_s64NetManageAll;
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.setNetManageAll(m_s64NetManageAll);
		}
	}

	public int getCh() {
		return m_stNetInfo.getCh();
	}
	
	@Override
	public void startRealPlay() {
		// Selects the sub stream; startRealPlayMain selects the main stream.
		m_s32VideoStream = CMD_VIDEO_STREAM_LD;
		
		m_bIsStopVideo = false;
		
		// With no surface, the start goes through PLAY_SUB so that initSurface runs on the
		// handler's thread; with a surface, the progress and button messages are queued and the
		// surface is started directly.
		if (m_videoSurfaceEx == null) {
			setView(PLAY_SUB);//子码流暂时开关
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurfaceEx.startPlayReal();
		}
	}
	
	@Override
	public void startRealPlayMain() {
		m_s32VideoStream = CMD_VIDEO_STREAM_HD;
		
		m_bIsStopVideo = false;
		
		if (m_videoSurfaceEx == null) {
			setView(PLAY_MAIN);
		}
		else
		{
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_videoSurfaceEx.startPlayRealMain();
		}
	}

	@Override
	public boolean isPlay() {

		boolean isPlay;
		// Reports false while no surface exists; isAudio, openAudio, closeAudio and isRecord
		// follow the same rule.
		if (m_videoSurfaceEx == null) {
			isPlay = false;
		} else {
			isPlay = m_videoSurfaceEx.isPlay();
		}
		return isPlay;
	}

	@Override
	public boolean isAudio() {
		boolean isAudio;
		if (m_videoSurfaceEx == null) {
			isAudio = false;
		} else {
			isAudio = m_videoSurfaceEx.isAudio();
		}
		return isAudio;
	}

	@Override
	public boolean openAudio() {
		boolean isOpenAudio;
		if (m_videoSurfaceEx == null) {
			isOpenAudio = false;
		} else {
			isOpenAudio = m_videoSurfaceEx.openAudio();
		}
		return isOpenAudio;
		
	}

	@Override
	public boolean closeAudio() {

		boolean isCloseAudio;
		if (m_videoSurfaceEx == null) {
			isCloseAudio = false;
		} else {
			isCloseAudio = m_videoSurfaceEx.closeAudio();
		}
		return isCloseAudio;
	}

	@Override
	public void stopPlayReal() {
		
		//根据此变量设置控制播放断电时是否可显示
		m_bIsStopVideo = true;
		
		// The flag is set before these early returns, so pending handler messages are suppressed
		// even when nothing was playing; the widgets change only when a playing surface was
		// stopped, showing the play button and the CH label.
		if (m_videoSurfaceEx == null) {
			return;
		}
		if (!m_videoSurfaceEx.isPlay()) {
			return;
		}
		m_videoSurfaceEx.stopPlayReal();
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
		setView(TEXT_SHOW_CH);
	}

	@Override
	public void setShowBorder(boolean bIsShow) 
	{
		// Stored for isShowBorder; the border image itself changes later through the handler.
		m_bIsShowBorder = bIsShow;
		
		if (bIsShow) {
			setView(IMAGE_BOX_VISIBLE);
		} 
		else 
		{
			setView(IMAGE_BOX_GONE);
		}
	}
	
	/**
	* @fn          setHidText
	* @brief       隐藏Text显示
	*/
	public void setHidText()
	{
		setView(TEXT_SHOW_CLEAR);
	}
	
	/**
	* @fn          setShowPlayButton
	* @brief       设置显示播放按钮
	* @param       [in] isShow 是否显示
	*/
	public void setShowPlayButton(boolean isShow)
	{
		if (isShow)
		{
			setView(BUTTON_PLAY_VISIBLE);
		}
		else
		{
			setView(BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

	@Override
	public boolean isRecord() {
		
		if (m_videoSurfaceEx != null)
		{
			return m_videoSurfaceEx.isRecord();
		}
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Zoom and pan run only with PTZ off and zoom enabled; otherwise every event goes straight
		// to the gesture detector, where onFling can issue PTZ commands.
		if (!m_bIsCanPtz && m_bIsZoomEn) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				m_fTouchDownX = event.getX();
				m_fTouchDownY = event.getY();
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger switches to pinch mode and records the starting spacing; the
				// mode stays on until ACTION_UP or ACTION_CANCEL.
				m_fDownDistance = getDistance(event);
				m_bIsZoom = true;

				break;
			case MotionEvent.ACTION_MOVE:

				float distance;
				
				if (m_bIsZoom) {
					// getDistance reads pointer index 1, which MotionEvent rejects with an
					// exception when fewer than two pointers are present; the catch consumes the
					// event instead.
					try {
						distance = getDistance(event);
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
					
					// Zoom changes by 0.02 per 20 px change in finger spacing, and the baseline
					// moves to the new spacing so one gesture gives steady steps; e.g. spacing 200
					// to 230 gives fShrink -30 and one zoom-in step.
					float fShrink = m_fDownDistance - distance;
					if (fShrink > 20.0F) {
						setZoom(-0.02F);
						m_fDownDistance = distance;
					} else if (fShrink < -20.0F) {
						setZoom(0.02F);
						m_fDownDistance = distance;
					} else {
						break;
					}
					// Returning true after a zoom step keeps this event from the gesture detector;
					// moves under the threshold break out of the switch and reach it.
					return true;
				}
				else
				{
					float x = event.getX();
					float y = event.getY();
					float xDistance = m_fTouchDownX - x;
					float yDistance = m_fTouchDownY - y;
					// A one-finger drag pans once either axis moves more than 10 px. setMove gets
					// x as current minus reference and y as reference minus current, so y is
					// positive for an upward drag; e.g. a move from (100,100) to (115,100) gives
					// setMove(15, 0).
					if (xDistance > 10.0F || xDistance < -10.0F || yDistance > 10.0F
							|| yDistance < -10.0F)
					{
						setMove(-xDistance, yDistance);
						m_fTouchDownX = x; 
						m_fTouchDownY = y;
					}
					else
					{
						break;
					}
					return true;
				}
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ends pinch mode so that the next one-finger move pans again.
				m_bIsZoom = false;
				break;
			default:
				break;
			}
			return m_detector.onTouchEvent(event);
		}
		else
		{
			return m_detector.onTouchEvent(event);
		}
	}

	private float getDistance(MotionEvent event) {

		// Straight-line distance between the first two pointers; e.g. points (0,0) and (3,4) give
		// 5.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture at ACTION_DOWN, because onTouchEvent returns the
		// detector's result; without it the view would not receive the later events that taps,
		// long presses and flings need.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

		if (m_onVideoClickListener != null) {
			m_onVideoClickListener.setOnClick(CMD_LONG_CLICK, m_s32VideoListenerIndex);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		if (m_onVideoClickListener != null)
		{
			m_onVideoClickListener.setOnClick(CMD_PLAY_CLICK, m_s32VideoListenerIndex);
		}

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Acts only with a surface, PTZ on and zoom off. Horizontal travel is checked before
		// vertical, so a diagonal fling past 240 px on both axes turns left or right; e.g. start x
		// 500 and end x 200 give 300 > 240 and setPtzLeft. Shorter flings return false; outside
		// PTZ mode the fling is consumed with no action.
		if (m_videoSurfaceEx != null && m_bIsCanPtz && !m_bIsZoomEn) {
			if (e1.getX() - e2.getX() > PTZ_SCREEN_DISTANCE) {
				setPtzLeft();
				return true;
			} else if (e1.getX() - e2.getX() < -PTZ_SCREEN_DISTANCE) {
				setPtzRight();
				return true;
			} else if (e1.getY() - e2.getY() > PTZ_SCREEN_DISTANCE) {
				setPtzTop();
				return true;
			} else if (e1.getY() - e2.getY() < -PTZ_SCREEN_DISTANCE) {
				setPtzBottom();
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public void setPtzLeft() {
		// Each direction method sends its code, shows its arrow and schedules HiddenTask after
		// PTZ_ROTATION_TIME ms to hide the arrow and send code 0; another direction within that
		// time replaces the pending task.
		setPtz(2);
		setView(IMAGE_LEFT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	@Override
	public void setPtzRight() {
		setPtz(1);
		setView(IMAGE_RIGHT_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	@Override
	public void setPtzTop() {
		setPtz(4);
		setView(IMAGE_TOP_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	@Override
	public void setPtzBottom() {
		setPtz(3);
		setView(IMAGE_BOTTOM_SHOW);
		setHiddenTime(PTZ_ROTATION_TIME);
	}

	// P2P设备使用不同的方向编码
	private void setPtz(int ptz) {
		if (m_videoSurfaceEx != null) {
			// P2P surfaces get a remapped code through setPtzEx with PTZ_ROTATION_TIME; e.g.
			// left's 2 becomes setPtzEx(1, 200). Any code outside 1 to 4, including the 0 from
			// HiddenTask, sends nothing to them. Other surfaces get the code unchanged through
			// setPtz.
			if (m_videoSurfaceEx.isP2p())
			{
				switch (ptz) {
				case 1:
					m_videoSurfaceEx.setPtzEx(4, PTZ_ROTATION_TIME);
					break;
				case 2:
					m_videoSurfaceEx.setPtzEx(1, PTZ_ROTATION_TIME);
					break;
				case 3:
					m_videoSurfaceEx.setPtzEx(2, PTZ_ROTATION_TIME);
					break;
				case 4:
					m_videoSurfaceEx.setPtzEx(3, PTZ_ROTATION_TIME);
					break;
				default:
					break;
				}
			}
			else
			{
				m_videoSurfaceEx.setPtz(ptz);
			}
		}
	}

	/**
	 * 设置隐藏时间
	 * 
	 * @param s32Time
	 */
	private synchronized void setHiddenTime(int s32Time) {
		// 隐藏控制条
		if (m_task != null) {
			// Synchronized with HiddenTask.run on this view's lock; the old task and timer are
			// cancelled first so only the latest direction's hide is pending.
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		// A daemon timer runs the task once on its own thread after s32Time ms and does not keep
		// the process alive.
		m_timer = new Timer(true);
		m_timer.schedule(m_task, s32Time);
	}

	@Override
	public void setPtzCtrl(boolean bIsCanCtrl) {
		// onTouchEvent and onFling read this flag to choose between zoom or pan and PTZ flings.
		m_bIsCanPtz = bIsCanCtrl;
	}

	/**
	 * 隐藏PTZ方向按钮
	 * 
	 */
	private class HiddenTask extends TimerTask {
		@Override
		public void run() {
			// Clears itself so the next setHiddenTime starts from empty fields. A task that a
			// newer setHiddenTime replaced does nothing.
			synchronized (VideoViewEx.this) {
				if (m_task != this) {
					return;
				}
				m_task = null;
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
			// Runs on the timer thread, so the arrows are hidden through the handler rather than
			// directly.
			setView(IMAGE_ALL_GONE);
			setPtz(0);
		}
	}
	
	/**
	 * @fn          sendBroadcast
	 * @brief       发送广播
	 * @param       bIsPlay: 是否播放
	 * @retval      void
	 */
	private void sendBroadcast(boolean bIsPlay) {
		Intent intent;
		intent = new Intent();
		// Receivers read the play flag from the extra DATA_VIDEO_PLAY on the action
		// BROADCAST_FLAG.
		intent.putExtra("DATA_VIDEO_PLAY", bIsPlay);
		intent.setAction(BROADCAST_FLAG);
		m_context.sendBroadcast(intent);
	}

	@Override
	public void destroy() {

		// Only the surface is released; the field keeps its reference, so a later initSurface will
		// not create a new surface.
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.destroy();
		}
	}

	public void initSurface() {

		// Creates the surface at most once, and later calls do nothing. Cached net info and
		// handles are applied before the surface is added to m_layoutReal, and its callback
		// forwards each message and arg to setView, so surface events drive the handler cases.
		if (m_videoSurfaceEx == null) {
			m_videoSurfaceEx = new VideoSurfaceEx(m_context);
			
			if (m_stNetInfo != null) 
			{
				m_videoSurfaceEx.setNetInfo(m_stNetInfo);
			}

			m_videoSurfaceEx.setNetManage(m_s64NetManage);
			m_videoSurfaceEx.setNetManageAll(m_s64NetManageAll);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutReal.addView(m_videoSurfaceEx, layoutParams);
			m_videoSurfaceEx.setICallBack(new ICallBack() {

				@Override
				public void onVideoCallBack(int message, int arg) {

					setView(message, arg);
				}
			});
		}
	}
	
	/**
	* @fn          setShowProgressBar
	* @brief       设置显示滚动条
	* @param       [in] bIsShow 是否显示
	*/
	public void setShowProgressBar(boolean bIsShow)
	{
		if (bIsShow)
		{
			setView(PROGRESS_BAR_VISIBLE);
		}
		else {
			setView(PROGRESS_BAR_GONE);
		}
	}

	@Override
	public void shotScreen() {

		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.shotScreen();
		}
	}

	@Override
	public void startRecord() {

		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.startRecord();
		}
	}

	@Override
	public void stopRecord() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopRecord();
		}
	}

	@Override
	public void pausePlayback() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.pausePlayback();
		}
	}

	@Override
	public void setWaitReplayTime(String pDevId, int pChannel, int pRecordType,
			short pYear, byte pMoth, byte pDay, int pStartSecond) {
		initSurface();
		
		if (m_videoSurfaceEx != null) {
			
			// Splits the start second into hour, minute and second; e.g. 3725 gives 1, 2 and 5,
			// while SecLen still carries 3725.
			int hour = pStartSecond / 3600;
			int minute = (pStartSecond - hour * 3600) / 60;
			int second = pStartSecond - hour * 3600 - minute * 60;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("DevId", XmlDevice.setStrValue(pDevId));
			param.put("Channel", XmlDevice.setS32Value(pChannel));
			param.put("Year", XmlDevice.setS32Value(pYear));
			param.put("Month", XmlDevice.setS32Value(pMoth));
			param.put("Day", XmlDevice.setS32Value(pDay));
			param.put("Hour", XmlDevice.setS32Value(hour));
			param.put("Min", XmlDevice.setS32Value(minute));
			param.put("Sec", XmlDevice.setS32Value(second));
			param.put("SecLen", XmlDevice.setS32Value(pStartSecond));
			param.put("RecordType", XmlDevice.setS32Value(pRecordType));
			// XmlDevice turns the map into request bytes under the names Pat and StartDevReplay,
			// which are passed to the surface's setWaitReplayTime.
			byte[] xmlout = XmlDevice.setSimplePara("Pat", "StartDevReplay",
					param);
			m_videoSurfaceEx.setWaitReplayTime(xmlout);
			m_btnPlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void stopReplay() {
		if (m_videoSurfaceEx != null) {
			m_videoSurfaceEx.stopPlayback();
		}
	}
	
	public void startPlayLocalFile(String path)
	{
		// The surface is created first so that the startPlayLocalFile call below has a target; the
		// channel text and play button are cleared through the handler.
		initSurface();
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_videoSurfaceEx.startPlayLocalFile(path);
	}
	
	public void stopPlayLocalFile()
	{
		if (m_videoSurfaceEx != null)
		{
			m_videoSurfaceEx.stopPlayLocalFile();
		}
	}
	
	/**
	 * 设置显示时间
	 */
	public void setShowPlaySeekBar()
	{
		m_layoutTime.setVisibility(View.VISIBLE);
	}

	protected void setZoom(float scale)
	{
		if (m_videoSurfaceEx != null)
		{
			// onTouchEvent passes -0.02 when the fingers close by more than 20 px and +0.02 when
			// they spread by more than 20 px.
			m_videoSurfaceEx.setZoom(scale);
		}
	}
	
	protected void setMove(float xDistance, float yDistance)
	{
		LogUtil.e("setMove");
		if (m_videoSurfaceEx != null)
		{
			// Receives the pixel deltas from onTouchEvent pan steps and does nothing while no
			// surface exists.
			m_videoSurfaceEx.setMove(xDistance, yDistance);
		}
	}

	@Override
	public void setZoomCtrl(boolean isEnable)
	{
		// Read by onTouchEvent and onFling; when this is false and PTZ is on, flings drive the
		// camera.
		m_bIsZoomEn = isEnable;	
	}
}
