/*
 * Presents a single-choice list of strings passed in the intent and returns the tapped choice to
 * the caller. With a PARA extra of the form "TYP,...|n", the initial selection comes from n, and
 * the result is the same prefix joined with the tapped position. Without PARA, the result carries
 * the caller's position, the tapped index, edit type 3 and the chosen text. A PARA whose first
 * comma field is not TYP, or whose index is not a number, closes the screen at once.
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

import java.util.ArrayList;
import java.util.List;

public class SimpleListActivity extends MaBaseActivity
{

	private String[] m_arraySelectors;
	private int m_s32Position;	// 编辑的位置
	private int m_s32SelectedPos;
	private String m_strPara;
	private String[] m_arrayPara;
	private List<StructEditItem> m_listEditItem;
	private AdapterSimpleEdit m_adapterSimpleEdit;
	private ListView m_lvList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_s32SelectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_arraySelectors = intent.getStringArrayExtra("STRING_LIST");
		m_strPara = intent.getStringExtra("PARA");	// "TYP,..|2"格式
		
		setBackButton();
		setTitle(title);
		
		// PARA is parsed only when selectors also exist; a PARA without exactly one '|' leaves the
		// SEL_ITEM_POS selection in place. For example, "TYP,1,2|3" splits into "TYP,1,2" and "3",
		// so entry 3 is preselected.
		if ((m_strPara != null) && (m_arraySelectors != null))	// 可通过参数设置选择项
		{
			m_arrayPara = m_strPara.split("\\|");	// m_arrayPara[1]：选择项
			if (m_arrayPara.length == 2)
			{
				String[] tmp = m_arrayPara[0].split(",");
				if ((tmp != null) && (tmp.length > 0))
				{
					if (tmp[0].equals("TYP"))
					{
						try
						{
							m_s32SelectedPos = Integer.parseInt(m_arrayPara[1]);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
							finish();
							return;
						}
					}
					else
					{
						finish();
						return;
					}
				}
			}
		}
		
		m_listEditItem = new ArrayList<StructEditItem>();
		if (m_arraySelectors != null)
		{
			StructEditItem item = null;
			for (int i = 0; i < m_arraySelectors.length; i++)
			{
				// Each choice becomes a type 8 row with empty value text, in the same order as the
				// array, so row index equals choice index.
				item  = new StructEditItem(m_arraySelectors[i], "", 8);
				m_listEditItem.add(item);
			}
		}
		// The selection mark is set only when the index is within the array bounds.
		if (m_arraySelectors != null && m_s32SelectedPos >= 0 && m_s32SelectedPos < m_arraySelectors.length)
		{
			m_listEditItem.get(m_s32SelectedPos).setSelected(true);
		}
		
		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent();
				if (m_strPara != null)	// 通过接口设置
				{
					// The result keeps the caller's prefix and replaces the index: with PARA
					// "TYP,1,2|3", a tap on row 0 returns "TYP,1,2|0".
					intent.putExtra("PARA", m_arrayPara[0]+"|"+position);
				}
				else
				{
					intent.putExtra("POSITION", m_s32Position);
					intent.putExtra("SEL_ITEM_POS", position);
					intent.putExtra("EDIT_TYPE", 3);
					intent.putExtra("CONTENT", m_listEditItem.get(position).getTitle());
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		// Scrolls the list to the preselected entry each time the screen resumes, as long as that
		// index lies below the number of choices.
		if (m_arraySelectors != null && m_s32SelectedPos < m_arraySelectors.length)
		{
			m_lvList.requestFocus();
			m_lvList.setSelection(m_s32SelectedPos);
		}
		
		super.onResume();
	}
	
}
