/*
 * Reads a device's alarm parameters with a JSON command, shows them as list rows and writes them
 * back with a second command. reqGetData sends Cmd 7021, and the handler parses the reply into
 * m_alarmParaInfo. It builds one row per label, mapping each label index to a field through a
 * fixed switch. Integer rows 0–4 are edited through onActivityResult and on/off rows 5–11 through
 * the adapter callback; both update the row text and the matching AlarmParaInfo field. saveSetData
 * sends every field as Cmd 7022, and changeState swaps the spinner and the save button around each
 * request.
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

import com.MaApplication;
import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主机参数设置
 */
public class SettingSysJsonActivity extends MaBaseActivity {
    private String m_strDevId;
    private AdapterXmlParam m_adapterXmlParam;
    private List<StructXmlParam> m_listStructXmlParam;

    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private Button m_btnSave;
    /**
     * Filled from a successful 7021 reply and then edited in place. It is null until then, and the
     * onClick check on it keeps save from sending earlier.
     */
    private AlarmParaInfo m_alarmParaInfo;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * Set only after a successful read, so taps on the list do nothing before the rows hold real
     * values.
     */
    private boolean m_bIsEdit;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right: //保存
                    if (m_alarmParaInfo != null) {
                        saveSetData();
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
                // JSON replies from the device arrive as a string under this message code. The
                // spinner stops before parsing, so a malformed reply still leaves the screen idle;
                // that reply is caught below.
                case 41226:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    changeState(2);
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // Cmd tells which request this reply answers, and Ack gives its result,
                        // with 0 meaning success. Both keys are required: getInt throws when one
                        // is missing, and that lands in the catch.
                        int nCmd = jsonObject.getInt("Cmd");
                        int nAck = jsonObject.getInt("Ack");
                        switch (nCmd) {
                            case 7021: //读取参数
                                if (nAck == 0) {
                                    // JsonUtil maps the whole reply onto AlarmParaInfo, whose
                                    // field names are the keys saveSetData sends.
                                    m_alarmParaInfo = JsonUtil.stringToClass((String) msg.obj, AlarmParaInfo.class);
                                    m_listStructXmlParam.clear();
                                    // Every index gets a row, so row position always equals label
                                    // index, and onActivityResult and the adapter callback rely on
                                    // that. Example: a reply with OutDelay 30 puts
                                    // XmlDevice.setS32Value(30) into row 1, and an index past 11
                                    // gets an empty value.
                                    for (int i = 0; i < m_arrayLabel.length; i++) {
                                        String strXmlValue = "";
                                        // The field is chosen by index alone, never by label text,
                                        // so the order of AlarmParaLabel has to follow these
                                        // cases: 0–4 integers and 5–11 booleans.
                                        switch (i) {
                                            case 0:
                                                strXmlValue = XmlDevice.setS32Value(m_alarmParaInfo.InDelay);
                                                break;
                                            case 1:
                                                strXmlValue = XmlDevice.setS32Value(m_alarmParaInfo.OutDelay);
                                                break;
                                            case 2:
                                                strXmlValue = XmlDevice.setS32Value(m_alarmParaInfo.BellDelay);
                                                break;
                                            case 3:
                                                strXmlValue = XmlDevice.setS32Value(m_alarmParaInfo.DetectorLost);
                                                break;
                                            case 4:
                                                strXmlValue = XmlDevice.setS32Value(m_alarmParaInfo.AcLoss);
                                                break;
                                            case 5:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.Report);
                                                break;
                                            case 6:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.Tone);
                                                break;
                                            case 7:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.ForceArm);
                                                break;
                                            case 8:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.AlarmLimit);
                                                break;
                                            case 9:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.EmergencyTip);
                                                break;
                                            case 10:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.DoorDetect);
                                                break;
                                            case 11:
                                                strXmlValue = XmlDevice.setBolValue(m_alarmParaInfo.TamperCheck);
                                                break;
                                            default:
                                                break;
                                        }

                                        StructXmlParam structXmlParam = new StructXmlParam();
                                        structXmlParam.setXmlVal(strXmlValue);
                                        // m_arrayOption is read at the same index, so it is used
                                        // as a parallel array to m_arrayLabel.
                                        structXmlParam.setOptionName(m_arrayOption[i]);
                                        structXmlParam.setLabel(m_arrayLabel[i]);
                                        m_listStructXmlParam.add(structXmlParam);
                                    }
                                    m_adapterXmlParam.notifyDataSetChanged();
                                    m_bIsEdit = true;
                                }
                                else {
                                    // A failure code becomes a message through DeviceUtil. The old
                                    // rows, the old AlarmParaInfo and the edit flag stay as they
                                    // were, because they are cleared only on success.
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }
                                break;

                            case 7022: //保存
                                if (nAck == 0) {
                                    // A save success shows a toast only; the values are not read
                                    // again.
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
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

        setTitle(R.string.setting_system_set);
        setBackButton();
        // Registered before reqGetData goes out below, so the reply reaches this handler; onResume
        // registers again.
        NetManage.getSingleton().registerHandler(m_handler);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // Option names and labels are parallel arrays, and their order must follow the index
        // switch in the handler.
        m_arrayOption = getResources().getStringArray(R.array.AlarmParaOption);
        m_arrayLabel = getResources().getStringArray(R.array.AlarmParaLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        ListView lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        lvSettingSystem.setAdapter(m_adapterXmlParam);

        lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                        Intent it = new Intent();
                        it.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        it.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        it.setClass(SettingSysJsonActivity.this, MaEditParaActivity.class);
                        // The row position is the request code, and onActivityResult maps it back
                        // to an AlarmParaInfo field.
                        startActivityForResult(it, position);
                    }
                    else if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_SELECTOR) {
                        Intent it = new Intent();
                        it.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        it.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
                        it.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
                        it.setClass(SettingSysJsonActivity.this, SettingSimpleListActivity.class);
                        startActivityForResult(it, position);
                    }
                }
            }
        });

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32Cmd, int position, String strSelectName) {
                switch (s32Cmd) {
                    case 0: //返回
                        // An inline choice updates the row text first. For positions 5–11 the
                        // choice also sets the matching boolean through XmlDevice.getBolValue, so
                        // a choice in row 7 sets ForceArm. At any other position only the text
                        // changes.
                        m_listStructXmlParam.get(position).setXmlVal(strSelectName);
                        switch (position) {
                            case 5:
                                m_alarmParaInfo.Report = XmlDevice.getBolValue(strSelectName);
                                break;
                            case 6:
                                m_alarmParaInfo.Tone = XmlDevice.getBolValue(strSelectName);
                                break;
                            case 7:
                                m_alarmParaInfo.ForceArm = XmlDevice.getBolValue(strSelectName);
                                break;
                            case 8:
                                m_alarmParaInfo.AlarmLimit = XmlDevice.getBolValue(strSelectName);
                                break;
                            case 9:
                                m_alarmParaInfo.EmergencyTip = XmlDevice.getBolValue(strSelectName);
                                break;
                            case 10:
                                m_alarmParaInfo.DoorDetect = XmlDevice.getBolValue(strSelectName);
                                break;
                            case 11:
                                m_alarmParaInfo.TamperCheck = XmlDevice.getBolValue(strSelectName);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        //读取系统设置
        NetManage.getSingleton().setDeviceId(m_strDevId);
        // NetManage is given the device id just above, before the first JSON request is sent.
        reqGetData();
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds the read command with only Cmd, Id, User and Def, then sends its bytes. The answer
     * returns to m_handler under 41226 with Cmd 7021. The spinner starts first, so the save button
     * is hidden while waiting.
     */
    private void reqGetData() {
        changeState(1);
        try {
            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("Cmd", 7021);
            jsonRoot.put("Id", m_strDevId);
            jsonRoot.put("User", MaApplication.getAccount());
            jsonRoot.put("Def", "JSON_CMD_GET_ALARM_PARA");
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] buffer = jsonRoot.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends all twelve fields from m_alarmParaInfo, not just the edited ones, so unedited values
     * go back as the read returned them. The caller must have m_alarmParaInfo set, and onClick
     * checks that before calling.
     */
    private void saveSetData() {
        changeState(1);
        try {
            JSONObject jsonRoot = new JSONObject();
            jsonRoot.put("Cmd", 7022);
            jsonRoot.put("Id", m_strDevId);
            jsonRoot.put("User", MaApplication.getAccount());
            jsonRoot.put("Def", "JSON_CMD_SET_ALARM_PARA");
            jsonRoot.put("InDelay", m_alarmParaInfo.InDelay);
            jsonRoot.put("OutDelay", m_alarmParaInfo.OutDelay);
            jsonRoot.put("BellDelay", m_alarmParaInfo.BellDelay);
            jsonRoot.put("DetectorLost", m_alarmParaInfo.DetectorLost);
            jsonRoot.put("AcLoss", m_alarmParaInfo.AcLoss);
            jsonRoot.put("Report", m_alarmParaInfo.Report);
            jsonRoot.put("Tone", m_alarmParaInfo.Tone);
            jsonRoot.put("ForceArm", m_alarmParaInfo.ForceArm);
            jsonRoot.put("AlarmLimit", m_alarmParaInfo.AlarmLimit);
            jsonRoot.put("EmergencyTip", m_alarmParaInfo.EmergencyTip);
            jsonRoot.put("DoorDetect", m_alarmParaInfo.DoorDetect);
            jsonRoot.put("TamperCheck", m_alarmParaInfo.TamperCheck);
            byte[] buffer = jsonRoot.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is the row position. The returned PARA always updates the row text, but only
        // positions 0–4 are parsed back into integer fields with XmlDevice.getS32Value; an edit of
        // row 2 sets BellDelay. The boolean rows 5–11 get their fields from the adapter callback
        // instead, so a result for them here changes only the display.
        if (resultCode == RESULT_OK) {
            Bundle bData = data.getExtras();
            String strPara = bData.getString("PARA");
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            m_adapterXmlParam.notifyDataSetChanged();
            switch (requestCode) {
                case 0:
                    m_alarmParaInfo.InDelay = XmlDevice.getS32Value(strPara);
                    break;
                case 1:
                    m_alarmParaInfo.OutDelay = XmlDevice.getS32Value(strPara);
                    break;
                case 2:
                    m_alarmParaInfo.BellDelay = XmlDevice.getS32Value(strPara);
                    break;
                case 3:
                    m_alarmParaInfo.DetectorLost = XmlDevice.getS32Value(strPara);
                    break;
                case 4:
                    m_alarmParaInfo.AcLoss = XmlDevice.getS32Value(strPara);
                    break;
                default:
                    break;
            }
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
                // State 1 hides the save button while a request is pending. A second save can't be
                // sent until the reply handler switches back to state 2.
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

    /**
     * Holds the alarm parameters as one object. JsonUtil fills it from the 7021 reply, the edit
     * paths change it in place, and saveSetData reads it field by field, using the field names as
     * JSON keys.
     */
    class AlarmParaInfo {
        /**
         * InDelay : 0           进入延时
         * OutDelay : 0          退出延时
         * BellDelay : 0         警铃延时
         * DetectorLost : 0      探测器丢失
         * AcLoss : 0            电源检测
         * Report : true
         * Tone : true
         * ForceArm : true       强制布防
         * AlarmLimit : true
         * EmergencyTip : true   紧急按钮提示
         * DoorDetect : true     门磁检测
         * TamperCheck : true    防拆检测
         */

        int InDelay;
        int OutDelay;
        int BellDelay;
        int DetectorLost;
        int AcLoss;
        /**
         * The booleans are shown and edited through XmlDevice.setBolValue and getBolValue. The
         * integers above use setS32Value and getS32Value.
         */
        boolean Report;
        boolean Tone;
        boolean ForceArm;
        boolean AlarmLimit;
        boolean EmergencyTip;
        boolean DoorDetect;
        boolean TamperCheck;
    }
}
