/*
 * Loads the device's keyboard fault display settings as a list of labeled values, lets the user
 * edit them, and writes them all back. onCreate sends GetKeyboardAlarmInfo at once. A successful
 * reply fills m_hmLabel from the document's third level and builds one row per key. Adapter edits
 * update both the row and m_hmLabel, and Save sends the whole map as SetKeyboardAlarmInfo, so
 * m_hmLabel is the state shared by the reply, the edits and Save.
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
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * 设置/获取键盘报障参数显示
 * 
 * */
public class MaSettingNvrKeyboardFaultActivity extends MaBaseActivity {
	private String m_strDevId;
	// 转圈动画
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	private Button m_btnSave;
	/**
	 * Null until the first successful Get reply; after that it holds every received label with
	 * edits applied.
	 */
	private HashMap<String, String> m_hmLabel;
	// list
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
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
				// Sends every label, edited or not, in one request.
				byte[] bySend = XmlDevice.setSimplePara(m_strDevId, "Client", "SetKeyboardAlarmInfo", m_hmLabel);
				NetManage.getSingleton().reqTap(bySend, 41222);
				changeState(1);
			}
		});

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int model, int posi, String data) {
				// Only model 0 is handled; posi indexes m_listStructXmlParam, and that row's label
				// is the map key updated.
				if (model == 0) {
					m_listStructXmlParam.get(posi).setXmlVal(data);
					// Without this step the edit would show in the list but not reach the next
					// Save.
					m_hmLabel.put(m_listStructXmlParam.get(posi).getLabel(), data);
					m_adapterXmlParam.notifyDataSetChanged();
				}
			}
		});

		ListView lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
		lvSettingSystem.setAdapter(m_adapterXmlParam);
		
		byte[] bySend = XmlDevice.setSimplePara(m_strDevId, "Client", "GetKeyboardAlarmInfo");
		NetManage.getSingleton().reqTap(bySend, 41222);
		changeState(1);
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
				String strParaLevel = arrPara[arrPara.length - 1];
				// Any 4660 reply ends loading, even one for another command.
				changeState(2);
				if ("GetKeyboardAlarmInfo".equals(strParaLevel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrPara)) {
						// Rows are rebuilt from scratch so a repeated reply doesn't duplicate
						// them.
						m_listStructXmlParam.clear();
						m_hmLabel = XmlDevice.parseThird(document);
						// Err is dropped so it neither becomes a row nor is sent back on Save.
						m_hmLabel.remove("Err");
						Set<String> setKey = m_hmLabel.keySet();
						// Row order follows HashMap key iteration, not the order in the reply.
						for(String strKey : setKey) {
							StructXmlParam param = new StructXmlParam();
							param.setXmlVal(m_hmLabel.get(strKey));
							// Labels unknown to getName get an empty name.
							param.setOptionName(getName(strKey));
							param.setLabel(strKey);
							m_listStructXmlParam.add(param);
						}
						m_adapterXmlParam.notifyDataSetChanged();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if ("SetKeyboardAlarmInfo".equals(strParaLevel)) {
					XmlDevice.showXmlResultToastTips(document, arrPara);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	/**
	 * Maps the eight known fault labels to display strings; any other label, including null, gives
	 * an empty string.
	 */
	private String getName(String strLabel) {
		if("ACLoss".equals(strLabel)) {
			return getString(R.string.setting_ac_loss);
		}
		else if("BatLoss".equals(strLabel)) {
			return getString(R.string.setting_bat_loss);
		}
		else if("NetworkFault".equals(strLabel)) {
			return getString(R.string.setting_network_fault);
		}
		else if("GsmFault".equals(strLabel)) {
			return getString(R.string.setting_gsm_fault);
		}
		else if("PSTNFault".equals(strLabel)) {
			return getString(R.string.setting_pstn_fault);
		}
		else if("BellFault".equals(strLabel)) {
			return getString(R.string.setting_bell_fault);
		}
		else if("CMSFault".equals(strLabel)) {
			return getString(R.string.setting_cms_fault);
		}
		else if("CommFault".equals(strLabel)) {
			return getString(R.string.setting_comm_fault);
		}
		return "";
	}

	// 1:加载中  2:加载完成
	private void changeState(int what) {
		// 1 shows the loader and hides Save; 2 reverses it; other values do nothing.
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
