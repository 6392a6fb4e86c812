/*
 * Shows live video for one gateway device whose details arrive as a map in the "IT_HMDATA" intent
 * extra. One VideoView per channel and a TalkBack session are built in onResume. They are torn
 * down in onPause, onDestroy or on a screen-off broadcast, and rebuilt on screen-on while the
 * screen is resumed. A radio group swaps the lower control fragment (arm, function, talkback,
 * channel). The video area holds either the single-view or the multi-view fragment, and a double
 * tap on a channel switches between them. Button actions update icons through m_handlerUI, which
 * also shows the control bar; a one-shot Timer hides the bar again. m_s32ChSelect indexes
 * m_arrayVideoView for every per-channel action, so it must stay in the range 0 to m_s32Chs - 1.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.quarevex.MaArmFragment;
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
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ma智能网关视频
 */
public class MaSmartGatewayVideoActivity extends MaBaseVideoActivity implements PermissionInterface {

    /**
     * Hidden together with the title bar in landscape so the video fills the screen.
     */
    private FrameLayout m_flCtrl;
    /**
     * Its visibility decides whether createTalkBack starts playback right away; the iv_close
     * button hides it and stops the session.
     */
    private FrameLayout m_flTalkback;
    /**
     * Shown by VIDEO_CTRL_BAR_SHOW and hidden again by HiddenTask through VIDEO_CTRL_BAR_HIDDEN.
     */
    private LinearLayout m_layoutVideoCtrl;
    private LinearLayout m_titleBar;

    /**
     * Taken from the "DevId" map entry. It is placed in every StructNetInfo and compared with the
     * device id of alarm-status broadcasts.
     */
    private String m_strDevId;
    /**
     * Device attributes as string values. onCreate finishes the activity when this extra is
     * missing.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Parsed from "Channels". It sizes m_arrayVideoView and bounds every loop over it.
     */
    private int m_s32Chs;
    /**
     * Starts from the map's "AlarmState" and is replaced by matching ACTION_UPDATE_ALARM_STATUS
     * broadcasts.
     */
    private int m_s32AlarmStatus;
    /**
     * Source types 0 and 1 count as non-GSM; any other value sets m_bIsGSM.
     */
    private int m_s32SourceType;
    /*标记是否是GSM类型的设备*/
    private boolean m_bIsGSM;

    /**
     * Null before createVideoView and after destroyVideoView. Click handlers and tab changes check
     * for null or empty before indexing it.
     */
    private VideoView m_arrayVideoView[];
    /**
     * Recreated in each createTalkBack and set to null in destroyTalkBack, so it is only usable
     * while m_bIsCreateVideo is true.
     */
    private TalkBack m_talkBack;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk. onResume, onPause, onDestroy and
     * the screen broadcasts all check it so the views are never built or destroyed twice.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Lets a screen-on broadcast rebuild the video only while the activity is between onResume and
     * onPause.
     */
    private boolean m_bIsResumed;
    /**
     * Current audio state of the selected channel. ctrlAudio inverts it, and it is passed to the
     * talkback fragment.
     */
    public boolean m_bIsOpenAudio;
    /**
     * Flipped by the PTZ button and also set directly by the VIDEO_PTZ_START and VIDEO_PTZ_STOP
     * messages.
     */
    public boolean m_bIsOpenPtz;
    // 控制栏隐藏的任务
    private Timer m_timer;
    /**
     * The pending hide task. It is read and replaced only under the activity's monitor, in
     * setHiddenTime and HiddenTask.run.
     */
    private HiddenTask m_task;

    /**
     * Registered in onCreate and unregistered in onDestroy; it stays null when onCreate finishes
     * early.
     */
    private ReceiveBroadCast m_ReceiveBroadCast;
    /**
     * True means the current stream was started with startRealPlay; false means startRealPlayMain.
     * createVideoView resets it to true.
     */
    private boolean m_bIsSmooth;

