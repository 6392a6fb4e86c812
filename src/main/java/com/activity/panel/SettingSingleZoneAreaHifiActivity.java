/*
 * Edits the settings of one alarm zone and saves them to the device. onCreate builds one list row
 * for each label that has a non-null value in the map passed by the caller. It then asks the
 * device for the camera bound to this zone, and the reply adds an IPC row after the zone rows.
 * Tapping a row opens a child screen with the row position as its request code, and
 * onActivityResult writes the returned value into both the row and the map. Save sends the map as
 * a SetZone request, and the handler closes the screen with the map as its result once the device
 * confirms.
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

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.activity.panel.b2c.MaBindDevActivity;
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

import org.w3c.dom.Document;

/**
 * 功能:			设置单个防区的各参数
 */
public class SettingSingleZoneAreaHifiActivity extends MaBaseActivity{
	/**
	 * Rows shown in the list. The index of each row equals its ListView position and the request
	 * code used for its child screen.
	 */
	private List<StructXmlParam> m_listXmlParam;
	/* 显示内容适配器 */
    private AdapterXmlParam m_simpleTextAdapter;	
    /* 标签 */
    private String[] m_arrayLabel, m_arrayOption, m_arraySendLabel;
    /**
     * Zone values keyed by label. They come from the caller, are edited in place and are handed
     * back after a successful save.
     */
    private HashMap<String, String> m_hmLabel;
    /*防区类型，报警类型选择器*/
    private String[] m_arrayAlarmTypeSelectors, m_arrayZoneTypeSelectors;
    /*保存按钮*/
    private Button m_btnSave;
    /*刷新动画*/
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /*当前防区位置*/
    private int m_s32Position;
    /*设备id，设备类型*/
    private String m_strDevId;
    /**
     * Only passed on to the bind screen; it is 0 when the extra is missing.
     */
    private long m_s64DevType;
    /*关联摄像机Id，已选通道*/
    private String m_strBindDevId;
    /**
     * One-based channel of the bound camera; it is -1 after unbinding.
     */
    private int m_s32BindDevCh;
    
