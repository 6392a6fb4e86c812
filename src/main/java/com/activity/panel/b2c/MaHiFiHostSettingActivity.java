/*
 * Builds the settings menu for a panel host. onCreate fills two parallel lists, one of
 * StructEditItem rows for the adapter and one of Activity classes, so tapping row i opens
 * m_listClass.get(i). The alarm clock row is added only when one of the two DeviceUtil checks
 * passes for the device type. Every launched screen receives the device id and type from this
 * screen's own intent, and rows 1 to 4 also receive an IT_DATA_KEY.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingNetConfigHiFiActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingCenterTelActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/** 设置（硬件面板——HiFI HOST） */
public class MaHiFiHostSettingActivity extends MaBaseActivity {

    /**
     * Runs parallel to listConfig: index i here is the screen for adapter row i. A row added to
     * one list must be added to the other at the same place, or taps open the wrong screen.
     */
    private List<Class<?>> m_listClass;

    private String m_strDevId;
    private long m_s64DevType;

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes the class list directly, so the order in onCreate
            // decides which screen each row opens.
            Intent it = new Intent(MaHiFiHostSettingActivity.this, m_listClass.get(position));
            it.putExtra("IT_DEV_ID", m_strDevId);
            it.putExtra("IT_DEV_TYPE", m_s64DevType);
            // Positions 1 to 4 come before the optional alarm clock row, so they are the same for
            // every device type. They pass keys 0 to 3. Rows 1 and 4 both open
            // SettingWirelessDeviceActivity, so this key is all that tells those two screens
            // apart.
            switch (position) {
                case 1:
                    //遥控器——添加类型
                    it.putExtra("IT_DATA_KEY", 0);
                    break;

                case 2:
                    //探测器——添加类型
                    it.putExtra("IT_DATA_KEY", 1);
                    break;

                case 3:
                    //智能开关——添加类型
                    it.putExtra("IT_DATA_KEY", 2);
                    break;

                case 4:
                    //紧急按钮——添加类型
                    it.putExtra("IT_DATA_KEY", 3);
                    break;

            }
            startActivity(it);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);

        setTitle(R.string.title_setting);
        setBackButton();

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting);

        //获取数据
        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        // A missing type reads as 0L, which is then passed on and checked below.
        m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0L);

        List<StructEditItem> listConfig = new ArrayList<>();
        m_listClass = new ArrayList<>();

        listConfig.add(new StructEditItem(getString(R.string.wireless_auto_code), 7));
        m_listClass.add(MaAddPeripheralDevActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.wireless_title_remote), 7));
        m_listClass.add(SettingWirelessDeviceActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.wireless_title_sensor), 7));
        m_listClass.add(MaB2cSensorExActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.wireless_title_switch), 7));
        m_listClass.add(MaHiFiSwitchSettingActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.wireless_title_emergency), 7));
        m_listClass.add(SettingWirelessDeviceActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_zone), 7));
        m_listClass.add(SettingZoneAreaActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_bypass_ctrl_zone_bypass), 7));
        m_listClass.add(SettingBypassActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_phone_number), 7));
        m_listClass.add(SettingCenterTelActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.time_defensing), 7));
        m_listClass.add(SettingTimeDefenseActivity.class);
        // When this row is added, every later row moves down one place. The click handler stays
        // correct only because it looks classes up by position instead of fixing them beyond row
        // 4.
        if (DeviceUtil.checkIsHiFiPanel(m_s64DevType) || DeviceUtil.checkIsHiFiVfdPanel(m_s64DevType)) {
            listConfig.add(new StructEditItem(getString(R.string.setting_alarm_clock), 7));
            m_listClass.add(MaHiFiHostAlarmClockActivity.class);
        }
        listConfig.add(new StructEditItem(getString(R.string.setting_doorbell_setting), 7));
        m_listClass.add(MaDoorbellSettingActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_alarm_setting), 7));
        m_listClass.add(MaHiFiHostSirenSettingActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_dev_network), 7));
        m_listClass.add(SettingNetConfigHiFiActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_dev_log_sys), 7));
        m_listClass.add(SettingPanelLogActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_system), 7));
        m_listClass.add(MaHiFiHostSystemSettingActivity.class);

        // The adapter shows listConfig in list order, which must match m_listClass.
        lvSetting.setAdapter(new AdapterSimpleEdit(this, listConfig));

        lvSetting.setOnItemClickListener(m_onItemClickListener);
    }
}
