/*
 * Plays live video from the camera linked to an alarm push, next to a tab area that holds an
 * alarm-info list, a talkback panel and on/off switches for the alarm device's sub-devices. The
 * alarm comes from the launching intent. A later push for the same camera and channel is added to
 * the list; any other push opens a dialog that can switch the whole page to that alarm. The video
 * view and the talkback object are always built together and torn down together, and
 * m_bIsCreateVideo keeps either from being built twice. View updates go through m_handlerUi
 * messages. Network replies reach m_handler once onResume registers it with NetManage, while
 * sub-device status changes arrive as broadcasts.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.database.MaDataBase;
import com.quarevex.MaAlarmVideoInfoFragment;
import com.quarevex.MaRealIpcFragment;
import com.quarevex.MaSwitchFragment;
import com.quarevex.MaTalkbackFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implements PermissionInterface so PermissionHelper can read the permission list and request code
 * from this class and report the result back through requestPermissionsSuccess and
 * requestPermissionsFail.
 */
public class MaAlarmVideoActivity extends MaBaseVideoActivity implements PermissionInterface {
    /* 消息 */
    private final int VIDEO_PLAY_SHOW        = 0x01;    // 显示视频播放
    private final int VIDEO_STOP_SHOW        = 0x02;    // 显示停止播放图标
    private final int VIDEO_VOICE_OPEN_SHOW  = 0x03;    // 显示视频声音开启
    private final int VIDEO_VOICE_CLOSE_SHOW = 0x04;    // 显示视频声音关闭
    private final int VIDEO_CTRL_BAR_HIDDEN  = 0x05;    // 隐藏视频操作控制栏
    private final int VIDEO_CTRL_BAR_SHOW    = 0x06;    // 显示视频操作控制栏
    /**
     * Rebuilds video and talkback; it is posted with a delay after switching to a new alarm, and
     * onStop removes it so the page does not rebuild while hidden.
     */
    private final int VIDEO_RESET            = 0x07;    // 视频重置
    private final int VIDEO_PTZ_START        = 0x08;    // 云台控制开启
    private final int VIDEO_PTZ_STOP         = 0x09;    // 云台控制关闭

    private FrameLayout           m_flTalkback;              // 对讲布局
    private LinearLayout          m_llCtrl;                  // 控制显示布局
    private LinearLayout          m_titleBar;                // 标题栏
    private LinearLayout          m_llVideoCtrl;             // 视频控制布局
    private RadioGroup            m_rgFragmentCtrl;              // fragment控制组

    /**
     * Alarms shown by the info fragment. Element 0 is the alarm the page currently follows; the
     * broadcast receiver compares its alarm device id with incoming status JSON.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo;

    private boolean               m_bIsLandScape;            // 全屏方向
    private boolean               m_bIsOpenAudio;            // 是否开启声音
    /**
     * True while the stream started by startRealPlay is playing, false while startRealPlayMain is
     * playing; createVideoView sets it to true because it ends with startRealPlay.
     */
    private boolean               m_bIsSmooth;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk; the lifecycle methods and the
     * screen broadcasts test it so that neither step runs twice in a row.
     */
    private boolean               m_bIsCreateVideo;
    /**
     * Set in onResume and cleared in onStop, so a screen-on broadcast rebuilds the video only when
     * the page is in the foreground.
     */
    private boolean               m_bIsVisible;
    public  boolean               m_bIsOpenPtz;
    /**
     * Worked out in onResume from permission code 74 and the database; when true, createVideoView
     * passes connection type 5 instead of the stored connection mode.
     */
    private boolean               m_bIsPrivacy;

    private TalkBackDialog m_dialogTalkBack;
    private Dialog m_dialogNewAlarm;

    private VideoBaseView         m_videoViews;              // 视频视图
    private TalkBack              m_talkBack;                // 对讲服务

    private Button                m_btnStop;                 // 停止视频按钮
    private Button                m_btnVideoAudio;           // 音频视频按钮
    private Button                m_btnVideoRecord;          // 录像视频按钮
    private Button                m_btnVideoPtz;             // 云台视频按钮
    private Button                m_btnVideoScreen;          // 全屏视频按钮
    private Button                m_btnVideoStream;          // 视频流量按钮