    private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Only message type 4660 carries a parsed reply; every other type is ignored.
			case 4660:
				StructDocument doc = (StructDocument) msg.obj;
				Document document = doc.getDocument();
				String []arrayLabels = doc.getArrayLabels();				
				// The last label names the command that the reply answers, which tells SetZone and
				// GetRelateIpc replies apart.
				String orderLabel = arrayLabels[arrayLabels.length-1];	
				if ("SetZone".equals(orderLabel)) {
					// The spinner stops whether or not the save succeeded, so the user can try
					// again after a failure.
					changeState(2);
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)){
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent itRet = new Intent();
						// The caller gets the zone position back together with the edited map, so
						// it can update its own entry.
						itRet.putExtra("POSITION", m_s32Position);
						itRet.putExtra("IT_HMDATA",m_hmLabel);
						setResult(RESULT_OK, itRet);
						finish();
					}else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}else if("GetRelateIpc".equals(orderLabel)){
					changeState(2);
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)){
						HashMap<String, String> hmData = XmlDevice.parseThird(document);
						m_strBindDevId = XmlDevice.getStrValue(hmData.get("IpcId"));
						// The channel is stored one higher than the value received, so Channel 0
						// shows as CH1. onActivityResult parses the same one-based number back.
						m_s32BindDevCh = XmlDevice.getS32Value(hmData.get("Channel"))+1;
						
						StructXmlParam sxp = new StructXmlParam();
						sxp.setOptionName(getResources().getString(R.string.setting_bind_device));
						sxp.setLabel("IPC");
						// The row shows either the unbound text or "id-CHn". For example, id "cam"
						// on channel 2 shows "cam-CH2", which is the form onActivityResult splits
						// on the dash.
						if(TextUtils.isEmpty(m_strBindDevId)){
							sxp.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
						}else{
							sxp.setXmlVal(XmlDevice.setStrValue(m_strBindDevId+"-CH"+m_s32BindDevCh));
						}
							
						// This row is added after the zone rows, so it follows all of them in the
						// list.
						m_listXmlParam.add(sxp);
						m_simpleTextAdapter.notifyDataSetChanged();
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
        NetManage.getSingleton().registerHandler(m_handler);
        
        /*加载控件*/
        Intent it = getIntent();
    	m_strDevId = it.getStringExtra("IT_DEV_ID");
    	m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);
        String strTitle = it.getStringExtra("TITLE");
        m_hmLabel = (HashMap<String, String>) it.getSerializableExtra("IT_HMDATA");
        m_arrayZoneTypeSelectors = it.getStringArrayExtra("ZONE_TYPES");
        m_arrayAlarmTypeSelectors = it.getStringArrayExtra("ALARM_TYPES");
        m_s32Position = it.getIntExtra("POSITION", 0);
        
        setTitle(strTitle);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        
        ListView lv = (ListView) findViewById(R.id.lv_setting_system);
        
        // Sets the label order of the SetZone request. It includes Pos, which is not a list row.
        m_arraySendLabel = new String[]{
        		"Pos",
        		"Type",
        		"Voice",
        		"Name",
        		"Alarm",
        		"Fault",
        		"AlarmTel",
        		"FaultTel"
        		};
        // Row labels. Index i pairs with m_arrayOption[i] for the display name, so both arrays
        // must keep the same length and order.
        m_arrayLabel = new String[]{
        		"Name",
        		"Type",
        		"Voice",
        		"Alarm",
        		"Fault",
        		"AlarmTel",
        		"FaultTel"
        		};
        m_arrayOption = new String[] { 
        		getString(R.string.alarm_zone),
        		getString(R.string.all_zone_type),
        		getString(R.string.all_signal_type),
        		getString(R.string.setting_alarm_message),
        		getString(R.string.setting_fault_message),
        		getString(R.string.setting_phone),
        		getString(R.string.setting_fault_tel) 
        		};
        m_listXmlParam = new ArrayList<StructXmlParam>();
        // A label that is missing from the map or mapped to null gets no row. Row positions can
        // therefore differ from indices in m_arrayLabel.
        for (int i = 0; i < m_arrayLabel.length; i++) {
        	if (m_hmLabel.containsKey(m_arrayLabel[i])) {
        		if(m_hmLabel.get(m_arrayLabel[i]) == null){
            		continue;
            	}
			} else {
				continue;
			}
			StructXmlParam sxp = new StructXmlParam();
			sxp.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
        	sxp.setOptionName(m_arrayOption[i]);
        	sxp.setLabel(m_arrayLabel[i]);
        	//设置行类型，编辑框，开关，还是选择项，默认编辑框
        	if (m_arrayLabel[i].equals("Type")) {
        		sxp.setSelectorNames(m_arrayZoneTypeSelectors);
        	}else if (m_arrayLabel[i].equals("Voice")) {
        		sxp.setSelectorNames(m_arrayAlarmTypeSelectors);
        	}else if (m_arrayLabel[i].equals("Bell")) {
        		sxp.setType(StructXmlParam.TYPE_SLIP_BUTTON);
        	}else if (m_arrayLabel[i].equals("Alarm")) {
        		sxp.setType(StructXmlParam.TYPE_SLIP_BUTTON);
        	}else if (m_arrayLabel[i].equals("Fault")) {
        		sxp.setType(StructXmlParam.TYPE_SLIP_BUTTON);
        	}else if (m_arrayLabel[i].equals("AlarmTel")) {
        		sxp.setType(StructXmlParam.TYPE_SLIP_BUTTON);
        	}else if (m_arrayLabel[i].equals("FaultTel")) {
        		sxp.setType(StructXmlParam.TYPE_SLIP_BUTTON);
        	}
        	m_listXmlParam.add(sxp);
 		}

        m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
        lv.setAdapter(m_simpleTextAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent it = new Intent();
				// Text and bit-setting rows open the editor, except the IPC row, which opens the
				// bind screen. Selector rows open a list picker, and rows of any other type do
				// nothing on tap.
				switch (m_listXmlParam.get(position).getType()) {
				case StructXmlParam.TYPE_TEXT:
				case StructXmlParam.TYPE_BIT_SETTING:
					if(m_listXmlParam.get(position).getLabel().equals("IPC")){
						Intent intent = new Intent(SettingSingleZoneAreaHifiActivity.this, MaBindDevActivity.class);
						intent.putExtra("BIND_DEV_ID", m_strBindDevId);
						intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
						// The bind screen gets a one-based zone number, the same numbering as
						// reqGetRelateIpc.
						intent.putExtra("BIND_DEV_ZONE", m_s32Position+1);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_TYPE", m_s64DevType);
						startActivityForResult(intent, position);
					}else{
						it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						it.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						it.setClass(SettingSingleZoneAreaHifiActivity.this, MaEditParaActivity.class);
						startActivityForResult(it, position);
					}
					break;
				case StructXmlParam.TYPE_SELECTOR:
					it.putExtra("POSITION", position);
					it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					it.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					it.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					it.setClass(SettingSingleZoneAreaHifiActivity.this, SimpleListActivity.class);
					startActivityForResult(it, position);
					break;
				default:
					break;
				}
			}
		});
        
        // A callback of type 0 with a non-null value stores that value in the map under the row's
        // label. The row itself is not changed.
        m_simpleTextAdapter.setCallBackListener(new CallBackListener() {			
			@Override
			public void onVideoCallBack(int iCallBackType, int iCallBackPosition, String strCallBackPara) {
				if (iCallBackType == 0){
					if (strCallBackPara != null)
						m_hmLabel.put(m_listXmlParam.get(iCallBackPosition).getLabel(), strCallBackPara);
				}	
			}
		});
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Removes the Err entry from the map so it is not sent with the request.
				if (m_hmLabel.containsKey("Err")) {
					m_hmLabel.remove("Err");
				}
				// Pos is added only for this request and removed right after sending, so the map
				// returned to the caller has no Pos entry.
				m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
				byte []reqBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetZone", m_hmLabel,m_arraySendLabel);
				NetManage.getSingleton().reqTap(reqBuf, 41222);
				
				m_hmLabel.remove("Pos");
				changeState(1);
			}
		});
        // The zone number is one-based, so position 0 asks for zone 1.
        reqGetRelateIpc(m_s32Position + 1);
    }
    
    @Override
	protected void onResume() {
    	// Registers the handler again each time the screen returns to the front, for example after
    	// a child screen closes.
    	NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
    
    /**
     * 功能：获取关联摄像机
     */
    private void reqGetRelateIpc(int s32Zone){
    	// Shows the spinner and hides Save until the reply arrives and calls changeState(2).
    	changeState(1);
    	HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("Token", XmlDevice.setStrValue("APP"));
		hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmData.put("Zone", XmlDevice.setS32Value(s32Zone));
		byte[] byteXML = XmlDevice.setSimplePara("Pat", "GetRelateIpc", hmData);
		NetManage.getSingleton().reqTap(byteXML, 2562);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode != RESULT_OK)
    		return;
    	// The request code is the row position that onItemClick passed to startActivityForResult.
    	String strTemp = data.getExtras().getString("PARA");
    	if(m_listXmlParam.get(requestCode).getLabel().equals("IPC")){
    		String strBindDev = XmlDevice.getStrValue(strTemp);
    		// An empty bind result means unbind: the id is cleared, the channel becomes -1 and the
    		// row shows the unbound text.
    		if(TextUtils.isEmpty(strBindDev)){
    			m_strBindDevId = "";
    			m_s32BindDevCh = -1;
    			m_listXmlParam.get(requestCode).setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
    		}else{
    			m_listXmlParam.get(requestCode).setXmlVal(strTemp);
    			String []ret = strBindDev.split("-");
    			// Only a value with exactly one dash updates the id and channel; for example,
    			// "cam-CH3" gives id "cam" and channel 3. Any other value changes the row text but
    			// keeps the old id and channel.
    			if(ret.length == 2){
    				m_strBindDevId = ret[0];
    				m_s32BindDevCh = Integer.parseInt(ret[1].replace("CH", ""));
    			}
    		}
    	}else{
    		// Other rows copy the value into both the row and the map, so the next Save sends it.
    		m_listXmlParam.get(requestCode).setXmlVal(strTemp);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strTemp);
    	}
		m_simpleTextAdapter.notifyDataSetChanged();
    }
    
    /**
     * State 1 shows the loading animation and hides Save. State 2 does the reverse, and any other
     * value does nothing.
     */
    private void changeState(int state){
    	switch(state){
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
