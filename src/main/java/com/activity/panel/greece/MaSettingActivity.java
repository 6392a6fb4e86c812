package com.activity.panel.greece;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaLocalShotScreenActivity;
import com.activity.defense.MaLocalVideoActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助 tab of the panel's main screen: the app's local recordings and screenshots, and the about
 * screen.
 */
public class MaSettingActivity extends MaBaseActivity
{
    private final Class<?>[] m_arrayClass = {MaLocalVideoActivity.class, MaLocalShotScreenActivity.class,
            MaAboutActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting);
        setTitle(R.string.all_help);

        List<StructEditItem> listData = new ArrayList<StructEditItem>();
        listData.add(new StructEditItem(getString(R.string.setting_local_video), 7));
        listData.add(new StructEditItem(getString(R.string.setting_local_shot_screen), 7));
        listData.add(new StructEditItem(getString(R.string.setting_about_us), 7));
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listData));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                startActivity(new Intent(MaSettingActivity.this, m_arrayClass[position]));
            }
        });
    }
}
