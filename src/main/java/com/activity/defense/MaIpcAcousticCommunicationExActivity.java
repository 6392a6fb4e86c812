package com.activity.defense;

import com.activity.panel.MaWifiSmartConfigActivity;
import com.sdspyalarmv2.R;
import com.wifisetup.SoundWavePlayer;

/**
 * 声波配置: the phone plays the name and password of the Wi-Fi it is on as sound, and the camera
 * waiting for set-up hears them and joins that Wi-Fi.
 */
public class MaIpcAcousticCommunicationExActivity extends MaWifiSmartConfigActivity {
	private final SoundWavePlayer m_player = new SoundWavePlayer();

	@Override
	protected int getTitleId() {
		return R.string.smartconfig_sound_title;
	}

	@Override
	protected int getExplainId() {
		return R.string.smartconfig_sound_explain;
	}

	@Override
	protected boolean send(String strSsid, String strPassword, long lTimeoutMs) {
		return m_player.play(strSsid, strPassword, lTimeoutMs) != null;
	}

	@Override
	protected void stopSending() {
		m_player.stop();
	}
}
