/*
 * Walks the user through handing the phone's current router SSID and a typed password to a device
 * that broadcasts its own access point. WifiReceiver watches scan results for that access point,
 * and starting configuration is allowed only after it has been seen. Once the phone is on the
 * device's network, a timer task opens a NetCore handle that calls back into NMCallBack.
 * NMCallBack then sends GetWifiAp, SetWifiAp and Reset, each only after the previous reply
 * succeeds. Results reach the UI through m_handler, while several flags are shared by the
 * receivers, timer threads, the progress thread and the UI thread.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * ap配置
 */
public class MaApConfigActivity extends MaBaseActivity
{

	/**
	 * Set only by m_handler on the UI thread. The progress thread, the network receiver and the
	 * configuring button read it, and it decides whether that button closes the screen or resets
	 * for another try.
	 */
	private boolean m_bIsConfigSuccess;// 配置成功

	/**
	 * Serves as both the progress bar maximum and the number of one-second ticks ThreadTime sends.
	 * This gives a window of about sixty seconds before a run without success is reported as
	 * failed.
	 */
	private final int PROGRESS_BAR_MAX = 60;// 最大时间

	/**
	 * Message codes for m_handler, numbered 1, 2 and 3 in order.
	 */
	private final int HANDLER_WHAT_UPDATE_PROGRESS = 1;// 进度更新
	private final int HANDLER_WHAT_CONFIG_SUCCESS = HANDLER_WHAT_UPDATE_PROGRESS + 1;// 配置成功
	private final int HANDLER_WHAT_CONFIG_FAIL = HANDLER_WHAT_CONFIG_SUCCESS + 1;// 配置失败

	/**
	 * SSID of the network the phone was on when the screen opened, with quotes stripped.
	 * changeWifiToHost uses it to find that network's saved profile.
	 */
	private String m_strSsid;// 网络Ssid

	private WifiManager m_wifiManager;// 网络管理
	/**
	 * Saved profile of the original network, re-enabled after the device accepts Reset. It stays
	 * null if no saved profile matches.
	 */
	private WifiConfiguration m_wifiConfiguration;// 路由器配置
	/**
	 * Saved profile of the device's network, used only when addNetwork returns a negative id.
	 */
	private WifiConfiguration m_wifiHostConfiguration;// Host配置
	private TaskChange m_taskChange;// Wifi更改任务
	private Timer m_timer;// 定时器
	private WifiReceiver m_receiverWifi;// wifi扫描广播接收器
	private NetworkReceiver m_networkReceiver;// 网络状态广播接收器

	/**
	 * Stops a second TaskChange from being scheduled while the phone stays on the device's
	 * network.
	 */
	private boolean m_bIsConnectHost;// 已连接Host
	private boolean m_bIsHadHost;// 搜到HOST设备
	/**
	 * Volatile because ThreadTime polls it from its own thread.
	 */
	private volatile boolean m_bIsOpenThreadTime;// 是否使用配置进度线程
	/**
	 * Newest progress thread. An older thread sees it no longer matches itself and exits.
	 */
	private volatile Thread m_threadTime;
	/**
	 * Network id returned by addNetwork, which is -1 when the add fails.
	 */
	private int m_s32WlId;// wifi Id

	/**
	 * Counts disconnect broadcasts from the device's network. Once it reaches five, every later
	 * one schedules a CheckTaskChange instead of counting.
	 */
	private int m_s32NetworkReceiverNum;// 收到Host断开广播的次数
	/**
	 * NetCore handle, where 0 means none is open. TaskChange opens it; initStatus, the failure
	 * message and onDestroy close it and set it back to 0.
	 */
	private long m_64NetManage;// 网络控制

	/**
	 * The SSID is kept in a bare form and a quoted form because the Wi-Fi APIs may report SSIDs
	 * with surrounding quotes, so every comparison checks both.
	 */
	private final String HOST_WIFI_SSID = "WIFI_PANEL";
	private final String HOST_WIFI_SSID2 = "\"WIFI_PANEL\"";

	private EditText m_etSsid;// 网络名称（让用户知道连接哪个wifi）
	private EditText m_etPassword;// 密码（用户输入）

