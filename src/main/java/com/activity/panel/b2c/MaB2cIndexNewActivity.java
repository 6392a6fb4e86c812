/*
 * Shows the home screen for one alarm panel: it reads the panel's id, type and alarm state from
 * the launching intent, paints the screen for that state, and lets the user arm away, arm stay,
 * disarm, clear, raise an emergency alarm or open related screens. Each request is built as XML
 * through XmlDevice and sent through the NetManage singleton, and replies come back to m_handler,
 * which dispatches on the last array label of the parsed document. Before sending a control
 * request, a click stores the expected state in m_s32AlarmStateTemp and calls changeState(1),
 * which shows a spinner and starts a 15-second Timer; a reply or the timeout then calls
 * changeState(2). Only a successful SetAlarmStatus or SetAlarmState reply copies the pending state
 * into m_s32AlarmState and repaints, while a status broadcast for this panel can repaint at any
 * time.
 */
package com.activity.panel.b2c;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.SettingBypassActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 面板首页(B2C -- OEM）
 */
public class MaB2cIndexNewActivity extends MaBaseActivity {
    /**
     * Panel type parsed from the "DevType" extra; the DeviceUtil checks on it choose the protocol,
     * the settings and switch screens, and whether the signal level is polled.
     */
    private long m_s64DevType;
    private String m_strDevId;
    /**
     * Confirmed alarm state as last shown, using setDevStateUI's codes: 3 away arm, 2 stay, 1
     * disarm, anything else unknown. It changes only on a successful control reply or a matching
     * status broadcast.
     */
    private int m_s32AlarmState;
    /**
     * State to apply if the pending control request succeeds; the click handlers set it before
     * sending, and every setDevStateUI call overwrites it with the state being painted.
     */
    private int m_s32AlarmStateTemp;
    private ImageView m_ivDefense;
    private TextView m_tvTemperature;
    private TextView m_tvDefense;
    private TextView m_tvDefenseInfo;
    private ImageView m_ivLoading;
    private ImageView m_ivGsm;
    private ImageView m_ivWifi;
    /**
     * Background animation of m_ivLoading, started and stopped only through changeState.
     */
    private AnimationDrawable m_loadAnim;
    private LinearLayout m_llRoot;
    private Button m_btnClear;
    private Button m_btnAlarmLog;
    private Button m_btnVideo;
    private Button m_btnSwitch;
    private Button m_btnBypass;
    private Button m_btnSos;
    /**
     * When true, arm, disarm and clear use the "Pat" SetAlarmState request with a numeric State;
     * otherwise they use the "Host" SetAlarmStatus request with a DevStatus string.
     */
    private boolean m_bIsOldPanel; // 是否是老版本的面板
    /**
     * Chooses between DateUtil.local2UTC() and DateUtil.getCurrentTime() for the AlarmTime field
     * in sendAppAlarm.
     */
    private boolean m_bIsUtcDate; // 是否是标准化日期
    /**
     * Selects between the total-only query and the range query in reqGetRelateIpcListInfo; the
     * GetRelateIpcList reply sets it false once a positive total arrives.
     */
    private boolean m_bIsTotal; // 是否是获取相关ipc信息总数
    /**
     * Camera count taken from the total-only reply, then sent as Index1 of the range request that
     * follows.
     */
    private int m_s32Total;
    /**
     * Related camera rows kept from the range reply after empty ids, out-of-range channels and
     * duplicates are dropped.
     */
    private List<HashMap<String, Object>> m_hmIpcData;

    /**
     * Pending timeout, created together with m_timer in changeState(1) and cleared together with
     * it in stopTimeTask.
     */
    private TimeoutTask m_timeoutTask; // 超时任务
    private Timer m_timer; // 定时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index_new);
        // 注册监听器
        NetManage.getSingleton().registerHandler(m_handler);
        // The intent must carry "IT_HMDATA" as a HashMap; if that extra is missing, hmData is null
        // and the get below throws a NullPointerException.
        Intent it = getIntent();
        // 面板参数信息
        HashMap<String, String> hmData = (HashMap<String, String>) it.getSerializableExtra("IT_HMDATA");
        m_strDevId = hmData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64(hmData.get("DevType"));
        m_s32AlarmState = XmlDevice.changeStrToS32(hmData.get("AlarmState"));
        // A panel shared from another account is recognised only by the presence of the
        // "FromAccount" key, whatever its value.
        boolean bIsShareDev = hmData.containsKey("FromAccount");

        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        TextView tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
        m_tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvDevAlias.setText(hmData.get("DevAlias"));
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);

        // The transparent image leaves only the animated background visible; the cast on the next
        // lines requires loading_anim to be an animation-list drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        // INVISIBLE rather than GONE, so the hidden settings icon still keeps its place in the
        // layout.
        View ivSetting = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        // 共享的设备不能查看设置，没有权限66不能查看设置
        ivSetting.setVisibility(
                bIsShareDev ||
                        !JurisdictionUtil.checkJurisdictionCode(66) ?
                        View.INVISIBLE :
                        View.VISIBLE);
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
        // The six buttons are kept in fields because setDevStateUI recolours them for each state.
        m_btnClear = ButtonUtil.setButtonListener(this, R.id.btn_clear, m_onClickListener);
        m_btnAlarmLog = ButtonUtil.setButtonListener(this, R.id.btn_alarm_log, m_onClickListener);
        m_btnVideo = ButtonUtil.setButtonListener(this, R.id.btn_video, m_onClickListener);
        m_btnSwitch = ButtonUtil.setButtonListener(this, R.id.btn_switch, m_onClickListener);
        m_btnBypass = ButtonUtil.setButtonListener(this, R.id.btn_bypass, m_onClickListener);
        m_btnSos = ButtonUtil.setButtonListener(this, R.id.btn_sos, m_onClickListener);
        m_ivGsm = (ImageView) findViewById(R.id.iv_gsm);
        m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);

        tvDevId.setText(m_strDevId);

        // Must run after the buttons are assigned, since it sets their backgrounds; it also seeds
        // m_s32AlarmStateTemp with the initial state.
        setDevStateUI(m_s32AlarmState);
        // The receiver registered here is unregistered in onDestroy.
        registerBroadcastReceiver();
        // 部分WiFi面板隐藏开关按钮
        if (DeviceUtil.checkIsWiFiPanel(m_s64DevType) && !DeviceUtil.checkIsOneWiFiPanel(m_s64DevType)) {
            m_btnSwitch.setVisibility(View.GONE);
        }
        // Read later by the clear and arm/disarm clicks to pick the request format.
        m_bIsOldPanel = DeviceUtil.checkIsOldPanel(m_strDevId, m_s64DevType);

        // 请求温度
        reqGetTemperature();
        // Server versions above 1002 get UTC alarm times, for example 1003 sets this true and 1002
        // leaves it false.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

    }

    @Override
    protected void onResume() {
        // 注册监听器
        NetManage.getSingleton().registerHandler(m_handler);
        // 如果是 新版 WIFI + GSM 面板，请求查询信号值
        if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
            // The signal level is polled on each resume only for panels that pass
            // checkIsWiFiGsm66Panel; the reply is shown through updateSignal.
            reqGetSignal();
        }
        super.onResume();
    }

    /**
     * 功能描述：请求当前面板的温度
     */
    private void reqGetTemperature() {
        // A "Host" request asking for the Temperature field, sent with the same code 41222 as
        // every other Host request in this activity.
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host",
                "GetTemperature", new String[]{"Temperature"});
        NetManage.getSingleton().reqTap(data, 41222);
    }

    /**
     * 功能描述：请求当前信号值
     */
    private void reqGetSignal() {
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host", "GetSignal",
                new String[]{"Wifi", "Gsm"});
        NetManage.getSingleton().reqTap(data, 41222);
    }


    /**
     * 功能描述：请求设备的相关录像
     */
    private void reqGetRelateIpcListInfo() {
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("ReqType", XmlDevice.setS32Value(0));
        // Two-step query: with a total of 5, the first call sends IsOnlyTotal 1 with both indexes
        // -1, and the second sends IsOnlyTotal 0, Index0 0 and Index1 5.
        if (m_bIsTotal) {
            hmData.put("IsOnlyTotal", XmlDevice.setS32Value(1));
            hmData.put("Index0", XmlDevice.setS32Value(-1));
            hmData.put("Index1", XmlDevice.setS32Value(-1));
        } else {
            hmData.put("IsOnlyTotal", XmlDevice.setS32Value(0));
            hmData.put("Index0", XmlDevice.setS32Value(0));
            hmData.put("Index1", XmlDevice.setS32Value(m_s32Total));
        }
        // Unlike the Host requests, this "Pat" request carries the device id inside the fields
        // rather than as a separate argument.
        byte[] data = XmlDevice.setSimplePara("Pat", "GetRelateIpcList", hmData);
        NetManage.getSingleton().reqTap(data, 204);
    }

    /**
     * 监听点击事件
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back: // 返回
                    finish();
                    break;
                case R.id.iv_setting: // 设置
                    Intent itSetting;
                    if (DeviceUtil.checkIsWiFiGsm65Panel(m_s64DevType)) {
                        // 新版WiFi+GSM面板
                        itSetting = new Intent(MaB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                    } else if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                        // 新版双南网面板
                        itSetting = new Intent(MaB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                    } else {
                        // 旧版本的面板设置
                        itSetting = new Intent(MaB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                    }
                    // The settings screen receives the panel id and type under the same keys used
                    // for every screen opened from here.
                    itSetting.putExtra("IT_DEV_ID", m_strDevId);
                    itSetting.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(itSetting);
                    break;
                case R.id.btn_clear: // 清除
                    // Old panels clear through Pat SetAlarmState with State 3; other panels send
                    // Host SetAlarmStatus with "TYP,CLEAR|3". Replies to both land in the same
                    // control branch of m_handler.
                    if (m_bIsOldPanel) {
                        // 老B2C的面板
                        HashMap<String, String> hmData = new HashMap<>();
                        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
                        hmData.put("Area", XmlDevice.setS32Value(0));
                        hmData.put("State", XmlDevice.setS32Value(3));
                        byte[] data = XmlDevice.setSimplePara("Pat", "SetAlarmState", hmData);
                        NetManage.getSingleton().reqTap(data, 3850);
                    } else {
                        // 其他的面板新的协议
                        HashMap<String, String> hmData = new HashMap<>();
                        hmData.put("DevStatus", "TYP,CLEAR|3");
                        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host",
                                "SetAlarmStatus", hmData);
                        NetManage.getSingleton().reqTap(data, 41222);
                    }
                    // Clear resets m_s32AlarmStateTemp to the current state. A successful reply
                    // therefore re-applies the state already shown.
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    // Starts the spinner and the 15-second timeout only after the request has been
                    // handed to NetManage.
                    changeState(1);
                    break;
                case R.id.btn_alarm_log: // 报警记录
                    Intent itAlarmLog = new Intent(MaB2cIndexNewActivity.this, SettingPanelLogActivity.class);
                    itAlarmLog.putExtra("IT_DEV_TYPE", m_s64DevType);
                    itAlarmLog.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(itAlarmLog);
                    break;
                case R.id.btn_video: // 相关视频
                    Intent itVideo = new Intent(MaB2cIndexNewActivity.this, MaRelateVideoActivity.class);
                    itVideo.putExtra("IT_DEV_TYPE", m_s64DevType);
                    itVideo.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(itVideo);
                    break;
                case R.id.btn_switch:
                    // 开关插座
                    Intent itSwitch;
                    // Panels that pass checkIsWiFiGsm66Panel open the HiFi switch screen; all
                    // other panels open the smart switch screen.
                    if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                        itSwitch = new Intent(MaB2cIndexNewActivity.this, MaHiFiSwitchSettingActivity.class);
                    } else {
                        itSwitch = new Intent(MaB2cIndexNewActivity.this, SettingSmartSwitchActivity.class);
                    }
                    itSwitch.putExtra("IT_DEV_TYPE", m_s64DevType);
                    itSwitch.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(itSwitch);
                    break;
                case R.id.btn_bypass: // Bypass
                    Intent itBypass = new Intent(MaB2cIndexNewActivity.this, SettingBypassActivity.class);
                    itBypass.putExtra("IT_DEV_TYPE", m_s64DevType);
                    itBypass.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(itBypass);
                    break;
                case R.id.btn_sos: // 紧急
                    showSureSosDialog();
                    break;
            }
        }
    };

    /**
     * 操作防区状态
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Old-panel mapping from request State to expected display state: away sends 0 and
            // expects 3, stay sends 1 and expects 2, disarm sends 2 and expects 1.
            if (m_bIsOldPanel) {
                // 老的面板选择区域协议
                int s32AlarmState = -1;
                switch (v.getId()) {
                    case R.id.ll_leaveDefense: // 离家
                        s32AlarmState = 0;
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_stayDefense: // 在家
                        // Stay is refused while the panel is armed away (3); s32AlarmState then
                        // stays -1, so the check below returns before any request is sent or the
                        // spinner starts.
                        if (m_s32AlarmState == 3) {
                            // 如果当前是离家状态，不能选择在家布防
                            ToastUtil.showTips(getString(R.string.all_ctrl_fail));
                        } else {
                            s32AlarmState = 1;
                            m_s32AlarmStateTemp = 2;
                        }
                        break;
                    case R.id.ll_cancelDefense: // 撤防
                        s32AlarmState = 2;
                        m_s32AlarmStateTemp = 1;
                        break;
                }
                // Also catches any view id outside the three defense items.
                if (s32AlarmState == -1) {
                    return;
                }
                HashMap<String, String> hmData = new HashMap<>();
                hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
                hmData.put("Area", XmlDevice.setS32Value(0));
                hmData.put("State", XmlDevice.setS32Value(s32AlarmState));
                byte[] data = XmlDevice.setSimplePara("Pat", "SetAlarmState", hmData);
                NetManage.getSingleton().reqTap(data, 3850);
            } else {
                // 新的平台对接协议
                String strDevStatus = null;
                switch (v.getId()) {
                    case R.id.ll_leaveDefense: // 离家
                        strDevStatus = "TYP,ARM|0";
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_stayDefense: // 在家
                        if (m_s32AlarmState == 3) {
                            // 如果当前是离家状态不能选择在家布防
                            ToastUtil.showTips(getString(R.string.all_ctrl_fail));
                            // Returns at once, so no request is sent and changeState is skipped.
                            return;
                        }
                        strDevStatus = "TYP,STAY|2";
                        m_s32AlarmStateTemp = 2;
                        break;
                    case R.id.ll_cancelDefense: // 撤防
                        strDevStatus = "TYP,DISARM|1";
                        m_s32AlarmStateTemp = 1;
                        break;
                }
                if (strDevStatus == null) {
                    return;
                }
                HashMap<String, String> hmData = new HashMap<>();
                hmData.put("DevStatus", strDevStatus);
                byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host",
                        "SetAlarmStatus", hmData);
                NetManage.getSingleton().reqTap(data, 41222);
            }
            // Reached only after one of the two branches has sent a request.
            changeState(1);
        }
    };

    /**
     * 功能描述：根据状态改变UI
     *
     * @param s32AlarmState 状态
     */
    @SuppressWarnings("deprecation")
    private void setDevStateUI(int s32AlarmState) {
        // Because each repaint overwrites the pending state, a broadcast that arrives while a
        // request is in flight replaces the value a later success reply will apply.
        m_s32AlarmStateTemp = s32AlarmState;
        // Each case sets the icon, the label, the root background, all six button backgrounds and
        // the info text; -1 and any other unlisted value fall to default.
        switch (s32AlarmState) {
            case 3: // 离家布防
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                break;
            case 1: // 撤防
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                break;
            case 2: // 在家
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                break;
            default: // 其他状态
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_btnClear.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnAlarmLog.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnVideo.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnSwitch.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnBypass.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnSos.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                break;
        }
    }

    /**
     * 功能描述：显示是否确定告警提示框
     */
    private void showSureSosDialog() {
        // The emergency alarm is sent only after the user confirms in this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_one_key_alarm);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Panels that pass checkIsWiFiGsm66Panel get the Host EmergencyAlarm request; all
                // others get the Pat AppAlarm request.
                if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                    // wifi + gsm
                    sendHostAlarm();
                } else {
                    // 老设备的告警
                    sendAppAlarm();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, so the confirm or cancel button has to be
        // pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 功能描述：新版本面板的告警协议
     */
    private void sendHostAlarm() {
        // The spinner starts before sending; the EmergencyAlarm branch of m_handler stops it and
        // shows the result.
        changeState(1);
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Host",
                "EmergencyAlarm");
        NetManage.getSingleton().reqTap(data, 41222);
    }

    /**
     * 老设备面板的告警协议
     */
    private void sendAppAlarm() {
        // Unlike sendHostAlarm this starts no spinner or timeout, and its reply only shows a
        // result toast.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Token", XmlDevice.setStrValue("APP"));
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        // The user id, type and alias are read from SharedPreferencesUtil at send time.
        hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmData.put("AlarmTime", XmlDevice.setStrValue(
                m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        // AlarmEvent carries the literal "6666", which the inline comment marks as the emergency
        // event.
        hmData.put("AlarmEvent", XmlDevice.setStrValue("6666")); // 用于发送紧急告警
        byte[] data = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);
        NetManage.getSingleton().reqTap(data, 517);
    }

    /**
     * 功能描述：更新信号强度
     *
     * @param gsmLevel  gsm
     * @param wifiLevel wifi
     */
    @SuppressWarnings("deprecation")
    private void updateSignal(int gsmLevel, int wifiLevel) {
        // Both icons stay hidden until the first signal reply makes them visible.
        m_ivGsm.setVisibility(View.VISIBLE);
        m_ivWifi.setVisibility(View.VISIBLE);
        // GSM levels 0 to 4 map to sign_10 through sign_14, and any other value, such as 7 or -1,
        // shows sign_15.
        switch (gsmLevel) {
            case 0:
                m_ivGsm.setImageResource(R.drawable.sign_10);
                break;
            case 1:
                m_ivGsm.setImageResource(R.drawable.sign_11);
                break;
            case 2:
                m_ivGsm.setImageResource(R.drawable.sign_12);
                break;
            case 3:
                m_ivGsm.setImageResource(R.drawable.sign_13);
                break;
            case 4:
                m_ivGsm.setImageResource(R.drawable.sign_14);
                break;
            default:
                m_ivGsm.setImageResource(R.drawable.sign_15);
                break;
        }
        // WiFi levels 0 to 3 map to wifi_10 through wifi_13, and any other value shows wifi_14.
        switch (wifiLevel) {
            case 0:
                m_ivWifi.setImageResource(R.drawable.wifi_10);
                break;
            case 1:
                m_ivWifi.setImageResource(R.drawable.wifi_11);
                break;
            case 2:
                m_ivWifi.setImageResource(R.drawable.wifi_12);
                break;
            case 3:
                m_ivWifi.setImageResource(R.drawable.wifi_13);
                break;
            default:
                m_ivWifi.setImageResource(R.drawable.wifi_14);
                break;
        }
    }

    // 请求、响应 监听
    private Handler m_handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 12287 is the message TimeoutTask posts 15 seconds after changeState(1) if no
                // reply has stopped the timer first.
                case 12287: // 超时
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                case 4660: // 解析完成
                    StructDocument structXml = (StructDocument) msg.obj;
                    Document doc = structXml.getDocument();
                    String arrLables[] = structXml.getArrayLabels();
                    // The action name is the last label; for example, labels ending in
                    // "GetTemperature" route to the temperature branch.
                    String szActionType = arrLables[arrLables.length - 1];
                    if ("SetAlarmStatus".equals(szActionType)
                            || "SetAlarmState".equals(szActionType)) {
                        // 撤防、离家、在家 布防控制命令响应
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doc, arrLables)) {
                            // 请求设备控制成功
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // 如果成功，更新本地状态使得ui显示正常
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setDevStateUI(m_s32AlarmState);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetRelateIpcList".equals(szActionType)) {
                        // 相关摄像头列表
                        if (XmlDevice.parseReqIsSuccess(doc, arrLables)) {
                            // A total of 0 or less ends the query here, and no range request is
                            // sent.
                            if (m_bIsTotal) {
                                // 获取总的ipc数
                                HashMap<String, String> hmThird = XmlDevice.parseThird(doc);
                                m_s32Total = XmlDevice.getS32Value(hmThird.get("Total"));
                                if (m_s32Total > 0) {
                                    // 继续请求数据
                                    m_bIsTotal = false;
                                    // 获取实际 IPC 数据
                                    reqGetRelateIpcListInfo();
                                }
                            } else {
                                m_hmIpcData.clear();
                                // Each row in the reply's "Ln" list is checked against the filter
                                // and the rows already kept.
                                for (HashMap hmData : (List<HashMap>) XmlDevice.parseLnList(doc, arrLables)
                                        .get("Ln")) {
                                    // 获取值
                                    String strIpcDevId = XmlDevice.getStrValue((String) hmData.get("IpcId"));
                                    int s32Channel
                                            = XmlDevice.getS32Value((String) hmData.get("Channel"));
                                    // 去除脏数据
                                    if (!TextUtils.isEmpty(strIpcDevId)
                                            && s32Channel > -1 && s32Channel < 63) {
                                        boolean isSame = false;
                                        for (HashMap<String, Object> hmIpcData : m_hmIpcData) {
                                            // 获取id，通道号
                                            String strDevId
                                                    = XmlDevice.getStrValue((String) hmIpcData.get("IpcId"));
                                            int s32Ch = XmlDevice
                                                    .getS32Value((String) hmIpcData.get("Channel"));
                                            // 去除相同数据
                                            if (strIpcDevId.endsWith(strDevId) && s32Channel == s32Ch) {
                                                isSame = true;
                                                break;
                                            }
                                        }
                                        if (!isSame) {
                                            m_hmIpcData.add(hmData);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("AppAlarm".equals(szActionType)) {
                        // 显示控制结果
                        XmlDevice.showXmlResultToastTips(doc, arrLables);
                    } else if ("GetTemperature".equals(szActionType)) {
                        // 请求温度信息
                        if (XmlDevice.parseReqIsSuccess(doc, arrLables)) {
                            HashMap<String, String> hmReqContent = XmlDevice.parseThird(doc);
                            String strTemperature
                                    = XmlDevice.getStrValue(hmReqContent.get("Temperature"));
                            // An empty temperature leaves the previous text in place.
                            if (!TextUtils.isEmpty(strTemperature)) {
                                m_tvTemperature.setText(strTemperature + "℃");
                            }
                        }
                    } else if ("EmergencyAlarm".equals(szActionType)) {
                        // 紧急报警 低版本的面板不进入
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, arrLables);
                    } else if ("GetSignal".equals(szActionType)) { // 更新信号强度
                        // The signal reply is applied without a success check; missing fields go
                        // through getS32Value and then the default icons in updateSignal.
                        HashMap<String, String> hmValue = XmlDevice.parseThird(doc); // 解析
                        int s32Gsm = XmlDevice.getS32Value(hmValue.get("Gsm")); // gsm
                        int s32Wifi = XmlDevice.getS32Value(hmValue.get("Wifi")); // wifi
                        updateSignal(s32Gsm, s32Wifi); // 更新UI
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; this anonymous
            // Handler does not override it.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // 注销设备状态变更广播
        if (m_broadcastReceiver != null)
            unregisterReceiver(m_broadcastReceiver);
        // 停止定时任务
        if (m_timeoutTask != null)
            stopTimeTask();
        super.onDestroy();
    }

    // 设备状态变更广播接收者
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE_ALARM_STATUS".equals(intent.getAction())) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // A missing "AlarmStatus" extra reads as -1 and is ignored by the check below.
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                // Broadcasts for other panels are ignored; only this panel's id repaints the
                // screen.
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_s32AlarmState = s32AlarmStatus;
                    setDevStateUI(m_s32AlarmState);
                }
            }
        }
    };

    /**
     * 功能描述：注册广播监听
     */
    private void registerBroadcastReceiver() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts
        // from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, itFilter);
        }
    }

    /**
     * 功能描述：改变网络状态
     *
     * @param s32State 要改变成的状态
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1: // 开始加载
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                // Any earlier timer is cancelled first, so only one timeout is ever pending; for
                // example, requests at 0 s and 10 s with no reply time out at 25 s.
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                // 开启超时定时
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // Fires once, 15000 ms after scheduling.
                m_timer.schedule(m_timeoutTask, 15000);
                break;
            case 2: // 加载完成
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                // Calling this with no timer pending does nothing, so a reply after the timeout is
                // harmless.
                stopTimeTask();
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述：结束定时任务
     */
    private void stopTimeTask() {
        // 停止定时任务
        if (m_timeoutTask != null) {
            // Both the task and its Timer are cancelled, and the Timer is replaced in
            // changeState(1) because a cancelled Timer cannot schedule again.
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * 功能描述：定时器
     */
    class TimeoutTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so it only posts a message and leaves all UI work to
         * m_handler.
         */
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
}
