/*
 * Supplies an eight-cell list of send-switch buttons for channels 5 to 8: four on cells followed
 * by four off cells. Each is built from the shared item layout with a label and an icon selector.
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

public class AdapterSendSwitch2 extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private Context m_Context;

	public AdapterSendSwitch2(Context context)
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
		// A new row is inflated on every call and convertView is ignored.
		convertView = m_inflater.inflate(R.layout.item_common_v, null);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		// On cells add 5 (position 0 gives 5) and off cells add 1 (position 4 gives 5), so both
		// halves number channels 5..8. For example, position 6 shows the off label followed by 7.
		if(position<4)
		{
			nameView.setText(m_Context.getString(R.string.send_switch_on) + (position+5));
			iconView.setImageResource(R.xml.send_switch_on_selector);
		}else
		{
			nameView.setText(m_Context.getString(R.string.send_switch_off) + (position+1));
			iconView.setImageResource(R.xml.send_switch_off_selector);
		}

        return convertView;

	}

}
