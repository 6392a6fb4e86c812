/*
 * Shows one alarm record passed in the intent as a HashMap and, for video alarms, plays the alarm
 * clip in a RealView. onCreate fills in the text fields, and when IsAlarmVideo is set it keeps the
 * screen on, prepares a wake lock and allows sensor rotation. The video view is built in
 * createVideoView and torn down in destroyVideoView. These calls are driven by onResume and
 * onStop, and by screen on and off broadcasts, all gated by m_bIsCreateVideo and m_bIsForeground.
 * Rotation to landscape hides the info panel, the title bar and the status bar, and the back key
 * leaves landscape before it leaves the screen.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.RealView;
import com.view.VideoBaseView;

import java.util.HashMap;

public class MaSingleAlarmInfoActivity extends MaBaseFragmentActivity
{
	private LinearLayout m_titleBar;
	private LinearLayout m_layoutVideo;
	private LinearLayout m_layoutAlarmInfos;
	private RealView m_realView;
	private ImageView m_ivVideo, m_ivAudio;

	private String m_strAlarmId;
	/**
	 * Fixed in onCreate. When false, no video view, wake lock or orientation handling is set up.
	 */
	private boolean m_bIsAlarmVideo;
	/**
	 * Lets the back key leave full screen before closing the activity. It is updated by
	 * onConfigurationChanged and createVideoView.
	 */
	private boolean m_bIsLandScape;

	private PowerManager.WakeLock m_wakeLock; // 保持屏幕长亮
	private ReceiveBroadCast m_receiveBroadCast;
	private boolean m_bIsCreateVideo; //防止重复创建视频view
	private boolean m_bIsForeground; // set in onResume, cleared in onStop
	
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		
		if (null == hmData)
		{
			// Returns before the receiver is registered, which is why onDestroy checks
			// m_receiveBroadCast for null.
			finish();
			return;
		}
		
		m_bIsAlarmVideo = XmlDevice.getBolValue((String) hmData.get("IsAlarmVideo"));
		
		if (m_bIsAlarmVideo)
		{
			//保持屏幕长亮
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// ON_AFTER_RELEASE keeps the screen lit for a short time after onStop releases the
			// lock. The lock is only taken in onResume.
			m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
			
			// 允许屏幕切换
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		setContentView(R.layout.activity_single_alarm_info);
		
		setBackButton();

		setTitle(R.string.video_alarm_video_replay);
		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutAlarmInfos = (LinearLayout) findViewById(R.id.layout_alarm_infos);
		
		TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		TextView tvDevAlias = (TextView) findViewById(R.id.tv_dev_name);
		LinearLayout llSubDevName = (LinearLayout) findViewById(R.id.ll_sub_dev_name);
		TextView tvSubDevAlias = (TextView) findViewById(R.id.tv_sub_dev_name);
		TextView tvZone = (TextView) findViewById(R.id.tv_zone_num);
		TextView tvContent = (TextView) findViewById(R.id.tv_alarm_dev_alias);
		TextView tvTime = (TextView) findViewById(R.id.tv_alarm_time);
		
		// Servers with a version above 1002 send UTC alarm times, which are converted to local
		// time. Older servers send local time, which is shown as it is.
		boolean bIsUtcTime = SharedPreferencesUtil.getServerVersion() > 1002;
		String strContent = XmlDevice.getStrValue((String) hmData.get("AlarmCodeId"));
		tvDevId.setText(XmlDevice.getStrValue((String) hmData.get("DevId")));
		tvDevAlias.setText(XmlDevice.getStrValue((String) hmData.get("DevAlias")));
		String zoneName = XmlDevice.getStrValue((String)hmData.get("ZoneName"));
		// The sub-device row is shown only when a zone name is present.
		if(TextUtils.isEmpty(zoneName))
		{
			llSubDevName.setVisibility(View.GONE);
		}
		else
		{
			llSubDevName.setVisibility(View.VISIBLE);
			tvSubDevAlias.setText(zoneName);
		}
		
		tvZone.setText(XmlDevice.getStrValue((String) hmData.get("Zone")));
		tvContent.setText(AlarmUtil.getAlarmString(strContent));
		
		String strAlarmTime = XmlDevice.getStrValue((String) hmData.get("AlarmTime"));
		if (bIsUtcTime)
		{
			tvTime.setText(DateUtil.utc2Local(strAlarmTime));
		}
		else
		{
			tvTime.setText(strAlarmTime);
		}
		m_strAlarmId = XmlDevice.getStrValue((String) hmData.get("AlarmId"));
		
		if (m_bIsAlarmVideo)
		{
			findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
			findViewById(R.id.view).setVisibility(View.GONE);
		}
		
		m_ivVideo = (ImageView) ViewUtil.setViewListener(this, R.id.iv_video, m_onClickListener);
		m_ivAudio = (ImageView) ViewUtil.setViewListener(this, R.id.iv_audio, m_onClickListener);
		
		registerReceiver();
	}

	/**
	 * Video is torn down when the screen turns off and rebuilt when it turns on while the activity
	 * is in the foreground. m_bIsCreateVideo
	 * keeps this and onResume/onStop from creating or destroying it twice.
	 */
	private void registerReceiver()
	{
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(m_receiveBroadCast, filter);
	}

	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if (Intent.ACTION_SCREEN_ON.equals(action))
			{
				//防止重复创建
				if (!m_bIsCreateVideo && m_bIsAlarmVideo && m_bIsForeground)
				{
					createVideoView();
				}
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(action))
			{
				if (m_bIsCreateVideo && m_bIsAlarmVideo)
				{
					destroyVideoView();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Null only when onCreate finished early on missing intent data.
		if (m_receiveBroadCast != null)
		{
			unregisterReceiver(m_receiveBroadCast);
		}
		
		super.onDestroy();
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_video:
				{
					ctrlReplay();
				}
				break;
				
				case R.id.iv_audio:
				{
					// Nothing happens before the video view exists or after it is destroyed.
					if (null == m_realView)
					{
						return;
					}
					
					if (!m_realView.isAudio())
					{
						// The icon changes only when the open or close call reports success, so a
						// failed toggle keeps the icon showing the real audio state.
						if (m_realView.openAudio())
						{
							m_ivAudio.setImageResource(R.drawable.replay_open_audio);
						}
					}
					else 
					{
						if (m_realView.closeAudio())
						{
							m_ivAudio.setImageResource(R.drawable.replay_close_audio);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Toggles playback. Stopping also resets the audio icon, since audio ends with the stream.
	 */
	private void ctrlReplay()
	{
		if (m_realView.isPlay())
		{
			m_realView.stopPlayReal();
			m_ivVideo.setImageResource(R.drawable.replay_play);
			m_ivAudio.setImageResource(R.drawable.replay_close_audio);
		}
		else
		{
			m_realView.startAlarmVideo(m_strAlarmId);
			m_ivVideo.setImageResource(R.drawable.replay_stop);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back press is acted on only when its repeat count is 0, so holding the key does not
		// finish the activity after leaving full screen.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// In landscape, back only requests portrait. onConfigurationChanged then brings back
			// the info panel and bars.
			if (m_bIsLandScape)
			{
				exitFullScreen();
			}
			else
			{
				finish();
			}
		}
		
		// Returns false every time, so the default back handling is not blocked by this method.
		return false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_bIsForeground = true;
		
		if (!m_bIsCreateVideo && m_bIsAlarmVideo)
		{
			createVideoView();
		}
		
		// The lock exists only for video alarms, and isHeld stops a second acquire.
		if (m_wakeLock != null && !m_wakeLock.isHeld())
		{
			m_wakeLock.acquire();
		}
	}

	private void createVideoView()
	{
		// Builds a new view each time, because destroyVideoView drops the old one and sets the
		// field to null.
		m_realView = new RealView(this);
		m_realView.setShowProgressBar(false);
		m_realView.setShowPlaySeekBar();
		m_realView.setShowBorder(false);
		m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener()
		{
			@Override
			public void setOnClick(int what, int arg)
			{
				switch (what)
				{
					case VideoBaseView.CMD_PLAY_CLICK:
					case VideoBaseView.CMD_LONG_CLICK:
						ctrlReplay();
						break;
					
					default:
						break;
				}
			}
		}, 0);
		
		// The stream is fetched from the registration server address and port saved in
		// preferences, with the alarm id as its id.
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		netInfo.setPort(SharedPreferencesUtil.getRegPort());
		netInfo.setId(m_strAlarmId);
		m_realView.setNetInfo(netInfo);
		
		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Playback starts at once, so reopening the screen or coming back to the foreground
		// restarts the clip.
		m_realView.startAlarmVideo(m_strAlarmId); // 开始播放
		m_bIsCreateVideo = true;
		// Catches the case where the view is built while the device is already in landscape, since
		// no configuration change follows.
		m_bIsLandScape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	private void destroyVideoView()
	{
		// Playback is stopped before destroy. After this, the audio and play buttons return early
		// or work on a null view until createVideoView runs again.
		if (m_realView != null && m_realView.isPlay())
		{
			m_realView.stopPlayReal();
		}

		if (m_realView != null)
		{
			m_realView.destroy();
			m_layoutVideo.removeView(m_realView);
		}

		m_realView = null;
		m_bIsCreateVideo = false;
	}

	@Override
	protected void onStop()
	{
		m_bIsForeground = false;
		// Stopping video here frees the stream whenever the activity leaves the foreground, not
		// just when the screen turns off.
		if (m_bIsCreateVideo && m_bIsAlarmVideo)
		{
			destroyVideoView();
		}

		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
		
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (m_bIsAlarmVideo)
		{
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)	// 全屏
			{
				m_bIsLandScape = true;
				m_layoutAlarmInfos.setVisibility(View.GONE);
				m_titleBar.setVisibility(View.GONE);
				hideBar();
			}
			else	// 移动端竖屏
			{	
				m_bIsLandScape = false;
				m_layoutAlarmInfos.setVisibility(View.VISIBLE);
				m_titleBar.setVisibility(View.VISIBLE);
				showBar();
			}
		
			// 允许屏幕切换
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		super.onConfigurationChanged(newConfig);
	}

	public void exitFullScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public void enterFullScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * 显示状态栏
	 */
	private void showBar()
	{
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
	}

	/**
	 * 隐藏状态栏
	 */
	private void hideBar()
	{
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Sets only the fullscreen bit and keeps the other window flags.
		attr.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
	}
	
}
