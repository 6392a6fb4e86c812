/*
 * Shows and drives one alarm host that also controls a HiFi player. It reads the device map passed
 * in the launching intent, asks the device for its HiFi status, and renders the alarm mode,
 * playback, mute, volume, source, sound effect and signal icons. Taps on mode rows or player keys
 * build XML requests through XmlDevice and send them with NetManage, and each request shows the
 * loading animation and arms a 15-second timeout. Replies come back on m_handler and pushed
 * changes arrive as broadcasts; both paths write into the shared HiFiHostInfo and then redraw
 * through updateStatus or setDevStateUI.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.panel.b2c.MaHiFiHostSettingActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaHiFiMiniHostCtrlNewActivity extends MaBaseActivity
{
	// UI
	private ImageView m_ivDefense;
	private TextView m_tvDefense;

	private ProgressBar m_pbVolumeProgress;

	private ImageButton m_ibtnUsb;
	private ImageButton m_ibtnBluetooth;
	private ImageButton m_ibtnAux;

	private ImageButton m_ibtn3d;
	private ImageButton m_ibtnSub;

	// Bottom
	private ImageButton m_ibtnSilent;
	private ImageView m_ibtnPlay;

	private ImageView m_ivWifi;
	private ImageView m_ivGsm;

	// Device Data
	private String m_strDevId;
	/**
	 * True when the device map carries a "FromAccount" key; such devices never show the settings
	 * icon.
	 */
	private boolean m_bIsShareDev;

	/**
	 * Device map taken from the "IT_HMDATA" intent extra; it is read for "DevId", "AlarmState",
	 * "FromAccount" and "DevType".
	 */
	private HashMap<String, Object> m_hmData;

	/**
	 * Alarm mode waiting for confirmation: a mode tap sets it (stay 2, arm 3, disarm 1) and a
	 * successful SetAlarmStatus reply commits it. setDevStateUI writes it too, so the value
	 * committed is whichever was stored last.
	 */
	private int m_s32AlarmStateTemp;

	/**
	 * Key codes sent as "KeyValue" in CtrlHiFi requests; the click listener maps each player
	 * button to one of them.
	 */
	private final int HIFI_HOST_KEY_POWER_OPEN = 1;
	private final int HIFI_HOST_KEY_POWER_CLOSE = 2;
	private final int HIFI_HOST_KEY_BLUETOOTH = 3;
	private final int HIFI_HOST_KEY_USB = 4;
	private final int HIFI_HOST_KEY_FM = 5;
	private final int HIFI_HOST_KEY_VCD = 6;
	private final int HIFI_HOST_KEY_TV = 7;
	private final int HIFI_HOST_KEY_AUX = 8;
	private final int HIFI_HOST_KEY_PSET = 9;
	private final int HIFI_HOST_KEY_3D = 10;
	private final int HIFI_HOST_KEY_SUB = 11;
	private final int HIFI_HOST_KEY_SILENT = 12;
	private final int HIFI_HOST_KEY_ADD_VOLUME = 13;
	private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14;
	private final int HIFI_HOST_KEY_LAST = 15;
	private final int HIFI_HOST_KEY_NEXT = 16;
	private final int HIFI_HOST_KEY_PLAY = 17;
	private final int HIFI_HOST_KEY_SEARCH = 22;

	/**
	 * Values of HiFiHostInfo.soundEffects that light the 3D or SUB button; any other value greys
	 * both.
	 */
	private final int HIFI_SOUND_EFFECTS_3D = 1;
	private final int HIFI_SOUND_EFFECTS_SUB = 2;

	/**
	 * Values of HiFiHostInfo.connectType; updateStatus highlights a button only for Bluetooth, USB
	 * and AUX.
	 */
	private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0;
	private final int HIFI_CONNECT_TYPE_USB = 1;
	private final int HIFI_CONNECT_TYPE_FM = 2;
	private final int HIFI_CONNECT_TYPE_DVD = 3;
	private final int HIFI_CONNECT_TYPE_TV = 4;
	private final int HIFI_CONNECT_TYPE_AUX = 5;

	// Loading
	private ImageView m_ivLoading;
	/**
	 * Frame animation taken from the loading view's background; changeState starts and stops it.
	 */
	private AnimationDrawable m_loadAnim;

	// TimeTask
	private Timer m_timer;
	/**
	 * Pending timeout for the latest request; each new request replaces it and stopTimeTask clears
	 * it.
	 */
	private TimeoutTask m_timeoutTask;

	/**
	 * Latest known device state, filled from the launching intent, XML replies and JSON
	 * broadcasts.
	 */
	private HiFiHostInfo m_hiFiHostInfo;

	private LinearLayout m_llRoot;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_hifi_mini_host_ctrl_new);

		// initData must run first, because initUI reads m_bIsShareDev and m_hiFiHostInfo and sends
		// the first request with m_strDevId.
		initData();
		initUI();

		registerBroadcastReceiver();
	}

	@Override protected void onResume()
	{
		// Registers the handler again each time the activity comes to the front, on top of the
		// registration made in initUI.
		NetManage.getSingleton().registerHandler(m_handler);

		super.onResume();
	}

	/** 初始数据 */
	private void initData()
	{
		// The launching intent must carry this map with a "DevId" string; without it the next
		// lines throw.
		m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		m_strDevId = (String)m_hmData.get("DevId");

		m_hiFiHostInfo = new HiFiHostInfo();
		// Seeds the alarm mode from the map's string so the screen shows a mode before any reply
		// arrives.
		m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
	}

	/** 初始化UI */
	private void initUI()
	{
		/** 标题 */
		ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);

		// The settings icon is visible only for a device owned by this account and only when the
		// jurisdiction check for code 66 passes; otherwise it is INVISIBLE and keeps its layout
		// space.
		ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener).setVisibility(
				!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);

		/** Loading */
		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		// Clears the foreground image so only the animated background is drawn.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		// Works only if loading_anim is an animation-list drawable; otherwise this cast throws.
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

		// Root
		m_llRoot = (LinearLayout)findViewById(R.id.ll_root);

		/** 布防 */
		m_ivDefense = (ImageView)findViewById(R.id.iv_defense);
		m_tvDefense = (TextView)findViewById(R.id.tv_defense);

		// Volume 音量
		m_pbVolumeProgress = (ProgressBar)findViewById(R.id.pb_volume_progress);

		ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
		ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);

		/** 云智能中央控制系统 */
		// 上一曲
		ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
		// 增加音量
		ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
		// 播放/暂停
		m_ibtnPlay = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
		// 减少音量
		ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
		// 静音
		m_ibtnSilent = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
		// 下一曲
		ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
		// 搜索
		ViewUtil.setViewListener(this, R.id.ibtn_search, m_onClickListener);
		// Bluetooth
		m_ibtnBluetooth = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);

		// USB
		// AUX
		m_ibtnUsb = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
		m_ibtnAux = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_aux, m_onClickListener);

		// 3D
		m_ibtn3d = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
		// SUB
		m_ibtnSub = (ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);

		// GSM
		m_ivGsm = (ImageView)findViewById(R.id.iv_gsm);
		m_ivWifi = (ImageView)findViewById(R.id.iv_wifi);

		// Registered before the first request is sent, so that its reply can be delivered to
		// m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		// Needs the loading views set up above, because it calls changeState(1).
		reqGetHiFiStatus();

		// Set Status
		setDevStateUI(m_hiFiHostInfo.alarmStatus);
	}

	/**
	 * Handles two pushed updates for this device: a new alarm mode as an int extra, or a JSON
	 * status block that overwrites the HiFi fields and redraws them.
	 */
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals("ACTION_UPDATE_ALARM_STATUS"))
			{
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				// -1 marks a missing extra; such broadcasts are ignored, as are broadcasts for
				// other devices.
				int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);

				if(m_strDevId.equals(strDevId) && s32AlarmStatus != -1)
				{
					m_hiFiHostInfo.alarmStatus = s32AlarmStatus;
					setDevStateUI(m_hiFiHostInfo.alarmStatus);
				}
			}
			else if(action.equals("ACTION_SUB_DEV_ALARM_JSON"))
			{
				String strJson = intent.getStringExtra("IT_ALARM_INFO");
				try
				{
					JSONObject jsonAll = new JSONObject(strJson);
					String strDevId = jsonAll.getString("Id");

					JSONObject json = jsonAll.getJSONObject("Status");

					// Status objects without a non-null "Power" are skipped. Every other key read
					// below is required: getInt throws on a missing key, fields set before it keep
					// their new values, and updateStatus is not reached.
					if(m_strDevId.equals(strDevId) && !json.isNull("Power"))
					{
						m_hiFiHostInfo.isOpenPower = (json.getInt("Power") == 1);
						m_hiFiHostInfo.isPlay = (json.getInt("Play") == 1);
						m_hiFiHostInfo.connectType = json.getInt("Type");
						m_hiFiHostInfo.isConnectSound = (json.getInt("ConnectStatus") == 1);
						m_hiFiHostInfo.soundEffects = json.getInt("SoundEffects");
						m_hiFiHostInfo.isSilent = (json.getInt("Silent") == 1);
						m_hiFiHostInfo.volume = json.getInt("Volume");
						m_hiFiHostInfo.gsm = json.getInt("Gsm");
						m_hiFiHostInfo.wifi = json.getInt("Wifi");

						updateStatus();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Sends SetAlarmStatus for the tapped mode row and stores the mode the screen will switch to
	 * once the device confirms. Example: tapping ll_arm sends "TYP,ARM|0" and stores 3; a
	 * successful reply then makes setDevStateUI show the arm icon, text and colour.
	 */
	View.OnClickListener m_onDefenseClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			String strCmdXml = null;

			switch(v.getId())
			{
			case R.id.ll_stay:
				strCmdXml = "TYP,STAY|2";
				m_s32AlarmStateTemp = 2;
				break;
			case R.id.ll_arm:
				strCmdXml = "TYP,ARM|0";
				m_s32AlarmStateTemp = 3;
				break;
			case R.id.ll_disarm:
				strCmdXml = "TYP,DISARM|1";
				m_s32AlarmStateTemp = 1;
				break;
			}

			// Views other than the three rows leave the command null, so nothing is sent.
			if(strCmdXml == null)
			{
				return;
			}

			HashMap<String, String> hmKeyValue = new HashMap<String, String>();
			hmKeyValue.put("DevStatus", strCmdXml);
			byte[] bufSend = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmKeyValue);
			NetManage.getSingleton().reqTap(bufSend, 41222);

			// Starts the spinner and the timeout; the shown mode changes only when the reply
			// arrives, not here.
			changeState(1);
		}
	};

	/**
	 * Maps an alarm mode to an icon, a label and a root background: 1 disarm, 2 stay, 3 arm, and 4
	 * or any other value unknown. It also stores the mode in m_s32AlarmStateTemp.
	 */
	private void setDevStateUI(int s32State)
	{
		m_s32AlarmStateTemp = s32State;

		switch(s32State)
		{
		case 1:
			m_ivDefense.setImageResource(R.drawable.index_disarm);
			m_tvDefense.setText(R.string.all_status_disarm);
			m_llRoot.setBackgroundResource(R.color.bg_disarm);
			break;
		case 2:
			m_ivDefense.setImageResource(R.drawable.index_stay);
			m_tvDefense.setText(R.string.all_status_stay);
			m_llRoot.setBackgroundResource(R.color.bg_stay);
			break;
		case 3:
			m_ivDefense.setImageResource(R.drawable.index_arm);
			m_tvDefense.setText(R.string.all_status_arm);
			m_llRoot.setBackgroundResource(R.color.bg_arm);
			break;
		case 4:
		default:
			m_ivDefense.setImageResource(R.drawable.index_unknow);
			m_tvDefense.setText(R.string.all_state_unknow);
			m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
			break;
		}
	}

	/**
	 * Dispatches the back, settings and player buttons. A tap is dropped if it comes no more than
	 * one second after the last accepted tap, and this limit is shared by all these buttons.
	 * Example: taps at 5000 ms and 5800 ms send once, since 800 is not above 1000; a tap at 6001
	 * ms passes.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		private final int MIN_CLICK_DELAY_TIME = 1000;
		// Starts at 0 so the first tap always passes.
		private long s64LastClickTime = 0;

		@Override public void onClick(View view)
		{
			long s64CurrentTime = Calendar.getInstance().getTimeInMillis();

			if(s64CurrentTime - s64LastClickTime > MIN_CLICK_DELAY_TIME)
			{
				s64LastClickTime = s64CurrentTime;

				switch(view.getId())
				{
				case R.id.iv_back:
					finish();
					break;
				case R.id.iv_setting:
					Intent intent = new Intent(MaHiFiMiniHostCtrlNewActivity.this, MaHiFiHostSettingActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					// The "DevType" string is converted to a long for the settings screen.
					intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
					startActivity(intent);
					break;
				case R.id.ibtn_silent:
					reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
					break;
				case R.id.ibtn_aux:
					reqCtrlHiFi(HIFI_HOST_KEY_AUX);
					break;
				case R.id.ibtn_usb:
					reqCtrlHiFi(HIFI_HOST_KEY_USB);
					break;
				case R.id.ibtn_bluetooth:
					reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
					break;
				case R.id.ibtn_pause:
					reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
					break;
				case R.id.ibtn_next:
					reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
					break;
				case R.id.ibtn_last:
					reqCtrlHiFi(HIFI_HOST_KEY_LAST);
					break;
				case R.id.ibtn_3d:
					reqCtrlHiFi(HIFI_HOST_KEY_3D);
					break;
				case R.id.ibtn_sub:
					reqCtrlHiFi(HIFI_HOST_KEY_SUB);
					break;
				case R.id.ibtn_add_volume:
					reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
					break;
				case R.id.ibtn_volume_reduction:
					reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
					break;
				case R.id.ibtn_search:
					reqCtrlHiFi(HIFI_HOST_KEY_SEARCH);
					break;
				}
			}
		}
	};

	/**
	 * Sends one key press as a CtrlHiFi request; in m_handler, the reply to this request only
	 * hides the spinner.
	 */
	private void reqCtrlHiFi(int s32KeyValue)
	{
		changeState(1);

		HashMap<String, String> hmKeyValue = new HashMap<String, String>();
		hmKeyValue.put("KeyValue", XmlDevice.setS32Value(s32KeyValue));
		byte[] bufSend = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hmKeyValue);
		NetManage.getSingleton().reqTap(bufSend, 41222);
	}

	/**
	 * Asks for the HiFi status fields named in the array; m_handler parses the reply under the
	 * "GetHiFiStatus" label.
	 */
	private void reqGetHiFiStatus()
	{
		changeState(1);

		byte [] bufSend = XmlDevice.setSimplePara(m_strDevId, "Host", "GetHiFiStatus", new String[] {
			"Power",
			"Play",
			"Type",
			"ConnectStatus",
			"SoundEffects",
			"Silent",
		});
		NetManage.getSingleton().reqTap(bufSend, 41222);
	}

	/**
	 * Redraws the player controls from m_hiFiHostInfo alone, so callers must fill that object
	 * first.
	 */
	private void updateStatus()
	{
		// Play
		m_ibtnPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.ic_play_new : R.drawable.ic_stop_new);

		// Sound
		m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.ic_mute_new : R.drawable.ic_mute_open_new);

		// Volume
		if(m_hiFiHostInfo.volume < 0)
		{
			// Volumes outside 0..32 show as an empty bar: 40 gives 0, while 20 gives 20.
			m_pbVolumeProgress.setProgress(0);
		}
		else if(m_hiFiHostInfo.volume > 32)
		{
			m_pbVolumeProgress.setProgress(0);
		}
		else
		{
			m_pbVolumeProgress.setProgress(m_hiFiHostInfo.volume);
		}

		switch(m_hiFiHostInfo.soundEffects)
		{
		case HIFI_SOUND_EFFECTS_3D:
			m_ibtn3d.setImageResource(R.drawable.ic_3d_new);
			m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
			break;
		case HIFI_SOUND_EFFECTS_SUB:
			m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
			m_ibtnSub.setImageResource(R.drawable.ic_sub_new);
			break;
		default:
			m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
			m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
			break;
		}

		// All three source buttons are greyed first so that at most one is lit afterwards; FM,
		// DVD, TV and unknown types leave all three grey.
		m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_gray);

		m_ibtnUsb.setImageResource(R.drawable.ic_usb_gray);
		m_ibtnAux.setImageResource(R.drawable.ic_aux_gray);

		switch(m_hiFiHostInfo.connectType)
		{
		case HIFI_CONNECT_TYPE_BLUETOOTH:
			m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_new);
			break;
		case HIFI_CONNECT_TYPE_AUX:
			m_ibtnAux.setImageResource(R.drawable.ic_aux_new);
			break;
		case HIFI_CONNECT_TYPE_USB:
			m_ibtnUsb.setImageResource(R.drawable.ic_usb_new);
			break;
		}

		// SIGNAL
		switch(m_hiFiHostInfo.gsm)
		{
		// GSM levels 0 to 4 pick sign_10 to sign_14; any other value, negatives included, picks
		// sign_15.
		case 0:
			m_ivGsm.setImageResource(R.drawable.sign_10);
			break;
		case 1:
			m_ivGsm.setImageResource(R.drawable.sign_11);
			break;
		case 2:
			m_ivGsm.setImageResource(R.drawable.sign_12);
			break;
		case 3:
			m_ivGsm.setImageResource(R.drawable.sign_13);
			break;
		case 4:
			m_ivGsm.setImageResource(R.drawable.sign_14);
			break;
		default:
			m_ivGsm.setImageResource(R.drawable.sign_15);
			break;
		}

		// WIFI
		switch(m_hiFiHostInfo.wifi)
		{
		// Wi-Fi levels 0 to 3 pick wifi_10 to wifi_13; any other value picks wifi_14.
		case 0:
			m_ivWifi.setImageResource(R.drawable.wifi_10);
			break;
		case 1:
			m_ivWifi.setImageResource(R.drawable.wifi_11);
			break;
		case 2:
			m_ivWifi.setImageResource(R.drawable.wifi_12);
			break;
		case 3:
			m_ivWifi.setImageResource(R.drawable.wifi_13);
			break;
		default:
			m_ivWifi.setImageResource(R.drawable.wifi_14);
			break;
		}
	}

	/**
	 * State 1 shows the spinner and restarts the timeout; state 2 hides the spinner and cancels
	 * the timeout; other values do nothing.
	 */
	private void changeState(int s32State)
	{
		switch(s32State)
		{
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();

			// Cancels the previous timeout first, so overlapping requests keep a single timer and
			// the 15 seconds count from the latest request.
			stopTimeTask();
			m_timer = new Timer();
			m_timeoutTask = new TimeoutTask();
			// Fires once after 15 000 ms unless a reply cancels it earlier through changeState(2).
			m_timer.schedule(m_timeoutTask, 15 * 1000);
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);

			stopTimeTask();
			break;
		}
	}

	/**
	 * Cancels and drops both the task and the timer; it does nothing when neither is set.
	 */
	private void stopTimeTask()
	{
		if(m_timeoutTask != null)
		{
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}

		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
	}

	class TimeoutTask extends TimerTask
	{
		/**
		 * Runs on the Timer's thread, so it only posts message 12287 and leaves the UI work to
		 * m_handler.
		 */
		@Override public void run()
		{
			// 超时，发一个事件过去
			m_handler.sendEmptyMessage(12287);
		}
	}

	/**
	 * Handles the timeout message and XML replies; the reply type is taken from the last entry of
	 * the reply's label array.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override public boolean handleMessage(Message msg)
		{
			// Besides the timeout, only XML content replies are handled here
			if(msg.what == 12287)
			{
				changeState(2);
				ToastUtil.showTips(R.string.all_network_timeout);
				return false;
			}
			// Messages other than 12287 and 4660 are passed on untouched.
			if(msg.what != 4660)
			{
				return false;
			}

			// A 4660 message is expected to carry a StructDocument; the cast throws otherwise.
			StructDocument stxmlContent = (StructDocument)msg.obj;
			Document docXml = stxmlContent.getDocument();
			String[] ArrayLabels = stxmlContent.getArrayLabels();
			String strLable = ArrayLabels[ArrayLabels.length - 1];

			// Hides the spinner and cancels the timeout for any reply, whatever its label or
			// result.
			changeState(2);

			if("CtrlHiFi".equals(strLable))
			{
				// UNUSE
			}
			else if("GetHiFiStatus".equals(strLable))
			{
				if(XmlDevice.parseReqIsSuccess(docXml, ArrayLabels))
				{
					// Values come back as strings keyed by field name and go through getS32Value
					// before being stored.
					HashMap<String, String> hmKeyValue = XmlDevice.parseThird(docXml);

					m_hiFiHostInfo.isOpenPower = (XmlDevice.getS32Value(hmKeyValue.get("Power")) == 1);
					m_hiFiHostInfo.isPlay = (XmlDevice.getS32Value(hmKeyValue.get("Play")) == 1);
					m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hmKeyValue.get("Type"));
					m_hiFiHostInfo.isConnectSound = (XmlDevice.getS32Value(hmKeyValue.get("ConnectStatus")) == 1);
					m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hmKeyValue.get("SoundEffects"));
					m_hiFiHostInfo.isSilent = (XmlDevice.getS32Value(hmKeyValue.get("Silent")) == 1);
					m_hiFiHostInfo.volume = XmlDevice.getS32Value(hmKeyValue.get("Volume"));
					m_hiFiHostInfo.gsm = XmlDevice.getS32Value(hmKeyValue.get("Gsm"));
					m_hiFiHostInfo.wifi = XmlDevice.getS32Value(hmKeyValue.get("Wifi"));

					updateStatus();
				}
				else
				{
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}
			else if("SetAlarmStatus".equals(strLable))
			{
				if(XmlDevice.parseReqIsSuccess(docXml, ArrayLabels))
				{
					ToastUtil.showTips(R.string.all_ctrl_success);

					// Commits the pending mode from the last tap; on failure the screen keeps its
					// previous mode.
					m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
					setDevStateUI(m_hiFiHostInfo.alarmStatus);
				}
				else
				{
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}

			return false;
		}
	});

	/** 注册广播接收器 */
	private void registerBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
		// From TIRAMISU on, the receiver must declare whether it is exported; NOT_EXPORTED keeps
		// broadcasts from other apps from reaching it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
	}

	@Override protected void onDestroy()
	{
		if(m_broadcastReceiver != null)
		{
			unregisterReceiver(m_broadcastReceiver);
		}

		// Cancels a pending timeout so its task cannot post to the handler after the activity is
		// gone.
		if(m_timeoutTask != null)
		{
			stopTimeTask();
		}

		super.onDestroy();
	}

	/**
	 * Holds the device's last reported state: the ints keep the device's raw codes, and each
	 * boolean is true only when its code is 1.
	 */
	class HiFiHostInfo
	{
		boolean isOpenPower; // 开关
		boolean isPlay;  // 播放
		int connectType; // 来源
		boolean isConnectSound;  // 连接状态
		int soundEffects;  // 音效
		boolean isSilent;  // 静音
		int volume;  // 音量
		int gsm;
		int wifi;

		/**
		 * Alarm mode code in the form setDevStateUI reads.
		 */
		int alarmStatus;
	}
}
