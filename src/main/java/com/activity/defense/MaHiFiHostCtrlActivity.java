/*
 * Provides the control screen for a Hi-Fi module on an alarm host, showing the host's arm state
 * alongside the module's playback status. onCreate takes the device map from the intent, builds
 * the views, seeds the HiFiHostInfo cache, registers m_handler with NetManage and asks for the
 * module status. Each request is an XML body from XmlDevice.setSimplePara sent through reqTap with
 * code 41222. Replies come back to m_handler as message 4660, where the last label of the
 * StructDocument selects CtrlHiFi, GetHiFiStatus or SetAlarmStatus handling. Broadcasts either
 * push a new arm state directly or trigger a fresh status request. The cache and
 * m_s32AlarmStateTemp are shared by the click listeners, the handler and the receiver, all of
 * which run on the main thread.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.panel.b2c.MaHiFiHostSettingActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Hi-Fi 控制模块
 */
public class MaHiFiHostCtrlActivity extends MaBaseActivity {

    /**
     * Key codes sent unchanged as the KeyValue parameter of CtrlHiFi, so renumbering one changes
     * what the device receives.
     */
    private final int HIFI_HOST_KEY_POWER_OPEN = 1;  //开机键
    private final int HIFI_HOST_KEY_POWER_CLOSE= 2;  //关机键
    private final int HIFI_HOST_KEY_BLUETOOTH = 3;   //蓝牙键
    private final int HIFI_HOST_KEY_USB = 4;         //USB键
    private final int HIFI_HOST_KEY_FM = 5;          //FM键
    private final int HIFI_HOST_KEY_VCD = 6;         //VCD键
    private final int HIFI_HOST_KEY_TV = 7;          //TV键
    private final int HIFI_HOST_KEY_AUX = 8;         //AUX键
    private final int HIFI_HOST_KEY_PSET = 9;        //P.SET键
    private final int HIFI_HOST_KEY_3D = 10;         //3D键
    private final int HIFI_HOST_KEY_SUB = 11;        //SUB键
    private final int HIFI_HOST_KEY_SILENT = 12;     //静音键
    private final int HIFI_HOST_KEY_ADD_VOLUME = 13; //音量+键
    private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14;//音量-键
    private final int HIFI_HOST_KEY_LAST = 15;       //LAST键
    private final int HIFI_HOST_KEY_NEXT = 16;       //NEXT键
    private final int HIFI_HOST_KEY_PLAY = 17;       //PLAY键

    /**
     * Matched against the SoundEffects value of the status reply in updateStatus; any other value,
     * including 0, shows the "no effect" text.
     */
    private final int HIFI_SOUND_EFFECTS_3D = 1;        //3D音效
    private final int HIFI_SOUND_EFFECTS_SUB = 2;       //SUB音效

    /**
     * Matched against the Type value of the status reply; a value outside 0..5 clears the source
     * icon.
     */
    private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0;  //连接音源类型：蓝牙
    private final int HIFI_CONNECT_TYPE_USB = 1;        //连接音源类型：USB
    private final int HIFI_CONNECT_TYPE_FM = 2;         //连接音源类型：FM
    private final int HIFI_CONNECT_TYPE_DVD = 3;        //连接音源类型：DVD
    private final int HIFI_CONNECT_TYPE_TV = 4;         //连接音源类型：TV
    private final int HIFI_CONNECT_TYPE_AUX = 5;        //连接音源类型：AUX


    /**
     * Device map passed as the IT_HMDATA extra. If it is null, onCreate finishes early, and
     * onDestroy relies on that null to skip unregistering the receiver.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Addresses every request and filters incoming broadcasts, so only this device's updates reach
     * the screen.
     */
    private String m_strDevId;
    private LoadingDialog m_dialogWait;
    /**
     * Arm state to apply once a SetAlarmStatus reply succeeds. setDevStateUI also overwrites it
     * with whatever state it displays.
     */
    private int m_s32AlarmStateTemp;


