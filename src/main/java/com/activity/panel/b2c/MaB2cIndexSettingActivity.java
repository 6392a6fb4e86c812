package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingCtrlPwdActivity;
import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingNetConfigActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSysLanguageActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingWirelessSwitchScanActivity;
import com.activity.panel.SettingZoneActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/** 设置（报警面板）: the settings of an alarm panel, one row per setting screen. */
public class MaB2cIndexSettingActivity extends MaBaseActivity
{
    /** Parallel to the rows: the screen of each row, and its IT_DATA_KEY (-1 for none). */
    private List<Class<?>> m_listClass;
    private List<Integer> m_listDataKey;
    private List<StructEditItem> m_listItem;

    private String m_strDevId;
    private long m_s64DevType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_b2c_index_setting);
        setTitle(R.string.title_setting);
        setBackButton();

        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0L);

        m_listItem = new ArrayList<StructEditItem>();
        m_listClass = new ArrayList<Class<?>>();
        m_listDataKey = new ArrayList<Integer>();
        addItem(R.string.setting_system_set, SettingSystemActivity.class, -1);
        addItem(R.string.setting_center, SettingCenterActivity.class, -1);
        addItem(R.string.setting_network, SettingNetConfigActivity.class, -1);
        addItem(R.string.setting_dev_net_gprs, SettingAlarmGprsActivity.class, -1);
        addItem(R.string.wireless_title_remote, SettingWirelessDeviceActivity.class, 0);
        addItem(R.string.wireless_title_sensor, MaB2cSensorExActivity.class, 1);
        addItem(R.string.wireless_title_switch, SettingWirelessDeviceActivity.class, 2);
        addItem(R.string.wireless_title_emergency, SettingWirelessDeviceActivity.class, 3);
        // the new Wi-Fi + GSM panels' own rows
        if (DeviceUtil.checkIsWiFiGsm65Panel(m_s64DevType) || DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType))
        {
            addItem(R.string.device_config_title, SettingFskWirelessConfigActivity.class, -1);
            addItem(R.string.wireless_scan_switch, SettingWirelessSwitchScanActivity.class, -1);
        }
        addItem(R.string.setting_zone, SettingZoneActivity.class, -1);
        addItem(R.string.setting_rfid, SettingRfidActivity.class, -1);
        addItem(R.string.alarm_system, SettingAlarmInfoActivity.class, -1);
        addItem(R.string.time_defensing, SettingTimeDefenseActivity.class, -1);
        addItem(R.string.setting_ctrl_pwd, SettingCtrlPwdActivity.class, -1);
        addItem(R.string.setting_time, SettingTimeServerActivity.class, -1);
        addItem(R.string.setting_sys_language, SettingSysLanguageActivity.class, -1);
        addItem(R.string.setting_dev_log_sys, SettingPanelLogActivity.class, -1);

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting);
        lvSetting.setAdapter(new AdapterSimpleEdit(this, m_listItem));
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent it = new Intent(MaB2cIndexSettingActivity.this, m_listClass.get(position));
                it.putExtra("IT_DEV_ID", m_strDevId);
                it.putExtra("IT_DEV_TYPE", m_s64DevType);
                if (m_listDataKey.get(position) >= 0)
                {
                    it.putExtra("IT_DATA_KEY", m_listDataKey.get(position));
                }
                startActivity(it);
            }
        });
    }

    private void addItem(int s32TitleId, Class<?> cls, int s32DataKey)
    {
        m_listItem.add(new StructEditItem(getString(s32TitleId), 7));
        m_listClass.add(cls);
        m_listDataKey.add(s32DataKey);
    }
}
