/*
 * Shows a day's recorded video from a device through a FishView, with a time bar that marks the
 * recorded segments and drives playback. onCreate builds a GetDevRdDateTimeInfo XML request for
 * today and sends it through the NetManage singleton, and m_handler parses the reply into
 * m_stReplayTimeLine. That timeline then goes to the time bar. The calendar dialog repeats the
 * same request for another date. The FishView exists only between onResume and onPause, and
 * createVideoView links it to the time bar, whose play and stop calls start and stop the replay.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.FishEyeTimeBarScaleView;
import com.view.FishView;
import com.view.LoadingDialog;
import com.view.calendarview.CalendarDialog;
import com.view.calendarview.doim.CustomDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/** 魚眼鏡頭 遠端回播 
 */


public class MaFishEyeReplayActivity extends MaBaseActivity {
	/**
	 * Dismissed by the reply handler whenever it is showing.
	 */
	private LoadingDialog 	m_dialogWait;
	private FrameLayout		m_flVideo;
	private LinearLayout	m_layoutTitleBar,
							m_layoutCtrl;
	
	private LinearLayout 	m_layoutVideo;
	private FishView 		m_fishView;
	private Button 			m_btnPlay,
							m_btnScale,
							m_btnAudio;
	private FishEyeTimeBarScaleView m_timeBarView;
	/**
	 * Label-to-value pairs for the next XML request; the same map is reused, and the calendar path
	 * clears it before refilling it.
	 */
	private HashMap<String, String> m_hmEditLabel;
	/**
	 * m_bIsPlay tracks whether the time bar was last told to play; m_bIsVideoViewCreated keeps
	 * createVideoView and destroyVideoView strictly alternating.
	 */
	private boolean			m_bIsPlay,
							m_bIsVideoViewCreated,	//	VideoView是否已建立
							m_bIsOpenAudio;
	
	/**
	 * m_s32Type is never assigned in this class, so it keeps Java's default 0 and every request
	 * and setInfo call uses RecordType 0.
	 */
	private int 			m_s32Type,
							m_s32Year,				//	年
							m_s32Month,				//	月
							m_s32Day;				//	日
	private String 			m_strDevId;				//	設備編號
	/**
	 * Date plus recorded segments for the day shown; a new object is made per request and the
	 * reply handler fills it.
	 */
	private StructReplayTimeLine m_stReplayTimeLine;
	private PowerManager.WakeLock m_wakeLock;
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 保持螢幕常亮 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 鎖定 wakeLock 防止系統休眠
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired in onResume and released in onPause, not here, so the lock is held only while
		// the activity is in the foreground.
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
		
		setContentView(R.layout.activity_ma_fish_eye_replay);
		
		setBackButton();
		setTitle(R.string.video_replay);
		
		m_layoutTitleBar = (LinearLayout)findViewById(R.id.title_bar);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_flVideo = (FrameLayout) findViewById(R.id.fl_video);
		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		ivMore.setVisibility(View.VISIBLE);
		ivMore.setImageResource(R.drawable.all_search);
		
		m_hmEditLabel = new HashMap<String, String>();
		// Device id from the launching intent; it is used in every request, in the FishView's net
		// info and in the time bar.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		// The btn_shot button is kept as m_btnScale; clicking it changes the time bar's scale
		// unit, not a snapshot.
		m_btnScale = ButtonUtil.setButtonListener(this, R.id.btn_shot, m_onClickListener);
		m_btnPlay = ButtonUtil.setButtonListener(this, R.id.btn_play, m_onClickListener);
		m_btnAudio = ButtonUtil.setButtonListener(this ,R.id.btn_audio, m_onClickListener);
		m_timeBarView = (FishEyeTimeBarScaleView)findViewById(R.id.tbv_time);
		
		m_dialogWait = new LoadingDialog (MaFishEyeReplayActivity.this);
		Calendar calendar = Calendar.getInstance();
		
