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

/*
 * 功能：设备网络参数设置
 */
public class SettingNetConfigActivity extends MaBaseActivity {
	private ListView m_lvList; //列表
	private AdapterSimpleEdit m_adapterSimpleEdit; //参数适配器
	private List<StructEditItem> m_listEditItem; //参数集合
	/**
	 * Keys are row positions written as strings ("0", "1"), so each key must match the order in
	 * which the items are added to m_listEditItem.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass; //参数类
	private String m_strDevId; //设备ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		//设置返回按钮可见
        setBackButton();
        setTitle(R.string.setting_network);
        
        //获取设备ID
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        
      //设置列表参数
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_hmGoToClass = new HashMap<String, Class<?>>();
        
      	//设置列表参数
        m_listEditItem = new ArrayList<StructEditItem>();
        
        //网络设置
        m_listEditItem.add(new StructEditItem(
        		getString(R.string.setting_network_lan), 
        		7));
        // Key "0" matches the first item added, the wired-network row.
        m_hmGoToClass.put(String.valueOf(0), SettingNetWorkActivity.class);
        
        //wifi设置
        m_listEditItem.add(new StructEditItem(
        		getString(R.string.setting_network_wifi), 
        		7));
        m_hmGoToClass.put(String.valueOf(1), SettingWifiHiFiActivity.class);
        
        //参数适配器
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, 
        		m_listEditItem);
        m_lvList.setAdapter(m_adapterSimpleEdit);
		
      	//列表项点击事件的响应
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is turned into its string key, e.g. tapping the second row
				// (position 1) looks up "1" and opens SettingWifiHiFiActivity.
				Intent intent = new Intent(SettingNetConfigActivity.this, 
						m_hmGoToClass.get(String.valueOf(position)));
				// Forwards the device ID so the opened page works on the same device.
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});
	}
}
