/*
 * Runs a live video screen for one door-access device, with six channels, two-way talk, door
 * unlock, recording, snapshots, stream switching, PTZ and full screen. onCreate reads the device
 * and door ids from the intent, registers one ShotScreenManage entry per channel, binds the
 * buttons and asks for permissions. onResume and a screen-on broadcast build the VideoBaseView
 * array, both fragments and the Speaker, while onStop and screen-off tear them down again;
 * m_bIsCreateVideo records which state holds. Button icons and the control bar change only through
 * messages to m_handlerUI, and a Timer thread posts there to hide the bar. m_s32ChSelect is the
 * shared index into m_arrayVideoView that every control acts on.
 */
package com.activity.defense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.gaosi.ShotScreenManage;
import com.activity.gaosi.SingleShotScreen;
import com.activity.gaosi.Speaker;
import com.activity.gaosi.StructChInfo;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.AccessUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * PermissionHelper is built with this activity as both its context and its PermissionInterface, so
 * the getters and callbacks at the end of the class serve that helper.
 */
public class MaSmartAccessAlarmVideoActivity extends MaBaseVideoActivity implements PermissionInterface {

    /**
     * Message codes handled only by m_handlerUI's switch; each selects one icon or visibility
     * change, and the two PTZ codes also set m_bIsOpenPtz.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;

    /**
     * The pending bar-hide task and its timer; both are replaced under the activity's monitor by
     * setHiddenTime and cleared by the task itself once it fires.
     */
    private HiddenTask m_task;
    private Timer m_timer;

    private LinearLayout m_titleBar;
    private LinearLayout m_layoutVideoCtrl;
    private FrameLayout m_flTalkback, m_flCtrl;
    private TextView tvAnswer;

    private String m_strDevId;
    private String m_strDoorId;
    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnVideoRecord;
    private Button m_btnVideoPtz;
    private Button m_btnVideoScreen;
    private Button m_btnVideoStream;
    /**
     * Window index of the last first tap, kept by onDoublePressed and copied into m_s32ChSelect by
     * changeFragment.
     */
    private int m_s32TapChannel;
    /**
     * m_s32Chs is set to 6 in onCreate and sizes the view array and the shot-screen list;
     * m_s32ChSelect indexes m_arrayVideoView and must stay in 0..m_s32Chs-1.
     */
    private int m_s32Chs, m_s32ChSelect;

    private Speaker m_speaker;
    private MaRealMultiFragment m_realMultiFragment;
    private MaRealSingleFragment m_realSingleFragment;
    private VideoBaseView[] m_arrayVideoView;
    private ReceiveBroadCast m_receiveBroadCast;

    /**
     * True from createVideoAndTalk until destroyVideoAndTalk, so onResume and the screen-on
     * broadcast never build a second set of views and speaker.
     */
    private boolean m_bIsCreateVideo;
    private boolean m_bIsOpenAudio;
    private boolean m_bIsLandScape;
    private boolean m_bIsSmooth;
    private boolean m_bIsOpenPtz;
    private boolean m_bIsMultiMode;
    /**
     * Set in onResume and cleared in onStop, so a screen-on broadcast rebuilds video only while
     * the activity is in the foreground.
     */
    private boolean m_bIsResumed;
    /**
     * Time in milliseconds of the last tap that opened a double-tap window.
     */
    private long m_tapPressedTime;

    /**
     * Acquired in onResume and released in onStop.
     */
    private PowerManager.WakeLock m_wakeLock;
    private PermissionHelper mPermissionHelper;

