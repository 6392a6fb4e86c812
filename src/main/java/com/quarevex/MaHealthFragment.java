/*
 * Lets the user choose, connect and use a BLE wristband whose MAC address is kept in shared
 * preferences. A tap on a feature entry does one of three things: it asks for Bluetooth, opens the
 * scan dialog, or starts the feature activity once the stored device is connected. The scan dialog
 * lists results filtered by device name, and picking one starts a connection. The connection state
 * listener publishes the live connection through WristbandUtil and, once connected, subscribes to
 * step changes and requests today's steps. Steps are reported only when they differ from the saved
 * mac#date#step record, a data-update broadcast writes that record back, and an unbind broadcast
 * forgets the device and disconnects.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBloodPressureTestActivity;
import com.activity.defense.MaHeartRateTestActivity;
import com.activity.defense.MaRunningActivity;
import com.activity.defense.MaWristbandDataStatisticsActivity;
import com.adapter.ScanResultsAdapter;
import com.caltenex.ble.CRPBleClient;
import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.ble.scan.bean.CRPScanDevice;
import com.caltenex.ble.scan.callback.CRPScanCallback;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.util.WristbandUtil;

import java.util.List;

/**
 * 描述: 智能手环
 */
public class MaHealthFragment extends Fragment
{
	/**
	 * Scan duration in milliseconds passed to scanDevice: 10 * 1000 = 10000 ms.
	 */
	private static final int SCAN_PERIOD = 10 * 1000; // 10 seconds.
	private CRPBleClient m_bleClient;
	private CRPBleDevice m_bleDevice;
	private CRPBleConnection m_bleConnection;
	/**
	 * True while a scan started by startScan is marked as running; decides whether the dialog's
	 * positive button stops or starts a scan and which label it shows.
	 */
	private boolean m_bScanState;
	/**
	 * True for user-started connections (list item, connect button, unbind), so state changes show
	 * toasts and the progress dialog; false for the silent reconnect in connectWristband.
	 */
	private boolean m_bIsShowConnectBleView;
	private ScanResultsAdapter m_resultsAdapter;
	private Button m_btnScanToggle; // 扫描设备按钮
	private AlertDialog m_dialogScanWristband; // 扫描设备对话框
	private ReceiveBroadCast m_receiveBroadCast; // 广播接收

