/*
 * Loads the device's relay center parameters into an editable list and saves them back through the
 * NetManage singleton. onCreate sends GetPairServ and starts the loading animation. m_handler
 * builds the rows on the first successful reply, and m_bIsEdit both unlocks row clicks and stops
 * later replies from rebuilding the list. Edits go into m_hmLabel, which Save sends as SetPairServ
 * in m_arrayLabel order, and changeState switches between the loading animation and the Save
 * button.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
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

/**
 * Relay center screen. It follows the network screen's flow using GetPairServ and SetPairServ, and
 * adds one extra TYPE_EMPTY row when the reply holds "Id".
 */
public class SettingCenterNetRelayActivity extends MaBaseActivity {

    private ListView m_lvList;//列表控件
    private AdapterXmlParam m_adapterXmlParam;//列表适配器
    private List<StructXmlParam> m_listXmlParam;//列表item
    private Button m_btnSave;//保存按钮
    private String m_strDevId;//设备id
    private AlertDialog.Builder m_dialogBuilder;//对话框
    private Dialog m_dialog;//对话框
    private String m_strDeviceId;//设备id
    private String m_strIp;//中心ip
    private String m_strPwd;//中心密码
    /**
     * Also serves as the loaded flag: it is false until the first successful GetPairServ reply,
     * and while it is true a later reply replaces m_hmLabel but keeps the rows.
     */
    private boolean m_bIsEdit;//加载完成 可以编辑
    /**
     * Null until that reply, so Save does nothing before it.
     */
    private HashMap<String, String> m_hmLabel;//结构对象
    /**
     * Read in parallel with m_arrayLabel: index i is the display text for the label at index i.
     */
    private String[] m_arrayOption;//对应界面文字
    private String[] m_arrayLabel;//标签
    private ImageView m_ivLoading;//加载动画
    private AnimationDrawable m_loadAnim;//帧动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.center_net_relay_platform);

        // Registered here and again in onResume so replies reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so the frame animation set as background shows; getBackground
        // returns it as an AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_arrayOption = getResources().getStringArray(R.array.GetCenterNetRelayOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetRelayLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterXmlParam);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                if (m_bIsEdit) {
                    // Only TYPE_TEXT rows open the editor, so the TYPE_EMPTY row added for "Id"
                    // never does.
                    if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                        Intent intent = new Intent(SettingCenterNetRelayActivity.this, MaEditParaActivity.class);
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        // The row position is the request code, which onActivityResult uses to
                        // find the row.
                        startActivityForResult(intent, position);
                    }
                }
            }
        });

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int type, int position, String value) {
                switch (type) {
                    case 0:
                        // Unlike the network screen, type 0 only updates the map: the row keeps
                        // its old text and the list is not redrawn, but Save sends the new value.
                        m_hmLabel.put(m_listXmlParam.get(position).getLabel(), value);
                        break;
                    default:
                        break;
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_hmLabel != null) {
                    // An "Err" entry from the reply map is removed before the SetPairServ packet
                    // is built.
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }
                    // Values are packed in m_arrayLabel order, with the same code 41222 as the
                    // load request.
                    byte[] bPacket = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetPairServ", m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(bPacket, 41222);
                    changeState(1);
                }
            }
        });
        // Requests the labels in R.array.GetCenterNetRelayLabel; the answer comes back to
        // m_handler.
        byte[] bPacket = XmlDevice.setSimplePara(m_strDevId, "Host",
                "GetPairServ", R.array.GetCenterNetRelayLabel);
        NetManage.getSingleton().reqTap(bPacket, 41222);
        // Reset so that the first reply builds the rows and row clicks stay off until then.
        m_bIsEdit = false;
        changeState(1);

    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 4660:
                    StructDocument docInfo = (StructDocument) msg.obj;
                    Document doc = docInfo.getDocument();
                    String[] arrayLabels = docInfo.getArrayLabels();
                    // The last entry of the reply's label path names the command and picks the
                    // branch.
                    String strLabel = arrayLabels[arrayLabels.length - 1];
                    if (strLabel.equals("GetPairServ")) {
                        // Loading ends for any GetPairServ reply, whether it succeeds or not.
                        changeState(0);
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                            m_hmLabel = XmlDevice.parseThird(doc);
                            if (!m_bIsEdit) {
                                m_listXmlParam.clear();

                                // Labels that are missing or null get no row, so positions can
                                // differ from array indexes; if the first of three labels is
                                // absent, rows 0 and 1 hold labels 1 and 2.
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                        StructXmlParam structXmlParam = new StructXmlParam();
                                        structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                        structXmlParam.setOptionName(m_arrayOption[i]);
                                        structXmlParam.setLabel(m_arrayLabel[i]);
                                        m_listXmlParam.add(structXmlParam);
                                    }
                                }
                                // A non-null "Id" is stored in m_strDeviceId through
                                // getLabelResult. It also appends a TYPE_EMPTY row with no label
                                // or value as the last row.
                                if (m_hmLabel.containsKey("Id") && m_hmLabel.get("Id") != null) {
                                    m_strDeviceId = XmlDevice.getLabelResult(m_hmLabel.get("Id"));
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setType(StructXmlParam.TYPE_EMPTY);
                                    m_listXmlParam.add(structXmlParam);
                                }
                                m_adapterXmlParam.notifyDataSetChanged();
                                m_bIsEdit = true;
                                // With no rows at all, the loading state is turned back on, so the
                                // animation keeps running and Save stays hidden even though the
                                // reply has arrived.
                                if (m_listXmlParam.size() < 1)
                                    changeState(1);//没有数据
                            }
                        }
                    } else if (strLabel.equals("SetPairServ")) {
                        changeState(0);
                        // The save result is shown only as a toast; nothing is reloaded.
                        XmlDevice.showXmlResultToastTips(doc, arrayLabels);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    });

    @Override
    protected void onResume() {
        // Registers again on every resume, for example after returning from the editor screen.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            // Writes the edited value to the row and to the map under the row's label, so Save
            // sends it.
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * 0 stops and hides the animation and shows Save; 1 does the reverse; other values are
     * ignored.
     */
    private void changeState(int nFlag) {
        switch (nFlag) {
            case 0://加载完成
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1://开始加载
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }
}
