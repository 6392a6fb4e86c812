/*
 * Runs the screen that remote-controls a HiFi host unit and changes its alarm mode. Each button
 * sends an XML request through the NetManage singleton. Replies come back as Messages to
 * m_handler, and pushed broadcasts go to m_broadcastReceiver; both write into one shared
 * HiFiHostInfo and then redraw through updateStatus or setDevStateUI. A loading spinner and a
 * 15-second Timer are started by changeState(1) when a request goes out. changeState(2) stops both
 * on any server reply or when the TimeoutTask posts its timeout message.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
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

/**
 * The activity reads the device map passed under the "IT_HMDATA" extra, so it must be started with
 * that extra holding at least "DevId" and "AlarmState".
 */
public class MaHiFiHostCtrlNewActivity extends MaBaseActivity {

    /**
     * Key codes sent as the "KeyValue" parameter of a CtrlHiFi request. The power key is picked
     * from the last known power state, so one button toggles between codes 1 and 2.
     */
    private final int HIFI_HOST_KEY_POWER_OPEN = 1;           // 电源开
    private final int HIFI_HOST_KEY_POWER_CLOSE = 2;          // 电源关
    private final int HIFI_HOST_KEY_BLUETOOTH = 3;            // 蓝牙按
    private final int HIFI_HOST_KEY_USB = 4;                  // USB按键
    private final int HIFI_HOST_KEY_FM = 5;                   // FM按键
    private final int HIFI_HOST_KEY_VCD = 6;                  // DVD按键
    private final int HIFI_HOST_KEY_TV = 7;                   // TV按键
    private final int HIFI_HOST_KEY_AUX = 8;                  // AUX按键 本地录播
    private final int HIFI_HOST_KEY_PSET = 9;                 // PSET按键 高低音调节
    private final int HIFI_HOST_KEY_3D = 10;                  // 3D按键
    private final int HIFI_HOST_KEY_SUB = 11;                 // SUB按键
    private final int HIFI_HOST_KEY_SILENT = 12;              // SILENT 静音播放
    private final int HIFI_HOST_KEY_ADD_VOLUME = 13;          // 音量调节
    private final int HIFI_HOST_KEY_VOLUME_REDUCTION = 14;    // 音量调节
    private final int HIFI_HOST_KEY_LAST = 15;                // 蓝牙控制联通：上一曲
    private final int HIFI_HOST_KEY_NEXT = 16;                // 蓝牙控制连同：下一曲
    private final int HIFI_HOST_KEY_PLAY = 17;                // 暂停与播放
    private final int HIFI_HOST_KEY_TF = 18;                  // TF卡按钮播放
    private final int HIFI_HOST_KEY_SEARCH = 22;              // 搜索

    /**
     * Values of HiFiHostInfo.soundEffects that light the 3D or SUB button in updateStatus. Any
     * other value leaves both buttons gray.
     */
    private final int HIFI_SOUND_EFFECTS_3D = 1;              // 3D音效打开
    private final int HIFI_SOUND_EFFECTS_SUB = 2;             // SUB音效打开

    /**
     * Values of HiFiHostInfo.connectType. updateStatus highlights the one matching source button;
     * an unlisted value leaves all six gray.
     */
    private final int HIFI_CONNECT_TYPE_BLUETOOTH = 0;        // 当前蓝牙音源
    private final int HIFI_CONNECT_TYPE_USB = 1;              // 当前USB音源
    private final int HIFI_CONNECT_TYPE_FM = 2;               // 当前FM音源
    private final int HIFI_CONNECT_TYPE_DVD = 3;              // 当前DVD音源
    private final int HIFI_CONNECT_TYPE_TV = 4;               // 当前TV音源
    private final int HIFI_CONNECT_TYPE_AUX = 5;              // 当前AUX音源   本地录播

