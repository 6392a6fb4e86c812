/*
 * Loads a device's extended host parameters, shows them as an editable list and sends the edited
 * set back to the device. onCreate sends a request built with the "GetHostExPara" label and shows
 * the loading animation; the handler parses the reply into m_mapLabel and rebuilds the rows. Edits
 * made through MaEditParaActivity, the alarm-tone dialog or the adapter callback each write into
 * m_mapLabel. Save sends that same map under "SetHostExPara", and the reply is shown as a toast.
 */
package com.activity.gaosi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSysOptionActivity extends MaBaseActivity {

	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private String m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_strThirdLabelGet;
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private String[] m_arrayAlarmSound;
	private AlertDialog m_alarmSoundDialog;
	private Button m_btnSave;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private int m_s32AlarmSound;
	private HashMap<String, String> m_mapLabel;

	/**
	 * Only messages whose what is 4660 and whose obj is a StructDocument are handled; returning
	 * false leaves the message unconsumed.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 4660) {
				StructDocument stDoc = (StructDocument)msg.obj;
				Document doc = stDoc.getDocument();
				String[] arrLabels = stDoc.getArrayLabels();

				// The last entry of the label path tells a get reply from a set reply.
				String labelName = arrLabels[arrLabels.length - 1];
				if (m_strThirdLabelGet.equals(labelName)) {
					changeState(0);
					m_mapLabel = XmlDevice.parseThird(doc);
					// Rows are rebuilt only when the Err result is "00"; on any other result the
					// loading view is hidden but the old rows stay.
					if (null != XmlDevice.getLabelResult(m_mapLabel.get("Err")) && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
						m_listXmlParam.clear();
						// Rows follow the order of m_arrayLabel, and the name at the same index in
						// m_arrayOption labels each row; labels missing from the reply are
						// skipped. Example: labels A,B,C with B absent give rows A and C at
						// positions 0 and 1, named option[0] and option[2].
						for (int i = 0; i < m_arrayLabel.length; i++) {
							if (m_mapLabel.containsKey(m_arrayLabel[i]) && null != m_mapLabel.get(m_arrayLabel[i])) {
								StructXmlParam xmlParam = new StructXmlParam();
								String strParam = m_mapLabel.get(m_arrayLabel[i]);
								// The map holds the tone as a number; the row shows the matching
								// name, and m_s32AlarmSound keeps the index so the dialog can
								// preselect it.
								if (m_arrayLabel[i].equals("AlarmTone")) {
									m_s32AlarmSound = XmlDevice.getS32Value(m_mapLabel.get(m_arrayLabel[i]));
									strParam = XmlDevice.setStrValue(m_arrayAlarmSound[m_s32AlarmSound]);
								}
								xmlParam.setXmlVal(strParam);
								xmlParam.setOptionName(m_arrayOption[i]);
								xmlParam.setLabel(m_arrayLabel[i]);
								m_listXmlParam.add(xmlParam);
							}
							m_adapterSetting.notifyDataSetChanged();
						}
					}
				} else if (m_strThirdLabelSet.equals(labelName)) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(doc, arrLabels);
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle("设置系统参数");
		setBackButton();
		NetManage.getSingleton().registerHandler(m_handler);

		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		// The device id goes into both the get and the set request.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(R.array.GsGetSysOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSysSettingLabel);
		m_arrayAlarmSound = getResources().getStringArray(R.array.GetAlarmSound);
		// The Get and Set labels also let the handler tell the two replies apart.
		m_strSecondLabel = "gaosi";
		m_strThirdLabelSet = "SetHostExPara";
		m_strThirdLabelGet = "GetHostExPara";
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		lvSetting.setAdapter(m_adapterSetting);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only TYPE_TEXT rows react to taps.
				if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					// The row position is passed as the request code so onActivityResult can find
					// the row again.
					if ("AlarmTone".equals(m_listXmlParam.get(position).getLabel())) {
						showAlarmSoundDialog(position);
					} else {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSysOptionActivity.this, MaEditParaActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
			
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nType, int nIndex, String strValue) {
				// Type 0 writes the value into m_mapLabel under the label of row nIndex; the row
				// itself is not changed here.
				if (nType == 0) {
					m_mapLabel.put(m_listXmlParam.get(nIndex).getLabel(), strValue);
				}
			}
			
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save does nothing until a get reply has filled m_mapLabel. Err is removed so the
				// reply's status is not sent back as a parameter.
				if (null != m_mapLabel) {
					if (m_mapLabel.containsKey("Err")) {
						m_mapLabel.remove("Err");
					}
					byte []bySend = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(bySend, 41222);
					// The loading state stays on until the set reply reaches the handler.
					changeState(1);
				}
			}
			
		});

		// The handler's get branch hides the loading state once the reply arrives.
		reqGetSysPara();
		changeState(1);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqGetSysPara() {
		byte[] bySend = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, R.array.GetSysSettingLabel);
		NetManage.getSingleton().reqTap(bySend, 41222);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the row and m_mapLabel are updated, so the value shown matches the value saved.
		if (resultCode == RESULT_OK) {
			String strParam = data.getExtras().getString("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(strParam);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strParam);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * nRequestCode is the row position; the dialog is recreated on each call.
	 */
	private void showAlarmSoundDialog(final int nRequestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("报警声选择").setSingleChoiceItems(m_arrayAlarmSound, m_s32AlarmSound, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				m_s32AlarmSound = which;
				String strSound = XmlDevice.setStrValue(m_arrayAlarmSound[m_s32AlarmSound]);
				m_listXmlParam.get(nRequestCode).setXmlVal(strSound);
				// The row shows the tone name, but the map stores the numeric index, which matches
				// the form the get reply gives.
				m_mapLabel.put(m_listXmlParam.get(nRequestCode).getLabel(), XmlDevice.setS32Value(m_s32AlarmSound));
				m_adapterSetting.notifyDataSetChanged();
				m_alarmSoundDialog.dismiss();
			}

		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				m_alarmSoundDialog.dismiss();
			}

		});
		m_alarmSoundDialog = builder.create();
		m_alarmSoundDialog.show();
	}

	/**
	 * State 0 stops and hides the animation and shows Save; state 1 does the reverse, so Save
	 * cannot be tapped while a request is pending. Other values do nothing.
	 */
	private void changeState(int nState) {
		switch (nState) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

}