	private CheckBox m_cbShowPsw;// “是否显示密码” 多选框

	private LinearLayout m_llConfiguring;// “配置进行中” 布局
	private LinearLayout m_llStartConfig;// “开始配置” 布局
	private Button m_btnConfiguring;// “配置进行中” 按钮
	private ProgressBar m_pbTime;// 配置进行中进度条

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ap_config);

		setTitle(R.string.setting_ap_set);

		setBackButton();

		// 初始化界面

		m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
		m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);

		m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
		m_pbTime.setMax(PROGRESS_BAR_MAX);
		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);

		// 获取网络名
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getSSID may wrap the name in double quotes. Splitting "\"Home\"" on quotes gives ["",
		// "Home"], so index 1 is taken, while a bare "Home" gives a single element.
		String[] strSsid = m_wifiManager.getConnectionInfo().getSSID().split("\"");

		if (1 == strSsid.length)
		{
			m_strSsid = strSsid[0];
		}
		else
		{
			m_strSsid = strSsid[1];
		}

		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPassword = (EditText) findViewById(R.id.et_psw);
		m_etPassword.setTypeface(m_etSsid.getTypeface());

		m_etSsid.setText(m_strSsid);

		m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					m_etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else
				{
					m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);
		// The configuring button is kept because the handler later rewrites its text to show the
		// result.
		m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);

		// 扫描网络广播接收器
		m_receiverWifi = new WifiReceiver();
		// The receiver is registered before startScan so the first results are not missed. It
		// keeps rescanning until the device's network appears.
		registerReceiver(m_receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		m_wifiManager.startScan();
	}

	// ---------------------------------控件事件------------------------------------

	private View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_start_config:
					// Starting is refused until a scan has seen the device's network.
					if (m_bIsHadHost)
					{
						changeWifiToHost();
					}
					else
					{
						ToastUtil.showTips(R.string.ap_config_not_find);
					}
					break;

				case R.id.btn_configuring:
					// The same button closes the screen after success. At any other time,
					// including mid-run, it resets to the start layout.
					if (m_bIsConfigSuccess)
					{
						finish();
					}
					else
					{
						initStatus();
					}
					break;

				default:
					break;
			}
		}
	};

	// 初始化状态
	private void initStatus()
	{
		m_bIsConfigSuccess = false;
		m_bIsConnectHost = false;
		// Clearing this flag makes the running ThreadTime return at its next tick.
		m_bIsOpenThreadTime = false;

		m_llStartConfig.setVisibility(View.VISIBLE);
		m_llConfiguring.setVisibility(View.INVISIBLE);
		// Restores the neutral text for the next run, since a previous result may have replaced
		// it.
		m_btnConfiguring.setText(R.string.all_please_wait);

		m_etSsid.setEnabled(true);
		m_etPassword.setEnabled(true);

		// The handle is closed and zeroed so that onDestroy and TaskChange do not act on a stale
		// value.
		NetCore.NMStopRun(m_64NetManage);
		NetCore.NMCloseHandle(m_64NetManage);
		m_64NetManage = 0;
	}

	// 配置进行中状态
	private void configuringStatus()
	{
		// Must be true before changeWifiToHost starts ThreadTime; otherwise the thread returns on
		// its first check.
		m_bIsOpenThreadTime = true;

		m_llStartConfig.setVisibility(View.INVISIBLE);
		m_llConfiguring.setVisibility(View.VISIBLE);

		m_etSsid.setEnabled(false);
		m_etPassword.setEnabled(false);
	}

	// ---------------------------------线程-------------------------------------

	// 更新配置进度及结果
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_WHAT_UPDATE_PROGRESS:
					// arg1 runs from 1 to PROGRESS_BAR_MAX.
					int s32Time = msg.arg1;

					m_pbTime.setProgress(s32Time);

					// 配置失败
					if ((PROGRESS_BAR_MAX == s32Time) && (false == m_bIsConfigSuccess))
					{
						// The last tick arriving without success is the timeout path that reports
						// failure.
						m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
					}
					break;

				case HANDLER_WHAT_CONFIG_SUCCESS:
					// 配置成功
					m_bIsConfigSuccess = true;
					// 按钮文字变成收到的信息
					m_btnConfiguring.setText(R.string.smartconfig_esptouch_success);

					// Success only sets the flag and the text. ThreadTime sees the flag on its
					// next tick and fills the bar.
					break;

				case HANDLER_WHAT_CONFIG_FAIL:
					// 配置失败
					m_bIsConfigSuccess = false;
					// 按钮文字变成收到的信息
					m_btnConfiguring.setText(R.string.smartconfig_esptouch_failed);

					// Failure also ends the session with the device so that a retry opens a fresh
					// handle.
					NetCore.NMStopRun(m_64NetManage);
					NetCore.NMCloseHandle(m_64NetManage);
					m_64NetManage = 0;

					break;

				default:
					break;
			}

			return false;
		}
	});

	// ---------------------------------业务调度-------------------------------------

	public void NMCallBack(byte[] data)
	{
		// The payload is a 32-byte device ID, then a StructHeader, then any XML body, all read
		// from this one stream.
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		ReverseDataInput dataInputStream = new ReverseDataInput(new DataInputStream(stream));
		StructHeader header = new StructHeader();

		try
		{
			// 跳过设备ID
			StreamUtil.readStringGbk(dataInputStream, 32);

			header.readObject(dataInputStream);
			// A length of 0xFFFF marks a reply that timed out, so only the command is logged.
			if (0xFFFF == header.getLength())
			{
				LogUtil.d("CMD 0x" + Integer.toHexString(header.getCommand()) + "timeout");
			}
			else
			{
				char command = header.getCommand();
				switch (command)
				{
					// The reply logged as login starts the chain by asking the device for its
					// current Wi-Fi settings.
					case '\u9a00':
						LogUtil.d("CMD_REQ_LOGIN");
						byte[] GetWifiAp = XmlDevice.setSimplePara("Host", "GetWifiAp",
								R.array.GetWifiSettingLabel);
						NetCore.NMReqDeviceXml(m_64NetManage, GetWifiAp, GetWifiAp.length);
						break;

					case '\ua106':
						LogUtil.d("CMD_CMS_SMART_CMD");
						// The XML is parsed from whatever bytes remain in the stream after the ID
						// and header.
						Document doc = XmlDevice.parseInStreamToDoc(stream);
						if (null != doc)
						{
							String[] arrayLabels = XmlDevice.getXmlLabel(doc);
							if ((null != arrayLabels) && (arrayLabels.length >= 3))
							{
								// The last label is treated as the function name answered, and at
								// least three labels are required before it is read.
								String funcName = arrayLabels[arrayLabels.length - 1];
								if ("GetWifiAp".equals(funcName))
								{
									LogUtil.d("GetWifiAp");
									// The device's current values are kept so that fields other
									// than Ssid, Secure and Pwd are sent back unchanged.
									HashMap<String, String> map = XmlDevice.parseThird(doc);
									if (XmlDevice.parseReqIsSuccess(doc, arrayLabels))
									{
										// 设置Ssid
										map.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
										// 设置wifi加密方式
										map.put("Secure", "TYP,WAP/WAP2|2");
										// 设置wifi密码
										map.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));

										// The request is built with its fields ordered by the
										// GetWifiSettingLabel array.
										byte[] SetWifiAp = XmlDevice.setSimpleParaOrderly("Host",
												"SetWifiAp", map, R.array.GetWifiSettingLabel);

										NetCore.NMReqDeviceXml(m_64NetManage, SetWifiAp, SetWifiAp.length);
									}
									else
									{
										LogUtil.d("GetWifiAp fail");
										m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
									}
								}
								else if ("SetWifiAp".equals(funcName))
								{
									LogUtil.d("SetWifiAp");
									if (XmlDevice.parseReqIsSuccess(doc, arrayLabels))
									{
										// The device is only told to reset after it accepts the
										// new settings.
										byte[] ResetCmd = XmlDevice.setSimplePara("Host", "Reset",
												R.array.ResetLabel);
										NetCore.NMReqDeviceXml(m_64NetManage, ResetCmd, ResetCmd.length);
									}
									else
									{
										LogUtil.d("SetWifiAp fail");
										m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
									}
								}
								else if ("Reset".equals(funcName))
								{
									LogUtil.d("Reset");
									if (XmlDevice.parseReqIsSuccess(doc, arrayLabels))
									{
										// After a successful Reset the phone rejoins the original
										// network, but only if a saved profile matched it.
										if (null != m_wifiConfiguration)
										{
											m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
										}
										m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
									}
									else
									{
										// A failed Reset only logs. Failure is then reported when
										// the progress bar reaches its end.
										LogUtil.d("Reset fail");
									}
								}
							}
						}
						break;

					default:
						break;
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		LogUtil.d("NMCallBack finish");
	}

	// 切换wifi连接到Host
	public void changeWifiToHost()
	{
		LogUtil.d("changeWifiToHost");

		configuringStatus();

		// Any earlier receiver is unregistered first so that repeated starts do not leave several
		// receivers registered.
		if (null != m_networkReceiver)
		{
			unregisterReceiver(m_networkReceiver);
		}
		m_networkReceiver = new NetworkReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(m_networkReceiver, mIntentFilter);

		// 已保存的wifi配置
		List<WifiConfiguration> existingConfigs = m_wifiManager.getConfiguredNetworks();

		if (null != existingConfigs)
		{
			// If several saved profiles match, the last one in the list wins for each field.
			for (WifiConfiguration existingConfig : existingConfigs)
			{
				String strSavedSsid = existingConfig.SSID;
				String strQuotedSsid = "\"" + m_strSsid + "\"";
				if (strSavedSsid.equals(m_strSsid) || strSavedSsid.equals(strQuotedSsid))
				{
					m_wifiConfiguration = existingConfig;
				}
				else if (strSavedSsid.equals(HOST_WIFI_SSID) || strSavedSsid.equals(HOST_WIFI_SSID2))
				{
					m_wifiHostConfiguration = existingConfig;
				}
			}
		}

		if (!m_wifiManager.isWifiEnabled())
		{
			m_wifiManager.setWifiEnabled(true);
		}

		// The device's profile is added fresh on each start, and a negative id means the add
		// failed.
		m_s32WlId = wifiConnectHost();

		LogUtil.d("add Network returned " + m_s32WlId);
		// A failed add falls back to a saved profile of the device's network, when one exists.
		if ((0 > m_s32WlId) && (null != m_wifiHostConfiguration))
		{
			boolean bIsEnabled = m_wifiManager.enableNetwork(m_wifiHostConfiguration.networkId, true);
			LogUtil.d("enableNetwork returned " + bIsEnabled);
			if (!bIsEnabled)
			{
				ToastUtil.showTips(R.string.ap_config_change_wrong);
				// Only the configuring layout is hidden, and the progress thread below is still
				// started.
				m_llConfiguring.setVisibility(View.GONE);
			}
			else
			{
				// The connection check only logs. Actually reaching the device is handled by
				// NetworkReceiver.
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo Wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (Wifi.isConnected())
				{
					LogUtil.d("Connecting");
				}
				else
				{
					LogUtil.d("No Connecting");
				}
			}
		}
		else
		{
			LogUtil.d("enableNetwork returned " + m_wifiManager.enableNetwork(m_s32WlId, true));
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo Wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (Wifi.isConnected())
			{
				LogUtil.d("Connecting");
			}
			else
			{
				LogUtil.d("No Connecting");
			}
		}

		// 开启配置进度条
		m_threadTime = new ThreadTime();
		m_threadTime.start();
	}

	@Override
	protected void onDestroy()
	{
		if (null != m_networkReceiver)
		{
			unregisterReceiver(m_networkReceiver);
		}
		if (null != m_receiverWifi)
		{
			unregisterReceiver(m_receiverWifi);
		}
		// Stops the progress thread at its next tick.
		m_bIsOpenThreadTime = false;
		if (null != m_timer)
		{
			// Cancelling the Timer drops any pending TaskChange or CheckTaskChange.
			m_timer.cancel();
		}
		if (0 != m_64NetManage)
		{
			NetCore.NMStopRun(m_64NetManage);
			NetCore.NMCloseHandle(m_64NetManage);
			m_64NetManage = 0;
		}

		super.onDestroy();
	}

	// 连接到ＨＯＳＴ
	private int wifiConnectHost()
	{
		WifiConfiguration mWifiConfig = new WifiConfiguration();
		// The SSID is set with quotes on all versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mWifiConfig.SSID = HOST_WIFI_SSID2;
		}
		else
		{
			mWifiConfig.SSID = HOST_WIFI_SSID2;
		}
		// Under WifiConfiguration rules, a quoted preSharedKey is read as an ASCII passphrase
		// rather than a hex key.
		mWifiConfig.preSharedKey = "\"wf012345\"";
		// Marking the SSID hidden lets the system probe for it even when it is not broadcast.
		mWifiConfig.hiddenSSID = true;
		mWifiConfig.status = WifiConfiguration.Status.ENABLED;

		mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		// WPA-PSK over RSN with TKIP or CCMP ciphers allowed.
		mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		// Returns the new network id, or -1 on failure.
		return m_wifiManager.addNetwork(mWifiConfig);
	}

	class WifiReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			List<ScanResult> scanResults = m_wifiManager.getScanResults();
			for (int i = 0; i < scanResults.size(); i++)
			{
				// Scan SSIDs are trimmed and compared without regard to case.
				String strSSID = scanResults.get(i).SSID.trim();
				if (HOST_WIFI_SSID.equalsIgnoreCase(strSSID) || HOST_WIFI_SSID2.equalsIgnoreCase(strSSID))
				{
					m_bIsHadHost = true;
					break;
				}
			}
			// 没扫描到HOST设备，继续扫描
			if (!m_bIsHadHost)
			{
				// Once the device has been found the flag stays true, so scanning stops after
				// that.
				m_wifiManager.startScan();
			}
		}
	}

	public class NetworkReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo Wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = Wifi.getState();
			WifiInfo info = m_wifiManager.getConnectionInfo();

			String strSSID = info.getSSID().trim();

			// Only connecting or connected states are acted on; disconnects are counted below.
			if ((NetworkInfo.State.CONNECTING == state) || (NetworkInfo.State.CONNECTED == state))
			{
				if (!TextUtils.isEmpty(strSSID))
				{
					if (strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2))
					{
						// 连接上host wifi
						if (!m_bIsConnectHost)
						{
							if (null != m_taskChange)
							{
								// A cancelled Timer cannot schedule again, so a new Timer is made
								// each time. TaskChange runs one second later.
								m_taskChange.cancel();
							}
							m_taskChange = new TaskChange();
							if (null != m_timer)
							{
								m_timer.cancel();
							}
							m_timer = new Timer();
							m_timer.schedule(m_taskChange, 1000);

							m_bIsConnectHost = true;
						}
					}
					else
					{
						// After success, leaving the device's network is expected, and timers are
						// stopped.
						if (m_bIsConnectHost && m_bIsConfigSuccess)
						{
							m_bIsConnectHost = false;
							if (null != m_timer)
							{
								m_timer.cancel();
							}
						}
						else
						{
							// Before success, any other network pulls the phone back by re-adding
							// and enabling the device's profile.
							m_bIsConnectHost = false;
							m_s32WlId = wifiConnectHost();
							LogUtil.d("enableNetwork returned " + m_wifiManager.enableNetwork(m_s32WlId, true));
						}
					}
				}
			}
			else if ((NetworkInfo.State.DISCONNECTED == state) || (NetworkInfo.State.DISCONNECTING == state))
			{
				LogUtil.d("State.DISCONNECTED SSID:" + info.getSSID());
				if (strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2))
				{
					if (m_s32NetworkReceiverNum >= 5)
					{
						// After repeated disconnects, this check runs three seconds later.
						CheckTaskChange check = new CheckTaskChange();
						if (null != m_timer)
						{
							m_timer.cancel();
						}
						m_timer = new Timer();
						m_timer.schedule(check, 3000);
					}
					else
					{
						m_s32NetworkReceiverNum++;
					}
				}
			}
			else
			{
				LogUtil.d("State = " + state);
			}
		}
	}

	class CheckTaskChange extends TimerTask
	{
		@Override
		public void run()
		{
			LogUtil.d("CheckTaskChange");
			WifiInfo info = m_wifiManager.getConnectionInfo();
			// The SSID is rechecked after the delay, so the phone must still be on the device's
			// network.
			String strSSID = info.getSSID().trim();
			if (strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2))
			{
				// 重入未连接状态host WIFI
				if (!m_bIsConnectHost)
				{
					// Uses the same scheduling as NetworkReceiver, for a connection the receiver
					// did not act on.
					if (null != m_taskChange)
					{
						m_taskChange.cancel();
					}
					m_taskChange = new TaskChange();
					if (null != m_timer)
					{
						m_timer.cancel();
					}
					m_timer = new Timer();
					m_timer.schedule(m_taskChange, 1000);

					m_bIsConnectHost = true;
				}
			}
		}

	}

	// 改变WIFI任务并连接host
	class TaskChange extends TimerTask
	{
		@Override
		public void run()
		{
			WifiInfo info = m_wifiManager.getConnectionInfo();
			String cntssid = info.getSSID().trim();

			// The SSID is checked again because the connection can drop during the one-second
			// delay.
			if (!TextUtils.isEmpty(cntssid) && (cntssid.equals(HOST_WIFI_SSID) || cntssid.equals(HOST_WIFI_SSID2)))
			{
				// Connection settings for the device's local service, used for this login.
				StructNetInfo mStructNetInfo = new StructNetInfo();

				mStructNetInfo.setName("");
				mStructNetInfo.setDomain("192.168.1.1");
				mStructNetInfo.setPort(18034);
				mStructNetInfo.setCh(0);
				mStructNetInfo.setId("admin");
				mStructNetInfo.setPsw("12345");
				mStructNetInfo.setType(0);

				if (0 != m_64NetManage)
				{
					// Any previous handle is closed before opening another, so that only one
					// session exists.
					NetCore.NMCloseHandle(m_64NetManage);
				}
				m_64NetManage = NetCore.NMOpenHandle(0);
				// Registers this activity, so device replies arrive in NMCallBack.
				NetCore.NMSetCallBack(m_64NetManage, MaApConfigActivity.this);

				try
				{
					ByteArrayOutputStream mByteArrayOutputStream = mStructNetInfo.getByteArrayOutputStream();
					NetCore.NMSetNetInfo(m_64NetManage, mByteArrayOutputStream.toByteArray(), mByteArrayOutputStream.size());
				} catch (IOException e)
				{
					e.printStackTrace();
				}

				// The session is started before login. The login reply then starts the request
				// chain in NMCallBack.
				NetCore.NMStartRun(m_64NetManage);
				NetCore.NMLogin(m_64NetManage);
			}
			else
			{
				// Not on the device's network, so the phone is pointed back at it and
				// NetworkReceiver will try again.
				m_bIsConnectHost = false;
				m_s32WlId = wifiConnectHost();
				LogUtil.d("enableNetwork returned " + m_wifiManager.enableNetwork(m_s32WlId, true));
			}
		}
	}

	private class ThreadTime extends Thread
	{
		@Override
		public void run()
		{
			// Sends up to sixty ticks, about one second apart.
			for (int s32Count = 0; s32Count < PROGRESS_BAR_MAX; s32Count++)
			{
				// Cleared by initStatus and onDestroy. The thread then exits within about one
				// second, as it does once a newer one has started.
				if (!m_bIsOpenThreadTime || m_threadTime != this)
				{
					return;
				}

				// 配置成功时直接走满进度
				if (m_bIsConfigSuccess)
				{
					// For example, success seen at s32Count 10 sets it to 59. The tick then sends
					// 60, filling the bar, and the loop ends after that tick.
					s32Count = PROGRESS_BAR_MAX - 1;
				}
				Message msg = new Message();
				msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
				// The tick is sent one-based, so the last one equals PROGRESS_BAR_MAX, the value
				// the handler checks for timeout.
				msg.arg1 = s32Count + 1;

				m_handler.sendMessage(msg);

				// The thread sleeps after each send, so the stop flag is checked again about one
				// second later.
				SystemClock.sleep(1000);
			}
		}
	}
}
