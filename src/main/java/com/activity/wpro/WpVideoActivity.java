/*
 * Shows live video from one alarm device picked in a sliding device list, with a playback control
 * bar, arm, talkback and channel tabs, and a talkback panel. Device data arrives through
 * initDevDate or updateDevData, which tears down any running video, stores the device fields and
 * posts a delayed rebuild through m_handlerVideo. createVideoAndTalk and destroyVideoAndTalk
 * bracket the per-channel video views and the talkback session, guarded by m_bIsCreateVideo; they
 * are driven by resume, pause, destroy and the screen on and off broadcasts. Button images, bar
 * visibility and the PTZ flag change only through m_handlerUI messages, and channel picks come
 * back through m_handlerCh. The control bar hides itself after 5000 ms through a Timer and
 * HiddenTask.
 */
package com.activity.wpro;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.MaApplication;
import com.activity.defense.MaSettingDvrActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.database.MaDataBase;
import com.quarevex.MaBaseChFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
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

public class WpVideoActivity extends WpBaseVideoActivity implements PermissionInterface {

    /**
     * Message codes for m_handlerUI; each one only swaps a button image, shows or hides the
     * control bar, or sets the PTZ flag.
     */
    private final int VIDEO_PLAY_SHOW = 1;

    private final int VIDEO_STOP_SHOW = 2;

    private final int VIDEO_VOICE_OPEN_SHOW = 3;

    private final int VIDEO_VOICE_CLOSE_SHOW = 4;

    private final int VIDEO_CTRL_BAR_HIDDEN = 5;

    private final int VIDEO_CTRL_BAR_SHOW = 6;

    private final int VIDEO_PTZ_START = 7;

    private final int VIDEO_PTZ_STOP = 8;

    private WpDevListFragment m_devListFragment;

    private WpArmFragment m_armFragment;

    private WpTalkbackFragment m_talkbackFragment;

    private MaBaseChFragment m_chFragment;

    private MaRealSingleFragment m_realSingleFragment;

    private MaRealMultiFragment m_realMultiFragment;

    private RadioGroup m_rgFragmentCtrl;

    private FrameLayout m_flCtrl;

    private FrameLayout m_flTalkback;

    private Button m_btnVideoAudio;

    private Button m_btnVideoRecord;

    private Button m_btnVideoStream;

    private Button m_btnVideoScreen;

    private Button m_btnVideoPtz;

    private ImageView m_ivSettings;

    private RelativeLayout m_titleBar;

    private LinearLayout m_layoutVideoCtrl;

    private Button m_btnStop;

    private TalkBack m_talkBack;

    private VideoBaseView[] m_arrayVideoView;

    /**
     * Index into m_arrayVideoView of the channel the control bar acts on; every bar action reads
     * the view at this index.
     */
    private int m_s32ChSelect;

    /**
     * Channel of the last first tap, kept by onDoublePressed; changeFragment uses it to select the
     * double-tapped channel.
     */
    private int m_s32TapChannel;

    /**
     * The pending auto-hide task and its timer; both are replaced or cleared only while holding
     * the activity's monitor, in setHiddenTime or HiddenTask.run.
     */
    private HiddenTask m_task;

    private Timer m_timer;

    /**
     * Channel count of the current device; updateDevData sets 4 when the device reports 0, and it
     * sizes m_arrayVideoView and bounds destroyVideoView's loops.
     */
    private int m_s32Chs;

    private int m_s32AlarmStatus;

    private String m_strDevId;

    private String m_strDevAlias;

    private int m_s32SourceType;

    private long m_s64DevType;

    private String m_strP2pId;

    private String m_strP2pPwd;

    /**
     * True when the source type is neither 0 nor 1; play, audio, record, screenshot, stream, PTZ
     * and video taps then do nothing.
     */
    private boolean m_bIsGSM;

    private boolean m_bIsLandScape;

    /**
     * True while the multi-channel grid is shown instead of the single-channel pager;
     * changeFragment flips it, and createVideoView resets it to false.
     */
    private boolean m_bIsMultiMode;

    private boolean m_bIsOpenPtz;

    private boolean m_bIsShareDev;

    /**
     * When true, video is opened with connection type 5 and a single tap shows a tip instead of
     * playing.
     */
    private boolean m_bIsPrivacy;

