/*
 * Builds the settings menu for one device and opens the chosen settings screen. onCreate adds rows
 * to the list and, in the same order, stores the target activity class in m_hmGotoClass under that
 * row's position. The click listener uses this to map a tapped position straight back to a class.
 * The device id and type read from the launching intent are passed on unchanged to whichever
 * screen opens.
 */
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
import java.util.HashMap;
import java.util.List;

/**
 * 报警主机列表设置
 */
public class SettingPanelJsonActivity extends MaBaseActivity {
    /**
     * Keys are list positions as decimal strings ("0", "1", "2"). They match the rows only because
     * each put follows its add.
     */
    private HashMap<String, Class<?>> m_hmGotoClass;
    private String m_strDevId;
    private long m_s64DevType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_panel);

        setBackButton();

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_hmGotoClass = new HashMap<String, Class<?>>();
        List<StructEditItem> listBtnName = new ArrayList<StructEditItem>();
        // 系统设置
        listBtnName.add(new StructEditItem(getString(R.string.setting_system), 7));
        m_hmGotoClass.put("" + 0, SettingSysJsonActivity.class);
        // 布防时间
        listBtnName.add(new StructEditItem(getString(R.string.time_defensing), 7));
        Class<?> classTimeDefense = SettingTimeDefenseEnActivity.class;
        // The 3536d check swaps in a different time-defense screen; the row and its position stay
        // the same.
        if (DeviceUtil.checkIs3536d(m_s64DevType)) {
            classTimeDefense = SettingTimeDefense3536dActivity.class;
        }
        m_hmGotoClass.put("" + 1, classTimeDefense);

        // 鱼眼设备或非IPC设备可设置报警电话
        if (DeviceUtil.checkIsFishEye(m_s64DevType) || (!DeviceUtil.checkIsIpc(m_s64DevType))) {
            listBtnName.add(new StructEditItem(getString(R.string.setting_phone), 7));
            m_hmGotoClass.put("" + 2, SettingAlarmPhoneActivity.class);
        }

        AdapterSimpleEdit adapterSetting = new AdapterSimpleEdit(this, listBtnName);
        lvSetting.setAdapter(adapterSetting);
        lvSetting.setOnItemClickListener(m_onItemClickListener);
    }

    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // String.valueOf(position) gives the same key text as the "" + n concatenation used
            // when the map was filled.
            Intent intent = new Intent(SettingPanelJsonActivity.this,
                    m_hmGotoClass.get(String.valueOf(position)));
            intent.putExtra("IT_DEV_ID", m_strDevId);
            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
            startActivity(intent);
        }
    };
}
