/*
 * Shows one on/off row for each alarm push event a device reports, and lets the user switch each
 * one. onCreate registers m_handler with NetManage and sends a GetAlarmSwitch request. Its reply
 * is parsed off the main thread by loadData, which keeps only events found in the AlarmUtil list
 * and fills the adapter. Toggling a row sends SetAlarmSwitch, and the row's position and new value
 * wait in fields until the handler gets the reply and either keeps or reverts the value.
 * changeState shows the wait dialog when a request goes out and hides it when its reply is
 * handled.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaAlarmPushSwitchActivity extends MaBaseActivity {
	private String m_strDevId;															// 设备ID
	/**
	 * Row index and string value of the last toggled switch, together with the next field. They
	 * are set in the adapter callback before the request is sent and read back when the
	 * SetAlarmSwitch reply arrives.
	 */
	private int m_s32SelectPosition;													// 选择的位置
	private String m_strSelectPositionValue;											// 选择位置的值
	private LoadingDialog m_dialogWait;													// 等待框
	/**
	 * Alarm events still allowed to appear as rows; loadData removes each one as soon as it
	 * becomes a row.
	 */
	private List<String> m_listAlarmShow; 												// 能够显示的告警项列表
	private List<StructXmlParam> m_listXmlParam;										// 参数列表
	private AdapterXmlParam m_adapterXmlParam;											// 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_push_switch);
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_listAlarmShow = new ArrayList<>();
		// A new list is filled here, so the removals in loadData leave the list returned by
		// AlarmUtil unchanged.
		m_listAlarmShow.addAll(AlarmUtil.getAlarmList());
		m_listXmlParam = new ArrayList<>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener(){
			@Override
			public void onVideoCallBack(int s32CallbackType, int s32Position,
					String strValue) {
				// Only callback type 0, a switch change, sends a request; other types are ignored.
				if (0 == s32CallbackType) {
					m_s32SelectPosition = s32Position;
					m_strSelectPositionValue = strValue;
					// 开关处理
					StructXmlParam xmlParam = m_listXmlParam.get(s32Position);
					// The row's label is sent as the AlarmEvent tag, and the string value is
					// turned into 1 for on and 0 for off.
					regSetAlarmSwitch(xmlParam.getLabel(), XmlDevice.getBolValue(strValue) ? 1 : 0);
				}
			}
		});
		lvSetting.setAdapter(m_adapterXmlParam);
		NetManage.getSingleton().registerHandler(m_handler);
		regGetAlarmSwitch();
	}

	@Override
	protected void onResume() {
		// Puts m_handler back with NetManage each time the screen comes to the front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	// 获取告警推送开关
	private void regGetAlarmSwitch(){
		HashMap<String, String> hmParam = new HashMap<>();
		hmParam.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		hmParam.put("Token", XmlDevice.setStrValue("APP"));
		hmParam.put("DevId", XmlDevice.setStrValue(m_strDevId));
		byte[] bytes = XmlDevice.setSimplePara("Pat", "GetAlarmSwitch", hmParam);
		// Its reply is handled in m_handler under the GetAlarmSwitch label.
		NetManage.getSingleton().reqTap(bytes, 40);
		changeState(1);
	}

	// 设置告警推送开关
	private void regSetAlarmSwitch(String tag, int s32SwitchValue){
		HashMap<String, String> hmParam = new HashMap<>();
		hmParam.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		hmParam.put("Token", XmlDevice.setStrValue("APP"));
		hmParam.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmParam.put("AlarmEvent", XmlDevice.setStrValue(tag));
		hmParam.put("AlarmSwitch", XmlDevice.setS32Value(s32SwitchValue));
		byte[] bytes = XmlDevice.setSimplePara("Pat", "SetAlarmSwitch", hmParam);
		NetManage.getSingleton().reqTap(bytes, 41);
		changeState(1);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4660:
					StructDocument structDoc = (StructDocument) msg.obj;
					Document doc = structDoc.getDocument();
					String[] arrLabel = structDoc.getArrayLabels();
					// The last label names the request the reply belongs to and picks between the
					// two branches below; a reply with any other label is ignored.
					String strXmlKey = arrLabel[arrLabel.length - 1];
					if ("GetAlarmSwitch".equals(strXmlKey)) {
						if (XmlDevice.parseReqIsSuccess(doc, arrLabel)) {
							// On success, the wait dialog for GetAlarmSwitch is dismissed in loadData's
							// onPostExecute, after parsing.
							loadData(doc, arrLabel);
						} else {
							changeState(2);
						}
					} else if("SetAlarmSwitch".equals(strXmlKey)){
						changeState(2);
						if (XmlDevice.parseReqIsSuccess(doc, arrLabel)) {
							ToastUtil.showTips(R.string.all_ctrl_success);
							// The row keeps the new value the switch gave it only on success. On
							// failure it gets its previous value back and the list is refreshed.
							StructXmlParam xmlParam = m_listXmlParam.get(m_s32SelectPosition);
							xmlParam.setXmlVal(m_strSelectPositionValue);
							m_adapterXmlParam.notifyDataSetChanged();
						}else {
							// On failure the row is set to the opposite of the value the user
							// chose. For example, a switch turned on whose request fails is
							// written back as off.
							m_listXmlParam.get(m_s32SelectPosition).setXmlVal(XmlDevice.setBolValue(!XmlDevice.getBolValue(m_strSelectPositionValue)));
							m_adapterXmlParam.notifyDataSetChanged();
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
					break;
			}
			return false;
		}
	});

	@SuppressLint("StaticFieldLeak")
    private void loadData(Document doc, String[] arrLabel){
		final List<StructXmlParam> listResult = new ArrayList<>();
		new AsyncTask<String, Object, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs on a worker thread. Each Ln entry gives an event tag and a switch value,
				// and only tags still in m_listAlarmShow make a row, in reply order. Example: with
				// [A, B] allowed and a reply of B, C, B, one row B is made and A is left. C has no
				// match, and the second B is no longer listed. A value of 1 means on; anything
				// else means off.
				HashMap<String, Object> hmResult = XmlDevice.parseLnListLabel(doc, arrLabel);
				if(hmResult.containsKey("Ln") && null != hmResult.get("Ln")){
					@SuppressWarnings("unchecked")
					List<HashMap<String, String>> listHmAlarmEvent = (List<HashMap<String, String>>)hmResult.get("Ln");
					for (int i = 0; i < listHmAlarmEvent.size(); i++) {
						HashMap<String, String> hmEventInfo = listHmAlarmEvent.get(i);
						String strTag = XmlDevice.getStrValue(hmEventInfo.get("AlarmEvent"));
						int s32Value = XmlDevice.getS32Value(hmEventInfo.get("AlarmSwitch"));
						for (int index = 0; index < m_listAlarmShow.size(); index++) {
							if (m_listAlarmShow.get(index).equals(strTag)) {
								StructXmlParam xmlParam = new StructXmlParam();
								xmlParam.setXmlVal(XmlDevice.setBolValue(1 == s32Value));
								xmlParam.setOptionName(AlarmUtil.getAlarmString(strTag));
								xmlParam.setLabel(strTag);
								listResult.add(xmlParam);
								m_listAlarmShow.remove(index);
								break;
							}
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				changeState(2);
				// Rows reach the adapter's list only here, on the main thread after parsing, and
				// the view is then refreshed.
				m_listXmlParam.addAll(listResult);
				m_adapterXmlParam.notifyDataSetChanged();
				super.onPostExecute(s);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// 改变状态
	private void changeState(int s32State){
		// 1 shows the wait dialog and 2 hides it; 0 and any other value do nothing.
		switch (s32State) {
			case 0:
				break;
			case 1:
				m_dialogWait.show();
				break;
			case 2:
				m_dialogWait.dismiss();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// A request still waiting for its reply leaves the dialog showing, so it is hidden here
		// before the screen goes.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
}
