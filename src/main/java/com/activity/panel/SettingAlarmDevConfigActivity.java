/*
 * Lists the wireless remotes, sensors and extension switches of the panel named by the IT_DEV_ID
 * extra, and lets the user learn a new device or delete one. Loading is one chained, paged
 * sequence: GetRemote pages, then GetSensor pages, then GetSwitch pages, each next request sent
 * from m_handler when the previous response arrives. All responses come back through m_handler,
 * which dispatches on the last label of the parsed document. The learn path goes from the iv_more
 * tap (WlsStudy) to a confirm dialog, then WlsSave, then a full reload. The delete path goes from
 * a long-press to a confirm dialog, then a Set* request, then removal of the row. The row list,
 * the three per-type id accumulators and the delete position are shared by these paths.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterDeviceConfig;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 警报器无线设备配置
 *
 */
public class SettingAlarmDevConfigActivity extends MaBaseActivity {

	/**
	 * Dialog kinds shared by showCodeDialog and changeState; changeState only acts on CHECK (busy
	 * animation) and WRONG (idle add icon).
	 */
	private final int DIALOG_TYPE_WAIT = 0;// 等待界面
	private final int DIALOG_TYPE_CHECK = 1;// 确认界面
	private final int DIALOG_TYPE_WRONG = 2;// 错误界面
	private final int DIALOG_TYPE_TIMEOUT = 3;// 超时界面

	/**
	 * Holds only the latest dialog built by showCodeDialog, so onStop and the WlsStudy response
	 * can cancel it; the delete dialog is not stored here.
	 */
	private Dialog m_dialog;

	private String m_strDevId;
	private String m_strSettingName;
	/**
	 * Indexed by the learned device type in the WlsStudy branch, which checks the type against
	 * this array's length before indexing.
	 */
	private String[] m_arrayDevTypes;// 无线种类

	/**
	 * These accumulate every raw id received across pages, including skipped empty or all-zero
	 * entries, so their sizes offset the numbering of the next page: if page one held 5 remotes,
	 * entry j=0 of page two is named "… 6" with zone number 5.
	 */
	private StructSettingWireless m_stRemote;// 遥控器
	private StructSettingWireless m_stSensor;// 传感器
	private StructSettingWireless m_stSwitch;// 扩展开关

	/**
	 * Row index in the adapter list, removed when the delete succeeds; m_s32DevPosition is the
	 * device's zone number sent in the delete request.
	 */
	private int m_s32DelPos;
	private int m_s32DevPosition;

	private AnimationDrawable m_loadAnim;
	private AdapterDeviceConfig m_adapterDeviceConfig;
	private StructSettingWirelessAutoCode m_stWirelessAutoCode;
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
	private ImageView m_ivLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		setBackButton();
		setTitle(R.string.device_config_title);

