/*
 * Shows a device's system settings as an editable list and writes them back. onCreate sends a
 * GetSys request through the NetManage singleton and starts the loading animation. The handler
 * takes the reply as message 4660, parses it into m_hmLabel and, on the first successful reply
 * only, builds one row per label present in the reply. Edits from MaEditParaActivity or the
 * adapter callback go into m_hmLabel, which the Save button sends back as a SetSys request in the
 * order of the label resource array. changeState swaps the loading indicator and the Save button.
 */
package com.activity.panel;

import android.app.Activity;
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

public class SettingSystemActivity extends MaBaseActivity {
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private ListView m_lvSettingSystem;
	private Button m_btnSave;
	
	private String m_strDevId;
	/**
	 * Read index by index with m_arrayLabel: option i is the display name of label i, so the two
	 * resource arrays must have the same length and order.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listXmlParam;
	
	/**
	 * Label-to-value map from the latest GetSys reply; it is also the map sent on Save, so every
	 * edit has to be put here to reach the device.
	 */
	private HashMap<String, String> m_hmLabel;
	
	/**
	 * Becomes true once the first successful reply has built the rows; later replies replace
	 * m_hmLabel but leave the rows alone, and row clicks are ignored until then.
	 */
	private boolean m_bIsEdit;
	
	private Handler	m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDoc = (StructDocument) msg.obj;
				Document doc = stDoc.getDocument();
				String[] arrayLabel = stDoc.getArrayLabels();
				// The last entry of the reply's label path is the command name, which tells a read
				// reply from a write reply.
				String strLabel = arrayLabel[arrayLabel.length - 1];
				// Every 4660 message, whatever its label or result, hides the animation and shows
				// Save again.
				changeState(2);
				if (strLabel.equals("GetSys")) {
					if (XmlDevice.parseReqIsSuccess(doc, arrayLabel)) {
						// Replaced on every successful GetSys reply, even when the rows are not
						// rebuilt below.
						m_hmLabel = XmlDevice.parseThird(doc);
						// 只获取一次
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							// Labels missing or null in the reply get no row, so a row position
							// need not equal the label's index; with three labels and label 1
							// missing, positions 0 and 1 hold labels 0 and 2.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if ((!m_hmLabel.containsKey(m_arrayLabel[i])) || 
									m_hmLabel.get(m_arrayLabel[i]) == null) {
									continue;
								}
								StructXmlParam stParam = new StructXmlParam();
								stParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
								stParam.setOptionName(m_arrayOption[i]);
								stParam.setLabel(m_arrayLabel[i]);
								m_listXmlParam.add(stParam);
							}
							m_adapterXmlParam.notifyDataSetChanged();
							
							m_bIsEdit = true;
						}
					}
				} else if (strLabel.equals("SetSys")) {
					// 显示操作是否成功
					XmlDevice.showXmlResultToastTips(doc, arrayLabel);
				}
				break;
				
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_system_set);
		
		// Registered again in onResume so replies keep reaching this handler after returning to
		// the screen.
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSystemSettingLabel);
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingSystem = (ListView) this.findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterXmlParam);
		// 跳转到编辑界面
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
				// Only TYPE_TEXT rows open the editor, and only after the first list has loaded.
				// The row position is the request code, which lets onActivityResult find the row
				// again.
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSystemActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		// 响应编辑更新
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int cmd, int position, String strMsg) {
				if (cmd == 0) {
					// Command 0 from the adapter carries new text for a row; only the map is
					// updated here, under that row's label.
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), strMsg);
				}
			}
		});	
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Nothing is sent before a GetSys reply has filled the map.
				if (m_hmLabel == null) {
					return;
				}
				
				// An "Err" key left in the map from the reply is dropped so that only setting
				// values are written back.
				if (m_hmLabel.containsKey("Err")) {
					m_hmLabel.remove("Err");
				}
				// 保证顺序正确
				byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSys", m_hmLabel, m_arrayLabel);
				
				NetManage.getSingleton().reqTap(bReq, 41222);
				
				// Save stays hidden until the SetSys reply arrives.
				changeState(1);
			}
		});
		
		// The GetSys request asks for the same label resource that fills m_arrayLabel, so the
		// reply keys can be matched to option names.
		byte[] bReq = XmlDevice.setSimplePara(m_strDevId, "Host", "GetSys", R.array.GetSystemSettingLabel);
		NetManage.getSingleton().reqTap(bReq, 41222);
		
		m_bIsEdit = false;
		
		changeState(1);
	}
	
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	// Activity返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// requestCode is the row position passed to startActivityForResult, so the returned PARA
		// updates that row and the map entry under its label.
		if (resultCode == Activity.RESULT_OK) 
		{
			Bundle stBundle = data.getExtras();
			String strPara = stBundle.getString("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);

			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 1 means waiting (animation on, Save hidden), state 2 means idle (animation off, Save
	 * shown); other values do nothing.
	 */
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
		default:
			break;
		}
	}
}
