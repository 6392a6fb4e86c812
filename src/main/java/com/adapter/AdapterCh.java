/*
 * Lists m_s32Ch channel entries labelled "CH 1", "CH 2" and so on, and highlights the entry at
 * m_s32Select. Each item and id is simply its position.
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

public class AdapterCh extends BaseAdapter {

	private Context 			m_context;
	private LayoutInflater 		m_inflater;
	private int					m_s32Ch;
	/**
	 * Starts on the first channel. setSelect only changes this field, so the caller must refresh
	 * the list to repaint the highlight.
	 */
	private int					m_s32Select			=0;

	
	public AdapterCh(Context context, int ch) {
		this.m_context 			= context;
		this.m_inflater 		= LayoutInflater.from(m_context);
		this.m_s32Ch			= ch;
	}
	public void setSelect(int select){
		this.m_s32Select 		= select;
	}
	
	
	@Override
	public int getCount() {
		return m_s32Ch;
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
		
		// A new row is inflated on every call and convertView is ignored, so no state carries over
		// between rows.
		convertView = m_inflater.inflate(R.layout.item_ch, null);
		
		((TextView)convertView.findViewById(R.id.item_name)).setText("CH "+ (position+1) );
		ImageView imageView = (ImageView)convertView.findViewById(R.id.item_icon);
		
		// The selected row gets a fixed highlighted background, and every other row gets the
		// selector background.
		if (position == m_s32Select) {
			imageView.setBackgroundResource(R.drawable.video_page_sel);
		}else{
			imageView.setBackgroundResource(R.drawable.selector_video_page);
		}
				
		return convertView;
	}

}