    //hifi主机相关信息
    private HiFiHostInfo m_hiFiHostInfo;

    //界面相关
    private LinearLayout m_llStatusShow;
    private ImageView m_ivConnectType;   //连接音源类型
    private ImageView m_ivPlay;          //是否播放
    private ImageView m_ivSilent;        //是否静音
    private TextView m_tvHostStatus;     //Hi-Fi主机工作状态
    private TextView m_tvHifiSoundEffects; //音效
    private TextView m_tvHifiVolume;     //音量
    private TextView m_tvHifiConnectStatus; //连接蓝牙状态
    private ImageButton m_ibtnPower;
    private ImageButton m_ibtnSilent;


    /**
     * 广播
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {  //防区状态
                String strDeviceID = intent.getStringExtra("IT_DEV_ID");
                // -1 marks a missing extra, and such broadcasts are ignored.
                int s32DefenseStatus = intent.getIntExtra("AlarmStatus", -1);

                if (m_strDevId.equals(strDeviceID) && s32DefenseStatus != -1) {
                    m_hiFiHostInfo.alarmStatus = s32DefenseStatus;
                    setDevStateUI(m_hiFiHostInfo.alarmStatus);
                }

            } else if (action.equals("ACTION_SUB_DEV_ALARM_JSON")) {  //报警信息
                // The alarm payload is JSON; a missing key or malformed text throws and is only
                // printed, so a bad broadcast leaves the screen unchanged.
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    JSONObject jsonObject = new JSONObject(strAlarmInfo);
                    String strDeviceID = jsonObject.getString("Id");
                    JSONObject jsonStatus = jsonObject.getJSONObject("Status");

                    // The power value itself is not read here. Any non-null Power entry for this
                    // device triggers a full status request, and the reply then refreshes the
                    // cache.
                    if (m_strDevId.equals(strDeviceID) && !jsonStatus.isNull("Power")) {   //电源变化，实时获取Hifi模块主机状态值
                           reqGetHiFiStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };



//防区设置事件
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        // Each arm button sends a TYP command and records the local state code that setDevStateUI
        // understands. The number after "|" is not that code: ARM sends 0 but records 3, so on
        // success the screen shows the armed state.
        @Override
        public void onClick(View view) {
            String strParam = null;
            switch (view.getId()) {
                case R.id.ll_disarm:
                    strParam = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.ll_stay:
                    strParam = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.ll_arm:
                    strParam = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_clear:
                    // Clearing does not change the arm state, so its reply keeps the current one.
                    m_s32AlarmStateTemp = m_hiFiHostInfo.alarmStatus;
                    strParam = "TYP,CLEAR|3";
                    break;
                default:
                    break;
            }
            // Clicks from any other view send nothing and open no wait dialog.
            if (strParam == null) {
                return;
            }

            HashMap<String, String> hMapPara = new HashMap<>();
            hMapPara.put("DevStatus", strParam);
            byte[] byXmlContent = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hMapPara);
            NetManage.getSingleton().reqTap(byXmlContent, 41222);

            // The wait dialog opens after the send. The 4660 reply branch in m_handler dismisses
            // it.
            changeState(1);
        }
    };

    /***
     * 事件
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_more:
                    Intent intent = new Intent(MaHiFiHostCtrlActivity.this, MaHiFiHostSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    // Settings screen receives the device id and the DevType string converted with
                    // XmlDevice.changeStrToS64.
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
                    startActivity(intent);
                    break;
                case R.id.ibtn_power:
                    // Power toggles from the cached flag. Before the first status reply the flag
                    // is false, so a press sends the open key.
                    reqCtrlHiFi(m_hiFiHostInfo.isOpenPower ? HIFI_HOST_KEY_POWER_CLOSE : HIFI_HOST_KEY_POWER_OPEN);
                    break;
                case R.id.ibtn_last:
                    reqCtrlHiFi(HIFI_HOST_KEY_LAST);
                    break;
                case R.id.ibtn_add_volume:
                    reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
                    break;
                case R.id.ibtn_pause:
                    reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
                    break;
                case R.id.ibtn_volume_reduction:
                    reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
                    break;
                case R.id.ibtn_silent:
                    reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
                    break;
                case R.id.ibtn_next:
                    reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
                    break;
                case R.id.ibtn_bluetooth:
                    reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
                    break;
                case R.id.ibtn_usb:
                    reqCtrlHiFi(HIFI_HOST_KEY_USB);
                    break;
                case R.id.ibtn_radio:
                    reqCtrlHiFi(HIFI_HOST_KEY_FM);
                    break;
                case R.id.ibtn_cd:
                    reqCtrlHiFi(HIFI_HOST_KEY_VCD);
                    break;
                case R.id.ibtn_tv:
                    reqCtrlHiFi(HIFI_HOST_KEY_TV);
                    break;
                case R.id.ibtn_recorder:
                    reqCtrlHiFi(HIFI_HOST_KEY_AUX);
                    break;
                case R.id.ibtn_pset:
                    reqCtrlHiFi(HIFI_HOST_KEY_PSET);
                    break;
                case R.id.ibtn_3d:
                    reqCtrlHiFi(HIFI_HOST_KEY_3D);
                    break;
                case R.id.ibtn_sub:
                    reqCtrlHiFi(HIFI_HOST_KEY_SUB);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Handles network replies for this screen. Every 4660 message dismisses the wait dialog before
     * being dispatched by its command name.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document doc = structDocument.getDocument();
                    String[] labels = structDocument.getArrayLabels();
                    // The last label is the command name of the reply, for example GetHiFiStatus.
                    String key = labels[labels.length - 1];
                    changeState(2);
                    if ("CtrlHiFi".equals(key)) {  //控制HiFi模块
                        // Control replies only show a result toast. The cache is refreshed later
                        // through the Power broadcast or another status request.
                        XmlDevice.showXmlResultToastTips(doc, labels);
                    } else if ("GetHiFiStatus".equals(key)) {  //获取HiFi模块状态
                        boolean result = XmlDevice.parseReqIsSuccess(doc, labels);
                        if (result) {
                            // Flat map of the reply's values keyed by field name. Each flag below
                            // is true only when its value is exactly 1.
                            HashMap<String, String> hsmData = XmlDevice.parseThird(doc);

                            m_hiFiHostInfo.isOpenPower = XmlDevice.getS32Value(hsmData.get("Power")) == 1;
                            m_hiFiHostInfo.isPlay = XmlDevice.getS32Value(hsmData.get("Play")) == 1;
                            m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hsmData.get("Type"));
                            m_hiFiHostInfo.isConnectSound = XmlDevice.getS32Value(hsmData.get("ConnectStatus")) == 1;
                            m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hsmData.get("SoundEffects"));
                            m_hiFiHostInfo.isSilent = XmlDevice.getS32Value(hsmData.get("Silent")) == 1;
                            m_hiFiHostInfo.volume = XmlDevice.getS32Value(hsmData.get("Volume"));

                            // Redraws the controls from the cache just filled.
                            updateStatus();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("SetAlarmStatus".equals(key)) {  //设置防区状态
                        changeState(2);
                        boolean bResult = XmlDevice.parseReqIsSuccess(doc, labels);
                        if (bResult) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // The pending state is committed only on success, so a failed request
                            // leaves the displayed state as it was.
                            m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
                            setDevStateUI(m_hiFiHostInfo.alarmStatus);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                default:
                    // Both paths return false, so the message is not marked handled and the
                    // Handler's own handleMessage also runs.
                    return false;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_ctrl);
        setBackButton();
        // Unchecked cast; the extra must be a serialized HashMap with String keys.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }
        String strDevName = (String)m_hmData.get("DevAlias");
        setTitle(strDevName);

        m_strDevId = (String) m_hmData.get("DevId");


        // setViewListener returns the view it bound, which is then cast so it can be styled.
        ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ivMore.setImageResource(R.drawable.index_setting);
        ivMore.setVisibility(View.VISIBLE);

        //初始化行，显示的UI对象
        m_llStatusShow = (LinearLayout) findViewById(R.id.ll_status_show);
        m_ivConnectType = (ImageView) findViewById(R.id.iv_connect_type);
        m_ivPlay = (ImageView) findViewById(R.id.iv_play);
        m_ivSilent = (ImageView) findViewById(R.id.iv_silent);
        m_tvHostStatus = (TextView) findViewById(R.id.tv_host_status);
        m_tvHifiSoundEffects = (TextView) findViewById(R.id.tv_hifi_sound_effects);
        m_tvHifiVolume = (TextView) findViewById(R.id.tv_hifi_volume);
        m_tvHifiConnectStatus = (TextView) findViewById(R.id.tv_hifi_connect_status);



        //设置监控，触发相应的显示事件
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onDefenseClickListener);

        m_ibtnPower = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_power, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
        m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_radio, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_cd, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_tv, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_recorder, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_pset, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);

        //等待框
        m_dialogWait = new LoadingDialog(this);

        //hifi保存信息的类初始化
        m_hiFiHostInfo = new HiFiHostInfo();
        // Initial arm state comes from the AlarmState string in the device map. Broadcasts and
        // successful SetAlarmStatus replies update it afterwards.
        m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
        //注册回调处理
        NetManage.getSingleton().registerHandler(m_handler);

        //获取Hifi状态
        reqGetHiFiStatus();

        //设置设置防区的状态UI
        setDevStateUI(m_hiFiHostInfo.alarmStatus);


        //注册防区状态广播消息
        registerBroadcastReceiver();
    }

    /**
     * 重新注册回调处理
     */
    @Override
    protected void onResume() {
        // Registers the same handler again each time the screen resumes, not only at creation.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void registerBroadcastReceiver() {
        // Both actions are matched by exact string in m_broadcastReceiver, so the names here must
        // stay in step with it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiver, intentFilter);
    }