    /**
     * Used to match incoming broadcasts to this screen, and sent as the target of every request.
     */
    private String m_strDevId;
    private HashMap<String, Object> m_hmData;
    /**
     * Pending alarm state. A defense click sets it before sending SetAlarmStatus, and the success
     * reply copies it into m_hiFiHostInfo.alarmStatus. setDevStateUI also writes it, so it holds
     * whichever value was written last.
     */
    private int m_s32AlarmStateTemp = 0;
    /**
     * Single shared model of the unit's state. The network reply, the JSON broadcast and the alarm
     * broadcast each overwrite parts of it before the UI is redrawn.
     */
    private HiFiHostInfo m_hiFiHostInfo;
    /**
     * True when the device map carries a "FromAccount" key; such devices never show the settings
     * button.
     */
    private boolean m_bIsShareDev;
    private LinearLayout m_llRoot;
    private ImageView m_ivDefense;
    private TextView m_tvDefense;
    private ProgressBar m_pbVolumeProgress;
    private ImageView m_ivGsm;
    private ImageView m_ivWifi;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;

    /**
     * At most one timeout timer exists at a time: stopTimeTask cancels and clears both fields
     * before a new pair is created.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;

    // 链接类型
    private ImageButton m_ibtnBluetooth;
    private ImageButton m_ibtnUsb;
    private ImageButton m_ibtnRadio;
    private ImageButton m_ibtnCd;
    private ImageButton m_ibtnTv;
    private ImageButton m_ibtnRecorder;

    private ImageButton m_ibtn3d;
    private ImageButton m_ibtnSub;

    private ImageButton m_ibtnPower;
    private ImageButton m_ibtnSilent;
    private ImageView m_ibtnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_ctrl_new);

        // The cast assumes the caller stored a HashMap under this key. A missing extra would make
        // the next line fail on null.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        m_strDevId = (String) m_hmData.get("DevId");

        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);

        // The settings button stays in the layout but is made invisible unless the device is not
        // shared and the permission check with code 66 passes.
        View btnSetting = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        btnSetting.setVisibility((!m_bIsShareDev && JurisdictionUtil.checkJurisdictionCode(66))
                ? View.VISIBLE : View.INVISIBLE);

        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The foreground is cleared so the frame animation set as background is what the user
        // sees; the AnimationDrawable is taken back from that background to start and stop it.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_pbVolumeProgress = (ProgressBar) findViewById(R.id.pb_volume_progress);

        // Alarm-mode buttons use their own listener, which has no click-rate limit, unlike the
        // playback buttons below.
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onDefenseClickListener);

        m_ibtnPower = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_power, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_last, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        m_ibtnPlay = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_pause, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
        m_ibtnSilent = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_silent, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_next, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_search, m_onClickListener);

        m_ibtnBluetooth = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_bluetooth, m_onClickListener);
        m_ibtnUsb = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_usb, m_onClickListener);
        m_ibtnRadio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_radio, m_onClickListener);
        m_ibtnCd = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_cd, m_onClickListener);
        m_ibtnTv = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_tv, m_onClickListener);
        m_ibtnRecorder = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_recorder, m_onClickListener);

        m_ibtn3d = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_3d, m_onClickListener);
        m_ibtnSub = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_sub, m_onClickListener);

        m_ivGsm = (ImageView) findViewById(R.id.iv_gsm);
        m_ivWifi = (ImageView) findViewById(R.id.iv_wifi);

        // Starts from defaults (power off, volume 0, type 0) until the first status reply arrives.
        // Only the alarm state is seeded from the passed map.
        m_hiFiHostInfo = new HiFiHostInfo();
        m_hiFiHostInfo.alarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));

        // The handler is registered before the first request so its reply can reach this screen.
        // The loading views above must already exist, because reqGetHiFiStatus calls
        // changeState(1).
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetHiFiStatus();
        setDevStateUI(m_hiFiHostInfo.alarmStatus);
        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        // Registered again on each resume so replies keep reaching this handler after returning
        // from another screen such as the settings page.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Listens for two in-app actions: a plain alarm-state update and a JSON status push for
     * sub-devices.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so it is not exported
        // to other apps; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {// 更新主机状态
                String extDevId = intent.getStringExtra("IT_DEV_ID");
                int alarmState = intent.getIntExtra("AlarmStatus", -1);
                // Both the device id and a real value are required. -1 is the default returned
                // when the extra is missing, so such broadcasts are ignored.
                if (m_strDevId.equals(extDevId) && alarmState != -1) // 主机状态
                {
                    m_hiFiHostInfo.alarmStatus = alarmState;
                    setDevStateUI(m_hiFiHostInfo.alarmStatus);
                }
            } else if (action.equals("ACTION_SUB_DEV_ALARM_JSON")) {
                String strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");

                try {
                    JSONObject jObject = new JSONObject(strAlarmInfo);
                    String extDevId = jObject.getString("Id");
                    JSONObject jObjectStatus = jObject.getJSONObject("Status");
                    // Only pushes for this device that carry a non-null Power field are applied.
                    // If a later key such as Play is missing, getInt throws and the catch below
                    // logs it; fields already assigned keep their new values but updateStatus is
                    // skipped.
                    if (m_strDevId.equals(extDevId) && !jObjectStatus.isNull("Power")) {
                        // Gsm and Wifi are not read here, so the signal icons keep the values from
                        // the last GetHiFiStatus reply.
                        m_hiFiHostInfo.isOpenPower = (jObjectStatus.getInt("Power") == 1);
                        m_hiFiHostInfo.isPlay = (jObjectStatus.getInt("Play") == 1);
                        m_hiFiHostInfo.connectType = (jObjectStatus.getInt("Type"));
                        m_hiFiHostInfo.isConnectSound = (jObjectStatus.getInt("ConnectStatus") == 1);
                        m_hiFiHostInfo.soundEffects = (jObjectStatus.getInt("SoundEffects"));
                        m_hiFiHostInfo.isSilent = (jObjectStatus.getInt("Silent") == 1);
                        m_hiFiHostInfo.volume = (jObjectStatus.getInt("Volume"));
                        updateStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built with the one-argument constructor on the main thread, so it runs on that thread's
     * looper. TimeoutTask, which runs on a Timer thread, can therefore post to it safely and the
     * UI calls here happen on the main thread.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:// 服务器回复
                    StructDocument stDoc = (StructDocument) msg.obj;
                    Document doc = stDoc.getDocument();
                    String[] labels = stDoc.getArrayLabels();
                    // The last label in the reply path names the command, for example
                    // "GetHiFiStatus", and selects the branch below.
                    String strLabel = labels[labels.length - 1];

                    // Any server reply ends the busy state, even one for a different command. A
                    // reply for one request can therefore cancel the timeout of a newer one.
                    changeState(2);
                    // A CtrlHiFi reply only stops the spinner. The screen learns the new state
                    // from a later ACTION_SUB_DEV_ALARM_JSON broadcast.
                    if ("CtrlHiFi".equals(strLabel)) {

                    } else if ("GetHiFiStatus".equals(strLabel)) {// 获取状态
                        // Each field is read by key from the map returned by parseThird. Values
                        // equal to 1 become true for the boolean flags; numbers are stored as they
                        // are.
                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            HashMap<String, String> hmResult = XmlDevice.parseThird(doc);
                            m_hiFiHostInfo.isOpenPower = (XmlDevice.getS32Value(hmResult.get("Power")) == 1);
                            m_hiFiHostInfo.isPlay = (XmlDevice.getS32Value(hmResult.get("Play")) == 1);
                            m_hiFiHostInfo.connectType = (XmlDevice.getS32Value(hmResult.get("Type")));
                            m_hiFiHostInfo.isConnectSound = (XmlDevice.getS32Value(hmResult.get("ConnectStatus")) == 1);
                            m_hiFiHostInfo.soundEffects = (XmlDevice.getS32Value(hmResult.get("SoundEffects")));
                            m_hiFiHostInfo.isSilent = (XmlDevice.getS32Value(hmResult.get("Silent")) == 1);
                            m_hiFiHostInfo.volume = (XmlDevice.getS32Value(hmResult.get("Volume")));
                            m_hiFiHostInfo.gsm = (XmlDevice.getS32Value(hmResult.get("Gsm")));
                            m_hiFiHostInfo.wifi = (XmlDevice.getS32Value(hmResult.get("Wifi")));

                            updateStatus();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("SetAlarmStatus".equals(strLabel)) {
                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // The mode chosen at click time is applied only after the host
                            // confirms. On failure the UI keeps the old mode.
                            m_hiFiHostInfo.alarmStatus = m_s32AlarmStateTemp;
                            setDevStateUI(m_hiFiHostInfo.alarmStatus);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                // Posted by TimeoutTask 15 seconds after the last changeState(1) if no reply
                // cancelled it.
                case 12287:// 请求超时
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    /**
     * Maps alarm state 1, 2 and 3 to disarm, stay and arm icon, text and background color. Any
     * other value, including a failed parse of the initial state, shows the unknown look.
     */
    private void setDevStateUI(int alarmStatus) {
        // Redrawing also resets the pending value, so a later SetAlarmStatus success without a new
        // click re-applies the state shown here.
        m_s32AlarmStateTemp = alarmStatus;

        switch (alarmStatus) {
            case 1: {
                m_ivDefense.setImageResource(R.drawable.index_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.color.bg_disarm);
            }
            break;

            case 2: {
                m_ivDefense.setImageResource(R.drawable.index_stay);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.color.bg_stay);
            }
            break;
            case 3: {
                m_ivDefense.setImageResource(R.drawable.index_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.color.bg_arm);
            }
            break;
            default: {
                m_ivDefense.setImageResource(R.drawable.index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
            }
            break;
        }
    }

