/*
 * Reads the device's 4G network control values through NetManage, lists them, and writes each
 * value changed through the list adapter straight back to the device. onCreate registers m_handler
 * and sends the get request. The get response fills m_mapLabel and the list. Each adapter edit
 * updates the map and at once sends the whole map as a set request. There is no save button or
 * permission check here; the set response only raises a toast, and changeState shows the spinner
 * while a request is pending.
 */
package com.activity.gaosi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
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

/**
 * 网络控制
 */
public class SettingNetControlActivity extends MaBaseActivity {
    private String m_strDevId;
    /**
     * The third label level differs for get and set; m_handler tells responses apart by comparing
     * the last label against these values.
     */
    private String m_strSecondLabel, m_strThirdLabelSet, m_strThirdLabelGet;
    private AdapterXmlParam m_adapterSetting;
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Parallel arrays: entry i of the option array is the row title for the label at entry i.
     */
    private String[] m_arrayNetControlLabel;
    private String[] m_arrayNetControlOption;
    /**
     * Label-to-value map from the last get response; each set request sends all of it except Err.
     */
    private HashMap<String, String> m_mapLabel;
    private ListView m_lvSettingSystem;
    /**
     * False until the first successful get response fills the list; after that, later get
     * responses do not rebuild it.
     */
    private boolean m_bIsEdit;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle("4G网络控制");
        m_strSecondLabel = "Gaosi";
        m_strThirdLabelSet = "SetNetCtrl4G";
        m_strThirdLabelGet = "GetNetCtrl4G";
        NetManage.getSingleton().registerHandler(m_handler);
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        //获取传递过来的设备的信息：设备id
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayNetControlOption = getResources().getStringArray(R.array.GetNetControlOption);
        m_arrayNetControlLabel = getResources().getStringArray(R.array.GetNetControlLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);
        // Row clicks do nothing; values are edited through the adapter callback below.
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int type, int position, String strPara) {
                // Type 0 is an edit: the value is stored and a set request with the whole map goes
                // out at once, so each change costs one request and restarts the spinner.
                if (type == 0) {
                    //保存修改
                    m_mapLabel.put(m_listXmlParam.get(position).getLabel(), strPara);
                    if (m_mapLabel != null) {
                        if (m_mapLabel.containsKey("Err")) {
                            m_mapLabel.remove("Err");
                        }
                        byte[] arrayRes = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel);
                        NetManage.getSingleton().reqTap(arrayRes, 41222);
                        changeState(1);
                    }
                }
            }
        });
        reqGetNetControlPara();
        // The spinner starts right after the get request, and the get response stops it.
        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registered again each time the screen resumes.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 获取网络设置的参数信息
     */
    private void reqGetNetControlPara() {
        // Asks for every label in the resource array.
        byte[] arrayRes = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_arrayNetControlLabel);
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
                    String strLabel = arrayLabels[arrayLabels.length - 1];

                    if (m_strThirdLabelGet.equals(strLabel)) {
                        changeState(0);
                        // The map is parsed before the result check, so even a failed response
                        // replaces it.
                        m_mapLabel = XmlDevice.parseThird(doc);
                        // Success requires the result of the Err value to be 00; a null result
                        // counts as failure rather than throwing.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null ? XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") : false) {
                            //初始化界面
                            if (!m_bIsEdit) {
                                m_listXmlParam.clear();
                                // Every label present with a non-null value becomes a row, with no
                                // address-field filter, titled by the option at the same index.
                                for (int i = 0; i < m_arrayNetControlLabel.length; ++i) {
                                    if (m_mapLabel.containsKey(m_arrayNetControlLabel[i])) {
                                        if (m_mapLabel.get(m_arrayNetControlLabel[i]) != null) {
                                            StructXmlParam xmlParam = new StructXmlParam();
                                            xmlParam.setXmlVal(m_mapLabel.get(m_arrayNetControlLabel[i]));
                                            xmlParam.setOptionName(m_arrayNetControlOption[i]);
                                            xmlParam.setLabel(m_arrayNetControlLabel[i]);
                                            m_listXmlParam.add(xmlParam);
                                        }
                                    }

                                }
                                m_adapterSetting.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        }
                    } else if (m_strThirdLabelSet.equals(strLabel)) {
                        changeState(0);
                        // The set response only shows a toast; the list keeps the edited values.
                        XmlDevice.showXmlResultToastTips(doc, arrayLabels);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies a confirmed edit to the row at requestCode and to m_mapLabel; it sends no
        // request by itself.
        if (resultCode == RESULT_OK) {
            String strData = data.getExtras().getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strData);
            m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strData);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * 1:加载  0：结束加载
     *
     * @param type
     */
    private void changeState(int type) {
        // Type 1 shows and starts the spinner and type 0 stops and hides it; no other view is
        // toggled here.
        switch (type) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;

            default:
                break;
        }
    }
}
