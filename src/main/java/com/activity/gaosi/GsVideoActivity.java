/*
 * Shows live video from one camera channel, with controls for audio, push-to-talk, stream quality,
 * privacy cover, screenshots, fullscreen, playback and Wi-Fi setup. The channel comes from
 * ShotScreenManage at the position passed in the intent. If no position is passed, the intent's
 * device data is turned into a single "CH1" entry for a direct IPC connection. onResume builds the
 * RealView plus a TalkBack (direct IPC) or a Speaker (otherwise), takes the wake lock and starts
 * the accelerometer. onStop tears all of these down again, so each visible period starts with
 * fresh objects. NetManage replies arrive on m_handler, and accelerometer readings release an
 * orientation that the fullscreen button forced.
 */
package com.activity.gaosi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.SettingDeviceWifiActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.RealView;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Implements SensorEventListener so tilt can undo a forced orientation, and PermissionInterface so
 * PermissionHelper can ask this activity for its permission list and request code and report back
 * to it.
 */
public class GsVideoActivity extends MaBaseActivity implements SensorEventListener, PermissionInterface {

    /**
     * True while the default stream from startRealPlay is playing, so the next sharpness press
     * switches to startRealPlayMain. createVideoView sets it back to true for every new view.
     */
    private boolean m_bIsSmooth = true;
    /**
     * Mirrors whether RealView audio is open. createTalkBack starts it at false, and the
     * push-to-talk handler reads it to decide whether to close or reopen audio.
     */
    private boolean m_bIsOpenAudio = true;
    /**
     * Written only by changeOrientation and onConfigurationChanged. The fullscreen button and
     * setSensorOrientation read it.
     */
    private boolean m_bIsLandscape;

