/*
 * Pushes the home Wi-Fi name and password to a host panel through the panel's own access point.
 * After the phone joins that network and the user confirms, a timer task opens a NetCore handle
 * and logs in one second later, while a worker thread ticks a progress bar once a second for up to
 * 30 ticks. NMCallBack then chains three XML requests (read AP settings, write them with the
 * entered credentials, reset), each sent only when the previous reply reports success. Results
 * reach the UI through m_handler, and the handle in m_64NetManage, shared by all these paths, is
 * closed and zeroed on failure, retry and destroy.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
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
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaApConfigColorHostActivity extends MaBaseActivity {
	/**
	 * Length of one attempt in one-second ticks, also used as the progress bar maximum, so a tick
	 * carrying 30 without success counts as a timeout.
	 */
	private final int PROGRESS_BAR_MAX = 30;
	private final int HANDLER_WHAT_UPDATE_PROGRESS = 1;
	private final int HANDLER_WHAT_CONFIG_SUCCESS = 2;
	private final int HANDLER_WHAT_CONFIG_FAIL = 3;
	/**
	 * getSSID may report the name with or without surrounding quotes, so both forms are accepted
	 * as the panel's network.
	 */
	private final String HOST_WIFI_SSID = "WIFI_PANEL";
	private final String HOST_WIFI_SSID2 = "\"WIFI_PANEL\"";
	
	private LinearLayout m_llConfiguring,m_llStartConfig;
	private ProgressBar m_pbTime;
	private EditText m_etSsid,m_etPassword;
	private CheckBox m_cbShowPsw;
	/**
	 * SSID the phone was on at creation with quotes removed; it prefills the field and selects
	 * m_wifiConfiguration.
	 */
	private String m_strSsid;
	private Button m_btnConfiguring;
	
	private TaskChange m_taskChange;
	private Timer m_timer;
	
	/**
	 * Zero means no handle is open; opened on the Timer thread, used in NMCallBack and closed on
	 * the UI thread.
	 */
	private long m_64NetManage;
	
	private volatile boolean m_bIsOpenThreadTime;
	/**
	 * ThreadTime keeps looping only while it is still this thread, so starting a new one makes any
	 * older one exit.
	 */
	private volatile Thread m_threadTime;
	private boolean m_bIsConfigSuccess;
	
	private WifiManager m_wifiManager;
	/**
	 * Saved network matching the starting SSID, re-enabled after the panel resets so the phone can
	 * rejoin it.
	 */
	private WifiConfiguration m_wifiConfiguration;
	
	
	public View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_configuring:
				// After success the button only closes the screen; after failure or timeout it
				// returns to the start layout and releases the handle so the user can retry.
				if(m_bIsConfigSuccess){
					finish();
				}else{				
					initStatus();
				}
				break;
			case R.id.btn_start_config:
				showTaskDialog();
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HANDLER_WHAT_UPDATE_PROGRESS:
				int progress = msg.arg1;
				m_pbTime.setProgress(progress);
				// Reaching the last tick without success ends the attempt as a timeout.
				if(progress==PROGRESS_BAR_MAX&&!m_bIsConfigSuccess){
					m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
				}
				break;
			case HANDLER_WHAT_CONFIG_SUCCESS:
				m_bIsConfigSuccess = true;
				m_btnConfiguring.setText(R.string.all_ctrl_success);
				// Only user types 8 and 9 are offered the jump to adding the device by QR code.
				int type = SharedPreferencesUtil.getUserType();
				if(type==8||type==9){
					showJumpDialog();
				}
				break;
			case HANDLER_WHAT_CONFIG_FAIL:
				m_bIsConfigSuccess = false;
				m_btnConfiguring.setText(R.string.all_ctrl_fail);
				// Zeroing after close lets later code tell that no handle is open.
				NetCore.NMStopRun(m_64NetManage);
				NetCore.NMCloseHandle(m_64NetManage);
				m_64NetManage = 0;
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ap_config_dialog);
		setTitle(R.string.setting_ap_set);
		setBackButton();
		
		m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
		m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);
		
		m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
		m_pbTime.setMax(PROGRESS_BAR_MAX);
		
		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
		
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		String[] strArray;
		
		String str = m_wifiManager.getConnectionInfo().getSSID();
		// A quoted name such as "Home" in quotes splits into an empty string and Home, so index 1
		// is taken; a value with no quotes splits into one element and leaves the field empty.
		strArray = str.split("\"");
		if(strArray.length==1){
			m_strSsid = "";
		}else{
			m_strSsid = strArray[1];
		}
		
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPassword = (EditText) findViewById(R.id.et_psw);
		m_etPassword.setTypeface(m_etSsid.getTypeface());
		m_etSsid.setText(m_strSsid);
		m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					m_etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					m_etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);
		
		
		// Saved configurations can hold the SSID either quoted or bare, so both forms are
		// compared.
		String ssid = "\"" + m_strSsid + "\"";
		// 获取wifi列表
		List<WifiConfiguration> lists = m_wifiManager.getConfiguredNetworks();
		if (lists != null) {
			for (WifiConfiguration existingConfig : lists) {
				if (m_strSsid.equals(existingConfig.SSID)
						|| ssid.equals(existingConfig.SSID)) {
					m_wifiConfiguration = existingConfig;
					break;
				}
			}
		}
		
		m_wifiManager.startScan();
	}
	
	
	private void showTaskDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ap_config_color_host_explain);
		builder.setPositiveButton(R.string.ap_config_start, null);
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// The positive button is given its listener after show, so a tap while the phone is not on
		// the panel's network shows a tip and leaves the dialog open.
		Button btnPost = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ssid = m_wifiManager.getConnectionInfo().getSSID();
				ssid = ssid.trim();
				if(ssid.equals(HOST_WIFI_SSID)||ssid.equals(HOST_WIFI_SSID2)){
					dialog.dismiss();
				}else{
					ToastUtil.showTips(R.string.ap_config_not_find);
					return;
				}
				
				// A Timer cannot schedule again once cancelled, so any earlier task and timer are
				// cancelled and replaced before the login is scheduled one second out; assigning
				// m_threadTime before start stops any earlier tick thread.
				configuringStatus();
				if (m_taskChange != null) {
					m_taskChange.cancel();
				}
				m_taskChange = new TaskChange();
				if (m_timer != null) {
					m_timer.cancel();
				}
				m_timer = new Timer();
				m_timer.schedule(m_taskChange, 1000);
				m_threadTime = new ThreadTime();
				m_threadTime.start();
			}
		});
	}
	
	private void showJumpDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		View v = View.inflate(this, R.layout.dialog_jump_qr_code, null);
		
		builder.setTitle(R.string.all_tips).setView(v);
		builder.setPositiveButton(R.string.all_sure, null);
		
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		Button btnPost = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MaApConfigColorHostActivity.this,MaCaptureActivity.class);
				intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_DEVICE);
				startActivity(intent);
				// The capture screen opens in add-device mode and replaces this one.
				finish();
			}
		});
	}
	
	private void initStatus() {
		m_bIsConfigSuccess = false;
		// Clearing this flag ends the running tick loop.
		m_bIsOpenThreadTime = false;
		m_llStartConfig.setVisibility(View.VISIBLE);
		m_llConfiguring.setVisibility(View.INVISIBLE);
		m_btnConfiguring.setText(R.string.all_please_wait);
		m_etSsid.setEnabled(true);
		m_etPassword.setEnabled(true);
		NetCore.NMStopRun(m_64NetManage);
		NetCore.NMCloseHandle(m_64NetManage);
		m_64NetManage = 0;
	}
	
	private void configuringStatus() {
		m_bIsOpenThreadTime = true;
		m_llStartConfig.setVisibility(View.INVISIBLE);
		m_llConfiguring.setVisibility(View.VISIBLE);
		m_etSsid.setEnabled(false);
		m_etPassword.setEnabled(false);
	}
	
	/**
	 * Runs on the Timer thread: it closes any previous handle, opens a new one with this activity
	 * as callback target, sets the fixed panel address and login, then starts and logs in; replies
	 * arrive in NMCallBack. If serializing the info fails, the error is printed and start and
	 * login still run.
	 */
	class TaskChange extends TimerTask {
		@Override
		public void run() {
			StructNetInfo netInfo = new StructNetInfo();
			netInfo.setName("");
			netInfo.setDomain("192.168.1.1");
			netInfo.setPort(18034);
			netInfo.setCh(0);
			netInfo.setId("admin");
			netInfo.setPsw("012345");
			netInfo.setType(0);
			
			if(m_64NetManage!=0){
				NetCore.NMCloseHandle(m_64NetManage);
			}
			m_64NetManage = NetCore.NMOpenHandle(0);
			NetCore.NMSetCallBack(m_64NetManage, MaApConfigColorHostActivity.this);
			
			try {
				ByteArrayOutputStream baoStream = netInfo.getByteArrayOutputStream();
				NetCore.NMSetNetInfo(m_64NetManage, baoStream.toByteArray(), baoStream.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			NetCore.NMStartRun(m_64NetManage);
			NetCore.NMLogin(m_64NetManage);
		}
	};

	
	
	/**
	 * Sends the tick count to the handler each second. On a normal run the counts go 1 to 30 and
	 * the 30th triggers the timeout check; on success the count is forced to 30, the handler skips
	 * the failure because success is set, and the next check of 30 < 30 ends the loop.
	 */
	private class ThreadTime extends Thread{
		@Override
		public void run() {
			int countNumber=0;
			while(countNumber++<PROGRESS_BAR_MAX&&m_bIsOpenThreadTime&&m_threadTime==this){
				if(m_bIsConfigSuccess){
					countNumber = PROGRESS_BAR_MAX;
				}
				Message msg =  new Message();
				msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
				msg.arg1	=	countNumber;
				m_handler.sendMessage(msg);
				SystemClock.sleep(1000);
			}
		}
	}

	
	/**
	 * Replies begin with a 32-character GBK field, skipped here, then a StructHeader; a length of
	 * 0xFFFF marks a timed-out command and is only logged.
	 */
	public void NMCallBack ( byte[] byteData ){
		LogUtil.e("byteData=" + StringUtil.bytesToHexString(byteData));
		LogUtil.e("byteData=" + new String(byteData));

		ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

		ReverseDataInput req = new ReverseDataInput(new DataInputStream(bais));
		StructHeader header = new StructHeader();

		try {
			StreamUtil.readStringGbk(req,32);
			header.readObject(req);
			if(header.getLength()==0xFFFF){
				LogUtil.d("CMD 0x" + Integer.toHexString(header.getCommand()) + "timeout");
			}else{
				switch(header.getCommand()){
				case 0x9A00:
					LogUtil.d("CMD_REQ_LOGIN" );
					// The login reply starts the chain by asking the panel for its current AP
					// settings.
					byte[] bytesXmlGet = XmlDevice.setSimplePara("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
					LogUtil.d("CMD_REQ_LOGIN bytesXmlGet=" + new String(bytesXmlGet));
					NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlGet, bytesXmlGet.length);
					break;
				case 0xA106:
					LogUtil.d("CMD_CMS_SMART_CMD" );
					// The XML is read from the same byte stream, after the bytes already consumed
					// by the header.
					Document doc = XmlDevice.parseInStreamToDoc(bais);
					if(doc!=null){
						String xmlLabel[] = XmlDevice.getXmlLabel(doc);
						// At least three labels are needed; the last one names which step this
						// reply answers.
						if(xmlLabel!=null&&xmlLabel.length>=3){
							String strWapName = xmlLabel[xmlLabel.length-1];
							
							if("GetWifiAp".equals(strWapName)){
								LogUtil.d("GetWifiAp");
								HashMap<String, String> map = XmlDevice.parseThird(doc);
								boolean isScuess = XmlDevice.parseReqIsSuccess(doc,xmlLabel);
								if(isScuess){
									// The settings read from the panel are sent back unchanged
									// except Ssid, Secure and Pwd, which take the entered values
									// encoded by XmlDevice.
									map.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
									map.put("Secure", "TYP,WAP/WAP2|2");
									map.put("Pwd", XmlDevice.setPwdValue(m_etPassword.getText().toString()));
									byte[] bytesXmlSet = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", map, R.array.GetWifiSettingLabel);
									LogUtil.d("CMD_CMS_SMART_CMD bytesXmlSet length=" + bytesXmlSet.length);
									NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlSet, bytesXmlSet.length);
								}else{
									LogUtil.d("GetWifiAp fail");
									m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
								}
							}else if("SetWifiAp".equals(strWapName)){
								LogUtil.d("SetWifiAp");
								boolean isScuess = XmlDevice.parseReqIsSuccess(doc,xmlLabel);
								if(isScuess){
									// A successful write is followed by a Reset request.
									byte[] bytesXmlSet = XmlDevice.setSimplePara("Host", "Reset", R.array.ResetLabel);
									LogUtil.d("CMD_CMS_SMART_CMD Reset=" + new String(bytesXmlSet));
									NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlSet, bytesXmlSet.length);
								}else{
									LogUtil.d("SetWifiAp fail");
									m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_FAIL);
								}
							}else if("Reset".equals(strWapName)){
								LogUtil.d("Reset");
								boolean isScuess = XmlDevice.parseReqIsSuccess(doc,xmlLabel);
								if(isScuess){
									// Rejoins the saved home network only if one matched at
									// creation.
									if(m_wifiConfiguration!=null){
										m_wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
									}
									m_handler.sendEmptyMessage(HANDLER_WHAT_CONFIG_SUCCESS);
								}else{
									// A failed Reset sends no failure message, so the attempt ends
									// when the progress ticks run out.
									LogUtil.d("Reset fail");
								}
							}
						}
					}
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.d("NMCallBack finish");
	}
	
	@Override
	protected void onDestroy() {
		// Stops the tick loop, cancels the pending login task, releases the handle, and drops
		// queued messages so none reaches the destroyed views.
		m_bIsOpenThreadTime = false;
		if (m_timer != null) {
			m_timer.cancel();
		}
		NetCore.NMStopRun(m_64NetManage);
		NetCore.NMCloseHandle(m_64NetManage);
		m_64NetManage = 0;
		m_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
