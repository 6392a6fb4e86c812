/*
 * Feeds a list view with one row per NewDevInfo in the caller's list, for devices that can be
 * added. The constructor reads the icon resource ids and the device-name strings once. getView
 * then picks an icon and a name by the device's type, shows its id, and shows either an "added"
 * label or an add button. Pressing the button sends CMD_ADD and the row position to the callback
 * listener. The list is held by reference, so getCount sees the caller's current size.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.NewDevInfo;
import com.sdspyalarmv2.R;

import java.util.List;

public class AdapterAddSmartDeviceAndroid extends BaseAdapter{

	private Context 					m_context;
	private LayoutInflater 				m_inflater;
	private List<NewDevInfo>			m_listAddDevice;

	private AdapterCallBackListener		m_adapterCallBackListener;

	private int[] 						m_iconIds;
	private String[] 					m_arrayDeviceName;
	
	public static final int CMD_ADD 		= 1;
	
	public AdapterAddSmartDeviceAndroid(Context context, List<NewDevInfo> 	list, AdapterCallBackListener listener) {
		this.m_context 					= context;
		this.m_inflater 				= LayoutInflater.from(m_context);
		this.m_listAddDevice 			= list;
		this.m_adapterCallBackListener 	= listener;
		
		// Icon ids are copied out of the typed array so the array can be recycled right away; an
		// entry with no resource becomes 0.
		TypedArray array = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_iconIds = new int[array.length()];
		for (int i=0; i<array.length(); i++) {
			m_iconIds[i] = array.getResourceId(i, 0);
		}	
		array.recycle();
		
		m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);
	}

	@Override
	public int getCount() {
		return m_listAddDevice.size();
	}

	@Override
	public NewDevInfo getItem(int position) {
		return m_listAddDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewDevInfo info		= getItem(position);
		ViewCache viewCache	= null;
		
		// Rows are recycled. A new view is inflated only when none is passed in, and its child
		// views are stored in the tag so later calls skip findViewById.
		if (convertView == null) {
			convertView 	= m_inflater.inflate(R.layout.item_ma_add_device, null);
			viewCache		= new ViewCache();
			viewCache.tvName= (TextView) convertView.findViewById(R.id.tv_name);
			viewCache.tvAddr= (TextView) convertView.findViewById(R.id.tv_addr);
			viewCache.tvAdded=(TextView) convertView.findViewById(R.id.tv_added);
			viewCache.btnAdd= (Button) convertView.findViewById(R.id.btn_add);
			viewCache.ivIcon= (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewCache);
		}else{
			viewCache	= (ViewCache) convertView.getTag();
		}

		final TextView tvName 	= viewCache.tvName;
		final TextView tvAddr 	= viewCache.tvAddr;
		final TextView tvAdded	= viewCache.tvAdded;
		final Button btnAdd		= viewCache.btnAdd;
		ImageView ivIcon		= viewCache.ivIcon;
		
		int type = info.getType();
		// The type indexes the icon table directly. For example, with 5 icons, type 4 gets the
		// last icon and type 5 or more falls back to the generic alarm icon.
		if (type < m_iconIds.length) {
			ivIcon.setImageResource(m_iconIds[type]);
		}else{
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
		}
		

		// The same index picks the name, and types beyond the name array show the generic sensor
		// text.
		if (type < m_arrayDeviceName.length) {
			tvName.setText(m_arrayDeviceName[type]);
		}else{
			tvName.setText(m_context.getString(R.string.all_sensor));
		}
		
		String id = info.getId();
		tvAddr.setText(TextUtils.isEmpty(id) ? "" : id);
		
		if (info.isAdded()) {
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}else{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position is stored on the button because rows are recycled. The click handler
			// reads the tag when clicked, so it reports the row bound most recently.
			btnAdd.setTag(position);
			
			btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					if (m_adapterCallBackListener != null) {
						// The last two arguments are fixed at 0 for this adapter.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, position, 0, 0);
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's child views and is kept as that row's tag.
	 */
	public class ViewCache{
		private ImageView	ivIcon;
		private TextView 	tvName;
		private TextView 	tvAddr;
		private TextView 	tvAdded;
		private Button 		btnAdd;
	}

}
