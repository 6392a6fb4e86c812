/*
 * Builds the same add-device rows as the NewDevInfo adapter, but for StructAddDevice items whose
 * values come from a string map. "DevType" picks the icon and the name, and "WlType" decides
 * whether "WlId" is shown as the address. The constructor loads the icon ids and names once, and
 * getView binds recycled rows. A click sends CMD_ADD with the row position to the listener.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructAddDevice;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterAddSmartDeviceEx extends BaseAdapter{

	private Context 					m_context;
	private LayoutInflater 				m_inflater;
	private List<StructAddDevice> 		m_listAddDevice;

	private AdapterCallBackListener		m_adapterCallBackListener;


	private int[] 						m_iconIds;
	private String[] 					m_arrayDeviceName;
	
	public static final int CMD_ADD 		= 1;
	
	public AdapterAddSmartDeviceEx(Context context, List<StructAddDevice> 	list, AdapterCallBackListener listener) {
		this.m_context 					= context;
		this.m_inflater 				= LayoutInflater.from(m_context);
		this.m_listAddDevice 			= list;
		this.m_adapterCallBackListener 	= listener;
		
		// Resource ids are copied into a plain array so the TypedArray can be recycled; a missing
		// entry becomes 0.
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
	public StructAddDevice getItem(int position) {
		return m_listAddDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StructAddDevice deviceInfo	= getItem(position);
		ViewCache viewCache			= null;
		
		// A new row is inflated only when convertView is null, and its child lookups are cached in
		// the tag for reuse.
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
		
		
		HashMap<String, String> mapData = deviceInfo.getMapData();
		// Both type fields are stored as strings and parsed to integers here, before they are used
		// as array indexes.
		int devType	= XmlDevice.getS32Value(mapData.get("DevType"));
		int wlType	= XmlDevice.getS32Value(mapData.get("WlType"));
		
		// For example, if DevType parses to 3 and there are at least 4 icons, icon 3 is used; a
		// larger type gets the generic alarm icon.
		if (devType < m_iconIds.length) {
			ivIcon.setImageResource(m_iconIds[devType]);
		}else{
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
		}
		

		if (devType < m_arrayDeviceName.length) {
			tvName.setText(m_arrayDeviceName[devType]);
		}else{
			tvName.setText(m_context.getString(R.string.all_sensor));
		}

		// The address is shown only for wireless types 0 and 3. Every other type sets an empty
		// string, which also clears text left from a recycled row.
		tvAddr.setText(wlType == 0 || wlType == 3 ? XmlDevice.getStrValue(mapData.get("WlId")) : "");
		
		if (deviceInfo.isAdd()){
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);
		}else{
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			// The position goes in the button's tag so a recycled button reports the row it is
			// currently bound to.
			btnAdd.setTag(position);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					if (m_adapterCallBackListener != null) {
						// The third argument is 1 here and 0 in the NewDevInfo adapter, so the
						// listener can tell the two sources apart.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, position, 1, 0);
					}
				}
			});
		}
		
		return convertView;
	}
	
	
	
	public class ViewCache{
		private ImageView	ivIcon;
		private TextView 	tvName;
		private TextView 	tvAddr;
		private TextView 	tvAdded;
		private Button 		btnAdd;
	}

}