		NetManage.getSingleton().registerHandler(m_handler); // 注册回调

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);
		m_ivLoading.setOnClickListener(m_onClickListener);

		ListView listView = (ListView) findViewById(R.id.lv_list);
		m_listStructMainPanelParaMux = new ArrayList<>();
		m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);
		m_stRemote = new StructSettingWireless();
		m_stSensor = new StructSettingWireless();
		m_stSwitch = new StructSettingWireless();
		m_adapterDeviceConfig = new AdapterDeviceConfig(this,
				m_listStructMainPanelParaMux);
		listView.setAdapter(m_adapterDeviceConfig);
		// Long-press records which row and zone to delete and picks the request label from the
		// type (2 remote, 1 sensor, 3 switch); any other type leaves m_strSettingName at its
		// previous value.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				m_s32DelPos = position;
				StructMainPanelParaMux stMux = m_listStructMainPanelParaMux
						.get(position);
				int devType = stMux.getDevType();
				m_s32DevPosition = stMux.getZoneNum(); // 保存删除设备的位置
				if (devType == 2) { // 删除遥控器
					m_strSettingName = "SetRemote";
				} else if (devType == 1) {// 删除传感器
					m_strSettingName = "SetSensor";
				} else if (devType == 3) {// 扩展开关
					m_strSettingName = "SetSwitch";
				}
				// 删除设备的弹框
				showDelDialog();
				return false;
			}
		});

		// 1.获取遥控设备
		byte[] strGetRemote = XmlDevice.getList(m_strDevId, 0, "GetRemote");
		// Starts the load chain at offset 0; later pages and device types are requested from
		// m_handler, and the busy state blocks iv_more taps until the first response.
		NetManage.getSingleton().reqTap(strGetRemote, 41222);
		changeState(DIALOG_TYPE_CHECK);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler); // 注册回调
		super.onResume();
	}

	/**
	 * 扩展开关ID字符处理
	 */
	private String disposeParaGet(String strData) {

		// Input must be exactly nine characters, otherwise "" is returned; the middle three
		// characters go through Integer.parseInt, so non-digits there throw NumberFormatException.
		if (strData == null || strData.length() != 9) {
			return "";
		}

		String strProType = strData.substring(0, 3); // 厂商代码
		String strZoneNum = strData.substring(3, 6); // 取区域号
		// Worked case: "123005456" gives 5+112=117 and returns "123117456".
		int s32ZoneNum = Integer.parseInt(strZoneNum) + 112;// 0->112
		String strDevAddr = strData.substring(6, 9); // 取地址

		// Keeps the low 8 bits, so large zones wrap: "123200456" gives 200+112=312, and 312 & 0xFF
		// = 56, which is padded to "056".
		s32ZoneNum = getUnsignedChar(s32ZoneNum);
		StringBuilder sb = new StringBuilder();
		sb.append(strProType);
		// Zero-pads the zone back to three digits so the result is again nine characters.
		if (s32ZoneNum < 100 && s32ZoneNum > 9) {
			sb.append("0");
		} else if (s32ZoneNum < 10) {
			sb.append("00");
		}
		return sb.append(s32ZoneNum).append(strDevAddr).toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes an open code dialog so it does not outlive the visible activity.
		if (m_dialog != null && m_dialog.isShowing())
			m_dialog.cancel();
	}

	/**
	 * 改变透明框状态
	 */
	private void changeState(int type) {
		// CHECK must run before WRONG, because WRONG calls stop on m_loadAnim, which only CHECK
		// assigns; onCreate guarantees this order.
		switch (type) {
			case DIALOG_TYPE_CHECK:
				m_ivLoading.setClickable(false); // 屏蔽转圈控件点击
				m_ivLoading.setImageResource(android.R.color.transparent);
				m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
				m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
				m_loadAnim.start();
				break;
			case DIALOG_TYPE_WRONG:
				m_loadAnim.stop();
				m_ivLoading.setClickable(true);
				m_ivLoading.setBackgroundResource(android.R.color.transparent);
				m_ivLoading.setImageResource(R.drawable.all_add_white);
				break;
		}
	}

	/**
	 * 添加数字码界面对话框
	 */
	public void showCodeDialog(int type, String strCode, String strType) {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.all_tips);

		// WAIT is a plain notice while learning runs; CHECK offers save or retry; WRONG and
		// TIMEOUT are plain notices with an OK button.
		if (type == DIALOG_TYPE_WAIT) {
			b.setMessage(getString(R.string.device_config_dialog_tips));
			b.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		} else if (type == DIALOG_TYPE_CHECK) {
			b.setMessage(getString(R.string.device_config_dialog_sure_add)
					+ " " + strType + "\nID: " + strCode);
			b.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Saves the code held in m_stWirelessAutoCode, which the WlsStudy
							// response stored before this dialog was shown.
							byte[] send = XmlDevice.setWirelessSave(m_strDevId,
									m_stWirelessAutoCode);
							NetManage.getSingleton().reqTap(send,
									41222);
							changeState(DIALOG_TYPE_CHECK);
						}

					});
			b.setNegativeButton(R.string.device_retry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					showCodeDialog(DIALOG_TYPE_WAIT, null, null);
					// Retry sends the same learn request as the iv_more tap and shows the waiting
					// notice again.
					byte[] send = XmlDevice.setSimplePara(m_strDevId, "Host",
							"WlsStudy", R.array.GetWlsStudy);
					NetManage.getSingleton().reqTap(send,
							41222);
				}
			});

		} else if (type == DIALOG_TYPE_WRONG) {
			b.setMessage(getString(R.string.device_config_dialog_wrong));
			b.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});

		} else if (type == DIALOG_TYPE_TIMEOUT) {
			b.setMessage(getString(R.string.device_config_dialog_timeout));
			b.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

					});
		}
		// Overwrites m_dialog, so only the most recent code dialog can be cancelled later.
		m_dialog = b.create();
		m_dialog.show();
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.iv_more) {
				// The WAIT dialog shown next is cancelled by the WlsStudy branch of m_handler when
				// the answer arrives.
				byte[] send = XmlDevice.setSimplePara(m_strDevId, "Host",
						"WlsStudy", R.array.GetWlsStudy);
				NetManage.getSingleton().reqTap(send,
						41222);
				showCodeDialog(DIALOG_TYPE_WAIT, null, null);
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only messages with this what value are handled; every path returns false, so the
			// message is never reported as consumed.
			if (msg.what != 4660) {
				return false;
			}

			StructDocument structDocument = (StructDocument) msg.obj;
			Document doc = structDocument.getDocument();

			String[] arrayLabel = structDocument.getArrayLabels();
			// The response kind is taken from the last label only; earlier labels matter only to
			// parseReqIsSuccess in the delete branch.
			String strEventLabel = arrayLabel[arrayLabel.length - 1];
			// Runs for every handled response, so the indicator becomes idle after the first page
			// even while the chain keeps loading; branches that send a new request needing a busy
			// state call CHECK again.
			changeState(DIALOG_TYPE_WRONG);

			if ("GetRemote".equals(strEventLabel)) { // 获取遥控器

				StructSettingWireless stTemp = XmlDevice.parseWireless(doc,
						"GetRemote", false);
				if (stTemp == null) {
					// A null parse stops the chain at this point: no further pages, no later
					// device types and no list refresh.
					return false;
				}

				List<String> list = stTemp.getList();
				for (int j = 0; j < list.size(); j++) {
					String id = list.get(j);
					// Empty or all-zero ids get no row, but they still count in the accumulator
					// below.
					if (TextUtils.isEmpty(id) || "000000000".equals(id)) {
						continue;
					}
					StructMainPanelParaMux structMux = new StructMainPanelParaMux();
					structMux.setDevType(2);
					structMux.setRemoteName(getString(R.string.wireless_remote)
							+ " "
							+ (m_stRemote.getList().size() + 1 + j));

					structMux.setRemoteID(id);
					// Remote zone numbers are slot indexes, like sensors and switches below: size + j,
					// which is one less than the displayed number.
					structMux.setZoneNum(m_stRemote.getList().size() + j);
					m_listStructMainPanelParaMux.add(structMux);
				}

				// Adds the raw page, skipped entries included, which keeps the next page's
				// numbering aligned with slot indexes.
				m_stRemote.getList().addAll(stTemp.getList()); // 添加所有遥控器
				// While the device reports more data, the next page of the same type is requested
				// from the returned offset before moving on.
				if (stTemp.isReqContinue()) {
					byte[] send = XmlDevice.getList(m_strDevId,
							stTemp.getOffset(), "GetRemote");
					NetManage.getSingleton().reqTap(send,
							41222);
				} else {
					// Both branches refresh the list and move on to sensors; duplicate filtering
					// runs only when remotes were accumulated.
					if (m_stRemote.getList().size() > 0) {
						filtedByRepeatCode();
						m_adapterDeviceConfig.notifyDataSetChanged();
						// 1.获取传感器设备
						byte[] strGetSensor = XmlDevice.getList(m_strDevId, 0,
								"GetSensor");
						NetManage.getSingleton().reqTap(strGetSensor,
								41222);
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
						// 1.获取传感器设备
						byte[] strGetSensor = XmlDevice.getList(m_strDevId, 0,
								"GetSensor");
						NetManage.getSingleton().reqTap(strGetSensor,
								41222);
					}
				}
			} else if ("GetSensor".equals(strEventLabel)) { // 获取传感器

				StructSettingWireless stTemp = XmlDevice.parseWireless(doc,
						"GetSensor", false);
				if (stTemp == null) {
					return false;
				}

				List<String> list = stTemp.getList();
				for (int j = 0; j < list.size(); j++) {
					String id = list.get(j);
					if (TextUtils.isEmpty(id) || "000000000".equals(id)) {
						continue;
					}
					StructMainPanelParaMux structMux = new StructMainPanelParaMux();
					structMux.setDevType(1);
					structMux.setZoneName(getString(R.string.wireless_sensor)
							+ " "
							+ (m_stSensor.getList().size() + 1 + j));

					structMux.setZoneID(id);
					structMux.setZoneNum(m_stSensor.getList().size() + j);
					m_listStructMainPanelParaMux.add(structMux);
				}

				m_stSensor.getList().addAll(stTemp.getList()); // 添加所有传感器
				if (stTemp.isReqContinue()) {
					byte[] send = XmlDevice.getList(m_strDevId,
							stTemp.getOffset(), "GetSensor");
					NetManage.getSingleton().reqTap(send,
							41222);
				} else {
					if (m_stSensor.getList().size() > 0) {
						filtedByRepeatCode();
						m_adapterDeviceConfig.notifyDataSetChanged();
						// 获取扩展开关设备
						byte[] strGetSwitch = XmlDevice.getList(m_strDevId, 0,
								"GetSwitch");
						NetManage.getSingleton().reqTap(strGetSwitch,
								41222);
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
						// 获取扩展开关设备
						byte[] strGetSwitch = XmlDevice.getList(m_strDevId, 0,
								"GetSwitch");
						NetManage.getSingleton().reqTap(strGetSwitch,
								41222);
					}
				}
			} else if ("GetSwitch".equals(strEventLabel)) { // 获取扩展开关

				StructSettingWireless stTemp = XmlDevice.parseWireless(doc,
						"GetSwitch", false);
				if (stTemp == null) {
					return false;
				}

				List<String> list = stTemp.getList();
				// Switch ids are rewritten by disposeParaGet before display, so duplicate
				// filtering compares the rewritten ids; ids that are not nine characters become
				// "".
				for (int j = 0; j < stTemp.getList().size(); j++) {

					String strTemp = "";
					String id = list.get(j);
					if (TextUtils.isEmpty(id) || "000000000".equals(id)) {
						continue;
					}

					strTemp = disposeParaGet(id);
					StructMainPanelParaMux structMux = new StructMainPanelParaMux();
					structMux.setDevType(3);
					structMux.setSwitchName(getString(R.string.wireless_switch)
							+ " "
							+ (m_stSwitch.getList().size() + 1 + j));

					structMux.setSwitchID(strTemp);
					structMux.setZoneNum(m_stSwitch.getList().size() + j);
					m_listStructMainPanelParaMux.add(structMux);
				}

				// After the last switch page the chain ends; there is no further request.
				m_stSwitch.getList().addAll(stTemp.getList()); // 添加所有扩展开关
				if (stTemp.isReqContinue()) {
					byte[] send = XmlDevice.getList(m_strDevId,
							stTemp.getOffset(), "GetSwitch");
					NetManage.getSingleton().reqTap(send,
							41222);
				} else {
					if (m_stSwitch.getList().size() > 0) {
						filtedByRepeatCode();
						m_adapterDeviceConfig.notifyDataSetChanged();
					} else {
						m_adapterDeviceConfig.notifyDataSetChanged();
					}
				}
			} else if ("WlsStudy".equals(strEventLabel)) { // 进入自动获取界面

				// Closes the WAIT notice opened by the tap or retry before the result is shown.
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				m_stWirelessAutoCode = XmlDevice.parseWlsStudy(doc);
				if (m_stWirelessAutoCode == null) {
					return false;
				}

				// The confirm dialog appears only when the device reports no error, the code is
				// non-empty and not all zeros, and the type indexes the WirelessType array.
				if (!checkAnswerErr(m_stWirelessAutoCode)
						&& m_stWirelessAutoCode.getType() < m_arrayDevTypes.length) {
					showCodeDialog(DIALOG_TYPE_CHECK, m_stWirelessAutoCode
									.getCode(),
							m_arrayDevTypes[m_stWirelessAutoCode.getType()]);
				}
			} else if ("WlsSave".equals(strEventLabel)) { // 确认后回复
				// A non-zero error only shows a toast; zero clears every row and accumulator and
				// reloads from the first remote page, so the new device appears with fresh
				// numbering.
				int err = XmlDevice.parseErrNo(doc, "Host", "WlsSave");
				if (err != 0) {
					errTips(err);
				} else {

					// 重置列表
					m_listStructMainPanelParaMux.clear();
					m_adapterDeviceConfig.notifyDataSetChanged(); // 刷新列表

					m_stRemote.getList().clear();
					m_stSensor.getList().clear();
					m_stSwitch.getList().clear();

					// 1.获取遥控设备
					byte[] strGetRemote = XmlDevice.getList(m_strDevId, 0,
							"GetRemote");
					NetManage.getSingleton().reqTap(strGetRemote,
							41222);
					changeState(DIALOG_TYPE_CHECK);
				}
			} else if (!TextUtils.isEmpty(m_strSettingName)
					&& m_strSettingName.equals(strEventLabel)) {

				if (XmlDevice.parseReqIsSuccess(doc, arrayLabel)) { // 返回成功
					ToastUtil.showTips(R.string.all_ctrl_success);
					m_listStructMainPanelParaMux.remove(m_s32DelPos);
					m_adapterDeviceConfig.notifyDataSetChanged(); // 刷新列表
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}
			return false;
		}
	});

	/**
	 * 批量制定的错误提示
	 */
	private void errTips(int err) {
		// Codes 1 and 2 show the same message, 3 reports an unknown wireless type, and any other
		// code shows nothing.
		switch (err) {
			case 1:
				ToastUtil.showTips(R.string.device_config_dialog_wrong);
				break;
			case 2:
				ToastUtil.showTips(R.string.device_config_dialog_wrong);
				break;
			case 3: // 未知的无线类型
				ToastUtil.showTips(R.string.wireless_unknown_dev);
				break;
		}
	}

	/**
	 * 删除提示
	 */
	public void showDelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_delete_device);
		builder.setMessage(getString(R.string.dialog_message_delete_dev));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is sent as a Set* request with an empty value at the device's zone
				// number; its reply is handled by the m_strSettingName branch of m_handler.
				byte[] send = XmlDevice.setWireless(m_strDevId, m_strSettingName, m_s32DevPosition, "");
				NetManage.getSingleton().reqTap(send, 41222);
				changeState(DIALOG_TYPE_CHECK);
				dialog.cancel();

			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 检查反馈是否有错,返回true代表反馈结果有错
	 */
	private boolean checkAnswerErr(StructSettingWirelessAutoCode stRfBacth) {

		// Returns true after a toast when errNo is non-zero, and returns true with no toast when
		// the code is empty or all zeros.
		if (stRfBacth.getErrNo() != 0) {
			errTips(stRfBacth.getErrNo());
			return true;
		}

		String strTemp = stRfBacth.getCode();
		if (TextUtils.isEmpty(strTemp) || "000000000".equals(strTemp)) {
			return true;
		}
		return false;
	}

	/**
	 * 按照重复码过滤
	 */
	private void filtedByRepeatCode() {
		// The outer loop walks a snapshot while the inner loop edits the live list, so an entry
		// already removed still serves as an outer key; it then matches only its first kept copy
		// and removes nothing more.
		ArrayList<StructMainPanelParaMux> tempList = new ArrayList<>();
		tempList.addAll(m_listStructMainPanelParaMux);
		for (int i = 0; i < tempList.size(); i++) {
			StructMainPanelParaMux stOuter = tempList.get(i);
			// Counts matches of the outer id within the same device type; the first match is kept
			// and each later one is removed. For remote ids A, B, A, outer A keeps index 0 and
			// removes index 2.
			int dataZoneCount = 0;
			for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
				StructMainPanelParaMux stInner = m_listStructMainPanelParaMux.get(j);
				if (stOuter == null || stInner == null) {
					continue;
				}
				if (stInner.getDevType() != stOuter.getDevType()) {// 设备类型不同时跳过
					continue;
				}
				if (stInner.getDevType() == 2) {
					if (stInner.getRemoteID() == null || stOuter.getRemoteID() == null) {
						continue;
					}
					if (!stOuter.getRemoteID().equals(stInner.getRemoteID())) {
						continue;
					}
					dataZoneCount++;
					if (dataZoneCount <= 1) {
						continue;
					}
					m_listStructMainPanelParaMux.remove(j); // 有重复则删除该设备
					// Steps back after removal so the element that shifted into index j is not
					// skipped.
					j--; // 删除后要往前推
				} else if (stInner.getDevType() == 1) {
					if (stInner.getZoneID() == null || stOuter.getZoneID() == null) {
						continue;
					}
					if (!stOuter.getZoneID().equals(stInner.getZoneID())) {
						continue;
					}
					dataZoneCount++;
					if (dataZoneCount <= 1) {
						continue;
					}
					m_listStructMainPanelParaMux.remove(j);
					j--;
				} else if (stInner.getDevType() == 3) {
					if (stInner.getSwitchID() == null || stOuter.getSwitchID() == null) {
						continue;
					}
					if (!stOuter.getSwitchID().equals(stInner.getSwitchID())) {
						continue;
					}
					dataZoneCount++;
					if (dataZoneCount <= 1) {
						continue;
					}
					m_listStructMainPanelParaMux.remove(j);
					j--;
				}

			}
		}
	}

	/**
	 * 获取u8
	 */
	private int getUnsignedChar(int s32Data) {
		// Masks to 0–255, for example 312 becomes 56.
		return s32Data & 0xFF;
	}
}
