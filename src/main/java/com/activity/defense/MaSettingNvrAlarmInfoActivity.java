/*
 * Lets the user pick an alarm and read or write its report mode on the device given by the
 * IT_DEV_ID extra. Choosing an alarm sends GetAlarmReportMode for that index, and Save sends
 * SetAlarmReportMode with both spinner positions. Replies reach m_handler, which is registered
 * with the NetManage singleton; it moves the mode spinner or shows a result toast. changeState
 * swaps the loading animation and the Save button around each request and reply.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 设置／获取报警上报模式
 * 
 * */
public class MaSettingNvrAlarmInfoActivity extends MaBaseActivity {
	/**
	 * Device id from the launching intent; every request built here is addressed to it.
	 */
	private String m_strDevId;
	// 转圈动画
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	private Button m_btnSave;
	private Spinner m_spinnerAlarm, m_spinnerMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_nvr_alarm_info);
		setBackButton();
		setTitle(R.string.alarm_system);
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		// 转圈
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				// Spinner positions are sent unchanged as AlarmIndex and ReportMode, so the third
				// alarm with the first mode sends 2 and 0.
				hmLabel.put("AlarmIndex", XmlDevice.setS32Value(m_spinnerAlarm.getSelectedItemPosition()));
				hmLabel.put("ReportMode", XmlDevice.setS32Value(m_spinnerMode.getSelectedItemPosition()));
				byte[] bySend = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmReportMode", hmLabel);
				NetManage.getSingleton().reqTap(bySend, 41222);
				// Save stays hidden until a reply makes m_handler call changeState(2).
				changeState(1);
			}
		});
		
		m_spinnerAlarm = (Spinner) findViewById(R.id.spinner_alarm);
		// Alarm names come from AlarmUtil; each name's position is the AlarmIndex sent to the
		// device.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,AlarmUtil.getAlarmInfoList());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerAlarm.setAdapter(spinnerAdapter);
		m_spinnerAlarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("AlarmIndex", XmlDevice.setS32Value(arg2));
				// Each new selection queries that alarm's current mode, and the reply then shows
				// it on the mode spinner.
				byte[] bySend = XmlDevice.setSimplePara(m_strDevId, "Client", "GetAlarmReportMode", hmLabel);
				NetManage.getSingleton().reqTap(bySend, 41222);
				changeState(1);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Selecting the first alarm lets the listener request its mode when the screen opens.
		m_spinnerAlarm.setSelection(0);
		m_spinnerMode = (Spinner) findViewById(R.id.spinner_mode);
	}

	@Override
	protected void onResume() {
		// Registering again on each resume, and not only in onCreate, points replies back to this
		// screen when it returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument structDoc = (StructDocument) msg.obj;
				Document document = structDoc.getDocument();
				String []arrPara = structDoc.getArrayLabels();
				// The reply's last label names the command it answers and picks the branch below.
				String strParaLevel = arrPara[arrPara.length - 1];
				// Any 4660 message ends the loading state, whichever command it answers.
				changeState(2);
				if ("GetAlarmReportMode".equals(strParaLevel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrPara)) {
						HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
						int data = XmlDevice.getS32Value(hmLabel.get("ReportMode"));
						// The ReportMode value is used directly as the mode spinner position.
						m_spinnerMode.setSelection(data);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if ("SetAlarmReportMode".equals(strParaLevel)) {
					XmlDevice.showXmlResultToastTips(document, arrPara);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	// 1:加载中  2:加载完成
	private void changeState(int what) {
		// 1 shows and starts the loader and hides Save; 2 reverses that; other values change
		// nothing.
		switch (what) {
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

}
