package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警主机设置 of a recorder or camera with an alarm panel, XML version of SettingPanelJsonActivity.
 */
public class SettingPanelActivity extends MaBaseActivity
{
    private List<Class<?>> m_listClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_panel);
        setBackButton();
        setTitle(R.string.setting_dev_panel);

        long s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0);
        List<StructEditItem> listData = new ArrayList<StructEditItem>();
        m_listClass = new ArrayList<Class<?>>();
        listData.add(new StructEditItem(getString(R.string.setting_system), 7));
        m_listClass.add(SettingSysActivity.class);
        listData.add(new StructEditItem(getString(R.string.time_defensing), 7));
        m_listClass.add(SettingTimeDefenseEnActivity.class);
        // 鱼眼设备或非IPC设备可设置报警电话
        if (DeviceUtil.checkIsFishEye(s64DevType) || !DeviceUtil.checkIsIpc(s64DevType))
        {
            listData.add(new StructEditItem(getString(R.string.setting_phone), 7));
            m_listClass.add(SettingAlarmPhoneActivity.class);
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
                intent.setClass(SettingPanelActivity.this, m_listClass.get(position));
                startActivity(intent);
            }
        });
    }
}
