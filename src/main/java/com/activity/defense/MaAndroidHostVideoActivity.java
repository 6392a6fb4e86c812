/*
 * Shows live video for one device: it asks the network manager for the device's channel list,
 * builds one video view per channel, and shows them in a single-view or multi-view fragment with
 * push-to-talk voice. onCreate registers m_handler with NetManage and sends command 81. When the
 * reply arrives as message 41226, the channel list is filled and createVideoAndTalk builds the
 * views and the TalkBack session. onPause tears them down and onResume rebuilds them, guarded by
 * m_bIsReqVideo and m_bIsCreateVideo. Button images and the control bar change only through
 * m_handlerUI, channel picks from MaChFragment arrive through m_handlerCh, and a daemon Timer
 * hides the control bar 5 seconds after the last interaction.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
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
import com.bean.AndroidHostVideoInfo;
import com.database.MaDataBase;
import com.quarevex.MaChFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaAndroidHostVideoActivity extends FragmentActivity {

    /**
     * Pending auto-hide task for the control bar and the daemon timer that runs it. Both are
     * replaced together in setHiddenTime and cleared by the task itself, always while holding the
     * activity's monitor.
     */
    private HiddenTask m_task;
    private Timer m_timer;

    private final int LOADING_ANIM_DISMISS = 0x00;
    private final int LOADING_ANIM_SHOW = 0x01;

    /**
     * Message codes for m_handlerUI; each one swaps a button image or shows or hides the control
     * bar. They only ever go to m_handlerUI, so sharing values with the loading codes above causes
     * no clash.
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
     * Current orientation as seen by onConfigurationChanged and createVideoView; the back key uses
     * it to leave full screen rather than finish.
     */
    private boolean m_bIsLandScape;
    /**
     * Set once a channel-list reply holds at least one channel; onResume and onPause only build or
     * tear down video while it is true.
     */
    private boolean m_bIsReqVideo;
    /**
     * True while the video views and TalkBack exist; it stops them being built or destroyed twice
     * and gates the push-to-talk touch handling.
     */
    private boolean m_bIsCreateVideo;
    private boolean m_bIsMultiMode; //default Single
    private boolean m_bIsSmooth; //default Smooth

    /**
     * Index into m_arrayVideoView of the channel the control buttons act on, so it must stay below
     * m_s32Chs.
     */
    private int m_s32ChSelect;
    /**
     * Channel of the first tap in a possible double tap; changeFragment selects this channel after
     * switching modes.
     */
    private int m_s32TapChannel;
    /**
     * Channel count from the list reply, also used as the length of m_arrayVideoView;
     * destroyVideoView leaves it unchanged.
     */
    private int m_s32Chs;

    /**
     * Audio state that is also read by the talkback fragment. videoCtrlAudio takes the current
     * value and flips it.
     */
    public boolean m_bIsOpenAudio;
    public boolean m_bIsOpenPtz;

    private String m_strDevId;

    /**
     * Time in milliseconds of the first tap of a possible double tap.
     */
    private long m_tapPressedTime;

    /**
     * Recomputed on every onResume; when true, createVideoView sets connection type 5 on every
     * channel instead of the stored mode.
     */
    private boolean m_bIsPrivacy;

    /**
     * Bright-screen wake lock held from onResume until onStop.
     */
    private PowerManager.WakeLock m_wakeLock;

    private MaChFragment m_chFragment;
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private MaTalkbackFragment m_talkbackFragment;

    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnVideoPtz;
    private Button m_btnVideoRecord;
    private Button m_btnVideoStream;
    private Button m_btnVideoScreen;

    private FrameLayout m_flCtrl;
    private FrameLayout m_flTalkback;

    private RadioGroup m_rgFragmentCtrl;

    /**
     * One view per channel, built in createVideoView and set to null in destroyVideoView; the
     * click listener returns early while it is null or empty.
     */
    private VideoBaseView[] m_arrayVideoView;

    private LinearLayout m_layoutVideoCtrl;

    /**
     * Extras passed in under IT_HMDATA; only the DevId entry is read.
     */
    private HashMap<String, Object> m_hmData;

    /**
     * Channels parsed from the command 81 reply; each reply appends its entries here.
     */
    private List<AndroidHostVideoInfo> m_listVideo;
    private LoadingDialog m_dialogWait;
    private TalkBackDialog m_dialogTalkBack;

    /**
     * Voice talkback session, built alongside the video views and null between destroyTalkBack and
     * the next createTalkBack.
     */
    private TalkBack m_talkBack;

    /**
     * Sets up the window, wake lock, buttons and dialogs, then registers m_handler and requests
     * the channel list. The video views are built only when the reply arrives, not here.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*竖屏*/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*实现全屏的同时不会造成布局问题*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        /*一直屏幕量*/
        m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

        setContentView(R.layout.activity_ma_android_host_video);

        // Without the extras there is no device id, so the activity closes before any view lookup
        // or network registration.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) m_hmData.get("DevId");

        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);

        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);

        /*停止播放*/
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);

        /*音频*/
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);

        /*云台*/
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);

        /*录像*/
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        /*码流*/
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);

        /*截图*/
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        /*全屏*/
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);


        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_listVideo = new ArrayList<AndroidHostVideoInfo>();

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setCanceledOnTouchOutside(false);

        m_dialogTalkBack = new TalkBackDialog(this);

        LinearLayout layoutTalkBack = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkBack.setOnClickListener(m_onClickListener);
        // Hold to talk: pressing calls setSilent(true) and shows the talk dialog; release or
        // cancel hides the dialog and calls setSilent(false). m_talkBack is only touched while
        // video exists.
        layoutTalkBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(m_bIsCreateVideo){
                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(m_dialogTalkBack.isShowing()){
                            m_dialogTalkBack.dismiss();
                        }
                        if(m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the view's own touch handling go on, so the click listener
                // on this layout still fires.
                return false;
            }
        });


        // Any check change swaps in the talkback fragment; the reply handler triggers this by
        // checking the first button.
        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);

        // Initial button state: audio shown as closed and the control bar visible, which also
        // starts the 5-second hide countdown.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        // Registered before the request so the reply reaches m_handler; onResume registers it
        // again.
        NetManage.getSingleton().registerHandler(m_handler);

        reqVideoList();
    }

    /**
     * 获取当前设备信息
     */
    private void reqVideoList(){
        // Shows the wait dialog, which also sets the NetManage device id, then sends {"Cmd":81} as
        // bytes. The reply comes back to m_handler as message 41226, and the dialog is only
        // dismissed when that message arrives.
        changeState(LOADING_ANIM_SHOW);
        String cmd;
        try {
            JSONObject json = new JSONObject();
            json.put("Cmd", 81);
            cmd = json.toString();
            // String.getBytes() encodes with the platform default charset.
            byte[] data = cmd.getBytes();
            NetManage.getSingleton().reqDeviceJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示/隐藏
     *
     * @param type 1 显示, 2 隐藏
     */
    private void changeState(int type) {
        // LOADING_ANIM_SHOW sets the NetManage device id to m_strDevId and shows the wait dialog;
        // type 2 dismisses it; any other value does nothing.
        switch (type) {
            case LOADING_ANIM_SHOW:
                NetManage.getSingleton().setDeviceId(m_strDevId);
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 码流切换
     *
     */
    private void changeVedioStream() {
        // When smooth, the selected channel is stopped and restarted with startRealPlayMain and
        // the label becomes video_standard. Otherwise it is restarted with startRealPlay and
        // labelled video_smooth. The flag then flips, so each press alternates.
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
     * 关闭云台
     */
    private void closePtz() {
        // Turns PTZ off on the single-view fragment and posts VIDEO_PTZ_STOP, whose handler resets
        // the button image and sets m_bIsOpenPtz to false, the same value the click handler gives
        // it directly.
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    /**
     * 打开云台
     */
    private void openPtz() {
        // Mirror of closePtz: enables PTZ on the single-view fragment and posts VIDEO_PTZ_START,
        // which sets m_bIsOpenPtz to true.
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    /**
     * Receives network messages from NetManage. Message 41226 carries a JSON string, and only Cmd
     * 81 with Ack 0 is acted on.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // The wait dialog is dismissed for every 41226 message, before the command is
                    // checked.
                    changeState(2);
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        int s32Cmd = json.getInt("Cmd");
                        if (s32Cmd == 81) {
                            int s32Ack = json.getInt("Ack");
                            if (s32Ack == 0) {
                                JSONArray array = json.getJSONArray("Array");
                                // Each element needs all seven keys. A missing key throws, the
                                // catch skips the remaining elements, and the elements already
                                // added stay in m_listVideo.
                                for (int index = 0; index < array.length(); index++) {
                                    AndroidHostVideoInfo info = new AndroidHostVideoInfo();
                                    JSONObject object = array.getJSONObject(index);
                                    info.setCh(object.getInt("Ch"));
                                    info.setIp(object.getString("Ip"));
                                    info.setName(object.getString("Name"));
                                    info.setPath(object.getString("Path"));
                                    info.setPwd(object.getString("Pwd"));
                                    info.setUrl(object.getString("Url"));
                                    info.setUser(object.getString("User"));

                                    m_listVideo.add(info);
                                }
                                // With at least one channel, it records the count and checks the
                                // first radio button, which runs m_checkedChangeListener while
                                // m_talkBack is still unset. It then builds the video views and
                                // talkback. An empty array leaves the screen without video.
                                if (m_listVideo.size() > 0) {
                                    m_bIsReqVideo = true;
                                    m_s32Chs = m_listVideo.size();
                                    RadioButton rbCh = (RadioButton) m_rgFragmentCtrl.getChildAt(0);
                                    rbCh.setChecked(true);
                                    createVideoAndTalk();
                                }
                            }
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
     * 显示对讲界面
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            group.indexOfChild(group.findViewById(checkedId));
            // Without audio permission no fragment is shown. Otherwise one MaTalkbackFragment is
            // reused across checks, given the current TalkBack and audio state, and placed in
            // layout_fragmentCtrl. commitAllowingStateLoss lets the swap go through even after the
            // state has been saved.
            if(!PermissionUtil.isHasAudioPermission()){
                return;
            }
            if(m_talkbackFragment == null){
                m_talkbackFragment = new MaTalkbackFragment();
            }
            m_talkbackFragment.setTalkBack(m_talkBack);
            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl,m_talkbackFragment).commitAllowingStateLoss();
        }
    };

    /**
     * Re-registers m_handler and recomputes privacy, which requires jurisdiction code 74 and the
     * device's privacy flag in the database. It then takes the wake lock and rebuilds video and
     * talkback if the list was received but onPause tore them down.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NetManage.getSingleton().registerHandler(m_handler);

        MaDataBase mdb = new MaDataBase();
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74)
                && mdb.isDevPrivacy(m_strDevId);

        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        if(m_bIsReqVideo && !m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    /**
     * Views and talkback are torn down before super.onPause, so streams stop whenever the activity
     * leaves the foreground.
     */
    @Override
    protected void onPause() {

        if(m_bIsReqVideo && m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The isHeld check avoids releasing a lock that is not held, which WakeLock rejects with
        // an exception.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a wait dialog that is still showing, so it does not outlive the activity's
        // window.
        if (m_dialogWait != null && m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer thread. It acts only if it is still the current m_task, so a task replaced
     * by setHiddenTime does nothing. It then posts VIDEO_CTRL_BAR_HIDDEN to the UI handler and
     * clears both task and timer, locking on the activity like setHiddenTime.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MaAndroidHostVideoActivity.this) {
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

    private void createTalkBack(){
        // Each new session starts with audio closed. It is given the registration server address,
        // port, account and device id.
        m_bIsOpenAudio = false;

        //语音对讲
        m_talkBack = new TalkBack(5);
        StructNetInfo siP = new StructNetInfo();
        siP.setDomain(SharedPreferencesUtil.getRegAddress());
        siP.setPort(SharedPreferencesUtil.getRegPort());
        siP.setName(MaApplication.getAccount());
        siP.setId(m_strDevId);
        m_talkBack.setNetInfo(siP);

        // The fragment may already exist from the radio check made before this call, so it
        // receives the new session here.
        if(m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // Playback starts at once only if the talkback panel is already visible.
        if(m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    private void destroyTalkBack(){

        // Called only from destroyVideoAndTalk, after createTalkBack has set m_talkBack. The
        // fragment is then told to drop its reference.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;

        if(m_talkbackFragment != null){
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * 音频控制 打开/关闭
     */
    public void videoCtrlAudio(boolean bIsOpenAudio) {
        // The argument is the current state, not the wanted one. True closes audio on the selected
        // channel and false opens it, and m_bIsOpenAudio is flipped to match. Example: with audio
        // off, the click passes false, so openAudio runs and the flag becomes true.
        if (bIsOpenAudio) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);

            m_bIsOpenAudio = true;
        }
    }

    public void exitFullScreen() {
        // Requests sensor portrait; the layout changes for each orientation are made in
        // onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 显示状态栏
     */
    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears FLAG_FULLSCREEN by masking it out of the current attributes and writing them
        // back; hideBar sets it the same way.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * 隐藏状态栏
     */
    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Landscape hides the control frame and status bar and shows the exit-full-screen icon;
        // portrait restores all three. Afterwards orientation is handed back to the sensor and the
        // screen is kept on.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(config);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no repeat leaves landscape first and finishes only in portrait.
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
     * 设置控制栏隐藏时间
     */
    private synchronized void setHiddenTime(final int s32Time) {
        // Cancels any pending hide and schedules a new one on a fresh daemon timer, so each
        // VIDEO_CTRL_BAR_SHOW restarts the countdown. Example: a press 3 s into a 5000 ms wait
        // hides the bar 5 s after that press, not 2 s.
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

    /**
     * 双击检测
     */
    public boolean onDoublePressed(int channel) {
        // A tap more than 500 ms after the stored time starts a new sequence, records time and
        // channel, and returns false. A later tap returns true only if it is within 800 ms and on
        // the same channel. Example: taps on channel 2 at 1000 ms and 1300 ms return false, then
        // true.
        final int ONE_OFFSET_TIME = 500;//双击1步延时
        final int TWO_OFFSET_TIME = 800;//双击2步延时
        if (System.currentTimeMillis() > m_tapPressedTime + ONE_OFFSET_TIME) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = channel;
            return false;
        } else {
            if ((System.currentTimeMillis() <= m_tapPressedTime + TWO_OFFSET_TIME) && m_s32TapChannel == channel) {
                return true;
            }
            return false;
        }
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every action uses m_arrayVideoView[m_s32ChSelect], so clicks are ignored until
            // createVideoView has built the views. Most cases repost VIDEO_CTRL_BAR_SHOW to keep
            // the bar up for another 5 s.
            if (m_arrayVideoView == null
                    || m_arrayVideoView.length == 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_stop:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles play for the selected channel; the button image is updated through
                    // the UI handler.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Recording only toggles while the selected channel plays; the button image
                    // and a tip show the new state.
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        if (m_arrayVideoView[m_s32ChSelect].isRecord()) {
                            m_arrayVideoView[m_s32ChSelect].stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            /*录像完成*/
                            ToastUtil.showTips(R.string.video_take_video_finish);
                        } else {
                            m_arrayVideoView[m_s32ChSelect].startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            /*开始录像*/
                            ToastUtil.showTips(R.string.video_start_replay_local);
                        }
                    }
                    break;
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        // Passes the current state, so the call flips audio; the fragment is then
                        // given the new value.
                        videoCtrlAudio(m_bIsOpenAudio);
                        if(m_talkbackFragment != null){
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                case R.id.btn_ptz:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // PTZ is only toggled in single view; changeFragment closes it when switching
                    // to multi view.
                    if (!m_bIsMultiMode) {
                        if (m_bIsOpenPtz) {
                            closePtz();
                        } else {
                            openPtz();
                        }
                        m_bIsOpenPtz = !m_bIsOpenPtz;
                    }
                    break;
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                case R.id.tv_video_stream:
                    changeVedioStream();
                    break;
                case R.id.iv_close:
                    // Hides the talkback panel and stops the session; createTalkBack only plays
                    // while this panel is visible.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies all button and control-bar changes on the main thread, including the hide posted
     * from the timer thread. VIDEO_CTRL_BAR_SHOW also restarts the 5000 ms hide timer.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    setHiddenTime(5000);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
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

            // msg.what is a channel index, sent by MaChFragment or by changeFragment. The channel
            // is selected in the current view mode, and the audio and play buttons are reset to
            // their closed and stopped images.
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

    public void setSelectCh(int select) {
        // Only changes the index; no view or button is updated.
        m_s32ChSelect = select;
    }

    private void initChFragment(){
        // Creates the channel fragment once, with the channel count and selection at that moment;
        // later calls keep the same instance and handler.
        if(m_chFragment == null) {
            m_chFragment = new MaChFragment();
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.setSelectCh(m_s32ChSelect);
            m_chFragment.registerHandler(m_handlerCh);
        }
    }
    /**
     * Builds one view per channel, each with its own network info, wraps them in new single and
     * multi fragments and shows the single one. PTZ, stream and view mode are reset to their
     * defaults, and the full-screen icon is matched to the current orientation.
     */
    private void createVideoView() {
        m_bIsOpenPtz = false;
        m_bIsSmooth = true; //default smooth;

        m_arrayVideoView = new VideoBaseView[m_s32Chs];
        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int index = 0; index < m_s32Chs; index++) {
            // Stored connection mode 45 selects VideoViewEx; any other value selects VideoView.
            if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
                m_arrayVideoView[index] = new VideoViewEx(this);
            } else {
                m_arrayVideoView[index] = new VideoView(this);
            }

            StructNetInfo siP = new StructNetInfo();
            siP.setDomain(SharedPreferencesUtil.getRegAddress());
            siP.setPort(SharedPreferencesUtil.getRegPort());
            siP.setName(MaApplication.getAccount());
            String p2pId;
            String p2pPwd;
            // The device's P2P id and password are read for each channel. When P2P is on and the
            // id is non-empty, the device is added to NetManageAll and the id is set on the net
            // info.
            MaDataBase mdb = new MaDataBase();
            p2pId = mdb.getDevP2pId(m_strDevId);
            p2pPwd = mdb.getDevP2pPsw(m_strDevId);
            if(SharedPreferencesUtil.isHaveP2p()
                    && !TextUtils.isEmpty(p2pId)){
                NetManageAll.getSingleton().addDevice(p2pId,p2pPwd);
                siP.setDid(p2pId);
            }

            int connMode;
            // Privacy replaces the stored connection mode with type 5.
            if (m_bIsPrivacy) {
                connMode = 5;
            } else {
                connMode = SharedPreferencesUtil.getConnectionMode(m_strDevId);
            }

            siP.setType(connMode);

            siP.setId(m_strDevId);

            // The view's channel is its array index, 0 to m_s32Chs - 1.
            siP.setCh(index);

            m_arrayVideoView[index].setNetInfo(siP);
            m_arrayVideoView[index].setNetManage(NetManage.getSingleton().getManage());
            if(SharedPreferencesUtil.isHaveP2p()
                    && !TextUtils.isEmpty(p2pId)) {
                m_arrayVideoView[index].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }

            // A single tap selects the channel, highlighting it in multi view or playing it in
            // single view. A double tap on the same channel switches view mode instead.
            m_arrayVideoView[index].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int which, int index) {
                    if (which == VideoBaseView.CMD_PLAY_CLICK) {
                        if (onDoublePressed(index)) {
                            // switch between single and multi view
                            changeFragment();
                        } else {
                            if (m_bIsMultiMode) {
                                m_realMultiFragment.setSelect(index);
                            } else {
                                m_realSingleFragment.playRealView(index);
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            }
                            initChFragment();
                            m_s32ChSelect = index;
                            m_chFragment.setSelectChView(index);
                        }
                    }
                }
            }, index);
        }
        m_realSingleFragment.setReal(m_arrayVideoView);

        initChFragment();

        m_realSingleFragment.setChFragment(m_chFragment);
        m_realMultiFragment.setChFragment(m_chFragment);

        // Brings the PTZ button in line with m_bIsOpenPtz, which was set to false above.
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);

        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realSingleFragment).commitAllowingStateLoss();

        m_bIsMultiMode = false; //default single;

        // A rebuild from onResume can happen in landscape, so the full-screen icon and
        // m_bIsLandScape are taken from the current configuration.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    private void destroyVideoView() {
        int s32Index;
        // Every playing view is stopped first, then each view is destroyed and the array dropped;
        // m_s32Chs is kept so a later createVideoView builds the same count.
        if (m_s32Chs > 0 && m_arrayVideoView != null) {
            for (s32Index = 0; s32Index < m_s32Chs; s32Index++) {
                if (m_arrayVideoView[s32Index] != null
                        && m_arrayVideoView[s32Index].isPlay()) {
                    m_arrayVideoView[s32Index].stopPlayReal();
                }
            }
            if (m_arrayVideoView != null) {
                for (s32Index = 0; s32Index < m_s32Chs; s32Index++) {
                    if (m_arrayVideoView[s32Index] != null) {
                        m_arrayVideoView[s32Index].destroy();
                    }
                    m_arrayVideoView[s32Index] = null;
                }
                m_arrayVideoView = null;
            }
        }
    }

    private void createVideoAndTalk(){
        // m_bIsCreateVideo records whether this or destroyVideoAndTalk ran last; onResume,
        // onPause, the touch handler and the screen broadcasts all check it.
        m_bIsCreateVideo = true;
        createVideoView();

        createTalkBack();
    }

    private void destroyVideoAndTalk(){
        m_bIsCreateVideo = false;
        destroyVideoView();
        destroyTalkBack();
    }

    private void changeFragment() {
        // Swaps between the single and multi fragments and gives the target the current views;
        // leaving single view closes PTZ first. The mode flag flips before the posted m_handlerCh
        // message runs, so that handler acts on the new mode with the double-tapped channel.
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
        }
        m_s32ChSelect = m_s32TapChannel;
        m_handlerCh.sendEmptyMessage(m_s32ChSelect);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * Screen on rebuilds video and talkback if they are absent and screen off tears them down. The
     * video view's broadcast updates the play button from its DATA_VIDEO_PLAY extra.
     */
    public class ReceiveBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals(Intent.ACTION_SCREEN_ON)){

                if(!m_bIsCreateVideo){
                    createVideoAndTalk();
                }
            }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                if(m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }else if(action.equals(VideoBaseView.BROADCAST_FLAG)){
                boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY",false);
                if(bIsPlay){
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                }else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Every finish, including those from onCreate and the back key, uses the slide_left_in and
        // slide_right_out transition.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here uses the slide_right_in and slide_left_out transition.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
