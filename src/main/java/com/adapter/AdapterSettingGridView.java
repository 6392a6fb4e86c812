/*
 * Fills a settings grid whose cell count comes from the GvSettingTitles string array, pairing each
 * title with an icon looked up by position in a fixed map. The constructor loads the titles and
 * then builds the map, so both are ready before the first getView call.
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

public class AdapterSettingGridView extends BaseAdapter{

	private LayoutInflater m_inflater;
	private Context m_context;
	private String[] m_arraySetting;//用于存储设置子项的的名称

	/**
	 * Maps grid position to drawable id for keys 0 through 11. getView unboxes the looked-up
	 * value, so the title array must not have more positions than this map has keys; a missing key
	 * yields null and the unboxing throws.
	 */
	private Map<Integer, Integer> m_mapIcon;

	public AdapterSettingGridView(Context context)
	{
		this.m_context = context;
		this.m_inflater = LayoutInflater.from(m_context);

		m_arraySetting = context.getResources().getStringArray(R.array.GvSettingTitles);
		initIcon();
	}

	private void initIcon()
	{
		m_mapIcon = new HashMap<>();
		m_mapIcon.put(0, R.drawable.setting_center);
		m_mapIcon.put(1, R.drawable.setting_network);
		m_mapIcon.put(2, R.drawable.setting_system);
		m_mapIcon.put(3, R.drawable.setting_phone);
		m_mapIcon.put(4, R.drawable.setting_wireless);
		m_mapIcon.put(5, R.drawable.setting_zone);
		m_mapIcon.put(6, R.drawable.setting_rfid);
		m_mapIcon.put(7, R.drawable.setting_alarm);
		m_mapIcon.put(8, R.drawable.setting_gprs);
		m_mapIcon.put(9, R.drawable.setting_protection);
		m_mapIcon.put(10, R.drawable.setting_email);
		m_mapIcon.put(11,R.drawable.setting_time);
	}

	@Override
	public int getCount() {
		return m_arraySetting.length;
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

		// A fresh row is inflated on every call, so convertView is never reused and each cell
		// reads its icon and title by position directly.
		convertView = m_inflater.inflate(R.layout.item_common_v, null);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		iconView.setImageResource(m_mapIcon.get(position));
		nameView.setText(m_arraySetting[position]);
        return convertView;

	}

}
