/*
 * Hosts a fisheye video surface inside an inflated layout and forwards playback, recording, audio,
 * PTZ and replay calls to it. The surface is created lazily on first play. Visible changes go
 * through setView, which posts a message code to m_handler. The handler then updates the progress
 * bar, play button, border, direction arrows, time labels and seek bar on its own thread, and the
 * surface's callback feeds its events into the same path. Touches are sorted into tap, drag and
 * two-finger zoom. Drags and pinch scale become numbered processCmd calls to the surface, while
 * taps and long presses reach the registered listener as clicks tagged with the listener index.
 * Network info and manager handles are kept so that a surface built later receives them.
 */
package com.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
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

public class FishView extends VideoBaseView implements GestureDetector.OnGestureListener{	
	private ScaleGestureDetector m_scaleDetector;
	
	/**
	 * Touch state for m_s32Mode. NULL lasts until the finger moves, DRAG after any whole-pixel
	 * move, ZOOM when a second finger lands more than 10 px away, and UNUSE after a second finger
	 * lifts. UNUSE ignores further moves until the next ACTION_UP or ACTION_DOWN resets it to
	 * NULL.
	 */
	private final static int MODE_NULL = 0;
	private final static int MODE_DRAG = 1;
	private final static int MODE_ZOOM = 2;
	private final static int MODE_UNUSE = 3;
	
	private int m_s32Mode;
	private float m_fDistance;
	private float m_fPreDistance;
	private float m_fDx;
	/**
	 * m_fDxLast and m_fDxLastEx hold the last two horizontal drag steps, and on release the older
	 * one times 0.6 is sent with command 6. For example, steps of 8 and then 30 (halved to 15)
	 * leave LastEx 8 and Last 15, so release sends 4.8.
	 */
	private float m_fDxLast;
	private float m_fDxLastEx;
	private float m_fDy;
	/**
	 * Press point, moved to the current point after every drag step, so dx and dy measure the
	 * distance since the previous move rather than since the press.
	 */
	private float m_fTouchDownX;
	private float m_fTouchDownY;
	private PointF m_pointMid;

	private Context m_context;
	private LinearLayout m_layoutTime;
	private ProgressBar m_progressBar;
	private ImageButton m_btnPlay;
	private ImageView m_ivBox;
	private LinearLayout m_layoutReal;
	private PlaySeekBar m_seekBar;
	private TextView m_tvTimeStart;
	private TextView m_tvTimeEnd;
	private boolean m_bIsShowBorder;
	private TextView m_textView;
	private ImageView m_ivLeft;
	private ImageView m_ivRight;
	private ImageView m_ivTop;
	private ImageView m_ivBottom;
	private FishSurface m_fishSurface;
	
	private GestureDetector m_detector;
	
	/**
	 * Handler codes that build the surface and start the sub or main stream on the handler's
	 * thread. As case labels in the same switch as the FishSurface codes, they must differ from
	 * all of them.
	 */
	public static final int PLAY_SUB = 74;
	public static final int PLAY_MAIN = 75;
	private StructNetInfo m_stNetInfo;
	private OnVideoClickListener m_onVideoListener;
	/**
	 * Returned with every click, shown plus one as the channel label, and sent as the channel in
	 * replay requests.
	 */
	private int m_s32VideoListenerIndex;
	
	/**
	 * Both fields are read and replaced only while holding the FishView monitor, by setHiddenTime
	 * and HiddenTask.
	 */
	private HiddenTask m_task;
	private Timer m_timer;
	private String m_strPlaybackPath;
	private boolean m_bIsReplay;

	/**
	 * Step used by setPtzEx(int); setPtzStep changes it.
	 */
	private int m_s32PtzStep = 1000;
	private boolean m_bIsPreViewStart;
	private boolean m_bIsPreViewFinished;
	/**
	 * Stored even before a surface exists, so initSurface can hand both values to a surface
	 * created later.
	 */
	private long m_s64NetManage;
	private long m_s64NetManageAll;
	
