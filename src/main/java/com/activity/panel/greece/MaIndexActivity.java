/*
 * Shows a panel device's alarm state, lets the user arm, stay-arm, disarm or clear alarms, and
 * lists entries that open related screens. A button click sends a SetAlarmStatus request through
 * the NetManage singleton, stores the requested state in m_s32AlarmStateTemp and shows a loading
 * text. The reply, delivered to m_handler, either commits that pending state or restores the last
 * confirmed one. A broadcast carrying a new alarm status for the same device id also updates the
 * shown state. The device id and type from the launching map are passed on to each list entry's
 * activity.
 */
package com.activity.panel.greece;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * <pre>
 * Module :土耳其的Index首页
 * Description :
 * </pre>
 */
public class MaIndexActivity extends MaBaseActivity {
	/** 成员变量 设备id */
	private String m_strDevId;

	/** 选中的对象 */
	private HashMap<String, Object> m_hmData;

	/** 成员变量 设备类型 */
	private long m_s64DevType;

	/** 成员变量 报警状态 */
	private int m_s32AlarmState;
	/** 成员变量 待确认的报警状态 */
	private int m_s32AlarmStateTemp;
	/** 控件 主机状态 */
	private TextView m_tvStatus;
	/** 控件 模块 */
	private ListView m_lvIndexList;
	/** 模块列表信息 */
	private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;
	/** 广播是否已注册 */
	private boolean m_bIsReceiverRegistered;

	/** 设置的id 布防 布防等4种报警模式 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stays null for any view not matched below, so an unknown id sends nothing.
			String strAlarmStatus = null;
			switch (view.getId()) {
			case R.id.btn_stayDefense:
				strAlarmStatus = "TYP,STAY|2";
				// The pending code is committed only when the reply reports success;
				// setAlarmStatus shows 3 as armed, 2 as stay and 1 as disarmed.
				m_s32AlarmStateTemp = 2;
				break;
			case R.id.btn_clearAlarm:
				// Clearing sets no pending code, so the value left by the last setAlarmStatus
				// call, which equals the confirmed state, is committed on success and the shown
				// state stays the same.
				strAlarmStatus = "TYP,CLEAR|3";
				break;
			case R.id.btn_leaveDefense:
				strAlarmStatus = "TYP,ARM|0";
				m_s32AlarmStateTemp = 3;
				break;
			case R.id.btn_cancelDefense:
				strAlarmStatus = "TYP,DISARM|1";
				m_s32AlarmStateTemp = 1;
				break;
			default:
				break;
			}
			if (null == strAlarmStatus) {
				return;
			}
			HashMap<String, String> hmData = new HashMap<String, String>();
			hmData.put("DevStatus", strAlarmStatus);
			byte[] szSend = XmlDevice.setSimplePara(m_strDevId, "Host",
					"SetAlarmStatus", hmData);
			// The reply arrives later through m_handler, so the status text shows loading until
			// that reply or a matching broadcast replaces it.
			NetManage.getSingleton().reqTap(szSend, 0xa106);
			m_tvStatus.setText(getString(R.string.all_loading));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greece_index);

		NetManage.getSingleton().registerHandler(m_handler);
		// 获取传来的参数
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"IT_HMDATA");
		// Without the device map nothing can be shown; finishing here also skips the receiver
		// registration, which is why onDestroy checks its flag.
		if (m_hmData == null) {
			finish();
			return;
		}
		m_strDevId = (String) m_hmData.get("DevId");
		m_s64DevType = XmlDevice
				.changeStrToS64((String) m_hmData.get("DevType"));
		// The initial state comes from the map and is shown by setAlarmStatus at the end of
		// onCreate.
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData
				.get("AlarmState"));

		m_tvStatus = (TextView) findViewById(R.id.tv_status);

		// 报警设置
		ViewUtil.setViewListener(this, R.id.btn_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_cancelDefense,
				m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_clearAlarm, m_onClickListener);

		m_lvIndexList = (ListView) findViewById(R.id.lv_module);
		registerBroadcastReceiver();
		initListView();
		setAlarmStatus(m_s32AlarmState);
	}

	/**
	 * 重新注册Handler
	 * 
	 */
	@Override
	protected void onResume() {
		// Done on every resume as well as in onCreate, so this handler is registered again
		// whenever the screen comes back to the front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void initListView() {
		m_listB2cIndexInfos = new ArrayList<B2cIndexInfo>();
		// 在此处选择更新哪些内容
		ArrayList<Class<?>> listClazz = new ArrayList<Class<?>>();
		listClazz.add(0, SettingBypassActivity.class);
		listClazz.add(1, SettingSmartSwitchActivity.class);
		listClazz.add(2, SettingPanelLogActivity.class);
		listClazz.add(3, MaRelateVideoActivity.class);
		String[] strOptions = getResources().getStringArray(
				R.array.IndexOptionTurkey);

		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.IndexIconGreece);
		// Entries are matched by index: position a takes the a-th icon, the a-th text from
		// IndexOptionTurkey and the a-th class above. Both the text array and the class list
		// therefore need at least as many entries as the icon array, which limits the icon array
		// to four.
		for (int a = 0; a < typedArray.length(); a++) {
			B2cIndexInfo info = new B2cIndexInfo();
			info.s32IconId = typedArray.getResourceId(a, 0);
			info.strMoudle = strOptions[a];
			info.clazz = listClazz.get(a);
			m_listB2cIndexInfos.add(info);
		}
		// A TypedArray must be recycled once its resource ids have been read.
		typedArray.recycle();