    /**
     * Given to every SingleShotScreen that initShotScreen registers.
     */
    private Handler m_handlerVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    });

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this window is visible; onConfigurationChanged applies the
        // flag again after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen at full brightness while held, and
        // ON_AFTER_RELEASE resets the user-activity timer on release so the screen does not go
        // dark at once.
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        setContentView(R.layout.activity_ma_smart_access_alarm_video);

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);
        Intent intent = getIntent();
        // The device id is used for the title, for every channel's net info and by getDevId and
        // getDevName; the door id is only sent with the unlock request.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strDoorId = intent.getStringExtra("IT_DATA_KEY");

        // Fixed channel count; initShotScreen below reads it together with m_strDevId, so both
        // must be set before that call.
        m_s32Chs = 6;

        setTitle(m_strDevId);
        setBackButton();
        initShotScreen();

        // 加载视频控制按钮
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);

        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_hangup, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_open_door, m_onClickListener);
        tvAnswer = (TextView) ViewUtil.setViewListener(this, R.id.tv_answer, m_onClickListener);

        // These messages are queued on the main looper and handled after onCreate returns, when
        // the buttons are already bound; showing the bar also starts its 5 s hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        // Registered once here and unregistered in onDestroy, so screen events still arrive while
        // the activity is stopped.
        registerReceiver();

        mPermissionHelper = new PermissionHelper(this, this);
        // Results come back through onRequestPermissionsResult, which hands them to this helper
        // first.
        mPermissionHelper.requestPermissions();
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click, hang-up, answer and unlock included, is dropped while m_arrayVideoView
            // is null or empty, which is before onResume builds it and after onStop or screen-off
            // tears it down.
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) return;
            switch (view.getId()) {

                // 停止
                case R.id.btn_stop:
                    // Each control click shows the bar again and restarts its hide countdown.
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The button toggles on the selected channel's current play state, and the
                    // icon is queued to match.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;

                // 云台
                case R.id.btn_ptz:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsOpenPtz)
                        closePtz();
                    else
                        openPtz();
                    // The flag is set here at once; the VIDEO_PTZ_START or VIDEO_PTZ_STOP message
                    // that openPtz or closePtz queued later sets the same value.
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;

                // 录像
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Recording toggles only on a channel that is playing; the icon and tip follow
                    // the new state.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        if (m_arrayVideoView[m_s32ChSelect].isRecord()) {
                            m_arrayVideoView[m_s32ChSelect].stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            ToastUtil.showTips(R.string.video_take_video_finish);
                        } else {
                            m_arrayVideoView[m_s32ChSelect].startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            ToastUtil.showTips(R.string.video_start_replay_local);
                        }
                    }
                    break;

                // 抓图
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;

                // 切换清晰度
                case R.id.tv_video_stream:
                    changeVideoStream();
                    break;

                // 全屏
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // m_bIsLandScape is kept by onConfigurationChanged and createVideoView, so the
                    // same button both enters and leaves full screen.
                    if (m_bIsLandScape)
                        exitFullScreen();
                    else
                        enterFullScreen();
                    break;

                // 声音
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // ctrlAudio receives the current audio state and switches to the other one.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay())
                        ctrlAudio(m_bIsOpenAudio);
                    break;

                // 关闭
                case R.id.iv_close:
                    // Closing the talk panel brings back the answer button, stops the speaker and
                    // passes true to ctrlAudio, which mutes the selected channel.
                    m_flTalkback.setVisibility(View.INVISIBLE);
                    tvAnswer.setVisibility(View.VISIBLE);
                    // The speaker only exists while the video set is built.
                    if (m_bIsCreateVideo) {
                        m_speaker.stop();
                        ctrlAudio(true);
                    }
                    break;

                // 挂断
                case R.id.tv_hangup:
                    finish();
                    break;

                // 开锁
                case R.id.tv_open_door:
                    // The request is given m_handlerCtrl, the handler that parses replies below.
                    AccessUtil.getSingleton().reqDialOpenDoor(m_handlerCtrl, m_strDoorId);
                    break;

                // 接听
                case R.id.tv_answer:
                    // Answering shows the talk panel, points the speaker at the net info of the
                    // ShotScreenManage entry at the selected index, starts it and opens the
                    // channel's audio with ctrlAudio(false).
                    m_flTalkback.setVisibility(View.VISIBLE);
                    tvAnswer.setVisibility(View.GONE);
                    if (m_bIsCreateVideo) {
                        m_speaker.setNetInfo(ShotScreenManage.getSingleton().get(m_s32ChSelect).getChInfo().getNetInfo());
                        m_speaker.play();
                        ctrlAudio(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private Handler m_handlerCtrl = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // message.obj is read as a String; a null or empty result returns before any parsing.
            String result = (String) message.obj;
            LogUtil.e("handleMessage result:" + result);
            if (TextUtils.isEmpty(result))
                return false;

            switch (message.what) {
                // 开门结果
                case 4661:
                    try {
                        // Expects a body like {"response":{"ret":n}}: ret 0 shows the success tip,
                        // -1 shows the fixed text below and any other value the failure tip.
                        // Malformed JSON or missing keys land in the catch, which only prints the
                        // trace, so no tip appears.
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonProperty = json.getJSONObject("response");
                        int ret = jsonProperty.getInt("ret");
                        switch (ret) {
                            case 0:
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                break;
                            case -1:
                                ToastUtil.showTips("\u60a8\u6ca1\u6709\u5f00\u95e8\u6743\u9650");
                                break;
                            default:
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * bIsOpenAudio is the audio state being left: true mutes the current channel and false opens
     * its audio. m_arrayVideoView must exist and m_s32ChSelect must be in range.
     */
    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_arrayVideoView[m_s32ChSelect].setSilent(true);
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            m_arrayVideoView[m_s32ChSelect].setSilent(false);
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * Clears the ShotScreenManage singleton, then adds one entry per channel named by its 1-based
     * number with a 0-based channel index: i = 0 gives name "CH1" and setCh(0), up to "CH6" with
     * setCh(5). Each entry gets the registration address, port and account from the app settings
     * and status "1".
     */
    private void initShotScreen() {
        int i;
        String strName;

        ShotScreenManage.getSingleton().clear();

        for (i = 0; i < m_s32Chs; i++) {
            strName = "CH" + (i + 1);
            SingleShotScreen shotScreen = new SingleShotScreen();
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());
            netInfo.setId(m_strDevId);
            netInfo.setCh(i);

            StructChInfo ch = new StructChInfo();
            ch.setNetInfo(netInfo);
            ch.setStatus("1");
            ch.setName(strName);
            shotScreen.setChInfo(ch);
            shotScreen.setHandler(m_handlerVideo);
            shotScreen.setStatus("1");
            ShotScreenManage.getSingleton().add(strName, shotScreen);

            NetManage.getSingleton().setDeviceId(m_strDevId);
        }
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at run time, so one receiver
     * takes those two actions and the video play-state broadcast; the inner call is the Context
     * overload taking a filter.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, intentFilter);
    }

    /**
     * Views are built before the talkback so the speaker starts alongside them; the flag is set
     * last.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isHeld is checked so a resume that follows a pause without a stop does not acquire the
        // lock twice.
        if (m_wakeLock != null && !m_wakeLock.isHeld())
            m_wakeLock.acquire();

        m_bIsResumed = true;
        // After a pause without a stop the views still exist, and this check keeps a second set
        // from being built.
        if (!m_bIsCreateVideo)
            createVideoAndTalk();
    }

    @Override
    protected void onStop() {
        // Cleared first so a screen-on broadcast that arrives after this point does not rebuild
        // the video while stopped.
        m_bIsResumed = false;
        if (m_wakeLock != null && m_wakeLock.isHeld())
            m_wakeLock.release();

        if (m_bIsCreateVideo)
            destroyVideoAndTalk();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        if (m_receiveBroadCast != null)
            unregisterReceiver(m_receiveBroadCast);
        super.onDestroy();
    }

    private void showBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Read-modify-write on the window attributes clears only FLAG_FULLSCREEN, showing the
        // status bar and keeping every other flag.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    private void hideBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Setting FLAG_FULLSCREEN the same way hides the status bar without touching other flags.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the control frame and title bar, swaps the full-screen icon and hides
        // the status bar; any other orientation undoes all four.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        // Orientation goes back to the sensor after each change, then the layout flag is cleared
        // and keep-screen-on applied again before the base class handles the change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    private Handler m_handlerCh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries a channel index here, not a message code; the single fragment shows
            // that page and the control bar, the multi fragment only marks the window.
            m_s32ChSelect = msg.what;
            if (m_bIsMultiMode)
                m_realMultiFragment.setSelect(m_s32ChSelect);
            else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }
            // Audio and play icons are reset to closed and stopped for the newly selected channel.
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            return false;
        }
    });

    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main looper, which lets HiddenTask post from its Timer thread.
            switch (msg.what) {
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts the 5000 ms countdown, so the bar hides 5 s after the
                    // last message that showed it.
                    setHiddenTime(5000);//5s后隐藏
                    break;
                case VIDEO_PTZ_START:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    // Keeps m_bIsOpenPtz in step with the PTZ icon.
                    m_bIsOpenPtz = true;
                    break;
                case VIDEO_PTZ_STOP:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 消息接收类
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the three actions checked below.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen off tears streams down even while this activity is in the foreground.
                // Screen on rebuilds them while the activity is resumed.
                if (!m_bIsCreateVideo && m_bIsResumed)
                    createVideoAndTalk();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo)
                    destroyVideoAndTalk();
            } else if (action.equals(VideoBaseView.BROADCAST_FLAG)) {
                // A play-state broadcast without this extra counts as stopped.
                boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (bIsPlay)
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                else
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            }
        }
    }

    /**
     * 切换清晰度
     */
    private void changeVideoStream() {
        // m_bIsSmooth is true after createVideoView, so the first click stops the selected
        // channel, restarts it with startRealPlayMain, sets the label to video_standard and clears
        // the flag; the next click restarts with startRealPlay. Either way the channel plays
        // afterwards, even if it was stopped.
        if (m_bIsSmooth) {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        m_bIsSmooth = !m_bIsSmooth;
    }

    private void changeFragment() {
        if (m_bIsMultiMode) {
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved, without throwing.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_video, m_realSingleFragment)
                    .commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {
            // PTZ lives on the single fragment, so it is closed before the multi view replaces it.
            if (m_bIsOpenPtz) closePtz();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_video, m_realMultiFragment)
                    .commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
        m_s32ChSelect = m_s32TapChannel;
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    private void closePtz() {
        // Both PTZ setters on the single fragment are switched together; the icon and flag follow
        // through VIDEO_PTZ_STOP.
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    private void openPtz() {
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press acts; key repeats are ignored, and in landscape back leaves
        // full screen instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape)
                exitFullScreen();
            else
                finish();
        }
        return false;
    }

    @Override
    public void setSelectCh(int select) {
        // Updates the index without touching any icon or fragment.
        m_s32ChSelect = select;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public int getVideoChs() {
        return m_s32Chs;
    }

    @Override
    public String getDevName() {
        return m_strDevId;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    private void createVideoView() {
        // Every build starts with PTZ off and the smooth flag set, whatever the last set of views
        // had.
        m_bIsOpenPtz = false;
        m_bIsSmooth = true;

        // A new array and new fragments are made on every build, so references kept from before
        // onStop or screen-off are not reused.
        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_s32Chs; i++) {
            m_arrayVideoView[i] = new VideoView(this);
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());
            // Same net info fields as initShotScreen, plus type 5 and the channel index; the
            // listener is registered with window number i.
            netInfo.setType(5);
            netInfo.setId(m_strDevId);
            netInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(netInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int s32OprType, int s32WindowNum) {
                    // Only CMD_PLAY_CLICK is treated as a tap.
                    if (s32OprType == VideoBaseView.CMD_PLAY_CLICK) {
                        // A second tap on the same window within the double-tap window swaps
                        // single and multi view; any other tap selects that window in the current
                        // view.
                        if (onDoublePressed(s32WindowNum)) {
                            changeFragment();
                        } else {
                            if (m_bIsMultiMode)
                                m_realMultiFragment.setSelect(s32WindowNum);
                            else {
                                m_realSingleFragment.playRealView(s32WindowNum);
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            }
                            m_s32ChSelect = s32WindowNum;
                        }
                    }
                }
            }, i);
        }
        // The single fragment receives the array before it is attached, and the multi flag is
        // cleared to match it.
        m_realSingleFragment.setReal(m_arrayVideoView);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_video, m_realSingleFragment)
                .commitAllowingStateLoss();
        m_bIsMultiMode = false;

        // The landscape flag and full-screen icon are taken from the orientation in effect when
        // the views are built.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);

        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    private void destroyVideoView() {
        // Returns at once when no array exists, so a second call after a teardown does nothing.
        if (m_s32Chs <= 0 || m_arrayVideoView == null) return;
        // Playing channels are stopped first, then every view is destroyed and its slot and the
        // array are set to null.
        for (int i = 0; i < m_s32Chs; i++) {
            if (m_arrayVideoView[i] != null) {
                if (m_arrayVideoView[i].isPlay())
                    m_arrayVideoView[i].stopPlayReal();
            }
        }

        if (m_arrayVideoView != null) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_arrayVideoView[i] != null)
                    m_arrayVideoView[i].destroy();
                m_arrayVideoView[i] = null;
            }
            m_arrayVideoView = null;
        }
    }

    private void createTalkBack() {
        // A new Speaker is made on each build, and it starts at once if the talk panel was still
        // open, so an answered call resumes after screen-off or stop.
        m_speaker = new Speaker(this);
        if (m_flTalkback.getVisibility() == View.VISIBLE)
            m_speaker.play();
    }

    private void destroyTalkBack() {
        if (m_speaker != null) {
            m_speaker.stop();
            m_speaker.destroy();
        }
    }

    /**
     * Worked trace with m_tapPressedTime 0: a tap at 1000 ms is past 0+500, so the time and
     * channel are stored and false returned. A tap at 1300 ms on the same channel is within
     * 1000+500 and 1000+800, so true. The same tap on another channel returns false without
     * resetting the time. A true result leaves the stored time as is, so a third tap inside the
     * window is true again.
     */
    public boolean onDoublePressed(int s32Channel) {
        long pressedTime = System.currentTimeMillis();
        if (pressedTime > m_tapPressedTime + 500) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Channel;
            return false;
        } else if (System.currentTimeMillis() <= (m_tapPressedTime + 800)
                && m_s32TapChannel == s32Channel)
            return true;
        return false;
    }

    /**
     * Cancels any pending task and timer under the activity's monitor, then schedules one run
     * after s32Time milliseconds on a new daemon Timer.
     */
    private synchronized void setHiddenTime(int s32Time) {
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
        m_timer.schedule(m_task, s32Time);
    }

    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MaSmartAccessAlarmVideoActivity.this) {
                // Under the same monitor, a task that setHiddenTime has already replaced returns
                // without hiding the bar.
                if (m_task != this)
                    return;
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
                // The task clears its own fields and cancels its timer, so the next setHiddenTime
                // starts from nothing.
                m_task = null;
                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 由PermissionHelper代理给Activity处理
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isDevPrivacy() {
        return false;
    }

    @Override
    public boolean isShareDev() {
        return false;
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public long getDevType() {
        return 0;
    }

    @Override
    public void setDevPrivacy(boolean devPrivacy) {
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 存储权限
                Manifest.permission.READ_EXTERNAL_STORAGE,   // 存储权限
                Manifest.permission.RECORD_AUDIO             // 录音权限
        };
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }
}
