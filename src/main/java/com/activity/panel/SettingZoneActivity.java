/*
 * Shows a two-row zone settings menu for one device and opens the matching sub-screen when a row
 * is tapped. The second row depends on DeviceUtil.checkIsMaxPanel for the device type: keyboard
 * area on those panels and related zones otherwise. The click handler repeats the same check, so
 * row labels and targets stay in step.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingZoneActivity extends MaBaseActivity {
	private ListView m_lvSettingSystem;

	private AdapterSimpleEdit m_adapterSimpleEdit;
	private List<StructEditItem> m_listEditItem;

	private String m_strDevId;
	private long m_s64DevType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_zone);
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// The type defaults to 0 when the extra is absent, and that value decides both the second
		// row's label and where it leads.
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);

		m_listEditItem = new ArrayList<StructEditItem>();
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_zone), 7));
		if(DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_listEditItem.add(new StructEditItem(getString(R.string.setting_keyboard_area), 7));
		} else {
			m_listEditItem.add(new StructEditItem(getString(R.string.setting_zone_relation_zone), 7));
		}

		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		m_lvSettingSystem.setAdapter(m_adapterSimpleEdit);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the insertion order of m_listEditItem above, and any other
				// position does nothing.
				switch (position) {
				case 0:
					startActivity(SettingZoneAreaActivity.class);
					break;
				case 1:
					if(DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
						startActivity(SettingZoneKeyboardActivity.class);
					} else {
						startActivity(SettingZoneGroupActivity.class);
					}
					break;
				}
			}
		});
	}

	/**
	 * Overloads startActivity(Intent) so each sub-screen receives the same IT_DEV_ID and
	 * IT_DEV_TYPE extras this screen was given.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(SettingZoneActivity.this, cls);
		intent.putExtra("IT_DEV_ID", m_strDevId);
		intent.putExtra("IT_DEV_TYPE", m_s64DevType);
		startActivity(intent);
	}
}