	/**
	 * An empty string means no bound device: the scan dialog hides the last-device row and the
	 * click handlers open the scan dialog instead of a feature.
	 */
	private String m_strMacAddress; // 上次连接设备地址
	private ProgressDialog m_progressDialog; // 正在连接设备对话框
	/**
	 * Set by the step listener and read by the data-update broadcast to build the saved step
	 * record.
	 */
	private int m_s32HasStep; // 已测量步数
	private String m_strDate; // 测量日期

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_ma_health, container, false);
		initView(rootView);
		// The BLE client is obtained from MaApplication rather than created here.
		m_bleClient = MaApplication.getBleClient();
		m_resultsAdapter = new ScanResultsAdapter(getActivity());
		// Restores the bound address; connectWristband and both click listeners read it.
		m_strMacAddress = SharedPreferencesUtil.getWristbandMac();
		m_progressDialog = new ProgressDialog(getActivity());
		m_progressDialog.setMessage(getActivity().getString(R.string.live_health_connecting));
		// registerReceiver returns early if a receiver already exists, and onDestroy unregisters
		// it.
		registerReceiver();
		return rootView;
	}

	/**
	 * Silent reconnect. It runs only when Bluetooth is on and an address is stored, looks the
	 * device up only if none is cached, and connects only when that device is not already
	 * connected, with user feedback switched off.
	 */
	public void connectWristband() {
		if (m_bleClient.isBluetoothEnable() && !TextUtils.isEmpty(m_strMacAddress)) {
			if (m_bleDevice == null) {
				m_bleDevice = m_bleClient.getBleDevice(m_strMacAddress);
			}
			if (m_bleDevice != null) {
				if (!m_bleDevice.isConnected()) {
					m_bIsShowConnectBleView = false;
					connect(m_strMacAddress);
				}
			}
		}
	}

	/**
	 * 控件监听
	 */
	private void initView(View rootview) {
		// Statistics uses the general listener, which can open the statistics screen without a
		// live connection; the other three entries require a connected device.
		ViewUtil.setViewListener(rootview, R.id.tv_statistics, m_onClickListener);
		ViewUtil.setViewListener(rootview, R.id.tv_running, m_onClickListenerBle);
		ViewUtil.setViewListener(rootview, R.id.tv_heart_rate, m_onClickListenerBle);
		ViewUtil.setViewListener(rootview, R.id.tv_blood_pressure, m_onClickListenerBle);
	}

	/**
	 * 注册广播接收
	 */
	private void registerReceiver() {
		// Prevents registering a second receiver for the same fragment.
		if (m_receiveBroadCast != null) {
			return;
		}
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// These action strings must match the literals compared in ReceiveBroadCast.onReceive.
		filter.addAction("ACTION_WRISTBAND_UNBIND");
		filter.addAction("ACTION_WRISTBAND_DATA_UPDATE");
		getActivity().registerReceiver(m_receiveBroadCast, filter);
	}

	/**
	 * 显示选择设备对话框
	 */
	private void showScanWristbandDialog() {
		// Each opening starts with scanning marked off and an empty list, so the first tap on the
		// toggle starts a fresh scan.
		m_bScanState = false;
		m_resultsAdapter.clearScanResults();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View view = View.inflate(getActivity(), R.layout.dialog_scan_wristband, null);
		// 上次连接设备
		LinearLayout llLastDev = (LinearLayout) view.findViewById(R.id.ll_last_dev);
		TextView tvLastDev = (TextView) view.findViewById(R.id.tv_last_dev);
		ButtonUtil.setButtonListener(view, R.id.tv_delete, m_onClickListener);
		ButtonUtil.setButtonListener(view, R.id.tv_connect, m_onClickListener);
		// With no stored address the last-device row is hidden; otherwise it shows the address
		// next to its delete and connect buttons.
		if (TextUtils.isEmpty(m_strMacAddress)) {
			llLastDev.setVisibility(View.GONE);
		} else {
			tvLastDev.setText(getString(R.string.live_health_last_dev) + m_strMacAddress);
		}
		// 设备列表
		ListView lvDevList = (ListView) view.findViewById(R.id.lv_scan_results);
		lvDevList.setAdapter(m_resultsAdapter);
		lvDevList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CRPScanDevice scanDevice = m_resultsAdapter.getItem(position);
				onAdapterItemClick(scanDevice);
			}
		});
		builder.setTitle(R.string.live_health_search).setView(view);
		// Both buttons get null listeners here and real ones in onShow, because getButton only
		// returns them after the dialog is shown; a null-listener button would otherwise dismiss
		// the dialog.
		builder.setPositiveButton(R.string.live_health_search, null).setNegativeButton(R.string.all_cancel, null);
		m_dialogScanWristband = builder.create();
		m_dialogScanWristband.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				m_btnScanToggle = m_dialogScanWristband.getButton(AlertDialog.BUTTON_POSITIVE);
				Button btnCancel = m_dialogScanWristband.getButton(AlertDialog.BUTTON_NEGATIVE);
				m_btnScanToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The positive button toggles between starting and stopping a scan based
						// on m_bScanState.
						if (m_bScanState) {
							cancelScan();
						} else {
							startScan();
						}
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_dialogScanWristband.dismiss();
					}
				});
			}
		});
		m_dialogScanWristband.setCanceledOnTouchOutside(false);
		// Every dismissal stops scanning, including the cancel button, delete, and the dismiss on
		// connecting or connected.
		m_dialogScanWristband.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelScan();
			}
		});
		m_dialogScanWristband.show();
	}

	/**
	 * 选中设备列表项, 连接选中设备
	 */
	private void onAdapterItemClick(CRPScanDevice device) {
		// Stops scanning before connecting. The chosen address is persisted at once, so it stays
		// bound even if connecting fails.
		m_bleClient.cancelScan();
		m_strMacAddress = device.getDevice().getAddress();
		SharedPreferencesUtil.saveWristbandMac(m_strMacAddress);
		m_bIsShowConnectBleView = true;
		connect(m_strMacAddress);
	}

	/**
	 * 连接设备
	 */
	private void connect(String macAddr) {
		// The device is looked up again on every call, replacing any cached one; a null result
		// ends the attempt, with a toast only for user-started connections.
		m_bleDevice = m_bleClient.getBleDevice(macAddr);
		if (m_bleDevice == null) {
			if (m_bIsShowConnectBleView) {
				ToastUtil.showTips(R.string.live_health_unconnect);
			}
			return;
		}
		// Everything after connecting is driven by the state listener below.
		m_bleConnection = m_bleDevice.connect();
		m_bleConnection.setConnectionStateListener(new CRPBleConnectionStateListener() {
			@Override
			public void onConnectionStateChange(int state) {
				switch (state) {
					case BluetoothProfile.STATE_DISCONNECTED:
						// Clears the cached device and the shared connection, so feature taps
						// reopen the scan dialog and connectWristband looks the device up again.
						disconnectedBle();
						if (m_bIsShowConnectBleView) {
							ToastUtil.showTips(R.string.live_health_unconnect);
							m_progressDialog.dismiss();
						}
						break;
					case BluetoothProfile.STATE_CONNECTING:
						if (m_bIsShowConnectBleView) {
							// While connecting, the scan dialog is replaced by the progress
							// dialog.
							if (m_dialogScanWristband != null) {
								m_dialogScanWristband.dismiss();
							}
							m_progressDialog.show();
						}
						break;
					case BluetoothProfile.STATE_CONNECTED:
						// The connection is published through WristbandUtil for both silent and
						// user-started connections.
						WristbandUtil.setBleConnection(m_bleConnection);
						if (m_bIsShowConnectBleView) {
							ToastUtil.showTips(R.string.live_health_connect_success);
							m_progressDialog.dismiss();
							if (m_dialogScanWristband != null) {
								m_dialogScanWristband.dismiss();
							}
						}
						// The step listener is attached before syncStep, so today's count
						// requested next arrives in onStepChange.
						m_bleConnection.setStepChangeListener(m_stepChangeListener); // 步数变化监听器
						m_bleConnection.syncStep(); // 主动获取当日步数信息
						break;
				}
			}
		});
	}

	/**
	 * 断开设备连接
	 */
	private void disconnectedBle() {
		m_bleDevice = null;
		m_bleConnection = null;
		WristbandUtil.setBleConnection(null);
	}

	/**
	 * 扫描设备
	 */
	private void startScan() {
		// scanDevice returns whether the scan started; the state, label and list reset happen only
		// on success.
		if (m_bleClient.scanDevice(new CRPScanCallback() {
			@Override
			public void onScanning(final CRPScanDevice result) {
				// Results are posted to the UI thread before the list adapter is touched.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only devices whose name equals "C1s" exactly are listed; a null name
						// does not match.
						if ("C1s".equals(result.getDevice().getName())) { // 匹配设备名
							m_resultsAdapter.addScanResult(result);
						}
					}
				});
			}

			@Override
			public void onScanComplete(List<CRPScanDevice> results) {
				// Relabels the toggle only if a scan is still marked as running.
				if (m_bScanState) {
					m_bScanState = false;
					updateButtonUIState();
				}
			}
		}, SCAN_PERIOD)) {
			m_bScanState = true;
			updateButtonUIState();
			m_resultsAdapter.clearScanResults();
		}
	}

	/**
	 * 停止扫描
	 */
	private void cancelScan() {
		// m_bScanState is not changed here; only onScanComplete clears it.
		m_bleClient.cancelScan();
	}

	/**
	 * 更新按钮UI
	 */
	private void updateButtonUIState() {
		// m_btnScanToggle is assigned in the dialog's onShow, so this needs the scan dialog to
		// have been shown.
		m_btnScanToggle.setText(m_bScanState ? R.string.all_stop : R.string.all_start);
	}

	@Override
	public void onDestroy() {
		// Unregisters through the activity that registered the receiver, and nulls the field so a
		// later registerReceiver can register again.
		if (m_receiveBroadCast != null) {
			getActivity().unregisterReceiver(m_receiveBroadCast);
			m_receiveBroadCast = null;
		}
		super.onDestroy();
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_statistics: // 数据统计
					// With no stored device, Bluetooth must be on before the scan dialog opens;
					// with one stored, statistics open without checking the connection.
					if (TextUtils.isEmpty(m_strMacAddress)) { // 设备为空
						if (!m_bleClient.isBluetoothEnable()) { // 蓝牙未开启
							// Asks the system to turn Bluetooth on; the result is not awaited, so
							// the user taps again afterwards.
							Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivity(intent);
						} else {
							showScanWristbandDialog();
						}
					} else {
						startActivity(new Intent(getActivity(), MaWristbandDataStatisticsActivity.class));
					}
					break;
				case R.id.tv_connect: // 连接
					m_bIsShowConnectBleView = true;
					// Reconnects to the stored address with feedback shown.
					connect(m_strMacAddress);
					break;
				case R.id.tv_delete: // 删除
					// Forgets the bound device both in memory and in preferences.
					m_strMacAddress = "";
					SharedPreferencesUtil.saveWristbandMac("");
					if (m_dialogScanWristband != null) {
						m_dialogScanWristband.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * 点击事件
	 */
	View.OnClickListener m_onClickListenerBle = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Checks in order: Bluetooth on, a stored address, then a cached connected device.
			// Failing either of the last two opens the scan dialog.
			if (!m_bleClient.isBluetoothEnable()) { // 蓝牙未开启
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(intent);
				return;
			}
			if (TextUtils.isEmpty(m_strMacAddress)) { // 设备为空
				showScanWristbandDialog();
			} else {
				if (m_bleDevice != null && m_bleDevice.isConnected()) {
					switch (v.getId()) {
						case R.id.tv_running:
							startActivity(new Intent(getActivity(), MaRunningActivity.class));
							break;
						case R.id.tv_heart_rate:
							startActivity(new Intent(getActivity(), MaHeartRateTestActivity.class));
							break;
						case R.id.tv_blood_pressure:
							startActivity(new Intent(getActivity(), MaBloodPressureTestActivity.class));
							break;
						case R.id.tv_statistics:
							startActivity(new Intent(getActivity(), MaWristbandDataStatisticsActivity.class));
							break;
					}
				} else {
					showScanWristbandDialog();
				}
			}
		}
	};

	/**
	 * 步数变化监听器
	 */
	private CRPStepChangeListener m_stepChangeListener = new CRPStepChangeListener()
	{
		@Override
		public void onStepChange(CRPStepInfo stepInfo) {
			m_s32HasStep = stepInfo.getSteps(); // 已测量步数
			m_strDate = DateUtil.getCurrentDate(); // 测量日期
			// Saved record format is mac#date#step. A step is reported when no record exists, or
			// the device or date differs, or the new count is larger. Example: a record for the
			// same device and day with 500 steps sends 620 but not 480.
			String strStep = SharedPreferencesUtil.getWristbandStep(); // 获取已测量步数日期
			if (!TextUtils.isEmpty(strStep)) {
				String[] array = strStep.split("#");
				// A record that does not split into exactly three parts sends nothing.
				if (array.length == 3) { // mac#date#step
					String strMac = array[0];
					String strDate = array[1];
					int s32HasStep = XmlDevice.changeStrToS32(array[2]);
					if (!m_strMacAddress.equals(strMac) || !m_strDate.equals(strDate) || m_s32HasStep > s32HasStep) {
						WristbandUtil.reqAddSmartBraceletData(WristbandUtil.REQ_ADD_STEP, new int[]{m_s32HasStep});
					}
				}
			} else {
				WristbandUtil.reqAddSmartBraceletData(WristbandUtil.REQ_ADD_STEP, new int[]{m_s32HasStep});
			}
		}

		// Past-day step counts are ignored.
		@Override
		public void onPastStepChange(int i, CRPStepInfo crpStepInfo) {

		}
	};

	/**
	 * 广播接收
	 */
	public class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Clears the stored address in memory and preferences and disconnects any cached
			// device; the flag makes the resulting disconnect show its toast.
			if ("ACTION_WRISTBAND_UNBIND".equals(action)) {
				m_strMacAddress = "";
				SharedPreferencesUtil.saveWristbandMac("");
				if (m_bleDevice != null) {
					m_bIsShowConnectBleView = true;
					m_bleDevice.disconnect();
				}
			} else if ("ACTION_WRISTBAND_DATA_UPDATE".equals(action)) {
				// Saves the latest mac, date and step count as the comparison record for
				// onStepChange. Before any step change arrives, the date is null and the count 0.
				String strStepData = WristbandUtil.getStepData(m_strMacAddress, m_strDate, m_s32HasStep);
				SharedPreferencesUtil.saveWristbandStep(strStepData);
			}
		}
	}
}