    private RealView m_realView;
    private Timer m_timer;
    private Button m_btnSharpness;
    private LinearLayout m_llVideoFrame;
    /**
     * Channel info taken from ShotScreenManage at m_s32Position. It supplies the title, the
     * RealView/Speaker net info and the channel number for SetChCover.
     */
    private StructChInfo m_stChInfo;
    /**
     * A value of -1 from the intent selects the direct IPC path, which then sets it to 0, the
     * index of the single entry it adds.
     */
    private int m_s32Position;
    /**
     * Current hide task and its timer. setHiddenTime and HiddenTask replace or clear both under
     * the activity's monitor.
     */
    private HiddenTask m_task;
    private ImageView m_ivFullScreen;
    private ImageView m_ivAudio;
    private ImageView m_ivCover;
    private TextView m_tvCover;
    private ImageView m_ivSpeaker;
    private LinearLayout m_layoutBottom;
    private LinearLayout m_titleBar;
    private TalkBackDialog m_dialogTalkback;
    /**
     * Recreated on every onResume and cancelled in onStop. A cancelled Timer or an already
     * scheduled TimerTask cannot be scheduled again.
     */
    private Timer m_taskTimer;
    private TaskStop m_taskStop;
    private SensorManager m_sensorManager;
    private Sensor m_accelerometer;
    /**
     * Created in onCreate, acquired in onResume and released in onStop.
     */
    private PowerManager.WakeLock m_wakeLock;
    private TalkBack m_talkBack;
    private RelativeLayout m_layoutVideoCtrl;
    /**
     * Device type and id are set only on the direct IPC path. The Wi-Fi button and the IPC
     * branches of talk and cover use them.
     */
    private long m_s64DevType;
    private String m_strDevId;
    /**
     * Chooses TalkBack or Speaker for the speaker button, and setPtz or a SetChCover request for
     * the cover button.
     */
    private boolean m_bIsIpc;
    private Speaker m_speaker;
    /**
     * Cover state toggled by the iv_cover button before setChIpcCover sends it.
     */
    private boolean m_bIsShelter;
    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while video shows. onConfigurationChanged applies the flag again
        // after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SENSOR lets the screen follow the device. The fullscreen button later forces a
        // sensor-limited portrait or landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here, tagged with the class's simple name. It is acquired in onResume.
        m_wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                getClass().getSimpleName());
        setContentView(R.layout.activity_gs_video);

        setBackButton();
        // NetManage delivers replies to m_handler, which acts only on SetChCover. onResume
        // registers it again.
        NetManage.getSingleton().registerHandler(m_handler);

        Intent intent = getIntent();
        // The -1 default, used when the extra is absent, marks a direct IPC connection.
        m_s32Position = intent.getIntExtra("IT_DATA_KEY", -1);
        if (m_s32Position == -1) {//ipc直连
            // The list is cleared and gets the single "CH1" entry, so index 0 below refers to this
            // device.
            ShotScreenManage.getSingleton().clear();
            HashMap<String, String> hmData = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
            m_strDevId = hmData.get("DevId");
            m_s64DevType = XmlDevice.changeStrToS64(hmData.get("DevType"));
            SingleShotScreen shotScreen = new SingleShotScreen();
            StructNetInfo netInfo = new StructNetInfo();
            // The connection is addressed by the stored registration address and port, the
            // logged-in account, the device id and channel 0.
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());
            netInfo.setId(m_strDevId);
            netInfo.setCh(0);
            StructChInfo chInfo = new StructChInfo();
            chInfo.setNetInfo(netInfo);
            chInfo.setStatus("1");
            chInfo.setName(hmData.get("DevAlias"));
            shotScreen.setChInfo(chInfo);
            shotScreen.setHandler(new Handler());
            shotScreen.setStatus("1");
            ShotScreenManage.getSingleton().add("CH1", shotScreen);
            // The Wi-Fi setup button is given a listener and made visible only on this path.
            Button btnWifi = ButtonUtil.setButtonListener(GsVideoActivity.this, R.id.btn_wifi, m_onClickListener);
            btnWifi.setVisibility(View.VISIBLE);//ipc的wifi配置按钮显示出来
            m_s32Position = 0;
            NetManage.getSingleton().setDeviceId(m_strDevId);
            // Same call that setChIpcCover(false) makes for IPC, so the cover starts off.
            NetManage.getSingleton().setPtz(0, 1);
            m_bIsIpc = true;
        }
        // Both paths read the channel from the manager here. On the non-IPC path the caller's
        // position must index an existing entry.
        m_stChInfo = ShotScreenManage.getSingleton().get(m_s32Position).getChInfo();
        setTitle(m_stChInfo.getName());
        initViews();

        m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Asks at start for the permissions listed in getPermissions. setShotScreen asks again
        // later if storage is still missing.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    /**
     * Created while the activity is built on the main thread, so HiddenTask, which runs on a timer
     * thread, can post here to hide the controls from the main thread.
     */
    private Handler m_handlerHidden = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_layoutVideoCtrl.setVisibility(View.GONE);
            return false;
        }
    });

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        m_ivAudio = (ImageView) findViewById(R.id.iv_audio);
        m_ivAudio.setOnClickListener(m_onClickListener);
        m_ivFullScreen = (ImageView) findViewById(R.id.iv_fullScreen);
        m_ivFullScreen.setOnClickListener(m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_shotScreen, m_onClickListener);
        m_ivCover = (ImageView) findViewById(R.id.iv_cover);
        m_ivCover.setOnClickListener(m_onClickListener);
        m_tvCover = (TextView) findViewById(R.id.tv_cover);
        m_btnSharpness = (Button) findViewById(R.id.btn_sharpness);
        m_btnSharpness.setOnClickListener(m_onClickListener);
        m_ivSpeaker = (ImageView) findViewById(R.id.iv_speaker);
        m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_llVideoFrame = (LinearLayout) findViewById(R.id.layout_video);
        m_dialogTalkback = new TalkBackDialog(this);
        m_layoutVideoCtrl = (RelativeLayout) findViewById(R.id.layout_video_ctrl);
        ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);

        // Push-to-talk. ACTION_DOWN starts talking and ACTION_UP or ACTION_CANCEL ends it. For
        // IPC, video audio is closed while held if it was open, and on release it is reopened
        // whenever the flag is false.
        m_ivSpeaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_bIsIpc) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_talkBack.setSilent(true);
                            m_dialogTalkback.show();
                            if (m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                            }
                            m_talkBack.play();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            m_talkBack.setSilent(false);
                            m_dialogTalkback.dismiss();
                            if (!m_bIsOpenAudio) {
                                videoCtrlAudio(m_bIsOpenAudio);
                            }
                            break;
                    }
                } else {
                    // Non-IPC path: RealView is muted while the Speaker plays, and the talk dialog
                    // is shown for as long as the finger is down.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            m_realView.setSilent(true);
                            m_speaker.play();
                            m_dialogTalkback.show();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            m_speaker.stop();
                            m_dialogTalkback.dismiss();
                            m_realView.setSilent(false);
                            break;
                    }
                }
                // Consuming every event keeps this view receiving the gesture, so ACTION_UP and
                // ACTION_CANCEL arrive here.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registered on each resume so NetManage replies reach this handler again after the
        // activity returns.
        NetManage.getSingleton().registerHandler(m_handler);
        if (m_wakeLock != null) {
            if (!m_wakeLock.isHeld()) {
                m_wakeLock.acquire();
            }
        }
        // Fresh task and timer are needed before createVideoView, which schedules m_taskStop on
        // m_taskTimer.
        m_taskStop = new TaskStop();
        m_taskTimer = new Timer(true);
        createVideoView();
        // The talk component is chosen by connection type. onStop destroys the matching one.
        if (m_bIsIpc) {
            createTalkBack();
        } else {
            createSpeaker();
        }
        // Sets the flag, bars and fullscreen icon from the current configuration, which may have
        // changed while the activity was stopped.
        changeOrientation();
        // Listener lives from onResume to onStop, so tilt is only tracked while the activity is
        // visible.
        m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * One-shot task scheduled 2000 ms after createVideoView. It runs on the timer thread and turns
     * the RealView border off.
     */
    private class TaskStop extends TimerTask {
        @Override
        public void run() {
            m_realView.setShowBorder(false);
            if (m_taskStop != null) {
                m_taskStop.cancel();
            }
        }
    }

    /**
     * The argument is the current state: true closes audio and clears the flag, false opens it and
     * sets the flag. The audio icon is not changed here.
     */
    private void videoCtrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_realView.closeAudio();
            m_bIsOpenAudio = false;
        } else {
            m_realView.openAudio();
            m_bIsOpenAudio = true;
        }
    }

    /**
     * talkback对讲
     */
    private void createTalkBack() {
        // In IPC mode the flag starts false, after createVideoView has already run in onResume.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(5);
        // Uses the same registration address, port and account as the intent path, keyed by the
        // device id, with no channel set.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        stNetInfo.setName(MaApplication.getAccount());
        stNetInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(stNetInfo);
    }

    /**
     * Stops before destroying, and nulls the field so a later call does nothing.
     */
    private void destroyTalkBack() {
        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
    }

    /**
     * m_bIsLandscape is true in landscape. The fullscreen button and setSensorOrientation read
     * it.
     */
    private void changeOrientation() {
        // Reads the current resource configuration, because no configuration change is being
        // delivered at this point.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            m_titleBar.setVisibility(View.GONE);
            m_layoutBottom.setVisibility(View.GONE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_lessen));
            m_bIsLandscape = true;
        } else {
            m_titleBar.setVisibility(View.VISIBLE);
            m_layoutBottom.setVisibility(View.VISIBLE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_full_screen));
            m_bIsLandscape = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Mirrors onResume: the talk component goes first, then the video view, timers, sensor
        // listener and wake lock.
        if (m_bIsIpc) {
            destroyTalkBack();
        } else {
            destroySpeaker();
        }
        destroyVideoView();
        // Cancelling the task and timer keeps TaskStop from running against m_realView after
        // destroyVideoView has set it to null.
        if (m_taskStop != null) {
            m_taskStop.cancel();
        }
        if (m_taskTimer != null) {
            m_taskTimer.cancel();
        }
        m_sensorManager.unregisterListener(this);
        if (m_wakeLock != null) {
            if (m_wakeLock.isHeld()) {
                m_wakeLock.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The sensor listener is also removed in onStop.
        m_sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_fullScreen://全屏
                    // Forces the opposite orientation, limited by the sensor.
                    // onConfigurationChanged then sets the request back to SENSOR.
                    if (m_bIsLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    break;
                case R.id.iv_audio:
                    setAudio();
                    break;
                case R.id.iv_shotScreen:
                    setShotScreen();
                    break;
                case R.id.iv_cover:
                    // The flag is flipped and the icon and text updated first, then the new value
                    // is sent to the device.
                    if (m_bIsShelter) {
                        m_bIsShelter = false;
                        m_ivCover.setBackground(getResources().getDrawable(R.drawable.video_no_screen));
                        m_tvCover.setText(getResources().getString(R.string.camera_show));
                    } else {
                        m_bIsShelter = true;
                        m_ivCover.setBackground(getResources().getDrawable(R.drawable.video_lock_screen));
                        m_tvCover.setText(getResources().getString(R.string.camera_show_no));
                    }
                    setChIpcCover(m_bIsShelter);
                    break;
                case R.id.btn_sharpness:
                    setVideoStatus();
                    break;
                case R.id.btn_record:
                    // Opens playback for the same channel index that this activity uses.
                    Intent intent = new Intent(GsVideoActivity.this, MaReplayTimeSeekActivity.class);
                    intent.putExtra("Position", m_s32Position);
                    startActivity(intent);
                    break;
                case R.id.btn_wifi:
                    Intent wifiIntent;
                    // A106 types open SettingDeviceWifiActivity with id and type extras. Other
                    // types need the CMS user and device id set on NetManage before
                    // SettingDeviceWifiActivity opens with the id.
                    if (DeviceUtil.checkIsA106(m_s64DevType)) {
                        wifiIntent = new Intent(GsVideoActivity.this, SettingDeviceWifiActivity.class);
                        wifiIntent.putExtra("IT_DEV_ID", m_strDevId);
                        wifiIntent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    } else {
                        StructCmsUserInfo cmsUserInfo = new StructCmsUserInfo();
                        cmsUserInfo.setUserId(MaApplication.getAccount());
                        NetManage.getSingleton().setCmsUserInfo(cmsUserInfo);
                        NetManage.getSingleton().setDeviceId(m_strDevId);
                        wifiIntent = new Intent(GsVideoActivity.this, SettingDeviceWifiActivity.class);
                        wifiIntent.putExtra("IT_DEV_ID", m_strDevId);
                    }
                    startActivity(wifiIntent);
                    break;
            }
        }
    };

    /**
     * 视频质量切换
     */
    private void setVideoStatus() {
        // m_bIsSmooth true means this press switches to the main stream (startRealPlayMain).
        // Otherwise it switches back to startRealPlay. The current stream is stopped before the
        // other starts.
        if (m_bIsSmooth) {
            // Both branches force audio on, so the icon and m_bIsOpenAudio read "on" after every
            // quality switch.
            setSoundOn();
            m_realView.stopPlayReal();
            m_realView.startRealPlayMain();
            m_btnSharpness.setText(R.string.video_standard);
            Toast.makeText(this, "已切换至标准播放", Toast.LENGTH_SHORT).show();
        } else {
            setSoundOn();
            m_realView.stopPlayReal();
            m_realView.startRealPlay();
            m_btnSharpness.setText(R.string.video_smooth);
            Toast.makeText(this, "已切换至流畅播放", Toast.LENGTH_SHORT).show();
        }
        // The flag is flipped after either branch, so presses alternate between the main and
        // default streams.
        m_bIsSmooth = !m_bIsSmooth;
    }

    private void setAudio() {
        // Does nothing unless video is playing. Turning audio off updates the icon and flag here,
        // while turning it on goes through setSoundOn.
        if (m_realView.isPlay()) {
            if (m_bIsOpenAudio) {
                m_realView.closeAudio();
                m_ivAudio.setBackground(getResources().getDrawable(R.drawable.video_sound_off));
                m_bIsOpenAudio = false;
            } else {//开声音
                setSoundOn();
            }
        }
    }

    /**
     * Opens RealView audio and sets the icon and flag together, so the three stay consistent.
     */
    private void setSoundOn() {
        m_realView.openAudio();
        m_ivAudio.setBackground(getResources().getDrawable(R.drawable.video_sound_on));
        m_bIsOpenAudio = true;
    }

    private void setShotScreen() {
        // Screenshots need playing video and storage permission. Without permission it only asks
        // again, and the user must press once more after granting it.
        if (m_realView.isPlay()) {
            if (PermissionUtil.isHasStoragePermission(this)) {
                m_realView.shotScreen();
                FileUtil.getImage();
            } else {
                mPermissionHelper.requestPermissions();
            }
        }
    }

    /**
     * Each NetManage message is cast to StructDocument, and its last label names the command. For
     * example, labels ending in "SetChCover" are parsed, and a tip shows only when "En" is true,
     * while a disable reply shows nothing.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            StructDocument stDocument = (StructDocument) message.obj;
            String[] strFouctionNames = stDocument.getArrayLabels();
            //服务信令回调监听
            if ("SetChCover".equals(strFouctionNames[strFouctionNames.length - 1])) {
                Document sData = stDocument.getDocument();
                HashMap<String, String> hmData = XmlDevice.parseThird(sData);
                boolean bIsEnable = XmlDevice.getBolValue(hmData.get("En"));//遮蔽状态
                if (bIsEnable) {
                    ToastUtil.showTips("遮蔽成功");
                }
            }
            return false;
        }
    });

    /**
     * 通道遮蔽
     *
     * @param bIsShelter 是否遮蔽
     */
    private void setChIpcCover(boolean bIsShelter) {
        // Direct IPC sends setPtz with 2 when covering and 1 when uncovering, setting the device
        // id first. Other devices get an XML SetChCover request with the channel and enable flag,
        // sent through reqTap.
        if (m_bIsIpc) {
            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().setPtz(0, bIsShelter ? 2 : 1);
        } else {
            HashMap<String, String> hmData = new HashMap<String, String>();
            // Ch comes from the channel's net info. The request is addressed to that channel's id
            // with the "Nvr" label.
            hmData.put("Ch", XmlDevice.setS32Value(m_stChInfo.getNetInfo().getCh()));
            hmData.put("En", XmlDevice.setBolValue(bIsShelter));
            byte[] sData = XmlDevice.setSimplePara(m_stChInfo.getNetInfo().getId(),
                    "Nvr", "SetChCover", hmData);
            NetManage.getSingleton().reqTap(sData, 41222);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Same bar, icon and flag changes as changeOrientation, plus hiding or showing the status
        // bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏

            m_titleBar.setVisibility(View.GONE);
            m_layoutBottom.setVisibility(View.GONE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_lessen));
            m_bIsLandscape = true;
            hideBar();
        } else {
            m_titleBar.setVisibility(View.VISIBLE);
            m_layoutBottom.setVisibility(View.VISIBLE);
            m_ivFullScreen.setBackground(getResources().getDrawable(R.drawable.video_full_screen));
            m_bIsLandscape = false;
            showBar();
        }
        // Returns to SENSOR after each rotation, so an orientation forced by the button does not
        // stay locked.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Clears the no-limits layout flag and applies keep-screen-on again after the rotation.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    // 显示状态栏
    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the FULLSCREEN bit and keeps the other window flags.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    // 隐藏状态栏
    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Sets only the FULLSCREEN bit, ORed into the existing flags.
        attr.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    private void createVideoView() {
        // A new view starts on the default stream, so the label and m_bIsSmooth are reset to match
        // it.
        m_btnSharpness.setText(R.string.video_smooth);
        m_bIsSmooth = true;
        m_realView = new RealView(this);
        m_realView.setShowBorder(false);
        m_realView.setNetInfo(m_stChInfo.getNetInfo());
        // Schedules this resume's fresh TaskStop to turn the border off after 2000 ms.
        m_taskTimer.schedule(m_taskStop, 2000);
        m_realView.setPtzCtrl(true);
        // Shows the control bar and starts its 5-second hide timer.
        showVideoCtrlBar();
        // Before playback starts, the cover is turned off on the device.
        if (!m_realView.isPlay()) {
            setChIpcCover(false);
            m_realView.startRealPlay();
        }
        // Tapping the video shows the controls again and restarts the hide timer.
        m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32CameraId) {
                showVideoCtrlBar();
            }
        }, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_realView.setLayoutParams(params);
        // The view fills the video frame. destroyVideoView removes it again.
        m_llVideoFrame.addView(m_realView, params);
    }

    /**
     * Stops playback if running, destroys and nulls the view, then empties the frame. The null
     * check makes a repeated call harmless.
     */
    private void destroyVideoView() {
        if (m_realView != null) {
            if (m_realView.isPlay()) {
                m_realView.stopPlayReal();
            }
            m_realView.destroy();
            m_realView = null;
            m_llVideoFrame.removeAllViews();
        }
    }

    /**
     * 创建说话监听
     */
    private void createSpeaker() {
        // The Speaker uses the same channel net info as the RealView.
        m_speaker = new Speaker(this);
        m_speaker.setNetInfo(m_stChInfo.getNetInfo());
    }

    private void destroySpeaker() {
        if (m_speaker != null) {
            m_speaker.stop();
            m_speaker.destroy();
        }
        // The icon is reset to "sound on" even when there is no speaker.
        m_ivAudio.setBackground(getResources().getDrawable(R.drawable.video_sound_on));
    }

    /**
     * 显示 遮盖布
     */
    void showVideoCtrlBar() {
        // Every call shows the bar and restarts the countdown.
        m_layoutVideoCtrl.setVisibility(View.VISIBLE);
        setHiddenTime();
    }

    /**
     * 隐藏 遮盖布
     */
    private synchronized void setHiddenTime() {
        // Cancels any pending task and timer before scheduling a new one, so only the latest call
        // hides the bar. For example, taps at 0 s and 3 s hide it at 8 s. This method is
        // synchronized on the activity, the same monitor HiddenTask locks.
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, 5000);
    }

    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (GsVideoActivity.this) {
                // A task that a later setHiddenTime replaced may already be running. This identity
                // check makes it return without hiding.
                if (m_task != this) {
                    return;
                }
                // Posted to m_handlerHidden so the view is changed on the main thread instead of
                // this timer thread.
                m_handlerHidden.sendMessage(new Message());
                m_task = null;
                // The timer held only this one task, so it is cancelled and cleared after the task
                // fires.
                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored, and only readings are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are in m/s². For example, x=9.5, y=1.0 reports landscape (1), and x=1.0, y=9.6
        // reports portrait (0). A reading of x=5, y=5 matches neither, so nothing changes.
        float x = Math.abs(event.values[0]);
        float y = event.values[1];
        if (x >= 7.0f) {
            setSensorOrientation(1);
        } else if (y >= 8.0f) {
            setSensorOrientation(0);
        }
    }

    /**
     * 1 = landscape, 0 = portrait. The request is only reset to SENSOR when the sensed pose
     * differs from m_bIsLandscape. This releases an orientation that the fullscreen button
     * forced.
     */
    public void setSensorOrientation(int orientation) {
        // Only a mismatch acts. For example, with m_bIsLandscape false and the device held
        // sideways, the request goes back to SENSOR so the screen can rotate.
        if (orientation == 1 && !m_bIsLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (orientation == 0 && m_bIsLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles its own request's results. Results for any other request go to super.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // The storage permissions are the ones setShotScreen checks. RECORD_AUDIO is requested in
        // the same batch.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Fixed request code returned to PermissionHelper through PermissionInterface.
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }
}
