/*
 * Builds a menu of SMS edit commands. The row count and text come from the EditSms string array,
 * and each row's icon comes from a fixed map keyed by position. Rows are inflated fresh on each
 * call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterEdit extends BaseAdapter {
	private Context 					m_Context;
	private LayoutInflater 				m_inflater;
	private String[]      				m_arrayEditSms;
	public  Map<Integer,Integer> 		m_mapIcon;
	

	public AdapterEdit(Context context) {
		this.m_Context 			= context;
		this.m_inflater 		= LayoutInflater.from(m_Context);
		m_arrayEditSms			= m_Context.getResources().getStringArray(R.array.EditSms);
		
		initIcon();
	}
	
	/**
	 * Keys 0 through 8 give nine icons. getView unboxes m_mapIcon.get(position), so every position
	 * below the EditSms length needs a key here.
	 */
	private void initIcon(){
		m_mapIcon 			= new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.drawable.edit_leave_defense);
		m_mapIcon.put(1, R.drawable.edit_exit_defense);
		m_mapIcon.put(2, R.drawable.edit_stay_defense);
		m_mapIcon.put(3, R.drawable.edit_get_info);
		m_mapIcon.put(4, R.drawable.edit_cancel_alarm);
		m_mapIcon.put(5, R.drawable.edit_setting_info);	
		m_mapIcon.put(6, R.drawable.edit_switch_on);
		m_mapIcon.put(7, R.drawable.edit_switch_off);
		m_mapIcon.put(8, R.drawable.edit_search_log);	
	}
	@Override
	public int getCount() {
		return m_arrayEditSms.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for each call, so convertView is never reused.
		convertView = m_inflater.inflate(R.layout.item_msm_common_e, null);
		((ImageView)convertView.findViewById(R.id.iv_icon)).setImageResource(m_mapIcon.get(position));
		((TextView)convertView.findViewById(R.id.tv_name)).setText(m_arrayEditSms[position]);
		
		return convertView;
	}

}
