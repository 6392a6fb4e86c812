/*
 * Shows an alarm host's arm state and its sub-devices, and sends arm, disarm, clear, SOS, switch
 * and rename commands to the host. Each request is built by XmlDevice and sent with
 * NetManage.reqTap, and most of them first call changeState(1), which shows a spinner and arms a
 * 15-second timeout. Replies arrive in m_handler, which picks the branch by the last label of the
 * reply, stops the spinner and updates state or the list. Arm-state commands store the expected
 * state in m_s32AlarmStateTemp, and a successful reply copies it into m_s32AlarmState. The
 * sub-device list is fetched page by page and grouped by type for the adapter, while broadcasts
 * push host state changes and switch states into the same data.
 */
package com.activity.hebi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 报警主机的主界面
 */
public class HbB2cIndexNewActivity extends MaBaseActivity {

    /** 报警主机的设备ID */
    private String m_strDevId;
    /**
     * Sub-device maps gathered across every DevList page since the last reply with offset 0; only
     * entries whose DevType parses to 0 are kept, and m_listData is rebuilt from this list after
     * each page.
     */
    private List<HashMap<String, Object>> m_listAreaDev;

    private ImageView m_ivDefense;
    private LinearLayout m_llRoot;
    private TextView m_tvDefense;
    private ImageView m_ivLoading;
    private TextView m_tvDefenseInfo;
    private Button m_btnClear;
    private Button m_btnSos;

    private AnimationDrawable m_loadAnim;


    /**
     * Arm state last confirmed for the host: 1 is disarmed, 2 is stay and 3 is armed, and any
     * other value is drawn as unknown.
     */
    private int m_s32AlarmState;

    /**
     * True between changeState(1) and changeState(2); the sub-device broadcast uses it to decide
     * whether a switch command is still waiting for its result.
     */
    private boolean m_bIsLoading;
    /**
     * State to apply when a SetAlarmStatus reply reports success; setDevStateUI resets it to the
     * state it draws, so it only differs from m_s32AlarmState while a request is pending.
     */
    private int m_s32AlarmStateTemp;
    private EditText m_etEditName;
    /**
     * DevNo of the sub-device whose switch was last sent, or the one named by the last status
     * broadcast; the broadcast handler updates only the list entry with this number.
     */
    private int m_s32CtrlDevNo;
    private long m_s64DevType;
    /**
     * Rows shown by the adapter: group header rows (type 0) each followed by their device rows
     * (type 1), as produced by classifyDeviceByTypeEx.
     */
    private List<StructDeviceClassify> m_listData;
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    /**
     * Running count of device entries received in the current paged DevList fetch; it is both the
     * progress counter and the offset sent for the next page.
     */
    private int m_s32Offset;

    private AlertDialog m_dialogEditName;
    private AlertDialog m_editDevDialog;

    /**
     * The Timer and its task are always replaced together by changeState(1) and cleared together
     * by stopTimeTask, so at most one timeout is pending.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;


    /**
     * ACTION_SUB_DEV_ALARM 子设备报警信息更新
     */
    private static final String ACTION_SUB_DEV_ALARM_JSON = "ACTION_SUB_DEV_ALARM_JSON";