    /**
     * 布局部分控件
     **/
    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnVideoPtz;
    private Button m_btnVideoRecord;
    private Button m_btnVideoStream;
    /**
     * Its icon is switched between full-screen and normal to match the current orientation.
     */
    private Button m_btnVideoScreen;

    /**
     * 上下各个功能的fragment
     **/
    private MaRealSingleFragment m_realSingleFragment;
    /**
     * The single-view and multi-view fragments are recreated in every createVideoView and handed
     * the current view array.
     */
    private MaRealMultiFragment m_realMultiFragment;
    /**
     * Created on demand by tab 0 or by an alarm broadcast, and kept across video rebuilds.
     */
    private MaArmFragment m_armFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaFunctionFragment m_functionFragment;
    /**
     * Created on demand in three places with the channel count and m_handlerCh. Channel taps in it
     * come back as m_handlerCh messages.
     */
    private MaChFragment m_chFragment;

    /**
     * Channel of the first tap in double-tap detection. changeFragment makes it the selected
     * channel.
     */
    private int m_s32TapChannel;
    /**
     * Index into m_arrayVideoView of the channel that the buttons act on.
     */
    private int m_s32ChSelect;
    /**
     * False after createVideoView, which shows the single-view fragment; changeFragment flips it.
     */
    private boolean m_bIsMultiMode;
    private boolean m_bIsLandScape;
    /*wake Lock*/
    private PowerManager.WakeLock m_wakeLock;
    /**
     * Shown while the talkback area is held down and dismissed on release.
     */
    private TalkBackDialog m_dialogWait;
    /*单击与按钮判断*/
    private long m_tapPressedTime;

    private RadioGroup m_rgFragmentCtrl;

    /**
     * Created at the end of onCreate, after the first tab check, which takes the index-0 branch
     * and never touches it.
     */
    private PermissionHelper mPermissionHelper;

    // 消息标识
    private final int VIDEO_PLAY_SHOW = 1;
    /**
     * Message codes for m_handlerUI only. m_handlerCh instead uses msg.what as a channel index.
     */
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;

