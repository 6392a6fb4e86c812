package com.activity.panel;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.espressif.iot.esptouch.EsptouchTask;

/**
 * 一键配置 (Esptouch): the phone broadcasts the name and password of the Wi-Fi it is on, and the
 * colour host waiting for set-up joins that Wi-Fi.
 */
public class MaWifiSmartConfigEsptouchActivity extends MaWifiSmartConfigActivity {
	private volatile EsptouchTask m_esptouchTask;

	// The task times out by itself
	@Override
	protected boolean send(String strSsid, String strPassword, long lTimeoutMs) {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		m_esptouchTask = new EsptouchTask(strSsid, wifiManager.getConnectionInfo().getBSSID(), strPassword, this);
		return m_esptouchTask.executeForResult().isSuc();
	}

	@Override
	protected void stopSending() {
		if (m_esptouchTask != null) {
			m_esptouchTask.interrupt();
		}
	}
}
