/*
 * Builds the device settings menu from the device details passed as intent extras, then opens the
 * chosen settings screen with the same details. onCreate fills two parallel lists, one of row
 * labels for the adapter and one of target activity classes. Rows are appended according to share
 * status, jurisdiction codes 66 and 74, the P2P flag, the DID and the device type, so a row's list
 * position is also its index into the class list. The click listener uses that index and forwards
 * five of the extras, and finish always reports RESULT_OK to the caller.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingDvrJsonActivity extends MaBaseActivity {

	private String m_strDevId;
	private long m_s64DevType;
	private int m_s32DevCh;
	private String m_strDevDid;
	/**
	 * Target activities, index-aligned with the row list built in onCreate; every label added
	 * there must be paired with one class added here, in the same order.
	 */
	private List<Class<?>> m_listClass;
	private int m_s32SourceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		setTitle(R.string.title_setting);
		setBackButton();

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting);
		
		// get parameter
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Missing extras default to 0 for type, channel and source, and to null for the two
		// strings.
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
		m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
		m_strDevDid = intent.getStringExtra("IT_DEV_DID");
		boolean isShare = intent.getBooleanExtra("IT_DEV_IS_SHARE", false);
		
		// Shared devices never get the network, video, panel or SIA rows, whatever jurisdiction
		// code 66 allows.
		boolean checkPermission = !isShare && JurisdictionUtil.checkJurisdictionCode(66);
		List<StructEditItem> listData = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();
		if (checkPermission) {
			listData.add(new StructEditItem(getString(R.string.setting_dev_network), 7));
			m_listClass.add(MaSettingNetJsonActivity.class);
			listData.add(new StructEditItem(getString(R.string.setting_dev_video), 7));
			m_listClass.add(SettingVideoActivity.class);
			listData.add(new StructEditItem(getString(R.string.setting_dev_panel), 7));
			m_listClass.add(SettingPanelJsonActivity.class);
		}
		// The connection-mode row needs both the stored P2P flag and a non-empty DID;
		// TextUtils.isEmpty treats a null DID as empty too.
		if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)) {
			listData.add(new StructEditItem(getString(R.string.setting_video_connection_mode), 7));
			m_listClass.add(MaSettingConnectionModeActivity.class);
		}
		if (JurisdictionUtil.checkJurisdictionCode(74)) {
			listData.add(new StructEditItem(getString(R.string.setting_privacy_function), 7));
			m_listClass.add(SettingPrivacyFunctionActivity.class);
		}
		// For an SIA-type device only the SIA row is gated by permission; the scene row is added
		// either way.
		if (DeviceUtil.checkIsSia(m_s64DevType)) {
			if (checkPermission) {
				listData.add(new StructEditItem(getString(R.string.setting_dev_sia), 7));
				m_listClass.add(SettingSiaJsonActivity.class);
			}
			listData.add(new StructEditItem(getString(R.string.setting_dev_scene), 7));
			m_listClass.add(MaFortune3SceneActivity.class);
		}
		if (DeviceUtil.checkIs3536d(m_s64DevType)) {
			listData.add(new StructEditItem(getString(R.string.alarm_system), 7));
			m_listClass.add(MaSettingNvrAlarmInfoActivity.class);
			listData.add(new StructEditItem(getString(R.string.setting_keyboard), 7));
			m_listClass.add(MaSettingNvrKeyboardActivity.class);
			listData.add(new StructEditItem(getString(R.string.setting_switch_time), 7));
			m_listClass.add(MaSettingNvrSwitchTimeActivity.class);
		}
		// The log and device-info rows are always appended last, so the menu is never empty.
		listData.add(new StructEditItem(getString(R.string.setting_dev_log), 7));
		m_listClass.add(SettingLogActivity.class);
		listData.add(new StructEditItem(getString(R.string.setting_dev_info), 7));
		m_listClass.add(SettingDeviceInfoActivity.class);
		
		AdapterSimpleEdit adapterSimpleEdit = new AdapterSimpleEdit(this, listData);
		lvSetting.setAdapter(adapterSimpleEdit);
		lvSetting.setOnItemClickListener(m_onItemClickListener);
	}
	
	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position comes straight from the ListView and indexes m_listClass, which works only
			// while both lists stay aligned.
			Intent intent = new Intent(MaSettingDvrJsonActivity.this, m_listClass.get(position));
			intent.putExtra("IT_DEV_ID", m_strDevId);
			intent.putExtra("IT_DEV_CH", m_s32DevCh);
			intent.putExtra("IT_DEV_TYPE", m_s64DevType);
			intent.putExtra("IT_DEV_DID", m_strDevDid);
			intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
			startActivity(intent);
		}
	};
	
	@Override
	public void finish() {
		// The result is set before super.finish() so every call to finish delivers RESULT_OK to
		// the caller.
		setResult(RESULT_OK);
		super.finish();
	}
	
}