    /**
     * Sends one key press as a CtrlHiFi request and starts the busy state. Several presses are not
     * merged; each sends its own request and restarts the 15-second timeout.
     */
    private void reqCtrlHiFi(int keyValue) {
        changeState(1);
        HashMap<String, String> data = new HashMap<String, String>();
        // The code travels as text produced by setS32Value under the "KeyValue" parameter.
        data.put("KeyValue", XmlDevice.setS32Value(keyValue));
        byte[] sndBuf = XmlDevice.setSimplePara(m_strDevId, "Host",
                "CtrlHiFi", data);
        NetManage.getSingleton().reqTap(sndBuf, 41222);
    }

    /**
     * Requests the listed status fields from the host; the reply is parsed in the "GetHiFiStatus"
     * branch of m_handler.
     */
    private void reqGetHiFiStatus() {
        changeState(1);
        String[] arrayLabel = {"Power", "Play", "Type", "ConnectStatus", "SoundEffects", "Silent", "Gsm", "Wifi"};
        byte[] sndBuf = XmlDevice.setSimplePara(m_strDevId,
                "Host", "GetHiFiStatus",
                arrayLabel);
        NetManage.getSingleton().reqTap(sndBuf, 41222);
    }

    /**
     * Redraws every control from m_hiFiHostInfo alone, so it can be called after any partial
     * update. It needs all view fields set in onCreate.
     */
    private void updateStatus() {
        m_ibtnPlay.setImageResource(m_hiFiHostInfo.isPlay ? R.drawable.ic_play_new : R.drawable.ic_stop_new);
        m_ibtnSilent.setImageResource(m_hiFiHostInfo.isSilent ? R.drawable.ic_mute_new : R.drawable.ic_mute_open_new);
        // Only volumes from 0 to 32 are drawn as they are. Values outside that range, for example
        // -1 or 40, show an empty bar.
        if (m_hiFiHostInfo.volume < 0) {
            m_pbVolumeProgress.setProgress(0);
        } else if (m_hiFiHostInfo.volume > 32) {
            m_pbVolumeProgress.setProgress(0);
        } else {
            m_pbVolumeProgress.setProgress(m_hiFiHostInfo.volume);
        }

        // Only one effect button is lit at a time. Value 1 lights 3D, 2 lights SUB, and anything
        // else grays both.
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

        // All source buttons are grayed first so that only the active source is highlighted after
        // the switch, even when the type changed since the last redraw.
        m_ibtnBluetooth.setImageResource(R.drawable.ic_bluetooth_gray);
        m_ibtnUsb.setImageResource(R.drawable.ic_usb_gray);
        m_ibtnRadio.setImageResource(R.drawable.ic_radio_gray);
        m_ibtnCd.setImageResource(R.drawable.ic_cd_gray);
        m_ibtnTv.setImageResource(R.drawable.ic_tv_gray);
        m_ibtnRecorder.setImageResource(R.drawable.ic_audio_gray);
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
        }

