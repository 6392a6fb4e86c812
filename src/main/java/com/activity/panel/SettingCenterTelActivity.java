/*
 * Loads the alarm host's central telephone settings into an editable list and writes them back.
 * onCreate registers m_handler with NetManage and sends a GetTel request. The reply fills
 * m_listXmlParam with one row per format label the host returned, then one row per stored phone
 * number. Edits come back through onActivityResult or the adapter callback and stay local until
 * Save. A save is a chain: Save sends the format fields in one SetTel, and each SetTel reply sends
 * the next non-empty phone number until none remain and the loading state ends.
 */
package com.activity.panel;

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

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 中心电话平台
 * 
 */

public class SettingCenterTelActivity extends MaBaseActivity {

	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listXmlParam;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private String[] m_arrayGetTel;
	private String[] m_arraySetTel;
	private String[] m_arraySetTel2;
	/**
	 * These two arrays are parallel: the label at index i is shown with the caption at the same
	 * index, so both resource arrays must have the same length.
	 */
	private String[] m_arrayFormatLabel;
	private String[] m_arrayFormatOption;
	private String   m_strDevId;
	/**
	 * Holds the phone numbers from the last GetTel reply. Its total decides which trailing rows of
	 * m_listXmlParam count as phone rows during a save.
	 */
	private StructMuxList m_stMuxData;
	private int		 m_s32ReqListPos;		//请求设置列表中的某项
	private boolean  m_bIsSaving = false;
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Message 4660 carries a parsed reply, and the last label names the command it
			// answers.
			case 4660:
				StructDocument st = (StructDocument) msg.obj;
				Document doc = st.getDocument();
				String[] arrayLabels = st.getArrayLabels();
				String label3 = arrayLabels[arrayLabels.length - 1];
				if ("GetTel".equals(label3)) {
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
						// The number list is kept for the save chain; the format fields are read
						// from the same document below.
						m_stMuxData = XmlDevice.parseListDataThirdLabel(doc, "Host", "GetTel");
						if(m_listXmlParam.size()>0){
							m_listXmlParam.clear();
						}
						for (int i = 0; i < m_arrayFormatLabel.length; i++) {
							// The map is parsed again on each pass. A label gets a row only if the
							// map holds it with a non-null value, so there can be fewer rows than
							// labels.
							HashMap<String, String> map = XmlDevice.parseThird(doc);
							if (map.containsKey(m_arrayFormatLabel[i]) && map.get(m_arrayFormatLabel[i]) != null) {
								StructXmlParam xmlParam = new StructXmlParam();
								xmlParam.setXmlVal(map.get(m_arrayFormatLabel[i]));
								xmlParam.setOptionName(m_arrayFormatOption[i]);
								xmlParam.setLabel(m_arrayFormatLabel[i]);
								m_listXmlParam.add(xmlParam);
							}
						}
						
						// Phone rows always come after the format rows, and the save chain relies
						// on this when it indexes from the end of the list.
						for (int i = 0; i < m_stMuxData.getStringData().size(); i++) {
							StructXmlParam xmlParam = new StructXmlParam();
							xmlParam.setXmlVal(m_stMuxData.getStringData().get(i));
							xmlParam.setOptionName(getString(R.string.setting_phone_number) + (i+1));
							xmlParam.setSelPosition(i);
							m_listXmlParam.add(xmlParam);
						}
					}
					// This also runs when the reply reports failure; in that case the list keeps
					// its previous rows.
					m_adapterXmlParam.notifyDataSetChanged();
				} else if ("SetTel".equals(label3)) {
					List<String> m_listTelNum = m_stMuxData.getStringData();
					// Numbers whose row is empty are skipped. Phone rows are taken as the last
					// getTotal() rows: with 3 format rows and a total of 4, the list has 7 rows
					// and position 0 maps to row 7 - 4 + 0 = 3. If row 3 is empty, the position
					// moves on to 1, which is row 4.
					while(m_s32ReqListPos < m_listTelNum.size() && TextUtils.isEmpty(m_listXmlParam.get(m_listXmlParam.size() - m_stMuxData.getTotal() + m_s32ReqListPos).getXmlVal())){
						m_s32ReqListPos++;
					}
					if(m_s32ReqListPos < m_listTelNum.size()){
						String sz = m_listXmlParam.get(m_listXmlParam.size() - m_stMuxData.getTotal() + m_s32ReqListPos).getXmlVal();
						if(!TextUtils.isEmpty(sz)){
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("Type", "TYP,L|1");
							// Pos is the number's index within the host's list, not its row in the
							// list view.
							hashMap.put("Pos", "S32,0,255|" + m_s32ReqListPos);
							hashMap.put("Num",sz);
							byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetTel", hashMap,m_arraySetTel2);
							// The reply to this request comes back to this same branch, so each
							// number is sent only after the previous one is answered.
							NetManage.getSingleton().reqTap(bReq, 41222);
						}
						m_s32ReqListPos++;
					}else{
						// No numbers are left, so the toast reports only the result of the last
						// SetTel reply.
						changeState(0);
						XmlDevice.showXmlResultToastTips(doc, arrayLabels);
						m_bIsSaving = false;
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.center_tel_platform);
		NetManage.getSingleton().registerHandler(m_handler);
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_arrayFormatLabel = getResources().getStringArray(R.array.GetCenterTelFormatLabel);
		m_arrayFormatOption = getResources().getStringArray(R.array.GetCenterTelFormatOption);
		m_arrayGetTel = getResources().getStringArray(R.array.GetTel);
		m_arraySetTel = getResources().getStringArray(R.array.SetTel);
		m_arraySetTel2 = getResources().getStringArray(R.array.SetTel2);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		ListView lv = (ListView) findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		lv.setAdapter(m_adapterXmlParam);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only TYPE_TEXT rows open the editor. The row position is the request code, so the
				// result is written back to the same row.
				if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					Intent intent = new Intent(SettingCenterTelActivity.this, MaEditParaActivity.class);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(intent, position);
				}
			}
		});
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32Type, int s32Position, String strValue) {
				// Event 0: the row at s32Position takes strValue.
				if(s32Type == 0){
					m_listXmlParam.get(s32Position).setXmlVal(strValue);
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_bIsSaving){
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// This is the first request of a save. It carries the format fields in
					// m_arraySetTel order, and its reply starts the phone-number chain in
					// m_handler.
					hashMap.put("Type", "TYP,F|0");
					for (int j = 0; j < m_arrayFormatLabel.length; j++) {
						// Each format label takes the value of its matching row; a label with no
						// row is left out of the request.
						for (int i = 0; i < m_listXmlParam.size(); i++) {
							StructXmlParam item = m_listXmlParam.get(i);
							if (m_arrayFormatLabel[j].equals(item.getLabel())) {
								hashMap.put(m_arrayFormatLabel[j], item.getXmlVal());
							}
						}
					}
					byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetTel", hashMap,m_arraySetTel);
					NetManage.getSingleton().reqTap(bReq, 41222);
					// The position is reset so the chain starts from the first phone number.
					m_s32ReqListPos = 0;
					changeState(1);
				}
			}
		});
		// The list is created empty so the SetTel branch has a list to read even before a GetTel
		// reply has filled it.
		m_stMuxData = new StructMuxList();
		reqGetTel();
		changeState(1);
	}
	
	@Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

	/**
	 * 获取电话平台设置
	 */
	private void reqGetTel() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Requests the settings from offset 0 in a single call, with fields ordered by the GetTel
		// resource array.
		hashMap.put("Offset", XmlDevice.setS32Value(0));
		byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetTel", hashMap, m_arrayGetTel);
		NetManage.getSingleton().reqTap(bReq, 41222);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the row unchanged. An accepted value is kept only locally until
		// Save sends it.
		if (resultCode == RESULT_OK) {
			String paraStr = data.getStringExtra("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(paraStr);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 is idle: the loading image is hidden and Save is shown. State 1 is busy: the
	 * reverse, with the animation running. Any other value does nothing.
	 */
	private void changeState(int nState) {
		switch (nState) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
	
}