		// 设置适配器
		AdapterB2cIndex adapter = new AdapterB2cIndex(this);
		m_lvIndexList.setAdapter(adapter);
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes m_listB2cIndexInfos directly because the adapter shows the rows
				// in that same list order.
				Intent intent = new Intent(MaIndexActivity.this,
						m_listB2cIndexInfos.get(position).clazz);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intent);
			}
		});
	}

	/** Handler回调 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1234:
				StructDocument sd = (StructDocument) msg.obj;
				Document tXmlDoc = sd.getDocument();
				String[] s64Labels = sd.getArrayLabels();
				// Replies are filtered by the last label, so other documents arriving with the
				// same message code are ignored here.
				if ("SetAlarmStatus".equals(s64Labels[s64Labels.length - 1])) {
					if (XmlDevice.parseReqIsSuccess(tXmlDoc, s64Labels)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						m_s32AlarmState = m_s32AlarmStateTemp;
						setAlarmStatus(m_s32AlarmState);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
						// On failure the last confirmed state is redisplayed, replacing the
						// loading text set when the request was sent.
						setAlarmStatus(m_s32AlarmState);
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 设置报警状态
	 * 
	 * @param status 1撤防 2留守布防 3外出布防
	 */
	private void setAlarmStatus(int status) {
		// Resetting the pending code to the shown state means a later request that sets none, such
		// as clear, commits this state unchanged.
		m_s32AlarmStateTemp = status;
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.video_index_status));
		switch (status) {
		case 3:
			sb.append(getString(R.string.all_system_arm));
			break;
		case 2:
			sb.append(getString(R.string.all_system_stay));
			break;
		case 1:
			sb.append(getString(R.string.all_system_disarm));
			break;
		// Any code other than 1 to 3, such as 0, is shown as disarmed.
		default:
			sb.append(getString(R.string.all_system_disarm));
			break;
		}
		m_tvStatus.setText(sb.toString());
	}

	// ===================================
	// 广播获取布撤防状态
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {
				String devId = intent.getStringExtra("IT_DEV_ID");
				// A status of -1 marks a missing extra; such broadcasts, and ones for another
				// device, leave the state untouched.
				int status = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(devId) && status != -1) {
					m_s32AlarmState = status;
					setAlarmStatus(m_s32AlarmState);
				}
			}
		}
	};

	/** 注册广播 */
	public void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED stops other apps from delivering this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
		m_bIsReceiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		// The flag keeps unregisterReceiver, which throws for a receiver that was never
		// registered, from running when onCreate finished early.
		if (m_broadcastReceiver != null && m_bIsReceiverRegistered) {
			unregisterReceiver(m_broadcastReceiver);
			m_bIsReceiverRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * <pre>
	 * Module :土耳其 的引索，先只使用到了这三个文字和图标
	 * Description :
	 * </pre>
	 * 基本信息
	 */
	public class B2cIndexInfo {
		/** 图标ID */
		int s32IconId;
		/** 模块 */
		String strMoudle;
		/** 关联的Activity类 */
		Class<?> clazz;
	}

	/**
	 * <pre>
	 * Module :土耳其 Index首页的适配器
	 * Description :
	 * </pre>
	 * 
	 */
	public class AdapterB2cIndex extends BaseAdapter {
		private LayoutInflater m_inflater;

		public AdapterB2cIndex(Context context) {
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_listB2cIndexInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int position) {
			return m_listB2cIndexInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and fills its icon, text and arrow from the entry at
			// position.
			convertView = m_inflater.inflate(
					R.layout.item_index_module_turkey, null);
			ImageView ivICon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			ImageView ivNext = (ImageView) convertView
					.findViewById(R.id.iv_next);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ivICon.setBackgroundResource(getItem(position).s32IconId);
			tvName.setText(getItem(position).strMoudle);
			ivNext.setImageResource(R.drawable.greece_all_next);
			return convertView;
		}
	}
}
