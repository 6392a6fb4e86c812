/*
 * Menu of two keyboard settings screens; tapping a row opens the matching screen and forwards the
 * device id. m_listEditItem feeds the adapter, and m_listClass holds the target screen for the
 * same position, so the two lists are filled in step.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘配置
 * 
 * */
public class MaSettingNvrKeyboardActivity extends MaBaseActivity {

	private String m_strDevId;
	
	// list
	private List<StructEditItem> m_listEditItem;
	/**
	 * Adding a row means adding to both lists at the same index.
	 */
	private List<Class<?>> m_listClass;
	private AdapterSimpleEdit m_adapterSimpleEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_keyboard);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		ListView lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
		m_listEditItem = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();
		
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_keyboard_area), 7));
		m_listClass.add(MaSettingNvrKeyboardAreaActivity.class);

		m_listEditItem.add(new StructEditItem(getString(R.string.setting_fault_display), 7));
		m_listClass.add(MaSettingNvrKeyboardFaultActivity.class);
		
		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		lvSettingSystem.setAdapter(m_adapterSimpleEdit);
		lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posi,long arg3) {				
				// The row position indexes m_listClass, which relies on both lists having the same
				// order and length.
				Intent intent = new Intent(MaSettingNvrKeyboardActivity.this, m_listClass.get(posi));
				// The target screens read the id under this same IT_DEV_ID key.
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});
	}

}
