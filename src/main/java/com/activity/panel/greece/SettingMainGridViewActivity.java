package com.activity.panel.greece;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingAlarmDevConfigActivity;
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingCenterTelActivity;
import com.activity.panel.SettingNetConfigActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingZoneActivity;
import com.adapter.AdapterSettingGridView;
import com.sdspyalarmv2.R;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * 设置 tab of the panel's main screen: the AdapterSettingGridView grid, each cell opening the
 * setting screen its icon names (positions as in R.array.GvSettingTitles).
 */
public class SettingMainGridViewActivity extends MaBaseActivity
{
    /** Screen of each grid position; the e-mail cell (10) has no screen in this app. */
    private final Class<?>[] m_arrayClass = {SettingCenterActivity.class, SettingNetConfigActivity.class,
            SettingSystemActivity.class, SettingCenterTelActivity.class, SettingAlarmDevConfigActivity.class,
            SettingZoneActivity.class, SettingRfidActivity.class, SettingAlarmInfoActivity.class,
            SettingAlarmGprsActivity.class, SettingTimeDefenseActivity.class, null, SettingTimeServerActivity.class};
    private HashMap<String, Object> m_hmData;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main_grid_view);
        setTitle(R.string.all_setting);

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        GridView gvSetting = (GridView) findViewById(R.id.gv_setting);
        gvSetting.setAdapter(new AdapterSettingGridView(this));
        gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position >= m_arrayClass.length || m_arrayClass[position] == null)
                {
                    return;
                }
                Intent intent = new Intent(SettingMainGridViewActivity.this, m_arrayClass[position]);
                intent.putExtra("IT_DEV_ID", (String) m_hmData.get("DevId"));
                intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                startActivity(intent);
            }
        });
    }
}