        // GSM levels 0 to 4 pick sign_10 to sign_14. Any other value, such as 7 or -1, falls to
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

        // Wi-Fi levels 0 to 3 pick wifi_10 to wifi_13; any other value shows wifi_14.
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

    /**
     * Each alarm button sends the command string to the host and records the matching UI state,
     * which is applied only after a successful reply.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String strDevStatus = null;
            switch (view.getId()) {
                case R.id.ll_disarm:
                    strDevStatus = "TYP,DISARM|1";
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.ll_stay:
                    strDevStatus = "TYP,STAY|2";
                    m_s32AlarmStateTemp = 2;
                    break;
                case R.id.ll_arm:
                    // 布防命令值为0，界面状态值为3
                    strDevStatus = "TYP,ARM|0";
                    m_s32AlarmStateTemp = 3;
                    break;
                default:
                    break;
            }

            // Clicks from any view other than the three alarm buttons send nothing.
            if (strDevStatus == null) {
                return;
            }

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("DevStatus", strDevStatus);
            byte[] sndBuf = XmlDevice.setSimplePara(m_strDevId,
                    "Host", "SetAlarmStatus",
                    data);
            // Here the request is sent before changeState(1). The spinner and timeout still start
            // in the same main-thread call, before any reply can be handled.
            NetManage.getSingleton().reqTap(sndBuf, 41222);
            changeState(1);
        }
    };

    /**
     * Shared by the playback, source, effect, settings and back buttons. Because of that, the rate
     * limit below spans all of them, not each button separately.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        private final int MIN_CLICK_DELAY_TIME = 1000;    // 最小点击间隔
        private long s64LastClickTime = 0;

        @Override
        public void onClick(View view) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // A click counts only if more than 1000 ms passed since the last accepted click. For
            // example, clicks at 5000 and 5800 ms send one request; a third at 6001 ms is
            // accepted. Rejected clicks do not move the reference time.
            if (currentTime - s64LastClickTime <= MIN_CLICK_DELAY_TIME) {
                return;
            } else {
                s64LastClickTime = currentTime;
            }

            switch (view.getId()) {
                case R.id.ibtn_power: {
                    // Sends close when the last known state is on and open otherwise. With stale
                    // state, one press may repeat the current power state.
                    reqCtrlHiFi(m_hiFiHostInfo.isOpenPower ? HIFI_HOST_KEY_POWER_CLOSE : HIFI_HOST_KEY_POWER_OPEN);
                }
                break;
                case R.id.ibtn_last: {
                    reqCtrlHiFi(HIFI_HOST_KEY_LAST);
                }
                break;
                case R.id.ibtn_add_volume: {
                    reqCtrlHiFi(HIFI_HOST_KEY_ADD_VOLUME);
                }
                break;
                case R.id.ibtn_pause: {
                    reqCtrlHiFi(HIFI_HOST_KEY_PLAY);
                }
                break;
                case R.id.ibtn_volume_reduction: {
                    reqCtrlHiFi(HIFI_HOST_KEY_VOLUME_REDUCTION);
                }
                break;
                case R.id.ibtn_silent: {
                    reqCtrlHiFi(HIFI_HOST_KEY_SILENT);
                }
                break;
                case R.id.ibtn_next: {
                    reqCtrlHiFi(HIFI_HOST_KEY_NEXT);
                }
                break;
                case R.id.ibtn_search: {
                    reqCtrlHiFi(HIFI_HOST_KEY_SEARCH);
                }
                break;

                case R.id.ibtn_bluetooth: {
                    reqCtrlHiFi(HIFI_HOST_KEY_BLUETOOTH);
                }
                break;
                case R.id.ibtn_usb: {
                    reqCtrlHiFi(HIFI_HOST_KEY_USB);
                }
                break;
                case R.id.ibtn_radio: {
                    reqCtrlHiFi(HIFI_HOST_KEY_FM);
                }
                break;
                case R.id.ibtn_cd: {
                    reqCtrlHiFi(HIFI_HOST_KEY_VCD);
                }
                break;
                case R.id.ibtn_tv: {
                    reqCtrlHiFi(HIFI_HOST_KEY_TV);
                }
                break;
                case R.id.ibtn_recorder: {
                    reqCtrlHiFi(HIFI_HOST_KEY_AUX);
                }
                break;

                case R.id.ibtn_3d: {
                    reqCtrlHiFi(HIFI_HOST_KEY_3D);
                }
                break;
                case R.id.ibtn_sub: {
                    reqCtrlHiFi(HIFI_HOST_KEY_SUB);
                }
                break;

                // Passes the device id and the device type, parsed from the map's "DevType"
                // string, to the settings screen.
                case R.id.iv_setting:// 设置
                {
                    Intent intent = new Intent(MaHiFiHostCtrlNewActivity.this, MaHiFiHostSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                    startActivity(intent);
                }
                break;

                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Mutable snapshot of the unit. alarmStatus uses the UI codes 1 to 3, connectType and
     * soundEffects use the constants above, and gsm and wifi are signal levels picked into icons.
     */
    class HiFiHostInfo {
        int alarmStatus;      // 主机布防状态
        boolean isOpenPower;     // 电源开
        boolean isConnectSound;    // 是否连接好声卡
        boolean isPlay;        // 是否播放

