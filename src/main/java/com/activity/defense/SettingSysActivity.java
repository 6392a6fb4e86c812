/*
 * Reads a device's system parameters with an XML tap request, lists them for editing and writes
 * them back with a second request. onCreate sends the GetSysPara read, and the handler turns the
 * reply into m_hmLabel (values keyed by XML label) plus one list row per label found in it. Edits
 * come back through onActivityResult from the editor screens, or through the adapter callback for
 * inline choices, and update m_hmLabel. The save button sends that map as SetSysPara. Editing
 * stays locked until a read succeeds, and changeState swaps the spinner and the save button around
 * each request.
 */
package com.activity.defense;

import android.content.Context;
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

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 主机 系统设置
 */
public class SettingSysActivity extends MaBaseActivity {
    private String m_strDevId;
    private ListView m_lvSettingSystem;
    private AdapterXmlParam m_adapterXmlParam;
    private List<StructXmlParam> m_listStructXmlParam;

    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private Button m_btnSave;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * Values from the last successful read, keyed by XML label. It stays null until then, and that
     * null is what stops the save button from sending anything earlier.
     */
    private HashMap<String, String> m_hmLabel;
    private Context m_context;
    /**
     * Set only after a successful read, so taps on rows can't open an editor before their values
     * exist.
     */
    private boolean m_bIsEdit;
    private String m_strSecondLabel = "Client";                            //通信第二层标签
    private String m_strThirdLabelSet = "SetSysPara";                      //设置参数第三层标签
    private String m_strThirdLabelGet = "GetSysPara";                      //读取参数第三层标签

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: //保存
                    if (m_hmLabel != null) {
                        // Both the edited map and the label array are passed, and it is the same
                        // label array the read request was built from.
                        byte[] arrayTapData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
                                m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
                        NetManage.getSingleton().reqTap(arrayTapData, 41222);
                        // Hides the save button until the reply arrives, so a second save can't be
                        // sent while this one is pending.
                        changeState(1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Every reply of this kind ends the loading state, whether it answers a read or a
                // save. The last entry of its label path tells which request it answers.
                case 4660:    //tap 命令应答
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document doc = structDocument.getDocument();
                    String[] arrayXmlLabel = structDocument.getArrayLabels();
                    String strLastLabel = arrayXmlLabel[arrayXmlLabel.length - 1];
                    changeState(2);

                    if (m_strThirdLabelGet.equals(strLastLabel)) {                //读取
                        if (XmlDevice.parseReqIsSuccess(doc, arrayXmlLabel)) {
                            // The map is replaced with the reply's values and the rows are rebuilt
                            // from scratch.
                            m_hmLabel = XmlDevice.parseThird(doc);
                            m_listStructXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                // A label that is missing from the reply, or mapped to null, gets
                                // no row, so row positions can drift from label indexes. With
                                // labels A, B, C and no B in the reply, row 1 holds C, and
                                // getLabel on that row still finds C.
                                if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                    structXmlParam.setOptionName(m_arrayOption[i]);
                                    structXmlParam.setLabel(m_arrayLabel[i]);
                                    // Only these two labels get choice names from resources here;
                                    // every other row is built with value, name and label alone.
                                    if (m_arrayLabel[i].equals("LineLoss")) {
                                        structXmlParam.setSelectorNames(getResources().getStringArray(R.array.LineCutAlarmType));
                                    }
                                    else if (m_arrayLabel[i].equals("BellMode")) {
                                        structXmlParam.setSelectorNames(getResources().getStringArray(R.array.WarningSignalType));
                                    }
                                    m_listStructXmlParam.add(structXmlParam);
                                }
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                    }
                    else if (m_strThirdLabelSet.equals(strLastLabel)) {            //保存
                        // A save reply only shows a toast built from the result; the stored values
                        // are not read again.
                        XmlDevice.showXmlResultToastTips(doc, arrayXmlLabel);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, and this Handler does
            // not override it.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        m_context = this;

        setTitle(R.string.setting_system_set);
        setBackButton();
        // Registered before the read request below goes out, so its reply reaches this handler;
        // onResume registers again.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayOption = getResources().getStringArray(R.array.GetSysNames);
        // Option names and labels are parallel arrays read at the same index i in the handler, so
        // their order must match.
        m_arrayLabel = getResources().getStringArray(R.array.GetAlarmHostSystemSettingLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterXmlParam);

        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    // The row position is the request code, and onActivityResult uses it to find
                    // the same row again.
                    if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                        Intent it = new Intent();
                        it.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        it.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        it.setClass(m_context, MaEditParaActivity.class);
                        startActivityForResult(it, position);
                    }
                    else if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_SELECTOR) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
                        intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
                        intent.setClass(m_context, SettingSimpleListActivity.class);
                        startActivityForResult(intent, position);
                    }
                    else if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_BIT_SETTING) {
                        Intent itToBit = new Intent();
                        itToBit.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        // The bit editor is told 8 bits and a name prefix, and like the text
                        // editor it gets the current value as PARA.
                        itToBit.putExtra("BIT_LENGTH", 8);
                        itToBit.putExtra("PRE_NAME", getString(R.string.wireless_remote));
                        itToBit.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        itToBit.setClass(m_context, SimpleBitSettingActivity.class);
                        startActivityForResult(itToBit, position);
                    }
                }
            }
        });

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32Cmd, int position, String strSelectName) {
                switch (s32Cmd) {
                    case 0: //返回
                        // Command 0 carries an inline selection. It is stored under the row's label
                        // so the next save sends it.
                        m_hmLabel.put(m_listStructXmlParam.get(position).getLabel(), strSelectName);
                        break;
                    default:
                        break;
                }
            }
        });

        //读取系统设置
        byte[] arrayTapData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_arrayLabel);
        // The read request carries only the label list. Its reply is handled under message code
        // 4660 in m_handler.
        NetManage.getSingleton().reqTap(arrayTapData, 41222);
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
        // requestCode is the row position from onItemClick. The returned PARA replaces both the
        // row's shown value and the map entry under that row's label, so the next save sends it.
        if (resultCode == RESULT_OK) {
            Bundle bData = data.getExtras();
            String strPara = bData.getString("PARA");
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * 更改状态
     *
     * @param nState 1:获取数据; 2:空闲
     */
    private void changeState(int nState) {
        switch (nState) {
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
