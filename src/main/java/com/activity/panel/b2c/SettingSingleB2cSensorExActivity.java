/*
 * Shows one sensor's settings, passed in as a label-to-value map, as a list of editable rows and
 * sends the edited map back to the device as a SetSensorEx request. On create it builds rows from
 * the label arrays, registers a handler with NetManage and asks which IPC is bound to the sensor's
 * zone; that reply appends an "IPC" row. Each row opens an editor activity with the row index as
 * request code, and onActivityResult writes the result into the row and the map. Replies hide the
 * loading animation, and a successful save returns the position and map to the caller and
 * finishes.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.activity.panel.SimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleB2cSensorExActivity extends MaBaseActivity {

	/**
	 * Display names, indexed like m_arrayLabel, so row i's title is m_arrayOption[i].
	 */
	private String[] m_arrayOption;
	/**
	 * Labels passed to setSimpleParaOrderly, fixing which entries of m_hmLabel are sent and in
	 * what order.
	 */
	private String[] m_arraySendLabel;
	private String[] m_arrayLabel;
	private String[] m_arrayZoneTypeLocal;
	private String[] m_alarmTypeLocal;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSimpleXml;
	/**
	 * Sent as "Pos" on save; the zone asked for in GetRelateIpc is this value plus one.
	 */
	private int m_s32Position;

	private ImageView m_ivLoading;
	private Button m_btnSave;
	private AnimationDrawable m_loadAnim;
	private String m_strDevId;
	private long m_s64DevType;
	private HashMap<String, String> m_hmLabel;
	private String m_strBindDevId;
	/**
	 * Set to -1 when unbound, otherwise the channel number shown after "-CH" in the IPC row.
	 */
	private int m_s32BindDevCh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();

		// Replies from reqTap reach this activity only through m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32Position = intent.getIntExtra("POSITION", 0);
		setTitle(intent.getStringExtra("TITLE"));
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// Without the map there is nothing to edit, so the screen closes at once.
		m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
		if (m_hmLabel == null) {
			finish();
			return;
		}

		ListView lvSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_arrayZoneTypeLocal = this.getResources().getStringArray(R.array.SensorType);
		m_alarmTypeLocal = this.getResources().getStringArray(R.array.SensorAlarmType);
		// Max panels use the "Ex" label sets; other panels use the plain ones.
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_arrayOption = this.getResources().getStringArray(R.array.SingleB2cSensorExOption);
			m_arraySendLabel = this.getResources().getStringArray(R.array.SingleB2cSensorExLabel);
			m_arrayLabel = this.getResources().getStringArray(R.array.DisplaySingleB2cSensorExLabel);

		} else {
			m_arrayOption = this.getResources().getStringArray(R.array.SingleB2cSensorOption);
			m_arraySendLabel = this.getResources().getStringArray(R.array.SingleB2cSensorLabel);
			m_arrayLabel = this.getResources().getStringArray(R.array.DisplaySingleB2cSensorLabel);
		}

		m_listXmlParam = new ArrayList<StructXmlParam>();
		// A row is made only for labels present in the map with a non-null value. The Type and
		// Voice rows also get the names a selector lists.
		for (int i = 0; i < m_arrayLabel.length; i++) {
			final String strLabel = m_arrayLabel[i];
			if (m_hmLabel.containsKey(strLabel)) {
				if (m_hmLabel.get(strLabel) != null) {
					StructXmlParam simpleXml = new StructXmlParam();
					simpleXml.setXmlVal(m_hmLabel.get(strLabel));
					simpleXml.setOptionName(m_arrayOption[i]);
					simpleXml.setLabel(strLabel);
					if (strLabel.equals("Type")) {
						simpleXml.setSelectorNames(m_arrayZoneTypeLocal);
					} else if (strLabel.equals("Voice")) {
						simpleXml.setSelectorNames(m_alarmTypeLocal);
					}
					m_listXmlParam.add(simpleXml);
				}
			}
		}
		m_adapterSimpleXml = new AdapterXmlParam(SettingSingleB2cSensorExActivity.this, m_listXmlParam);
		lvSystem.setAdapter(m_adapterSimpleXml);
		lvSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int s32Type = m_listXmlParam.get(position).getType();
				// TYPE_TEXT and TYPE_BIT_SETTING rows are edited the same way
				if (s32Type == StructXmlParam.TYPE_TEXT || s32Type == StructXmlParam.TYPE_BIT_SETTING)
					s32Type = StructXmlParam.TYPE_TEXT;

				switch (s32Type) {
				case StructXmlParam.TYPE_TEXT:
					// The IPC row opens the bind screen with the current binding and zone
					// (position + 1), not a text editor.
					if (m_listXmlParam.get(position).getLabel().equals("IPC")) {
						Intent intent = new Intent(SettingSingleB2cSensorExActivity.this, MaBindDevActivity.class);
						intent.putExtra("BIND_DEV_ID", m_strBindDevId);
						intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
						intent.putExtra("BIND_DEV_ZONE", m_s32Position + 1);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_TYPE", m_s64DevType);
						// Every editor uses the row index as request code, which onActivityResult
						// uses to find the row.
						startActivityForResult(intent, position);
					} else {
						Intent intent = new Intent(SettingSingleB2cSensorExActivity.this, MaEditParaActivity.class);
						if (m_listXmlParam.get(position).getLabel().equals("Code")) {
							intent.putExtra("TYPE", 1);
						}
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						startActivityForResult(intent, position);
					}
					break;
				case StructXmlParam.TYPE_SELECTOR:
					Intent intent = new Intent(SettingSingleB2cSensorExActivity.this, SimpleListActivity.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(intent, position);
					break;
				default:
					LogUtil.d("getType=" + m_listXmlParam.get(position).getType());
				}
			}

		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Err is dropped and Pos is added just for this request, then removed again. The
				// map returned on success therefore has neither key.
				if (m_hmLabel.containsKey("Err")) {
					m_hmLabel.remove("Err");
				}
				m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
				byte[] sndBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSensorEx", m_hmLabel,
						m_arraySendLabel);
				NetManage.getSingleton().reqTap(sndBuf, 0xa106);
				m_hmLabel.remove("Pos");
				// Loading stays visible and Save hidden until the handler gets the reply.
				changeState(1);
			}

		});
		reqGetRelateIpc(m_s32Position + 1);
	}

	@Override
	protected void onResume() {
		// Registers again on resume, keeping this handler current after returning from an editor.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Asks the service which IPC is bound to the given zone; the reply is handled as GetRelateIpc
	 * in m_handler.
	 */
	private void reqGetRelateIpc(int s32Zone) {
		changeState(1);
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Token", XmlDevice.setStrValue("APP"));
		hmLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		hmLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmLabel.put("Zone", XmlDevice.setS32Value(s32Zone));
		byte[] sndBuf = XmlDevice.setSimplePara("Pat", "GetRelateIpc", hmLabel);
		NetManage.getSingleton().reqTap(sndBuf, 0xa02);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled edits change nothing; requestCode is the index of the edited row.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String strPara = bundle.getString("PARA");
			if (m_listXmlParam.get(requestCode).getLabel().equals("IPC")) {
				// An empty result means unbound: the row shows the unbounded text and the bind
				// fields are reset.
				String strIpc = XmlDevice.getStrValue(strPara);
				if (TextUtils.isEmpty(strIpc)) {
					m_strBindDevId = "";
					m_s32BindDevCh = -1;
					m_listXmlParam.get(requestCode).setXmlVal(XmlDevice.setStrValue(this.getResources().getString(R.string.setting_unbounded)));
				} else {
					m_listXmlParam.get(requestCode).setXmlVal(strPara);
					// A value such as "cam-CH3" splits into id "cam" and channel 3. If the split
					// does not give exactly two parts, the bind fields keep their old values.
					String[] strIpcSplit = strIpc.split("-");
					if (strIpcSplit.length == 2) {
						m_strBindDevId = strIpcSplit[0];
						m_s32BindDevCh = Integer.parseInt(strIpcSplit[1].replace("CH", ""));
					}
				}
			} else {
				// Other rows update both the row and m_hmLabel. The IPC row never goes into the
				// map, so SetSensorEx does not send it.
				m_listXmlParam.get(requestCode).setXmlVal(strPara);
				m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			}
			m_adapterSimpleXml.notifyDataSetChanged();
		}
	}

	/**
	 * State 1 shows the loading animation and hides Save, state 2 does the reverse, and other
	 * values do nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1234:
				StructDocument structDoc = (StructDocument) msg.obj;
				Document doc = structDoc.getDocument();
				String[] strLabels = structDoc.getArrayLabels();
				// The last label names the command, for example "SetSensorEx", and picks the
				// branch below.
				String strCmd = strLabels[strLabels.length - 1];
				// Any reply ends the loading state, whether the request succeeded or not.
				changeState(2);
				if (strCmd.equals("SetSensorEx")) {
					boolean bIsSuccess = XmlDevice.parseReqIsSuccess(doc, strLabels);
					if (bIsSuccess) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						intent.putExtra("IT_HMDATA", m_hmLabel);
						// The caller gets back the position and the edited map.
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}

				} else if (strCmd.equals("GetRelateIpc")) {
					boolean bIsSuccess = XmlDevice.parseReqIsSuccess(doc, strLabels);
					if (bIsSuccess) {
						HashMap<String, String> hmPara = XmlDevice.parseThird(doc);
						m_strBindDevId = XmlDevice.getStrValue(hmPara.get("IpcId"));
						// The device's channel is shifted by one, so channel 0 is shown and stored
						// as CH1, the form onActivityResult parses back.
						m_s32BindDevCh = XmlDevice.getS32Value(hmPara.get("Channel")) + 1;
						StructXmlParam simpleXml = new StructXmlParam();
						simpleXml.setOptionName(SettingSingleB2cSensorExActivity.this.getResources().getString(R.string.setting_bind_device));
						simpleXml.setLabel("IPC");
						if (TextUtils.isEmpty(m_strBindDevId)) {
							simpleXml.setXmlVal(XmlDevice
									.setStrValue(SettingSingleB2cSensorExActivity.this.getResources().getString(R.string.setting_unbounded)));
						} else {
							simpleXml.setXmlVal(XmlDevice.setStrValue(m_strBindDevId + "-CH" + m_s32BindDevCh));
						}
						// The IPC row is appended after the rows from the map. Each successful
						// reply adds one more row.
						m_listXmlParam.add(simpleXml);
						m_adapterSimpleXml.notifyDataSetChanged();
					}
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