        int connectType;       // 当前连接的音源类型
        int volume;            // 音量大小

        int soundEffects;
        boolean isSilent;      // 是否静音

        int gsm;
        int wifi;
    }

    /**
     * State 1 marks a request in flight: it shows the spinner and arms a single 15-second timeout.
     * State 2 hides the spinner and cancels the timeout. Other values do nothing.
     */
    private void changeState(int nState) {
        switch (nState) {
            case 1:// 正在操作
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();

                // Any earlier timer is cancelled first, so the timeout counts from the newest
                // request. A request at 0 s followed by one at 10 s times out at 25 s, not 15 s.
                stopTimeTask();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // A new Timer is needed each time because a cancelled Timer cannot schedule again.
                m_timer.schedule(m_timeoutTask, 1000 * 15);
                break;
            case 2:// 操作完成
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * Cancels and clears both fields. It does nothing when they are already null, so calling it
     * twice has no effect.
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

    /**
     * Runs on the Timer's own thread and only posts a message, leaving all UI work to m_handler on
     * the main thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // 请求超时
            m_handler.sendEmptyMessage(12287);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here; the field is set at construction
        // and never cleared.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        // Cancels a pending timeout so its task cannot post to the handler after the screen is
        // gone.
        if (m_timeoutTask != null) {
            stopTimeTask();
        }
        super.onDestroy();
    }
}
