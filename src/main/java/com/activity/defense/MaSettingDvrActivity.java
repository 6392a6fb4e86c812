/*
 * Builds a device's settings menu as a list of entries, with a parallel list of the activity class
 * each entry opens. Which entries appear depends on the user's jurisdiction codes, whether the
 * device is shared, whether P2P is available with a DID, and the device type (SIA or 3536d). Log
 * and device info are always added last. A tap starts the class at the tapped position and passes
 * the device extras, and finish always reports RESULT_OK to the caller.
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

public class MaSettingDvrActivity extends MaBaseActivity {
    private String m_strDevId;//设备ID
    private int m_s32DevCh;//设备通道
    private long m_s64DevType;//设备类型
    private String m_strDevDid;//设备did
    private int m_s32SourceType;
    /**
     * For a shared device the jurisdiction 66 check is never made, so the parameter-setting group
     * and the SIA entry are left out.
     */
    private boolean m_bIsShareDev;//分享设备

    /**
     * Kept index-aligned with the adapter's item list. Every entry is added as a pair, and adding
     * to only one list would make taps open the wrong screen.
     */
    private List<Class<?>> m_listClass;

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes m_listClass directly, which relies on the pairing kept in
            // onCreate.
            Intent intent = new Intent(MaSettingDvrActivity.this, m_listClass.get(position));
            // Every target gets the same five extras. IT_DEV_IS_SHARE is read here but not passed
            // on.
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_CH", m_s32DevCh);
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            intent.putExtra("IT_DEV_DID", m_strDevDid);
            intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sdspyalarmv2.R.layout.activity_setting_dev);

        setTitle(com.sdspyalarmv2.R.string.title_setting);
        setBackButton();

        ListView listView = (ListView) findViewById(R.id.lv_setting);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Missing extras fall back to 0 for the type, channel and source, and to null for the id
        // and DID.
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0l);
        m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
        m_s32SourceType = intent.getIntExtra("IT_DEV_SOURCE", 0);
        m_strDevDid = intent.getStringExtra("IT_DEV_DID");
        m_bIsShareDev = intent.getBooleanExtra("IT_DEV_IS_SHARE", false);

        boolean jurisdictionSetting = false;
        if (!m_bIsShareDev) {
            // 获取用户权限
            jurisdictionSetting = JurisdictionUtil.checkJurisdictionCode(66);
        }

        List<StructEditItem> list = new ArrayList<>();
        m_listClass = new ArrayList<>();
        // These five entries appear only with jurisdiction 66, in this order: network, center
        // network platform, camera search, video, panel.
        if (jurisdictionSetting) {// 参数设置
            // 网络设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_network), 7));
            m_listClass.add(MaSettingNetActivity.class);
            // 中心网络平台
            list.add(new StructEditItem(getString(R.string.center_net_platform), 7));
            m_listClass.add(MaSettingCenterNetActivity.class);
            // 搜索网络摄像机
            list.add(new StructEditItem(getString(R.string.setting_search_device), 7));
            m_listClass.add(SettingChOnvifSearchActivity.class);
            // 视频设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_video), 7));
            m_listClass.add(SettingVideoActivity.class);
            // 面板设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_panel), 7));
            m_listClass.add(SettingPanelActivity.class);
        }

        // Added only when P2P is available and the DID is non-empty, which is the DID that
        // MaSettingConnectionModeActivity uses to query the session.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid)) {
            // 视频连接方式
            list.add(new StructEditItem(getString(R.string.setting_video_connection_mode), 7));
            m_listClass.add(MaSettingConnectionModeActivity.class);
        }

        // Checked even for shared devices, unlike code 66.
        if (JurisdictionUtil.checkJurisdictionCode(74)) {// 有权限的时候
            // 隐私信息功能
            list.add(new StructEditItem(getString(R.string.setting_privacy_function), 7));
            m_listClass.add(SettingPrivacyFunctionActivity.class);
        }

        // On an SIA device, the SIA entry also needs jurisdiction 66, while the scene entry is
        // added in every case.
        if (DeviceUtil.checkIsSia(m_s64DevType)) {
            if (jurisdictionSetting) {
                // SIA设置
                list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_sia), 7));
                m_listClass.add(SettingSiaActivity.class);
            }
            // 情景设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_scene), 7));
            m_listClass.add(MaFortune3SceneActivity.class);
        }

        // For example, a shared 3536d device without code 74 and without P2P lists only alarm,
        // keyboard, switch time, log and device info, at positions 0 to 4.
        if (DeviceUtil.checkIs3536d(m_s64DevType)) {
            // 主机报警设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.alarm_system), 7));
            m_listClass.add(MaSettingNvrAlarmInfoActivity.class);

            // 键盘设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_keyboard), 7));
            m_listClass.add(MaSettingNvrKeyboardActivity.class);

            // 轮询设置
            list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_switch_time), 7));
            m_listClass.add(MaSettingNvrSwitchTimeActivity.class);
        }

        // 日志
        list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_log), 7));
        m_listClass.add(SettingLogActivity.class);
        // 设备信息
        list.add(new StructEditItem(getString(com.sdspyalarmv2.R.string.setting_dev_info), 7));
        m_listClass.add(SettingDeviceInfoActivity.class);

        listView.setAdapter(new AdapterSimpleEdit(this, list));
        listView.setOnItemClickListener(m_onItemClickListener);
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
