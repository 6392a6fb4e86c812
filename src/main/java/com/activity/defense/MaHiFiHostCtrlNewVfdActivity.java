/*
 * Remote-controls a hi-fi host device and shows or changes its disarm, stay and arm state.
 * onCreate reads the device map from the launching intent, wires the buttons, registers m_handler
 * with NetManage and sends a GetHiFiStatus request. Replies come back to m_handler, which fills
 * the shared HiFiHostInfo model and redraws through updateStatus or setDevStateUI. Each request
 * first calls changeState(1), which shows the loading animation and starts a 15 s timeout; a reply
 * or the timeout calls changeState(2). Broadcasts for the same device id push alarm-state and
 * hi-fi status changes into the same model.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.panel.b2c.MaHiFiHostSettingActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class MaHiFiHostCtrlNewVfdActivity extends MaBaseActivity {
    /**
     * Addresses every request this screen sends, and filters incoming broadcasts so only this
     * device's updates are applied.
     */
    private String          m_strDevId;
    /**
     * Device attributes from the "IT_HMDATA" extra; the keys read here are FromAccount, DevId,
     * AlarmState and DevType.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * True when the device map carries "FromAccount"; such devices never get the settings button.
     */
    private boolean         m_bIsShareDev;

    private LinearLayout    m_llRoot;
    private ImageView       m_ivLoading, m_ivDefense;
    /**
     * Timer and task for the single pending-request timeout; changeState(1) replaces both, and
     * stopTimeTask clears both to null.
     */
    private Timer           m_timer;
    private TimeoutTask     m_timeoutTask;
    private AnimationDrawable m_loadAnim;
    private TextView        m_tvDefense;
    /**
     * Set to the shown state by setDevStateUI, but a defense click overwrites it with the
     * requested state before the reply arrives; a successful SetAlarmStatus reply then copies it
     * into alarmStatus.
     */
    private int             m_s32AlarmStateTemp; // 当前设备布撤防状态
    private ProgressBar     m_pbVolumeProgress;
    private ImageView       m_ibtnPlay;
    private ImageButton     m_ibtnPower, m_ibtnSilent, m_ibtnSub, m_ibtn3d,
            m_ibtnBluetooth, m_ibtnUsb, m_ibtnRadio, m_ibtnCd, m_ibtnTv, m_ibtnRecorder, m_ibtnTf;

    private ImageView       m_ivGsm, m_ivWifi;

    private HiFiHostInfo    m_hiFiHostInfo;

    /**
     * Key codes sent unchanged as KeyValue in CtrlHiFi requests; the power key is picked from the
     * last known power flag, and 18 to 21 are not used here.
     */
    private final int HIFI_HOST_KEY_POWER_OPEN = 1; // 开机
    private final int HIFI_HOST_KEY_POWER_CLOSE = 2; // 关机
    private final int HIFI_HOST_KEY_BLUETOOTH = 3; // 蓝牙
    private final int HIFI_HOST_KEY_USB = 4; // USB
    private final int HIFI_HOST_KEY_FM = 5; // FM
    private final int HIFI_HOST_KEY_VCD = 6; // VCD
    private final int HIFI_HOST_KEY_TV = 7; // TV
    private final int HIFI_HOST_KEY_AUX = 8; // AUX
    private final int HIFI_HOST_KEY_TF = 9; // TF
    private final int HIFI_HOST_KEY_3D = 10; // 3D
    private final int HIFI_HOST_KEY_SUB = 11; // 超重低音
    private final int HIFI_HOST_KEY_SILENT = 12; // 静音
    private final int HIFI_HOST_KEY_ADD_VOLUME = 13; // 音量加
    private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14; // 音量减
    private final int HIFI_HOST_KEY_LAST = 15; // 上一首
    private final int HIFI_HOST_KEY_NEXT = 16; // 下一首
    private final int HIFI_HOST_KEY_PLAY = 17; // 播放/暂停
    private final int HIFI_HOST_KEY_SEARCH = 22; // 搜索连接
    /**
     * SoundEffects values that updateStatus compares to decide which effect button is lit.
     */
    private final int HIFI_SOUND_EFFECTS_3D = 1; // 3D
    private final int HIFI_SOUND_EFFECTS_SUB = 2; // 超重低音
    /**
     * Type values from status replies and pushes; this numbering is separate from the key codes
     * above, so Bluetooth is type 0 but key 3.
     */
    private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0; // 蓝牙
    private final int HIFI_CONNECT_TYPE_USB = 1; // USB
    private final int HIFI_CONNECT_TYPE_FM = 2; // FM
    private final int HIFI_CONNECT_TYPE_DVD = 3; // DVD
    private final int HIFI_CONNECT_TYPE_TV = 4; // TV
    private final int HIFI_CONNECT_TYPE_AUX = 5; // AUX
    private final int HIFI_CONNECT_TYPE_TF = 6; // TF

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_ctrl_new_vfd);

        // The launching intent must supply IT_HMDATA; without it m_hmData is null and the next
        // line throws a NullPointerException.
        m_hmData = (HashMap<String,Object>)getIntent().getSerializableExtra("IT_HMDATA");
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        m_strDevId = (String)m_hmData.get("DevId");

        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        // Settings stays visible only for devices the account owns that also pass jurisdiction
        // code 66; INVISIBLE keeps its layout space so the header does not shift.
        ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener).setVisibility(!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66)?View.VISIBLE:View.INVISIBLE);

        m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
        // The foreground image is cleared so only the background shows; getBackground is cast to
        // AnimationDrawable, so loading_anim must be an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

        m_llRoot = (LinearLayout)findViewById(R.id.ll_root);

        m_ivDefense = (ImageView)findViewById(R.id.iv_defense);
        m_tvDefense = (TextView)findViewById(R.id.tv_defense);
        m_pbVolumeProgress = (ProgressBar)findViewById(R.id.pb_volume_progress);

        // The three defense rows share one listener, which tells them apart by view id.
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);

        // 电源
        m_ibtnPower = (ImageButton) ViewUtil.setViewListener
                (this, R.id.ibtn_power, m_onClickListener);
        // 上一首
        ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
        // 音量加
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        // 播放/暂停
        m_ibtnPlay = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
        // 音量减
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
        // 静音
        m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
        // 下一首
        ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
        // 搜索连接
        ViewUtil.setViewListener(this, R.id.ibtn_search, m_onClickListener);
        // 蓝牙
        m_ibtnBluetooth = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
        // USB
        m_ibtnUsb = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
        // 收音机
        m_ibtnRadio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_radio, m_onClickListener);
        // cd
        m_ibtnCd = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_cd, m_onClickListener);
        // 电视
        m_ibtnTv = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_tv, m_onClickListener);
        // 录音机
        m_ibtnRecorder = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_recorder, m_onClickListener);
        // 3D
        m_ibtn3d = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_3d,
                m_onClickListener);
        // 超重低音
        m_ibtnSub = (ImageButton) ViewUtil.setViewListener(this,
                R.id.ibtn_sub, m_onClickListener);
        // TF
        m_ibtnTf = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_tf, m_onClickListener);
        // Signal icons, drawn only in updateStatus from the gsm and wifi levels of a GetHiFiStatus
        // reply.
        m_ivGsm = (ImageView) findViewById(R.id.iv_gsm);
        m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);

        // The initial alarm state comes from the intent's AlarmState string, so the screen shows a
        // state before any network reply.
        m_hiFiHostInfo = new HiFiHostInfo();
        m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));

        // The handler is registered before the first request is sent, so its reply has somewhere
        // to land.
        NetManage.getSingleton().registerHandler(m_handler);

        // The status request starts the loading wait, while the alarm state is drawn at once from
        // the intent value.
        reqGetHiFiStatus();
        setDevStateUI(m_hiFiHostInfo.alarmStatus);
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        // Registering again on every resume puts this handler back in NetManage after returning
        // from another screen, such as settings.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    // 注册广播接收器
    private void registerBroadcastReceiver() {
        // 广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are checked by string in m_broadcastReceiver; any other action is ignored
        // there.
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        this.registerReceiver(m_broadcastReceiver, intentFilter);
    }

    // 设置设备状态UI
    private void setDevStateUI(int s32AlarmStatus) {
        // Recording the shown state here means a later defense click that never succeeds still
        // leaves this field at the requested value.
        m_s32AlarmStateTemp = s32AlarmStatus;
        // Only 1, 2 and 3 have their own look; any other value, such as -1 or 0, falls to the
        // unknown icon, text and background.
        switch (s32AlarmStatus) {
            case 1: // 撤防
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
                break;
            case 2: // 留守
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
                break;
            case 3: // 布防
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
                break;
            default: // 未知
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                break;
        }
    }

    // 主机布撤防监听器
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Each case sets both the command string sent to the device and the state number that
            // setDevStateUI will show once the reply succeeds.
            String strDevState = null;
            switch (id) {
                case R.id.ll_arm:
                    strDevState = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_disarm:
                    strDevState = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.ll_stay:
                    strDevState = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
            }

            // Clicks from any other view leave the state untouched and send nothing.
            if (strDevState == null) return;

            HashMap<String, String> hmContent = new HashMap<String, String>();
            hmContent.put("DevStatus", strDevState);
            // The UI is not changed here; the new state is only drawn when the SetAlarmStatus
            // reply reports success.
            byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hmContent);
            NetManage.getSingleton().reqTap(sendData, 41222);

            // Starts the loading animation and the 15 s timeout for this request.
            changeState(1);
        }
    };

    // 点击监听器
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        // Debounce shared by every button on this listener: a click is accepted only if more than
        // 1000 ms passed since the last accepted one. Example: accepted at 5000, a click at 5800
        // is dropped (800), one at 6000 is dropped (exactly 1000), one at 6001 is accepted.
        private final int MIN_CLICK_DELAY_TIME = 1000;
        private long s64LastClickTime = 0;

        @Override
        public void onClick(View v) {
            long s64CurrentTime = Calendar.getInstance().getTimeInMillis();

            if (s64CurrentTime - s64LastClickTime > MIN_CLICK_DELAY_TIME) {
                s64LastClickTime = s64CurrentTime;
                Intent intent;
                switch (v.getId()) {
                    case R.id.iv_back: // 返回
                        finish();
                        break;
                    case R.id.iv_setting: // 设置
                        intent = new Intent(MaHiFiHostCtrlNewVfdActivity.this, MaHiFiHostSettingActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
                        startActivity(intent);
                        break;
                    case R.id.ibtn_power: // 电源
                        // Power toggles from the last known state; before any status reply
                        // isOpenPower is false, so the first press sends the open key.
                        reqCtrlHiFi(m_hiFiHostInfo.isOpenPower ? HIFI_HOST_KEY_POWER_CLOSE : HIFI_HOST_KEY_POWER_OPEN);
                        break;
                    case R.id.ibtn_last: // 上一首
                        reqCtrlHiFi(HIFI_HOST_KEY_LAST);
                        break;
                    case R.id.ibtn_add_volume: // 音量加
                        reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
                        break;
                    case R.id.ibtn_pause: // 播放/暂停
                        reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
                        break;
                    case R.id.ibtn_volume_reduction: // 音量减
                        reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
                        break;
                    case R.id.ibtn_silent: // 静音
                        reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
                        break;
                    case R.id.ibtn_next: // 下一首
                        reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
                        break;
                    case R.id.ibtn_search: // 搜索连接
                        reqCtrlHiFi(HIFI_HOST_KEY_SEARCH);
                        break;
                    case R.id.ibtn_bluetooth: // 蓝牙
                        reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
                        break;
                    case R.id.ibtn_usb: // USB
                        reqCtrlHiFi(HIFI_HOST_KEY_USB);
                        break;
                    case R.id.ibtn_radio: // 收音机
                        reqCtrlHiFi(HIFI_HOST_KEY_FM);
                        break;
                    case R.id.ibtn_cd: // CD
                        reqCtrlHiFi(HIFI_HOST_KEY_VCD);
                        break;
                    case R.id.ibtn_tv: // 电视
                        reqCtrlHiFi(HIFI_HOST_KEY_TV);
                        break;
                    case R.id.ibtn_recorder: // 录音机
                        reqCtrlHiFi(HIFI_HOST_KEY_AUX);
                        break;
                    case R.id.ibtn_tf: // TF
                        reqCtrlHiFi(HIFI_HOST_KEY_TF);
                        break;
                    case R.id.ibtn_3d: // 3D
                        reqCtrlHiFi(HIFI_HOST_KEY_3D);
                        break;
                    case R.id.ibtn_sub: // 超重低音
                        reqCtrlHiFi(HIFI_HOST_KEY_SUB);
                        break;
                }
            }
        }
    };

    // 请求控制HiFi主机
    private void reqCtrlHiFi(int s32Key) {
        // Shows the wait before sending; the CtrlHiFi reply itself is not inspected, it only ends
        // the wait.
        changeState(1);
        HashMap<String, String> hmContent = new HashMap<String, String>();
        // The key code is wrapped by XmlDevice.setS32Value into the KeyValue field of the request
        // body.
        hmContent.put("KeyValue", XmlDevice.setS32Value(s32Key));
        byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Host", "CtrlHiFi", hmContent);
        NetManage.getSingleton().reqTap(sendData, 41222);
    }

    // 请求获取HiFi主机状态
    private void reqGetHiFiStatus() {
        changeState(1);
        // Field names asked for in the status request; the reply handler reads these back by the
        // same names.
        String[] keyValuesName = {"Power","Play","Type","ConnectStatus","SoundEffects","Silent","Gsm","Wifi"};
        byte[] sendData = XmlDevice.setSimplePara(m_strDevId, "Host", "GetHiFiStatus", keyValuesName);
        NetManage.getSingleton().reqTap(sendData, 41222);
    }

    /**
     * Created in a field initializer, so it uses the looper of the thread constructing the
     * activity; returning false lets Handler run its own handleMessage as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The last array label of a 4660 reply is the command name, which selects the
                // branch below.
                case 4660:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();
                    String[] arrLabel = structDocument.getArrayLabels();
                    String strCmdId = arrLabel[arrLabel.length - 1];
                    // Any reply clears the loading indicator and the timeout timer, whichever
                    // request it answers.
                    changeState(2);
                    if ("CtrlHiFi".equals(strCmdId)) { // 控制
                        // 控制结果不做处理
                    } else if ("GetHiFiStatus".equals(strCmdId)) { // 获取
                        // On success the third-level fields are read; flag fields count as true
                        // only when the value is exactly 1.
                        if (XmlDevice.parseReqIsSuccess(document, arrLabel)) {
                            HashMap<String, String> hmTemp = XmlDevice.parseThird(document);
                            m_hiFiHostInfo.isOpenPower = XmlDevice.getS32Value(hmTemp.get("Power")) == 1; // 是否打开电源 0-关 1-开
                            m_hiFiHostInfo.isPlay = XmlDevice.getS32Value(hmTemp.get("Play")) == 1; // 是否播放 0-暂停 1-播放
                            m_hiFiHostInfo.connectType = XmlDevice.getS32Value(hmTemp.get("Type")); // 连接类型 0-蓝牙 1-USB 2-FM 3-DVD 4-TV 5-AUX 6-TF
                            m_hiFiHostInfo.isConnectSound = XmlDevice.getS32Value(hmTemp.get("ConnectStatus")) == 1; // 是否连接输入音源 0-否 1-是
                            m_hiFiHostInfo.soundEffects = XmlDevice.getS32Value(hmTemp.get("SoundEffects")); // 音效 1-3D 2-超重低音
                            m_hiFiHostInfo.isSilent = XmlDevice.getS32Value(hmTemp.get("Silent")) == 1; // 是否静音 0-否 1-是
                            m_hiFiHostInfo.volume = XmlDevice.getS32Value(hmTemp.get("Volume")); // 音量大小
                            m_hiFiHostInfo.gsm = XmlDevice.getS32Value(hmTemp.get("Gsm")); // 手机信号等级
                            m_hiFiHostInfo.wifi = XmlDevice.getS32Value(hmTemp.get("Wifi")); // wifi信号等级
                            // Redraws every hi-fi control from the freshly filled model.
                            updateStatus();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("SetAlarmStatus".equals(strCmdId)) {
                        if (XmlDevice.parseReqIsSuccess(document, arrLabel)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // The pending state saved by the defense click becomes the confirmed
                            // state only here.
                            m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
                            setDevStateUI(m_hiFiHostInfo.alarmStatus);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }

                    break;
                // 12287 is the message TimeoutTask posts after 15 s without a reply.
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

    private void updateStatus() {
        // The play button image follows isPlay, and the silent button follows isSilent.
        m_ibtnPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.ic_play_new : R.drawable.ic_stop_new);
        m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.ic_mute_new : R.drawable.ic_mute_open_new);
        // Volume is shown only inside 0 to 32; any value outside that range shows an empty bar, so
        // 40 gives 0 and 20 gives 20.
        if (m_hiFiHostInfo.volume < 0) {
            m_pbVolumeProgress.setProgress(0);
        } else if (m_hiFiHostInfo.volume > 32) {
            m_pbVolumeProgress.setProgress(0);
        } else {
            m_pbVolumeProgress.setProgress(m_hiFiHostInfo.volume);
        }
        // At most one effect button is lit; any value other than 1 or 2 leaves both gray.
        switch (m_hiFiHostInfo.soundEffects) {
            case HIFI_SOUND_EFFECTS_3D:
                m_ibtn3d.setImageResource(R.drawable.ic_3d_new);
                m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
                break;
            case HIFI_SOUND_EFFECTS_SUB:
                m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
                m_ibtnSub.setImageResource(R.drawable.ic_sub_new);
                break;
            default:
                m_ibtn3d.setImageResource(R.drawable.ic_3d_gray);
                m_ibtnSub.setImageResource(R.drawable.ic_sub_gray);
                break;
        }
        // 输入源先全部置灰，再点亮当前连接类型
        m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_gray);
        m_ibtnUsb.setImageResource(R.drawable.ic_usb_gray);
        m_ibtnRadio.setImageResource(R.drawable.ic_radio_gray);
        m_ibtnCd.setImageResource(R.drawable.ic_cd_gray);
        m_ibtnTv.setImageResource(R.drawable.ic_tv_gray);
        m_ibtnRecorder.setImageResource(R.drawable.ic_audio_gray);
        m_ibtnTf.setImageResource(R.drawable.ic_tf_gray);

        switch (m_hiFiHostInfo.connectType) {
            case HIFI_CONNECT_TYPE_BLUETOOTH:
                m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_new);
                break;
            case HIFI_CONNECT_TYPE_USB:
                m_ibtnUsb.setImageResource(R.drawable.ic_usb_new);
                break;
            case HIFI_CONNECT_TYPE_FM:
                m_ibtnRadio.setImageResource(R.drawable.ic_radio_new);
                break;
            case HIFI_CONNECT_TYPE_DVD:
                m_ibtnCd.setImageResource(R.drawable.ic_cd_new);
                break;
            case HIFI_CONNECT_TYPE_TV:
                m_ibtnTv.setImageResource(R.drawable.ic_tv_new);
                break;
            case HIFI_CONNECT_TYPE_AUX:
                m_ibtnRecorder.setImageResource(R.drawable.ic_audio_new);
                break;
            case HIFI_CONNECT_TYPE_TF:
                m_ibtnTf.setImageResource(R.drawable.ic_tf_new);
                break;
        }
        // GSM levels 0 to 4 map to sign_10 through sign_14; any other level, such as -1, shows
        // sign_15.
        switch (m_hiFiHostInfo.gsm) {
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
        // Wi-Fi levels 0 to 3 map to wifi_10 through wifi_13; any other level shows wifi_14.
        switch (m_hiFiHostInfo.wifi) {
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

    // 设置等待状态
    private void changeState(int flag) {
        // Flag 1 starts waiting and flag 2 ends it; any other value does nothing.
        switch (flag) {
            case 1:// 开始等待
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();

                // Cancelling first keeps at most one timeout pending, so a new request restarts
                // the 15 s count.
                stopTimeTask();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // Fires once, 15000 ms later, unless a reply calls changeState(2) first.
                m_timer.schedule(m_timeoutTask, 15000L);
                break;
            case 2: // 取消等待
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);

                stopTimeTask();
                break;
            default:

                break;
        }
    }

    /**
     * Cancels the task and its Timer and nulls both; Timer.cancel also ends the timer's thread, so
     * a fresh Timer is needed each time.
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

    // 超时检测类
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message; the handler then shows the
            // timeout on its own looper thread.
            m_handler.sendEmptyMessage(12287);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with registerBroadcastReceiver in onCreate.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver); // 注销广播接收器
        }
        // Cancelling the pending timeout stops it from posting to m_handler after the activity is
        // gone.
        if (m_timeoutTask != null) {
            stopTimeTask();
        }
        super.onDestroy();
    }

    // 广播接收器
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) { // 单个设备布撤防推送
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // -1 marks a missing extra, and such broadcasts are ignored together with those
                // for other devices.
                int s32AlarmState = intent.getIntExtra("AlarmStatus", -1);

                if (m_strDevId.equals(strDevId) && s32AlarmState != -1) {
                    m_hiFiHostInfo.alarmStatus = s32AlarmState;
                    setDevStateUI(m_hiFiHostInfo.alarmStatus);
                }
            } else if (action.equals("ACTION_SUB_DEV_ALARM_JSON")) { // 子设备报警消息推送
                // Missing or malformed JSON, or a missing Id or Status, throws and is caught
                // below.
                String strJSON = intent.getStringExtra("IT_ALARM_INFO");

                try {
                    JSONObject jsonObject = new JSONObject(strJSON);
                    String strDevId = jsonObject.getString("Id");
                    JSONObject jsonStatus = jsonObject.getJSONObject("Status");

                    // Only payloads for this device whose Status has a Power field are treated as
                    // hi-fi status; GSM and Wi-Fi levels are not in this push and keep their
                    // previous values.
                    if (m_strDevId.equals(strDevId)&&!jsonStatus.isNull("Power")) {
                        m_hiFiHostInfo.isOpenPower = jsonStatus.getInt("Power") == 1; // 是否打开电源 0-关 1-开
                        m_hiFiHostInfo.isPlay = jsonStatus.getInt("Play") == 1; // 是否播放 0-暂停 1-播放
                        m_hiFiHostInfo.connectType = jsonStatus.getInt("Type"); // 连接类型 0-蓝牙 1-USB 2-FM 3-DVD 4-TV 5-AUX 6-TF
                        m_hiFiHostInfo.isConnectSound = jsonStatus.getInt("ConnectStatus") == 1; // 是否连接输入音源 0-否 1-是
                        m_hiFiHostInfo.soundEffects = jsonStatus.getInt("SoundEffects"); // 音效 1-3D 2-超重低音
                        m_hiFiHostInfo.isSilent = jsonStatus.getInt("Silent") == 1; // 是否静音 0-否 1-是
                        m_hiFiHostInfo.volume = jsonStatus.getInt("Volume"); // 音量大小
                        updateStatus();
                    }
                } catch (Exception e) {
                    // If a later getInt throws, fields already assigned stay changed but
                    // updateStatus is not called, so the screen stays as it was.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Model shared by the reply handler and the broadcast receiver; both write it on the main
     * thread, and updateStatus and setDevStateUI only read it.
     */
    class HiFiHostInfo {
        int alarmStatus;
        boolean isOpenPower, isPlay, isConnectSound, isSilent;
        int connectType, soundEffects, volume, gsm, wifi;
    }
}
