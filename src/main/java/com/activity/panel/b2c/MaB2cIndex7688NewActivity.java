/*
 * Drives a control screen for one alarm panel whose device id and type arrive in the launching
 * intent's "IT_HMDATA" map. onCreate registers m_handler with NetManage, then requests the
 * temperature; onResume requests the per-area alarm states and starts the loading animation. Every
 * reply comes back through m_handler, which picks a branch by the reply's last label: it fills
 * m_saAreaAlarmState, redraws the four area icons and shows the selected area's state. Arm, stay,
 * disarm and clear taps send a SetArea request for m_s32SelectArea, and each pending request is
 * guarded by a single 15 second Timer whose expiry posts 12287 to the handler. Broadcasts that
 * name this device trigger a fresh GetArea request.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
 * 7688的新UI
 */
public class MaB2cIndex7688NewActivity extends MaBaseActivity {
    /**
     * Area indices 0 to 3. Each index is the Pos sent in SetArea, the key of m_saAreaAlarmState,
     * and the position of an entry in the GetArea reply list.
     */
    private final int AREA_1 = 0;
    private final int AREA_2 = 1;
    private final int AREA_3 = 2;
    private final int AREA_4 = 3;
    /**
     * State codes are sent as Status in SetArea and compared with the Status read from GetArea.
     * CLEAR has no case in setDevStateUI or setImageStatus, so it falls to their default branches
     * there.
     */
    private final int ALARM_STATUM_ARM = 0;
    private final int ALARM_STATUM_DISARM = 1;
    private final int ALARM_STATUM_STAY = 2;
    private final int ALARM_STATUM_CLEAR = 3;
    /**
     * Request labels. The same strings are matched against the last label of a reply in m_handler,
     * so changing one changes both the request and the branch that handles its answer.
     */
    private String thirdLabelGet = "GetArea";
    private String thirdLabelSet = "SetArea";

    private LinearLayout m_llRoot;
    private ImageView m_ivDefense;
    private ImageView m_ivArea1;
    private ImageView m_ivArea2;
    private ImageView m_ivArea3;
    private ImageView m_ivArea4;
    private ImageView m_ivLoading;
    private ImageButton m_ibtnArea1;
    private ImageButton m_ibtnArea2;
    private ImageButton m_ibtnArea3;
    private ImageButton m_ibtnArea4;
    private Button m_btnClearAlarm;
    private TextView m_tvDefense;
    private TextView m_tvTemperature;
    private TextView m_tvDefenseInfo;
    private AnimationDrawable m_loadAnim;