    /**
     * Held only from onResume to onStop, so the screen stays bright while video plays.
     */
    private PowerManager.WakeLock m_wakeLock;                // 唤醒锁

    /**
     * The pair holds at most one pending hide of the control bar; both fields are changed only
     * while holding the activity's monitor, in setHiddenTime and HiddenTask.
     */
    private Timer                 m_timer;
    private HiddenTask            m_task;

    private ReceiveBroadCast      m_receiveBroadCast;        // 广播

    /**
     * The channel, the camera id (m_strDevId) and the alarm device id (m_strAlarmDevId) all come
     * from the current alarm. The camera id drives video, talkback, privacy and P2P lookups; the
     * alarm device id is the target of the DevList and CtrlDev requests.
     */
    private int                   m_s32DevCh;
    private String                m_strDevId;
    private String                m_strAlarmDevId;

    private MaTalkbackFragment m_talkbackFragment;
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;

    private MaDataBase m_dataBase;

    /**
     * Devices gathered across DevList reply pages, keeping only entries whose DevType parses to 0;
     * a reply whose Offset is 0 starts the list again.
     */
    private List<HashMap<String, Object>> m_listAreaDev = new ArrayList<>();
    /**
     * Flat header and item rows that classifyDeviceByTypeEx builds from m_listAreaDev;
     * getSwitchData hands this same list to the switch fragment.
     */
    private List<StructDeviceClassify>    m_listData = new ArrayList<>();
    private MaSwitchFragment m_switchFragment;
    /**
     * DevNo of the device last switched through reqCtrlDev, replaced by the DevNo in any status
     * broadcast that carries one.
     */
    private int m_s32CtrlDevNo;
    /**
     * Number of DevList entries received so far, of every type, which is also the offset sent with
     * the next page request.
     */
    private int m_s32Offset;

    private PermissionHelper mPermissionHelper;

    /**
     * 覆盖方法
     */
    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is shown; onConfigurationChanged sets the flag
        // again after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ON_AFTER_RELEASE keeps the screen lit for a moment after onStop releases the lock,
        // instead of turning it off at once.
        m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

        // SCREEN_ORIENTATION_SENSOR lets the device rotate freely between portrait and landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_ma_alarm_video);

        setBackButton();

        setTitle(R.string.dialog_device_alarm_please_note);

        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_llCtrl     = (LinearLayout) findViewById(R.id.ll_ctrl);

        m_titleBar     = (LinearLayout) findViewById(R.id.title_bar);
        m_llVideoCtrl  = (LinearLayout) findViewById(R.id.layout_video_ctrl);

        // Only the alarm from the launching intent sets the camera, channel and alarm device;
        // onNewIntent compares later pushes against these values.
        Intent  intent = getIntent();
        m_listAlarmInfo = new ArrayList<>();
        final StructAlarmInfo alarmInfo = PushUtil.getAlarmInfo(intent);
        m_listAlarmInfo.add(alarmInfo);
        m_strDevId      = alarmInfo.getRelateIpcId();
        m_strAlarmDevId = alarmInfo.getAlarmDevId();
        m_s32DevCh      = alarmInfo.getRelateCh();

