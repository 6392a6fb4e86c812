/*
 * Keyboard variant of the area screen. The spinner lists keyboards 0 to AREA_SUM_KEYBOARD - 1, and
 * choosing one sends GetOptArea. The OptArea mask in the reply is shown on the four boxes through
 * showArea. Save sends SetOptArea with the same type and index plus the mask from getAreaDate.
 * Every request starts the loader, and every 4660 reply handled by m_handler stops it.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingNvrKeyboardAreaActivity extends MaSettingNvrAreaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_keyboard_area);

		NetManage.getSingleton().registerHandler(m_handler);
		
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				// Type and Index match the pair used in reqData, so the write goes to the keyboard
				// that was read.
				hmLabel.put("Type", XmlDevice.setS32Value(AREA_TYPE_KEYBOARD));
				hmLabel.put("Index", XmlDevice.setS32Value(m_spinner.getSelectedItemPosition()));
				// With boxes 1 and 2 checked, getAreaDate gives an OptArea of 3.
				hmLabel.put("OptArea", XmlDevice.setS32Value(getAreaDate()));
				byte [] bySend = XmlDevice.setSimplePara(m_strDevId, "Home", "SetOptArea", hmLabel);
				NetManage.getSingleton().reqTap(bySend, 41222);
				changeState(1);
			}
		});

		setSpinnerName(R.string.all_keyboard);
		List<String> listSpinner = new ArrayList<String>();
		for(int i = 0; i < AREA_SUM_KEYBOARD; i++) {
			// Entry i is labeled with i, and its position is the Index sent.
			listSpinner.add(getString(R.string.all_keyboard) + " " + i);
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,listSpinner);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner.setAdapter(spinnerAdapter);
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				reqData(arg2);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Selecting the first keyboard lets the listener load its areas when the screen opens.
		m_spinner.setSelection(0);
	}
	
	@Override
	protected void onResume() {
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
				// The last label names the answered command; replies are not matched to a keyboard
				// index.
				String strParaLevel = arrPara[arrPara.length - 1];
				changeState(2);
				if ("GetOptArea".equals(strParaLevel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrPara)) {
						HashMap<String, String> hmLabel = XmlDevice.parseThird(document);
						int data = XmlDevice.getS32Value(hmLabel.get("OptArea"));
						// showArea ignores masks above 0x0F, which leaves the boxes as they were.
						showArea(data);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if ("SetOptArea".equals(strParaLevel)) {
					XmlDevice.showXmlResultToastTips(document, arrPara);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Same query the spinner sends on each selection; the loader runs until the reply arrives.
	 */
	private void reqData(int position) {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Type", XmlDevice.setS32Value(AREA_TYPE_KEYBOARD));
		hmLabel.put("Index", XmlDevice.setS32Value(position));
		byte [] bySend = XmlDevice.setSimplePara(m_strDevId, "Home", "GetOptArea", hmLabel);
		NetManage.getSingleton().reqTap(bySend, 41222);
		changeState(1);
	}
}
