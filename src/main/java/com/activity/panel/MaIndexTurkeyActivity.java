/*
 * Shows one alarm panel's arm state and lets the user arm it, set it to stay, disarm it or clear
 * an alarm. onCreate reads the device map passed in the intent, builds the module list and draws
 * the starting state. A button press sends a SetAlarmStatus request through NetManage and starts
 * the loading animation. The handler stops the animation when a GetAlarmStatus or SetAlarmStatus
 * reply arrives and redraws the state, and the broadcast receiver applies pushed status changes
 * for the same device. m_s32AlarmStateTemp is shared by these paths: a button press stores the
 * requested state there, and a successful SetAlarmStatus reply commits it.
 */
package com.activity.panel;

import android.app.Activity;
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
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 索引界面
 */
public class MaIndexTurkeyActivity extends MaBaseActivity {
	private final String TYPE_INPUT = "TYPE_INPUT";
	private ImageView m_ivLoading,m_ivLeaveDefense,m_ivStayDefense,m_ivCancelDefense;
	private TextView m_tvStatus;
	private HashMap<String, Object> m_hmData;
	private HashMap<Integer, Class<?>> m_hmGoToClass;
	private String m_strDevId;
	private int m_s32AlarmState, m_s32AlarmStateTemp;
	private long m_s64DevType;
	private boolean m_bIsShareDev;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);
        //函数注册
		NetManage.getSingleton().registerHandler(m_handler);

		// The intent map is read for the keys FromAccount, DevId, DevType, DevAlias and
		// AlarmState. The mere presence of FromAccount marks a shared device.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense  = (ImageView) findViewById(R.id.iv_cancelDefense);
		// The image is cleared so that the animation drawn as the background is not covered.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		ivMore.setImageResource(R.drawable.index_setting);
		// INVISIBLE hides the settings icon on shared devices but keeps its space in the title
		// bar.
		ivMore.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);
        //打开页面的返回功能
		setBackButton();
		m_strDevId = (String) m_hmData.get("DevId");
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		setTitle((String) m_hmData.get("DevAlias"));
		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);
		ListView lvModule = (ListView) findViewById(R.id.lv_module);

		// Keys are list row positions and must line up with the rows the adapter builds. Row 4 is
		// added only when the same max-panel check selects the longer 7688 arrays in
		// AdapterIndexModule.
		m_hmGoToClass = new HashMap<Integer, Class<?>>();
		m_hmGoToClass.put(0, SettingBypassActivity.class);
		m_hmGoToClass.put(1, SettingSmartSwitchActivity.class);
		m_hmGoToClass.put(2, SettingPanelLogActivity.class);
		// 关联视频
		m_hmGoToClass.put(3, MaRelateVideoActivity.class);
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_hmGoToClass.put(4, SettingPartitionStatusActivity.class);
		}
		
		lvModule.setAdapter(new AdapterIndexModule(this));
		lvModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
				// The clicked row position selects the target screen, and the device id and type
				// are passed on to it.
				Intent intent = new Intent(MaIndexTurkeyActivity.this, m_hmGoToClass.get(i));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intent);
			}
		});

		String strAlarmStatus = (String) m_hmData.get("AlarmState");
		m_s32AlarmState = XmlDevice.changeStrToS32(strAlarmStatus);
		setDevStateUI(m_s32AlarmState);
		registerBroadcastReceiver();
	}
	@Override
	protected void onResume() {
		// The handler is registered here as well as in onCreate, so registration is repeated each
		// time this screen returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// strStatus stays null for the settings icon, so that case returns before any request
			// is sent.
			String strStatus = null;
			switch (v.getId()) {
				case R.id.ll_leaveDefense:
					strStatus = "TYP,ARM|0";
					// The pending state uses the same codes as setDevStateUI: 3 for arm, 2 for
					// stay and 1 for disarm.
					m_s32AlarmStateTemp = 3;
					break;
				case R.id.ll_stayDefense:
					strStatus = "TYP,STAY|2";
					m_s32AlarmStateTemp = 2;
					break;
				case R.id.ll_cancelDefense:
					strStatus = "TYP,DISARM|1";
					m_s32AlarmStateTemp = 1;
					break;
				case R.id.ll_clearAlarm:
					// Clear does not set a pending state, so a successful reply commits whatever
					// m_s32AlarmStateTemp already holds. Because setDevStateUI writes that field,
					// this is normally the state currently shown.
					strStatus = "TYP,CLEAR|3";
					break;
				case R.id.iv_more: {
					if (SharedPreferencesUtil.isGestureLockEn()) {
						Intent intent = new Intent(MaIndexTurkeyActivity.this, SettingGestureLockActivity.class);
						intent.putExtra("IT_INPUT_TYPE", TYPE_INPUT);
						// Request code 100 is matched in onActivityResult, which opens the
						// settings screen only after a RESULT_OK.
						startActivityForResult(intent, 100);
					} else {
						gotoSettingActivity();
					}
				}
				break;
			}
			if (strStatus == null) {
				return;
			}
			HashMap<String, String> hmPara = new HashMap<String, String>();
			hmPara.put("DevStatus", strStatus);
			// The new status is wrapped in a SetAlarmStatus request for this device's Host node
			// and sent with code 41222. The loading animation then runs until a reply reaches the
			// handler.
			byte[] aucBuff = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmPara);
			NetManage.getSingleton().reqTap(aucBuff, 41222);
			changeState(1);
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4660: {
					StructDocument structDocument = (StructDocument) msg.obj;
					Document doc = structDocument.getDocument();
					String strLabels[] = structDocument.getArrayLabels();
					// The last label of the reply path tells which request the reply answers.
					String strLastLabel = strLabels[strLabels.length - 1];
					if (strLastLabel.equals("GetAlarmStatus")) {
						// The animation is stopped before the success check, so a failed reply
						// also ends the loading state.
						changeState(2);
						if (!XmlDevice.parseReqIsSuccess(doc, strLabels)) {
							return false;
						}
						HashMap<String, String> hmData = XmlDevice.parseThird(doc);
						// Device status codes are translated to UI codes; for example, DevStatus 0
						// becomes setDevStateUI(3), the armed view. Any other value leaves the
						// display unchanged.
						switch (XmlDevice.getS32Value(hmData.get("DevStatus"))) {
							case 0:
								setDevStateUI(3);
								break;
							case 1:
								setDevStateUI(2);
								break;
							case 2:
								setDevStateUI(1);
								break;
						}

					} else if (strLastLabel.equals("SetAlarmStatus")) {
						changeState(2);
						if (!XmlDevice.parseReqIsSuccess(doc, strLabels)) {
							ToastUtil.showTips(R.string.all_ctrl_fail);
							return false;
						}
						ToastUtil.showTips(R.string.all_ctrl_success);
						// 成功后要修改本地这个值
						m_s32AlarmState = m_s32AlarmStateTemp;
						// 刷新UI
						setDevStateUI(m_s32AlarmState);
					}
				}
				break;
				default: {
					break;
				}
			}
			return false;
		}
	});

	/**
	 * 设置设备状态UI
	 *
	 * @param s32AlarmState 报警状态
	 */
	private void setDevStateUI(int s32AlarmState) {
		// Records the state being drawn as the pending value, so a later clear request commits the
		// state shown at that moment.
		m_s32AlarmStateTemp = s32AlarmState;
		String strStatus = null;
		switch (s32AlarmState) {
			case 1:
				strStatus = getString(R.string.all_system_disarm);
				// The enlarged icon marks the active mode. Offline (9) and unknown codes show all
				// three icons at normal size.
				m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
				m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
				m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
			case 3:
				strStatus = getString(R.string.all_system_arm);
				m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
				m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
				m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
			case 2:
				strStatus = getString(R.string.all_system_stay);
				m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
				m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
				m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
				break;
			case 9:
				strStatus = getString(R.string.all_dev_offline);
				m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
				m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
				m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
			default:
				strStatus = getString(R.string.all_state_unknow);
				m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
				m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
				m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
				break;
		}
		// The status text is the video_index_status string followed directly by the state name.
		m_tvStatus.setText(getString(R.string.video_index_status) + strStatus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			gotoSettingActivity();
		}
	}

	/**
	 * 跳转到设置界面
	 */
	private void gotoSettingActivity() {
		Intent intent = new Intent(MaIndexTurkeyActivity.this, MaB2cIndexSettingActivity.class);
		intent.putExtra("IT_DEV_ID", m_strDevId);
		intent.putExtra("IT_DEV_TYPE", m_s64DevType);
		startActivity(intent);
	}

	public class AdapterIndexModule extends BaseAdapter {

		private LayoutInflater m_inflater;
		private String[] m_arrayMoudle;
		private int[] m_arrayIconIds;

		AdapterIndexModule(Context context) {
			// Picks the option names and icons with the same max-panel check used for
			// m_hmGoToClass. The two arrays must have matching order and length, because getView
			// indexes both by row.
			super();
			m_inflater = LayoutInflater.from(context);
			TypedArray array;
            //中心模块的添加
			// 使用7688模块
			if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
				m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey7688);
				array = context.getResources().obtainTypedArray(R.array.IndexIconTurkey7688);
			} else {
				m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey);
				array = context.getResources().obtainTypedArray(R.array.IndexIconTurkey);
			}

			m_arrayIconIds = new int[array.length()];
			for (int i = 0; i < array.length(); i++) {
				// If an entry is not a resource reference, 0 is stored, and that id is then passed
				// to setBackgroundResource.
				m_arrayIconIds[i] = array.getResourceId(i, 0);
			}
			// The TypedArray is recycled once its ids have been copied into the int array.
			array.recycle();
			
		}

		@Override
		public int getCount() {
			return m_arrayMoudle.length;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call, and the recycled view argument is not used.
			View rowView = m_inflater.inflate(R.layout.item_index_module_turkey, null);
			ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
			ivIcon.setBackgroundResource(m_arrayIconIds[i]);
			tvName.setText(m_arrayMoudle[i]);
			return rowView;
		}
	}
	/*
	 * 注册广播接收
	 */
	public void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Only ACTION_UPDATE_ALARM_STATUS is acted on in onReceive.
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		intentFilter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
		registerReceiver(m_broadcastReceiver, intentFilter);
	}

	/**
	 * 广播改变
	 */
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				// -1 is the default that marks a missing AlarmStatus extra. Such broadcasts, and
				// those for other device ids, are ignored.
				int s32Alarm = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32Alarm != -1) {
					m_s32AlarmState = s32Alarm;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate through registerBroadcastReceiver.
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 改变等待
	 */
	private void changeState(int s32Status) {
		// 1 shows and starts the loading animation, and 2 stops and hides it. Any other value does
		// nothing.
		switch (s32Status) {
			case 1: {
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
			}
			break;
			case 2: {
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}
