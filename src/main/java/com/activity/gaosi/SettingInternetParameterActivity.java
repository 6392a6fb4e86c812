/*
 * Reads a device's network parameters through NetManage, lists the IP, mask, gateway and two DNS
 * entries, and sends edited values back. onCreate sends the get request. The response arrives in
 * m_handler, which fills m_mapLabel and the list from it. Edits made through MaEditParaActivity or
 * the adapter callback are written into m_mapLabel. The save button sends the whole map as a set
 * request, and the set response only raises a result toast. changeState pairs each request with a
 * loading spinner, and the matching response stops it.
 */
package com.activity.gaosi;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 网络设置
 */
public class SettingInternetParameterActivity extends MaBaseActivity {
    private String m_strDevId;
    /**
     * The second and third XML label levels of each request; the third level differs for get and
     * set, and m_handler tells the two responses apart by it.
     */
    private String m_strSecondLabel, m_strThirdLabelSet, m_strThirdLabelGet;
    private AdapterXmlParam m_adapterSetting;
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Parallel resource arrays: entry i of the option array is the row title for the device label
     * at entry i of the label array.
     */
    private String[] m_arrayInternetLabel;
    private String[] m_arrayInternetOption;
    /**
     * Label-to-value map parsed from the latest successful get response; it is null until then,
     * and every set request is built from it.
     */
    private HashMap<String, String> m_mapLabel;
    private Button m_tvSave;
    private ListView m_lvSettingSystem;
    /**
     * False until the first successful get response builds the list; it gates item clicks and
     * stops later get responses from rebuilding the list.
     */
    private boolean m_bIsEdit;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_network);
        m_strSecondLabel = "Client";
        m_strThirdLabelSet = "SetNetPara";
        m_strThirdLabelGet = "GetNetPara";
        // Responses for this screen arrive in m_handler, so it is registered before any request is
        // sent.
        NetManage.getSingleton().registerHandler(m_handler);
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        // The background is set first so that getBackground returns the frame animation that
        // changeState starts and stops.
        m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
        //获取传递过来的设备的信息：设备id
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayInternetOption = getResources().getStringArray(R.array.GetInternetOption);
        m_arrayInternetLabel = getResources().getStringArray(R.array.GetInternetLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(m_bIsEdit) {
                    // Only TYPE_TEXT entries open the edit screen.
                    if(m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingInternetParameterActivity.this, MaEditParaActivity.class);
                        // The list position doubles as the request code, so onActivityResult can
                        // find which row was edited.
                        startActivityForResult(intent, position);
                    }
                }
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int type, int position, String strPara) {
                // Type 0 carries an edited value; it is stored in m_mapLabel under the row's label
                // and is sent only when the save button is pressed.
                if(type == 0) {
                    //保存修改
                    m_mapLabel.put(m_listXmlParam.get(position).getLabel(), strPara);
                }
            }
        });
        m_tvSave = (Button) findViewById(R.id.btn_right);
        m_tvSave.setText(R.string.all_save);
        m_tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sPreferences = getSharedPreferences("IsAllowDev", MODE_PRIVATE);
                String strIsAllowDev = sPreferences.getString("IsAllowDev", null);

                // Saving is allowed only when the stored preference is exactly T; a missing value
                // leads to the permission toast.
                if("T".equals(strIsAllowDev)) {
                    //保存修改
                    if(m_mapLabel != null) {
                        // Err comes in with the get response and is removed so it is not sent back
                        // as a parameter.
                        if(m_mapLabel.containsKey("Err")) {
                            m_mapLabel.remove("Err");
                        }
                        // Every remaining entry of m_mapLabel is sent, not only the five shown in
                        // the list.
                        byte[] arrayRes = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel);
                        NetManage.getSingleton().reqTap(arrayRes, 41222);
                        // Hides the save button until the set response arrives, so a second save
                        // cannot be sent while one is pending.
                        changeState(1);
                    }
                } else {
                    ToastUtil.showTips(R.string.setting_permissions_set);
                }
            }
        });
        // The spinner starts right after the get request, and the get response in m_handler stops
        // it.
        reqGetNetPara();
        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registered again on every resume, including the return from the edit screen started by
        // an item click.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 获取网络设置的参数信息
     */
    private void reqGetNetPara() {
        // The get request names every label from the resource array, so the response can hold more
        // values than the list shows.
        byte[] arrayRes = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_arrayInternetLabel);
        NetManage.getSingleton().reqTap(arrayRes, 41222);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document doc = structDocument.getDocument();
                    String[] arrayLabels = structDocument.getArrayLabels();
                    // Only the last label level is compared; for example, labels ending in
                    // GetNetPara take the first branch and labels ending in SetNetPara take the
                    // second.
                    String strLabel = arrayLabels[arrayLabels.length - 1];

                    if (m_strThirdLabelGet.equals(strLabel)) {
                        // The spinner stops on any get response, even a failed one, which leaves
                        // the list empty on first load.
                        changeState(0);
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                            // m_mapLabel is replaced on each successful get response, even after
                            // the list is built.
                            m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
                            //初始化界面
                            if(!m_bIsEdit) {
                                m_listXmlParam.clear();
                                // A row is added only for a label the response holds with a
                                // non-null value that is one of the five address fields; with Dns1
                                // at index 3 of the label array, its row title is entry 3 of the
                                // option array.
                                for(int i = 0; i < m_arrayInternetLabel.length; ++i) {
                                    if(m_mapLabel.containsKey(m_arrayInternetLabel[i])) {
                                        if(m_mapLabel.get(m_arrayInternetLabel[i]) != null) {
                                            if(m_arrayInternetLabel[i].equals("Ip") ||
                                                    m_arrayInternetLabel[i].equals("Mask") ||
                                                    m_arrayInternetLabel[i].equals("GateWay") ||
                                                    m_arrayInternetLabel[i].equals("Dns1") ||
                                                    m_arrayInternetLabel[i].equals("Dns2")) {
                                                StructXmlParam xmlParam = new StructXmlParam();
                                                xmlParam.setXmlVal(m_mapLabel.get(m_arrayInternetLabel[i]));
                                                xmlParam.setOptionName(m_arrayInternetOption[i]);
                                                xmlParam.setLabel(m_arrayInternetLabel[i]);
                                                m_listXmlParam.add(xmlParam);

                                            }
                                        }
                                    }

                                }
                                m_adapterSetting.notifyDataSetChanged();
                                // Set only after the list is filled; this enables item clicks and
                                // blocks a rebuild on later responses.
                                m_bIsEdit = true;
                            }
                        }
                    } else if (m_strThirdLabelSet.equals(strLabel)) {
                        changeState(0);
                        XmlDevice.showXmlResultToastTips(doc, arrayLabels);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed edit updates both the row at the request-code position and m_mapLabel, which
        // the next save sends.
        if (resultCode == RESULT_OK) {
            String strData = data.getExtras().getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strData);
            m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strData);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * 1:加载  0：结束加载
     * @param type
     */
    private void changeState(int type){
        // Type 0 ends loading and brings the save button back, type 1 does the reverse, and any
        // other value changes nothing.
        switch (type) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_tvSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_tvSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;

            default:
                break;
        }
    }
}