    /**
     * 切换fragment的切换
     **/
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tab changes other than the first are ignored until createVideoView has built the
            // views in onResume. The initial check made in onCreate therefore places the arm fragment.
            int index = group.indexOfChild(group.findViewById(checkedId));
            if (index != 0 && (m_arrayVideoView == null || m_arrayVideoView.length == 0)) {
                return;
            }
            // The arm fragment gets the alarm state only when it is created. Later changes reach
            // it through setAlarmStateView in the broadcast receiver.
            if (index == 0) {
                if (m_armFragment == null) {
                    m_armFragment = new MaArmFragment();
                    m_armFragment.setAlarmState(m_s32AlarmStatus);
                }
                // commitAllowingStateLoss lets the replace go ahead even if it runs after the
                // activity state has been saved.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            } else if (index == 1) {
                if (m_functionFragment == null) {
                    m_functionFragment = new MaFunctionFragment();
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_functionFragment).commitAllowingStateLoss();
            } else if (index == 2) {
                //如果没有对讲权限，返回
                if (!PermissionUtil.isHasAudioPermission()) {
                    // The tab stays checked while the old fragment remains shown.
                    // requestPermissionsSuccess replays this listener once the permission is
                    // granted.
                    mPermissionHelper.requestPermissions();

                    return;
                }

                if (m_talkbackFragment == null) {
                    m_talkbackFragment = new MaTalkbackFragment();
                }
                // Re-attached on every selection because createTalkBack replaces m_talkBack after
                // each resume or screen-on.
                m_talkbackFragment.setTalkBack(m_talkBack);
                // Passes the current audio state so the fragment's audio control matches the video
                // button.
                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();

            } else if (index == 3) {
                if (m_chFragment == null) {
                    m_chFragment = new MaChFragment();
                    m_chFragment.setChs(m_s32Chs);
                    m_chFragment.registerHandler(m_handlerCh);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_chFragment).commitAllowingStateLoss();
                // Called after every replace so the channel fragment highlights the current
                // m_s32ChSelect.
                m_chFragment.setSelectChView(m_s32ChSelect);
            }
        }
    };
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The guard applies to every case, including back, close and settings, so none of
            // these buttons acts while no video views exist.
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_stop:
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持关闭视频
                        return;
                    }
                    //进行播放操作
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles playback of the selected channel. The play/stop icon is updated
                    // through the UI handler rather than here.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.btn_audio:
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持打开视频
                        return;
                    }
                    //声音操作
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // ctrlAudio receives the current state and inverts it. For example,
                        // m_bIsOpenAudio false opens audio and sets the flag to true.
                        ctrlAudio(m_bIsOpenAudio);
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                case R.id.btn_ptz:
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持打开视频
                        return;
                    }
                    //云台操作
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // PTZ is only toggled in single view; changeFragment closes PTZ before it
                    // switches to multi view.
                    if (!m_bIsMultiMode) {
                        if (m_bIsOpenPtz) {
                            closePtz();
                        } else {
                            openPtz();
                        }
                        // openPtz and closePtz also set this flag through their queued messages;
                        // both paths agree on the final value.
                        m_bIsOpenPtz = !m_bIsOpenPtz;
                    }
                    break;
                case R.id.btn_record:
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持打开视频
                        return;
                    }
                    //录像操作
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // Recording needs a playing channel. The record icon shows the stop image
                        // while a recording runs.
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
                case R.id.btn_screenshot:
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持打开视频
                        return;
                    }
                    //截屏操作
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                case R.id.tv_video_stream:
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持打开视频
                        return;
                    }
                    // Unlike the other buttons, switching stream does not post
                    // VIDEO_CTRL_BAR_SHOW, so the hide timer is not restarted.
                    changeVedioStream();
                    break;

                case R.id.iv_close:
                    // Hiding the panel also means that a later createTalkBack will not start
                    // playback automatically.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;

                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;

                case R.id.ib_left:
                    finish();
                    break;

                case R.id.btn_right:
                    // Opens the settings screen with the device id, channel count, type, source
                    // type and P2P id from the device map.
                    Intent intent = new Intent(MaSmartGatewayVideoActivity.this, MaSettingDvrActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", m_s32Chs);
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                    intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                    intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Order matters here. The device map must be read before tab 0 is checked, because the arm
     * fragment needs m_s32AlarmStatus. An early finish skips registerReceiver, so onDestroy sees a
     * null receiver and does not unregister.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is visible; onConfigurationChanged sets the flag
        // again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        //禁止ScreenOff状态
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onStop.
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        setContentView(R.layout.activity_ma_smart_gateway_video);
        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);

        // Unchecked cast. Every lookup below reads a String value from this map.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) m_hmData.get("DevId");
        String Name = (String) m_hmData.get("DevAlias");
        ((TextView) findViewById(R.id.tv_title)).setText(Name);

        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        m_s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        // For example, SourceType "2" makes m_bIsGSM true, which disables every video button and
        // channel tap.
        if (m_s32SourceType == 0 || m_s32SourceType == 1) {
            m_bIsGSM = false;
        } else {
            m_bIsGSM = true;
        }

        ViewUtil.setViewListener(this, R.id.ib_left, m_onClickListener);
        // ButtonUtil returns the button it registered, so the icon of each button can be changed
        // later.
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        m_dialogWait = new TalkBackDialog(this);

        LinearLayout layout_talkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layout_talkback.setOnClickListener(m_onClickListener);
        // Holding the talkback area mutes the talkback and shows the wait dialog; releasing or
        // cancelling dismisses the dialog and unmutes. Both steps check m_bIsCreateVideo because
        // m_talkBack is null otherwise.
        layout_talkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(true);
                            m_dialogWait.show();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);
                        }
                        break;

                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the layout's click listener
                // still receives it; the onClick switch has no case for it.
                return false;
            }
        });

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
        // Starts with the audio icon showing closed and shows the control bar, which also starts
        // the five-second hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        // Registered before any video exists; screen-on and screen-off broadcasts then drive
        // building and tearing down the video.
        registerReceiver();

        mPermissionHelper = new PermissionHelper(this, this);
    }

    /**
     * Listens for video play-state changes, alarm-status updates, and screen on and off.
     */
    private void registerReceiver() {
        m_ReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_ReceiveBroadCast, intentFilter);
    }

    /**
     * Builds the video only if it is not already built, for example after a screen-on broadcast
     * has already rebuilt it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_bIsResumed = true;

        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    /**
     * Releases the video and talkback before super.onPause whenever this screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        m_bIsResumed = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onPause();
    }

    /**
     * Releases the wake lock here, not in onPause, so it stays held until the activity is no
     * longer visible.
     */
    @Override
    protected void onStop() {
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        // The flag is set only after both parts exist, because the touch listener and other checks
        // use it as proof that m_talkBack is non-null.
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    /**
     * Unregisters the receiver first so that no screen broadcast can rebuild the video during
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (m_ReceiveBroadCast != null) {
            unregisterReceiver(m_ReceiveBroadCast);
        }
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }

    /**
     * The argument is the current state, not the target state. true closes audio on the selected
     * channel and false opens it; the flag and icon follow.
     */
    @Override
    public void ctrlAudio(boolean isOpen) {
        if (isOpen) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * 显示状态栏
     **/
    private void showBar() {
        // Clearing FLAG_FULLSCREEN brings back the status bar that hideBar removed.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    /**
     * 隐藏状态栏
     **/
    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the control frame, title bar and status bar and shows the
        // return-to-normal icon; portrait restores all three.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            //隐藏状态栏
            hideBar();
        } else {
            //显示状态栏
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        // Asks for sensor-driven orientation again after each change, matching onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 切换视频清晰度
     **/
    private void changeVedioStream() {
        // Restarts the selected channel on the other stream. For example, right after
        // createVideoView (m_bIsSmooth is true) the first press starts the main stream, sets the
        // label to standard and clears the flag.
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

    /**
     * 切换单画面与多画面
     **/
    private void changeFragment() {
        // The branch is chosen by the mode before the flip at the end, so multi view switches to
        // single and single view to multi.
        if (m_bIsMultiMode) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_video, m_realSingleFragment)
                    .commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {
            // PTZ is closed first because the multi-view fragment has no PTZ control.
            if (m_bIsOpenPtz) {
                closePtz();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_video, m_realMultiFragment)
                    .commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
        }
        m_s32ChSelect = m_s32TapChannel;
        // The channel message is queued and handled after m_bIsMultiMode has flipped below, so
        // m_handlerCh acts on the new mode.
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * 关闭云台
     **/
    private void closePtz() {
        // Uses m_realSingleFragment, which exists only after createVideoView.
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    /**
     * 打开云台
     **/
    private void openPtz() {
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no repeat leaves full screen in landscape and finishes otherwise. Every key
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 初始化视频显示窗口
     **/
    private void createVideoView() {
        // Resets PTZ and stream state, then builds one view per channel with its own
        // StructNetInfo. For example, Channels "4" gives views for channels 0 to 3 that share the
        // device id.
        m_bIsOpenPtz = false;
        m_bIsSmooth = true;
        m_arrayVideoView = new VideoView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();
        for (int i = 0; i < m_s32Chs; i++) {
            m_arrayVideoView[i] = new VideoView(this);

            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());
            String p2pId = (String) m_hmData.get("P2pId");
            String p2pUserPwd = (String) m_hmData.get("P2pUserPwd");
            // The P2P path needs P2P turned on in preferences and a non-empty P2pId. The device is
            // registered with the P2P manager, and the connection type comes from the stored mode
            // for this device.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2pId)) {
                NetManageAll.getSingleton().addDevice(p2pId, p2pUserPwd);
                netInfo.setDid(p2pId);
                netInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
            } else {
                // Without P2P the view gets type 5 and no DID.
                netInfo.setType(5);
            }
            netInfo.setId(m_strDevId);
            netInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(netInfo);
            /*网络库操作句柄*/
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            /*P2P处理句柄*/
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2pId)) {
                // The P2P handle is set under the same condition as the DID above.
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }

            // The index i is passed with the listener, and the callback's chOrPage is used as the
            // channel index.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int s32Cmd, int chOrPage) {
                    if (m_bIsGSM) {
                        //GSM类型的设备不支持视频
                        return;
                    }

                    // Only CMD_PLAY_CLICK taps are handled. A double tap on the same channel switches
                    // between single and multi view. A single tap selects the channel in multi
                    // view or plays it in single view.
                    if (s32Cmd == VideoBaseView.CMD_PLAY_CLICK) {
                        if (onDoublePressed(chOrPage)) {
                            changeFragment();
                        } else {
                            if (m_bIsMultiMode) {
                                m_realMultiFragment.setSelect(chOrPage);
                            } else {
                                m_realSingleFragment.playRealView(chOrPage);
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            }
                            // A tap may come before the channel tab was ever opened, so the
                            // channel fragment is created here to keep its highlight in step.
                            if (m_chFragment == null) {
                                m_chFragment = new MaChFragment();
                                m_chFragment.setChs(m_s32Chs);
                                m_chFragment.registerHandler(m_handlerCh);
                            }
                            m_chFragment.setSelectChView(chOrPage);
                        }
                    }
                }
            }, i);
        }

        // The single-view fragment is always shown first after a rebuild, which is why
        // m_bIsMultiMode is reset below.
        m_realSingleFragment.setReal(m_arrayVideoView);
        if (m_chFragment == null) {
            m_chFragment = new MaChFragment();
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.registerHandler(m_handlerCh);
        }
        m_realSingleFragment.setChFragment(m_chFragment);
        // Resets the PTZ icon and flag to off, matching the fresh single-view fragment.
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_video, m_realSingleFragment)
                .commitAllowingStateLoss();
        m_bIsMultiMode = false;
        // Sets the landscape flag and icon from the current configuration, since a rebuild can
        // happen in either orientation.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * 销毁视频显示窗口
     **/
    private void destroyVideoView() {
        // Returns early when there are no channels or the views are already gone. Otherwise it
        // stops every playing view before destroying all of them.
        if (m_s32Chs <= 0 || m_arrayVideoView == null) {
            return;
        }

        for (int i = 0; i < m_s32Chs; i++) {
            if (m_arrayVideoView[i] != null && m_arrayVideoView[i].isPlay()) {
                m_arrayVideoView[i].stopPlayReal();
            }
        }

        if (m_arrayVideoView != null) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_arrayVideoView[i] != null) {
                    m_arrayVideoView[i].destroy();
                }
                m_arrayVideoView[i] = null;
            }
            m_arrayVideoView = null;
        }
    }

    /**
     * 初始化对讲
     **/
    private void createTalkBack() {
        // The session carries only server, account and device id, with no channel or DID. It
        // starts playing at once only if the talkback panel was left open.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(5);

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(MaApplication.getAccount());
        netInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(netInfo);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * 销毁对讲
     **/
    private void destroyTalkBack() {
        // Callers must ensure m_talkBack exists; the m_bIsCreateVideo checks in the callers
        // provide this.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * 判断双击 单击
     **/
    public boolean onDoublePressed(int currentChannel) {
        //判断双击
        boolean isDouble = false;
        // Example: a tap on channel 2 at 1000 ms records the time and channel and returns false. A
        // tap on channel 2 at 1300 ms is within 500 ms on the same channel and returns true. A tap
        // on channel 3 at 1300 ms returns false without updating the time or channel.
        if (System.currentTimeMillis() > m_tapPressedTime + 500) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = currentChannel;
            return isDouble;
        }

        if (System.currentTimeMillis() <= m_tapPressedTime + 800 && m_s32TapChannel == currentChannel) {
            isDouble = true;
        }
        return isDouble;
    }

    /**
     * 隐藏视频控件
     **/
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the daemon timer thread, so it only posts the hide message; the UI handler
            // applies it.
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
            // Clears the shared fields only if setHiddenTime has not already replaced this task
            // with a newer one.
            synchronized (MaSmartGatewayVideoActivity.this) {
                if (m_task == this) {
                    m_task.cancel();
                    m_task = null;
                    if (m_timer != null) {
                        m_timer.cancel();
                        m_timer = null;
                    }
                }
            }
        }
    }

    // 设置自动隐藏控制栏的时间
    private synchronized void setHiddenTime(int s32Time) {
        // Every call cancels the pending task and timer and starts a fresh one-shot daemon timer.
        // For example, shows at 0 ms and 3000 ms with 5000 ms each hide the bar at 8000 ms.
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

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Alarm updates are applied only for this device and only when "AlarmStatus" is
            // present, using -1 as the default.
            String action = intent.getAction();
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {
                String devId = intent.getStringExtra("IT_DEV_ID");
                int alarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(devId) && alarmStatus != -1) {
                    m_s32AlarmStatus = alarmStatus;
                    // The fragment is created if missing, so tab 0 later shows the newest state.
                    if (m_armFragment == null) {
                        m_armFragment = new MaArmFragment();
                        m_armFragment.setAlarmState(m_s32AlarmStatus);
                    }
                    m_armFragment.setAlarmStateView(m_s32AlarmStatus);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen-on rebuilds only while resumed. A screen turned on behind another
                // activity leaves the rebuild to onResume.
                if (!m_bIsCreateVideo && m_bIsResumed) {
                    createVideoAndTalk();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (action.equals(VideoBaseView.BROADCAST_FLAG)) {
                // Play-state broadcasts only update the play/stop icon; the view that sent them is
                // not checked.
                boolean isPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (isPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * UI线程，用于更新UI显示
     **/
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Created without a Looper argument, so messages run on the thread that built the
            // activity. This lets the timer thread and listeners change views through it.
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    //初始化为视频开始播放的按钮显示内容
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_STOP_SHOW:
                    //初始化按钮为开始状态
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    //初始化打开音频按钮
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    //初始化关闭音频按钮
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    //隐藏控制栏
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    //显示控制栏
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    //5秒自动隐藏
                    setHiddenTime(5000);
                    break;

                case VIDEO_PTZ_START:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    // Keeps m_bIsOpenPtz in step with the icon when PTZ is changed by openPtz or
                    // closePtz.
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
    private Handler m_handlerCh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the channel index, sent by the channel fragment or changeFragment.
            m_s32ChSelect = msg.what;
            if (m_bIsMultiMode) {
                // In multi view the fragment is told to stop and then to select the channel; in
                // single view it shows the channel's page and the control bar.
                m_realMultiFragment.setStop();
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }
            //初始化音频为关闭状态
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);

            //初始化视频开始按钮为开始播放状态
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);

            return false;
        }
    });

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public String getDevName() {
        return null;
    }

    @Override
    public long getDevType() {
        return 0;
    }

    @Override
    public boolean isOpenAudio() {
        return false;
    }

    @Override
    public boolean isDevPrivacy() {
        return false;
    }

    @Override
    public void setDevPrivacy(boolean isPrivacy) {
    }

    @Override
    public boolean isShareDev() {
        return false;
    }

    /**
     * 权限获取
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles results for its own request first; anything else goes to the
        // superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // Storage permissions cover screenshots and recordings, and RECORD_AUDIO covers talkback.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {
        // A talkback tab checked while the permission was missing opens its page once the
        // screen has resumed and rebuilt its video.
        final int s32CheckedId = m_rgFragmentCtrl.getCheckedRadioButtonId();
        if (m_rgFragmentCtrl.indexOfChild(m_rgFragmentCtrl.findViewById(s32CheckedId)) == 2) {
            // Posting runs the replay after this callback returns. The replay goes through the
            // listener, so it still needs the video array built on resume.
            m_rgFragmentCtrl.post(new Runnable() {
                @Override
                public void run() {
                    m_checkedChangeListener.onCheckedChanged(m_rgFragmentCtrl, s32CheckedId);
                }
            });
        }
    }

    @Override
    public void requestPermissionsFail() {
    }
}