    /**
     * Set when a downward drag on the circle view sends command 3. While it is set, release sends
     * only command 4 and skips the drag and tap handling.
     */
    private boolean m_bIsRecover;
	/**
	 * Built with the looper of the thread that constructs the view, so every setView post runs
	 * there in posting order. Codes not listed in the switch are ignored.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FishSurface.PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				break;
			case FishSurface.PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case FishSurface.BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case FishSurface.BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case FishSurface.IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case FishSurface.IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			// INVISIBLE keeps the time row's space in the layout while hiding it, and the end
			// label shows the percentage from arg1.
			case FishSurface.DOWNLOAD_MODE:
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(View.GONE);
				m_tvTimeEnd.setText("  "+msg.arg1+ " %");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case FishSurface.PLAYFILE_MODE:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_tvTimeStart.setVisibility(View.VISIBLE);
				m_tvTimeEnd.setText("00:00:00");
				m_seekBar.setProgress(0);
				m_textView.setText("");
				break;
			case FishSurface.TEXT_SHOW_SPEED:
				// A speed of zero is shown as "<1 KB/s" instead of "0 KB/s".
				if(msg.arg1 == 0){
					m_textView.setText("  <1 KB/s");
				}else{
					m_textView.setText("  "+msg.arg1+" KB/s");
				}
				break;
			case FishSurface.TEXT_SHOW_CH:
				m_textView.setText("  "+m_context.getString(R.string.setting_select_ch) + (m_s32VideoListenerIndex + 1));
				break;
			case FishSurface.TEXT_SHOW_FINISH:
				m_textView.setText("Play Finish");
				break;
			case FishSurface.TEXT_SHOW_CLEAR:
				m_textView.setText("");
				break;
			case FishSurface.TEXT_SHOW_DOWNLOAD:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_textView.setText("");
				m_tvTimeEnd.setText("  "+msg.arg1 + " %");
				break;
			case FishSurface.TEXT_SHOW_TIME_START:
				{
					// Converts seconds to hh:mm:ss. For example, 3725 gives hour 1, minute
					// (3725-3600)/60 = 2 and second 3725%60 = 5, which prints "01:02:05". Hours
					// are not wrapped at 24.
					int hour = msg.arg1/3600;
					int minute = (msg.arg1 - hour*3600)/60;
					int second = msg.arg1%60;
					m_tvTimeStart.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				}
				break;
			case FishSurface.TEXT_SHOW_TIME_END:
				{
					int hour = msg.arg1/3600;
					int minute = (msg.arg1 - hour*3600)/60;
					int second = msg.arg1%60;
					m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				}
				break;
			case FishSurface.SEEKBAR_SHOW_TIME_NOW:
				m_textView.setText("");
				m_seekBar.setProgress(msg.arg1);
				break;
			case FishSurface.REMOTE_VIDEO_FINISH:
				m_textView .setText(R.string.real_finish);
				break;
			// The arrow cases leave at most one of the four direction images visible.
			case FishSurface.IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case FishSurface.IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case FishSurface.IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case FishSurface.IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
				
			case FishSurface.IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
            case FishSurface.TIME_SEC_NOW:
                int hour = msg.arg1/3600;
                int minute = (msg.arg1 - hour*3600)/60;
                int second = msg.arg1%60;
                m_textView .setVisibility(View.VISIBLE);
                m_textView .setText(String.format("%02d:%02d:%02d", hour, minute, second));
				break;
			// The surface is created and started here on the handler's thread, so a first start
			// from another thread takes effect only when this message is handled.
			case PLAY_MAIN:
				initSurface();
				m_fishSurface.startPlayRealMain();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				break;
				
			case PLAY_SUB:
				initSurface();
				m_fishSurface.startPlayReal();
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
                break;

			// Records that the preview ended. The stream is stopped only if startPreRealPlay began
			// it, and the flag is then cleared so later VIDEO_PLAYED messages leave normal plays
			// running.
			case FishSurface.VIDEO_PLAYED:
				m_bIsPreViewFinished = true;
				if(m_bIsPreViewStart){
					stopPlayReal();
					m_bIsPreViewStart = false;
				}
				break;
			case FishSurface.VIDEO_NO_SOURCE:
				LogUtil.d("FishSurface.VIDEO_NO_SOURCE");
				if(m_layoutReal != null){
					// removeAllViewsInLayout drops the surface view without requesting a layout
					// pass, and the layout then shows a background picture.
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video);
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs on the timer's thread, so it posts IMAGE_ALL_GONE instead of hiding the arrows itself. It first
	 * cancels itself and its timer, so it fires once. A task that a newer setHiddenTime replaced
	 * does nothing.
	 */
	private class HiddenTask extends TimerTask{
		@Override
		public void run() {
			synchronized (FishView.this) {
				if (m_task != this) {
					return;
				}
				m_task = null;
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
			setView(FishSurface.IMAGE_ALL_GONE);
		}
	}
	
