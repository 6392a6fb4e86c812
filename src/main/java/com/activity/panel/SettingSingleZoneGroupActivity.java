/*
 * Edits the grouping settings of one zone and saves them to the device as a SetOverlapZone
 * request. Rows are built from label arrays in the resources, keeping only labels that have a
 * non-null value in the map passed by the caller. A text row opens an editor whose result updates
 * both the row and the map. Save sends the map, and the handler closes the screen with the map as
 * its result once the device confirms. m_bIsSaving blocks a second send while a save is still
 * pending.
 */
package com.activity.panel;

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
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 功能:			设置单个防区分组的参数
 */
public class SettingSingleZoneGroupActivity extends MaBaseActivity{
	private List<StructXmlParam> m_listXmlParam;
	/* 显示内容适配器 */
    private AdapterXmlParam m_adapterXmlParam;	
    /* 标签 */
    private HashMap<String, String> m_hmLabel;
    /*刷新动画*/
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /* 当前编辑位置 */
    private int m_s32Position;    
    /* 保存按钮 */
    private Button m_btnSave;
    /* 当前设备Id，二级标签，三级设置标签 */
    private String m_strDevId, m_strSecondLabel = "Host", m_strThirdLabelSet = "SetOverlapZone";
    private String[] m_arrayLabel, m_arrayOption, m_arraySendLabel;
    /**
     * True from the moment a save is sent until its reply arrives.
     */
    private boolean m_bIsSaving;
    
    private Handler m_handler = new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Only message type 4660 carries a parsed reply; every other type is ignored.
			case 4660:
				StructDocument doc = (StructDocument) msg.obj;
				Document document = doc.getDocument();
				String []arrayLabels = doc.getArrayLabels();				
				String orderLabel = arrayLabels[arrayLabels.length-1];	
				if ("SetOverlapZone".equals(orderLabel)) {
					changeState(2);
					// Cleared after both success and failure, so a failed save can be retried.
					m_bIsSaving = false;
					if(XmlDevice.parseReqIsSuccess(document, arrayLabels)){
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent itRet = new Intent();
						itRet.putExtra("POSITION", m_s32Position);
						itRet.putExtra("IT_HMDATA",m_hmLabel);
						setResult(RESULT_OK, itRet);
						finish();
					}else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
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
        NetManage.getSingleton().registerHandler(m_handler);
        
        /*加载控件*/
        Intent it = getIntent();
        String strTitle = it.getStringExtra("TITLE"); 
        m_s32Position = it.getIntExtra("POSITION", 0);
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_hmLabel = (HashMap<String, String>) it.getSerializableExtra("IT_HMDATA");
        // Without the map there is nothing to edit, so the screen closes before any view is set
        // up.
        if(m_hmLabel == null){
        	finish();
        	return;
        }
        setBackButton();
        setTitle(strTitle);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        
        // Index i of the label array and the option array must refer to the same setting.
        m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
        m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
        m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);
        
        ListView lv = (ListView)findViewById(R.id.lv_setting_system);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        // A label that is missing or null in the map gets no row, so row positions can differ from
        // label indices.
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
        	m_listXmlParam.add(sxp);
 		}        
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        lv.setAdapter(m_adapterXmlParam);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only TYPE_TEXT rows open the editor. The request code is the list position,
				// used in onActivityResult to find the row.
				if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					Intent it = new Intent();
					it.setClass(SettingSingleZoneGroupActivity.this, MaEditParaActivity.class);
					it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					it.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(it, position);
				} 
			}
		});
        
        m_adapterXmlParam.notifyDataSetChanged();
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!m_bIsSaving) {
					if (m_hmLabel != null) {
						if (m_hmLabel.containsKey("Err")) {
							m_hmLabel.remove("Err");
						}
						// Pos is written with a fixed prefix, so position 3 gives "S32,0,255|3".
						// It is removed after sending, so the returned map holds no Pos.
						m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
						byte[] reqBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_hmLabel, m_arraySendLabel);
						NetManage.getSingleton().reqTap(reqBuf, 41222);
						m_hmLabel.remove("Pos");
						m_bIsSaving = true;
						changeState(1);
					}
				}				
			}
		});
        // Starts with the spinner hidden and Save shown.
        changeState(2);
    }
    
    @Override
	protected void onResume() {
		// Registers the handler again each time the screen returns to the front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode != RESULT_OK)
    		return;
    	// The request code is the row position that onItemClick passed to startActivityForResult.
    	String strTemp = data.getExtras().getString("PARA");
		m_listXmlParam.get(requestCode).setXmlVal(strTemp);
        m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strTemp);
		m_adapterXmlParam.notifyDataSetChanged();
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
