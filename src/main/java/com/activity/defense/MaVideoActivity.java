/*
 * Shows live video from one device, with one video view per channel in a single-page or multi-page
 * layout, a floating control bar, and side tabs for arming, functions, talkback and channel
 * selection. Device data arrives once through the intent map and is copied into fields.
 * createVideoAndTalk builds the video views and talkback when the activity starts or the screen
 * turns on, and destroyVideoAndTalk tears them down on stop or screen off; m_bIsCreateVideo keeps
 * the two paired. Button and view clicks change playback directly, but icon and PTZ/zoom state
 * changes are posted to m_handlerUI, and channel changes go through m_handlerCh. A timer task
 * hides the control bar five seconds after it was last shown.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.MaApplication;
import com.database.MaDataBase;
import com.quarevex.MaArm3536dFragment;
import com.quarevex.MaArmBaseFragment;
import com.quarevex.MaArmFragment;
import com.quarevex.MaArmMaxFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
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
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Host for the video and control fragments; the overridden getters below let those fragments read
 * device type, channel count, privacy, GSM and share state from this activity.
 */
public class MaVideoActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Requests the permissions listed by getPermissions and reports back through
     * requestPermissionsSuccess and requestPermissionsFail.
     */
    private PermissionHelper mPermissionHelper;

    /**
     * Device record passed in as the "IT_HMDATA" extra; keys read here are DevId, DevAlias,
     * AlarmState, Privacy, Channels, DevType, SourceType, P2pId, P2pUserPwd and FromAccount.
     */
    private HashMap<String, Object> m_hmData;
    private ReceiveBroadCast m_receiveBroadCast;
    private PowerManager.WakeLock m_wakeLock;
    /**
     * True exactly while the video views and talkback built by createVideoAndTalk exist; onStop,
     * SCREEN_ON and SCREEN_OFF test it so they never build twice or tear down nothing.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Set in onStart and cleared in onStop so a SCREEN_ON broadcast rebuilds video only while the
     * activity is visible.
     */
    private boolean m_bIsStarted;
    /**
     * True when the device record carries a FromAccount key; passed to the settings screen and
     * exposed through isShareDev.
     */
    private boolean m_bIsShareDev;

    private RadioGroup m_rgFragmentCtrl;
    private FrameLayout m_flCtrl;
    private FrameLayout m_flTalkback;
    private LinearLayout m_layoutVideoCtrl;
    private LinearLayout m_titleBar;

    private String m_strDevId;
    private String m_strDevAlias;
    /**
     * Alarm state from the record, later replaced by ACTION_UPDATE_ALARM_STATUS broadcasts, and
     * pushed to the arm fragment on resume.
     */
    private int m_s32AlarmStatus;
    private long m_s64DevType;
    /**
     * Number of video views to build; a missing or zero Channels value falls back to 4.
     */
    private int m_s32Chs;
    /**
     * Source type 0 and 1 count as non-GSM; any other value sets m_bIsGSM.
     */
    private int m_s32SourceType;

    /**
     * Mirrors the current orientation and decides whether the full-screen button and the back key
     * enter or leave full screen.
     */
    private boolean m_bIsLandScape;
    private boolean m_bIsVerticalScreenFull;
    /**
     * False while the single-page fragment is shown and true for the multi-page one;
     * changeFragment flips it.
     */
    private boolean m_bIsMultiMode;
    /**
     * Changed only when m_handlerUI handles VIDEO_PTZ_START or VIDEO_PTZ_STOP, so it lags behind
     * openPtz and closePtz until that message runs.
     */
    private boolean m_bIsOpenPtz;
    private boolean m_bIsOpenZoom;
    private boolean m_bIsGSM; // 判断是否是4G，来设置操作方式
    private boolean m_bIsPrivacy; // 判断设备是否在隐私模式

    /**
     * Index into m_arrayVideoView of the channel the control bar acts on; it must stay below
     * m_s32Chs.
     */
    private int m_s32ChSelect;
    /**
     * Channel of the last tap that started a double-tap window; changeFragment selects it.
     */
    private int m_s32TapChannel;
    /**
     * Time in milliseconds of the tap that opened the current double-tap window.
     */
    private long m_tapPressedTime;

    private Button m_btnStop;
    private Button m_btnVideoPtz;
    private Button m_btnVideoZoom;
    private Button m_btnVideoAudio;
    private Button m_btnVideoScreen;
    private Button m_btnVideoRecord;
    private Button m_btnVideoStream;

    /**
     * One view per channel, null while the video is torn down; the click guard and the talkback
     * tab check for null before indexing it.
     */
    private VideoBaseView[] m_arrayVideoView;

    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaFunctionFragment m_functionFragment;
    private MaChFragment m_chFragment;
    private MaArmBaseFragment m_armFragment;

    /**
     * Message codes for m_handlerUI; the Callback switches on them.
     */
    private final int VIDEO_PLAY_SHOW = 0x01;
    private final int VIDEO_STOP_SHOW = 0x02;
    private final int VIDEO_VOICE_OPEN_SHOW = 0x03;
    private final int VIDEO_VOICE_CLOSE_SHOW = 0x04;
    private final int VIDEO_CTRL_BAR_HIDDEN = 0x05;
    private final int VIDEO_CTRL_BAR_SHOW = 0x06;
    private final int VIDEO_PTZ_START = 0x07;
    private final int VIDEO_PTZ_STOP = 0x08;
    private final int VIDEO_ZOOM_START = 0x09;
    private final int VIDEO_ZOOM_STOP = 0x0A;

    /**
     * The timer and task that hide the control bar; both are read and replaced only while holding
     * this activity's monitor.
     */
    private Timer m_timer;
    private HiddenTask m_task;

    /**
     * Dialog shown while the push-to-talk area is held in half-duplex mode.
     */
    private TalkBackDialog m_dialogTalkBack;
    private TalkBack m_talkBack;
    /**
     * Full-duplex switch; when selected, the push-to-talk touch handling is skipped.
     */
    private SlipButton m_slipDuplex;

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this activity is shown; onConfigurationChanged sets the flag
        // again after each rotation.
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 跟随传感器旋转屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Bright wake lock that onResume acquires and onPause releases, so it is held only while
        // the activity is in the foreground.
        m_wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getSimpleName());

        // The map must be present; every later field is read from it without a null check.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        setContentView(R.layout.activity_ma_video);

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);

        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);

        // [右上角按钮]
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right,
                new View.OnClickListener() {

                    // Opens the device settings screen with the ids and types it needs; when it
                    // returns, onActivityResult reloads the privacy flag.
                    @Override
                    public void onClick(View v) {
                        // 设置
                        Intent intent = new Intent(MaVideoActivity.this, MaSettingDvrActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_CH", m_s32Chs);
                        intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                        intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                        intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                        intent.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                        startActivityForResult(intent, 0);
                    }
                });

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);

        // 遥控界面
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);

        //-------------------------------------------------------------------------------
        // [标题]

        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        setTitle(m_strDevAlias);

        setBackButton();

        //-------------------------------------------------------------------------------
        // [警情状态]

        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));

        //-------------------------------------------------------------------------------
        // [隐私模式]

        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));

        //-------------------------------------------------------------------------------
        // [视频相关]

        int s32Channels = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        // The device type picks the arm fragment variant in initArmFragment and is also handed to
        // the settings screen.
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));

        // For example, Channels "8" builds 8 views, while a missing or "0" value builds 4.
        m_s32Chs = s32Channels != 0 ? s32Channels : 4;
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        // For example, SourceType "2" makes the device GSM, so the click listener and the video
        // tap listener ignore all input.
        m_bIsGSM = !(m_s32SourceType == 0 || m_s32SourceType == 1);

        // All control bar buttons share m_onClickListener, which switches on the view id.
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);

        // 音频相关
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);

        // 云台相关
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);

        // 变倍相关
        m_btnVideoZoom = ButtonUtil.setButtonListener(this, R.id.btn_zoom, m_onClickListener);

        // 录像相关
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);

        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);

        // 截图
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);

        // 全屏竖屏方向
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);

        // The talkback close icon also goes through m_onClickListener, so it is ignored while the
        // click guard blocks input.
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        // 按住说话
        m_dialogTalkBack = new TalkBackDialog(this);

        // The push-to-talk area gets both a click listener and a touch listener; the touch
        // listener returns false so the click still fires.
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        //监听用户的触摸手势
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 全双工不需要这个
                if (m_slipDuplex.isSelect()) {

                    // In full-duplex mode the touch is not consumed and no dialog is shown.
                    return false;
                }

                switch (event.getAction()) {
                    // 按下事件
                    case MotionEvent.ACTION_DOWN: {
                        // m_talkBack exists only while m_bIsCreateVideo is true, so the press does
                        // nothing before the video is built.
                        if (m_bIsCreateVideo) {

                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // The dialog is dismissed even if video has been torn down since the
                        // press, so it is never left open.
                        if (m_dialogTalkBack.isShowing()) {

                            m_dialogTalkBack.dismiss();
                        }

                        if (m_bIsCreateVideo) {

                            m_talkBack.setSilent(false);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // 返回false，以便继续触发onClick事件
                return false;
            }
        });

        //-------------------------------------------------------------------------------
        // [右侧界面]

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        // The listener is attached before the first button is checked, so checking it runs the
        // listener and places the arm fragment at once.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // [注册广播]

        registerReceiver();

        //-------------------------------------------------------------------------------
        // [开启App视频对讲操作]

        /* 双工选项 */
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        // Starts in half-duplex; closeTalkBackView also resets the switch to this state.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {

                // Assumes the talkback fragment already exists, which is the case once the
                // talkback tab has been opened.
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });

        // Asks for storage and audio permissions at startup; the talkback tab asks again if audio
        // was still refused.
        mPermissionHelper = new PermissionHelper(MaVideoActivity.this, this);
        mPermissionHelper.requestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every returning request, re-reading the privacy flag that the settings screen
        // may have changed; click handlers and later onStart and SCREEN_ON checks use the new
        // value.
        m_bIsPrivacy = new MaDataBase().isDevPrivacy(m_strDevId);
    }

    /**
     * Listens for play-state changes from the video views, area and alarm updates for this device,
     * and screen on and off.
     */
    private void registerReceiver() {

        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE_AREA");
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // Android 13 and later require an export flag for runtime receivers; not-exported means
        // the custom actions are accepted only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_receiveBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_receiveBroadCast, filter);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Re-applies the alarm state, which broadcasts may have changed while the activity was
        // paused.
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }

        // The isHeld checks keep acquire and release paired when onResume or onPause run without
        // the other in between.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        m_bIsStarted = true;

        // In privacy mode no video is built, and taps on the video area only show the privacy tip
        // again.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            findViewById(R.id.layout_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                }
            });

        } else if (!m_bIsCreateVideo) {

            // Skipped when a SCREEN_ON broadcast has already built the video.
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {

        // Cleared first so a SCREEN_ON arriving while stopped does not rebuild the video.
        m_bIsStarted = false;

        // Only tear down what onStart or SCREEN_ON created.
        if (m_bIsCreateVideo) {

            destroyVideoAndTalk();
        }

        super.onStop();
    }

    /**
     * Builds views before talkback and sets the flag last; both halves are always created and
     * destroyed together.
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
    protected void onDestroy() {

        // Matches the registration made in onCreate.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }

        super.onDestroy();
    }

    /**
     * Created once and reused; the handler registration lets the channel page report a chosen
     * channel through m_handlerCh.
     */
    private void initChFragment() {
        if (m_chFragment == null) {
            m_chFragment = new MaChFragment();
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.setSelectCh(m_s32ChSelect);

            m_chFragment.registerHandler(m_handlerCh);
        }
    }

    /**
     * Chooses the arm page by device type: a device that passes checkIsSia gets MaArm3536dFragment
     * or MaArmMaxFragment depending on checkIs3536d, and any other device gets MaArmFragment.
     */
    private void initArmFragment() {
        if (m_armFragment == null) {

            if (DeviceUtil.checkIsSia(m_s64DevType)) {

                if (DeviceUtil.checkIs3536d(m_s64DevType)) {
                    m_armFragment = new MaArm3536dFragment();
                } else {
                    m_armFragment = new MaArmMaxFragment();
                }
            } else {
                m_armFragment = new MaArmFragment();
            }

            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
    }

    /*
     * control the audio of current channel
     */
    @Override
    public void ctrlAudio(boolean isOpenAudio) {

        // The argument is the current audio state, so true closes audio and false opens it; for
        // example, a channel playing with sound gets closed and its icon switches to the closed
        // image.
        if (isOpenAudio) {

            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);

        } else {

            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    // 通过设置全屏，和取消全屏来设置状态栏.
    private void showBar() {
        // Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same bit to hide
        // it.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    /**
     * Landscape hides the side panel and title and switches the screen button to the
     * leave-full-screen icon; portrait restores them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // 横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            m_bIsLandScape = true;

            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);

            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);

            hideBar();
        }
        // 竖屏
        else {

            m_bIsLandScape = false;

            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);

            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);

            showBar();
        }

        // 跟随传感器旋转屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Drops FLAG_LAYOUT_NO_LIMITS so the layout again stays within the window's normal bounds
        // after each rotation.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // 什么屏幕都不息屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onConfigurationChanged(newConfig);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Blocks every button, including the talkback close icon, while no views exist, on GSM
            // devices and in privacy mode; this also keeps the m_s32ChSelect indexing below from
            // touching a null array.
            if (null == m_arrayVideoView || m_arrayVideoView.length == 0 || m_bIsGSM || m_bIsPrivacy) {
                return;
            }

            switch (v.getId()) {
                // 启动/停止
                case R.id.btn_stop: {

                    // Most cases first show the control bar, which also restarts its five-second
                    // hide timer.
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {

                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {

                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }

                    break;
                }
                // 音频
                case R.id.btn_audio: {

                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    // 开启才调用
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {

                        // Passes the state before the toggle; the talkback fragment then reads the
                        // state after it.
                        ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());

                        if (m_talkbackFragment != null) {

                            m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        }
                    }

                    break;
                }
                // 云台
                case R.id.btn_ptz: {

                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    // PTZ and zoom exclude each other: opening one closes the other first.
                    if (m_bIsOpenZoom) {

                        closeZoom();
                    }

                    if (m_bIsOpenPtz) {

                        closePtz();
                    } else {

                        openPtz();
                    }
                    break;
                }
                // 变倍
                case R.id.btn_zoom: {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_bIsOpenPtz) {

                        closePtz();
                    }

                    if (m_bIsOpenZoom) {

                        closeZoom();
                    } else {

                        openZoom();
                    }
                    break;
                }
                // 录像
                case R.id.btn_record: {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    // Recording toggles only while the channel is playing; a stopped channel
                    // ignores the press.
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
                }
                // 视频流模式
                case R.id.tv_video_stream: {
                    changeVideoStream();
                    break;
                }
                // 抓拍
                case R.id.btn_screenshot: {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        // Runs after the snapshot call on the selected channel.
                        FileUtil.getImage();
                    }
                    break;
                }
                // 全屏/非全屏
                case R.id.btn_full_screen: {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                }
                // 竖屏全屏
                case R.id.btn_vertical_screen_full: {
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }

                    // Flips after the layout change, so the next press takes the other branch.
                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;
                }
                case R.id.iv_close: {
                    // Stops talkback audio before hiding the panel and resetting the duplex
                    // switch.
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Created on the main thread when the activity is built, so every message, including those
     * posted from the timer thread, runs on the UI thread where views may be changed.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // 播放
                case VIDEO_PLAY_SHOW: {
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                }
                // 停止
                case VIDEO_STOP_SHOW: {
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                }
                case VIDEO_VOICE_OPEN_SHOW: {
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                }
                case VIDEO_VOICE_CLOSE_SHOW: {
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                }
                // 隐藏悬浮控制
                case VIDEO_CTRL_BAR_HIDDEN: {

                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                }
                // 显示悬浮控制
                case VIDEO_CTRL_BAR_SHOW: {

                    // Privacy mode keeps the bar hidden and skips the hide timer.
                    if (m_bIsPrivacy) {
                        return false;
                    }

                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);

                    // The button icons are refreshed from the selected view's current state each
                    // time the bar appears.
                    m_btnStop.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isPlay() ? R.drawable.video_ctrl_stop : R.drawable.video_ctrl_start);
                    m_btnVideoAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
                    // The stream label names the current stream mode: "smooth" for
                    // CMD_VIDEO_STREAM_LD and "standard" for any other mode.
                    m_btnVideoStream.setText(m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == VideoBaseView.CMD_VIDEO_STREAM_LD ? R.string.video_smooth : R.string.video_standard);

                    // PTZ and zoom act on the single-page fragment, so their buttons are hidden in
                    // multi mode.
                    m_btnVideoPtz.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                    m_btnVideoZoom.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);

                    // Each show restarts the countdown, so the bar stays up for five seconds after
                    // the last press.
                    setHiddenTime(5000);
                    break;
                }
                // 图标显示
                case VIDEO_PTZ_START: {
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    m_bIsOpenPtz = true;
                    break;
                }
                case VIDEO_PTZ_STOP: {
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
                }
                case VIDEO_ZOOM_START: {
                    m_btnVideoZoom.setBackgroundResource(R.drawable.ic_zoom_sel);
                    m_bIsOpenZoom = true;
                    break;
                }
                case VIDEO_ZOOM_STOP: {
                    m_btnVideoZoom.setBackgroundResource(R.drawable.ic_zoom);
                    m_bIsOpenZoom = false;
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Reached only through the click listener, whose guard ensures the view array exists.
     */
    private void changeVideoStream() {

        // CMD_VIDEO_STREAM_LD is shown as "smooth". Switching stops the current stream and
        // restarts it on the other one, then resets the audio button icon.
        if (m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == VideoBaseView.CMD_VIDEO_STREAM_LD) {

            m_arrayVideoView[m_s32ChSelect].stopPlayReal();

            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();

            m_btnVideoStream.setText(R.string.video_standard);
        } else {

            m_arrayVideoView[m_s32ChSelect].stopPlayReal();

            m_arrayVideoView[m_s32ChSelect].startRealPlay();

            m_btnVideoStream.setText(R.string.video_smooth);
        }

        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
    }

    // 切换多画面
    private void changeFragment() {

        // The flag still holds the old mode here; multi mode switches to single and single to
        // multi, and the flag flips only at the end.
        if (m_bIsMultiMode) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {

            // PTZ and zoom are turned off before leaving the single page, since they act only on
            // that fragment.
            if (m_bIsOpenPtz) {
                closePtz();
            }

            if (m_bIsOpenZoom) {
                closeZoom();
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realMultiFragment).commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
        }

        // The channel tapped twice becomes the selected channel in the new layout.
        m_s32ChSelect = m_s32TapChannel;
        // The message is handled after m_bIsMultiMode flips below, so m_handlerCh selects the
        // channel in the fragment just shown.
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * msg.what carries the channel index; it is sent by changeFragment and by the channel page
     * registered in initChFragment.
     */
    private Handler m_handlerCh = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            m_s32ChSelect = msg.what;
            if (m_bIsMultiMode) {
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }

            // Changing channel resets the audio and play icons to closed and stopped.
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);

            return false;
        }
    });

    /**
     * Both PTZ helpers and both zoom helpers require m_realSingleFragment, which createVideoView
     * builds; the flag changes later when m_handlerUI handles the message.
     */
    private void closePtz() {

        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    private void openPtz() {

        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    private void closeZoom() {

        m_realSingleFragment.setZoomCtrl(false);
        m_realSingleFragment.setZoomCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_STOP);
    }

    private void openZoom() {

        m_realSingleFragment.setZoomCtrl(true);
        m_realSingleFragment.setZoomCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_ZOOM_START);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 acts only on the first key-down, so holding back does not fire
        // repeatedly; in landscape back leaves full screen instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (m_bIsLandScape) {

                exitFullScreen();
            } else {

                finish();
            }
        }
        // Every key event, back included, returns false here.
        return false;
    }

    private void createVideoView() {

        // Builds fresh views and both page fragments each time, since destroyVideoView dropped the
        // previous ones.
        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();
        for (int channel = 0; channel < m_s32Chs; ++channel) {

            // 连接模式 45 使用 VideoViewEx
            if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {

                m_arrayVideoView[channel] = new VideoViewEx(MaVideoActivity.this);
            } else {

                m_arrayVideoView[channel] = new VideoView(MaVideoActivity.this);
            }

            // Each channel's view gets the registration server, port and account plus this device
            // id and its own channel index.
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());

            String strP2pId = (String) m_hmData.get("P2pId");
            String strP2pUserPwd = (String) m_hmData.get("P2pUserPwd");

            // P2P is used only when enabled and the record has a P2P id; the device is added to
            // NetManageAll once per channel with the same id and password.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {

                NetManageAll.getSingleton().addDevice(strP2pId, strP2pUserPwd);
                netInfo.setDid(strP2pId);
            }

            // The same connection mode that chose the view class is stored as the network type.
            netInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
            netInfo.setId(m_strDevId);
            netInfo.setCh(channel);
            m_arrayVideoView[channel].setNetInfo(netInfo);
            m_arrayVideoView[channel].setNetManage(NetManage.getSingleton().getManage());

            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {

                m_arrayVideoView[channel].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }

            m_arrayVideoView[channel].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {

                @Override
                public void setOnClick(int eventType, int channelSelected) {

                    // Taps on a GSM device or in privacy mode do nothing.
                    if (m_bIsGSM || m_bIsPrivacy) {
                        return;
                    }

                    // 单击事件
                    if (eventType == VideoBaseView.CMD_PLAY_CLICK) {

                        // A second tap on the same channel within the double-tap window switches
                        // between single and multi layout; any other tap selects the channel and
                        // shows the bar.
                        if (onDoublePressed(channelSelected)) {

                            changeFragment();
                        } else {

                            if (m_bIsMultiMode) {
                                m_realMultiFragment.setSelect(channelSelected);
                            } else {
                                m_realSingleFragment.playRealView(channelSelected);
                            }

                            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                            initChFragment();
                            m_s32ChSelect = channelSelected;
                            // Keeps the channel page highlight in step with the tapped view.
                            m_chFragment.setSelectChView(channelSelected);
                        }
                    }
                }
            }, channel);
        }

        // Both page fragments share the single channel fragment.
        initChFragment();
        m_realSingleFragment.setReal(m_arrayVideoView);
        m_realSingleFragment.setChFragment(m_chFragment);
        m_realMultiFragment.setChFragment(m_chFragment);

        // Starts each build with audio shown closed, the bar hidden, PTZ and zoom off and the
        // single page visible.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        closePtz();
        closeZoom();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;
        // Reads the orientation at build time, since the views may be rebuilt after a rotation
        // when onConfigurationChanged has already run.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {

            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    private void destroyVideoView() {

        // Stops any playing channel first, then destroys every view and nulls the array so later
        // clicks and tabs see that no video exists.
        if (m_s32Chs > 0 && m_arrayVideoView != null) {

            for (int channel = 0; channel < m_s32Chs; ++channel) {

                if (m_arrayVideoView[channel] != null && m_arrayVideoView[channel].isPlay()) {

                    m_arrayVideoView[channel].stopPlayReal();
                }
            }

            if (m_arrayVideoView != null) {

                for (int i = 0; i < m_s32Chs; ++i) {

                    if (m_arrayVideoView[i] != null) {

                        m_arrayVideoView[i].destroy();
                    }

                    m_arrayVideoView[i] = null;
                }

                m_arrayVideoView = null;
            }
        }
    }

    private void createTalkBack() {

        // Talkback uses the server, port, account and device id, but no channel or P2P id.
        m_talkBack = new TalkBack(100 / 20);

        StructNetInfo structNetInfo = new StructNetInfo();
        structNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        structNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        structNetInfo.setName(MaApplication.getAccount());
        structNetInfo.setId(m_strDevId);

        m_talkBack.setNetInfo(structNetInfo);

        // The talkback fragment exists only once its tab has been opened; otherwise the tab hands
        // it m_talkBack when opened.
        if (m_talkbackFragment != null) {

            m_talkbackFragment.setTalkBack(m_talkBack);
        }

        // Resumes talkback audio if its panel is already showing.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    private void destroyTalkBack() {

        // The panel is closed before talkback stops, so the duplex switch is reset as well.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            closeTalkBackView();
        }

        if (m_talkBack != null) {

            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }

        // The fragment drops its reference too, since m_talkBack is now null.
        if (m_talkbackFragment != null) {

            m_talkbackFragment.destroyTalkBack();
        }
    }

    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    public boolean onDoublePressed(int channelSelected) {

        // A tap more than 500 ms after the recorded one starts a new window; for example, a tap at
        // 1000 ms records 1000, and a second tap on the same channel at 1300 ms is not past 1500
        // and is within 1800, so it returns true.
        if (System.currentTimeMillis() > m_tapPressedTime + 500) {

            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = channelSelected;
            return false;
        } else if (System.currentTimeMillis() <= (m_tapPressedTime + 800) && m_s32TapChannel == channelSelected) {

            return true;
        }

        return false;
    }

    /**
     * Runs on the Timer's thread and only posts a message, leaving the view change to the UI
     * thread.
     */
    private class HiddenTask extends TimerTask {

        @Override
        public void run() {

            // Takes the same monitor as setHiddenTime so the check and the clearing of m_task and
            // m_timer cannot interleave with a reschedule.
            synchronized (MaVideoActivity.this) {
                // A task replaced by a newer setHiddenTime call exits here, so only the latest
                // countdown hides the bar.
                if (m_task != this) {
                    return;
                }

                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

                m_task = null;

                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    /**
     * Synchronized on this activity, the same lock HiddenTask takes; cancels any pending countdown
     * and starts a new daemon timer that hides the bar after hiddenTime milliseconds.
     */
    private synchronized void setHiddenTime(int hiddenTime) {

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
        m_timer.schedule(m_task, hiddenTime);
    }

    /**
     * Lets a fragment change the selected channel directly, without the icon resets done by
     * m_handlerCh.
     */
    @Override
    public void setSelectCh(int channel) {

        m_s32ChSelect = channel;
    }

    /**
     * Reads the selected channel's view, so it needs the video views to exist.
     */
    @Override
    public boolean isOpenAudio() {

        return m_arrayVideoView[m_s32ChSelect].isAudio();
    }

    /**
     * Hiding the side panel lets the video area fill the portrait screen; the cancel helper shows
     * it again.
     */
    private void setVerticalScreenFull() {
        m_flCtrl.setVisibility(View.GONE);
    }

    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the flag that the click guard, control bar, tabs and SCREEN_ON check read.
     */
    @Override
    public void setDevPrivacy(boolean isPrivacy) {

        m_bIsPrivacy = isPrivacy;
    }

    @Override
    public boolean isDevPrivacy() {

        return m_bIsPrivacy;
    }

    @Override
    public long getDevType() {

        return m_s64DevType;
    }

    @Override
    public boolean isGSM() {

        return m_bIsGSM;
    }

    @Override
    public int getVideoChs() {

        return m_s32Chs;
    }

    @Override
    public String getDevName() {

        return m_strDevAlias;
    }

    @Override
    public String getDevId() {

        return m_strDevId;
    }

    @Override
    public boolean isShareDev() {

        return m_bIsShareDev;
    }

    /**
     * Handles alarm, area, screen and play-state broadcasts; alarm and area updates apply only
     * when the extra device id matches this device.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();

            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {

                String strDevId = intent.getStringExtra("IT_DEV_ID");
                // A missing AlarmStatus extra yields -1 and is ignored.
                int status = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && status > -1) {
                    m_s32AlarmStatus = status;

                    // The arm fragment is created if needed so the new state is kept even while
                    // another tab is shown.
                    initArmFragment();
                    m_armFragment.setAlarmStateView(status);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {

                // Screen off tears the stream down and screen on rebuilds it while the activity is
                // started; in privacy mode it is not rebuilt.
                if (m_bIsStarted && !m_bIsCreateVideo && !m_bIsPrivacy) {

                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {

                // Screen off drops video and talkback even while the activity stays started;
                // SCREEN_ON rebuilds them.
                if (m_bIsCreateVideo) {

                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {

                boolean isPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);

                // A play-state broadcast only updates the play button icon.
                if (isPlay) {

                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {

                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            } else if ("ACTION_UPDATE_AREA".equals(strAction)) {

                String strDevId = intent.getStringExtra("IT_DEV_ID");
                if (m_strDevId.equals(strDevId)) {

                    initArmFragment();
                    m_armFragment.updateArea();
                }
            }
        }
    }

    // 右侧功能页切换
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Finds the checked button's position: index 0 is the arm page, 1 functions, 2
            // talkback and 3 the channel list.
            int index = 0;
            int count = group.getChildCount();
            View radioButton = group.findViewById(checkedId);
            for (; index < count; ++index) {
                if (group.indexOfChild(radioButton) == index) {

                    if (index == 0) {
                        initArmFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
                    } else if (index == 1) {
                        if (m_functionFragment == null) {
                            m_functionFragment = new MaFunctionFragment();
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_functionFragment).commitAllowingStateLoss();
                    } else if (index == 2) {

                        // In privacy mode the tab stays checked but the previous page stays shown.
                        if (m_bIsPrivacy) {
                            ToastUtil.showTips(R.string.setting_privacy_function_on);
                            return;
                        }

                        // Without audio permission the page is not opened;
                        // requestPermissionsSuccess replays this listener when the grant arrives.
                        if (!PermissionUtil.isHasAudioPermission()) {
                            mPermissionHelper.requestPermissions();
                            return;
                        }

                        if (m_talkbackFragment == null) {
                            m_talkbackFragment = new MaTalkbackFragment();
                        }
                        // m_talkBack is null while video is torn down; createTalkBack hands the
                        // fragment a new one later.
                        m_talkbackFragment.setTalkBack(m_talkBack);
                        // Reads the selected channel's view when the video views exist.
                        if (m_arrayVideoView != null) {
                            m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        }

                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();

                    } else if (index == 3) {

                        // The channel page is also refused in privacy mode, like the talkback
                        // page.
                        if (m_bIsPrivacy) {
                            ToastUtil.showTips(R.string.setting_privacy_function_on);
                            return;
                        }

                        initChFragment();
                        m_chFragment.setSelectChView(m_s32ChSelect);

                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_chFragment).commitAllowingStateLoss();
                    }

                    break;
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The helper consumes results for its own request code; other codes go to the superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // Storage is requested for snapshots and recording, and audio for talkback.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code the helper uses to recognise its own permission results.
        return 10000;
    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public void requestPermissionsSuccess() {
        // A talkback tab checked while the permission was missing opens its page now.
        int s32CheckedId = m_rgFragmentCtrl.getCheckedRadioButtonId();
        // Replays the tab listener only when the talkback tab, index 2, is the one checked.
        if (m_rgFragmentCtrl.indexOfChild(m_rgFragmentCtrl.findViewById(s32CheckedId)) == 2) {
            m_checkedChangeListener.onCheckedChanged(m_rgFragmentCtrl, s32CheckedId);
        }
    }
}