	/** 双指缩放：圆形模式下放大展开，展开模式下缩小恢复或缩放画面 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
		/**
		 * Consumes every scale step. On the circle view only a growing pinch (factor above 1)
		 * sends command 1, and a shrinking pinch there does nothing. In the first expanded view a
		 * shrinking pinch sends 2. Everywhere else the raw factor is sent with command 8.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if(m_fishSurface == null){
				return true;
			}
			if(m_fishSurface.isCircle()){
				if(detector.getScaleFactor() > 1.0f){
					m_fishSurface.processCmd(1, 0, 0.0f);
				}
			}else if(m_fishSurface.isFirstExpand()){
				if(detector.getScaleFactor() < 1.0){
					m_fishSurface.processCmd(2, 0, 0.0f);
				}else{
					m_fishSurface.processCmd(8, 0, detector.getScaleFactor());
				}
			}else{
				m_fishSurface.processCmd(8, 0, detector.getScaleFactor());
			}
			return true;
		}
	}
	
    /**
     * Only the detectors and the inflated layout are set up here; no surface exists until
     * initSurface runs.
     */
    public FishView(Context context) {
		super(context);

		m_scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		m_pointMid = new PointF();
		m_context = context;
        // 声明一个GestureDetector对象，用于接收MotionEvent  
		m_detector = new GestureDetector(getContext(), this);
		
		// Inflating with a null root drops the root's XML layout params, which is why the view is
		// added below with MATCH_PARENT params.
		View videoView = LayoutInflater.from(m_context).inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar)videoView.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout)videoView.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout)videoView.findViewById(R.id.layout_time);
		m_btnPlay = (ImageButton)videoView.findViewById(R.id.btn_play);
		m_ivBox = (ImageView)videoView.findViewById(R.id.iv_box);
		m_seekBar = (PlaySeekBar)videoView.findViewById(R.id.sb_time);
		m_textView = (TextView)videoView.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView)videoView.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView)videoView.findViewById(R.id.tv_timeEnd);

		m_progressBar.setVisibility(View.GONE);
		
		m_ivLeft = (ImageView)videoView.findViewById(R.id.iv_left);
		m_ivRight = (ImageView)videoView.findViewById(R.id.iv_right);
		m_ivTop = (ImageView)videoView.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView)videoView.findViewById(R.id.iv_bottom);
		
		m_btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In replay mode a tap goes to the listener as a local click. With a local playback
				// path it resumes or starts that file; otherwise it reports a remote click.
				if(m_bIsReplay){
					if(m_onVideoListener != null){
						m_onVideoListener.setOnClick(CMD_LOCAL_CLICK, m_s32VideoListenerIndex);
					}
				}else{
					if(m_strPlaybackPath != null){
						if(m_fishSurface.isPlay()){
							m_fishSurface.continuePlay();
						}else{
							m_fishSurface.startPlayLocalFile(m_strPlaybackPath);
						}
					}else{
						if(m_onVideoListener != null){
							m_onVideoListener.setOnClick(CMD_REMOTELY_CLICK, m_s32VideoListenerIndex);
						}
					}
				}
			}
		});
		
		// A long press on the button reports a remote click, the same as a tap on the view.
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_onVideoListener != null){
					m_onVideoListener.setOnClick(CMD_REMOTELY_CLICK, m_s32VideoListenerIndex);
				}
				return true;
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(videoView, params);
	}
	
    /**
     * The index is returned with each click and also used as the channel in replay maps.
     */
    @Override
	public void setOnVideoClickListener(VideoBaseView.OnVideoClickListener onVideoListener, 
			int s32VideoListenerIndex){
		m_onVideoListener = onVideoListener;
		m_s32VideoListenerIndex = s32VideoListenerIndex;
	}

    public void refresh(){
    	if(m_fishSurface != null){
    		m_fishSurface.refresh();
    	}
    }
	/**
	 * Stored even without a surface, so initSurface can apply it later. getCh, openAudio and
	 * closeAudio read the channel from it.
	 */
	@Override
	public void setNetInfo(StructNetInfo stNetInfo){
		m_stNetInfo = stNetInfo;
    	if(m_fishSurface != null){
    		m_fishSurface.setNetInfo(m_stNetInfo);
    	}
	}
	
	public int getCh(){
		return m_stNetInfo.getCh();
	}
	
    /**
     * 开始子码实时预览
     */
	@Override
	public void startRealPlay() {
		// Marks the sub stream; startRealPlayMain marks the main one.
		m_s32VideoStream = CMD_VIDEO_STREAM_LD;
		if(m_fishSurface == null){
			setView(PLAY_SUB);
		}else{
			// Both are posted, so they take effect later on the handler's thread.
			setView(FishSurface.PROGRESS_BAR_VISIBLE);
			setView(FishSurface.BUTTON_PLAY_GONE);
			m_fishSurface.startPlayReal();
		}
	}

	/**
     * 开始主码流实时预览。
     */
	@Override
	public void startRealPlayMain() {
		// Same flow as startRealPlay but marks the main stream. Without a surface the build and
		// start are deferred to the handler. Otherwise the UI messages are posted and the stream
		// starts at once.
		m_s32VideoStream = CMD_VIDEO_STREAM_HD;
		if(m_fishSurface == null){
			setView(PLAY_MAIN);
		}else{
			setView(FishSurface.PROGRESS_BAR_VISIBLE);
			setView(FishSurface.BUTTON_PLAY_GONE);
			m_fishSurface.startPlayRealMain();
		}
	}
	/**
	 * Marks a preview that VIDEO_PLAYED will stop. IsPreViewFinished reports whether that message has
	 * arrived.
	 */
	public void startPreRealPlay(){
		m_bIsPreViewStart = true;
		m_bIsPreViewFinished = false;
		if(m_fishSurface == null){
			setView(PLAY_SUB);
		}else{
			m_fishSurface.startPlayReal();
			setView(FishSurface.BUTTON_PLAY_GONE);
			setView(FishSurface.PROGRESS_BAR_VISIBLE);
		}
	}
	/**
	 * Builds the surface on the calling thread rather than through the handler, then starts the
	 * file immediately.
	 */
	public void startPlayLocalFile(String path){
		initSurface();
		setView(FishSurface.TEXT_SHOW_CLEAR);
		setView(FishSurface.BUTTON_PLAY_GONE);
		m_fishSurface.startPlayLocalFile(path);
	}
	
	public void stopPlayLocalFile(){
		if(m_fishSurface != null){
			m_fishSurface.stopPlayLocalFile();
		}
	}

	/**
	 * Hides the progress bar and shows the play button.
	 */
	public void pausePlay(){
		if(m_fishSurface != null){
			m_fishSurface.pausePlay();
		}
		setView(FishSurface.PROGRESS_BAR_GONE);
		setView(FishSurface.BUTTON_PLAY_VISIBLE);
	}
	
	@Override
	public void pausePlayback() {
		if(m_fishSurface != null){
			m_fishSurface.pausePlayback();
		}
	}
	/**
	 * Makes the same surface call as pausePlayback, and also restores the play button and hides
	 * the progress bar.
	 */
	public void pausePlaybackLocal(){
		if(m_fishSurface != null){
			m_fishSurface.pausePlayback();
		}
		setView(FishSurface.PROGRESS_BAR_GONE);
		setView(FishSurface.BUTTON_PLAY_VISIBLE);
	}
	
	public void continuePlay(){
		m_fishSurface.continuePlay();
		setView(FishSurface.BUTTON_PLAY_GONE);
	}

	/**
     *获取是否实时流已经播放。
     *@return 返回此通道号的实时视频是否在播放。
     */
	@Override
	public boolean isPlay() {
		if(m_fishSurface == null){
			return false;
		}
		return m_fishSurface.isPlay();
	}

	@Override
	public boolean isAudio() {
		if(m_fishSurface == null){
			return false;
		}
		return m_fishSurface.isAudio();
	}

	/**
     *打开此通道号的实时流音频。
     *@return true：音频打开成功；false:音频打开失败。
     */
	@Override
	public boolean openAudio() {
		// Returns false without a surface. Otherwise the channel comes from the StructNetInfo last
		// given to setNetInfo.
		if(m_fishSurface == null){
			return false;
		}
		return m_fishSurface.openAudio(m_stNetInfo.getCh());
	}
	
	public boolean openAudioEx(int s32CodecId){
		if(m_fishSurface == null){
			return false;
		}
		return m_fishSurface.openAudioEx(m_stNetInfo.getCh(), s32CodecId);
	}

	/**
     *关闭此通道号的实时流音频。
     *@return true：音频关闭成功；false:音频关闭失败。
     */
	@Override
	public boolean closeAudio() {
		if(m_fishSurface == null){
			return false;
		}
		return m_fishSurface.closeAudio(m_stNetInfo.getCh());
	}

	/**
     *获取是否实时流是否已暂停。
     *@return 返回此通道号的实时视频是否暂停。
     */
	public boolean isPause(){
		if(m_fishSurface == null){
			return false;
		}
		return m_fishSurface.isPause();
	}
	
	/**
	 * Posts the waiting state before resuming, so the progress bar appears once the handler runs.
	 */
	public void continueSubVideo(){
		setView(FishSurface.PROGRESS_BAR_VISIBLE);
		setView(FishSurface.BUTTON_PLAY_GONE);
		m_fishSurface.continueSubVideo();
	}
	
	public void pauseSubVideo(){
		if(m_fishSurface != null){
			m_fishSurface.pauseSubVideo();
		}
	}

	/**
     * 停止实时流。
     */
	@Override
	public void stopPlayReal() {
		// Only a playing stream is stopped. Then the play button returns, the progress bar hides,
		// and the 1-based channel label is shown. A first play still waiting in the handler
		// would start after this stop.
		m_handler.removeMessages(PLAY_SUB);
		m_handler.removeMessages(PLAY_MAIN);
		if(m_fishSurface != null){
			if(m_fishSurface.isPlay()){
				m_fishSurface.stopPlayReal();
				setView(FishSurface.PROGRESS_BAR_GONE);
				setView(FishSurface.BUTTON_PLAY_VISIBLE);
				setView(FishSurface.TEXT_SHOW_CH);
			}
		}
	}
	
	/**
	 * The flag answers isShowBorder at once, while the border image changes only when the posted
	 * message is handled.
	 */
	@Override
	public void setShowBorder(boolean isShow) {
		m_bIsShowBorder = isShow;
		if(isShow){
			setView(FishSurface.IMAGE_BOX_VISIBLE);
		}else{
			setView(FishSurface.IMAGE_BOX_GONE);
		}
	}

    /**
	 * 清空播放界面上的文字
	 */
	public void setHidText() {
		setView(FishSurface.TEXT_SHOW_CLEAR);
	}

    /**
	 * 设置是否显示播放界面的播放按钮
	 */
	public void setShowPlayButton(boolean isShow) {
		if(isShow){
			setView(FishSurface.BUTTON_PLAY_VISIBLE);
		}else{
			setView(FishSurface.BUTTON_PLAY_GONE);
		}
	}

    /**
     *获取此通道号的边框是否显示。
     *@return true：边框已显示；false：边框未显示。
     */
	public boolean isShowBorder() {
		return m_bIsShowBorder;
	}

    
    /**
     * 开始实时流录像
     * @return 未初始化播放界面时返回-1。
     */
	@Override
	public int startRecordVideo() {
		if(m_fishSurface != null){
			return m_fishSurface.startRecordVideo();
		}else{
			return -1;
		}
	}

	/**
     *停止实时流录像
     */
	@Override
	public void stopRecordVideo() {
		if(m_fishSurface != null){
			m_fishSurface.stopRecordVideo();
		}
	}
	/**
     *是否实时流录像
     */
    @Override
	public boolean isRecord(){
        if(m_fishSurface != null){
            return m_fishSurface.isRecord();
        }
        return false;
    }
    
    /**
     * 实时流截屏
     */
    @Override
	public void shotScreen() {
		if(m_fishSurface != null){
			m_fishSurface.shotScreen();
		}
	}

	/**
     * 下载回放文件
     *@param index 下载文件的索引。
     */
	public void startDownLoadVideoFile(int index){
		setView(FishSurface.TEXT_SHOW_CLEAR);
		setView(FishSurface.BUTTON_PLAY_GONE);
		m_fishSurface.startDownLoadVideoFile(index);
	}
	
	public void startDownLoadCloudVideoFile(int index){
		setView(FishSurface.TEXT_SHOW_CLEAR);
		setView(FishSurface.BUTTON_PLAY_GONE);
		if(m_fishSurface != null){
			m_fishSurface.startDownLoadCloudVideoFile(index);
		}
	}

	/**
     * 停止下载回放文件
     */
	public void stopDownLoadVideoFile() {
		if(m_fishSurface != null){
			m_fishSurface.stopDownLoadVideoFile();
		}
	}
	
	/** 求两触摸点距离 */
	private float getDistance(MotionEvent event) {
		// Uses pointer indexes 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Midpoint of the first two pointers. For example, (0,0) and (100,40) give (50,20).
	 */
	public static PointF getMid(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, even before a surface exists, so pinch
		// handling runs alongside the switch below.
		m_scaleDetector.onTouchEvent(event);
		// Before playback there is no surface to send commands to; taps still reach the listener.
		if(m_fishSurface == null){
			return m_detector.onTouchEvent(event);
		}
        float touchX = event.getX();
        float touchY = event.getY();
        
		// Masking the action strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
		// for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// A new gesture clears the drag history and the recover flag, and records the press point.
		case MotionEvent.ACTION_DOWN:
	        m_fDxLastEx = 0.0f;
	        m_fDxLast = 0.0f;
	        m_bIsRecover = false;
			m_s32Mode = MODE_NULL;
			m_fTouchDownX = touchX;
			m_fTouchDownY = touchY;
			break;
		// On release a drag sends command 6, and a press that never moved a whole pixel sends
		// command 0 through the null-checked wrapper. A ZOOM or UNUSE release sends nothing, and
		// the mode is always reset.
		case MotionEvent.ACTION_UP:
			if(m_bIsRecover){
				if(m_fishSurface.isCircle()){
					m_fishSurface.processCmd(4, 0, 0.0f);
				}
				// 恢复操作
			}else{
				if(m_s32Mode == MODE_DRAG){
					LogUtil.d("MODE_DRAG");
					processCmd(6, 0, m_fDxLastEx * 0.6f);
					
					m_fDx = 0.0f;
				}else if(m_s32Mode == MODE_NULL){
					LogUtil.d("MODE_NULL");
					processCmd(0, 0, 0.0f);
					
					m_fDx = 0.0f;
				}
			}
			m_s32Mode = MODE_NULL;
			break;
		// Lifting one of two fingers sends command 9 and switches to UNUSE, so the remaining
		// finger's moves are not read as a drag. The gesture detector is bypassed.
		case MotionEvent.ACTION_POINTER_UP:
			m_fishSurface.processCmd(9, 0, 0.0f);
			m_s32Mode = MODE_UNUSE;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN: 
			m_fPreDistance = getDistance(event);
			// Fingers 10 px or closer do not start zoom and keep the previous mode.
			if(m_fPreDistance > 10f){
				m_s32Mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Zoom moves only track distance and midpoint; the scaling itself comes from
			// ScaleListener. Returning true keeps these moves from the gesture detector.
			if(m_s32Mode == MODE_ZOOM){
				m_fDistance = getDistance(event);
				if(m_fDistance > 10f){
					m_pointMid = getMid(event);
				}
				return true;
			}else if(m_s32Mode == MODE_UNUSE){
				
			}else{
				// Deltas are truncated to int, so a 0.7 px wobble gives 0 and leaves the mode at
				// NULL. That lets the release still count as a tap.
				int dy = (int)(m_fTouchDownY - touchY);
				if(dy < 0){
					dy = -dy;
				}
				int dx = (int)(m_fTouchDownX - touchX);
				if(dx < 0){
					dx = -dx;
				}
				if((dy != 0) || (dx != 0)){
					m_s32Mode = MODE_DRAG;
				}
				if(m_s32Mode == MODE_DRAG){
					m_fDx = touchX - m_fTouchDownX;
					m_fDy = touchY - m_fTouchDownY;
					m_fTouchDownX = touchX;
					m_fTouchDownY = touchY;
					LogUtil.d("m_fDx = "+m_fDx+", m_fDy = "+m_fDy + ", m_fDxLast = " + m_fDxLast);
					// The dominant axis is chosen from the truncated absolute deltas, and a tie
					// such as dx = dy = 5 goes to the vertical branch.
					if(dx > dy){
						// Steps beyond ±10 px are halved (30 becomes 15). The live command always
						// sends ±2, so the halving only changes the value stored for the release.
						if(m_fDx > 10.0f || m_fDx < -10.0f){
							m_fDx = m_fDx/2.0f;
						}
						if(m_fDx > 0){
							m_fishSurface.processCmd(5, 0, 2f);
						}else{
							m_fishSurface.processCmd(5, 0, -2f);
						}
						m_fDxLastEx = m_fDxLast;
						m_fDxLast = m_fDx;
					}else{
						// An upward step on the circle view sends command 1 only if it is at least
						// 20 px. Outside the circle view, either direction sends command 7 with
						// the signed step. A downward step on the circle view sends 3 and arms the
						// recover path.
						if(m_fDy < 0){
							if(m_fishSurface.isCircle()){
								if(m_fDy <= -20.0f){
									m_fishSurface.processCmd(1, 0, 0.0f);
								}
							}else{
								m_fishSurface.processCmd(7, 0, m_fDy);
							}
						}else if(m_fDy > 0){
							if(m_fishSurface.isCircle()){
								m_fishSurface.processCmd(3, 0, 0.0f);
								m_bIsRecover = true;
							}else{
								m_fishSurface.processCmd(7, 0, m_fDy);
							}
						}
					}
				}
				// The detector is still fed drag moves so its tap and long-press tracking stays in
				// step with the gesture.
				m_detector.onTouchEvent(event);
				return true;
			}
			break;
		default:
			break;
		}
		
		/** 
         * 其他的情况交给GestureDetector 
         * onTouchEvent(MotionEvent event)这里面处理 
         */  
        return m_detector.onTouchEvent(event); 
	}
	
	/**
	 * A long press reports a remote click, the same as a single tap.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if(m_onVideoListener != null){
			m_onVideoListener.setOnClick(CMD_REMOTELY_CLICK, m_s32VideoListenerIndex);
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
	
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Returning true on down claims the touch stream, so onTouchEvent keeps receiving the later
	 * moves and ups of a gesture that starts before a surface exists.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * A single tap reports a remote click, as a long press does.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(m_onVideoListener != null){
			m_onVideoListener.setOnClick(CMD_REMOTELY_CLICK, m_s32VideoListenerIndex);
		}
		return false;
	}
	
	/**
	 * Callable from any thread. The change happens later, when the handler processes the pooled
	 * message, in posting order.
	 */
	public void setView(int s32Type){
    	Message msg = m_handler.obtainMessage();
		msg.what = s32Type;
		msg.sendToTarget();
	}
	
	/**
	 * arg1 carries the value read by DOWNLOAD_MODE, TEXT_SHOW_SPEED, TEXT_SHOW_DOWNLOAD to
	 * SEEKBAR_SHOW_TIME_NOW and TIME_SEC_NOW.
	 */
	public void setView(int s32Type, int s32Arg1){
    	Message msg = m_handler.obtainMessage();
		msg.what = s32Type;
		msg.arg1 = s32Arg1;
		msg.sendToTarget();
	}
	
	/**
	 * Stored for a surface created later, and forwarded at once if one exists.
	 */
	@Override
	public void setNetManage(long s64NetManage){
		m_s64NetManage = s64NetManage;
		if(m_fishSurface != null){
			m_fishSurface.setNetManage(s64NetManage);
		}
	}
	
	@Override
	public void setNetManageAll(long s64NetManageAll){
		m_s64NetManageAll = s64NetManageAll;
		if(m_fishSurface != null){
			m_fishSurface.setNetManageAll(s64NetManageAll);
		}
	}
	
	/**
	 * Synchronized with HiddenTask's block, so a task firing during a replacement sees that m_task
	 * changed and returns. The delay is in milliseconds, and the daemon timer does not keep the
	 * process alive.
	 */
	private synchronized void setHiddenTime(int s32Time){
		if(m_task != null){
			m_task.cancel();
			m_task = null;
		}
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
	}
	/**
	 * Closes the surface but keeps the reference, so initSurface will not build a new one
	 * afterwards.
	 */
	@Override
	public void destroy() {
		if(m_fishSurface != null){
			m_fishSurface.finalClose();
		}
	}

	/**
	 * Changes the views directly, unlike setPlayFileMode which posts PLAYFILE_MODE, so it must run on the
	 * UI thread.
	 */
	public void setDownLoadMode() {
		m_layoutTime.setVisibility(View.VISIBLE);
		m_tvTimeStart.setVisibility(View.VISIBLE);
		m_tvTimeEnd.setText("00:00:00");
		m_seekBar.setProgress(0);
		m_textView.setText("");
	}

	public void setPlayFileMode() {
		setView(FishSurface.PLAYFILE_MODE);
	}

	/**
     *云台控制。
     *@param ptzCtrl 控制码。
     */
	public void setPtz(int ptzCtrl){
		if(m_fishSurface != null){
			m_fishSurface.setPtz(ptzCtrl);
		}
	}
	
	/**
	 * Uses the stored step, 1000 unless setPtzStep changed it.
	 */
	public void setPtzEx(int ptzCtrl){
		if(m_fishSurface != null){
			m_fishSurface.setPtzEx(ptzCtrl, m_s32PtzStep);
		}
	}
	
	public void setPtzEx(int ptzCtrl, int step){
		if(m_fishSurface != null){
			m_fishSurface.setPtzEx(ptzCtrl, step);
		}
	}
	
	public void setPtzStep(int step){
		m_s32PtzStep = step;
	}
	public int getPtzStep(){
		return m_s32PtzStep;
	}
	
	/**
	 * Accepts the flag and does nothing with it.
	 */
	@Override
	public void setPtzCtrl(boolean bIsPtz){
	}

	public boolean isFast() {
		return m_fishSurface.isFast();
	}

	public void setFast() {
		if(m_fishSurface != null){
			m_fishSurface.setFast();
		}
	}

	public void setNormal() {
		if(m_fishSurface != null){
			m_fishSurface.setNormal();
		}
	}
	
	/**
	 * The waiting state is posted even when there is no surface to start.
	 */
	public void startPlayback(String filename, int offset) {
		setView(FishSurface.PROGRESS_BAR_VISIBLE);
		setView(FishSurface.BUTTON_PLAY_GONE);
		if(m_fishSurface != null){
			m_fishSurface.startPlayback(filename, offset);
		}
	}

	public void stopPlayback() {
		if(m_fishSurface != null){
			m_fishSurface.stopPlayback();
		}
		setView(FishSurface.BUTTON_PLAY_VISIBLE);
		setView(FishSurface.PROGRESS_BAR_GONE);
	}
	@Override
	public void setSilent(boolean isSilence) {
		if(m_fishSurface != null){
			m_fishSurface.setSilent(isSilence);
		}
	}

	public boolean IsPreViewFinished() {
		return m_bIsPreViewFinished;
	}
	
	/**
	 * Only the first call builds the surface. It applies the stored net info and manager handles,
	 * adds the surface to m_layoutReal, and routes every surface event through setView, so UI
	 * updates run on the handler's thread whatever thread the callback uses.
	 */
	public void initSurface(){
    	if(m_fishSurface == null){
    		m_fishSurface = new FishSurface(m_context);
    		if(m_stNetInfo != null){
    			m_fishSurface.setNetInfo(m_stNetInfo);
    		}
    		
    		m_fishSurface.setNetManage(m_s64NetManage);
    		m_fishSurface.setNetManageAll(m_s64NetManageAll);
    		
    		LinearLayout.LayoutParams layoutSurfaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    		m_layoutReal.addView(m_fishSurface, layoutSurfaceParams);
    		
    		m_fishSurface.setICallBack(new ICallBack() {
				@Override
				public void onVideoCallBack(int msg, int s32Param) {
					// A finished play also brings back the play button and hides the progress bar.
					if(msg == FishSurface.TEXT_SHOW_FINISH){
						setView(msg);
						setView(FishSurface.BUTTON_PLAY_VISIBLE);
						setView(FishSurface.PROGRESS_BAR_GONE);
					}
					// 这些消息需要带上参数值
					if(msg == FishSurface.TEXT_SHOW_SPEED || msg == FishSurface.TEXT_SHOW_DOWNLOAD || msg == FishSurface.TEXT_SHOW_TIME_START
							|| msg == FishSurface.TEXT_SHOW_TIME_END || msg == FishSurface.TIME_SEC_NOW || msg == FishSurface.SEEKBAR_SHOW_TIME_NOW){
						setView(msg, s32Param);
					}else{
						setView(msg);
					}
				}
			});
    	}
	}

	/**
	 * Splits the second count into hour, minute and second for the DateTime value. For example,
	 * 45296 becomes 12, 34 and 56. The channel comes from the listener index. The play button is
	 * hidden directly rather than posted, so this must run on the view's thread.
	 */
	public void setWaitReplayTime(short year, byte month, byte date,
			int second) {
		initSurface();
		if(m_fishSurface != null){
			int hour = second/3600;
			int minute = (second - hour*3600)/60;
			second -= hour*3600+minute*60;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Ctrl", "TYP,Open|0");
			map.put("RecordType", "TYP,ALL|0");
			map.put("DateTime", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", year, month, date, hour, minute, second));
			map.put("Ch", "S32,0,65535|"+m_s32VideoListenerIndex);
			m_fishSurface.setWaitReplayTime(map);
			m_btnPlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the close request for the listener index's channel, then posts the play button back
	 * even without a surface.
	 */
	@Override
	public void stopReplay(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Ctrl", "TYP,Close|1");
		map.put("Ch", "S32,0,65535|"+m_s32VideoListenerIndex);
		if(m_fishSurface != null){
			m_fishSurface.stopTimeBarReplay(map);
		}
		setView(FishSurface.BUTTON_PLAY_VISIBLE);
	}

	public void setReplay(boolean isRepaly) {
		m_bIsReplay = isRepaly;
	}

	public void setShowProgressBar(boolean isShow) {
		if(isShow){
			setView(FishSurface.PROGRESS_BAR_VISIBLE);
		}else{
			setView(FishSurface.PROGRESS_BAR_GONE);
		}
	}
	
	/**
	 * Sec gets only the remainder, while SecLen gets the full count. For example, 3725 gives Hour
	 * 1, Min 2, Sec 5 and SecLen 3725. The fields are encoded through XmlDevice into the byte
	 * request passed to the surface.
	 */
	@Override
	public void setWaitReplayTime(String id, int ch, int recordType, short year,
			byte month, byte date, int second) {
		initSurface();
		if(m_fishSurface != null){
			int hour = second/3600;
			int minute = (second - hour*3600)/60;
			int sec = second - hour*3600 - minute*60;
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("DevId", XmlDevice.setStrValue(id));
			map.put("Channel", XmlDevice.setS32Value(ch));
			map.put("Year", XmlDevice.setS32Value(year));
			map.put("Month", XmlDevice.setS32Value(month));
			map.put("Day", XmlDevice.setS32Value(date));
			map.put("Hour", XmlDevice.setS32Value(hour));
			map.put("Min", XmlDevice.setS32Value(minute));
			map.put("Sec", XmlDevice.setS32Value(sec));
			map.put("SecLen", XmlDevice.setS32Value(second));
			map.put("RecordType", XmlDevice.setS32Value(recordType));
			byte[] data = XmlDevice.setSimplePara("Pat", "StartDevReplay", map);
			m_fishSurface.setWaitReplayTime(data);
			m_btnPlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Drops the command when no surface exists. onTouchEvent uses this wrapper for its release
	 * commands.
	 */
	public void processCmd(int s32CMD, int s32Value, float fValue){
		if(m_fishSurface != null){
			m_fishSurface.processCmd(s32CMD, s32Value, fValue);
		}
	}
}
