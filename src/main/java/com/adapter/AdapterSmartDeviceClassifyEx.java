/*
 * Builds the rows of a smart-device list in which each entry is either a type header or a device
 * row, and reports user actions to an AdapterCallBackListener as a command code plus three
 * integers. getView picks a layout from the item's view type and its DevType value, fills in the
 * name, wireless id and icon, and shows signal, battery, switch or curtain controls. Each
 * interactive view stores its device type, list position and channel or control code in view tags.
 * The shared listeners below read these tags back, so getView must set them before any touch can
 * arrive. The list can be swapped later through notifyDataSetChanged(List).
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

public class AdapterSmartDeviceClassifyEx extends BaseAdapter  {
	/**@remark 点击回调*/
	public final static int CMD_ONCLICK = 0;
	/**@remark 长按回调*/
	public final static int CMD_ONLONG_CLICK = 1;
	/**@remark 打开点击回调*/
	public final static int CMD_ONCLICK_OPEN = 2;
	/**@remark 关闭点击回调*/
	public final static int CMD_ONCLICK_CLOSE = 3;
	/**@remark 上升点击回调*/
	public final static int CMD_ONCLICK_UP = 4;
	/**@remark 下降点击回调*/
	public final static int CMD_ONCLICK_DOWN = 5;
	/**@remark 图标点击*/
	public final static int CMD_ONCLICK_ICON = 6;
	/**@remark 三路灯*/
	public final static int CMD_ONCLICK_THREE_LED = 7;
	/**@remark 电器开关开关状态变化*/
	public final static int CMD_ONCHANGE_SWITCH = 8;
	/**@remark 灯开关变化*/
	public final static int CMD_ONCHANGE_LIGHT = 9;
	/**@remark 窗帘回调*/
	public final static int CMD_ONCHANGE_CURTAIN = 10;
	/**
	 * Row views are inflated from the context's layout inflater on every getView call.
	 */
	private LayoutInflater m_inflater;
	/**
	 * Backs getCount, getItem and getView, and is replaced by reference in
	 * notifyDataSetChanged(List).
	 */
	private List<StructDeviceClassify> m_listTypeDevice;  //设备列表
	/**
	 * May be null; each listener checks it before calling, so rows still render without a
	 * callback.
	 */
	private AdapterCallBackListener m_adapterCallBackListener;
	/**@remark 设备名称, 设备类型名*/
	private String[] m_arrayDeviceName;
	/**
	 * Icon resource ids taken from R.array.DeviceIcon and indexed by DevType; any type at or past
	 * its length falls back to device_wlalarm_on.
	 */
	private int[] m_arrayIconOnStatusIds;
	
	/**
	 * Reads the name and icon arrays once, so getView only indexes plain Java arrays.
	 */
	public AdapterSmartDeviceClassifyEx(Context context, List<StructDeviceClassify> listTypeDevice, AdapterCallBackListener callBackListener) {
		m_inflater = LayoutInflater.from(context); 
		m_listTypeDevice = listTypeDevice;
		m_adapterCallBackListener = callBackListener;
		//加载设备名称
    	m_arrayDeviceName = context.getResources()
    			             .getStringArray(R.array.SmartDeviceText);
    	//更具类型加载设备图标
    	TypedArray typedArray = context. getResources().obtainTypedArray(R.array.DeviceIcon); 
		int[] icons = new int[typedArray.length()];
		for(int i = 0 ; i < typedArray.length(); i ++) { 
			icons[i] = typedArray.getResourceId(i, 0);
		}
		// The TypedArray has to be recycled after its ids are read; the same pattern repeats for
		// each array below.
		typedArray.recycle();
		//更据类型加载开状态图标
		TypedArray typedArrayOnStatus = context.getResources()
                                                    .obtainTypedArray(R.array.DeviceIcon);
		// Only this id array is kept in a field, and it is the one getView uses for every device
		// icon.
		m_arrayIconOnStatusIds = new int[typedArrayOnStatus.length()];
		for(int i = 0; i < typedArrayOnStatus.length(); i++) {
			m_arrayIconOnStatusIds[i] = typedArrayOnStatus.getResourceId(i, 0);
		}
		typedArrayOnStatus.recycle();
		//更据类型加载关状态图标
		TypedArray typedArrayOffStatus = context.getResources()
                                                     .obtainTypedArray(R.array.DeviceIconOffStatus);
		int[] arrayIconOffStatusIds = new int[typedArrayOffStatus.length()];
		for(int i = 0; i < typedArrayOffStatus.length(); i++) {
			arrayIconOffStatusIds[i] = typedArrayOffStatus.getResourceId(i, 0);
		}
		typedArrayOffStatus.recycle();
	}
	
	@Override
	public int getCount() {
		// One row per list entry, headers included.
		return m_listTypeDevice.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for a position at or past the end of the list.
		StructDeviceClassify struct = null;
		if(position < m_listTypeDevice.size()) {
			struct = m_listTypeDevice.get(position);
		}
		return  struct;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Tells the ListView how many distinct row layouts to expect when it recycles views.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Passes the item's own type through; getView treats 0 as a header row and any other value
		// as a device row.
		return m_listTypeDevice.get(position).getType();
	}
	
	/**
	 * Swaps in the new list before the refresh so the ListView queries the new data.
	 */
	public void notifyDataSetChanged(List<StructDeviceClassify> listTypeDevice) {
		m_listTypeDevice = listTypeDevice;
        notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is built from the item's devMap, whose String values go through the XmlDevice
		// helpers.
		StructDeviceClassify struct = m_listTypeDevice.get(position);
		View view = null;
		ImageView imgViewIconName = null;
		HashMap<String, Object> devMap = struct.getDevMap();
		// DevType selects both the row layout below and the index into the name and icon arrays.
		int nDevType = XmlDevice.getS32Value((String)devMap.get("DevType"));
		int type = getItemViewType(position);
		if(type == 0) {
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			// The header text is clamped to the last name entry, e.g. with 10 names a DevType of
			// 12 shows index 9.
			TextView textViewName = (TextView)view.findViewById(R.id.tv_name);
			//显示设备类型
			textViewName.setText( (nDevType < m_arrayDeviceName.length) ? m_arrayDeviceName[nDevType] : m_arrayDeviceName[m_arrayDeviceName.length-1]);
			
		} else {  
			// Types 8, 7/17/19/20/21 and 0 get control layouts; any other type gets the plain text
			// row with signal and battery indicators.
			switch (nDevType) {
				default: {
					view = m_inflater.inflate(R.layout.item_smart_device_text, null);
					// 添加控件
					TextView textViewName = (TextView)view.findViewById(R.id.tv_name);
					TextView textViewWlid = (TextView)view.findViewById(R.id.tv_wlid);
					// The icon view is looked up in every branch because each layout defines
					// iv_icon.
					imgViewIconName = (ImageView)view.findViewById(R.id.iv_icon);
					//参数赋值
					textViewName.setText(XmlDevice.getStrValue((String)devMap.get("Name")));
					textViewWlid.setText(XmlDevice.getStrValue((String)devMap.get("WlId")));
					//显示设备图标
					imgViewIconName.setImageResource(nDevType < m_arrayIconOnStatusIds.length ? m_arrayIconOnStatusIds[nDevType] : R.drawable.device_wlalarm_on);
					// Only the first channel map is read here; both indicators stay hidden unless
					// it has the matching key.
					if(devMap.containsKey("Sn")) {
		        		@SuppressWarnings("unchecked")
		        		List<HashMap<String, Object>> sn = (List<HashMap<String, Object>>)devMap.get("Sn");
		        		if(sn != null && sn.size() > 0) {
		        			HashMap<String, Object> mapSn = sn.get(0);
		        			if(mapSn.containsKey("Signal")) {
		        				ImageView iv = (ImageView)view.findViewById(R.id.iv_signal);
		        				iv.setVisibility(View.VISIBLE);
		        				int nSignal = XmlDevice.getS32Value((String)mapSn.get("Signal"));
		        				// Signal is bucketed in steps of 32, e.g. 100 gives wifi_04, 70
		        				// gives wifi_03, 40 gives wifi_02, 5 gives wifi_01, and 0 or less
		        				// gives wifi_not_connect.
		        				if(nSignal > 96) {
		        					iv.setImageResource(R.drawable.wifi_04);
		        				} else if(nSignal > 64) {
		        					iv.setImageResource(R.drawable.wifi_03);
		        				} else if(nSignal > 32) {
		        					iv.setImageResource(R.drawable.wifi_02);
		        				} else if(nSignal > 0) {
		        					iv.setImageResource(R.drawable.wifi_01);
		        				} else {
		        					iv.setImageResource(R.drawable.wifi_not_connect);
		        				}
		        			}

		        			if(mapSn.containsKey("Battery")) {
		        				ImageView iv = (ImageView)view.findViewById(R.id.iv_battery);
		        				iv.setVisibility(View.VISIBLE);
		        				int nBattery = XmlDevice.getS32Value((String)mapSn.get("Battery"));
		        				// Keeps the low byte and its top three bits, giving 0 to 7, e.g.
		        				// 200 becomes 6 (battery_4), 100 becomes 3 (battery_3) and 31
		        				// becomes 0 (battery_0).
		        				nBattery = (nBattery & 0xff) >> 5;
		        				if(nBattery > 3) {
		        					iv.setImageResource(R.drawable.battery_4);
		        				} else  if(nBattery > 2) {
		        					iv.setImageResource(R.drawable.battery_3);
		        				} else  if(nBattery > 1) {
		        					iv.setImageResource(R.drawable.battery_2);
		        				} else  if(nBattery > 0) {
		        					iv.setImageResource(R.drawable.battery_1);
		        				} else {
		        					iv.setImageResource(R.drawable.battery_0);
		        				}
		        			}
		        		}
		        	}					
					break;
				}
				// Curtain rows have three buttons, all wired to m_onClickListener and identified
				// through their tags.
				case 8: {//窗帘控制器
					view = m_inflater.inflate(R.layout.item_smart_device_curtain, null);
					TextView textViewName = (TextView)view.findViewById(R.id.tv_name);
					TextView textViewWlid = (TextView)view.findViewById(R.id.tv_wlid);
					imgViewIconName = (ImageView)view.findViewById(R.id.iv_icon);
					textViewName.setText(XmlDevice.getStrValue((String)devMap.get("Name")));
					textViewWlid.setText(XmlDevice.getStrValue((String)devMap.get("WlId")));
					//显示设备图标
					imgViewIconName.setImageResource(nDevType < m_arrayIconOnStatusIds.length ? m_arrayIconOnStatusIds[nDevType] : R.drawable.device_wlalarm_on);
					ImageButton btnSwitch_1 = (ImageButton)ViewUtil.setViewListener(view, R.id.btn_smart_swith_1, m_onClickListener);
					ImageButton btnSwitch_2 = (ImageButton)ViewUtil.setViewListener(view, R.id.btn_smart_swith_2, m_onClickListener);
					ImageButton btnSwitch_3 = (ImageButton)ViewUtil.setViewListener(view, R.id.btn_smart_swith_3, m_onClickListener);
					// Type tag 8 routes clicks to the curtain branch of m_onClickListener.
					btnSwitch_1.setTag(R.id.sbtn_smart_dev_type, 8);
					btnSwitch_2.setTag(R.id.sbtn_smart_dev_type, 8);
					btnSwitch_3.setTag(R.id.sbtn_smart_dev_type, 8);
					btnSwitch_1.setTag(R.id.smart_dev_position, position);
					btnSwitch_2.setTag(R.id.smart_dev_position, position);
					btnSwitch_3.setTag(R.id.smart_dev_position, position);
					// These control codes go unchanged into the callback's third argument: 1 for
					// the first button, 3 for the second and 2 for the third.
					btnSwitch_1.setTag(R.id.smart_dev_ctrl, 1);
					btnSwitch_2.setTag(R.id.smart_dev_ctrl, 3);
					btnSwitch_3.setTag(R.id.smart_dev_ctrl, 2);
					break;
				}
					/* 灯 */
				case 7:
				// Every light type shares one layout and is tagged as type 7, so
				// m_onChangedListener handles them the same way.
				case 17:
				case 19:
				case 20:
				case 21: {
					view = m_inflater.inflate(R.layout.item_smart_device_light, null);
					TextView textViewName = (TextView)view.findViewById(R.id.tv_name);
					TextView textViewWlid = (TextView)view.findViewById(R.id.tv_wlid);
					imgViewIconName = (ImageView)view.findViewById(R.id.iv_icon);
					textViewName.setText(XmlDevice.getStrValue((String)devMap.get("Name")));
					textViewWlid.setText(XmlDevice.getStrValue((String)devMap.get("WlId")));
					//显示设备图标
					imgViewIconName.setImageResource(nDevType < m_arrayIconOnStatusIds.length ? m_arrayIconOnStatusIds[nDevType] : R.drawable.device_wlalarm_on);
					//灯开关状态及进行调光
					LinearLayout llSwithGroup  = (LinearLayout)view.findViewById(R.id.ll_swith_group);
					SlipButton switch_light_1 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_1);
					SlipButton switch_light_2 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_2);
					SlipButton switch_light_3 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_3);
					// The switches report changes through m_onChangedListener, which needs the
					// type, position and channel tags set here.
					switch_light_1.setOnChangedListener(m_onChangedListener);
					switch_light_2.setOnChangedListener(m_onChangedListener);
					switch_light_3.setOnChangedListener(m_onChangedListener);
					switch_light_1.setTag(R.id.sbtn_smart_dev_type, 7);
					switch_light_2.setTag(R.id.sbtn_smart_dev_type, 7);
					switch_light_3.setTag(R.id.sbtn_smart_dev_type, 7);
					switch_light_1.setTag(R.id.smart_dev_position, position);
					switch_light_2.setTag(R.id.smart_dev_position, position);
					switch_light_3.setTag(R.id.smart_dev_position, position);
					// Each channel map supplies one switch's OnOffStatus; a value of 1 means on,
					// anything else means off.
					if(devMap.containsKey("Sn")) {
		        		@SuppressWarnings("unchecked")
		        		List<HashMap<String, Object>> sn = (List<HashMap<String, Object>>)devMap.get("Sn");
		        		if(sn != null && sn.size() > 0) {
		        			int nSize = sn.size();
		        			// One to three channels fill that many switches, and more than three
		        			// hides the whole switch group.
		        			switch (nSize) {
							case 1: {
								HashMap<String, Object> mapSn1 = sn.get(0);
								//通道状态
			        			switch_light_1.setTag(R.id.smart_dev_sn, 0);
			        			int nOnOffStatus = XmlDevice.getS32Value((String) mapSn1.get("OnOffStatus"));
			        			switch_light_1.setSelect(nOnOffStatus == 1 ? true : false);
			        			// INVISIBLE rather than GONE keeps the unused switches' space, so
			        			// the remaining switch stays in place.
			        			switch_light_2.setVisibility(View.INVISIBLE);
			        			switch_light_3.setVisibility(View.INVISIBLE);
			        			break;
							}
							case 2: {
								HashMap<String, Object> mapSn1 = sn.get(0);
								//通道状态
			        			switch_light_1.setTag(R.id.smart_dev_sn, 0);
			        			int nOnOffStatus = XmlDevice.getS32Value((String) mapSn1.get("OnOffStatus"));
			        			switch_light_1.setSelect(nOnOffStatus == 1 ? true : false);
			        			
			        			HashMap<String, Object> mapSn2 = sn.get(1);
			        			//通道状态
			        			switch_light_2.setTag(R.id.smart_dev_sn, 1);
			        			nOnOffStatus = XmlDevice.getS32Value((String) mapSn2.get("OnOffStatus"));
			        			switch_light_2.setSelect(nOnOffStatus == 1 ? true : false);
			        			
			        			switch_light_3.setVisibility(View.INVISIBLE);
			        			break;
							}
							case 3: {
								HashMap<String, Object> mapSn1 = sn.get(0);
								//通道状态
			        			switch_light_1.setTag(R.id.smart_dev_sn, 0);
			        			int nOnOffStatus = XmlDevice.getS32Value((String) mapSn1.get("OnOffStatus"));
			        			switch_light_1.setSelect(nOnOffStatus == 1 ? true : false);
			        			
			        			HashMap<String, Object> mapSn2 = sn.get(1);
			        			//通道状态
			        			switch_light_2.setTag(R.id.smart_dev_sn, 1);
			        			nOnOffStatus = XmlDevice.getS32Value((String) mapSn2.get("OnOffStatus"));
			        			switch_light_2.setSelect(nOnOffStatus == 1 ? true : false);
			        			
			        			HashMap<String, Object> mapSn3 = sn.get(2);
			        			//通道状态
			        			switch_light_3.setTag(R.id.smart_dev_sn, 2);
			        			nOnOffStatus = XmlDevice.getS32Value((String) mapSn3.get("OnOffStatus"));
			        			switch_light_3.setSelect(nOnOffStatus == 1 ? true : false);
								break;
							}
		        			default:
		        				// With more than three channels, no switch for this light type is
		        				// shown.
		        				llSwithGroup.setVisibility(View.GONE);
								break;
							}
		        		} else {
		        			// A present but empty Sn list also hides the switch group.
		        			llSwithGroup.setVisibility(View.GONE);
		        		}
		        	} else {
		        		llSwithGroup.setVisibility(View.GONE);
		        	}
					break;
				}
				// Appliance switches reuse the light layout but are tagged 0, so their changes are
				// reported as CMD_ONCHANGE_SWITCH.
				case 0: {//电器智能开关
					view = m_inflater.inflate(R.layout.item_smart_device_light, null);
					TextView textViewName = (TextView)view.findViewById(R.id.tv_name);
					TextView textViewWlid = (TextView)view.findViewById(R.id.tv_wlid);
					imgViewIconName = (ImageView)view.findViewById(R.id.iv_icon);
					textViewName.setText(XmlDevice.getStrValue((String)devMap.get("Name")));
					textViewWlid.setText(XmlDevice.getStrValue((String)devMap.get("WlId")));
					//显示设备图标
					imgViewIconName.setImageResource(nDevType < m_arrayIconOnStatusIds.length ? m_arrayIconOnStatusIds[nDevType] : R.drawable.device_wlalarm_on);
					
					LinearLayout llSwithGroup  = (LinearLayout)view.findViewById(R.id.ll_swith_group);
					SlipButton switch_type_1 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_1);
					SlipButton switch_type_2 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_2);
					SlipButton switch_type_3 = (SlipButton)view.findViewById(R.id.sbtn_smart_swith_3);
					switch_type_1.setOnChangedListener(m_onChangedListener);
					switch_type_2.setOnChangedListener(m_onChangedListener);
					switch_type_3.setOnChangedListener(m_onChangedListener);
					switch_type_1.setTag(R.id.sbtn_smart_dev_type, 0);
					switch_type_2.setTag(R.id.sbtn_smart_dev_type, 0);
					switch_type_3.setTag(R.id.sbtn_smart_dev_type, 0);
					switch_type_1.setTag(R.id.smart_dev_position, position);
					switch_type_2.setTag(R.id.smart_dev_position, position);
					switch_type_3.setTag(R.id.smart_dev_position, position);
					//名称设备
					LinearLayout llSwithNameGroup = (LinearLayout)view.findViewById(R.id.ll_switch_name_group);
					TextView tvSwithName1 = (TextView)view.findViewById(R.id.tv_smart_switch_name_1);
					TextView tvSwithName2 = (TextView)view.findViewById(R.id.tv_smart_switch_name_2);
					TextView tvSwithName3 = (TextView)view.findViewById(R.id.tv_smart_switch_name_3);
					if(devMap.containsKey("Sn")) {
		        		@SuppressWarnings("unchecked")
		        		List<HashMap<String, Object>> sn = (List<HashMap<String, Object>>)devMap.get("Sn");
		        		if(sn != null && sn.size() > 0) {
		        			int nSize = sn.size();
		        			switch (nSize) {
		        			// Each size branch sets switches and names for the same number of
		        			// channels, at most three.
		        			case 1: {
		        				HashMap<String, Object> mapSn1 = sn.get(0);
		        				//通道状态
		        				switch_type_1.setTag(R.id.smart_dev_sn, 0);
		        				int nOnOffStatus = XmlDevice.getS32Value((String) mapSn1.get("OnOffStatus"));
		        				switch_type_1.setSelect(nOnOffStatus == 1 ? true : false);
		        				switch_type_2.setVisibility(View.INVISIBLE);
		        				switch_type_3.setVisibility(View.INVISIBLE);
		        				
		        				//通道名称
		        				if(mapSn1.containsKey("NodeName")) {
		        					llSwithNameGroup.setVisibility(View.VISIBLE);
		        					tvSwithName1.setText(XmlDevice.getStrValue((String)mapSn1.get("NodeName")));
		        				}
		        				break;
		        			}
		        			case 2: {
		        				HashMap<String, Object> mapSn1 = sn.get(0);
		        				//通道状态
		        				switch_type_1.setTag(R.id.smart_dev_sn, 0);
		        				int nOnOffStatus = XmlDevice.getS32Value((String) mapSn1.get("OnOffStatus"));
		        				switch_type_1.setSelect(nOnOffStatus == 1 ? true : false);

		        				HashMap<String, Object> mapSn2 = sn.get(1);
		        				//通道状态
		        				switch_type_2.setTag(R.id.smart_dev_sn, 1);
		        				nOnOffStatus = XmlDevice.getS32Value((String) mapSn2.get("OnOffStatus"));
		        				switch_type_2.setSelect(nOnOffStatus == 1 ? true : false);
		        				switch_type_3.setVisibility(View.INVISIBLE);

		        				//通道名称
		        				if(mapSn1.containsKey("NodeName")) {
		        					llSwithNameGroup.setVisibility(View.VISIBLE);
		        					String strNodeName1 = XmlDevice.getStrValue((String)mapSn1.get("NodeName"));
		        					String strNodeName2 = XmlDevice.getStrValue((String)mapSn2.get("NodeName"));
		        					tvSwithName1.setText(strNodeName1);
		        					tvSwithName2.setText(strNodeName2);
		        				}
		        				break;
		        			}
		        			// From three to eight channels, only the first three appear as
		        			// switches and names.
		        			case 3:
		        			case 4:
		        			case 5:
		        			case 6:
		        			case 7:
		        			case 8: {
		        				HashMap<String, Object> mapSn1 = sn.get(0);
		        				//通道状态
		        				switch_type_1.setTag(R.id.smart_dev_sn, 0);
		        				int nOnOffStatus = XmlDevice.getS32Value((String) mapSn1.get("OnOffStatus"));
		        				switch_type_1.setSelect(nOnOffStatus == 1 ? true : false);

		        				HashMap<String, Object> mapSn2 = sn.get(1);
		        				//通道状态
		        				switch_type_2.setTag(R.id.smart_dev_sn, 1);
		        				nOnOffStatus = XmlDevice.getS32Value((String) mapSn2.get("OnOffStatus"));
		        				switch_type_2.setSelect(nOnOffStatus == 1 ? true : false);
		        				
		        				HashMap<String, Object> mapSn3 = sn.get(2);
		        				//通道状态
		        				switch_type_3.setTag(R.id.smart_dev_sn, 2);
		        				nOnOffStatus = XmlDevice.getS32Value((String) mapSn3.get("OnOffStatus"));
		        				switch_type_3.setSelect(nOnOffStatus == 1 ? true : false);
		        				
		        				//通道名称
		        				if(mapSn1.containsKey("NodeName")) {
		        					llSwithNameGroup.setVisibility(View.VISIBLE);
		        					String strNodeName1 = XmlDevice.getStrValue((String)mapSn1.get("NodeName"));
		        					String strNodeName2 = XmlDevice.getStrValue((String)mapSn2.get("NodeName"));
		        					String strNodeName3 = XmlDevice.getStrValue((String)mapSn3.get("NodeName"));
		        					tvSwithName1.setText(strNodeName1);
		        					tvSwithName2.setText(strNodeName2);
		        					tvSwithName3.setText(strNodeName3);
		        				}
		        				break;
		        			}
		        			// More than eight channels hides the switch group.
		        			default:
		        				llSwithGroup.setVisibility(View.GONE);
		        				break;
		        			}
		        		} else {
		        			llSwithGroup.setVisibility(View.GONE);
		        		}
		        	} else {
		        		llSwithGroup.setVisibility(View.GONE);
		        	}
					break;
				}
			}
			// Runs for every device row after the type switch, so a tap on the row itself works
			// for every type.
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.layout_smart_device);
			ll.setTag(R.id.sbtn_smart_dev_type, nDevType);
			ll.setTag(R.id.smart_dev_position, position);
			// A long press reports CMD_ONLONG_CLICK and a short tap reports CMD_ONCLICK, each with
			// the row's position.
			ll.setOnLongClickListener(m_onItemLongClickListener);
			ll.setOnClickListener(m_onItemClickListener);
		}
		return view;
	}
	
	/**@remark 电器设备开关滑动回调*/
	SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener() {
		// Converts a switch flip into CMD_ONCHANGE_SWITCH or CMD_ONCHANGE_LIGHT with the row
		// position, 1 for on or 2 for off, and the channel index.
		@Override
		public void OnChanged(View view, boolean checkedState) {
			if(m_adapterCallBackListener != null) {
				// The type tag is 0 or 7 as set in getView; any other value sends no callback.
				int type = (Integer)view.getTag(R.id.sbtn_smart_dev_type);
				switch (type) {
					case 0: {
						int nPosition = (Integer)view.getTag(R.id.smart_dev_position);
				    	int sn = (Integer)view.getTag(R.id.smart_dev_sn);
				    	// A flip to on for channel 1 of row 4 sends (CMD_ONCHANGE_SWITCH, 4, 1,
				    	// 1).
				    	if(checkedState) { //通道开
				    		if(m_adapterCallBackListener != null) {
								m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, nPosition, 1, sn);
							} 
						} else { //通道关
							if(m_adapterCallBackListener != null) {
								m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, nPosition, 2, sn);
							}
						}
						break;
					}
					case 7: 
					{
						// The light path reads the same tags as the switch path and differs only
						// in its command code.
						int nPosition = (Integer)view.getTag(R.id.smart_dev_position);
						int sn = (Integer)view.getTag(R.id.smart_dev_sn);
						if(checkedState) { //通道开
							if(m_adapterCallBackListener != null) {
								m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, nPosition, 1, sn);
							} 
						} else { //通道关
							if(m_adapterCallBackListener != null) {
								m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, nPosition, 2, sn);
							}
						}
						break;
					}
					default:
						break;
				}		
			}
		}
	};
	
    View.OnLongClickListener m_onItemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Only the position tag is needed, because every long press sends the same command.
			int nPosition = (Integer)v.getTag(R.id.smart_dev_position);
			if(m_adapterCallBackListener != null) {
				m_adapterCallBackListener.onListenerCallBack(CMD_ONLONG_CLICK, nPosition, 0, 0);
			}
			// Returning true consumes the long press, so Android does not also run the row's click
			// listener for it.
			return true;
		}
	};
    
    /**@remark 窗帘控制器按钮点击回调*/
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In this adapter only the curtain buttons register this listener, and they carry type
			// tag 8.
			int type = (Integer)v.getTag(R.id.sbtn_smart_dev_type);
			switch (type) {
			case 8: {
				int position = (Integer)v.getTag(R.id.smart_dev_position);
				// The control code (1, 3 or 2) identifies which of the three curtain buttons was
				// pressed.
				int nCurtainCtrl = (Integer)v.getTag(R.id.smart_dev_ctrl);
				if(m_adapterCallBackListener != null) {
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_CURTAIN, position, nCurtainCtrl, 0);
				}
				break;
			}
			default: {
				// Any other type tag falls back to a plain CMD_ONCLICK for the tagged position.
				int position = (Integer)v.getTag(R.id.smart_dev_position);
				if(m_adapterCallBackListener != null) {
					m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, position, 0, 0);
				}
				break;
			}
			}
		}
	};
	
	/**
	 * Row tap handler set on layout_smart_device; it reads the position tag from getView and sends
	 * CMD_ONCLICK with zero for both extra arguments.
	 */
	View.OnClickListener m_onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag(R.id.smart_dev_position);
			if(m_adapterCallBackListener != null) {
				m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, position, 0, 0);
			}
		}
	};
}
