/*
 * Plays live video from one device's channels, with playback, audio, PTZ, recording, screenshot,
 * stream-quality, full-screen and two-way talk controls. onCreate registers one screen entry per
 * channel, then onResume or a screen-on broadcast builds the video views and the talkback speaker,
 * and onStop or screen-off tears them down again; m_bIsCreateVideo records which of these states
 * is current. Taps on a video view select a channel, and a double tap swaps between the
 * single-channel and multi-channel fragments. Button and tap handlers post message codes to
 * m_handlerUI, which swaps icons and shows the control bar, and a Timer hides the bar again. Every
 * control acts on the view at m_s32ChSelect.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.MaApplication;
import com.activity.gaosi.ShotScreenManage;
import com.activity.gaosi.SingleShotScreen;
import com.activity.gaosi.Speaker;
import com.activity.gaosi.StructChInfo;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class MaSmartAccessVideoActivity extends MaBaseVideoActivity implements PermissionInterface

{

    /**
     * Bright-screen wake lock, acquired in onResume and released in onStop.
     */
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Pending auto-hide task for the control bar and the timer that runs it; both are replaced
     * together under the activity's monitor so that only the newest task can hide the bar.
     */
    private HiddenTask m_task;
    private Timer m_timer;
    /**
     * Time and channel of the last tap that opened a double-tap window, read by onDoublePressed
     * and by changeFragment.
     */
    private long m_tapPressedTime;
    private int m_s32TapChannel;

    /**
     * True only between createVideoAndTalk and destroyVideoAndTalk; the talk controls return early
     * when it is false, because m_speaker and the view array are not live then.
     */
    private boolean m_bIsCreateVideo;
    /**
     * Set in onResume and cleared in onStop, so a screen-on broadcast rebuilds video only while
     * the activity is in the foreground.
     */
    private boolean m_bIsVisible;
    private boolean m_bIsMultiMode;
    private boolean m_bIsOpenAudio;
    private boolean m_bIsOpenPtz;
    /**
     * True while the sub stream is playing (startRealPlay); createVideoView resets it to true, and
     * changeVideoStream flips it.
     */
    private boolean m_bIsSmooth;
    private boolean m_bIsLandScape;

    /**
     * Index into m_arrayVideoView of the channel that the buttons act on; it must stay below
     * m_s32Chs.
     */
    private int m_s32ChSelect;
    private int m_s32Chs;
    private String m_strDevId;

    private String m_strDevAlias;
    private VideoBaseView m_arrayVideoView[];
    private Button m_btnVideoPtz;
    private Button m_btnVideoAudio;
    private Button m_btnVideoRecord;
    private MaRealSingleFragment m_realSingleFragment;

    private MaRealMultiFragment m_realMultiFragment;
    private ReceiveBroadCast m_receiveBroadCast;

    private FrameLayout m_flCtrl;
    private FrameLayout m_flTalkback;
    private Button m_btnStop;
    private Button m_btnVideoStream;

    private MaTalkbackFragment m_talkbackFragment;
    private Button m_btnVideoScreen;
    private SlipButton m_slipDuplex;
    private TalkBackDialog m_dialogTalkBack;
    private LinearLayout m_titleBar;
    private LinearLayout m_layoutVideoCtrl;

    private Speaker m_speaker;
    private PermissionHelper mPermissionHelper;

    /**
     * Message codes handled by m_handlerUI; each code either swaps a button icon or shows or hides
     * the control bar.
     */
    private final int VIDEO_PLAY_SHOW = 0x01;
    private final int VIDEO_STOP_SHOW = 0x02;
    private final int VIDEO_VOICE_OPEN_SHOW = 0x03;
    private final int VIDEO_VOICE_CLOSE_SHOW = 0x04;
    private final int VIDEO_CTRL_BAR_HIDDEN = 0x05;
    private final int VIDEO_CTRL_BAR_SHOW = 0x06;

    private final int VIDEO_PTZ_START = 0x07;
    private final int VIDEO_PTZ_STOP = 0x08;


    /**
     * Sets up the window, the wake lock, the buttons and the talk controls, and reads the device
     * id, channel count (default 6) and alias from the intent. The video views themselves are not
     * built here; onResume builds them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PowerManager pM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit for a short while after onStop releases the lock.
        m_wakeLock = pM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        setContentView(R.layout.activity_ma_smart_access_video);

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        Button btnRight = ButtonUtil.setButtonListener( this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_setting);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32Chs = intent.getIntExtra("IT_DEV_CH", 6);
        m_strDevAlias = intent.getStringExtra("IT_DEV_ALIAS");


        setTitle(m_strDevAlias);
        setBackButton();

        // Must run after the intent extras are read, because it uses m_s32Chs and m_strDevId.
        initShotScreen();
        m_btnStop = ButtonUtil.setButtonListener( this, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener( this, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener( this, R.id.btn_ptz, m_onClickListener);

        m_btnVideoRecord = ButtonUtil.setButtonListener( this, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener( this, R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        // Starts the audio button on the muted icon; the CTRL_BAR_SHOW message after it also
        // starts the 5000 ms auto-hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);

        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        m_dialogTalkBack = new TalkBackDialog(this);
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        // Duplex switch: on starts continuous talk; off stops the speaker and calls
        // ctrlAudio(false), which turns the video sound back on. It returns before that when no
        // video exists, since m_speaker may be gone then.
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                if (checkState) {
                    startTalkback();
                } else {
                    if (!m_bIsCreateVideo) {
                        return;
                    }
                    m_speaker.stop();
                    ctrlAudio(false);
                }
            }
        });


        LinearLayout layoutCut = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutCut.setOnClickListener(m_onClickListener);
        // Push-to-talk on the talk area. It is ignored while duplex mode is on or while no video
        // exists, and it always returns false so that the click listener still receives the touch.
        layoutCut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_slipDuplex.isSelect()) {
                    return false;
                }
                if (!m_bIsCreateVideo) {
                    return false;
                }
                switch (event.getAction()) {
                    // Press: shows the talk dialog, points the speaker at the selected channel's
                    // address and mutes that channel's playback with ctrlAudio(true).
                    case MotionEvent.ACTION_DOWN:
                        m_dialogTalkBack.show();
                        StructChInfo chInfo = ShotScreenManage.getSingleton().get(m_s32ChSelect).getChInfo();
                        m_speaker.setNetInfo(chInfo.getNetInfo());
                        m_speaker.play();
                        ctrlAudio(true);
                        break;
                    // Release or cancel both end the talk, so a gesture taken over by a parent
                    // view does not leave the speaker running.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (m_dialogTalkBack.isShowing()) {
                            m_dialogTalkBack.dismiss();
                        }
                        m_speaker.stop();
                        ctrlAudio(false);
                        break;
                }
                return false;
            }
        });
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver();

        // The helper asks for the permissions that getPermissions lists and reports back through
        // requestPermissionsFail or requestPermissionsSuccess.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    /**
     * The argument reads as "mute playback". When it is true, the selected view is silenced, the
     * icon shows muted and m_bIsOpenAudio becomes false; when it is false, all three are reversed.
     * The audio button passes m_bIsOpenAudio, so each press toggles the sound. Callers must make
     * sure m_arrayVideoView exists.
     */
    @Override
    public void ctrlAudio(boolean bOpen) {
        if (bOpen) {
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
     * Timer-thread task that hides the control bar. The identity check drops a run from a task
     * that setHiddenTime has already replaced, and the hide is posted to m_handlerUI rather than
     * done on this thread.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MaSmartAccessVideoActivity.this) {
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
     * Turns on duplex talk. The switch is set even when no video exists; the speaker then starts
     * toward the selected channel, and playback sound is switched on as well.
     */
    @Override
    public void startTalkback() {
        m_slipDuplex.setSelect(true);
        if (!m_bIsCreateVideo) {
            return;
        }
        StructChInfo chInfo = ShotScreenManage.getSingleton().get(m_s32ChSelect).getChInfo();
        m_speaker.setNetInfo(chInfo.getNetInfo());
        m_speaker.play();
        ctrlAudio(false);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.videoCtrlAudio(false);
        }
    }

    /**
     * Rebuilds the shared screen registry with one entry per channel, named from 1 but addressed
     * from 0. For example, with 6 channels the entries are CH1 to CH6 carrying channels 0 to 5.
     * Every entry gets m_handlerVideo.
     */
    private void initShotScreen() {
        ShotScreenManage.getSingleton().clear();
        for (int i = 0; i < m_s32Chs; ++i) {
            String name = "CH" + (i + 1);
            SingleShotScreen screen = new SingleShotScreen();
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());
            netInfo.setId(m_strDevId);
            netInfo.setCh(i);
            StructChInfo chInfo = new StructChInfo();
            chInfo.setNetInfo(netInfo);
            chInfo.setStatus("1");
            chInfo.setName(name);
            screen.setChInfo(chInfo);
            screen.setHandler(m_handlerVideo);
            screen.setStatus("1");
            ShotScreenManage.getSingleton().add(name, screen);
            NetManage.getSingleton().setDeviceId(m_strDevId);
        }
    }

    /**
     * Listens for screen off and on, to release or rebuild the video, and for the views'
     * play-state broadcast, which drives the stop button icon.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filterBroadCast = new IntentFilter();
        filterBroadCast.addAction(VideoBaseView.BROADCAST_FLAG);
        filterBroadCast.addAction(Intent.ACTION_SCREEN_OFF);
        filterBroadCast.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, filterBroadCast);
    }

    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    /**
     * closeTalkback runs first, while m_bIsCreateVideo is still true, so that the speaker is
     * stopped and ctrlAudio can still reach the view array before destroyVideoView clears it.
     */
    private void destroyVideoAndTalk() {
        closeTalkback();
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isHeld check keeps repeated resumes from acquiring the lock more than once.
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        m_bIsVisible = true;
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // Clearing visibility first makes a later screen-on broadcast skip the rebuild until
        // onResume runs again.
        m_bIsVisible = false;
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }

    /**
     * Hides the talk panel and turns the duplex switch off. The speaker stop and audio reset
     * happen only while video exists, because both need the live speaker and views.
     */
    private void closeTalkback() {
        m_flTalkback.setVisibility(View.GONE);
        if (m_bIsCreateVideo) {
            m_speaker.stop();
            ctrlAudio(true);
            if (m_talkbackFragment != null) {
                m_talkbackFragment.videoCtrlAudio(false);
            }
        }
        m_slipDuplex.setSelect(false);
    }

    /**
     * Clears the fullscreen window flag so that the status bar comes back; hideBar sets the same
     * flag.
     */
    private void showBar() {
        final WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);

    }

    private void hideBar() {
        final WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    /**
     * Landscape hides the control frame and title bar and uses fullscreen; portrait restores them.
     * The full-screen button icon follows m_bIsLandScape, which the back key and full-screen
     * button read. The orientation is set back to sensor and the keep-screen-on flag is applied
     * again afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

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

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restarts the auto-hide countdown at len milliseconds. It shares the activity monitor with
     * HiddenTask.run, so a firing task cannot interleave with this replacement. The timer is a
     * daemon.
     */
    private synchronized void setHiddenTime(int len) {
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
        m_timer.schedule(m_task, len);
    }

    /**
     * Restarts the selected channel on the other stream. From the smooth state, for example, it
     * plays the main stream and labels the button standard, and the next press goes back to the
     * sub stream.
     */
    private void changeVideoStream() {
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
     * Swaps to the other layout around the channel that was double-tapped. Leaving the single view
     * turns PTZ off first, stops the multi view through setStop and hides the bar.
     */
    private void changeFragment() {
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
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
        m_s32ChSelect = m_s32TapChannel;
        // The message is handled only after this method returns, so m_handlerCh sees the mode
        // already flipped on the next line and updates the layout that is now shown.
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * Disables PTZ control in the single fragment; the queued PTZ_STOP message resets the icon and
     * the flag.
     */
    private void closePtz(){
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    private void openPtz(){
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }


    /**
     * Back without auto-repeat leaves full screen first, and finishes the activity only from
     * portrait. super.onKeyDown is never called, and false is returned for all keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Screen-on rebuilds only when nothing is built and the activity is visible; screen-off tears
     * down whatever was built. The play-state extra defaults to false, which shows the stopped
     * icon.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (!m_bIsCreateVideo && m_bIsVisible) {
                    createVideoAndTalk();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (action.equals(VideoBaseView.BROADCAST_FLAG)) {
                boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (bIsPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * Builds a fresh view per channel and fresh single and multi fragments, and resets PTZ off,
     * smooth on and single mode. The full-screen icon follows the current orientation, since a
     * rebuild can happen while the screen is in landscape.
     */
    private void createVideoView() {
        m_bIsOpenPtz = false;
        m_bIsSmooth = true;
        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_s32Chs; ++i) {
            m_arrayVideoView[i] = new VideoView(this);
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());
            // Each view's address is the registration host, port and account from
            // SharedPreferencesUtil, plus this device id and a 0-based channel index.
            netInfo.setType(5);
            netInfo.setId(m_strDevId);
            netInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(netInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            // Only CMD_PLAY_CLICK clicks are handled. A double tap toggles single/multi layout; a
            // single tap selects the channel in the current layout.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int s32Cmd, int s32Index) {
                    if (s32Cmd == VideoBaseView.CMD_PLAY_CLICK) {
                        boolean isDoubled = onDoublePressed(s32Index);
                        if (isDoubled) {
                            changeFragment();
                        } else {
                            if (!m_bIsMultiMode) {
                                m_realSingleFragment.playRealView(s32Index);
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            } else {
                                m_realMultiFragment.setSelect(s32Index);
                            }
                            m_s32ChSelect = s32Index;
                        }
                    }
                }

            }, i);
        }
        // The single fragment is given the view array before the transaction that shows it is
        // committed.
        m_realSingleFragment.setReal(m_arrayVideoView);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * Stops every playing view in a first pass, then destroys the views and clears the array. The
     * null array makes m_onClickListener ignore presses until the next createVideoView.
     */
    private void destroyVideoView() {
        if (m_s32Chs <= 0) {
            return;
        }
        if (m_arrayVideoView == null) {
            return;
        }
        for (int i = 0; i < m_s32Chs; ++i) {
            if (m_arrayVideoView[i] == null) {
                continue;
            }
            if (m_arrayVideoView[i].isPlay()) {
                m_arrayVideoView[i].stopPlayReal();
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

    /**
     * The talkback fragment is created once and then kept across rebuilds; only the Speaker is
     * made new each time. The fragment's audio icon is synced to m_bIsOpenAudio, and the speaker
     * starts only if the talk panel is already showing.
     */
    private void createTalkBack() {
        if (m_talkbackFragment == null) {
            m_talkbackFragment = new MaTalkbackFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
        }
        m_speaker = new Speaker(this);
        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_speaker.play();
        }
    }

    /**
     * The speaker is stopped and destroyed but the field keeps its reference, so later uses are
     * guarded by m_bIsCreateVideo.
     */
    private void destroyTalkBack() {
        if (m_speaker != null) {
            m_speaker.stop();
            m_speaker.destroy();
        }
    }

    /**
     * Returns true for a second tap on the same channel within 500 ms of the tap that opened the
     * window. Trace: a tap on channel 2 at t=1000 records 1000 and 2 and returns false; a tap on
     * channel 2 at t=1300 returns true. Because the time is not reset, a third tap at t=1400 also
     * returns true. A tap on another channel inside the window returns false without opening a new
     * window.
     */
    public boolean onDoublePressed(int s32Index) {
        if ((System.currentTimeMillis()) <= (m_tapPressedTime + 500)) {
            if (System.currentTimeMillis() > (m_tapPressedTime + 800)
                    || m_s32TapChannel != s32Index) {
                return false;
            }
            return true;
        } else {
            m_tapPressedTime = System.currentTimeMillis();

            m_s32TapChannel = s32Index;
            return false;
        }
    }

    /**
     * Given to each registry entry in initShotScreen; it handles no messages.
     */
    private Handler m_handlerVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Accessors the base class and fragments use to read the device, the channel count, the audio
     * state, and to set the selected channel.
     */
    @Override
    public String getDevName() {
        return m_strDevAlias;
    }

    @Override
    public void setSelectCh(int s32Index) {
        m_s32ChSelect = s32Index;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public int getVideoChs() {
        return m_s32Chs;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    /**
     * Every button, including settings and the talk close button, does nothing while the view
     * array is absent or empty. Most cases re-show the control bar, which restarts its 5000 ms
     * hide timer.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_stop://暂停/继续
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.btn_audio://静音/非静音
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // Acts only on a playing channel; passing m_bIsOpenAudio toggles the
                        // sound, and the talkback fragment then receives the new value.
                        ctrlAudio(m_bIsOpenAudio);
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                case R.id.btn_ptz://云台控制
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsOpenPtz) {
                        closePtz();
                    } else {
                        openPtz();
                    }
                    // The flag is flipped here at once; the queued PTZ message later sets it to
                    // the same value.
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;
                case R.id.iv_close:
                    closeTalkback();
                    break;
                case R.id.btn_full_screen://横竖屏
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.tv_video_stream:
                    changeVideoStream();
                    break;
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                case R.id.btn_record:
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
                case R.id.btn_right://摄像头参数设置
                    // Opens the settings screen with the same id and channel-count extras that
                    // this activity reads.
                    Intent paramIntent = new Intent(MaSmartAccessVideoActivity.this, MaSettingDvrActivity.class);
                    paramIntent.putExtra("IT_DEV_ID", m_strDevId);
                    paramIntent.putExtra("IT_DEV_CH", m_s32Chs);
                    startActivity(paramIntent);
                    break;
            }
        }
    };

    /**
     * Runs on the thread the activity was created on and owns all view changes from the message
     * codes.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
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
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Every show restarts the countdown, so the bar stays visible for 5000 ms
                    // after the most recent show.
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
            }
            return false;
        }
    });

    /**
     * Takes the channel index from msg.what. Multi mode highlights the channel; single mode shows
     * the bar and pages to it. Both modes then reset the audio and stop icons.
     */
    private Handler m_handlerCh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_s32ChSelect = msg.what;
            if (m_bIsMultiMode) {
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            return false;
        }
    });

    // 为了适配 android M权限管理

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper consumes results for its own request code; any other result goes to the
        // superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // Storage for screenshots and recordings, and the microphone for talkback; the requests
        // use code 10000.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Neither outcome changes any state, and onResume builds the video without waiting for the
     * result.
     */
    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public void requestPermissionsSuccess() {

    }

    /**
     * Fixed answers for this screen: no privacy mode, device type 0 and not shared. setDevPrivacy
     * discards its argument.
     */
    @Override
    public boolean isDevPrivacy() {
        return false;
    }

    @Override
    public void setDevPrivacy(boolean devPrivacy) {

    }

    @Override
    public long getDevType() {
        return 0;
    }

    @Override
    public boolean isShareDev() {
        return false;
    }
}
