package com.activity.guangdianyintong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSettingDvrActivity;
import com.activity.defense.MaVideoActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home of a recorder with peripheral devices (IT_HMDATA): its live video, its peripheral devices
 * and its settings, one row each.
 */
public class GdMainActivity extends MaBaseActivity
{
    private final Class<?>[] m_arrayClass = {MaVideoActivity.class, GdPeripheralDevActivity.class,
            MaSettingDvrActivity.class};
    private HashMap<String, Object> m_hmData;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_main);
        setBackButton();

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        setTitle((String) m_hmData.get("DevAlias"));

        List<StructEditItem> listData = new ArrayList<StructEditItem>();
        listData.add(new StructEditItem(getString(R.string.setting_dev_video), 7));
        listData.add(new StructEditItem(getString(R.string.peripheral_dev_add_device), 7));
        listData.add(new StructEditItem(getString(R.string.all_setting), 7));
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listData));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                int s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
                Intent intent = new Intent(GdMainActivity.this, m_arrayClass[position]);
                intent.putExtra("IT_HMDATA", m_hmData);
                intent.putExtra("IT_DEV_ID", (String) m_hmData.get("DevId"));
                intent.putExtra("IT_DEV_CH", s32Chs == 0 ? 1 : s32Chs);
                intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                intent.putExtra("IT_DEV_SOURCE", XmlDevice.changeStrToS32((String) m_hmData.get("SourceType")));
                intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                intent.putExtra("IT_DEV_IS_SHARE", m_hmData.containsKey("FromAccount"));
                startActivity(intent);
            }
        });
    }
}
