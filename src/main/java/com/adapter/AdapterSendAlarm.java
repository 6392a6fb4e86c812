/*
 * Builds a menu of alarm commands sent by SMS. The row count and text come from the SendSms string
 * array, and each row's icon comes from a selector resource keyed by position. Rows are inflated
 * fresh on each call.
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

public class AdapterSendAlarm extends BaseAdapter {
	private Context 					m_Context;
	private LayoutInflater 				m_inflater;
	private String[]      				m_strSendAlarm;
	public  Map<Integer,Integer> 		m_mapIcon;
	

	public AdapterSendAlarm(Context context) {
		this.m_Context 			= context;
		this.m_inflater 		= LayoutInflater.from(m_Context);
		m_strSendAlarm			= m_Context.getResources().getStringArray(R.array.SendSms);
		
		initIcon();
	}
	
	/**
	 * Keys 0 through 5 give six icons. getView unboxes the map value, so every position below the
	 * SendSms length needs a key here.
	 */
	private void initIcon(){
		m_mapIcon 			= new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.xml.send_leave_defense_selector);
		m_mapIcon.put(1, R.xml.send_exit_defense_selector);
		m_mapIcon.put(2, R.xml.send_stay_defense_selector);
		m_mapIcon.put(3, R.xml.send_get_info_selector);
		m_mapIcon.put(4, R.xml.send_cancel_alarm_selector);
		m_mapIcon.put(5, R.xml.send_setting_info_selector);	
	}
	@Override
	public int getCount() {
		return m_strSendAlarm.length;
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
		// A new view is inflated each time, so the selector state starts fresh for each row.
		convertView = m_inflater.inflate(R.layout.item_common_v, null);
		((ImageView)convertView.findViewById(R.id.iv_icon)).setImageResource(m_mapIcon.get(position));
		((TextView)convertView.findViewById(R.id.tv_name)).setText(m_strSendAlarm[position]);
		
		return convertView;
	}

}
