/*
 * Shows a device's GPRS settings as an editable list and saves them back through NetManage
 * requests. onCreate sends a "GetGprs" request. The handler's reply for it fills m_hmLabel and, on
 * the first successful reply, builds one row for each label in R.array.GetGprsLabel that the reply
 * contains. Tapping a text row opens MaEditParaActivity, and onActivityResult writes the returned
 * value into both the row and m_hmLabel. The save button sends m_hmLabel as "SetGprs". changeState
 * swaps the loading animation and the save button around each request.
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
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingAlarmGprsActivity extends MaBaseActivity  {

    private ImageView m_ivLoading;
    private Button m_btnSave;
    private AnimationDrawable m_loadAnim;

    private ListView m_lvSettingAlarmGprs;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    private HashMap<String,String> m_hmLabel;
    private boolean m_bIsEdit;
    private String m_strDevId;
    private String[] m_arrayLabel, m_arrayOption;

    /**
     * One handler serves both replies. Message 4660 carries a StructDocument, and the last entry
     * of its label array names the request being answered. Returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrLabel = stDocument.getArrayLabels();
                    String strReqCallBackType = arrLabel[arrLabel.length - 1];

                    //获取参数
                    if (strReqCallBackType.equals("GetGprs")) {
                        // Any GetGprs reply ends the loading state, including a failed one, so the
                        // save button reappears either way.
                        changeState(0);
                        boolean bIsResultSuccess = XmlDevice.parseReqIsSuccess(document, arrLabel);
                        if (bIsResultSuccess) {
                            // m_hmLabel is replaced on every successful GetGprs reply. Rows are
                            // built only on the first one, so later replies update the map without
                            // changing what the list shows.
                            m_hmLabel = XmlDevice.parseThird(document);
                            //第一次获得参数时填充列表
                            if (!m_bIsEdit) {
                                m_listXmlParam.clear();
                                // m_arrayLabel and m_arrayOption are read at the same index, so
                                // the option array must be at least as long as the label array.
                                // Labels that are absent or null in the reply get no row, so row
                                // positions can differ from label indexes. For example, with
                                // labels A, B, C and B missing, A is row 0 and C is row 1.
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam stParamTmp = new StructXmlParam();
                                        stParamTmp.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                        stParamTmp.setOptionName(m_arrayOption[i]);
                                        stParamTmp.setLabel(m_arrayLabel[i]);
                                        m_listXmlParam.add(stParamTmp);
                                    }
                                }
                                m_adapterXmlParam.notifyDataSetChanged();
                                // m_bIsEdit both blocks a rebuild on later replies and enables row
                                // editing in the click listener.
                                m_bIsEdit = true;
                            }
                        }
                    } else if (strReqCallBackType.equals("SetGprs")) {
                        changeState(0);
                        // A SetGprs reply only reports its result as a toast; the list is not
                        // refreshed.
                        XmlDevice.showXmlResultToastTips(document, arrLabel);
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
        setTitle(R.string.setting_dev_net_gprs);
        // The handler is registered here and again in onResume, so replies reach this activity
        // after it returns to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        //初始化加载动画
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);// 底部加载动画
        // The image is cleared to transparent so that the animated background drawable set next is
        // what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
        //右上保存按钮
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        //获得设备ID
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        //布局ID
        m_lvSettingAlarmGprs = (ListView) findViewById(R.id.lv_setting_system);
        // The label array both decides which rows exist and is passed with the map when saving.
        m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);
        m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
        //初始化数据
        m_listXmlParam = new ArrayList<>();
        m_bIsEdit = false;
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSettingAlarmGprs.setAdapter(m_adapterXmlParam);
        //设置点击监听
        m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only TYPE_TEXT rows are editable. The row position doubles as the request code,
                // so the result can be written back to the same row.
                if(m_bIsEdit && m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT){
                    Intent intent = new Intent(SettingAlarmGprsActivity.this, MaEditParaActivity.class);
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    startActivityForResult(intent, position);
                }
            }
        });
        //设置保存配置按钮
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until a successful GetGprs reply has set m_hmLabel.
                if(m_hmLabel != null){
                    // An "Err" entry parsed from the reply is removed so it is not sent back in
                    // the SetGprs request.
                    if(m_hmLabel.containsKey("Err")) m_hmLabel.remove("Err");
                    byte[] byteSend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetGprs", m_hmLabel,m_arrayLabel);
                    NetManage.getSingleton().reqTap(byteSend, 41222);
                    changeState(1);
                }
            }
        });
        //发送请求获得配置参数
        byte[] byteSend = XmlDevice.setSimplePara(m_strDevId, "Host", "GetGprs", R.array.GetGprsLabel);
        // The initial fetch names its fields through the same label resource that later builds the
        // rows.
        NetManage.getSingleton().reqTap(byteSend, 41222);
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves both the row and m_hmLabel unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode){
            default:
                // Every request code falls to default because the request code is the row index
                // set in the click listener.
                String strPara = data.getExtras().getString("PARA");
                LogUtil.d("strPara = " + strPara);
                m_listXmlParam.get(requestCode).setXmlVal(strPara);
                // The edited value is stored under the row's label, so the next Save sends it.
                m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
                m_adapterXmlParam.notifyDataSetChanged();
                break;

        }
    }

    /**
     * 修改页面状态
     *  0: 结束读取状态
     *  1: 读取中状态
     */
    private void changeState(int iState){
        switch (iState){
            case 0:
                // Values other than 0 and 1 change nothing. Hiding the save button while a request
                // is pending keeps a second request from being started from it.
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