        // 更多按钮
        m_btnStop        = ButtonUtil.setButtonListener(this, R.id.btn_stop,        m_onClickListener);   // 视频停止
        // The screenshot button is not kept in a field because no handler message ever changes how
        // it looks.
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);                      // 视频截屏
        m_btnVideoAudio  = ButtonUtil.setButtonListener(this, R.id.btn_audio,       m_onClickListener);   // 声音
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record,      m_onClickListener);   // 录像
        m_btnVideoPtz    = ButtonUtil.setButtonListener(this, R.id.btn_ptz,         m_onClickListener);   // 云台控制
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);   // 全屏按钮
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);   // 视频流量
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        // Shown only while the talk area is held down, as the touch listener below shows.
        m_dialogTalkBack = new TalkBackDialog(this);

        m_talkbackFragment       = new MaTalkbackFragment();
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();

        LinearLayout layoutTalkBack = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkBack.setOnClickListener(m_onClickListener);
        // Press and hold: ACTION_DOWN silences the talkback object and shows the dialog, and
        // ACTION_UP or ACTION_CANCEL undoes both. Returning false leaves the event to the view, so
        // its click listener still runs.
        layoutTalkBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogTalkBack.show();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        m_talkBack.setSilent(false);
                        m_dialogTalkBack.dismiss();
                        break;
                }
                return false;
            }
        });

        // The listener has to be attached before the first button is checked, because checking it
        // is what loads the alarm-info fragment into layout_fragmentCtrl.
        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        RadioButton radioButton = (RadioButton) m_rgFragmentCtrl.getChildAt(0);
        radioButton.setChecked(true);

        // Sets the starting look: the audio icon shows closed, to match m_bIsOpenAudio being
        // false, and showing the bar starts its 5 second hide timer.
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        // Must exist before onResume, which reads privacy and P2P data through it.
        m_dataBase = new MaDataBase();

        // Stays registered for the activity's whole life and is removed in onDestroy, so screen
        // on/off events are seen even while the page is stopped.
        registerReceiver();
        mPermissionHelper = new PermissionHelper(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final StructAlarmInfo alarmInfo = PushUtil.getAlarmInfo(intent);
        String strDevId = alarmInfo.getRelateIpcId();
        int s32DevCh = alarmInfo.getRelateCh();
        if (m_strDevId.equals(strDevId) && m_s32DevCh == s32DevCh) {
            m_listAlarmInfo.add(alarmInfo);
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
        } else {
            showHaveNewAlarmDialog(alarmInfo);
        }
    }

    /**
     * Closes any new-alarm dialog that is already showing, so only the latest push is offered.
     * Choosing to view tears down the current video and talkback, makes the new alarm the only
     * list entry, adopts its camera, channel and alarm device, and rebuilds after 1000 ms through
     * VIDEO_RESET; declining only closes the dialog.
     */
    private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo) {
        if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()) {
            m_dialogNewAlarm.cancel();
        }
        String devicePrimaryName = alarmInfo.getAlarmDevAlias();
        String strSubDevAlias = alarmInfo.getAlarmSubDevAlias();
        String strAlarmCodeName = alarmInfo.getAlarmCodeName();

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);
        Button btnYes = (Button) dialogView.findViewById(R.id.btn_positive);
        Button btnNo = (Button) dialogView.findViewById(R.id.btn_negative);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tvMessageName = (TextView) dialogView.findViewById(R.id.tv_message_name);
        TextView tvMessageCode = (TextView) dialogView.findViewById(R.id.tv_message_code);
        tvTitle.setText(R.string.video_alarm_new_info);
        tvMessageName.setText(devicePrimaryName);
        tvMessageCode.setText(strSubDevAlias + "  " +  strAlarmCodeName);
        btnYes.setText(R.string.video_alarm_at_once_view);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teardown has to run before the ids change, because destroyTalkBack and
                // destroyVideoView work on objects that were built with the old camera id.
                destroyVideoAndTalk();
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);
                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
                m_strDevId      = alarmInfo.getRelateIpcId();
                m_strAlarmDevId = alarmInfo.getAlarmDevId();
                m_s32DevCh      = alarmInfo.getRelateCh();
                m_dialogNewAlarm.cancel();
                m_handlerUi.sendEmptyMessageDelayed(VIDEO_RESET, 1000);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogNewAlarm.cancel();
            }
        });
        m_dialogNewAlarm = new Dialog(this, R.style.newAlarmDialogStyle);
        m_dialogNewAlarm.setContentView(dialogView);
        m_dialogNewAlarm.show();

        // The window size is set after show(); the dialog is 250 dp wide, as tall as its content,
        // and centred.
        WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
        layoutParams.width = ViewUtil.dp2px(250);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
    }

    @Override
    public ArrayList<StructAlarmInfo> getAlarmInfos() {
        return m_listAlarmInfo;
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // On API 33 and above the receiver is registered as not exported, so the custom
        // ACTION_SUB_DEV_ALARM_JSON action is received only from within the app; the screen on/off
        // actions are system broadcasts and still arrive.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_receiveBroadCast, intentFilter);
        }
    }

    /**
     * 覆盖方法
     */
    @Override
    protected void onResume() {
        super.onResume();

        // m_handler receives the DevList and CtrlDev replies only after this registration.
        NetManage.getSingleton().registerHandler(this.m_handler);
        m_bIsVisible = true;
        // Must be worked out before createVideoAndTalk, because createVideoView picks the
        // connection type from this flag.
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(74) && m_dataBase.isDevPrivacy(m_strDevId);
        // 视频播放时不允许息屏
        if (m_wakeLock != null && m_wakeLock.isHeld() == false) {
            m_wakeLock.acquire();
        }

        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onStop() {
        // m_bIsVisible is cleared first so that a screen-on broadcast arriving later does not
        // rebuild the video. The pending VIDEO_RESET is removed for the same reason.
        m_bIsVisible = false;
        m_handlerUi.removeMessages(VIDEO_RESET);
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }

        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onStop();
    }

    /**
     * 覆盖方法
     */
    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }

        super.onDestroy();
    }

    /**
     * Video first, then talkback; the flag is set last, so destroyVideoAndTalk is what the
     * lifecycle methods pick next.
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
     * 关闭云台控制
     */
    private void closePtz() {
        // Zoom and PTZ are switched as a pair on the view, so only one of them handles gestures at
        // a time; the queued message updates the PTZ icon and m_bIsOpenPtz.
        m_videoViews.setZoomCtrl(true);
        m_videoViews.setPtzCtrl(false);
        m_handlerUi.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    /**
     * 开启云台控制
     */
    private void openPtz() {
        m_videoViews.setZoomCtrl(false);
        m_videoViews.setPtzCtrl(true);
        m_handlerUi.sendEmptyMessage(VIDEO_PTZ_START);
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_videoViews.closeAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            m_videoViews.openAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * 视频流量切换
     */
    private void changeVedioStream() {
        // The running stream is stopped before the other one starts, and the label is set to the
        // stream now playing. Example: m_bIsSmooth true leads to the main stream and the standard
        // label, then the flag becomes false.
        if (m_bIsSmooth) {
            m_videoViews.stopPlayReal();
            m_videoViews.startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_videoViews.stopPlayReal();
            m_videoViews.startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }

        m_bIsSmooth = !m_bIsSmooth;
    }

    /**
     * 覆盖方法
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the tab panel and the title bar and sets the window to full screen;
        // portrait shows them again and clears the full-screen flag. The full-screen button icon
        // is swapped to match each case.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_llCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_llCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        // Returns to free sensor rotation, so any fixed orientation requested earlier is lifted
        // once the rotation has happened.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示标题栏
     */
    private void showBar() {
        // Clears FLAG_FULLSCREEN on the window attributes so the status bar shows again; hideBar
        // below sets the same bit.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
    }

    /**
     * 隐藏标题栏
     */
    private void hideBar() {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, since repeats have a count above zero. In
        // landscape it leaves full screen; in portrait it closes the page.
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
     * 创建视频视图
     */
    private void createVideoView() {
        // Set to true because this method ends by calling startRealPlay; changeVedioStream relies
        // on the flag matching the stream that is playing.
        m_bIsSmooth  = true;

        // A new view starts without PTZ, so the icon and m_bIsOpenPtz are reset to match.
        m_handlerUi.sendEmptyMessage(VIDEO_PTZ_STOP);

        // 加载Fragment
        MaRealIpcFragment realFragment = new MaRealIpcFragment();

        // Stored connection mode 45 chooses VideoViewEx; every other mode chooses VideoView.
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
            m_videoViews = new VideoViewEx(this);
        } else {
            m_videoViews = new VideoView(this);
        }

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(MaApplication.getAccount());
        String strDid = m_dataBase.getDevP2pId(m_strDevId);
        String strPsw = m_dataBase.getDevP2pPsw(m_strDevId);
        // The P2P id and password are registered with NetManageAll only when the app has P2P
        // enabled and the database has a non-empty P2P id for this camera; the same test decides
        // below whether the view gets the NetManageAll instance.
        if (SharedPreferencesUtil.isHaveP2p()) {
            if (!TextUtils.isEmpty(strDid)) {
                NetManageAll.getSingleton().addDevice(strDid, strPsw);
                netInfo.setDid(strDid);
            }
        }

        // Privacy forces connection type 5; otherwise the camera's stored connection mode is used.
        netInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
        netInfo.setId(m_strDevId);
        netInfo.setCh(m_s32DevCh);
        m_videoViews.setNetInfo(netInfo);
        m_videoViews.setNetManage(NetManage.getSingleton().getManage());

        if (SharedPreferencesUtil.isHaveP2p()) {
            if (!TextUtils.isEmpty(strDid)) {
                m_videoViews.setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }
        }

        m_videoViews.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int cmd, int cameraId) {
                // A play click (CMD_PLAY_CLICK) shows the control bar and restarts playback if it
                // was stopped.
                if (cmd == VideoBaseView.CMD_PLAY_CLICK) {
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (!m_videoViews.isPlay()) {
                        m_videoViews.startRealPlay();
                    }
                }
            }
        }, 0);

        realFragment.setReal(m_videoViews);
        // commitAllowingStateLoss is used because this can run from a delayed VIDEO_RESET or from
        // a screen-on broadcast, possibly after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, realFragment).commitAllowingStateLoss();

        // The activity may be rebuilt while in landscape, so the landscape flag and the
        // full-screen icon are set from the current configuration rather than assumed to be
        // portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
        if (!m_videoViews.isPlay()) {
            m_videoViews.startRealPlay();
        }
    }

    /**
     * 销毁视频窗口
     */
    private void destroyVideoView() {
        // Playback is stopped before destroy; the field is then set to null so the next
        // createVideoView always builds a new view.
        if (m_videoViews != null) {
            if (m_videoViews.isPlay()) {
                m_videoViews.stopPlayReal();
            }
        }

        if (m_videoViews != null) {
            m_videoViews.destroy();
        }
        m_videoViews = null;
    }

    /**
     * 创建对讲对象
     */
    private void createTalkBack() {
        // Audio state starts closed for each new session, and TalkBack gets a network info with
        // only server, account and camera id, with no channel or type.
        m_bIsOpenAudio = false;
        m_talkBack     = new TalkBack(5);

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(MaApplication.getAccount());
        netInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(netInfo);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // Talk starts at once only if the talkback panel is already visible when the object is
        // rebuilt.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * 销毁对讲对象 
     */
    private void destroyTalkBack() {
        // Stops, then destroys, then drops the object, and the fragment lets go of its reference
        // too, so nothing keeps using a destroyed TalkBack.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    // 创建隐藏提示
    private synchronized void setHiddenTime(int s32DelayMs) {
        if (m_task != null) {
            m_task.cancel();//将原任务从队列中移除
            m_task = null;
        }

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }

        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32DelayMs);

    }

    /**
     * UI消息分发处理
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {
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
                    m_llVideoCtrl.setVisibility(View.GONE);
                    break;

                case VIDEO_CTRL_BAR_SHOW:
                    m_llVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts the 5 second countdown, so the bar hides 5 s after the
                    // last tap on a control.
                    setHiddenTime(5000);
                    break;

                case VIDEO_RESET:
                    createVideoAndTalk();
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
     * 按钮
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_close:
                    // Closing the panel also stops talk, and createTalkBack will not start talk
                    // again while the panel stays hidden.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;

                case R.id.btn_stop:
                    // Each video button first shows the bar again, which also restarts its hide
                    // timer.
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_videoViews.isPlay()) {
                        m_videoViews.stopPlayReal();
                        m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_videoViews.startRealPlay();
                        m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;

                case R.id.btn_screenshot:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_videoViews.isPlay()) {
                        // Screenshots and recording only work while the stream is playing; taps
                        // while stopped do nothing except show the bar.
                        m_videoViews.shotScreen();
                        FileUtil.getImage();
                    }
                    break;

                case R.id.btn_audio:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_videoViews.isPlay()) {
                        // The fragment is told the state after the toggle, because ctrlAudio has
                        // already updated m_bIsOpenAudio.
                        ctrlAudio(m_bIsOpenAudio);
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;

                case R.id.btn_record:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_videoViews.isPlay()) {
                        if (m_videoViews.isRecord()) {
                            m_videoViews.stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            ToastUtil.showTips(R.string.video_take_video_finish);
                        } else {
                            m_videoViews.startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            ToastUtil.showTips(R.string.video_start_replay_local);
                        }
                    }
                    break;

                case R.id.btn_ptz:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_bIsOpenPtz) {
                        closePtz();
                    } else {
                        openPtz();
                    }
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;

                case R.id.btn_full_screen:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }

                    break;

                case R.id.tv_video_stream:
                    changeVedioStream();
                    break;
            }
        }
    };

    /**
     * The tab index comes from the checked button's position in the group: 0 shows alarm info, 1
     * shows talkback, 2 shows switches. Each fragment is built once and then reused.
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int s32Index = (group.indexOfChild(group.findViewById(checkedId)));
            if (s32Index == 0) {
                if (m_alarmVideoInfoFragment == null) {
                    m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_alarmVideoInfoFragment).commitAllowingStateLoss();
            } else if (s32Index == 1) {
                // Without audio permission the talkback tab starts a request, and
                // requestPermissionsSuccess loads the fragment later if tab 1 is still selected.
                if (!PermissionUtil.isHasAudioPermission()) {
                    mPermissionHelper.requestPermissions();
                } else {
                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                }
            } else if (s32Index == 2) {
                if (m_switchFragment == null) {
                    m_switchFragment = new MaSwitchFragment();
                    m_switchFragment.setAdapterCallBackListener(new AdapterCallBackListener() {
                        @Override
                        public void onListenerCallBack(int cmd, int position, int value, int index) {
                            // position indexes m_listData, the flattened list from
                            // classifyDeviceByTypeEx, so it must be read before the next DevList
                            // reply rebuilds that list. Only CMD_ONCHANGE_SWITCH is acted on; it
                            // sends the on/off value for sub-index index of that device.
                            int devNo = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get("DevNo"));
                            switch (cmd) {
                                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_SWITCH:
                                    reqCtrlDev(devNo, index, value);
                                    break;
                                default:
                                    LogUtil.d("m_dapterCallBackListener callback cmd = " + cmd);
                                    break;
                            }
                        }
                    });
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_switchFragment).commitAllowingStateLoss();
            }
        }
    };

    /**
     * 接收广播类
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
            } else if ("ACTION_SUB_DEV_ALARM_JSON".equals(action)) {
                String jsonResult = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    JSONObject jObject = new JSONObject(jsonResult);
                    String devId = jObject.getString("Id");
                    // The push must name the same alarm device as the first alarm in the list;
                    // otherwise it is ignored.
                    if (m_listAlarmInfo.get(0).alarmDevId.equals(devId)) {
                        for (int i = 0; i < m_listData.size(); i++) {
                            HashMap<String, Object> dataMap = m_listData.get(i).getDevMap();
                            int devNo = XmlDevice.getS32Value((String) dataMap.get("DevNo"));
                            JSONObject jStatus = jObject.getJSONObject("Status");
                            // Status DevNo, when present, replaces the remembered control target;
                            // without it, the DevNo from the last reqCtrlDev is matched.
                            if (!jStatus.isNull("DevNo")) {
                                m_s32CtrlDevNo = jStatus.getInt("DevNo");
                            }
                            if (devNo == m_s32CtrlDevNo) {
                                // A matching status while the waiting view is up means the switch
                                // request took effect, so the spinner is hidden and success is
                                // shown.
                                if (m_switchFragment != null &&m_switchFragment.getWaitingView() != null && m_switchFragment.getWaitingView().getVisibility() == View.VISIBLE) {
                                    m_switchFragment.getWaitingView().setVisibility(View.INVISIBLE);
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }

                                JSONArray jArray = jStatus.getJSONArray("Array");
                                List<HashMap<String, String>> list = (List<HashMap<String, String>>) dataMap.get("Sn");
                                // Statuses are copied by position into the device's Sn entries
                                // only when both lengths match. Example: two Array items and two
                                // Sn entries both update, but three items against two entries
                                // change nothing. Lengths above three match no case, yet still
                                // refresh the list.
                                if (jArray.length() == list.size()) {
                                    switch (list.size()) {
                                        case 1:
                                            JSONObject jItem1 = (JSONObject) jArray.get(0);
                                            list.get(0).put("OnOffStatus", XmlDevice.setS32Value(jItem1.getInt("OnOffStatus")));

                                            break;

                                        case 2:
                                            JSONObject jItem1_ = (JSONObject) jArray.get(0);
                                            list.get(0).put("OnOffStatus", XmlDevice.setS32Value(jItem1_.getInt("OnOffStatus")));
                                            JSONObject jItem2 = (JSONObject) jArray.get(1);
                                            list.get(1).put("OnOffStatus", XmlDevice.setS32Value(jItem2.getInt("OnOffStatus")));

                                            break;

                                        case 3:
                                            JSONObject jItem2_ = (JSONObject) jArray.get(0);
                                            list.get(0).put("OnOffStatus", XmlDevice.setS32Value(jItem2_.getInt("OnOffStatus")));
                                            JSONObject jItem3_ = (JSONObject) jArray.get(1);
                                            list.get(1).put("OnOffStatus", XmlDevice.setS32Value(jItem3_.getInt("OnOffStatus")));
                                            JSONObject jItem4 = (JSONObject) jArray.get(2);
                                            list.get(2).put("OnOffStatus", XmlDevice.setS32Value(jItem4.getInt("OnOffStatus")));

                                            break;
                                    }

                                    if (m_switchFragment != null) {
                                        m_switchFragment.updateListView();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                boolean isPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (isPlay) {
                    m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 4660 carries a parsed reply; the last label of its path chooses how
                // it is handled.
                case 4660:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();
                    String[] arrayLabels = structDocument.getArrayLabels();

                    String strLabel = arrayLabels[arrayLabels.length - 1];
                    if ("DevList".equals(strLabel)) {
                        // m_listData is rebuilt on each page from the whole gathered list, not
                        // only from the new page.
                        m_listData.clear();

                        int offset = getOffset(document);
                        if (offset == 0) {
                            m_s32Offset = 0;
                            m_listAreaDev.clear();
                        }

                        // A null parse result ends the paging for this reply after refreshing the
                        // list.
                        HashMap<String, Object> listData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
                        if (listData == null) {
                            if (m_switchFragment != null) {
                                m_switchFragment.updateListView();
                            }
                            return false;
                        }
                        List<HashMap<String, Object>> listDev = new ArrayList<>();
                        for (Map.Entry<String, Object> entry : listData.entrySet()) {
                            // Each entry counts toward the offset whatever its type. An unparsable
                            // DevType leaves devType at 0, so that entry is kept.
                            m_s32Offset++;

                            HashMap<String, Object> dataMap = (HashMap<String, Object>) entry.getValue();
                            int devType = 0;
                            try {
                                devType = Integer.parseInt(XmlDevice.getStrValue((String) dataMap.get("DevType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            if (devType == 0) {
                                listDev.add(dataMap);
                            }
                        }
                        m_listAreaDev.addAll(listDev);

                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        if (m_switchFragment != null) {
                            m_switchFragment.updateListView();
                        }
                        // Requests the next page while fewer entries than Total have arrived.
                        // Example: Total 25 and pages of 10 give requests at offsets 10 and 20,
                        // then 25 is reached and the waiting view is hidden.
                        if ( m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                            reqDeviceList(m_s32Offset);

                        } else {
                            if (m_switchFragment != null && m_switchFragment.getWaitingView() != null) {
                                m_switchFragment.getWaitingView().setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if ("CtrlDev".equals(strLabel)) {
                        // Only a failed control is handled here: the spinner is hidden, failure is
                        // shown, and the list redraws from unchanged data. Success is confirmed by
                        // the status broadcast instead.
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
                        if (!bIsSuccess) {
                            if (m_switchFragment != null && m_switchFragment.getWaitingView() != null) {
                                m_switchFragment.getWaitingView().setVisibility(View.INVISIBLE);
                            }
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            if (m_switchFragment != null) {
                                m_switchFragment.updateListView();
                            }
                        }

                    } else {
                        LogUtil.d("lastLabel is " + strLabel);
                    }
            }
            return false;
        }
    });

    /**
     * Runs on the timer thread. Holding the activity monitor and checking that it is still the
     * current task means a task replaced by setHiddenTime, even one already running, does not hide
     * the bar.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MaAlarmVideoActivity.this) {
                if (m_task != this) {
                    return;
                }
                m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

                m_task = null;

                // The timer is cancelled from inside its own task so its thread ends;
                // setHiddenTime makes a new one when needed.
                if (m_timer != null) {
                    m_timer.cancel();
                    m_timer = null;
                }
            }
        }
    }

    /**
     * Shows the waiting view, then sends a CtrlDev request to the alarm device with Index, DevNo
     * and OnOffStatus turned to strings. DevNo is kept so the status broadcast can be matched to
     * this request.
     */
    private void reqCtrlDev(int devNo, int sn, int value) {
        if (m_switchFragment != null && m_switchFragment.getWaitingView() != null) {
            m_switchFragment.getWaitingView().setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Index", XmlDevice.setS32Value(sn));
        params.put("DevNo", XmlDevice.setS32Value(devNo));
        params.put("OnOffStatus", XmlDevice.setS32Value(value));

        byte[] data = XmlDevice.setSimplePara(m_strAlarmDevId, "Home", "CtrlDev", params);
        NetManage.getSingleton().reqTap(data, 41222);
        m_s32CtrlDevNo = devNo;
    }

    private void reqDeviceList(int s32Offset) {
        if (m_switchFragment != null && m_switchFragment.getWaitingView() != null) {
            m_switchFragment.getWaitingView().setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Offset", XmlDevice.setS32Value(s32Offset));

        // Total, Ln and Offset are the reply fields that the paging logic reads back through
        // getTotal, parseLnSnList and getOffset.
        byte[] data = XmlDevice.setSimplePara(m_strAlarmDevId, "Home", "DevList", params, new String[] {"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(data, 41222);
    }

    /**
     * A missing node or a failed XPath evaluation gives 0; for Total this ends paging, since the
     * offset can never be below 0.
     */
    private int getTotal(Document document) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node nTotal = (Node) xPath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
            if (nTotal != null) {
                return XmlDevice.getResultValue(nTotal);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 when the node is missing, and 0 is treated as a first page, which resets the
     * gathered list.
     */
    private int getOffset(Document document) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node nOffset = (Node) xPath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
            if (nOffset != null) {
                return XmlDevice.getResultValue(nOffset);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Groups devices by DevType into a header row (type 0) followed by item rows (type 1) whose
     * device info is the index in the input list. A new device of a known type is inserted at the
     * first item row of that type. Example: A and B of type 3, then C of type 5, give header 3, B,
     * A, header 5, C.
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listDevice) {
        List<StructDeviceClassify> listData = new ArrayList<>();
        for (int i = 0; i < listDevice.size(); i++) {
            HashMap<String, Object> devMap = listDevice.get(i);
            int devType = XmlDevice.getS32Value((String) devMap.get("DevType"));
            boolean devTypeContainer = false;
            int position = 0;
            for (int j = 0; j < listData.size(); j++) {
                StructDeviceClassify deviceClassify = listData.get(j);
                int rowDevType = XmlDevice.getS32Value((String) deviceClassify.getDevMap().get("DevType"));
                if (deviceClassify.getType() != 0 && devType == rowDevType) {
                    devTypeContainer = true;
                    position = j;
                    break;
                }
            }

            if (devTypeContainer) {
                StructDeviceClassify classify = new StructDeviceClassify();
                classify.setType(1);
                classify.setDevMap(devMap);
                classify.setDeviceInfo(i);

                listData.add(position, classify);
            } else {
                StructDeviceClassify classify = new StructDeviceClassify();
                classify.setType(0);
                classify.setDevMap(devMap);
                listData.add(classify);

                classify = new StructDeviceClassify();
                classify.setType(1);
                classify.setDevMap(devMap);
                classify.setDeviceInfo(i);
                listData.add(classify);
            }
        }
        return listData;
    }

    @Override
    public List<StructDeviceClassify> getSwitchData() {
        return m_listData;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void setDevPrivacy(boolean isPrivacy) {
        this.m_bIsPrivacy = isPrivacy;
    }

    @Override
    public boolean isDevPrivacy() {
        return m_bIsPrivacy;
    }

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
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage and audio recording are asked for together under request code 10000;
        // PermissionHelper matches the result by that code.
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"};
    }

    @Override
    public void requestPermissionsSuccess() {
        // The user may have left the talkback tab while the dialog was open, so the fragment is
        // loaded only if tab 1 is still checked.
        if (m_rgFragmentCtrl.indexOfChild(m_rgFragmentCtrl.findViewById(m_rgFragmentCtrl.getCheckedRadioButtonId())) == 1) {
            if (m_talkbackFragment == null) {
                m_talkbackFragment = new MaTalkbackFragment();
            }
            m_talkbackFragment.setTalkBack(m_talkBack);
            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper consumes results for its own request code; anything else goes to the default
        // handling.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
