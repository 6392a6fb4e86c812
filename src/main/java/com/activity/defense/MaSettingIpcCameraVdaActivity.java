/*
 * Shows a single motion-detection switch for the first channel and saves its state. onCreate
 * requests the VDA parameters. The 0x9101 reply on m_handler keeps the whole parameter object,
 * copies channel 0's switch byte into m_s8Switch and shows it as a BOL|T or BOL|F row. Toggling
 * the row updates m_s8Switch through the adapter callback. Save writes it back into the kept
 * object, marks bit 0 of changeinfo1 and sends the object whole.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructCameraVdaPara;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingIpcCameraVdaActivity extends MaBaseActivity {
	
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * Last parameters received; savePara edits and resends this same object, so the get reply must
	 * have set it before Save is pressed.
	 */
	private StructCameraVdaPara m_stCameraVdaPara;
	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSetting;
	/**
	 * Switch byte to send, seeded raw from the reply and then set to 1 or 0 by the callback.
	 */
	private byte m_s8Switch;
	private String m_strLabelName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_motion_detection);
		setBackButton();

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);
		
		// setting item list
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		
		// The same string serves as both the title and the label of the switch row.
		m_strLabelName = getString(R.string.setting_motion_detection);
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32Type, int s32Position, String content) {
				// Type 0 is a switch change, which here can only come from the single switch row.
				// "BOL|T" maps to 1 and any other content to 0.
				if (s32Type == 0) {
					if(content.equals("BOL|T")) {
						m_s8Switch = 1;
					} else {
						m_s8Switch = 0;
					}
				} 
			}
		});
		
		NetManage.getSingleton().reqGetCameraVdaPara(m_handler);
		changeState(1);
	}
	
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	// 1: loading, 2: complete
	private void changeState(int state) {
		switch (state) {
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

	private void savePara() {
		// Only element 0 of the channel array changes; all other channels go back as they were
		// received.
		StructCameraVdaPara.MdSetup[] stMdSetups = m_stCameraVdaPara.getMdChn();
		stMdSetups[0].setMDSwitch(m_s8Switch);
		LogUtil.d("m_s8Switch=" + m_s8Switch);
		m_stCameraVdaPara.setMdChn(stMdSetups);
		int changeInfo1 = m_stCameraVdaPara.getChangeinfo1();
		// Bit 0 is added to the existing change bits without clearing any others, so 2 becomes 3.
		m_stCameraVdaPara.setChangeinfo1(changeInfo1 | (1 << 0));
		NetManage.getSingleton().reqSetCameraVdaPara(m_handler, m_stCameraVdaPara);
		changeState(1);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				savePara();
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for any message, so the loading animation stops and Save reappears even for
			// replies this switch ignores.
			changeState(2);
			switch (msg.what) {
			case 0x9101:
				// Clearing first means a repeated reply replaces the row instead of adding a
				// second one.
				m_listStructXmlParam.clear();
				m_stCameraVdaPara = (StructCameraVdaPara) msg.obj;
				StructCameraVdaPara.MdSetup[] stMdSetups = m_stCameraVdaPara.getMdChn();
				byte s8Switch = stMdSetups[0].getMDSwitch();
				m_s8Switch = s8Switch;
				StructXmlParam stXmlParam = new StructXmlParam();
				stXmlParam.setOptionName(m_strLabelName);
				//将byte类型转化为boolean类型
				boolean isOpen = s8Switch == 1 ? true : false;
				if (isOpen) {
					stXmlParam.setXmlVal("BOL|T");
				} else {
					stXmlParam.setXmlVal("BOL|F");
				}
				m_listStructXmlParam.add(stXmlParam);
				m_adapterXmlParam.notifyDataSetChanged();
				break;
			case 0xA101:
				// arg1 of 0 means the set request succeeded; any other value shows the failure
				// tip.
				if (msg.arg1 == 0) {
					ToastUtil.showTips(R.string.all_ctrl_success);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				break;
			}
			return false;
		}
	});
	
}
