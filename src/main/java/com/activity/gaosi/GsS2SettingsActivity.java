package com.activity.gaosi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.SettingDeviceInfoActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置 of an S2 host: one row per setting screen of the host; each gets the device extras.
 */
public class GsS2SettingsActivity extends MaBaseActivity
{
    private final Class<?>[] m_arrayClass = {SettingSysOptionActivity.class, SettingAlarmOptionActivity.class,
            SettingInternetParameterActivity.class, SettingClientWiFiActivity.class, SettingNetControlActivity.class,
            SettingDeviceInfoActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs_s2_settings);
        setBackButton();
        setTitle(R.string.all_setting);

        int[] arrayTitle = {R.string.setting_system, R.string.setting_alarm_setting, R.string.setting_network,
                R.string.setting_network_wifi, R.string.setting_net_ctrl_4g, R.string.setting_dev_info};
        List<StructEditItem> listData = new ArrayList<StructEditItem>();
        for (int s32Title : arrayTitle)
        {
            listData.add(new StructEditItem(getString(s32Title), 7));
        }
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listData));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The device extras are passed on unchanged
                Intent intent = new Intent(getIntent());
                intent.setClass(GsS2SettingsActivity.this, m_arrayClass[position]);
                startActivity(intent);
            }
        });
    }
}
