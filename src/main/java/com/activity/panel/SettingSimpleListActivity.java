/*
 * Shows the strings passed as STRING_LIST as a single-choice list, with SEL_ITEM_POS marked and
 * scrolled into view. A tap returns RESULT_OK carrying PARA and the caller's POSITION. Back
 * returns RESULT_CANCELED with no data.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSimpleEditAdapter;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表设置
 */
public class SettingSimpleListActivity extends MaBaseActivity{

	private String[] m_selectors;
	
	private List<StructEditItem> m_list;
	
	private MaSimpleEditAdapter m_simpleTextAdapter;
	
	/**
	 * The caller's POSITION, sent back unchanged so the caller knows which entry the choice
	 * belongs to.
	 */
	private int m_s32Position;
	
	// 传入默认选项
	private int m_selectedPos;
	
	private ListView m_lvSimpleList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
		
		Intent intent = getIntent();
		
		String strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		
		tvTitle.setText(strTitle);
		
		// 默认选项
		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		
		// 对list进行初始化
		m_list = new ArrayList<StructEditItem>();
		m_selectors = intent.getStringArrayExtra("STRING_LIST");
		
		if(m_selectors != null) {
			for (int i = 0; i < m_selectors.length; i++) {
				m_list.add(new StructEditItem(m_selectors[i], "", 8));
			}
		}
		
		// 默认选择选项
		if(m_selectors != null && m_selectedPos >= 0 && m_selectedPos < m_selectors.length) {
			m_list.get(m_selectedPos).setSelected(true);
		}
		
		// 实例化适配器
		m_simpleTextAdapter = new MaSimpleEditAdapter(SettingSimpleListActivity.this, m_list);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// For example, tapping the third row returns "TYP,0|2".
				intent.putExtra("PARA", "TYP" + ",0" + "|" + position);
				intent.putExtra("POSITION", m_s32Position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		View ibBack = findViewById(R.id.ib_left);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回事件intent为null
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Each time the screen resumes, the list scrolls so that the default row is shown.
		if(m_selectors != null && m_selectedPos < m_selectors.length) {
			m_lvSimpleList.requestFocus();
			m_lvSimpleList.setSelection(m_selectedPos);
		}
		
		super.onResume();
	}
}