    private ReceiveBroadCast m_receiveBroadCast;

    private TalkBackDialog m_dialogTalkBack;

    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; it stops a second create or destroy
     * and gates the hold-to-talk touch handling.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Set in onResume and cleared in onPause, so a screen-on broadcast rebuilds video only while
     * the activity is in front.
     */
    private boolean m_bIsResumed;

    /**
     * Time in milliseconds of the last first tap, used by onDoublePressed.
     */
    private long m_tapPressedTime;

    private PermissionHelper mPermissionHelper;

    /**
     * Acquired in onResume and released in onStop, so the screen stays bright while the activity
     * is visible.
     */
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Any message rebuilds video and talkback unless they already exist; the message code is
     * ignored. updateDevData posts one with a 1000 ms delay after tearing down the previous device.
     */
    private Handler m_handlerVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!m_bIsCreateVideo) createVideoAndTalk();
            return false;
        }
    });

    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
            // The tab is chosen by its position in the group, not by its id: 0 is arm, 1 is
            // talkback, 2 is channels.
            int idx = radioGroup.indexOfChild(radioGroup.findViewById(checkId));
            if (idx == 0) {
                initArmFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            } else if (idx == 1) {
                // Without audio permission the talkback page is not shown;
                // requestPermissionsSuccess replays this listener once permission is granted.
                if (!PermissionUtil.isHasAudioPermission()) {
                    mPermissionHelper.requestPermissions();
                    return;
                }
                if (null == m_talkbackFragment) {
                    m_talkbackFragment = new WpTalkbackFragment();
                }
                // The fragment is given the current TalkBack again each time, because
                // createTalkBack makes a new object on every rebuild.
                m_talkbackFragment.setTalkBack(m_talkBack);
                // Reads the selected video view, so this needs m_arrayVideoView to have been
                // built.
                m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
            } else if (idx == 2) {
                initChFragment();
                m_chFragment.setSelectChView(m_s32ChSelect);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_chFragment).commitAllowingStateLoss();
            }
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button is ignored while the video views are torn down, for example during the
            // 1000 ms between updateDevData and the delayed rebuild.
            if (null == m_arrayVideoView || m_arrayVideoView.length == 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_settings:
                    Intent intent = new Intent(WpVideoActivity.this, MaSettingDvrActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", m_s32Chs);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                    intent.putExtra("IT_DEV_DID", m_strP2pId);
                    startActivity(intent);
                    break;
                case R.id.iv_more:
                    getSlidingMenu().showMenu();
                    break;
                case R.id.btn_stop:
                    if (m_bIsGSM) {
                        return;
                    }
                    // The bar is shown first so the five-second auto-hide countdown restarts on
                    // every control tap.
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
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
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // ctrlAudio takes the current audio state and switches to the opposite, so
                        // passing isAudio() toggles it.
                        ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());

                        if (m_talkbackFragment != null) {
                            // The talkback page mirrors the new audio state so its own controls
                            // stay in step with the bar.
                            m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        }
                    }
                    break;
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.btn_screenshot:
                    if (m_bIsGSM) {
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        // Screenshot and recording act only while the selected channel is playing;
                        // a stopped channel ignores the tap.
                        FileUtil.getImage();
                    }
                    break;
                case R.id.btn_record:
                    if (m_bIsGSM) {
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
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
                case R.id.tv_video_stream:
                    if (m_bIsGSM) {
                        return;
                    }
                    changeVideoStream();
                    break;
                case R.id.btn_ptz:
                    if (m_bIsGSM) {
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The choice uses m_bIsOpenPtz before the flip below; openPtz and closePtz
                    // post messages that later write the same value, while the flip makes a second
                    // quick tap see the new state at once.
                    if (m_bIsOpenPtz) {
                        closePtz();
                    } else {
                        openPtz();
                    }
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;
                case R.id.iv_close:
                    // Hiding the panel also matters for rebuilds, since createTalkBack starts
                    // playback only while the panel is visible.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                default:
                    break;
            }
        }
    };

    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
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
                // Brings the buttons in line with the selected channel: play state, audio state
                // and stream label. The LD stream (CMD_VIDEO_STREAM_LD) shows "smooth"; any other
                // value shows "standard". Each show restarts the 5000 ms auto-hide countdown.
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    m_btnStop.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isPlay() ? R.drawable.
                            video_ctrl_stop : R.drawable.video_ctrl_start);
                    m_btnVideoAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.
                            video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
                    m_btnVideoStream.setText(m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == VideoBaseView.CMD_VIDEO_STREAM_LD
                            ? R.string.video_smooth : R.string.video_standard);
                    setHiddenTime(5000);
                    break;
                case VIDEO_PTZ_START:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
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
            // The message code carries the chosen channel index, not a message type.
            m_s32ChSelect = msg.what;
            if (m_bIsMultiMode) {
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }
            // After a channel change the audio icon shows closed and the play icon shows start,
            // whatever that channel's real state is.
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on at window level; the wake lock taken in onResume adds to this while
        // visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        setContentView(R.layout.activity_wp_video);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // ACTIVITY_TYPE is inherited from the base class; 0 is set before any views or fragments
        // are built.
        ACTIVITY_TYPE = 0;
        initView();
        initMenu();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // ViewUtil returns the view it attached the listener to, so the settings icon can later be
        // hidden for shared devices.
        m_ivSettings = (ImageView) ViewUtil.setViewListener(this, R.id.iv_settings, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);

        setBackButton();

        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_dialogTalkBack = new TalkBackDialog(this);

        LinearLayout m_layoutTalkBack = (LinearLayout) findViewById(R.id.layout_talkback);
        m_layoutTalkBack.setOnClickListener(m_onClickListener);
        // Press-and-hold on the talkback area: touch down sets the talkback silent and shows the
        // dialog, release or cancel reverses both; it returns false so the view's normal click
        // handling still runs.
        m_layoutTalkBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (m_dialogTalkBack.isShowing()) {
                            m_dialogTalkBack.dismiss();
                        }
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);

        // The listener is attached before the first tab is checked, so the check fires it; that
        // creates m_armFragment, which updateDevData relies on.
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        RadioButton btnFragmentCtrl = (RadioButton) m_rgFragmentCtrl.getChildAt(0);
        btnFragmentCtrl.setChecked(true);

        // These messages are queued and handled after onCreate returns, not before the video is
        // created below.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        registerReceiver();

        SlipButton btn = (SlipButton) findViewById(R.id.iv_duplex);
        btn.setSelect(false);
        btn.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean checkState) {
                // The duplex switch reaches the talkback page only if it exists; the choice is not
                // kept otherwise.
                if (m_talkbackFragment != null) {
                    m_talkbackFragment.setFullDuplex(checkState);
                }
            }
        });

        createVideoAndTalk();

        mPermissionHelper = new PermissionHelper(this, this);
        // Asks for storage and audio permissions at start; the result comes back through
        // requestPermissionsSuccess or requestPermissionsFail.
        mPermissionHelper.requestPermissions();
    }

    private void initMenu() {
        m_devListFragment = new WpDevListFragment();

        // setBehindContentView and getSlidingMenu come from the sliding-menu base; the device list
        // lives in the menu behind the video.
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, m_devListFragment).commit();

        SlidingMenu sm = getSlidingMenu();

        // Margin touch mode opens the menu only from a drag at the screen edge, so drags on the
        // video are not taken by the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset_dev);
        sm.setFadeDegree(0.35f);
    }

    @Override
    public void initDevDate() {
        HashMap<String, Object> mapData = m_devListFragment.getDevData(m_strDevId);
        // A device id the list does not know closes the screen instead of showing empty video.
        if (mapData == null) {
            finish();
            return;
        }

        updateDevData(mapData);
    }

    @Override
    public void updateDevData(HashMap<String, Object> mapData) {
        // Tear-down must come before m_s32Chs is overwritten below, because destroyVideoView loops
        // up to m_s32Chs over the old array.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        m_strDevId = (String) mapData.get("DevId");
        // Only the presence of the key matters; a shared device gets no settings button.
        m_bIsShareDev = mapData.containsKey("FromAccount");
        m_ivSettings.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);

        m_strDevAlias = (String) mapData.get("DevAlias");
        setTitle(m_strDevAlias);

        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) mapData.get("AlarmState"));
        int s32Chs = XmlDevice.changeStrToS32((String) mapData.get("Channels"));
        m_s64DevType = XmlDevice.changeStrToS64((String) mapData.get("DevType"));
        // Example: Channels "8" gives 8 views, while a reported count of 0 falls back to 4.
        m_s32Chs = s32Chs == 0 ? 4 : s32Chs;
        m_s32SourceType = XmlDevice.changeStrToS32((String) mapData.get("SourceType"));
        // Example: source type 0 or 1 keeps full control; 2 or any other value marks the device
        // GSM.
        m_bIsGSM = m_s32SourceType != 0 && m_s32SourceType != 1;

        m_strP2pId = (String) mapData.get("P2pId");
        m_strP2pPwd = (String) mapData.get("P2pUserPwd");
        MaApplication.setSelectVideoDevId(m_strDevId);

        m_armFragment.setAlarmStateView(m_s32AlarmStatus);

        // Clearing pending rebuilds first means several device picks within 1000 ms end in a
        // single rebuild for the last one.
        m_handlerVideo.removeMessages(0);
        m_handlerVideo.sendEmptyMessageDelayed(0, 1000);
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE_AREA"); // get the area init
        filter.addAction("ACTION_UPDATE_ALARM_STATUS"); // get the alarm change
        // Screen off and on broadcasts stop and restart the video so streaming does not run while
        // the device is locked.
        filter.addAction(Intent.ACTION_SCREEN_OFF); //LOCK
        filter.addAction(Intent.ACTION_SCREEN_ON); //UNLOCK
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_bIsResumed = true;
        MaDataBase dataBase = new MaDataBase();
        // Privacy is read before createVideoAndTalk below, so rebuilt views pick up connection
        // type 5 and the tap tip.
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && dataBase.isDevPrivacy
                (m_strDevId);
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
        // isHeld guards keep acquire and release paired across repeated resume and stop cycles.
        if (null != m_wakeLock && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onPause() {
        m_bIsResumed = false;
        // Video and talkback are released on every pause, before the base class pauses, and
        // rebuilt on the next resume.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (null != m_wakeLock && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    private void createVideoAndTalk() {
        // The flag is set before building so nested callbacks during creation see video as
        // present.
        m_bIsCreateVideo = true;
        createVideoView();
        createTalkBack();
    }

    private void destroyVideoAndTalk() {
        m_bIsCreateVideo = false;
        destroyVideoView();
        destroyTalkBack();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so a late screen-on broadcast cannot rebuild video during
        // destruction.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }

    private void initChFragment() {
        // Only the first creation registers m_handlerCh, so channel picks from the fragment flow
        // back through it; later calls just refresh count and selection.
        if (m_chFragment == null) {
            m_chFragment = new WpChFragment();
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.setSelectCh(m_s32ChSelect);
            m_chFragment.registerHandler(m_handlerCh);
        } else {
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.setSelectChView(m_s32ChSelect);
        }
    }

    private void initArmFragment() {
        if (m_armFragment == null) {
            m_armFragment = new WpArmFragment();
        }
        m_armFragment.setAlarmState(m_s32AlarmStatus);
    }

    @Override
    public void ctrlAudio(boolean isOpen) {
        // isOpen is the current state: true closes audio and shows the closed icon, false opens it
        // and shows the open icon.
        if (isOpen) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    public void exitFullScreen() {
        // Only asks for an orientation; the layout change itself happens in
        // onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void showBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clearing the FLAG_FULLSCREEN bit brings the status bar back; hideBar sets the same bit
        // to hide it.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape gives the video the whole screen by hiding the control panel, title bar and
        // status bar; portrait restores them.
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
        // After the layout is applied the request goes back to sensor, so later physical rotation
        // changes the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The LD stream (CMD_VIDEO_STREAM_LD) switches to the main stream, labelled standard; any
     * other mode goes back to the default stream, labelled smooth. Playback is stopped before
     * restarting in the other mode.
     */
    private void changeVideoStream() {
        if (m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == VideoBaseView.CMD_VIDEO_STREAM_LD) {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
    }

    private void changeFragment() {
        // Runs on a double tap: from the grid it returns to the single pager, otherwise it
        // switches to the grid, closing PTZ first because its controls belong to the single
        // fragment.
        if (m_bIsMultiMode) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {
            if (m_bIsOpenPtz) {
                closePtz();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realMultiFragment).commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();

            // The control bar is hidden in grid mode; single-tap selection there still posts a bar
            // show.
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
        m_s32ChSelect = m_s32TapChannel;
        // The handler runs after the mode flip below, so it sees the new mode; for example,
        // leaving the grid by double-tapping channel 2 pages the single view to channel 2 and
        // shows the bar.
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    private void closePtz() {
        // Both PTZ settings on the single fragment are switched together, then the icon and flag
        // follow through m_handlerUI.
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
        // Repeat count 0 ignores auto-repeat from a held key; back leaves full screen first and
        // only closes the screen from portrait.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        // Returns false for every key, including back.
        return false;
    }

    private void createVideoView() {
        // A fresh single fragment starts without PTZ, so the flag and icon are reset with it.
        m_bIsOpenPtz = false;
        m_arrayVideoView = new VideoBaseView[m_s32Chs];

        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_s32Chs; i++) {
            // The view class depends on the stored connection mode for this device: mode 45 uses
            // VideoViewEx and any other mode uses VideoView.
            if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
                m_arrayVideoView[i] = new VideoViewEx(this);
            } else {
                m_arrayVideoView[i] = new VideoView(this);
            }

            // Each channel gets its own net info carrying the same account and device but its own
            // channel index.
            StructNetInfo smartInfo = new StructNetInfo();
            smartInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            smartInfo.setPort(SharedPreferencesUtil.getRegPort());
            smartInfo.setName(MaApplication.getAccount());

            // With P2P enabled and a non-empty P2P id, the device is registered with NetManageAll
            // and its id set as the did; this runs once per channel.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strP2pId)) {
                NetManageAll.getSingleton().addDevice(m_strP2pId, m_strP2pPwd);
                smartInfo.setDid(m_strP2pId);
            }

            smartInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
            smartInfo.setId(m_strDevId);
            smartInfo.setCh(i);

            m_arrayVideoView[i].setNetInfo(smartInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(m_strP2pId)) {
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int type, int s32Ch) {
                    // Taps on GSM devices are ignored, and only CMD_PLAY_CLICK taps are handled.
                    if (m_bIsGSM) {
                        return;
                    }
                    if (type == VideoBaseView.CMD_PLAY_CLICK) {
                        // A second tap on the same channel soon after the first switches between
                        // grid and single layouts instead of selecting.
                        if (onDoublePressed(s32Ch)) {
                            changeFragment();
                        } else {
                            if (m_bIsPrivacy) {
                                ToastUtil.showTips(R.string.setting_privacy_function_on);
                            } else {
                                if (m_bIsMultiMode) {
                                    m_realMultiFragment.setSelect(s32Ch);
                                } else {
                                    m_realSingleFragment.playRealView(s32Ch);
                                }
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            }
                            // Even under privacy the tapped channel becomes the selected one, so
                            // the bar and channel tab follow it.
                            initChFragment();
                            m_s32ChSelect = s32Ch;
                            m_chFragment.setSelectChView(s32Ch);
                        }
                    }
                }
            }, i);
        }
        initChFragment();

        // Both fragments share the channel fragment, so a selection in either is reflected on the
        // channel tab.
        m_realSingleFragment.setReal(m_arrayVideoView);
        m_realSingleFragment.setChFragment(m_chFragment);
        m_realMultiFragment.setChFragment(m_chFragment);

        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        // Every rebuild starts in single-channel mode and reads the current orientation to set the
        // full-screen icon.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video,
                m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        } else {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        }
    }

    private void destroyVideoView() {
        // All playing channels are stopped before any view is destroyed; the array is then cleared
        // and nulled, which makes onClick ignore taps.
        if (m_s32Chs > 0 && null != m_arrayVideoView) {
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
    }


    private void createTalkBack() {
        // A new TalkBack is made on every rebuild and handed to the talkback page, which may
        // already hold the previous one.
        m_talkBack = new TalkBack(5);
        StructNetInfo talkInfo = new StructNetInfo();
        talkInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        talkInfo.setPort(SharedPreferencesUtil.getRegPort());
        talkInfo.setName(MaApplication.getAccount());
        // Talkback uses the device id but no channel or P2P id.
        talkInfo.setId(m_strDevId);

        m_talkBack.setNetInfo(talkInfo);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // Playback resumes only if the talkback panel was left open before the rebuild.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    private void destroyTalkBack() {
        // Stopped before destroy, then dropped; the page is told so it stops using the old object.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    public boolean onDoublePressed(int s32Ch) {
        // Example: a tap at 1000 ms records the time and channel and returns false; a tap on the
        // same channel at 1300 ms returns true; a tap at 1300 ms on another channel returns false
        // without resetting the time; a tap at 1600 ms counts as a new first tap. A third quick
        // tap also returns true, since a true result does not reset the time.
        if ((System.currentTimeMillis() > m_tapPressedTime + 500)) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Ch;
            return false;
        } else if (System.currentTimeMillis() <= m_tapPressedTime + 800 && m_s32TapChannel == s32Ch) {
            return true;
        }
        return false;
    }

    /**
     * Handles alarm and area updates for the shown device, the video play state, and screen lock
     * and unlock.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {
                String devId = intent.getStringExtra("IT_DEV_ID");
                // -1 stands for a missing extra; such broadcasts and those for other devices
                // change nothing.
                int alarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (!m_strDevId.equals(devId)) {
                    return;
                }
                if (alarmStatus > -1) {
                    m_s32AlarmStatus = alarmStatus;
                    initArmFragment();
                    m_armFragment.setAlarmStateView(alarmStatus);
                    m_devListFragment.updateListView();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                //UNLOCK
                if (!m_bIsCreateVideo && m_bIsResumed) createVideoAndTalk();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                //LOCK
                if (m_bIsCreateVideo) destroyVideoAndTalk();
            } else if (action.equals(VideoBaseView.BROADCAST_FLAG)) {
                //change the button image when player status changed
                boolean isPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                // The play icon follows this broadcast without checking which channel sent it.
                if (isPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            } else if (action.equals("ACTION_UPDATE_AREA")) {
                String devId = intent.getStringExtra("IT_DEV_ID");
                if (!m_strDevId.equals(devId)) {
                    return;
                }
                // The arm fragment is created if needed before the area refresh so it exists even
                // if its tab was never opened.
                initArmFragment();
                m_armFragment.updateArea();
            }
        }
    }


    /**
     * Runs on the Timer thread and posts the hide to m_handlerUI so the view changes on the main
     * thread.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (WpVideoActivity.this) {
                // A task already running when setHiddenTime replaced it finds itself no longer
                // current and returns, so only the latest countdown hides the bar.
                if (m_task != this) {
                    return;
                }
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
                m_task.cancel();
                m_task = null;
                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    /**
     * Restarts the countdown: any earlier task and timer are cancelled, and a new daemon timer
     * hides the bar after time milliseconds, 5000 from the bar-show message.
     */
    private synchronized void setHiddenTime(int time) {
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
        m_timer.schedule(m_task, time);
    }

    @Override
    public void setSelectCh(int ch) {
        // Stores the index only; no button or fragment is refreshed here.
        m_s32ChSelect = ch;
    }

    @Override
    public boolean isOpenAudio() {
        // Reads the selected view, so it needs the video views to exist.
        return m_arrayVideoView[m_s32ChSelect].isAudio();
    }

    @Override
    public void setDevPrivacy(boolean isPrivacy) {
        // Stores the flag only; new connections use it at the next createVideoView, and onResume
        // recomputes it.
        m_bIsPrivacy = isPrivacy;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper handles results for its own request code and consumes them; any other code
        // goes to the base class.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // Storage for screenshots and recordings, and audio for talkback; the talkback tab checks
        // audio permission again before opening.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code used by mPermissionHelper to recognise its results in
        // onRequestPermissionsResult.
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {
        // A talkback tab checked while the permission was missing opens its page once the
        // screen has resumed and rebuilt its video.
        final int s32CheckedId = m_rgFragmentCtrl.getCheckedRadioButtonId();
        if (m_rgFragmentCtrl.indexOfChild(m_rgFragmentCtrl.findViewById(s32CheckedId)) == 1) {
            // Posting defers the replay until after the current callbacks, instead of running
            // inside the permission result.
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
