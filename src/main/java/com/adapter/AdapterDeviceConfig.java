/*
 * Shows a main panel's sub-devices, one row per StructMainPanelParaMux, with the zone number, a
 * name and a code. Each entry's device type chooses which pair of getters fills the name and the
 * code.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

public class AdapterDeviceConfig extends BaseAdapter {
	private LayoutInflater 						m_inflater;
	private ArrayList<StructMainPanelParaMux> 	m_listMainPanelParaMux;

	public AdapterDeviceConfig(Context context, ArrayList<StructMainPanelParaMux> listMainPanelParaMux){
		this.m_inflater 		= LayoutInflater.from(context);
		// A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
		if (listMainPanelParaMux == null) {
			m_listMainPanelParaMux	= new ArrayList<StructMainPanelParaMux>();
		}else{
			m_listMainPanelParaMux 	= listMainPanelParaMux;
		}
	}

	@Override
	public int getCount() {
		return m_listMainPanelParaMux.size();
	}
	@Override
	public Object getItem(int position) {
		return m_listMainPanelParaMux.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row. So a type other than 1, 2 or 3 leaves the name and code
		// as the layout defaults, not text from another row.
		convertView = m_inflater.inflate(R.layout.item_ma_sub_device, null);
		TextView tvNum 	= (TextView)convertView.findViewById(R.id.tv_num);
		TextView tvName	= (TextView)convertView.findViewById(R.id.tv_name);
		TextView tvCode	= (TextView)convertView.findViewById(R.id.tv_code);
		
		tvNum.setText(""+  m_listMainPanelParaMux.get(position).getZoneNum());
		
		int type = m_listMainPanelParaMux.get(position).getDevType();
		// Type 1 shows the zone name and ID, type 2 the remote's, and type 3 the switch's.
		if (type == 1) {
			tvName.setText(m_listMainPanelParaMux.get(position).getZoneName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getZoneID());
		}else if (type == 2) {
			tvName.setText(m_listMainPanelParaMux.get(position).getRemoteName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getRemoteID());
		}else if (type == 3) {
			tvName.setText(m_listMainPanelParaMux.get(position).getSwitchName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getSwitchID());
		}
		
		return convertView;
	}

}
