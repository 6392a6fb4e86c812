/*
 * Builds the settings menu for a camera device from intent extras and launches the chosen screen
 * with the same device details. The device type selects one of two layouts. The A106 branch also
 * depends on the 99H265, fish-eye and H264/H265 checks and on the bit read by isHaveHost. The
 * other branch additionally stores the current account and device id on the NetManage singleton.
 * In both branches, row labels and target classes are appended in pairs, so a clicked position
 * indexes the class list.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingIpcActivity extends MaBaseActivity {

	private String m_strDevId;
	private long m_s64DevType;
	private boolean m_bIsShareDev;
	private int m_s32DevCh;
	private String m_strDevDid;
	/**
	 * Target activities kept index-aligned with the row labels; each label add needs its class add
	 * in the same order.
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
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
		m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
		m_strDevDid = intent.getStringExtra("IT_DEV_DID");
		m_bIsShareDev = intent.getBooleanExtra("IT_DEV_IS_SHARE", false);
		
		List<StructEditItem> listData = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();

		// Shared devices never receive the permission-gated rows, even when jurisdiction code 66
		// passes.
		boolean checkPermission = !m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66);
		if (DeviceUtil.checkIsA106(m_s64DevType)) {
			if (checkPermission) {
				listData.add(new StructEditItem(getString(R.string.setting_dev_network), 7));
				m_listClass.add(MaSettingNetActivity.class);
				listData.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), 7));
				m_listClass.add(SettingDeviceWifiActivity.class);
				listData.add(new StructEditItem(getString(R.string.setting_dev_video), 7));
				m_listClass.add(MaSettingIpcCameraVdaXmlActivity.class);
				
				// On 99H265 devices the panel row also needs isHaveHost to be true; other A106
				// devices get it whenever permission holds.
				if (DeviceUtil.checkIs99H265(m_s64DevType)) {
					if (isHaveHost()) {
						listData.add(new StructEditItem(getString(R.string.setting_dev_panel), 7));
						m_listClass.add(SettingPanelActivity.class);
					}
				} else {
					listData.add(new StructEditItem(getString(R.string.setting_dev_panel), 7));
					m_listClass.add(SettingPanelActivity.class);
				}
			}
			// && binds tighter than ||, so this reads fish-eye OR (99H265 AND host): a fish-eye
			// device gets the peripheral row without the host bit.
			if (DeviceUtil.checkIsFishEye(m_s64DevType) || DeviceUtil.checkIs99H265(m_s64DevType) && isHaveHost()) {
				listData.add(new StructEditItem(getString(R.string.peripheral_dev), 7));
				m_listClass.add(MaPeripheralDevActivity.class);
			}
			
			// The bind row is not gated by permission; only 99H265 devices need the host bit for
			// it.
			if (DeviceUtil.checkIs99H265(m_s64DevType)) {
				if (isHaveHost()) {
					listData.add(new StructEditItem(getString(R.string.setting_bind_dev), 7));
					m_listClass.add(MaRelateVideoActivity.class);
				}
			} else {
				listData.add(new StructEditItem(getString(R.string.setting_bind_dev), 7));
				m_listClass.add(MaRelateVideoActivity.class);
			}
			
			if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
				listData.add(new StructEditItem(getString(R.string.video_replay), 7));
				m_listClass.add(MaFishEyeReplayActivity.class);
			}
			if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)) {
				listData.add(new StructEditItem(getString(R.string.setting_video_connection_mode), 7));
				m_listClass.add(MaSettingConnectionModeActivity.class);
			}
			// IPC coding format
			if (checkPermission && DeviceUtil.checkIsH264AndH265(m_s64DevType)) {
				// Shown only when permission holds and the type passes the H264/H265 check.
				listData.add(new StructEditItem(getString(R.string.setting_video_stream_mode), 7));
				m_listClass.add(MaSettingStreamModeActivity.class);
			}
			
			if (JurisdictionUtil.checkJurisdictionCode(74)) {
				listData.add(new StructEditItem(getString(R.string.setting_privacy_function), 7));
				m_listClass.add(SettingPrivacyFunctionActivity.class);
			}
			
			listData.add(new StructEditItem(getString(R.string.setting_dev_info), 7));
			m_listClass.add(SettingDeviceInfoActivity.class);
			
			// Under the same condition as stream mode, this row is placed after device info rather
			// than before it.
			if (checkPermission && DeviceUtil.checkIsH264AndH265(m_s64DevType)) {
				listData.add(new StructEditItem(getString(R.string.setting_others), 7));
				m_listClass.add(SettingOthersActivity.class);
			}
		}
		else {
			if (checkPermission) {
				listData.add(new StructEditItem(getString(R.string.setting_dev_network), 7));
				m_listClass.add(MaSettingNetActivity.class);
				listData.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), 7));
				m_listClass.add(SettingDeviceWifiActivity.class);
				listData.add(new StructEditItem(getString(R.string.setting_motion_detection), 7));
				m_listClass.add(MaSettingIpcCameraVdaActivity.class);
				listData.add(new StructEditItem(getString(R.string.setting_video_screen), 7));
				m_listClass.add(MaSettingIpcCameraActivity.class);
				// 录音上传
				listData.add(new StructEditItem(getString(R.string.setting_recording_upload), 7));
				m_listClass.add(SettingUploadRecordingActivity.class);
			}
			// The storage-info row is added for non-A106 devices with no permission check.
			listData.add(new StructEditItem(getString(R.string.setting_save_info), 7));
			m_listClass.add(SettingHddActivity.class);
			if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)) {
				listData.add(new StructEditItem(getString(R.string.setting_video_connection_mode), 7));
				m_listClass.add(MaSettingConnectionModeActivity.class);
			}
			if (JurisdictionUtil.checkJurisdictionCode(74)) {
				listData.add(new StructEditItem(getString(R.string.setting_privacy_function), 7));
				m_listClass.add(SettingPrivacyFunctionActivity.class);
			}
			
			// pass the current account and device id to the network layer
			StructCmsUserInfo stUserInfo = new StructCmsUserInfo();
			// Only this branch stores the account from MaApplication and the intent's device id on
			// the shared NetManage singleton; the A106 branch leaves whatever values were set
			// earlier.
			stUserInfo.setUserId(MaApplication.getAccount());
			NetManage.getSingleton().setCmsUserInfo(stUserInfo);
			NetManage.getSingleton().setDeviceId(m_strDevId);
		}

		AdapterSimpleEdit adapterSimpleEdit = new AdapterSimpleEdit(this, listData);
		lvSetting.setAdapter(adapterSimpleEdit);
		lvSetting.setOnItemClickListener(m_onItemClickListener);
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes m_listClass directly, so both lists must have been filled in the
			// same order.
			Intent intent = new Intent(MaSettingIpcActivity.this, m_listClass.get(position));
			intent.putExtra("IT_DEV_ID", m_strDevId);
			intent.putExtra("IT_DEV_CH", m_s32DevCh);
			intent.putExtra("IT_DEV_TYPE", m_s64DevType);
			intent.putExtra("IT_DEV_DID", m_strDevDid);
			intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
			startActivity(intent);
		}
	};

	private boolean isHaveHost() {
		// >> binds tighter than &, so this tests bit 19 of the type: 0x80000 shifts to 1 and
		// returns true, while 0x40000 shifts to 0 and returns false.
		if ((m_s64DevType >> 19 & 0x01) == 1) {
			return true;
		}
		return false;
	}
	
}
