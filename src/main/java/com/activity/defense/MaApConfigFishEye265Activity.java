/*
 * Walks the phone through handing new Wi-Fi settings to a device that broadcasts its own access
 * point. A scan receiver watches for the host SSID and gates the start button. changeWifiToHost
 * adds and enables the host network and starts a 60-second countdown thread. NetworkReceiver,
 * TaskChange and CheckTaskChange react to connection broadcasts by scheduling a NetCore login on
 * the host. NMCallBack then chains the replies: login, GetWifiAp, SetWifiAp with the entered SSID
 * and password, Reset, and finally re-enabling the phone's original network. The UI thread, timer
 * threads, the countdown thread and the native callback all share the handle, timer and status
 * flags.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class MaApConfigFishEye265Activity extends MaBaseActivity{
	/**
	 * Countdown length in one-second ticks, so the bar spans about 60 seconds; reaching this value
	 * without success posts the fail message.
	 */
	private final int PROGRESS_BAR_MAX = 60;
	
	/**
	 * Message codes for m_handler, which applies progress, success and failure on the UI thread.
	 */
	private final int HANDLER_WHAT_UPDATE_PROGRESS = 1;
	private final int HANDLER_WHAT_CONFIG_SUCCESS = 2;
	private final int HANDLER_WHAT_CONFIG_FAIL = 3;
	
	private LinearLayout m_llConfiguring;
	private LinearLayout m_llStartConfig;
	private EditText m_etSsid;
	private EditText m_etPassword;
	private CheckBox m_cbShowPsw;
	private Button m_btnConfiguring;
	private ProgressBar m_pbTime;
	
	/**
	 * SSID the phone was on when the screen opened, with quotes stripped; it prefills the SSID
	 * field and is used to find the saved network to restore.
	 */
	private String m_strSsid;
	
	//AP配置
	private long m_64NetManage;
	private WifiManager m_wifiManager;
	private NetworkReceiver m_networkReceiver;
	/**
	 * Saved configuration of the original network, re-enabled once the device accepts Reset.
	 */
	private WifiConfiguration m_wifiConfiguration;
	/**
	 * Saved configuration for the host SSID, used when adding a new host network fails.
	 */
	private WifiConfiguration m_wifiHostConfiguration;
	private final String HOST_WIFI_SSID = "WIFI_IPC";
	/**
	 * Both forms are compared because WifiManager reports SSIDs with or without surrounding
	 * quotes.
	 */
	private final String HOST_WIFI_SSID2 = "\"WIFI_IPC\"";
	private int m_s32WlId;
	private WifiReceiver m_receiverWifi;
	/**
	 * Counts host disconnect broadcasts; from the fifth on, each disconnect schedules a
	 * CheckTaskChange instead.
	 */
	private int m_s32NetworkReceiverNum;
	
	private boolean m_bIsConfigSuccess;
	/**
	 * Volatile because ThreadTime reads it on its own thread while the UI thread sets it; clearing
	 * it ends the countdown loop.
	 */
	private volatile boolean m_bIsOpenThreadTime;
	/**
	 * A countdown loop keeps running only while this still points at it, so starting a new
	 * ThreadTime ends the old one.
	 */
	private volatile Thread m_threadTime;
	/**
	 * Set once a scan has seen the host SSID and never cleared; the start button needs it.
	 */
	private boolean m_bIsHadHost;
	
	/**
	 * True once a login task is scheduled for the current host connection, so repeated CONNECTED
	 * broadcasts do not schedule another.
	 */
	private boolean m_bIsConnectHost;
	/**
	 * Shared by all scheduled tasks; each new schedule cancels it first, so at most one TaskChange
	 * or CheckTaskChange is pending.
	 */
	private Timer m_timer;
	private TaskChange m_taskChange; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ap_config);
		setTitle(R.string.setting_ap_set);
		setBackButton();
		
		m_llConfiguring = (LinearLayout) this.findViewById(R.id.ll_configuring);
		m_llStartConfig = (LinearLayout) this.findViewById(R.id.ll_start_config);
		m_pbTime = (ProgressBar) this.findViewById(R.id.pb_time);
		m_pbTime.setMax(PROGRESS_BAR_MAX);
		m_cbShowPsw = (CheckBox) this.findViewById(R.id.cb_showPsw);
		
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);  
		String strSSID = m_wifiManager.getConnectionInfo().getSSID();
		// A quoted SSID such as "\"Home\"" splits into ["", "Home"], so index 1 holds the name; an
		// unquoted "Home" gives one element.
		String[] SSID_SPLIT = strSSID.split("\"");
		if (SSID_SPLIT.length == 1)
		{
			m_strSsid = SSID_SPLIT[0];
		}
		else{
			m_strSsid = SSID_SPLIT[1];
			}
		m_etSsid = (EditText) this.findViewById(R.id.et_ssid);
		m_etPassword = (EditText) this.findViewById(R.id.et_psw);
		// Keeps the password field in the same typeface as the SSID field, since a password input
		// type can change it.
		m_etPassword.setTypeface(m_etSsid.getTypeface());
		
		m_etSsid.setText(m_strSsid);
		m_cbShowPsw.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					m_etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					m_etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);
		m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);
		
		m_receiverWifi = new WifiReceiver();  
		// Scan results arrive in WifiReceiver, which keeps rescanning until the host SSID shows
		// up.
		this.registerReceiver(m_receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));  
		m_wifiManager.startScan();
	}
	
	/**
	 * Returns the screen to the idle state after a failed or cancelled attempt: clears the flags
	 * (which also ends ThreadTime), cancels the pending timer and closes the native handle.
	 */
	private void initStatus(){
		m_bIsConfigSuccess = false;
		m_bIsOpenThreadTime = false;
		m_llStartConfig.setVisibility(View.VISIBLE);
		m_llConfiguring.setVisibility(View.INVISIBLE);
		m_btnConfiguring.setText(R.string.all_please_wait);
		m_etSsid.setEnabled(true);
		m_etPassword.setEnabled(true);
		
		m_bIsConnectHost = false;
		if(m_timer != null){
			m_timer.cancel();
		}
		
		NetCore.NMStopRun(m_64NetManage);
		NetCore.NMCloseHandle(m_64NetManage);
		m_64NetManage = 0;
	}
	
	private void configuringStatus(){
		// Set before ThreadTime is started so its loop condition holds from the first tick.
		m_bIsOpenThreadTime = true;
		m_llStartConfig.setVisibility(View.INVISIBLE);
		m_llConfiguring.setVisibility(View.VISIBLE);	
		m_etSsid.setEnabled(false);
		m_etPassword.setEnabled(false);
	}
	
	private OnClickListener m_onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_start_config:
				// Switching is refused until a scan has reported the host access point.
				if (m_bIsHadHost)
				{
					changeWifiToHost();
				}
				else{
					ToastUtil.showTips(R.string.ap_config_not_find);
				}
				break;
			case R.id.btn_configuring:
				// The same button closes the screen after success and cancels back to the start
				// form otherwise.
				if(m_bIsConfigSuccess){
					finish();
				}else{
					initStatus();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Callbacks run on the UI thread, so progress and results posted from ThreadTime or NMCallBack
	 * update views there.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_WHAT_UPDATE_PROGRESS:
				int progress = msg.arg1;
				m_pbTime.setProgress(progress);
				
				// The last tick without success ends the attempt and frees the native handle.
				if(progress == PROGRESS_BAR_MAX && !m_bIsConfigSuccess){
					m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
				}
				break;
			case HANDLER_WHAT_CONFIG_SUCCESS:
				m_bIsConfigSuccess = true;
				m_btnConfiguring.setText(R.string.all_ctrl_success);
				break;
			case HANDLER_WHAT_CONFIG_FAIL:
				m_bIsConfigSuccess = false;
				m_btnConfiguring.setText(R.string.all_ctrl_fail);
				
				NetCore.NMStopRun(m_64NetManage);
				NetCore.NMCloseHandle(m_64NetManage);
				m_64NetManage = 0;
				break;
			}
			return false;
		}
	});
	
	/**
	 * 开启线程计时
	 *
	 */
	private class ThreadTime extends Thread{

		@Override
		public void run() {
			// Stops after 60 ticks, when the flag is cleared, or when a newer ThreadTime replaced
			// this one.
			for(int i = 0; i < PROGRESS_BAR_MAX && m_bIsOpenThreadTime && m_threadTime == this; i++){
				if(m_bIsConfigSuccess){
					// jump straight to a full bar and end after this message
					i = PROGRESS_BAR_MAX - 1;
				}
				
				Message msg = new Message();
				msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
				// Progress runs 1..60; if success arrives at i = 10, i becomes 59, the message
				// carries 60, and the loop then ends without posting a failure.
				msg.arg1 = i + 1;
				m_handler.sendMessage(msg);
				SystemClock.sleep(1000);
			}
		}
	}
	
	/**
	 * Handles each reply from the NetCore handle registered in TaskChange. The buffer holds a
	 * 32-byte device ID, a StructHeader, then for smart commands an XML body read from the same
	 * stream.
	 */
	public void NMCallBack(byte [] bIn){
		ByteArrayInputStream bais = new ByteArrayInputStream(bIn);
		DataInputStream dis = new DataInputStream(bais);
		ReverseDataInput rdis = new ReverseDataInput(dis);
		StructHeader head = new StructHeader();

		try {
			// 跳过设备ID
			StreamUtil.readStringGbk(rdis, 32);
			head.readObject(rdis);
			
			// A length of 0xFFFF marks a timed-out command; it is only logged, and the countdown
			// decides failure.
			if (head.getLength() == 0xFFFF)
			{
				LogUtil.d("CMD 0x" + Integer.toHexString(head.getCommand()) + "timeout");
			}
			else
			{
			switch(head.getCommand()){
			case 0x9A00: // CMD_REQ_LOGIN
				LogUtil.d("CMD_REQ_LOGIN");
				// Login reply: ask the device for its current Wi-Fi AP settings.
				byte[] bytes = XmlDevice.setSimplePara("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
				NetCore.NMReqDeviceXml(m_64NetManage, bytes, bytes.length);
				break;
			case 0xA106: // CMD_CMS_SMART_CMD
				LogUtil.d("CMD_CMS_SMART_CMD");
				// Parses what remains of the stream after the ID and header.
				Document doc = XmlDevice.parseInStreamToDoc(bais);
				
				if(doc != null){
					String[] xmlLabel = XmlDevice.getXmlLabel(doc);
					if(xmlLabel != null && xmlLabel.length >= 3){
						// The last label names the command that the reply answers; at least three
						// labels are required before it is read.
						String strXmlCommand = xmlLabel[xmlLabel.length - 1];
						if("GetWifiAp".equals(strXmlCommand)){
							LogUtil.d("GetWifiAp");
							HashMap<String, String> hashMap = XmlDevice.parseThird(doc);
							
							boolean bRet = XmlDevice.parseReqIsSuccess(doc, xmlLabel);
							if(bRet){
								// Keeps every other parameter from the GetWifiAp reply and
								// overwrites only Ssid, Secure and Pwd before sending SetWifiAp;
								// the fields are disabled while configuring, so they match what
								// was started.
								hashMap.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
								hashMap.put("Secure",  "TYP,WAP/WAP2|2");
								hashMap.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));
								bytes = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", hashMap, R.array.GetWifiSettingLabel);
								NetCore.NMReqDeviceXml(m_64NetManage, bytes, bytes.length);
							}else{
								LogUtil.d("GetWifiAp fail");
								m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
							}
						}else if("SetWifiAp".equals(strXmlCommand)){
							LogUtil.d("SetWifiAp");
							boolean bRet = XmlDevice.parseReqIsSuccess(doc, xmlLabel);
							if(bRet){
								// Settings accepted; Reset makes the device apply them.
								bytes = XmlDevice.setSimplePara("Host", "Reset", R.array.ResetLabel);
								NetCore.NMReqDeviceXml(m_64NetManage, bytes, bytes.length);
							}else{
								LogUtil.d("SetWifiAp fail");
								m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
							}
						}else if("Reset".equals(strXmlCommand)){
							LogUtil.d("Reset");
							boolean bRet = XmlDevice.parseReqIsSuccess(doc, xmlLabel);
							if(bRet){
								if(m_wifiConfiguration != null) {
									// Enabling with disableOthers true moves the phone off the
									// host; NetworkReceiver then sees a non-host network with
									// success set and cancels the timer.
									m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
								}
								
								m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
							}else{
								// A failed Reset is only logged; the countdown ends the attempt as
								// failed.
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
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		LogUtil.d("NMCallBack finish");
	}
	
	public void changeWifiToHost()
	{
		LogUtil.d("changeWifiToHost");	
		// Sets the countdown flag and locks the inputs before any connection work.
		configuringStatus();
		
		if(m_networkReceiver != null){
			// Drops the receiver from a previous attempt so only one is registered.
			unregisterReceiver(m_networkReceiver);
		}
		m_networkReceiver = new NetworkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(m_networkReceiver, intentFilter);
		
		List<WifiConfiguration> wifiConfigurationList = m_wifiManager.getConfiguredNetworks();
		if(wifiConfigurationList != null){
			for(WifiConfiguration wc: wifiConfigurationList){
				String strSSID = wc.SSID;
				String strSSID2 = "\"" + m_strSsid + "\"";
				// Saved SSIDs may be quoted or not, so both forms are matched; if several match,
				// the last one wins.
				if(strSSID.equals(m_strSsid) || strSSID.equals(strSSID2)){
					m_wifiConfiguration = wc;
				}else if(strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2)){
					m_wifiHostConfiguration = wc;
				}
			}
		}
		boolean res = false; 
		if(!m_wifiManager.isWifiEnabled()){
			m_wifiManager.setWifiEnabled(true);
		}
		
		// addNetwork returns a negative ID when the host configuration cannot be added.
		m_s32WlId = wifiConnectHost();
		
		LogUtil.d("add Network returned " + m_s32WlId);
		// Falls back to an already saved host configuration when adding failed.
		if(m_s32WlId < 0 && null != m_wifiHostConfiguration) {
			int t = m_wifiHostConfiguration.networkId;
			res = m_wifiManager.enableNetwork(t, true);
			LogUtil.d("enableNetwork returned " + res);
			if(!res){
				ToastUtil.showTips(R.string.ap_config_change_wrong);		
				// The countdown still starts below even when enabling failed.
				m_llConfiguring.setVisibility(View.GONE);
			}else{
				ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if (networkInfo.isConnected())
				{
				    LogUtil.d( "Connecting" );
				}
				else
				{
					LogUtil.d( "No Connecting" );
				}
			}
		}else{
			// disableOthers true keeps the phone from staying on or switching back to another
			// saved network.
			res = m_wifiManager.enableNetwork(m_s32WlId, true);
			LogUtil.d("enableNetwork returned " + res);
			
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo.isConnected())
			{
			    LogUtil.d( "Connecting" );
			}
			else
			{
				LogUtil.d( "No Connecting" );
			}
		}
		
		// Replacing m_threadTime ends any countdown left from an earlier attempt.
		m_threadTime = new ThreadTime();
		m_threadTime.start();
		return;
	}
	
	@Override
	protected void onDestroy() {
		if(m_networkReceiver != null){
			unregisterReceiver(m_networkReceiver);
		}
		
		if(m_receiverWifi != null){
			unregisterReceiver(m_receiverWifi);
		}
		
		// Ends the countdown loop; the handle is closed only if one is open.
		m_bIsOpenThreadTime = false;
		
		if(m_timer != null){
			m_timer.cancel();
		}
		if(m_64NetManage != 0){
			NetCore.NMStopRun(m_64NetManage);
			NetCore.NMCloseHandle(m_64NetManage);
			m_64NetManage = 0;
		}
		
		super.onDestroy();
	}
	
	class WifiReceiver extends BroadcastReceiver
	{  
	    @Override  
	    public void onReceive( Context context, Intent intent )
	    {  
	        List<ScanResult> scanResults = m_wifiManager.getScanResults();
	        
	        for(int i = 0; i < scanResults.size(); ++i)
	        {
	        	ScanResult scanResult = scanResults.get(i);
	        	// Trimmed and compared case-insensitively; once the host is found no more scans
	        	// are requested.
	        	String strSSID = scanResult.SSID.trim();
	        	
	        	if(HOST_WIFI_SSID.equalsIgnoreCase(strSSID) || HOST_WIFI_SSID2.equalsIgnoreCase(strSSID))
	        	{
	        		m_bIsHadHost = true;  
	        		break;
	        	}
	        }
	        
	        if(!m_bIsHadHost)
	        {
	        	m_wifiManager.startScan();	
	        }
	    }  
	}  
	
	/**
	 * Builds a WPA-PSK configuration for the host SSID and returns the network ID from addNetwork,
	 * which is negative when adding fails.
	 */
	private int wifiConnectHost() {
		LogUtil.d("wifiConnectHost()");
        WifiConfiguration wc = new WifiConfiguration();
//      The SSID is set with quotes on all versions; unquoted it reads as hex.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	wc.SSID = HOST_WIFI_SSID2;
        }else{
        	wc.SSID = HOST_WIFI_SSID2;
        }
        wc.preSharedKey = "\"wf012345\"";//指定密码
        // Lets the phone probe for the host by name even when it does not show up in scans.
        wc.hiddenSSID = true;
        wc.status = WifiConfiguration.Status.ENABLED;
        //连接前设置
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        
       return m_wifiManager.addNetwork(wc);	
	}
	
	/**
	 * Reacts to Wi-Fi broadcasts registered in changeWifiToHost: keeps the phone on the host,
	 * schedules the login once connected, and stops once the phone is back on another network
	 * after success.
	 */
	public class NetworkReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	State state = networkInfo.getState();
	    	
	    	WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
	    	String strSSID = wifiInfo.getSSID().trim();
	    	
	    	if(state == State.CONNECTING || state == State.CONNECTED){
	    		// Broadcasts can arrive before an SSID is known; nothing can be decided yet.
	    		if(TextUtils.isEmpty(strSSID)){
	    			return;
	    		}
	    		
	    		if(!strSSID.equals(HOST_WIFI_SSID) && !strSSID.equals(HOST_WIFI_SSID2)){
	    			// After success the phone leaving the host means the original network is back,
	    			// so pending tasks stop.
	    			if(m_bIsConnectHost && m_bIsConfigSuccess){
	    				m_bIsConnectHost = false;
	    				if(m_timer != null){
	    					m_timer.cancel();
	    				}
	    				return;
	    			}
	    			
	    			// Otherwise the phone drifted to another network mid-attempt, so the host
	    			// network is added and enabled again.
	    			m_bIsConnectHost = false;
	    			
	    			boolean res = false;
	    			m_s32WlId = wifiConnectHost();
	    			res = m_wifiManager.enableNetwork(m_s32WlId, true);
	    			LogUtil.d("enableNetwork returned " + res);
	    			
	    		}else if(!m_bIsConnectHost) {
	    			if(m_taskChange != null){
	    				m_taskChange.cancel();
	    			}
	    			
	    			m_taskChange = new TaskChange();
					if(m_timer != null){
						m_timer.cancel();
					}
					m_timer = new Timer();
					m_timer.schedule(m_taskChange, 3000);
					m_bIsConnectHost = true;
	    		}
	    	}else if(state == State.DISCONNECTED || state == State.DISCONNECTING) {
	    		LogUtil.d("State.DISCONNECTED SSID:" + wifiInfo.getSSID());
	    		//判断连接设备失败时，是否是重试5次
	    		if(strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2)){
	    			if(m_s32NetworkReceiverNum >= 5){
	    				CheckTaskChange checkTaskChange = new CheckTaskChange();
		    			if(m_timer != null){
		    				m_timer.cancel();
		    			}
		    			
		    			m_timer = new Timer();
		    			m_timer.schedule(checkTaskChange, 10000);
	    			}else{
	    				m_s32NetworkReceiverNum++;
	    			}
	    		}
	    	}else{
				LogUtil.d("State = " + state);
			}
	    }
	}
	/**
	 * Runs on the timer thread after repeated host drops; if the phone is back on the host and no
	 * login is scheduled, it schedules TaskChange one second later.
	 */
	class CheckTaskChange extends TimerTask{
		@Override
		public void run() {
			LogUtil.d("CheckTaskChange");
			
			String strSSID = m_wifiManager.getConnectionInfo().getSSID().trim();
			
			if((strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2)) && (!m_bIsConnectHost)){
				if(m_taskChange != null){
					m_taskChange.cancel();
				}
				
				m_taskChange = new TaskChange();
				if(m_timer != null){
					// Cancelling the timer that runs this task is allowed and lets the task
					// finish, which is why a fresh Timer is created.
					m_timer.cancel();
				}
				
				m_timer = new Timer();
				m_timer.schedule(m_taskChange, 1000);
				m_bIsConnectHost = true;
			}
		}
	}
	/**
	 * Runs on the timer thread. If the phone is on the host, it opens a new NetCore handle, sends
	 * the connection details, and logs in, with NMCallBack taking the replies; otherwise it
	 * retries joining the host.
	 */
	class TaskChange extends TimerTask{
		@Override
		public void run() {
			boolean res = false;
			
			String strSSID = m_wifiManager.getConnectionInfo().getSSID().trim();
			
			if(!TextUtils.isEmpty(strSSID) && (strSSID.equals(HOST_WIFI_SSID) || strSSID.equals(HOST_WIFI_SSID2))){
				StructNetInfo structNetInfo = new StructNetInfo();
				structNetInfo.setName("");
				structNetInfo.setDomain("192.168.169.1");
				structNetInfo.setPort(18034);
				structNetInfo.setCh(0);
				structNetInfo.setId("admin");
				structNetInfo.setPsw("12345");
				structNetInfo.setType(0);

				if(m_64NetManage != 0){
					// Each retry closes the previous handle so only one stays open.
					NetCore.NMCloseHandle(m_64NetManage);
				}
				
				m_64NetManage = NetCore.NMOpenHandle(0);
				
				// The callback is set before NMStartRun and NMLogin so the login reply reaches
				// NMCallBack.
				NetCore.NMSetCallBack(m_64NetManage, MaApConfigFishEye265Activity.this);
				try {
					ByteArrayOutputStream baos = structNetInfo.getByteArrayOutputStream();
					NetCore.NMSetNetInfo(m_64NetManage, baos.toByteArray(), baos.size());
				} catch (IOException e) {
					e.printStackTrace();
				}

				NetCore.NMStartRun(m_64NetManage);
				NetCore.NMLogin(m_64NetManage);
			}else{
				// Clearing the flag lets the next CONNECTED broadcast for the host schedule a new
				// login.
				m_bIsConnectHost = false;
				m_s32WlId = wifiConnectHost();
				res = m_wifiManager.enableNetwork(m_s32WlId, true);
				LogUtil.d("enableNetwork returned " + res);
			}
		}
	}
}
