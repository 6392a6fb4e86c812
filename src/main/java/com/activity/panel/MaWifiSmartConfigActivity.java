package com.activity.panel;

import android.content.Context;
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
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.wifisetup.SmartConfigSender;

/**
 * 一键配置 (smart-config): the phone broadcasts the name and password of the Wi-Fi it is on, and
 * the blue host waiting for set-up joins that Wi-Fi. The other ways of handing the Wi-Fi over
 * (Esptouch, sound) extend this screen with their own send and stop.
 */
public class MaWifiSmartConfigActivity extends MaBaseActivity {
	private final int PROGRESS_BAR_MAX = 60;
	private final int HANDLER_WHAT_UPDATE_PROGRESS = 1;
	private final int HANDLER_WHAT_CONFIG_SUCCESS = 2;
	private final int HANDLER_WHAT_CONFIG_FAIL = 3;

	private LinearLayout m_llConfiguring, m_llStartConfig;
	private ProgressBar m_pbTime;
	private EditText m_etSsid, m_etPassword;
	private CheckBox m_cbShowPsw;
	private Button m_btnConfiguring;

	private WifiManager m_wifiManager;
	private final SmartConfigSender m_sender = new SmartConfigSender();
	private volatile Thread m_threadSend;

	private volatile boolean m_bIsOpenThreadTime;
	private volatile Thread m_threadTime;
	private boolean m_bIsConfigSuccess;

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start_config:
				// The device joins the Wi-Fi the phone is on
				if (m_etSsid.getText().toString().length() == 0) {
					ToastUtil.showTips(R.string.sound_recognition_ssid_empty);
					return;
				}
				configuringStatus();
				m_threadTime = new ThreadTime();
				m_threadTime.start();
				m_threadSend = new ThreadSend(m_etSsid.getText().toString(), m_etPassword.getText().toString());
				m_threadSend.start();
				break;
			case R.id.btn_configuring:
				if (m_bIsConfigSuccess) {
					finish();
				} else {
					initStatus();
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_UPDATE_PROGRESS:
				m_pbTime.setProgress(msg.arg1);
				break;
			case HANDLER_WHAT_CONFIG_SUCCESS:
				m_bIsConfigSuccess = true;
				m_bIsOpenThreadTime = false;
				m_btnConfiguring.setText(R.string.smartconfig_esptouch_success);
				break;
			case HANDLER_WHAT_CONFIG_FAIL:
				m_bIsConfigSuccess = false;
				m_bIsOpenThreadTime = false;
				m_btnConfiguring.setText(R.string.smartconfig_esptouch_failed);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wifi_smart_config);
		setTitle(getTitleId());
		((TextView) findViewById(R.id.tv_explain)).setText(getExplainId());
		setBackButton();

		m_llConfiguring = (LinearLayout) findViewById(R.id.ll_configuring);
		m_llStartConfig = (LinearLayout) findViewById(R.id.ll_start_config);
		m_pbTime = (ProgressBar) findViewById(R.id.pb_time);
		m_pbTime.setMax(PROGRESS_BAR_MAX);
		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPassword = (EditText) findViewById(R.id.et_psw);
		m_etPassword.setTypeface(m_etSsid.getTypeface());

		// The Wi-Fi the phone is on: its name comes quoted, and "<unknown ssid>" off Wi-Fi
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String strSsid = m_wifiManager.getConnectionInfo().getSSID();
		if (strSsid == null || WifiManager.UNKNOWN_SSID.equals(strSsid)) {
			strSsid = "";
		}
		m_etSsid.setText(strSsid.replace("\"", ""));

		m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					m_etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		ButtonUtil.setButtonListener(this, R.id.btn_start_config, m_onClickListener);
		m_btnConfiguring = ButtonUtil.setButtonListener(this, R.id.btn_configuring, m_onClickListener);
	}

	private void initStatus() {
		stopSend();
		m_bIsConfigSuccess = false;
		m_bIsOpenThreadTime = false;
		m_llStartConfig.setVisibility(View.VISIBLE);
		m_llConfiguring.setVisibility(View.INVISIBLE);
		m_btnConfiguring.setText(R.string.all_please_wait);
		m_etSsid.setEnabled(true);
		m_etPassword.setEnabled(true);
	}

	private void configuringStatus() {
		m_bIsOpenThreadTime = true;
		m_pbTime.setProgress(0);
		m_llStartConfig.setVisibility(View.INVISIBLE);
		m_llConfiguring.setVisibility(View.VISIBLE);
		m_etSsid.setEnabled(false);
		m_etPassword.setEnabled(false);
	}

	protected int getTitleId() {
		return R.string.smartconfig_title;
	}

	protected int getExplainId() {
		return R.string.smartconfig_explain;
	}

	/** Hands the Wi-Fi to the device: true once it answers, false when none does in time. Blocks. */
	protected boolean send(String strSsid, String strPassword, long lTimeoutMs) {
		return m_sender.send(strSsid, strPassword, lTimeoutMs) != null;
	}

	/** Ends a send that is still running. */
	protected void stopSending() {
		m_sender.stop();
	}

	private void stopSend() {
		if (m_threadSend != null) {
			m_threadSend = null;
			stopSending();
		}
	}

	// Sends until the device answers or the time is up; a stopped send reports nothing
	private class ThreadSend extends Thread {
		private final String m_strSsid, m_strPassword;

		ThreadSend(String strSsid, String strPassword) {
			m_strSsid = strSsid;
			m_strPassword = strPassword;
		}

		@Override
		public void run() {
			boolean bIsSuccess = send(m_strSsid, m_strPassword, PROGRESS_BAR_MAX * 1000);
			if (m_threadSend == this) {
				m_handler.sendEmptyMessage(bIsSuccess ? HANDLER_WHAT_CONFIG_SUCCESS : HANDLER_WHAT_CONFIG_FAIL);
			}
		}
	}

	private class ThreadTime extends Thread {
		@Override
		public void run() {
			int countNumber = 0;
			while (countNumber++ < PROGRESS_BAR_MAX && m_bIsOpenThreadTime && m_threadTime == this) {
				Message msg = new Message();
				msg.what = HANDLER_WHAT_UPDATE_PROGRESS;
				msg.arg1 = countNumber;
				m_handler.sendMessage(msg);
				SystemClock.sleep(1000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		m_bIsOpenThreadTime = false;
		stopSend();
		super.onDestroy();
	}
}
