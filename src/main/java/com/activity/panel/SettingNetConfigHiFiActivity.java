/*
 * Shows a two-row network settings menu, one row for wired network settings and one for Wi-Fi. The
 * tapped row's position, turned into a string key, selects the activity class in m_hmGoToClass,
 * and the device ID from the incoming intent is passed on to it.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.SettingWifiHiFiActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：设备网络参数设置
 */
public class SettingNetConfigHiFiActivity extends MaBaseActivity
{
	/** 列表 */
	private ListView m_lvList;

	/** 参数适配器 */
	private AdapterSimpleEdit m_adapterSimpleEdit;

	/** 设置列表参数集合 */
	private List<StructEditItem> m_listEditItem;

	/** 参数类 */
	private HashMap<String, Class<?>> m_hmGoToClass;

	/** 设备ID */
	private String m_strDevId;

	@Override
	protected void onCreate(Bundle a_bundle)
	{
		super.onCreate(a_bundle);
		setContentView(R.layout.activity_setting_system);

		// 设置返回按钮可见
		setBackButton();
		setTitle(R.string.setting_network);

		// 获取设备ID
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		// 设置列表参数
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_hmGoToClass = new HashMap<String, Class<?>>();

		// 设置列表参数
		m_listEditItem = new ArrayList<StructEditItem>();

		// 网络设置
		m_listEditItem.add(new StructEditItem(
				getString(R.string.setting_network_lan),
				7));
		// Key "0" belongs to the first item added; keys and add order must stay in step.
		m_hmGoToClass.put(String.valueOf(0), SettingNetWorkActivity.class);

		// wifi设置
		m_listEditItem.add(new StructEditItem(
				getString(R.string.setting_network_wifi),
				7));
		m_hmGoToClass.put(String.valueOf(1), SettingWifiHiFiActivity.class);

		// 参数适配器
		m_adapterSimpleEdit = new AdapterSimpleEdit(this,
				m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);

		// 列表项点击事件的响应
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a_parent, View a_view,
					int a_position, long a_id)
			{
				// Position 1, the second row, looks up "1" and opens SettingWifiHiFiActivity.
				Intent l_intent = new Intent(SettingNetConfigHiFiActivity.this,
						m_hmGoToClass.get(String.valueOf(a_position)));
				// The opened page needs the same device ID to address the device.
				l_intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(l_intent);
			}
		});
	}
}
