/*
 * Drives the control screen for one alarm host: it shows the current arm state, sends arm, stay,
 * disarm and clear-alarm commands, and opens module screens from a list. The start data arrive in
 * the IT_HMDATA map, with keys DevId, DevAlias, DevState and AlarmState. A button click records
 * the target state, sends SetAlarmStatus through NetManage and starts the loading animation; the
 * handler stops the animation on the reply and commits the state only on success. The display is
 * also refreshed from GetAlarmStatus replies and from HOSR_ARM_STATUS_CHANGED broadcasts, whose
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.activity.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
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
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaIndexActivity extends MaBaseActivity {
	private TextView m_tvStatus;
	private ImageView m_ivLoading, m_ivMore, m_ivLeaveDefense, m_ivStayDefense, m_ivCancelDefense;
	private AnimationDrawable m_loadAnim;

	private HashMap<String, Object> m_hmData;

	private String m_strDevId;
	/**
	 * Display state code: 1 disarmed, 2 stay, 3 armed. It takes the value chosen at click time
	 * only after SetAlarmStatus succeeds.
	 */
	private int m_s32AlarmState;
	/** State chosen at click time, kept until SetAlarmStatus succeeds. */
	private int m_s32PendingState;
	/**
	 * Broadcast action that carries an ARM_STATUS int extra, registered in
	 * registerBoradcastReceiver.
	 */
	private final String ARM_STATUS_CHANGED = "HOSR_ARM_STATUS_CHANGED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense);

		// The foreground image is cleared so the frame animation set as the background is visible.
		// The cast below needs loading_anim to be an animation-list drawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_tvStatus = (TextView) findViewById(R.id.tv_status);

		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setOnClickListener(m_onClickListener);

		setBackButton();
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		if (m_hmData == null) {
			finish();
		}
		m_strDevId = (String) m_hmData.get("DevId");
		setTitle((String) m_hmData.get("DevAlias"));

		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);

		m_lvIndexList = (ListView) findViewById(R.id.lv_module);

		// Keys are row positions as strings. Rows 0, 1 and 2 of the IndexOption list open the
		// bypass, smart switch and panel log screens, and each gets the device id.
		m_hmGoToClass = new HashMap<String, Class<?>>();
		m_hmGoToClass.put(String.valueOf(0), SettingBypassActivity.class);
		m_hmGoToClass.put(String.valueOf(1), SettingSmartSwitchActivity.class);
		m_hmGoToClass.put(String.valueOf(2), SettingPanelLogActivity.class);
		AdapterIndexModule adapter = new AdapterIndexModule(this);
		m_lvIndexList.setAdapter(adapter);
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(MaIndexActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				it.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(it);
			}
		});

		// DevState 0 overrides the alarm state: for example DevState "0" with AlarmState "3" shows
		// offline (code 9), not armed. Any other DevState shows the stored alarm state.
		int s32DevState = XmlDevice.changeStrToS32((String) m_hmData.get("DevState"));
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		if (s32DevState == 0) {
			setDevStateUI(9);// 离线状态
		} else {
			setDevStateUI(m_s32AlarmState);
		}

		reqGetVersion();

		registerBoradcastReceiver();

	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Maps a state code to a status text and enlarges the icon of the active mode: 1 enlarges
	 * cancel, 2 enlarges stay and 3 enlarges leave. Code 9 (offline) and any other code keep all
	 * three icons small, and other codes get the unknown text. The text is the status prefix
	 * followed by that name.
	 */
	private void setDevStateUI(int state) {
		String strState = "";
		switch (state) {
		case 1:
			strState = getString(R.string.all_system_disarm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 2:
			strState = getString(R.string.all_system_stay);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 3:
			strState = getString(R.string.all_system_arm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 9:
			strState = getString(R.string.all_dev_offline);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		default:
			strState = getString(R.string.all_state_unknow);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;

		}
		m_tvStatus.setText(getString(R.string.video_index_status) + strState);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 0x1234) {
				return false;
			}
			StructDocument stDoc = (StructDocument) msg.obj;
			Document doc = stDoc.getDocument();
			String[] arrayString = stDoc.getArrayLabels();
			String strCommand = arrayString[arrayString.length - 1];
			// Only the display is updated; m_s32AlarmState keeps its value.
			if (strCommand.equals("GetAlarmStatus")) {
				if (XmlDevice.parseReqIsSuccess(doc, arrayString)) {
					HashMap<String, String> hmThird = XmlDevice.parseThird(stDoc.getDocument());
					String strState = hmThird.get("DevStatus");
					int state = XmlDevice.getS32Value(strState);
					setDevStateUI(state);
				}
			} else if (strCommand.equals("SetAlarmStatus")) {
				// The animation stops on any reply, success or not. For example, from state 1,
				// tapping stay sets pending 2; a success reply makes m_s32AlarmState 2 and
				// enlarges the stay icon, while a failure keeps 1 and the old icons.
				changeState(2);
				if (XmlDevice.parseReqIsSuccess(doc, arrayString)) {
					ToastUtil.showTips(R.string.all_ctrl_success);
					m_s32AlarmState = m_s32PendingState;
					setDevStateUI(m_s32AlarmState);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			} else if (strCommand.equals("GetVersion")) {
				HashMap<String, String> hmContent = XmlDevice.parseThird(stDoc.getDocument());
				if (XmlDevice.parseReqIsSuccess(doc, arrayString) && hmContent.containsKey("DevType")) {
					XmlDevice.getStrValue(hmContent.get("DevType"));
				}

			}
			return false;
		}
	});

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strStatus = null;
			// Pending starts as the current state, so clear alarm, which sets no new state,
			// redraws that same state on success.
			m_s32PendingState = m_s32AlarmState;
			switch (v.getId()) {
			case R.id.ll_leaveDefense:
				// Each command string is sent as it stands in DevStatus. The pending code is the
				// display code used by setDevStateUI, not the number after the bar, so ARM|0 maps
				// to 3.
				strStatus = "TYP,ARM|0";
				m_s32PendingState = 3;
				break;
			case R.id.ll_stayDefense:
				strStatus = "TYP,STAY|2";
				m_s32PendingState = 2;
				break;
			case R.id.ll_cancelDefense:
				strStatus = "TYP,DISARM|1";
				m_s32PendingState = 1;
				break;
			case R.id.ll_clearAlarm:
				strStatus = "TYP,CLEAR|3";
				break;
			// The more icon only opens the settings screen. strStatus stays null, so no request is
			// sent and no animation starts.
			case R.id.iv_more:
				Intent it = new Intent(MaIndexActivity.this, MaB2cIndexSettingActivity.class);
				it.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(it);
				break;
			}
			if (strStatus == null) {
				return;
			}
			LogUtil.d("reqSetDevStatus");
			HashMap<String, String> hmMess = new HashMap<String, String>();
			hmMess.put("DevStatus", strStatus);
			byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmMess);
			NetManage.getSingleton().reqTap(data, 41222);

			// Started after the request is sent and stopped in the handler's SetAlarmStatus
			// branch.
			changeState(1);
		}
	};

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// 布防状态改变通知
			if (intent.getAction().equals(ARM_STATUS_CHANGED)) {
				// A missing extra gives -1, which shows the unknown state text. As with
				// GetAlarmStatus, only the display changes, not m_s32AlarmState.
				int s32ArmStatus = intent.getIntExtra("ARM_STATUS", -1);
				setDevStateUI(s32ArmStatus);
			}
		}
	};

	private void reqGetVersion() {
		byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host", "GetVersion", R.array.GetVersionLabel);
		NetManage.getSingleton().reqTap(data, 41222);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ARM_STATUS_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(m_broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 状态切换
	 */
	private void changeState(int state) {
		// 1 shows and starts the loading animation, and 2 stops and hides it; other values do
		// nothing.
		switch (state) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	private ListView m_lvIndexList;
	private HashMap<String, Class<?>> m_hmGoToClass;

	/**
	 * Builds the module rows from three parallel resource arrays indexed by position: names from
	 * IndexOption, descriptions from IndexDescription and icons from IndexIcon.
	 */
	public class AdapterIndexModule extends BaseAdapter {
		private Context m_context;
		private int[] m_arrayIconIds;
		private String[] m_arrayMoudle, m_arrayMoudleDescription;
		private LayoutInflater m_inflater;

		public AdapterIndexModule(Context c) {
			m_context = c;
			m_inflater = LayoutInflater.from(m_context);
			m_arrayMoudle = m_context.getResources().getStringArray(R.array.IndexOption);
			m_arrayMoudleDescription = m_context.getResources().getStringArray(R.array.IndexDescription);
			// Icon entries are copied out as resource ids, with 0 when an entry is not a resource,
			// before the TypedArray is recycled, because it must not be read after that.
			TypedArray arrayIcons = m_context.getResources().obtainTypedArray(R.array.IndexIcon);
			m_arrayIconIds = new int[arrayIcons.length()];
			for (int i = 0; i < arrayIcons.length(); i++) {
				m_arrayIconIds[i] = arrayIcons.getResourceId(i, 0);
			}
			arrayIcons.recycle();
		}

		@Override
		public int getCount() {
			// The row count follows IndexOption alone, so IndexDescription and IndexIcon need at
			// least as many entries for getView to index them.
			if (m_arrayMoudle != null) {
				return m_arrayMoudle.length;
			}
			return 0;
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
			// Each call inflates a new row view.
			convertView = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			iv.setBackgroundResource(m_arrayIconIds[position]);
			tv.setText(m_arrayMoudle[position]);
			tvDescription.setText(m_arrayMoudleDescription[position]);
			return convertView;
		}
	}

}