    /**
     * Reads the host's data from the IT_HMDATA extra, which must be present because its values are
     * read without a null check, then binds views and listeners, draws the initial arm state and
     * attaches an empty adapter that the first DevList reply in onResume fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hb_index_new);

        NetManage.getSingleton().registerHandler(m_handler);

        // 首先获取主机的DevId
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        HashMap<String, String> hmObject = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        m_strDevId = hmObject.get("DevId");
        String strDevType = hmObject.get("DevType");
        m_s64DevType = XmlDevice.changeStrToS64(strDevType);
        String strAlarmState = hmObject.get("AlarmState");
        m_s32AlarmState = XmlDevice.changeStrToS32(strAlarmState);
        // A device shared from another account carries a FromAccount key; such devices never show
        // the settings icon.
        boolean bIsSharedDev = hmObject.containsKey("FromAccount");// 是否是分享设备

        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        TextView tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
        tvDevAlias.setText(hmObject.get("DevAlias"));
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);

        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The image source is cleared so that only the background animation is visible;
        // getBackground below is cast to AnimationDrawable, so loading_anim must be an animation
        // list.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        View ivSetting = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        // Settings show only for the user's own device and when permission code 66 passes;
        // INVISIBLE keeps the icon's space in the layout.
        if (!bIsSharedDev && JurisdictionUtil.checkJurisdictionCode(66)) {
            ivSetting.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.INVISIBLE);
        }

        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        m_btnClear = ButtonUtil.setButtonListener(this, R.id.btn_clear, m_onClickListener);
        m_btnSos = ButtonUtil.setButtonListener(this, R.id.btn_sos, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);// 离家布防
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);// 在家布防
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);// 撤防

        tvDevId.setText(m_strDevId);

        // 更新主机状态
        setDevStateUI(m_s32AlarmState);

        // 获取子设备的状态信息
        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(HbB2cIndexNewActivity.this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);

        registerBroadcastReceiver();
    }

    /**
     * Registers the handler again and reloads the sub-device list from offset 0 each time the
     * screen returns, so renames or changes made elsewhere are reflected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NetManage.getSingleton().registerHandler(m_handler);
        reqDeviceList(0);
    }

    /**
     * 子设备适配器回调监听接口
     */
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        // position indexes m_listData, which includes header rows; the DevNo of that row's map is
        // sent with a switch command, and status and index come from the adapter as the new on/off
        // value and channel.
        @Override
        public void onListenerCallBack(int callbackType, final int position, int status, int index) {

            StructDeviceClassify classify = m_listData.get(position);
            HashMap<String, Object> devMap = classify.getDevMap();
            String devNo = (String) devMap.get("DevNo");
            int s32DevNo = XmlDevice.getS32Value(devNo);

            switch (callbackType) {

                // CMD_ONCHANGE_SWITCH switches a channel of the sub-device and CMD_ONLONG_CLICK opens
                // the edit menu. Other callback types are only logged.
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_SWITCH: // 控制子设备
                    reqCtrlDev(s32DevNo, index, status);
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONLONG_CLICK:// 编辑子设备节点
                    showEditDialog(position);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + callbackType);
                    break;
            }
        }
    };

    /**
     * Opens a menu with three rename options; each option carries the list position as its tag so
     * m_onClickListener can find the device and open the rename dialog for channel 0, 1 or 2.
     */
    private void showEditDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HbB2cIndexNewActivity.this);
        final View view = View.inflate(HbB2cIndexNewActivity.this, R.layout.dialog_peripheral_edit_switch, null);

        TextView tvSwtich1 = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_switch_1, m_onClickListener);
        TextView tvSwtich2 = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_switch_2, m_onClickListener);
        TextView tvSwtich3 = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_switch_3, m_onClickListener);

        tvSwtich1.setTag(position);
        tvSwtich2.setTag(position);
        tvSwtich3.setTag(position);

        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * 布防按钮点击事件
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        // Sets the expected state before sending, because the SetAlarmStatus reply only reports
        // success and the handler then applies m_s32AlarmStateTemp; for example, tapping stay
        // stores 2, and a successful reply redraws the screen as stay.
        @Override
        public void onClick(View v) {
            String strSendDevStatus = null;

            switch (v.getId()) {
                case R.id.ll_leaveDefense:
                    strSendDevStatus = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_stayDefense:
                    // Stay is refused while the host is armed (state 3); the user must disarm
                    // first, and no command is sent.
                    if (m_s32AlarmState == 3) {
                        ToastUtil.showTips(getString(R.string.all_ctrl_fail));
                        return;
                    }
                    strSendDevStatus = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.ll_cancelDefense:
                    strSendDevStatus = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
            }

            // Taps on other views leave the command null and send nothing.
            if (null == strSendDevStatus) {
                return;
            }

            // 构建独特的布防或者撤防的信令
            HashMap<String, String> hmPara = new HashMap<String, String>();
            hmPara.put("DevStatus", strSendDevStatus);
            byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmPara);
            NetManage.getSingleton().reqTap(sendData, 41222);

            changeState(1);
        }
    };

    /**
     * 主界面点击事件集合
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_clear:
                    // 发送清除报警指令
                    HashMap<String, String> hmPash = new HashMap<String, String>();
                    hmPash.put("DevStatus", "TYP,CLEAR|3");
                    // Clearing does not change the arm state, so its reply keeps the current one.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmPash);
                    NetManage.getSingleton().reqTap(sendData, 41222);
                    break;
                case R.id.iv_setting:
                    Intent intent = new Intent(HbB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intent);
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_sos:
                    showSureSosDialog();
                    break;
                case R.id.tv_edit_switch_1:
                    m_editDevDialog.dismiss();
                    // The tag set in showEditDialog is the boxed list position, so it is cast back
                    // to int to read the row's device map.
                    int position1 = (int) v.getTag();
                    HashMap<String, Object> devMap1 = m_listData.get(position1).getDevMap();
                    showEditNameDialog(devMap1, 0);
                    break;
                case R.id.tv_edit_switch_2:
                    m_editDevDialog.dismiss();
                    int position2 = (int) v.getTag();
                    HashMap<String, Object> devMap2 = m_listData.get(position2).getDevMap();
                    showEditNameDialog(devMap2, 1);
                    break;
                case R.id.tv_edit_switch_3:
                    m_editDevDialog.dismiss();
                    int position3 = (int) v.getTag();
                    HashMap<String, Object> devMap3 = m_listData.get(position3).getDevMap();
                    showEditNameDialog(devMap3, 2);
                    break;
                // Reads back what showEditNameDialog stored on the confirm view: the keyed tags
                // hold DevNo, device name and channel index, and the untagged tag holds the
                // channel list whose names are rebuilt for the request.
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();

                    int s32DevNo = (int) v.getTag(R.id.smart_dev_position);
                    String nodeName = (String) v.getTag(R.id.smart_dev_name);
                    int sn = (int) v.getTag(R.id.smart_dev_sn);
                    List<HashMap<String, String>> map = (List<HashMap<String, String>>) v.getTag();
                    reqEditDevName(s32DevNo, nodeName, sn, map);
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;

            }
        }
    };

    // 修改子设备名称
    private void showEditNameDialog(HashMap<String, Object> devMap, int sn) {

        List<HashMap<String, String>> snList = (List<HashMap<String, String>>) devMap.get("Sn");

        if (snList.size() > sn) {

            AlertDialog.Builder builder = new AlertDialog.Builder(HbB2cIndexNewActivity.this);
            final View view = View.inflate(HbB2cIndexNewActivity.this, R.layout.dialog_edit_peripheral_name_hb, null);
            TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
            m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);

            HashMap<String, String> hmSnCh = snList.get(sn);

            tvSure.setTag(snList);
            tvSure.setTag(R.id.smart_dev_position, XmlDevice.getS32Value((String) devMap.get("DevNo")));
            tvSure.setTag(R.id.smart_dev_name, XmlDevice.getStrValue((String) devMap.get("Name")));
            tvSure.setTag(R.id.smart_dev_sn, sn);


            String channelName = XmlDevice.getStrValue(hmSnCh.get("NodeName"));
            // Prefills the field with the current channel name only when it is non-empty, so an
            // empty field means the channel had no name.
            if (!TextUtils.isEmpty(channelName)) {
                m_etEditName.setText(channelName);
            }

            ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
            m_dialogEditName = builder.create();
            m_dialogEditName.setView(view, 0, 0, 0, 0);
            m_dialogEditName.show();
        } else {
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    //修改子设备名称
    private void reqEditDevName(int s32DevNo, String nodeName, int sn, List<HashMap<String, String>> map) {

        HashMap<String, String> hmPara = new HashMap<>();
        hmPara.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        // The area number sent is fixed at 1 whatever the device's area.
        hmPara.put("AreaNo", XmlDevice.setS32Value(1));//总是发1
        hmPara.put("Name", XmlDevice.setStrValue(nodeName));

        List<HashMap<String, String>> snList = new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {

            HashMap<String, String> hmSn = new HashMap<>();

            if (i == sn) {
                hmSn.put("NodeName", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
            } else {
                hmSn.put("NodeName", map.get(i).get("NodeName"));
            }

            snList.add(hmSn);
        }

        byte[] sendData = XmlDevice.setSimpleParaLn(m_strDevId, "Home", "EditDev", hmPara, snList);
        NetManage.getSingleton().reqTap(sendData, 41222);

        changeState(1);
    }

    /**
     * 获取子设备的列表
     */
    private void reqDeviceList(int s32Offset) {

        changeState(1);

        HashMap<String, String> hmOffset = new HashMap<String, String>();
        hmOffset.put("Offset", XmlDevice.setS32Value(s32Offset));

        byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hmOffset, new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(sendData, 41222);
    }

    /**
     * 控制子设备的开关
     *
     * @param devNo 子设备DevNo
     * @param index 节点索引
     * @param status 开关状态
     */
    private void reqCtrlDev(int devNo, int index, int status) {

        changeState(1);

        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("Index", XmlDevice.setS32Value(index));
        hmPara.put("DevNo", XmlDevice.setS32Value(devNo));
        hmPara.put("OnOffStatus", XmlDevice.setS32Value(status));

        byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", hmPara);
        NetManage.getSingleton().reqTap(sendData, 41222);

        m_s32CtrlDevNo = devNo;
    }

    /**
     * 更新报警主机的状态
     */
    private void setDevStateUI(int alarmState) {
        m_s32AlarmStateTemp = alarmState;
        switch (alarmState) {
            case 1:// 撤防
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                break;
            case 2:// 在家
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_stay);
                break;
            case 3:// 布防
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_arm);
                break;
            default: // 未知状态
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                break;
        }
    }


    /**
     * 紧急呼救提示框
     */
    private void showSureSosDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(HbB2cIndexNewActivity.this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_one_key_alarm);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 确定 发送紧急呼救
                sendHostAlarm();
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 取消 关闭此对话框
                dialog.dismiss();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 发送紧急呼救指令
     */
    private void sendHostAlarm() {

        changeState(1);

        byte[] sendByte = XmlDevice.setSimplePara(m_strDevId, "Host", "EmergencyAlarm");
        NetManage.getSingleton().reqTap(sendByte, 41222);
    }


    /**
     * 底层交互接口消息处理
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 4660 carries a parsed reply; its last label names the command it
                // answers.
                case 4660:
                    StructDocument inDocument = (StructDocument) msg.obj;
                    Document document = inDocument.getDocument();
                    String[] from = inDocument.getArrayLabels();
                    String innerCmd = from[from.length - 1];

                    if ("SetAlarmStatus".equals(innerCmd)) {// 设置主机布撤防状态的回复
                        changeState(2);

                        boolean isSuccess = XmlDevice.parseReqIsSuccess(document, from);
                        if (isSuccess) {
                            ToastUtil.showTips(R.string.all_ctrl_success);

                            //主机控制成功后更新本地数据
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setDevStateUI(m_s32AlarmState);

                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }

                    } else if ("CtrlDev".equals(innerCmd)) {

                        // Only a failure ends loading here, and the adapter is refreshed to redraw
                        // the switch from its unchanged data; success waits for the sub-device
                        // status broadcast.
                        boolean isSuccess = XmlDevice.parseReqIsSuccess(document, from);
                        if (!isSuccess) {

                            changeState(2);
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            m_smartDeviceAdapter.notifyDataSetChanged();
                        }
                    } else if ("DevList".equals(innerCmd)) {

                        changeState(2);

                        m_listData.clear();

                        // A missing Offset node reads as 0, so such a reply is treated as the
                        // first page and restarts the accumulated list.
                        int offset = getOffset(document);

                        if (0 == offset) {
                            m_s32Offset = 0;
                            m_listAreaDev.clear();
                        }

                        // If the reply cannot be parsed, the handler returns early and nothing
                        // from this page is added to the list.
                        HashMap<String, Object> devMap = XmlDevice.parseLnSnList(document, from, "DevNo");
                        if (null == devMap) {
                            return false;
                        }

                        // Each entry counts toward m_s32Offset whatever its type, because the
                        // offset tracks position in the host's full list, not only the kept
                        // entries.
                        for (Iterator<Map.Entry<String, Object>> it = devMap.entrySet().iterator(); it.hasNext(); ) {
                            m_s32Offset++;
                            Map.Entry<String, Object> entry = it.next();
                            HashMap<String, Object> value = (HashMap<String, Object>) entry.getValue();
                            String devType = (String) value.get("DevType");
                            int s32DevType = XmlDevice.getS32Value(devType);
                            if (s32DevType == 0) {
                                m_listAreaDev.add(value);
                            }
                        }

                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));

                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);

                        // Paging example with a Total of 25 and pages of 10: after the first page
                        // m_s32Offset is 10 and offset 10 is requested, then 20, and after the
                        // last 5 entries it reaches 25 and stops. A missing Total reads as 0,
                        // which also stops paging.
                        if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                            reqDeviceList(m_s32Offset);
                        }

                    } else if ("DelDev".equals(innerCmd) || "EditDev".equals(innerCmd)) {

                        // Deleting or renaming changes the list, so a successful reply reloads it
                        // from offset 0.
                        changeState(2);

                        boolean isSuccess = XmlDevice.parseReqIsSuccess(document, from);
                        if (isSuccess) {
                            ToastUtil.showTips(R.string.all_ctrl_success);

                            reqDeviceList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }

                    } else if ("EmergencyAlarm".equals(innerCmd)) {

                        changeState(2);

                        XmlDevice.showXmlResultToastTips(document, from);
                    }
                    break;
                // Posted by TimeoutTask when no reply ended loading within 15 seconds.
                case 12287:
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 获取子设备的总数
     *
     * @param document
     */
    private int getTotal(Document document) {

        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node totalNode = (Node) xPath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (null != totalNode) {
                return XmlDevice.getResultValue(totalNode);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取消息的起始位置
     *
     * @param document
     */
    private int getOffset(Document document) {

        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node offsetNode = (Node) xPath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (null != offsetNode) {
                return XmlDevice.getResultValue(offsetNode);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 广播事件
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // AlarmStatus defaults to -1 when the extra is missing, and only a real value for this
            // host replaces the stored state and redraws.
            if ("ACTION_UPDATE_ALARM_STATUS".equals(action)) {// 布防或者撤防广播

                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmState = intent.getIntExtra("AlarmStatus", -1);

                if (m_strDevId.equals(strDevId)) {
                    if (s32AlarmState != -1) {

                        m_s32AlarmState = s32AlarmState;
                        setDevStateUI(m_s32AlarmState);
                    }
                }
            } else if (ACTION_SUB_DEV_ALARM_JSON.equals(action)) {

                String strJson = intent.getStringExtra("IT_ALARM_INFO");

                try {
                    // Any malformed JSON, missing key or null string throws and is caught at the
                    // end, leaving the list unchanged.
                    JSONObject object = new JSONObject(strJson);
                    String DevId = object.getString("Id");

                    if (!m_strDevId.equals(DevId)) {
                        return;
                    }

                    for (int i = 0; i < m_listData.size(); i++) {
                        StructDeviceClassify classify = m_listData.get(i);
                        HashMap<String, Object> devMap = classify.getDevMap();
                        String devNoTemp = (String) devMap.get("DevNo");
                        int s32DevNo = XmlDevice.getS32Value(devNoTemp);
                        JSONObject status = object.getJSONObject("Status");

                        // A DevNo in the status replaces the number of the last switched device;
                        // without it, the update applies to the device last sent a switch command.
                        if (!status.isNull("DevNo")) {
                            m_s32CtrlDevNo = status.getInt("DevNo");
                        }

                        // The loop stops at the first row of m_listData whose DevNo matches, which
                        // can be a group header since headers carry a device map too.
                        if (s32DevNo != m_s32CtrlDevNo) {
                            continue;
                        }

                        if (m_bIsLoading) {
                            changeState(2);
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        }

                        JSONArray jsonArray = status.getJSONArray("Array");
                        List<HashMap<String, String>> mapList = (List<HashMap<String, String>>) devMap.get("Sn");

                        // States are copied only when the broadcast lists as many channels as the
                        // device has; with 2 channels and a 2-entry Array, both OnOffStatus values
                        // are written into the Sn maps. Counts other than 1 to 3 leave the switch
                        // without changes.
                        if (jsonArray.length() == mapList.size()) {

                            switch (mapList.size()) {
                                case 1: {
                                    JSONObject objectTemp = (JSONObject) jsonArray.get(0);
                                    HashMap<String, String> hmValue = mapList.get(0);
                                    hmValue.put("OnOffStatus", XmlDevice.setS32Value(objectTemp.getInt("OnOffStatus")));
                                    break;
                                }
                                case 2: {
                                    JSONObject objectTemp = (JSONObject) jsonArray.get(0);
                                    HashMap<String, String> hmValue = mapList.get(0);
                                    hmValue.put("OnOffStatus", XmlDevice.setS32Value(objectTemp.getInt("OnOffStatus")));

                                    JSONObject objectTemp1 = (JSONObject) jsonArray.get(1);
                                    HashMap<String, String> hmValue1 = mapList.get(1);
                                    hmValue1.put("OnOffStatus", XmlDevice.setS32Value(objectTemp1.getInt("OnOffStatus")));
                                    break;
                                }
                                case 3: {
                                    JSONObject objectTemp = (JSONObject) jsonArray.get(0);
                                    HashMap<String, String> hmValue = mapList.get(0);
                                    hmValue.put("OnOffStatus", XmlDevice.setS32Value(objectTemp.getInt("OnOffStatus")));

                                    JSONObject objectTemp1 = (JSONObject) jsonArray.get(1);
                                    HashMap<String, String> hmValue1 = mapList.get(1);
                                    hmValue1.put("OnOffStatus", XmlDevice.setS32Value(objectTemp1.getInt("OnOffStatus")));

                                    JSONObject objectTemp2 = (JSONObject) jsonArray.get(2);
                                    HashMap<String, String> hmValue2 = mapList.get(2);
                                    hmValue2.put("OnOffStatus", XmlDevice.setS32Value(objectTemp2.getInt("OnOffStatus")));
                                    break;
                                }
                            }

                            m_smartDeviceAdapter.notifyDataSetChanged();

                        }


                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 注册广播事件
     */
    private void registerBroadcastReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");//主机布防撤防
        intentFilter.addAction(ACTION_SUB_DEV_ALARM_JSON);//子设备报警

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    /**
     * 根据类别分类设备, 返回的为分组后的数据
     *
     * @param srcList 原始数据
     * @return 分组后的数据
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> srcList) {

        List<StructDeviceClassify> classifyList = new ArrayList<>();
        // 按设备类型分组放置
        boolean isFind = false;

        for (int i = 0; i < srcList.size(); i++) {

            HashMap<String, Object> devMap = srcList.get(i);

            String chanTyp = (String) devMap.get("DevType");
            int s32ChanTyp = XmlDevice.getS32Value(chanTyp);
            int insertIndex = 0;

            isFind = false;
            for (int j = 0; j < classifyList.size(); j++) {
                StructDeviceClassify deviceClassifyItem = classifyList.get(j);
                String chanTypListItem = (String) deviceClassifyItem.getDevMap().get("DevType");
                int s32ChanTypItem = XmlDevice.getS32Value(chanTypListItem);

                // Header rows are skipped when searching, so the insert position is always an item
                // row right after or among that type's items.
                if (deviceClassifyItem.getType() == 0) {
                    continue;
                }

                if (s32ChanTypItem == s32ChanTyp) {
                    isFind = true;
                    insertIndex = j;
                    break;
                }
            }

            if (isFind) {
                // setDeviceInfo records the device's index in srcList for the adapter.
                StructDeviceClassify classifyItem = new StructDeviceClassify();
                classifyItem.setType(1);
                classifyItem.setDevMap(devMap);
                classifyItem.setDeviceInfo(i);
                classifyList.add(insertIndex, classifyItem);
            } else {

                // 未找到同类型则新建表头和条目
                StructDeviceClassify classifyItemH = new StructDeviceClassify();
                classifyItemH.setType(0);
                classifyItemH.setDevMap(devMap);
                classifyList.add(classifyItemH);

                StructDeviceClassify classifyItem = new StructDeviceClassify();
                classifyItem.setType(1);
                classifyItem.setDevMap(devMap);
                classifyItem.setDeviceInfo(i);
                classifyList.add(classifyItem);
            }
        }
        return classifyList;
    }

    @Override
    protected void onDestroy() {
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }

        stopTimeTask();

        super.onDestroy();
    }

    /**
     * 改变Loading状态
     *
     * @param state 1开始 2结束
     */
    private void changeState(int state) {

        switch (state) {
            case 1://开始
                m_bIsLoading = true;
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();

                stopTimeTask();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15 * 1000);
                break;
            case 2://结束
                m_bIsLoading = false;
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);

                stopTimeTask();
                break;
        }
    }


    /**
     * Runs on the Timer's own thread, so it only posts message 12287 and leaves the UI work to
     * m_handler.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }

    /**
     * Cancels and clears both the task and its Timer; it can be called repeatedly, since both are
     * checked for null.
     */
    private void stopTimeTask() {
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

}