    /***
     * 设置防区UI状态
     *
     * @param alarmStatus
     */
    private void setDevStateUI(int alarmStatus) {
        // Keeps the pending value equal to what is shown, so a Clear press without a new choice
        // reapplies this state. Codes 1, 2 and 3 map to disarm, stay and arm; anything else, such
        // as -1 or 0, shows unknown.
        m_s32AlarmStateTemp = alarmStatus;
        switch(alarmStatus) {
            case 1:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status)+getString(R.string.all_system_disarm));
                m_llStatusShow.setBackgroundResource(R.color.bg_disarm);
                break;
            case 2:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status)+getString(R.string.all_system_stay));
                m_llStatusShow.setBackgroundResource(R.color.bg_stay);
                break;
            case 3:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status)+getString(R.string.all_system_arm));
                m_llStatusShow.setBackgroundResource(R.color.bg_arm);
                break;
            default:
                m_tvHostStatus.setText(getString(R.string.hifi_host_alarm_status)+getString(R.string.all_state_unknow));
                m_llStatusShow.setBackgroundResource(R.color.dev_arm_unknown);
                break;
        }
    }


    /**
     * 控制Hi-Fi模块
     * @param s32CtrlType
     */
    private void reqCtrlHiFi(int s32CtrlType) {
        // Unlike the arm buttons, the wait dialog opens before the send.
        changeState(1);

        HashMap<String, String> hMapPara = new HashMap<>();
        // Key code is encoded as text by XmlDevice.setS32Value.
        hMapPara.put("KeyValue", XmlDevice.setS32Value(s32CtrlType));
        byte[] byXmlContent = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hMapPara);
        NetManage.getSingleton().reqTap(byXmlContent, 41222);
    }

    /**
     * 获取HiFi模块状态
     */
    private void reqGetHiFiStatus() {
        // Names the fields to return; the handler reads them back by the same names when the reply
        // arrives.
        byte[] byXmlContent = XmlDevice.setSimplePara(m_strDevId, "Host", "GetHiFiStatus", new String[]{"Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent"});
        NetManage.getSingleton().reqTap(byXmlContent, 41222);
    }


    /**
     * 更新UI界面状态
     */
    private void updateStatus() {
        // Reads only the cache and sends nothing, so it must run after the cache is filled. The
        // mute state drives both the button and the indicator icon.
        m_ibtnPower.setImageResource(m_hiFiHostInfo.isOpenPower ? R.drawable.hifi_power_open : R.drawable.hifi_power_close);
        m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.hifi_silent : R.drawable.hifi_sound);
        switch (m_hiFiHostInfo.soundEffects) {
            case HIFI_SOUND_EFFECTS_3D:
                m_tvHifiSoundEffects.setText(getString(R.string.hifi_host_sound_effects)+"3D");
                break;
            case HIFI_SOUND_EFFECTS_SUB:
                m_tvHifiSoundEffects.setText(getString(R.string.hifi_host_sound_effects)+"SUB");
                break;
            default:
                m_tvHifiSoundEffects.setText(R.string.hifi_host_sound_effects_no);
                break;
        }
        // Volume is appended as a plain integer after the label, for example label plus 12.
        m_tvHifiVolume.setText(getString(R.string.hifi_host_volume)+m_hiFiHostInfo.volume);
        m_tvHifiConnectStatus.setText(m_hiFiHostInfo.isConnectSound ? R.string.hifi_host_connect_status_yes : R.string.hifi_host_connect_status_no);
        switch (m_hiFiHostInfo.connectType) {
            case HIFI_CONNECT_TYPE_BLUETOOTH:
                m_ivConnectType.setImageResource(R.drawable.hifi_bluetooth);
                break;
            case HIFI_CONNECT_TYPE_USB:
                m_ivConnectType.setImageResource(R.drawable.hifi_usb);
                break;
            case HIFI_CONNECT_TYPE_FM:
                m_ivConnectType.setImageResource(R.drawable.hifi_radio);
                break;
            case HIFI_CONNECT_TYPE_DVD:
                m_ivConnectType.setImageResource(R.drawable.hifi_cd);
                break;
            case HIFI_CONNECT_TYPE_TV:
                m_ivConnectType.setImageResource(R.drawable.hifi_tv);
                break;
            case HIFI_CONNECT_TYPE_AUX:
                m_ivConnectType.setImageResource(R.drawable.hifi_recorder);
                break;
            default:
                // A transparent color resource blanks the icon when the source type is not
                // recognised.
                m_ivConnectType.setImageResource(R.color.transparent);
                break;
        }
        m_ivPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.hifi_play : R.drawable.hifi_pause2);
        m_ivSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.hifi_silent : R.drawable.hifi_sound);
    }




    /**
     * 改变状态：1 显示等待框，2 关闭等待框
     * @param s32State
     */
    private void changeState(int s32State) {
        // 1 shows and 2 dismisses the shared wait dialog; other values do nothing.
        switch (s32State) {
            case 1:
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // When onCreate finished early, the receiver was never registered, and unregisterReceiver
        // would throw IllegalArgumentException.
        if (m_broadcastReceiver != null && m_hmData != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed first.
        if (m_dialogWait != null && m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Cache of the last reported module state plus the arm state. Until the first status reply the
     * booleans are false and the ints are 0.
     */
    class HiFiHostInfo {
        int alarmStatus;  //防区状态
        boolean isOpenPower; //是否开机
        boolean isPlay; //是否播放
        int connectType; //连接音源类型
        boolean isConnectSound; //是否连接蓝牙
        int soundEffects;  //音效
        boolean isSilent;  //是否静音
        int volume;     //音量
    }

}