		m_s32Year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 gives 1 to 12; in January 0 is read and Month 1
		// is sent.
		m_s32Month = calendar.get(Calendar.MONTH) + 1;
		m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);
		m_hmEditLabel.put("DevId", 		XmlDevice.setStrValue		(m_strDevId));
		m_hmEditLabel.put("Channel",	XmlDevice.setS32Value		(0));
		m_hmEditLabel.put("Year", 		XmlDevice.setS32Value		(m_s32Year));
		m_hmEditLabel.put("Month", 		XmlDevice.setS32Value		(m_s32Month));
		m_hmEditLabel.put("Day", 		XmlDevice.setS32Value		(m_s32Day));
		m_hmEditLabel.put("RecordType",	XmlDevice.setS32Value		(m_s32Type));
		
		// The reply arrives asynchronously on m_handler and is matched by its last label,
		// GetDevRdDateTimeInfo.
		byte[] szData = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
		NetManage.getSingleton()														
				 .reqTap(szData, 3875);	
		 /**	NetManage 請求錄影時間軸 
		  * */	
		
		m_stReplayTimeLine = new StructReplayTimeLine();
		// The timeline is created before the reply, so the bar gets a date with no segments at
		// first and the handler has an object to fill.
		m_stReplayTimeLine.setYear									(m_s32Year);
		m_stReplayTimeLine.setMon									(m_s32Month);
		m_stReplayTimeLine.setDay									(m_s32Day);
		m_timeBarView.setInfo										(m_strDevId, 0, m_s32Type);
		m_timeBarView.setVideoTime									(m_stReplayTimeLine);
		// onResume registers the handler again, so replies are routed here both on first start and
		// after returning to the activity.
		NetManage.getSingleton().registerHandler(m_handler);		/**<	將本類別之Handler 註冊到NetManage物件，讓他收到訊息時能將訊息傳給本類別進行處理 */
	}
	
	// 控制回播 
	private void ctrlReplay ()		
	{
		// Stopping also closes audio first, so audio is never left open while replay is stopped.
		if (m_bIsPlay) {
			if (m_bIsOpenAudio) {
				m_fishView.closeAudio									();
				m_btnAudio.setBackgroundResource                        (R.drawable.replay_close_audio);
				m_bIsOpenAudio = false;
			}
			m_timeBarView.stop();
			m_bIsPlay = false;
			m_btnPlay.setBackgroundResource                             (R.drawable.replay_play);
		} else {
			m_timeBarView.play();
			m_bIsPlay = true;
			m_btnPlay.setBackgroundResource                             (R.drawable.replay_stop);
		}
	}
	
	// 控制聲音 
	private void ctrlAudio ()		
	{
		// Uses m_fishView, which exists only between onResume and onPause; the button image always
		// follows the toggled flag.
		if (m_bIsOpenAudio) {
			m_fishView.closeAudio									();
			m_btnAudio.setBackgroundResource                        (R.drawable.replay_close_audio);
			m_bIsOpenAudio = false;
		} else {
			m_fishView.openAudio									();
			m_btnAudio.setBackgroundResource                        (R.drawable.replay_open_audio);
			m_bIsOpenAudio = true;
		}
	}
	
	// 顯示日曆對話方塊 
	private void createCalendarDialog () 
	{
		// Choosing a date reruns the same request as onCreate, with that date in place of today.
		CalendarDialog dialog = new CalendarDialog(this, 0);
		
		dialog.setCanceledOnTouchOutside							(false);
		dialog.setOnCallBackListener								(new CalendarDialog.onCallBackListener() {
			@Override
			public void onPositiveButton							(CustomDate date, int temporaryTime) {
				// A null date leaves the current timeline and playback untouched.
				if(null == date)return;
				
				// Cleared so only the six labels below go into the request.
				m_hmEditLabel.clear										();
				m_hmEditLabel.put("DevId",			XmlDevice.setStrValue		(m_strDevId));
				m_hmEditLabel.put("Channel",		XmlDevice.setS32Value		(0));
				m_hmEditLabel.put("Year", 			XmlDevice.setS32Value		(date.getYear()));
				m_hmEditLabel.put("Month", 			XmlDevice.setS32Value		(date.getMonth()));
				m_hmEditLabel.put("Day", 			XmlDevice.setS32Value		(date.getDay()));
				m_hmEditLabel.put("RecordType",		XmlDevice.setS32Value		(m_s32Type));
				
				byte[] szData = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
				NetManage.getSingleton()															
						 .reqTap(szData, 3875);
				
				// A fresh object makes the new day's segments start from empty rather than adding
				// to the old day's.
				m_stReplayTimeLine = new StructReplayTimeLine			();
				m_stReplayTimeLine.setYear								(date.getYear());
				m_stReplayTimeLine.setMon								(date.getMonth());
				m_stReplayTimeLine.setDay								(date.getDay());
				m_timeBarView.setInfo									(m_strDevId, 0, m_s32Type);
				m_timeBarView.setVideoTime								(m_stReplayTimeLine);	
				// If playing, the bar is stopped and restarted after 1000 ms, giving the new
				// request time to start before play resumes.
				if (m_bIsPlay) {
						
					m_timeBarView.stop									();		
					new Handler().postDelayed							(new Runnable() {

						@Override
						public void run() {
							m_timeBarView.play						();
						}
					}, 1000);
				}
			}
		});
		dialog.show												();
	}
	
	// OnClick監聽 
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes the four views that share this listener in onCreate; other ids fall through
			// with no action.
			switch (v.getId()) {
			case R.id.iv_more:		//	跳至日歷
				createCalendarDialog();
				break;
			case R.id.btn_play:		//	回播鈕
				ctrlReplay						();
				break;
			case R.id.btn_audio:	//	音量鈕
				ctrlAudio						();
				break;
			case R.id.btn_shot:		//	時間刻度鈕
				if(null != m_timeBarView)
					m_timeBarView.setScaleUnit(v);
				break;
			}
		}
	};
	
	@Override
	// 返回鍵處理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press stops the live view and finishes; held-key repeats and all
		// other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(null != m_fishView)m_fishView.stopPlayReal();
			finish				();
			return false;
		}
		
		return false;
	}
	@Override
	protected void onResume() {
		// Setup happens before super.onResume, so the handler and video view are ready when the
		// activity resumes.
		NetManage.getSingleton().registerHandler(m_handler);	/**<	將本類別之Handler 註冊到NetManage物件，讓他收到訊息時能將訊息傳給本類別進行處理 */
		// The isHeld checks keep acquire and release paired, since wake locks are reference
		// counted by default.
		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
		// Rebuilds the FishView that onPause destroyed.
		if(!m_bIsVideoViewCreated)
			createVideoView();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		// Tearing the view down on every pause means replay does not continue in the background
		// and is stopped again on return.
		if(m_bIsVideoViewCreated)
			destroyVideoView();
		super.onPause();
	}
	
	private void createVideoView (){
		// The server domain and port come from SharedPreferencesUtil, and the device id comes from
		// the intent.
		if (!m_bIsVideoViewCreated) {
			m_fishView = new FishView								(this);				/**<	建立顯示影像的 FishView 物件 */
			m_fishView.setShowBorder								(false);
			
			StructNetInfo stNetInfo									= new StructNetInfo();
			stNetInfo.setDomain										(SharedPreferencesUtil.getRegAddress());
			stNetInfo.setPort										(SharedPreferencesUtil.getRegPort());
			stNetInfo.setType										(5);
			stNetInfo.setId											(m_strDevId);
			m_fishView.setNetInfo									(stNetInfo);
			// Gives the time bar the view it plays into; play and stop on the bar act through this
			// link.
			m_timeBarView.setVideoView								(m_fishView);	
			
			LinearLayout.LayoutParams layoutParam					= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			m_layoutVideo.addView									(m_fishView,layoutParam);
			m_bIsVideoViewCreated									= true;
		}
	}

	@Override 
	public void onConfigurationChanged (Configuration newConfig)
	{
		// Landscape hides the title bar and controls and stretches the video frame to fill the
		// screen; any other orientation restores them.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {		// 螢幕橫向時執行
			m_layoutTitleBar.setVisibility                      (View.GONE);
			m_layoutCtrl.setVisibility                          (View.GONE);
			m_flVideo.setLayoutParams                           (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			hideBar												();
		} else {
			m_flVideo.setLayoutParams                           (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			m_layoutTitleBar.setVisibility                      (View.VISIBLE);
			m_layoutCtrl.setVisibility                          (View.VISIBLE);
			showBar												();
		}
		super.onConfigurationChanged							(newConfig);
	}
	
	private void showBar() //设置取消全屏  
	{
		WindowManager.LayoutParams param						= getWindow().getAttributes();
		// Clears only the fullscreen bit and leaves the other window flags as they were.
		param.flags												&= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes								(param);
	}

	private void hideBar() //设置全屏  
	{
		WindowManager.LayoutParams param						= getWindow().getAttributes();
		// Sets only the fullscreen bit, leaving the other window flags as they were.
		param.flags												|= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes								(param);
	}
	private void destroyVideoView () {
		// Removes the view before destroying it, so the layout never keeps a destroyed FishView.
		if(m_layoutVideo.getChildCount() > 0){
			m_layoutVideo.removeView								(m_fishView);
		}
		if (null != m_fishView) {
			// Playback is stopped before destroy, and the buttons and flags return to the stopped,
			// muted state so the next ctrlReplay starts playing.
			if(m_fishView.isPlay())m_fishView.stopPlayReal				();
			m_fishView.destroy               						();
			m_fishView = null;
			m_btnPlay.setBackgroundResource                         (R.drawable.replay_play);
			m_btnAudio.setBackgroundResource                        (R.drawable.replay_close_audio);
			m_bIsPlay = false;
			m_bIsOpenAudio = false;
		}
		// Resetting the bar leaves the playing state and keeps its loaded segments.
		m_timeBarView.reset								();																								/**<	回播時間軸物件重置 */	
		// Lets the next onResume build a new view.
		m_bIsVideoViewCreated										= false;
	}
	
	/**
	 * Receives NetManage messages; only what 4660 is handled, and only its GetDevRdDateTimeInfo
	 * replies.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
	
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 4660:
				StructDocument st = (StructDocument)msg.obj;			//	網路xml訊息
				Document doc = st.getDocument						();		//	回傳的xml的 DOM
				String[] arrLabels = st.getArrayLabels				();		//	回傳的xml的 鍵值連結路徑
				// The label path ends with the reply's tag name, which identifies which request
				// this reply answers.
				String strTag = arrLabels[arrLabels.length-1];			//	實際Tag標籤鍵值
				if("GetDevRdDateTimeInfo".equals(strTag)) {					// 判斷是否為該回應之xml		
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss							();		// Dismiss讀取畫面
					}
					String[] sArrLabel = arrLabels						;
					HashMap<String, Object> hmLabelValue = XmlDevice.parseLnList(doc, sArrLabel);
					// The date is overwritten from the reply's Year, Month and Day, replacing the
					// one set when the request was sent.
					m_stReplayTimeLine.setYear						(XmlDevice.getS32Value((String)hmLabelValue.get("Year")));		// 取得Tag內容
					m_stReplayTimeLine.setMon						(XmlDevice.getS32Value((String)hmLabelValue.get("Month")));
					m_stReplayTimeLine.setDay						(XmlDevice.getS32Value((String)hmLabelValue.get("Day")));
					List<HashMap<String, Object>> listLnValue = (List<HashMap<String, Object>>)hmLabelValue.get("Ln");
					// Each Ln entry adds one segment, from StartTime to EndTime, in the order the
					// reply lists them.
					for(int i=0;i<listLnValue.size();i++){
						int nStartTime = XmlDevice.getS32Value((String)listLnValue.get(i).get("StartTime"));
						int nEndTime = XmlDevice.getS32Value((String)listLnValue.get(i).get("EndTime"));
						m_stReplayTimeLine.addReplayTimeLine		(nStartTime, nEndTime);
					}
					// With no segments the bar is reset instead of receiving an empty timeline.
					if(m_stReplayTimeLine.getListTime().size() > 0){
						m_timeBarView.setVideoTime					(m_stReplayTimeLine);					
					}
					else{
						m_timeBarView.reset();
					}
					m_timeBarView.setInfo							(m_strDevId, 0, m_s32Type );
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage also run for every message.
			return false;
		}
	});
}
