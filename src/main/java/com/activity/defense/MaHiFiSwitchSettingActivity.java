/*
 * Lists the switch sub-devices of one host device, grouped by device type, and lets the user add,
 * rename, delete and toggle them. Every request is an XML message built by XmlDevice.setSimplePara
 * and sent through NetManage.reqTap. Replies come back to m_handler as message 4660, and the last
 * label of the parsed document picks the branch. The device list arrives in pages that build up in
 * m_listAreaDev, and m_listData is rebuilt from it after each page. A successful switch change is
 * confirmed not by the CtrlDev reply but by the ACTION_SUB_DEV_ALARM_JSON broadcast, which writes
 * the new OnOffStatus values into the stored maps.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MaHiFiSwitchSettingActivity extends MaBaseActivity {
	/**
	 * Host device id from the starting intent. It goes into every request and is compared with the
	 * broadcast's "Id".
	 */
	private String m_strDevId;
	private long m_s64DevType;
	/**
	 * Number of device entries received so far in the current paged fetch. It is also the offset
	 * of the next page request, and it resets when a reply reports offset 0.
	 */
	private int m_s32Offset;
	
	private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
	/**
	 * Display rows: a header row (type 0) opens each device-type group, followed by device rows
	 * (type 1). Adapter positions and view tags index into this list.
	 */
	private List<StructDeviceClassify> m_listData;
	/**
	 * Raw device maps gathered from every page of the current fetch; m_listData is derived from
	 * this list.
	 */
	private List<HashMap<String, Object>> m_listAreaDev;
	private LoadingDialog m_dialogWait;
	/**
	 * Device number the next status broadcast is matched against. reqCtrlDev sets it, and it is
	 * overwritten whenever a broadcast carries Status.DevNo.
	 */
	private int m_s32CtrlDevNo;
	/**
	 * Kept as fields so the shared click listener can dismiss whichever dialog raised the click.
	 */
	private AlertDialog m_editDevDialog, m_dialogEditName;
	/**
	 * Name field of the rename dialog, read by reqEditDevName after the user confirms.
	 */
	private EditText m_etEditName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev);
		setBackButton();
		setTitle(R.string.setting_switch);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		ImageView imgMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		imgMore.setVisibility(View.VISIBLE);
		imgMore.setImageResource(R.drawable.all_add_white);
		m_dialogWait = new LoadingDialog(this);
		
		ListView lvDevice = (ListView) findViewById(R.id.lv_device);
		m_listData = new ArrayList<StructDeviceClassify>();
		m_listAreaDev = new ArrayList<HashMap<String,Object>>();
		m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
		lvDevice.setAdapter(m_smartDeviceAdapter);
		
		registerBroadcastReceiver();
		// The handler is registered before the first request so that the first DevList reply has
		// somewhere to go.
		NetManage.getSingleton().registerHandler(m_handler);
		reqDeviceList(0);
	}
	
	@Override
	protected void onResume() {
		// Registers the handler again on every resume, including after returning from the
		// add-device screen.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_more:// 添加更多设备
				Intent intent = new Intent(MaHiFiSwitchSettingActivity.this, MaAddPeripheralDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// onActivityResult reloads the list whenever the result is RESULT_OK, without
				// checking this request code.
				startActivityForResult(intent, 100);
				break;
			case R.id.tv_edit_dev:// 编辑设备名称
				m_editDevDialog.dismiss();
				// The tag is the m_listData position that showEditDialog stored on the button.
				HashMap<String, Object> map = m_listData.get((Integer)v.getTag()).getDevMap();
				showEditNameDialog(map);
				break;
			case R.id.tv_delete_dev:// 删除设备
				m_editDevDialog.dismiss();
				showSureDialog((Integer)v.getTag());
				break;
			case R.id.tv_cancel:// 取消
				m_editDevDialog.dismiss();
				break;
			case R.id.tv_cancel_edit_name:// 取消编辑名称
				m_dialogEditName.dismiss();
				break;
			case R.id.tv_sure:// 确定编辑
				m_dialogEditName.dismiss();
				// Unlike the edit and delete buttons, this tag holds the device number set in
				// showEditNameDialog, not a list position.
				reqEditDevName((Integer)v.getTag());
				break;
			default:
				break;
			}
		}
	};
	
	AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int cmd, int position, int status, int index) {
			// Header rows also carry a device map (the first device of their type), so devNo can
			// be resolved for any row position.
			HashMap<String, Object> map = m_listData.get(position).getDevMap();
			int devNo = XmlDevice.getS32Value((String) map.get("DevNo"));
			switch (cmd) {
			case AdapterSmartDeviceClassifyEx.CMD_ONLONG_CLICK:// 编辑设备
				showEditDialog(position);
				break;
			case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_SWITCH:// 控制设备
				reqCtrlDev(devNo, index, status);
				break;
			default:
				LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
				break;
			}
		}
	};
	
	// 处理服务器返回的报文
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Message 4660 carries a StructDocument; the last element of its label path tells
			// which request this reply answers.
			case 4660:// 解析到的xml信息
				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();
				String[] labels = structDocument.getArrayLabels();
				String lastLabel = labels[labels.length - 1];
				
				if ("DevList".equals(lastLabel)) {
					// Cleared on every page and rebuilt from the whole m_listAreaDev, so groups
					// stay complete when a later page adds devices of a type already shown.
					m_listData.clear();
					int offset = getOffset(document);
					if (offset == 0) {
						m_s32Offset = 0;
						m_listAreaDev.clear();
					}
					
					HashMap<String, Object> areaDevMap = XmlDevice.parseLnSnList(document, labels, "DevNo");
					if (areaDevMap == null) {
						return false;
					}
					
					List<HashMap<String, Object>> listAllDev = new ArrayList<HashMap<String, Object>>();
					for (Map.Entry<String, Object> entry : areaDevMap.entrySet()) {
						// Counts every entry, including those filtered out below, so the next
						// offset matches the server's position. Example: Total 25 with pages of 10
						// gives requests at offsets 10 and 20, then paging stops at 25.
						m_s32Offset ++;
						HashMap<String, Object> devMap = (HashMap<String, Object>) entry.getValue();
						String strDevType = (String) devMap.get("DevType");
						int devType = 0;
						try {
							// A DevType that does not parse as an integer leaves devType at 0, so
							// that entry is kept as well.
							devType = Integer.parseInt(XmlDevice.getStrValue(strDevType));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						// Only entries whose DevType parses to 0 are shown in this list.
						if (devType == 0) {
							listAllDev.add(devMap);
						}
					}
					
					m_listAreaDev.addAll(listAllDev);
					m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
					m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
					
					// Requires m_s32Offset > 0 so an empty page cannot restart paging at 0. A
					// missing Total makes getTotal return 0, which ends paging and closes the wait
					// dialog.
					if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
						reqDeviceList(m_s32Offset);
					} else {
						if (m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
					}
				} else if ("DelDev".equals(lastLabel) || "EditDev".equals(lastLabel)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					boolean isSuccess = XmlDevice.parseReqIsSuccess(document, labels);
					if (isSuccess) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						// After a successful delete or rename, the list is fetched again from
						// offset 0 so the rows reflect the server.
						reqDeviceList(0);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("CtrlDev".equals(lastLabel)) {
					// Only failure is handled here; on success the wait dialog stays open until
					// the status broadcast arrives.
					boolean success = XmlDevice.parseReqIsSuccess(document, labels);
					if (!success) {
						if (m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						ToastUtil.showTips(R.string.all_ctrl_fail);
						// The stored maps were never changed, so redrawing puts the switch back to
						// its last known state.
						m_smartDeviceAdapter.notifyDataSetChanged();
					}
					// 控制成功时由json广播刷新设备状态
				} else {
					LogUtil.d("lastLabel is " + lastLabel);
				}
				break;
			}
			return false;
		}
	});
	
	/**
	 * The argument is a device number. The trimmed text of m_etEditName becomes the new name, and
	 * AreaNo is always sent as 1.
	 */
	private void reqEditDevName(int devNo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DevNo", XmlDevice.setS32Value(devNo));// 设备编号
		map.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));// 名称
		map.put("AreaNo", XmlDevice.setS32Value(1));// 操作区域编号
		byte[] bMsg = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", map);
		NetManage.getSingleton().reqTap(bMsg, 41222);
		m_dialogWait.show();
	}
	
	private void showEditNameDialog(HashMap<String, Object> map) {
		int devNo = XmlDevice.getS32Value((String) map.get("DevNo"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
		TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		// The confirm button carries the device number, which comes back through the click
		// listener to reqEditDevName.
		tvSure.setTag(devNo);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		String name = XmlDevice.getStrValue((String) map.get("Name"));
		// The field is pre-filled only when the device already has a non-empty name.
		if (!TextUtils.isEmpty(name)) {
			m_etEditName.setText(name);
		}
		ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
		
		m_dialogEditName = builder.create();
		m_dialogEditName.setView(view, 0, 0, 0, 0);
		m_dialogEditName.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 刷新列表
			reqDeviceList(0);
		}
	}
	
	/**
	 * 将所有设备按照类型排序，相同类型放在一起
	 * @param listAllDev : 所有设备
	 * @return listData : 整理好的列表
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAllDev) {
		// Device rows are inserted straight under their type's header. Trace: A(type 5) gives [H5,
		// A]; B(type 5) matches A at index 1 and is inserted there, giving [H5, B, A]; C(type 7)
		// gives [H5, B, A, H7, C]. Within a group, later devices therefore come first.
		List<StructDeviceClassify> listData = new ArrayList<StructDeviceClassify>();
		for (int index = 0; index < listAllDev.size(); index++) {
			HashMap<String, Object> map = listAllDev.get(index);
			String strDevType = (String) map.get("DevType");
			int devType = XmlDevice.getS32Value(strDevType);
			// 查找与已存入列表中的数据的类型是否相同,相同的放在一起
			int position = 0;
			boolean isExist = false;
			for (int i = 0; i < listData.size(); i++) {
				StructDeviceClassify structChoice = listData.get(i);
				HashMap<String, Object> mapChoice = structChoice.getDevMap();
				int oldDevType = XmlDevice.getS32Value((String)mapChoice.get("DevType"));
				// Header rows are skipped, so the insert position is always the first device row
				// of the group, which sits just after its header.
				if (structChoice.getType() != 0 && oldDevType == devType) {
					isExist = true;// 列表中存在相同的设备类别
					position = i;
					break;
				}
			}
			if (isExist == true) {
				StructDeviceClassify structData = new StructDeviceClassify();
				structData.setType(1);
				structData.setDevMap(map);
				// Stores the device's index in the source list (m_listAreaDev) on the row.
				structData.setDeviceInfo(index);
				listData.add(position, structData);
				continue;
			} else {
				StructDeviceClassify structClassify = new StructDeviceClassify();
				structClassify.setType(0);
				structClassify.setDevMap(map);
				listData.add(structClassify);
				
				// 在此设备类型的下面放一个设备信息
				StructDeviceClassify structData = new StructDeviceClassify();
				structData.setType(1);
				structData.setDevMap(map);
				structData.setDeviceInfo(index);
				listData.add(structData);
			}
		}
		return listData;
	}
	
	private void showEditDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
		TextView tvEdit = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
		TextView tvDelete = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
		// Both buttons carry the row position, which the click listener uses to look up the row in
		// m_listData.
		tvEdit.setTag(position);
		tvDelete.setTag(position);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_editDevDialog = builder.create();
		m_editDevDialog.setView(view, 0, 0, 0, 0);
		// Outside touches do not close the dialog; the cancel button does.
		m_editDevDialog.setCanceledOnTouchOutside(false);
		m_editDevDialog.show();
	}
	
	/**
	 * 弹出是否删除设备的确认对话框
	 */
	private void showSureDialog(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		HashMap<String, Object> map = m_listData.get(position).getDevMap();
		// Number and name are captured when the dialog opens, so the delete targets this device
		// even if m_listData is rebuilt before the user confirms.
		final int s32DevNo = XmlDevice.getS32Value((String)map.get("DevNo"));
		final String strName = XmlDevice.getStrValue((String)map.get("Name"));
		builder.setMessage(getString(R.string.all_del) + " " + strName);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("DevNo", XmlDevice.setS32Value(s32DevNo));// 设备编号
				byte[] bMsg = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", map);
				NetManage.getSingleton().reqTap(bMsg, 41222);
				// The wait dialog stays up until the DelDev reply reaches the handler.
				m_dialogWait.show();
			}
			});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 从服务器返回的xml中获取共接收设备的总数
	 * @param document 解析到的document
	 * @return 获取总数
	 */
	private int getTotal(Document document) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// Returns 0 when the Total node is missing or the XPath fails, and a 0 total stops
			// paging.
			Node totalNode = (Node) xpath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
			if (null != totalNode) {
				return XmlDevice.getResultValue(totalNode);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * 获取报文Offset节点的值
	 * @param document 解析到的document
	 * @return 获取设备的偏移量
	 */
	private int getOffset(Document document) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			// A missing Offset node also yields 0, which the handler treats as a first page and
			// resets its accumulated state.
			Node offsetNode = (Node) xpath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
			if (null != offsetNode) {
				return XmlDevice.getResultValue(offsetNode);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceiver called in onCreate.
		if (m_broadcastReceiverNotice != null) {
			unregisterReceiver(m_broadcastReceiverNotice);
		}
		
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
	
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");// 子设备设置状态
		registerReceiver(m_broadcastReceiverNotice, intentFilter);
	}
	
	private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (TextUtils.isEmpty(action)) {
				return;
			}
			// Expected payload: JSON with "Id", and a "Status" object holding an optional "DevNo"
			// and an "Array" of per-channel "OnOffStatus" values.
			if ("ACTION_SUB_DEV_ALARM_JSON".equals(action)) {
				String jsonStr = intent.getStringExtra("IT_ALARM_INFO");
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String deviceId = jsonObject.getString("Id");//主设备id
					// Broadcasts for other host devices are ignored.
					if (m_strDevId.equals(deviceId)) {
						for (int k = 0; k < m_listData.size(); k++) {
							StructDeviceClassify structDeviceClassify = m_listData.get(k);
							HashMap<String, Object> map = structDeviceClassify.getDevMap();
							String strDevNo = (String) map.get("DevNo");
							int s32DevNo = XmlDevice.getS32Value(strDevNo);
							
							// Status is read again for every row. When it has no DevNo, the number
							// from the last reqCtrlDev is used.
							JSONObject jsonObjectStatus = jsonObject.getJSONObject("Status");
							if (!jsonObjectStatus.isNull("DevNo")) {
								m_s32CtrlDevNo = jsonObjectStatus.getInt("DevNo");
							}
							
							// A header row shares its map with the first device row of its type,
							// so both can match. Only the first match closes the wait dialog and
							// shows the toast, because isShowing is false afterwards.
							if (s32DevNo == m_s32CtrlDevNo) {
								if (m_dialogWait.isShowing()) {
									m_dialogWait.dismiss();
									ToastUtil.showTips(R.string.all_ctrl_success);
								}
								
								JSONArray jsonArraySn = jsonObjectStatus.getJSONArray("Array");
								List<HashMap<String, Object>> listSn = (List<HashMap<String, Object>>) map.get("Sn");
								// If the broadcast's channel count differs from the device's
								// stored Sn list, this row is left unchanged.
								if (jsonArraySn.length() != listSn.size()) {
									continue;
								}
								
								JSONObject jsonObjectSn;
								// Copies statuses by position for 1 to 3 channels; other counts
								// are left unchanged. Example: Array
								// [{OnOffStatus:1},{OnOffStatus:0}] with two Sn maps sets Sn[0] to
								// 1 and Sn[1] to 0.
								switch (listSn.size()) {
								case 3:
									jsonObjectSn = (JSONObject) jsonArraySn.get(0);
									map = listSn.get(0);
									map.put("OnOffStatus", XmlDevice.setS32Value(jsonObjectSn.getInt("OnOffStatus")));
									
									jsonObjectSn = (JSONObject) jsonArraySn.get(1);
									map = listSn.get(1);
									map.put("OnOffStatus", XmlDevice.setS32Value(jsonObjectSn.getInt("OnOffStatus")));
									
									jsonObjectSn = (JSONObject) jsonArraySn.get(2);
									map = listSn.get(2);
									map.put("OnOffStatus", XmlDevice.setS32Value(jsonObjectSn.getInt("OnOffStatus")));
									break;
								case 2:
									jsonObjectSn = (JSONObject) jsonArraySn.get(0);
									map = listSn.get(0);
									map.put("OnOffStatus", XmlDevice.setS32Value(jsonObjectSn.getInt("OnOffStatus")));
									
									jsonObjectSn = (JSONObject) jsonArraySn.get(1);
									map = listSn.get(1);
									map.put("OnOffStatus", XmlDevice.setS32Value(jsonObjectSn.getInt("OnOffStatus")));
									break;
								case 1:
									jsonObjectSn = (JSONObject) jsonArraySn.get(0);
									map = listSn.get(0);
									map.put("OnOffStatus", XmlDevice.setS32Value(jsonObjectSn.getInt("OnOffStatus")));
									break;
								default:
									break;
								}
								
								// 刷新列表
								m_smartDeviceAdapter.notifyDataSetChanged();
							}
							
						}
					}
				} catch (Exception e) {
					// Any exception, such as a missing key or a non-object array element, stops
					// the update of the remaining rows.
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 控制设备开关状态
	 * @param devNo 设备编号
	 * @param index 索引
	 * @param status 开关状态
	 */
	private void reqCtrlDev(int devNo, int index, int status) {
		m_dialogWait.show();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Index", XmlDevice.setS32Value(index));// 索引
		map.put("DevNo", XmlDevice.setS32Value(devNo));// 设备编号
		map.put("OnOffStatus", XmlDevice.setS32Value(status));// 开关状态
		byte[] bMsg = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", map);
		NetManage.getSingleton().reqTap(bMsg, 41222);
		// Set after sending, so a broadcast without its own DevNo is matched against the device
		// just controlled.
		m_s32CtrlDevNo = devNo;
	}
	
	/**
	 * 向服务器请求设备信息
	 * 
	 * @param s32Offset
	 *            : 偏移量
	 */
	private void reqDeviceList(int s32Offset) {
		// Shown for each page; the handler dismisses it only when paging ends.
		m_dialogWait.show();
		HashMap<String, String> map = new HashMap<String, String>();
		// Offset 0 starts a new fetch, because the reply's offset 0 makes the handler clear
		// m_listAreaDev and m_s32Offset.
		map.put("Offset", XmlDevice.setS32Value(s32Offset));// 偏移量
		String[] labelArray = { "Total", "Ln", "Offset" };
		byte[] bMsg = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", map, labelArray);
		NetManage.getSingleton().reqTap(bMsg, 41222);
	}
}
