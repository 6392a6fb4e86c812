/*
 * Shows live video for every channel of one device, with a control bar, push-to-talk or
 * full-duplex talkback, PTZ and zoom modes, recording and screenshots. The host
 * MaBaseVideoActivity supplies the device, channel count and privacy state. onStart builds one
 * VideoBaseView per channel and a TalkBack, and onStop or a screen-off broadcast tears them down;
 * m_bIsCreateVideo records which state holds. The views sit in a single-channel or multi-channel
 * child fragment, and a double tap swaps between them. Icon and flag changes go through
 * m_handlerUI, so the timer thread and other callers share one path to the views.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.Timer;
import java.util.TimerTask;

public class MaHomeRealFragment extends MaBaseFragment {
    /**
     * Message codes for m_handlerUI, numbered 1 to 10; each case in handleMessage changes one
     * group of icons, the bar's visibility or a mode flag.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;
    private final int VIDEO_ZOOM_START = 9;
    private final int VIDEO_ZOOM_STOP = 10;

    private View m_view;
    /**
     * The timer and task that hide the control bar; both are guarded by the fragment's monitor in
     * setHiddenTime and HiddenTask.
     */
    private Timer m_timer;
    private HiddenTask m_task;

    private FrameLayout m_flVoice, m_flTalkback;
    private LinearLayout m_layoutVideoCtrl;
    private Button m_btnVideoAudio, m_btnVideoScreen, m_btnStop, m_btnVideoRecord, m_btnVideoPtz, m_btnVideoStream, m_btnVideoZoom;
    private Button m_btnCtrlOpenAudio;

    /**
     * Both child fragments are built in createVideoView and share the same m_arrayVideoView array.
     */
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;

    /**
     * One view per channel, indexed by channel number; null before the first createVideoView and
     * after destroyVideoView.
     */
    private VideoBaseView m_arrayVideoView[];
    /**
     * Index of the channel that the control bar acts on; set by taps on a video view and read by
     * every button handler.
     */
    private int m_s32ChSelect;
    private boolean m_bIsMultiMode;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; onStart, onStop and the screen
     * broadcasts check it so the streams are never built twice or torn down twice.
     */
    private boolean m_bIsCreateVideo;
    /**
     * True between onStart and onStop; lets a screen-on broadcast, which can arrive while the
     * fragment is stopped, rebuild the streams only when the fragment is started.
     */
    private boolean m_bIsStarted;

    private TalkBack m_talkBack;
    private SlipButton m_slipDuplex;
    private TalkBackDialog m_dialogTalkBack;

    /**
     * Set and cleared only inside m_handlerUI, so after openPtz or closePtz the flag changes when
     * the queued message runs, not at once.
     */
    private boolean m_bIsOpenPtz;
    private boolean m_bIsOpenZoom;

    /**
     * Time in milliseconds of the last tap that began a double-tap window.
     */
    private long m_tapPressedTime;
    private ReceiveBroadCast m_receiveBroadCast;

    private MaBaseVideoActivity m_videoActivity;
    private PowerManager.WakeLock m_wakeLock;

    @Override
    public void onAttach(Context context) {
        // The host must be a MaBaseVideoActivity: onCreateView and almost every other method
        // dereference m_videoActivity without a check.
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity)
            m_videoActivity = ((MaBaseVideoActivity) context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen bright while the video is shown; onResume acquires it and onPause
        // releases it, and ON_AFTER_RELEASE keeps the screen on briefly after release.
        m_wakeLock = ((PowerManager) m_videoActivity.getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        getClass().getSimpleName());

        m_view = inflater.inflate(R.layout.fragment_ma_home_real, container, false);

        m_flTalkback = (FrameLayout) m_view.findViewById(R.id.fl_talkback);
        m_flVoice = (FrameLayout) m_view.findViewById(R.id.fl_voice);
        m_layoutVideoCtrl = (LinearLayout) m_view.findViewById(R.id.layout_video_ctrl);
        m_btnStop = ButtonUtil.setButtonListener(m_view, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(m_view, R.id.btn_ptz, m_onClickListener);
        m_btnVideoZoom = ButtonUtil.setButtonListener(m_view, R.id.btn_zoom, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(m_view, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(m_view, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(m_view, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(m_view, R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(m_view, R.id.iv_close, m_onClickListener);

        m_dialogTalkBack = new TalkBackDialog(m_videoActivity);
        LinearLayout talkBackPlay = (LinearLayout) m_view.findViewById(R.id.layout_talkback);
        talkBackPlay.setOnClickListener(m_onClickListener);
        // Push-to-talk: while the talk area is held, talkback is set silent and the dialog is
        // shown; on release or cancel the dialog closes and silent mode ends. Returning false lets
        // the click listener still fire.
        talkBackPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With full duplex on, holding the area does nothing. m_slipDuplex is assigned
                // further down, but touches arrive only after onCreateView returns, so it is set
                // by then.
                if (m_slipDuplex.isSelect())
                    return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without this check, a press before createVideoAndTalk or after
                        // destroyVideoAndTalk would reach a null m_talkBack.
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (m_dialogTalkBack.isShowing())
                            m_dialogTalkBack.dismiss();
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);
                        }
                        break;
                }
                return false;
            }
        });
        m_slipDuplex = (SlipButton) m_view.findViewById(R.id.iv_duplex);
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Called only when the user flips the switch; m_talkBack is null while the streams
                // are torn down.
                m_talkBack.setFullDuplex(checkState);
            }
        });

        ButtonUtil.setButtonListener(m_view, R.id.btn_talkback, m_onClickListener);
        m_btnCtrlOpenAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_ctrl_audio, m_onClickListener);

        registerReceiver();
        return m_view;
    }

    private void registerReceiver() {
        // Registered on the activity from onCreateView until onDestroy, so screen events still
        // arrive while the fragment is stopped.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        m_videoActivity.registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        m_bIsStarted = true;

        // In privacy mode no video is built; a tap on the video area only repeats the privacy
        // notice.
        if (m_videoActivity.isDevPrivacy()) {
            //隐私保护
            ToastUtil.showTips(R.string.setting_privacy_function_on);
            m_view.findViewById(R.id.layout_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                }
            });
        } else if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    public void onStop() {
        // Cleared before teardown so that a screen-on broadcast handled later does not rebuild the
        // streams.
        m_bIsStarted = false;
        // The privacy check matches onStart, which never built the streams in privacy mode.
        if (m_bIsCreateVideo && !m_videoActivity.isDevPrivacy()) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    public void onDestroy() {
        // Null only if onCreateView never ran, since that is where the receiver is registered.
        if (m_receiveBroadCast != null)
            m_videoActivity.unregisterReceiver(m_receiveBroadCast);
        super.onDestroy();
    }

    /**
     * Sets the flag only after both parts exist; destroyVideoAndTalk reverses the order and clears
     * it.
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

    /**
     * Called by the full-screen button after the activity's own exitFullScreen; restores the
     * full-screen icon and shows the voice panel again.
     */
    public void exitFullScreen() {
        m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        m_flVoice.setVisibility(View.VISIBLE);
    }

    public void enterFullScreen() {
        m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        m_flVoice.setVisibility(View.GONE);
    }

    /**
     * bIsOpen is the channel's current audio state, so the call toggles it: open audio is closed,
     * closed audio is opened, and the matching icon message is queued.
     */
    private void ctrlAudio(boolean bIsOpen) {
        if (bIsOpen) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    private void changeVideoStream() {
        // CMD_VIDEO_STREAM_LD is the stream started by startRealPlay, labelled "smooth". It switches
        // to the main stream, labelled "standard", and back. The old stream is stopped before the
        // other one starts.
        if (m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == VideoBaseView.CMD_VIDEO_STREAM_LD) {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        // The audio icon is reset to closed after the stream is restarted.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
    }

    private void changeFragment() {
        // Multi to single shows the selected channel as the current page. Single to multi first
        // closes PTZ and zoom, whose buttons are hidden in multi mode, then stops the grid and
        // selects the channel. The flag flips only after the swap.
        if (m_bIsMultiMode) {
            // commitAllowingStateLoss does not throw if the activity state has already been saved;
            // the replacement may then be lost on restore.
            m_videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
            m_realSingleFragment.setCurrentPage(m_s32ChSelect);
        } else {
            if (m_bIsOpenPtz) {
                closePtz();
            }
            if (m_bIsOpenZoom) {
                closeZoom();
            }
            m_videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realMultiFragment).commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
            m_realMultiFragment.setSelect(m_s32ChSelect);
        }
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * Turns PTZ control off in the single view; m_bIsOpenPtz is cleared when the queued
     * VIDEO_PTZ_STOP message is handled.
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

    /**
     * Turns zoom control off in the single view; m_bIsOpenZoom is cleared when the queued
     * VIDEO_ZOOM_STOP message is handled.
     */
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

    private void createVideoView() {
        // The array length and both loops use getVideoChs(), so a device that reports 0 channels
        // gets an empty array and the click listener returns early.
        m_arrayVideoView = new VideoBaseView[m_videoActivity.getVideoChs()];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_videoActivity.getVideoChs(); i++) {
            // A connection mode of 45 selects VideoViewEx; every other mode selects VideoView.
            if (SharedPreferencesUtil.getConnectionMode(m_videoActivity.getDevId()) == 45) {
                m_arrayVideoView[i] = new VideoViewEx(m_videoActivity);
            } else {
                m_arrayVideoView[i] = new VideoView(m_videoActivity);
            }

            // Every channel gets its own StructNetInfo with the registration address and port, the
            // account, the device id, the connection mode as type, and its channel index.
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(MaApplication.getAccount());

            String p2pId = m_videoActivity.getP2pId();
            // The P2P path is used only when P2P is enabled and the activity has a non-empty P2P
            // id; the device is then added to NetManageAll once for each channel.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2pId)) {
                NetManageAll.getSingleton().addDevice(p2pId, m_videoActivity.getP2pUserPwd());
                netInfo.setDid(p2pId);
            }

            netInfo.setType(SharedPreferencesUtil.getConnectionMode(m_videoActivity.getDevId()));
            netInfo.setId(m_videoActivity.getDevId());
            netInfo.setCh(i);

            m_arrayVideoView[i].setNetInfo(netInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2pId))
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());

            // Each view reports taps with its own channel index i, which the listener receives as
            // s32Ch.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int valueType, int s32Ch) {
                    if (m_videoActivity.isDevPrivacy())
                        return;

                    // Only CMD_PLAY_CLICK is handled.
                    if (valueType == VideoBaseView.CMD_PLAY_CLICK) {
                        // A double tap swaps single and multi view; m_s32ChSelect was already set
                        // by the first tap inside onDoublePressed.
                        if (onDoublePressed(s32Ch)) {
                            changeFragment();
                            return;
                        }

                        if (m_bIsMultiMode)
                            m_realMultiFragment.setSelect(s32Ch);
                        else
                            m_realSingleFragment.playRealView(s32Ch);

                        // sendEmptyMessage only queues the message, so when it is handled on the
                        // same looper after this callback, it reads the m_s32ChSelect assigned on
                        // the next line.
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        m_s32ChSelect = s32Ch;
                    }
                }
            }, i);
        }
        // Resets the UI to a known start: audio icon closed, bar hidden, PTZ and zoom off, and the
        // single view shown in layout_video.
        m_realSingleFragment.setReal(m_arrayVideoView);
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

        closePtz();
        closeZoom();
        m_videoActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;

        // Landscape enables landscape in the activity and shows the normal-screen icon; any other
        // orientation disables it and shows the full-screen icon.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
            m_videoActivity.setLandScapeEn(false);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_videoActivity.setLandScapeEn(true);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    private void destroyVideoView() {
        if (m_videoActivity.getVideoChs() > 0) {
            if (m_arrayVideoView != null) {
                // Every playing channel is stopped before any view is destroyed; then each view is
                // destroyed and the array set to null, which the click listener treats as "no
                // video".
                for (int s32Index = 0; s32Index < m_videoActivity.getVideoChs(); s32Index++) {
                    if (m_arrayVideoView[s32Index] != null && m_arrayVideoView[s32Index].isPlay()) {
                        m_arrayVideoView[s32Index].stopPlayReal();
                    }
                }
                if (m_arrayVideoView != null) {
                    for (int s32Index = 0; s32Index < m_videoActivity.getVideoChs(); s32Index++) {
                        if (m_arrayVideoView[s32Index] != null)
                            m_arrayVideoView[s32Index].destroy();
                        m_arrayVideoView[s32Index] = null;
                    }
                    m_arrayVideoView = null;
                }
            }
        }
    }

    private void createTalkBack() {
        // Unlike the video views, talkback gets no channel, type or P2P id, only the device id and
        // the registration details.
        m_talkBack = new TalkBack(5);
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(MaApplication.getAccount());

        netInfo.setId(m_videoActivity.getDevId());
        m_talkBack.setNetInfo(netInfo);

        // Plays only when the talkback panel is open. destroyTalkBack hides the panel, so after a
        // teardown playback waits for the talkback button.
        if (m_flTalkback.getVisibility() == View.VISIBLE)
            m_talkBack.play();
    }

    private void destroyTalkBack() {
        // Hiding the panel also resets the duplex switch, so a rebuilt talkback starts in
        // push-to-talk mode.
        if (m_flTalkback.getVisibility() == View.VISIBLE)
            closeTalkBackView();
        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
    }

    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    // True when a second tap on the same channel follows the first one closely enough
    public boolean onDoublePressed(int s32Ch) {
        // A tap more than 500 ms after the window start opens a new window and returns false.
        // Otherwise a tap on the same channel returns true. Example: channel 2 at t=1000 returns
        // false; channel 2 at t=1300 returns true; channel 2 at t=1600 opens a new window, since
        // 1600 > 1500. A double press does not reset m_tapPressedTime.
        if (System.currentTimeMillis() > m_tapPressedTime + 500) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32ChSelect = s32Ch;
            return false;
        }

        // Only taps at most 500 ms after the window start reach this test, so they are inside 800
        // ms and the channel comparison decides the result.
        if (System.currentTimeMillis() <= m_tapPressedTime + 800 && m_s32ChSelect == s32Ch)
            return true;
        else
            return false;
    }

    /**
     * Built with the Callback constructor, so messages run on the looper of the thread that
     * created the fragment; HiddenTask posts here from the timer thread. Every case returns false.
     */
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
                case VIDEO_CTRL_BAR_SHOW:
                    // In privacy mode the bar stays hidden and no hide timer starts.
                    if (m_videoActivity.isDevPrivacy())
                        return false;
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // The icons and stream label are refreshed from the selected channel each time
                    // the bar is shown, since another channel or a broadcast may have changed
                    // them.
                    m_btnStop.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isPlay() ? R.drawable.video_ctrl_stop : R.drawable.video_ctrl_start);
                    m_btnVideoAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
                    m_btnVideoStream.setText(m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == VideoBaseView.CMD_VIDEO_STREAM_LD ? R.string.video_smooth : R.string.video_standard);
                    m_btnVideoPtz.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                    m_btnVideoZoom.setVisibility(m_bIsMultiMode ? View.GONE : View.VISIBLE);
                    // Each show restarts a 5000 ms countdown, so the bar hides 5 s after the last
                    // control used.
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
                case VIDEO_ZOOM_START:
                    m_btnVideoZoom.setBackgroundResource(R.drawable.ic_zoom_sel);
                    m_bIsOpenZoom = true;
                    break;
                case VIDEO_ZOOM_STOP:
                    m_btnVideoZoom.setBackgroundResource(R.drawable.ic_zoom);
                    m_bIsOpenZoom = false;
                    break;
            }
            return false;
        }
    });

    /**
     * Cancels any pending task and timer, then schedules one new task on a new daemon Timer, which
     * does not keep the process alive. The fragment monitor is shared with HiddenTask.run.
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

    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MaHomeRealFragment.this) {
                // TimerTask.cancel does not stop a run already in progress, so a task that has
                // been replaced exits here instead of hiding a bar that was shown again.
                if (m_task != this)
                    return;
                // Posts to m_handlerUI instead of touching the view, because this runs on the
                // Timer thread.
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
                m_task = null;
                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Turning the screen off tears down the streams and talkback. Turning it on rebuilds
            // them unless they already exist, the fragment is stopped or privacy mode is on.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (m_bIsStarted && !m_bIsCreateVideo && !m_videoActivity.isDevPrivacy())
                    createVideoAndTalk();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (m_bIsCreateVideo && !m_videoActivity.isDevPrivacy())
                    destroyVideoAndTalk();
            } else if (VideoBaseView.BROADCAST_FLAG.equals(action)) {
                // VideoBaseView's broadcast carries the play state as the boolean extra
                // "DATA_VIDEO_PLAY"; a missing extra counts as stopped.
                if (intent.getBooleanExtra("DATA_VIDEO_PLAY", false)) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Null before the first createVideoView and after destroyVideoView; an empty array
            // would make every m_s32ChSelect lookup below fail.
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }

            if (m_videoActivity.isDevPrivacy())
                return;

            switch (v.getId()) {
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Audio toggles only while the channel plays. The icon is set after ctrlAudio,
                    // so isAudio then reports the new state.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        m_btnCtrlOpenAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.replay_open_audio : R.drawable.replay_close_audio);
                    }
                    break;
                // Unlike btn_audio, this toggles without checking that the channel plays and
                // without showing the control bar.
                case R.id.btn_ctrl_audio:
                    ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                    m_btnCtrlOpenAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.replay_open_audio : R.drawable.replay_close_audio);
                    break;
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The activity's orientation, not a local flag, decides which direction the
                    // button switches.
                    if (m_videoActivity.isLandScape()) {
                        m_videoActivity.exitFullScreen();
                        exitFullScreen();
                    } else {
                        m_videoActivity.enterFullScreen();
                        enterFullScreen();
                    }
                    break;
                case R.id.btn_ptz:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // PTZ and zoom exclude each other: opening or toggling one always closes the
                    // other first.
                    if (m_bIsOpenZoom) {
                        closeZoom();
                    }
                    if (m_bIsOpenPtz) {
                        closePtz();
                    } else {
                        openPtz();
                    }
                    break;
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Records only a playing channel; each press flips between starting and
                    // stopping a recording and shows the matching icon and notice.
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
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // A screenshot is taken only from a playing channel, and FileUtil.getImage()
                    // runs straight after it.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                case R.id.btn_stop:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles live play on the selected channel and queues the matching start or
                    // stop icon.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.tv_video_stream:
                    changeVideoStream();
                    break;
                case R.id.btn_zoom:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsOpenPtz){
                        closePtz();
                    }
                    if (m_bIsOpenZoom) {
                        closeZoom();
                    } else {
                        openZoom();
                    }
                    break;
                case R.id.btn_talkback:
                    // Opens the talkback panel and starts playback if talkback has been created.
                    m_flTalkback.setVisibility(View.VISIBLE);
                    if (m_talkBack != null)
                        m_talkBack.play();
                    break;
                case R.id.iv_close:
                    // Stops talkback but keeps the object; destroyTalkBack releases it later.
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;
            }
        }
    };
}
