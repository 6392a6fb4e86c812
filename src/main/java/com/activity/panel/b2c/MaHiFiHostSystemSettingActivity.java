package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.MaHiFiHostUpdateActivity;
import com.activity.panel.SettingHiFiSystemActivity;
import com.activity.panel.SettingRadioAreaActivity;
import com.activity.panel.SettingVersionHiFiActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/** 系统设置（HiFi HOST）: the host's system screens, one row each. */
public class MaHiFiHostSystemSettingActivity extends MaBaseActivity {

    /** Parallel to the rows: row i opens m_listClass.get(i). */
    private List<Class<?>> m_listClass;

    private String m_strDevId;
    private long m_s64DevType;

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent(MaHiFiHostSystemSettingActivity.this, m_listClass.get(position));
            it.putExtra("IT_DEV_ID", m_strDevId);
            it.putExtra("IT_DEV_TYPE", m_s64DevType);
            startActivity(it);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);

        setTitle(R.string.setting_system);
        setBackButton();

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting);

        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0L);

        List<StructEditItem> listConfig = new ArrayList<>();
        m_listClass = new ArrayList<>();

        listConfig.add(new StructEditItem(getString(R.string.setting_system_set), 7));
        m_listClass.add(SettingHiFiSystemActivity.class);
        // 收音机区域
        listConfig.add(new StructEditItem(getString(R.string.setting_radio_area), 7));
        m_listClass.add(SettingRadioAreaActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_version_info), 7));
        m_listClass.add(SettingVersionHiFiActivity.class);
        listConfig.add(new StructEditItem(getString(R.string.setting_dev_update), 7));
        m_listClass.add(MaHiFiHostUpdateActivity.class);

        lvSetting.setAdapter(new AdapterSimpleEdit(this, listConfig));

        lvSetting.setOnItemClickListener(m_onItemClickListener);
    }
}