    private Button m_btnMore;
    private boolean m_bIsUtcDate;
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    /**
     * Starts at 0 (AREA_1) as an int field default. It sets both the Pos of every SetArea request
     * and which stored state the header shows.
     */
    private int m_s32SelectArea;
    private long m_s64DevType;
    private String m_strDevId;
    /**
     * Maps a reply-list position to its Status. It is written only by GetArea replies, so entries
     * stay until a later reply overwrites them.
     */
    private SparseArray<Integer> m_saAreaAlarmState;
    /**
     * Turns the tapped view into a state code and sends it for the selected area. For example,
     * tapping ll_stayDefense with area 3 selected sends Pos 2 with Status 2. An unrecognised view
     * returns before anything is sent.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int s32State = ALARM_STATUM_CLEAR;
            switch (view.getId()) {
                case R.id.ll_leaveDefense:
                    s32State = ALARM_STATUM_ARM;
                    break;
                case R.id.ll_cancelDefense:
                    s32State = ALARM_STATUM_DISARM;
                    break;
                case R.id.ll_stayDefense:
                    s32State = ALARM_STATUM_STAY;
                    break;
                case R.id.btn_clearAlarm:
                    s32State = ALARM_STATUM_CLEAR;
                    break;
                default:
                    return;
            }

            setAreaAlarmStatus(m_s32SelectArea,s32State);
        }
    };
    /**
     * Serves both the top bar and the buttons inflated in showMoreDialog. None of the More-dialog
     * cases dismisses that dialog.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_setting:
                    intent = new Intent(MaB2cIndex7688NewActivity.this, MaB2cIndexSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intent);
                    break;
                case R.id.btn_more:
                    showMoreDialog();
                    break;
                /*******************更多**************************/
                case R.id.btn_clear:
                    // Does the same thing as btn_clearAlarm on the main screen: it clears the
                    // alarm of the currently selected area.
                    setAreaAlarmStatus(m_s32SelectArea,ALARM_STATUM_CLEAR);
                    break;
                case R.id.btn_video:
                    intent = new Intent(MaB2cIndex7688NewActivity.this, MaRelateVideoActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.btn_alarm_log:
                    intent = new Intent(MaB2cIndex7688NewActivity.this, SettingPanelLogActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.btn_switch:
                    Class nextClass;
                    // The device type alone decides which switch-settings screen opens. Both
                    // screens receive the same two extras.
                    if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                        //7688有华丽板
                        nextClass = MaHiFiSwitchSettingActivity.class;
                    } else {
                        //7688无华丽板
                        nextClass = SettingSmartSwitchActivity.class;
                    }
                    intent = new Intent(MaB2cIndex7688NewActivity.this, nextClass);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.btn_bypass:
                    intent = new Intent(MaB2cIndex7688NewActivity.this, SettingBypassActivity.class);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intent);
                    break;
                case R.id.btn_sos:
                    showSureSosDialog();
                    break;
            }
        }
    };

    /**
     * Built with the Handler(Callback) constructor during field initialisation, so it binds to the
     * looper of the thread creating the activity, which is the main thread. That makes it the
     * place where reply and timeout messages can touch views.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            StructDocument structDoc = null;
            Document document = null;
            String[] asLabels = null;
            String label = null;
            switch (msg.what) {
                // Message 4660 carries a StructDocument. A reply whose last label matches none of
                // the four branches is ignored.
                case 4660:
                    structDoc = (StructDocument) msg.obj;
                    document = structDoc.getDocument();
                    asLabels = structDoc.getArrayLabels();
                    // Only the last element of the label path picks the branch. The full array is
                    // still passed to the XmlDevice helpers.
                    label = asLabels[asLabels.length - 1];
                    if ("AppAlarm".equals(label)) {
                        XmlDevice.showXmlResultToastTips(document, asLabels);
                    } else if ("GetTemperature".equals(label)) {
                        // The temperature is shown only on success and only when the value is
                        // non-empty; a value of "25", for instance, is displayed as "25℃".
                        // Otherwise the previous text stays.
                        if (XmlDevice.parseReqIsSuccess(document, asLabels)) {
                            HashMap<String, String> hmResultData = XmlDevice.parseThird(document);
                            String strTemp = XmlDevice.getStrValue(hmResultData.get("Temperature"));
                            if (!TextUtils.isEmpty(strTemp)) {
                                m_tvTemperature.setText(strTemp + "℃");
                            }
                        }
                    } else if (thirdLabelGet.equals(label)){
                        // The loading state stops before success is checked, so a failed reply
                        // also ends the spinner and cancels the timeout.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, asLabels)) {
                            HashMap<String, Object> hmData = XmlDevice.parseLnListLabel(document, asLabels);
                            // A successful reply without a usable "Ln" list shows the get-area
                            // failure tip and leaves the stored states unchanged.
                            if (hmData.containsKey("Ln") && hmData.get("Ln") != null) {
                                List<HashMap<String, String>> list = (List<HashMap<String, String>>) hmData.get("Ln");
                                for (int i = 0; i < list.size(); i++) {
                                    HashMap<String, String> ln = list.get(i);
                                    int status = XmlDevice.getS32Value(ln.get("Status"));
                                    // The position is taken from the entry's order in the list,
                                    // not from a field in the entry. The first entry is therefore
                                    // area 1, the second area 2, and so on.
                                    int pos = i;
                                    m_saAreaAlarmState.put(pos,status);
                                    // setAreaStatus ignores positions above 3, but put still
                                    // stores them, so a list of six entries keeps keys 0 to 5
                                    // while only four icons change.
                                    setAreaStatus(pos,status);
                                }
                                // an area without a reported state is shown as unknown
                                setDevStateUI(m_saAreaAlarmState.get(m_s32SelectArea, -1));
                            } else {
                                ToastUtil.showTips(R.string.setting_get_area_fail);
                            }
                        }
                    } else if (thirdLabelSet.equals(label)) {
                        // A SetArea reply only ends the loading state and shows the result tip. It
                        // does not touch m_saAreaAlarmState, which changes only with a later
                        // GetArea reply.
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(document, asLabels);
                    }
                    break;
                // Posted by TimeoutTask when 15 seconds pass without changeState(2). It ends the
                // loading state and shows the network-timeout tip.
                case 12287:
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * Refreshes the area states only when the broadcast's IT_DEV_ID equals this screen's device. A
     * missing extra gives null, which equals returns false for, so nothing is sent.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction) || "ACTION_UPDATE_AREA".equals(strAction)){
                String devId=intent.getStringExtra("IT_DEV_ID");
                if(m_strDevId.equals(devId)){
                    getAreaAlarmStatus();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_index_7688_new);
        // The handler is registered before any request goes out, so the temperature reply sent a
        // few lines later can reach it.
        NetManage.getSingleton().registerHandler(m_handler);
        //--------------------获取设备信息-------------------
        Intent intent = getIntent();
        // The intent must carry IT_HMDATA. Without it, hmData is null and the next line throws.
        HashMap<String, String> hmData = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        m_strDevId = hmData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64(hmData.get("DevType"));
        m_saAreaAlarmState = new SparseArray<>();
        // Only the presence of the FromAccount key matters, not its value.
        boolean bFromAccount = hmData.containsKey("FromAccount");
        //--------------------初始化控件-------------------
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        TextView tv_dev_id = (TextView) findViewById(R.id.tv_dev_id);
        TextView tv_dev_Alias = (TextView) findViewById(R.id.tv_dev_Alias);
        m_tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tv_dev_Alias.setText(hmData.get("DevAlias"));
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // A transparent image with the animation as background lets getBackground return the
        // AnimationDrawable that changeState starts and stops.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        //系统设置
        View ivSetting = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        // The settings icon shows only when the screen was not opened with FromAccount and
        // permission code 66 passes. INVISIBLE keeps its space in the layout.
        ivSetting.setVisibility(!bFromAccount && JurisdictionUtil.checkJurisdictionCode(66) ? View.VISIBLE : View.INVISIBLE);
        //返回
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        //>>>>>>>>>>>>>>>>>>防御设置
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
        //清除报警
        m_btnClearAlarm = ButtonUtil.setButtonListener(this, R.id.btn_clearAlarm, m_onDefenseClickListener);
        //更多
        m_btnMore = ButtonUtil.setButtonListener(this, R.id.btn_more, m_onClickListener);
        //>>>>>>>>>>>>>>>>>>
        tv_dev_id.setText(m_strDevId);
        //--------------------注册广播-------------------
        registerBroadcastReceiver();
        //--------------------获取摄氏度-------------------
        reqGetTemperature();
        //UTC
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

        //-------------------分区--------
        m_ibtnArea1 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_1, m_onAreaClickListener);
        m_ibtnArea2 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_2, m_onAreaClickListener);
        m_ibtnArea3 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_3, m_onAreaClickListener);
        m_ibtnArea4 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_4, m_onAreaClickListener);
        m_ivArea1 = (ImageView) findViewById(R.id.iv_area_1);
        m_ivArea2 = (ImageView) findViewById(R.id.iv_area_2);
        m_ivArea3 = (ImageView) findViewById(R.id.iv_area_3);
        m_ivArea4 = (ImageView) findViewById(R.id.iv_area_4);
        // m_s32SelectArea is still 0 here, so the first area button starts highlighted.
        setSelectArea(m_s32SelectArea);

    }

    @Override
    protected void onResume() {
        // The handler is registered again on every resume, then area states are requested and the
        // 15 second timeout is armed.
        NetManage.getSingleton().registerHandler(m_handler);
        getAreaAlarmStatus();
        changeState(1);
        super.onResume();
    }

    /**
     * 请求防区防御状态
     */
    private void getAreaAlarmStatus() {
        HashMap<String, String> hmData = new HashMap<String, String>();
        // Offset 0 asks for the list from its first entry.
        hmData.put("Offset",XmlDevice.setS32Value(0));
        // Total, Offset and Ln are sent in that order, with Offset carrying its value; the reply
        // is handled under thirdLabelGet.
        byte[] sendBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelGet, hmData, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(sendBuf, 41222);
    }

    /**
     * 获取摄氏度
     */
    private void reqGetTemperature() {
        // The temperature request goes out without changeState(1), so it has no loading spinner or
        // timeout of its own.
        byte[] sendBuf = XmlDevice.setSimplePara(m_strDevId, "Host", "GetTemperature", new String[]{"Temperature"});
        NetManage.getSingleton().reqTap(sendBuf, 41222);
    }

    /**
     * 设置防区状态UI
     *
     * @param s32State
     */
    private void setDevStateUI(int s32State) {
        // Any value other than 0, 1 or 2 shows the unknown look. This includes the -1 used for an
        // area with no stored state and CLEAR (3).
        switch (s32State) {
            case ALARM_STATUM_ARM:
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
                m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                break;
            case ALARM_STATUM_DISARM:
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
                m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                break;
            case ALARM_STATUM_STAY:
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
                m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                break;
            default:
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_btnMore.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_btnClearAlarm.setBackgroundResource(R.drawable.selector_btn_color_unknow);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                break;
        }
    }

    /**
     * 设置防区防御状态（布撤防清警）
     * @param s32Area
     * @param s32Statum
     */
    private void setAreaAlarmStatus(int s32Area, int s32Statum) {
        HashMap<String, String> hmData = new HashMap<>();
        // Pos is encoded with setS32Value and Status with setTypValue. The field order sent is
        // fixed by the trailing array.
        hmData.put("Pos", XmlDevice.setS32Value(s32Area));
        hmData.put("Status", XmlDevice.setTypValue(s32Statum));
        byte[] sendBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", thirdLabelSet, hmData, new String[]{"Pos", "Status"});
        NetManage.getSingleton().reqTap(sendBuf, 41222);
        // Loading starts after the send. Either the SetArea reply or the 15 second timeout ends
        // it.
        changeState(1);
    }

    /**
     * 一键报警提示框
     */
    private void showSureSosDialog() {
        // Only the positive button sends the alarm. A touch outside does not close the dialog, so
        // the user must choose one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_one_key_alarm);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAppAlarm();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * 发送一键报警
     */
    private void sendAppAlarm() {
        HashMap<String, String> hmData = new HashMap<String, String>();

        hmData.put("Token", XmlDevice.setStrValue("APP"));
        // The account, user id, type and alias come from the stored session. The alarm is sent at
        // "Pat" level rather than to this panel's "Host", and it uses its own tap value below.
        hmData.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmData.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmData.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hmData.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil
                .getUserAlias()));
        hmData.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // The time format follows m_bIsUtcDate, which is set in onCreate. The reply returns under
        // the AppAlarm label and is only shown as a toast.
        hmData.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        hmData.put("AlarmEvent", XmlDevice.setStrValue("6666"));

        byte[] sendBuf = XmlDevice.setSimplePara("Pat", "AppAlarm", hmData);

        NetManage.getSingleton().reqTap(sendBuf, 517);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcastReceiver in onCreate. Cancelling a pending timeout here
        // stops a late 12287 from reaching a destroyed screen.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        if (null != m_timeoutTask) {
            stopTimeTask();
        }

        super.onDestroy();
    }

    /**
     * 监听广播
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_UPDATE_AREA");
        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    /**
     * 切换状态：1为执行事件，2为stop事件
     *
     * @param s32State
     */
    private void changeState(int s32State) {
        // Value 1 shows the spinner and arms one 15000 ms timeout, first cancelling any earlier
        // one. After two taps 5 seconds apart, the timeout fires 15 seconds after the second tap.
        // Value 2 stops the spinner and the timer, and any other value does nothing.
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // A Timer is single-use once cancelled, which is why a new Timer and a new task
                // are created on every call rather than reusing the old ones.
                m_timer.schedule(m_timeoutTask, 15 * 1000);
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * Cancels and clears both the task and the timer. The null checks let it run when nothing is
     * pending, as changeState(2) does after every reply.
     */
    private void stopTimeTask() {
        if (null != m_timeoutTask) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (null != m_timer) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * 设置防区按钮背景颜色
     *
     * @param s32Area
     */
    private void setSelectArea(int s32Area) {
        // Exactly one of the four buttons gets the enabled background. A value outside 0 to 3
        // leaves all four backgrounds unchanged.
        switch (s32Area) {
            case AREA_1:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_enable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);

                break;
            case AREA_2:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_enable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);

                break;
            case AREA_3:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_enable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
                break;
            case AREA_4:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_enable);
                break;
        }
    }

    private void setAreaStatus(int s32Area, int s32Status) {
        // Routes a state to one of the four area icons. Any other area index is ignored.
        switch (s32Area) {
            case AREA_1:
                setImageStatus(m_ivArea1, s32Status);
                break;
            case AREA_2:
                setImageStatus(m_ivArea2, s32Status);
                break;
            case AREA_3:
                setImageStatus(m_ivArea3, s32Status);
                break;
            case AREA_4:
                setImageStatus(m_ivArea4, s32Status);
                break;
        }
    }

    private void setImageStatus(ImageView iv, int s32Status) {
        // Unlike setDevStateUI, the default branch here uses the disarm image, so an unknown or
        // CLEAR status looks disarmed on the small icon.
        switch (s32Status) {
            case ALARM_STATUM_ARM:
                iv.setImageResource(R.drawable.index_arm);
                break;
            case ALARM_STATUM_DISARM:
                iv.setImageResource(R.drawable.index_disarm);
                break;
            case ALARM_STATUM_STAY:
                iv.setImageResource(R.drawable.index_stay);
                break;
            default:
                iv.setImageResource(R.drawable.index_disarm);
                break;
        }
    }

    /**
     * Only changes the selection and redraws from stored states; no request is sent. An
     * unrecognised view falls back to area 1. An area missing from the last reply shows the
     * unknown look through the -1 default.
     */
    View.OnClickListener m_onAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ibtn_area_1:
                    m_s32SelectArea = AREA_1;
                    break;
                case R.id.ibtn_area_2:
                    m_s32SelectArea = AREA_2;
                    break;
                case R.id.ibtn_area_3:
                    m_s32SelectArea = AREA_3;
                    break;
                case R.id.ibtn_area_4:
                    m_s32SelectArea = AREA_4;
                    break;
                default:
                    m_s32SelectArea = AREA_1;
                    break;
            }
            setSelectArea(m_s32SelectArea);
            setDevStateUI(m_saAreaAlarmState.get(m_s32SelectArea, -1));
        }
    };

    /**
     * Each button in the inflated layout is routed to m_onClickListener. The Cancel button's empty
     * listener is enough because AlertDialog buttons dismiss the dialog on their own.
     */
    private void showMoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_7688_more, null);
        //清防区的警
        ButtonUtil.setButtonListener(view, R.id.btn_clear, m_onClickListener);
        //警报日志
        ButtonUtil.setButtonListener(view, R.id.btn_alarm_log, m_onClickListener);
        //查看视频
        ButtonUtil.setButtonListener(view, R.id.btn_video, m_onClickListener);
        //无线开关
        ButtonUtil.setButtonListener(view, R.id.btn_switch, m_onClickListener);
        //bypass
        ButtonUtil.setButtonListener(view, R.id.btn_bypass, m_onClickListener);
        //sos
        ButtonUtil.setButtonListener(view, R.id.btn_sos, m_onClickListener);

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dlg = builder.create();
        // The view is set on the created dialog with zero spacing on all four sides, so the layout
        // fills the content area.
        dlg.setView(view, 0, 0, 0, 0);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * Runs on the Timer's background thread, so it only posts 12287 to m_handler and leaves every
     * view change to the main thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
}
