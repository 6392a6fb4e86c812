/*
 * Lists the FSK wireless devices of one panel, pairs new devices and deletes existing ones, using
 * request buffers built by XmlDevice and sent with NetManage. onCreate builds the list and asks
 * for the first page. m_handler receives the replies and picks a branch by the last label; for
 * GetWlsList it keeps asking at the returned offset until the panel reports no more, and only then
 * enables the add icon. Pairing runs as a start request, then a waiting dialog, then a stop
 * request and a full reload when that dialog is cancelled; deletion goes through a confirm dialog
 * and removes the long-pressed entry on success. m_setIds and filterByRepeatCode keep each device
 * code in the list once.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterDeviceConfig;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructFskWirelessDev;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;

public class SettingFskWirelessConfigActivity extends MaBaseActivity {
	/**
	 * Dialog kinds chosen by showCodeDialog.
	 */
	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	private final int DIALOG_TYPE_REMOTE = 4;
	private final int DIALOG_TYPE_DELETE = 5;
	/**
	 * Reply label that m_handler uses to recognise the answer to a delete request.
	 */
	private final String m_strDeleteLabel = "DelWlsDev";

	private String m_strDevId;
	/**
	 * Zone number of the device picked by long press; it is the position sent in the delete
	 * request.
	 */
	private int m_s32DevPosition;
	private ImageView m_ivLoading;
	/**
	 * Becomes true once the last page of the device list has arrived; until then a tap on the add
	 * icon does nothing.
	 */
	private boolean m_bIsAdd;
	/**
	 * True from the moment a delete is confirmed until its reply arrives, so no second delete
	 * dialog can be opened in between.
	 */
	private boolean m_bIsDeleting;
	private String[] m_arrayDevTypes;
	private LoadingDialog m_loadingDialog;
	private Dialog m_dialog;
	private AnimationDrawable m_loadAnim;
	/**
	 * Gathers the raw entries of every page received; its size tells whether the final page found
	 * any device at all.
	 */
	private StructFskWirelessDev m_stFskWirelessDev;
	private Set<String> m_setIds;// 用来协助判断是否重复
	/**
	 * The entry chosen by the last long press; the delete reply removes this object from the
	 * displayed list.
	 */
	private StructMainPanelParaMux m_stMainPanelParaMux;
	private AdapterDeviceConfig m_adapterDeviceConfig;
	/**
	 * Rows shown by the adapter, filled by the list replies and the pairing replies.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		setBackButton();
		setTitle(R.string.device_config_title);

		// Registered before the first list request below is sent.
		NetManage.getSingleton().registerHandler(m_handler);

		// Panel id from the caller; every request built here carries it, and it is forwarded to
		// the detail screen.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		// 初始化UI
		m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		// The add icon stays transparent until the first reply, when changeState(2) puts the add
		// image on it.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);

		ListView listView = (ListView) findViewById(R.id.lv_list);
		View head = LayoutInflater.from(this).inflate(R.layout.item_setting_fsk_wireless_head, null);
		// The header is added without a data object, so the wrapping adapter returns null for its
		// row, which both listeners use to skip it.
		listView.addHeaderView(head);

		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_stMainPanelParaMux = new StructMainPanelParaMux();
		m_adapterDeviceConfig = new AdapterDeviceConfig(this, m_listStructMainPanelParaMux);
		listView.setAdapter(m_adapterDeviceConfig);
		// ListView的长按监听器
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Long presses are ignored while a delete is pending.
				if (!m_bIsDeleting) {
					StructMainPanelParaMux tmpMux = (StructMainPanelParaMux) adapterView.getAdapter().getItem(position);
					// 头部视图没有对应的设备
					if (tmpMux == null)
						return true;
					m_stMainPanelParaMux = tmpMux;
					// The zone number, not the list row, identifies the device to the panel.
					m_s32DevPosition = m_stMainPanelParaMux.getZoneNum();
					// 弹出对话框
					showCodeDialog(DIALOG_TYPE_DELETE, m_s32DevPosition);
				}
				return true;
			}
		});
		// ListView的点击监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// Tapping a device opens its detail screen with its zone number, its code and the
				// panel id.
				StructMainPanelParaMux tmpMux = (StructMainPanelParaMux) adapterView.getAdapter().getItem(position);
				if (tmpMux == null)
					return;
				Intent intent = new Intent(SettingFskWirelessConfigActivity.this, SettingFskSingleStatusActivity.class);
				intent.putExtra("ZONE_NUM", tmpMux.getZoneNum());
				intent.putExtra("ZONE_ID", tmpMux.getZoneID());
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});

		// 初始化数据
		m_stFskWirelessDev = new StructFskWirelessDev();
		m_arrayDevTypes = getResources().getStringArray(R.array.FskWirelessDevType);
		m_loadingDialog = new LoadingDialog(this);
		m_setIds = new HashSet<String>();
		// Starts paging at offset 0; the handler continues from the offset each reply returns.
		reqGetWlsList(0);
	}

	// 网络操作监听器
	private Handler	m_handler	= new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										// Only messages whose what is 4660 are handled here; any
										// other message returns false untouched.
										if (msg.what != 4660)
											return false;
										StructDocument structDoc = (StructDocument) msg.obj;
										Document document = structDoc.getDocument();
										String[] arrayLabels = structDoc.getArrayLabels();
										// The last label of the reply decides which branch runs
										// below.
										String strLabel = arrayLabels[arrayLabels.length - 1];
										// Every handled reply ends the loading state: the
										// animation stops and the add icon becomes clickable
										// again.
										changeState(2);
										// 关闭加载窗口
										m_loadingDialog.dismiss();

										String strTypeName = null;// 用于临时存储防区类型的字符串
										int s32TypeIndex = 0;
										if ("GetWlsList".equals(strLabel)) {// 获取防区列表
											StructFskWirelessDev tmpFskWirelessDev = XmlDevice
												.parseFskWirelessDevList(document);
											if (tmpFskWirelessDev == null)
												return false;
											// Each code already in m_setIds is skipped, so
											// reloading from offset 0 after pairing adds only
											// devices not yet listed.
											for (int i = 0; i < tmpFskWirelessDev.getList().size(); i++) {
												StructSettingWirelessAutoCode stTmp = tmpFskWirelessDev.getList().get(i);
												if (stTmp == null || stTmp.getCode() == null)
													continue;
												String strCode = stTmp.getCode();
												// 判断是否为重复的ID
												if (m_setIds.contains(strCode))
													continue;
												m_setIds.add(strCode);
												// 将各个设备的信息封装到StructMainPanelParaMux中
												StructMainPanelParaMux stMux = new StructMainPanelParaMux();
												stMux.setDevType(1);
												// 判断设备类别
												for (s32TypeIndex = 0; s32TypeIndex < m_arrayDevTypes.length; s32TypeIndex++) {
													int type = stTmp.getType();
													if (type == s32TypeIndex) {
														if (type > 0) {
															strTypeName = m_arrayDevTypes[type];
															break;
														} else {
															strTypeName = m_arrayDevTypes[m_arrayDevTypes.length - 1];// 注意：type == 0时，说明是其他无线设备
															break;
														}
													}
												}
												if (s32TypeIndex >= m_arrayDevTypes.length)
													strTypeName = m_arrayDevTypes[m_arrayDevTypes.length - 1];
												stMux.setZoneName(strTypeName);
												stMux.setZoneID(strCode);
												stMux.setZoneNum(stTmp.getPosition());
												m_listStructMainPanelParaMux.add(stMux);
											}
											m_stFskWirelessDev.getList().addAll(tmpFskWirelessDev.getList());
											// While the panel reports more devices, this page is
											// shown and the next one is requested at the offset it
											// returned. The final page enables pairing through
											// m_bIsAdd, whether or not any device was found.
											if (tmpFskWirelessDev.isbReqContinue()) {
												m_adapterDeviceConfig.notifyDataSetChanged();
												reqGetWlsList(tmpFskWirelessDev.getS32ReqOffset());// 判断是否还有剩余防区，有则继续请求
											} else if (m_stFskWirelessDev.getList().size() > 0) {
												m_adapterDeviceConfig.notifyDataSetChanged();
												m_bIsAdd = true;
											} else {
												m_bIsAdd = true;
											}
										} else if ("FskStudy".equals(strLabel)) {// 对码请求返回后，处理
											// 关闭对码窗口
											if (m_dialog != null)
												m_dialog.cancel();

											// 解析XML并判断
											StructSettingWirelessAutoCode stResult = XmlDevice
												.parseFskWlsStudy(document);
											// Cancelling the waiting dialog just above runs its
											// cancel listener, which sends the stop request and
											// reloads the list. A reply that cannot be parsed or
											// that carries an error number counts as a failure;
											// after that, status 0 is success, 1 is a timeout and
											// any other value is a failure.
											if (stResult == null) {
												ToastUtil.showTips(R.string.all_ctrl_fail);
												return false;
											}
											if (stResult.getErrNo() != 0) {
												ToastUtil.showTips(R.string.all_ctrl_fail);
												return false;
											}
											if (stResult.getStatus() == 0) {// 对码成功
												// 将设备的信息展示到列表中
												StructMainPanelParaMux stMux = new StructMainPanelParaMux();
												stMux.setDevType(1);
												// The new code is recorded so that the reload after
												// the dialog cancel does not list it twice.
												m_setIds.add(stResult.getCode());
												stMux.setZoneID(stResult.getCode());
												stMux.setZoneNum(stResult.getPosition());
												// 判断设备类别
												for (s32TypeIndex = 0; s32TypeIndex < m_arrayDevTypes.length; s32TypeIndex++) {
													int type = stResult.getType();
													if (type == s32TypeIndex) {
														if (type > 0) {
															strTypeName = m_arrayDevTypes[type];
															break;
														} else {
															strTypeName = m_arrayDevTypes[m_arrayDevTypes.length - 1];// 注意：type == 0时，说明是其他无线设备
															break;
														}
													}
												}
												if (s32TypeIndex >= m_arrayDevTypes.length)
													strTypeName = m_arrayDevTypes[m_arrayDevTypes.length - 1];
												stMux.setZoneName(strTypeName);
												m_listStructMainPanelParaMux.add(stMux);
												// 列表刷新操作
												filterByRepeatCode();
												m_adapterDeviceConfig.notifyDataSetChanged();
												ToastUtil.showTips(R.string.all_ctrl_success);
											} else if (stResult.getStatus() == 1) {// 超时
												ToastUtil.showTips(R.string.all_network_timeout);
											} else {// 其他错误
												ToastUtil.showTips(R.string.all_ctrl_fail);
											}
										} else if (m_strDeleteLabel.equals(strLabel)) {// 删除某个设备后，将删除的设备移出列表并更新数据
											if (m_dialog != null)
												m_dialog.cancel();
											// On success the long-pressed entry leaves the list;
											// either way the deleting flag is cleared so another
											// delete can start.
											if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
												// 更新列表
												m_listStructMainPanelParaMux.remove(m_stMainPanelParaMux);
												m_bIsDeleting = false;
												m_adapterDeviceConfig.notifyDataSetChanged();
												// 添加提示
												ToastUtil.showTips(R.string.all_ctrl_success);
											} else {
												m_bIsDeleting = false;
												ToastUtil.showTips(R.string.all_ctrl_fail);
											}
										}
										return false;
									}
								});

	// 控件监听
	public final View.OnClickListener	m_onClickListener	= new View.OnClickListener() {
															@Override
															public void onClick(View src) {
																// Pairing can start only after the full list has
																// loaded; the tap sends the start request and shows
																// the waiting dialog.
																if (src.getId() == R.id.iv_more) {// 对码
																	if (m_bIsAdd) {
																		byte[] sendBuf = XmlDevice.startFskWirelessStudy(m_strDevId, true);
																		NetManage.getSingleton().reqTap(sendBuf, 41222);
																		// 弹出对码窗口
																		showCodeDialog(DIALOG_TYPE_WAIT, 0);
																	}
																}
															}
														};

	protected void onResume() {
		// Registers the handler again each time the screen returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	protected void onStop() {
		// Closes the loading dialog when the screen stops, so it is not left showing.
		if (m_loadingDialog != null)
			m_loadingDialog.dismiss();
		super.onStop();
	}

	// 对码以及删除设备提示框
	public void showCodeDialog(int s32ShowType, final int s32Position) {
		// Each call builds a new dialog and stores it in m_dialog, so the reply handlers cancel
		// whichever dialog was shown last.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		if (DIALOG_TYPE_WAIT == s32ShowType) {
			builder.setMessage(getString(R.string.device_config_dialog_tips));
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 对话框消失
					dialog.cancel();
				}
			});
			// 监听对话框消失事件，关闭对码并刷新列表
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 第二步发送关闭对码的请求
					byte[] sendBuf = XmlDevice.startFskWirelessStudy(m_strDevId, false);
					// Cancelling this dialog, by its button, by the back key or by a pairing
					// reply, sends the stop request and reloads the whole list from offset 0.
					NetManage.getSingleton().reqTap(sendBuf, 41222);
					// 刷新列表
					reqGetWlsList(0);
				}
			});
		} else if (DIALOG_TYPE_WRONG == s32ShowType) {
			builder.setMessage(getString(R.string.device_config_dialog_wrong));
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 对话框消失
					dialog.cancel();
				}
			});
		} else if (DIALOG_TYPE_TIMEOUT == s32ShowType) {
			builder.setMessage(getString(R.string.device_config_dialog_timeout));
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 对话框消失
					dialog.cancel();
				}
			});
		} else if (DIALOG_TYPE_DELETE == s32ShowType) {
			builder.setTitle(R.string.setting_delete_device);
			builder.setMessage(getString(R.string.dialog_message_delete_dev));
			builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes by the zone number captured at long press; the loading dialog stays
					// up until m_handler receives the delete reply and dismisses it.
					byte[] sendBuf = XmlDevice.deleteFskWirelessDev(m_strDevId, s32Position);
					NetManage.getSingleton().reqTap(sendBuf, 41222);
					m_bIsDeleting = true;// 设置删除标志位为true，表示正在删除设备
					dialog.cancel();// 对话框消失

					m_loadingDialog.setText(getString(R.string.all_please_wait));
					m_loadingDialog.show();
				}
			});
			builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 对话框消失
					dialog.cancel();
				}
			});
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	// 请求获取防区或对码列表
	private void reqGetWlsList(int s32Offset) {
		// Every page uses the same label; only the offset changes.
		byte[] sendBuf = XmlDevice.getList(m_strDevId, s32Offset, "GetWlsList");
		NetManage.getSingleton().reqTap(sendBuf, 41222);
		// Disables the add icon and runs the loading animation until a reply arrives.
		changeState(1);
	}

	// 对获得的设备列表剔除重复项(对码阶段)
	private void filterByRepeatCode() {
		// Walks a snapshot of the list, and for each entry counts the entries in the live list
		// that share its code. The first match is kept and each later one is removed, with j
		// stepped back so that the element moved into slot j is also checked. For the codes A, B,
		// A, the first A keeps index 0 and removes index 2, which leaves A, B.
		ArrayList<StructMainPanelParaMux> listTmp = new ArrayList<StructMainPanelParaMux>();
		listTmp.clear();
		listTmp.addAll(m_listStructMainPanelParaMux);
		int s32Count = 0;
		for (int i = 0; i < listTmp.size(); i++) {
			s32Count = 0;
			StructMainPanelParaMux stTmpOuter = listTmp.get(i);
			for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
				StructMainPanelParaMux stTmpInner = m_listStructMainPanelParaMux.get(j);
				if (stTmpOuter == null || stTmpInner == null)
					continue;
				if (stTmpInner.getDevType() != stTmpOuter.getDevType())
					continue;
				// Only rows of device type 1 take part in the comparison.
				if (stTmpInner.getDevType() != 1)
					continue;
				if (stTmpInner.getZoneID() == null || stTmpOuter.getZoneID() == null)
					continue;
				if (stTmpOuter.getZoneID().equals(stTmpInner.getZoneID())) {// id相同，判定为重复项
					s32Count++;
					if (s32Count > 1) {
						m_listStructMainPanelParaMux.remove(j);
						j--;
					}
				}
			}
		}
	}

	// 加载动画状态切换
	private void changeState(int flag) {
		// Flag 1 starts the loading animation and blocks taps; flag 2 stops it and restores the
		// clickable add icon; any other value does nothing.
		switch (flag) {
		case 1:
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			// 启动动画
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_add);
			break;
		default:
			break;
		}
	}
}
