package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备日志: the alarm, operation and system logs of a recorder or camera, one screen each.
 */
public class SettingLogActivity extends MaBaseActivity
{
    private final Class<?>[] m_arrayClass = {MaLogAlarmActivity.class, MaLogOperationActivity.class,
            MaLogSystemActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_log);
        setBackButton();
        setTitle(R.string.setting_dev_log);

        List<StructEditItem> listData = new ArrayList<StructEditItem>();
        listData.add(new StructEditItem(getString(R.string.setting_dev_log_alarm), 7));
        listData.add(new StructEditItem(getString(R.string.setting_dev_log_ctrl), 7));
        listData.add(new StructEditItem(getString(R.string.setting_dev_log_sys), 7));

        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listData));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The device extras are passed on unchanged
                Intent intent = new Intent(getIntent());
                intent.setClass(SettingLogActivity.this, m_arrayClass[position]);
                startActivity(intent);
            }
        });
    }
}
