/*
 * Shows the device's advanced system settings as an editable list and sends changes back. onCreate
 * sends a "GetSys" request through NetManage and starts the loading animation. m_handler receives
 * the reply, stops the animation and parses the values into m_hmLabel. On the first successful
 * reply it builds one row per label present, then allows editing. Edits arrive inline through the
 * adapter callback or from MaEditParaActivity through onActivityResult, and both write into
 * m_hmLabel by label. Save sends m_hmLabel as a "SetSys" request, and that reply is shown as a
 * toast.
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

/*
 * 功能：设备高级系统功能设置
 */
public class SettingHiFiSystemActivity extends MaBaseActivity {
	private ImageView m_ivLoading; //加载图标
	private AnimationDrawable m_loadAnim; //加载动画
	private Button m_btnSave; //保存按钮
	/**
	 * Stays false until the first successful GetSys reply has built the rows; it blocks row clicks
	 * before then and stops later replies from rebuilding the list.
	 */
	private boolean m_bIsEdit; //是否可编辑
	private List<StructXmlParam> m_listXmlParam; //参数层
	/**
	 * Null until the first successful GetSys reply, so Save does nothing before then; Save sends
	 * the values held here, so every edit must be written into this map, not only into a row.
	 */
	private HashMap<String, String> m_hmLabel; //从设备获取的XML参数集合
	private String[] m_arrayOption; //选项名称
	/**
	 * Parallel to m_arrayOption: entry i of m_arrayOption is the display name for entry i here, so
	 * that array must be at least as long as this one.
	 */
	private String[] m_arrayLabel; //所有标签
	private AdapterXmlParam m_adapterXmlParam; //参数适配器
	private String m_strDevId; //设备ID
	private long m_s64DevType; //设备类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
    	
		//设置返回按钮可见
        setBackButton();
        setTitle(R.string.setting_system_set);
        // Needed before the GetSys request below is sent, so that its reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        
        //初次加载时获取设备信息加载动画
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        
        //设置动画图片
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        // The cast only works because loading_anim, set as the background on the line above, is an
        // animation drawable.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        
        //获取从上一个Activity传递过来的Intent对象
		Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        m_arrayOption = getResources().getStringArray(R.array.GetHiFiSysOption);
        //所有标签
        m_arrayLabel = getResources().getStringArray(R.array.GetHiFiSystemSettingLabel);
        
        m_listXmlParam = new ArrayList<StructXmlParam>();
        //参数设置列表
        ListView lvParamItem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, 
                m_listXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        lvParamItem.setAdapter(m_adapterXmlParam);
        
    	//列表项点击事件的响应
        lvParamItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks are ignored while the first GetSys reply is still pending.
				if (!m_bIsEdit) {
					return;
				}
				
				//获取参数层(位置参数为在整个列表中的位置)，TYPE_TEXT 为可编辑项
				if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					
	                intent.setClass(SettingHiFiSystemActivity.this, 
	                		MaEditParaActivity.class);
	                startActivityForResult(intent, position);
				} 
			}
		});
        
        // Message 0 reports an inline change in the row at position. Only m_hmLabel is updated
        // here, which is enough for Save; the row's stored value is not touched.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int message, int position, String value) {
				switch (message) {
				//参数值改变
				case 0:
					//获取参数层(位置参数为在整个列表中的位置)
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), value);
					break;
				default:
					break;
				}
			}
		});
        
        //保存参数
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (null == m_hmLabel) {
					return;
				}
				
				// Any "Err" entry is dropped so it is not sent to the device as a setting.
				if(m_hmLabel.containsKey("Err"))
					m_hmLabel.remove("Err");
				// The SetSys request carries the current values in m_hmLabel together with the
				// full label array.
				byte[] bRequest = XmlDevice.setSimpleParaOrderly(m_strDevId, 
						"Host", "SetSys", m_hmLabel, m_arrayLabel);
				NetManage.getSingleton().reqTap(bRequest, 41222);
				// Hides Save and shows loading until the SetSys reply arrives and m_handler calls
				// changeState(2).
				changeState(1);
			}
		});
        
      //初次加载时获取设备信息
    	byte[] bRequest = XmlDevice.setSimplePara(m_strDevId, 
				"Host", "GetSys", R.array.GetHiFiSystemSettingLabel);
        NetManage.getSingleton().reqTap(bRequest, 41222);  
        
        m_bIsEdit = false;
		changeState(1);
	}
	
	@Override    
    protected void onResume() {    
		// Registered again on each resume, because onCreate runs only once and the page can return
		// from MaEditParaActivity.
		NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();    
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//请求码为被编辑项在列表中的位置
            if (Activity.RESULT_OK == resultCode)  {
            	Bundle bundle = data.getExtras();  
            	String strPara =  bundle.getString("PARA");  
            	//改变当前文本框内容
            	m_listXmlParam.get(requestCode).setXmlVal(strPara);
            	m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            	m_adapterXmlParam.notifyDataSetChanged();
            }
    }
	
	/**
	 * 改变列表显示状态
	 * @param nType 列表状态
	 */
	private void changeState(int nType) {
		// Type 1 means a request is pending (animation on, Save hidden); type 2 means a reply came
		// back; any other value changes nothing.
		switch (nType) {
		//不显示列表项
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		//改变列表项的状态显示
		case 2:
		{
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The last entry of labels names the request this reply answers, "GetSys" or "SetSys".
			case 4660:
			{
				StructDocument struct = (StructDocument) msg.obj;
				Document doc = struct.getDocument();
				String [] labels = struct.getArrayLabels();
				String strFun = null;
				
				strFun = labels[labels.length - 1];
				
				// Loading ends for every reply with this code, whether or not the request
				// succeeded.
				changeState(2);
				
				if (strFun.equals("GetSys")) {
					//解析用户请求是否成功
					if (XmlDevice.parseReqIsSuccess(doc, labels)) {
						//解析三级数据
						m_hmLabel = XmlDevice.parseThird(doc);
						
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							
							// Labels missing from the reply or mapped to null get no row, so row
							// positions can differ from label indices: if label 1 is missing,
							// label 2 becomes row 1.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_hmLabel.containsKey(m_arrayLabel[i])
										&& m_hmLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam param = new StructXmlParam();
									param.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									param.setOptionName(m_arrayOption[i]);
									param.setLabel(m_arrayLabel[i]);
									m_listXmlParam.add(param);
								}
							}
							
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (strFun.equals("SetSys")) {
					//解析设置请求结果
					XmlDevice.showXmlResultToastTips(doc, labels);
				}
			}
				break;
			default:
				return false;
			}
			
			return false;
		}
	});
}
