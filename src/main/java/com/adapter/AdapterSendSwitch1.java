/*
 * Supplies an eight-cell list of send-switch buttons. The first four cells show the on string and
 * on selector, and the last four show the off string and off selector, each numbered 1 to 4.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdspyalarmv2.R;

public class AdapterSendSwitch1 extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private Context m_Context;

	public AdapterSendSwitch1(Context context)
	{

		this.m_Context = context;
		this.m_inflater = LayoutInflater.from(m_Context);
	}

	@Override
	public int getCount() {
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceType")
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is ignored, so no row is recycled.
		convertView = m_inflater.inflate(R.layout.item_common_v, null);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		// Positions 0..3 append position+1 and positions 4..7 append position-3, so both halves
		// count 1..4. For example, position 5 shows the off label followed by 2.
		if(position<4)
		{
			nameView.setText(m_Context.getString(R.string.send_switch_on) + (position+1));
			iconView.setImageResource(R.xml.send_switch_on_selector);
		}else
		{
			nameView.setText(m_Context.getString(R.string.send_switch_off) + (position-3));
			iconView.setImageResource(R.xml.send_switch_off_selector);
		}

        return convertView;

	}

}
