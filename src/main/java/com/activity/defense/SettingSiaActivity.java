/*
 * Loads a device's SIA parameters, lets the user edit them and sends them back. The get request
 * asks for the labels in R.array.GetSiaLabel. The first successful reply is kept whole in
 * m_hmLabel and turned into one row per label present, named from the parallel
 * R.array.GetSiaOption. Edits, made inline through the adapter callback or in MaEditParaActivity
 * for text rows, update both the row and m_hmLabel. Save sends m_hmLabel back in label-array
 * order, and replies to both requests arrive on m_handler as message 4660.
 */
package com.activity.defense;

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
 * SIA协议设置
 */
public class SettingSiaActivity extends MaBaseActivity {
    private Handler m_handler;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    private Button m_btnSave;

    private final String GET_LABEL = "GetSiaPara";
    private final String SET_LABEL = "SetSiaPara";

    private String m_strDevId;
    /**
     * m_arrayOption[i] is the display name for m_arrayLabel[i], so the two resource arrays must
     * have the same length and order.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Holds every value from the latest get reply plus the user's edits; Save sends this map, not
     * the row list.
     */
    private HashMap<String, String> m_hmLabel;
    /**
     * Set once the first get reply has built the rows. It stops the rows being rebuilt and gates
     * opening the text editor.
     */
    private boolean m_bIsEdit;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        setBackButton();
        setTitle(R.string.setting_dev_sia);

        m_handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 4660:
                        StructDocument structDocument = (StructDocument) msg.obj;
                        Document document = structDocument.getDocument();
                        String[] arrayLabels = structDocument.getArrayLabels();
                        String strLabel = arrayLabels[arrayLabels.length - 1];

                        changeState(FINISH_LOAD);

                        // get
                        if (GET_LABEL.equals(strLabel)) {
                            if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                                m_hmLabel = XmlDevice.parseThird(document);

                                // Only the first successful reply builds rows. Later get replies
                                // still replace m_hmLabel but leave the visible rows untouched.
                                if (!m_bIsEdit) {
                                    // 先清除所有数据
                                    m_listXmlParam.clear();

                                    // Rows follow label-array order and skip labels that are
                                    // missing or null in the reply. With labels A, B, C and a
                                    // reply holding only A and C, row 0 is A and row 1 is C, so a
                                    // row's position is not its label index.
                                    for (int i = 0; i < m_arrayLabel.length; i++) {
                                        String strTmpPara = m_arrayLabel[i];
                                        if (m_hmLabel.containsKey(strTmpPara) && m_hmLabel.get(strTmpPara) != null) {
                                            StructXmlParam structXmlParam = new StructXmlParam();
                                            structXmlParam.setXmlVal(m_hmLabel.get(strTmpPara));
                                            structXmlParam.setOptionName(m_arrayOption[i]);
                                            structXmlParam.setLabel(strTmpPara);
                                            m_listXmlParam.add(structXmlParam);
                                        }
                                    }
                                    m_adapterXmlParam.notifyDataSetChanged();

                                    m_bIsEdit = true;

                                    if (m_listXmlParam.size() < 1) {
                                        m_btnSave.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                        // set
                        else if (SET_LABEL.equals(strLabel)) {
                            // XmlDevice shows the success or failure toast for the set reply.
                            XmlDevice.showXmlResultToastTips(document, arrayLabels);
                        }
                        break;
                }
                return false;
            }
        });
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_arrayOption = getResources().getStringArray(R.array.GetSiaOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSiaLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView lvSia = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        lvSia.setAdapter(m_adapterXmlParam);
        lvSia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 编辑的话，或者文字列表文可以进行跳转，其他只能显示
                if (m_bIsEdit && m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    intent.setClass(SettingSiaActivity.this, MaEditParaActivity.class);
                    // The row position is passed as the request code, which onActivityResult uses
                    // to find the row to update.
                    startActivityForResult(intent, position);
                }
            }
        });
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int position, String object) {
                switch (what) {
                    case 0:
                        // Case 0 writes the new value into the map under the row's own label as
                        // well as into the row, so Save sends it.
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), object);
                        m_listXmlParam.get(position).setXmlVal(object);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until a get reply has set m_hmLabel.
                if (m_hmLabel != null) {
                    // Drops any Err entry from the reply so it is not sent back as a parameter.
                    if(m_hmLabel.containsKey("Err")){
                        m_hmLabel.remove("Err");//没有错误值修改
                    }
                    // Passing m_arrayLabel makes the request list the parameters in the same order
                    // as the resource array.
                    byte[] bSend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", SET_LABEL, m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(bSend, 41222);

                    // The spinner starts once the request is queued; the 4660 reply stops it.
                    changeState(START_LOAD);
                }
            }
        });

        // The first get request is sent at the end of onCreate, after the views that changeState
        // uses have been found.
        byte[] bSend = XmlDevice.setSimplePara(m_strDevId, "Client", GET_LABEL, R.array.GetSiaLabel);
        NetManage.getSingleton().reqTap(bSend, 41222);
        changeState(START_LOAD);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);

        super.onResume();
    }

    /**
     * 编辑框的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are applied. In that case data must carry the edited text under PARA,
        // and requestCode is the row position set when the editor opened.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strPara = bundle.getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * 改变状态
     */
    private static final int START_LOAD = 1;
    private static final int FINISH_LOAD = 2;

    /**
     * START_LOAD shows and starts the spinner and hides Save, so it cannot be pressed mid-request.
     * FINISH_LOAD, reached for every 4660 reply, stops the spinner and shows Save again.
     */
    private void changeState(int state) {
        switch (state) {
            case START_LOAD:
                // 开始加载
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case FINISH_LOAD:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                // 显示保存按钮
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }
}
