/*
 * Hosts the alarm controls for the device shown in the enclosing video activity: arm, stay,
 * disarm, clear, and a privacy switch, each sent as an XML request through NetManage. Every
 * request first calls changeState(1), which shows a waiting animation and starts a 15-second
 * timer. Either the reply in m_handler or the timer's message then calls changeState(2). A click
 * records the requested display state in m_s32AlarmStateTemp, and it is copied into
 * m_s32AlarmState only when a SetAlarmState reply reports success. A second handler runs a
 * circular countdown in 50 ms steps and sends an AppAlarm request when the countdown ends.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.JurisdictionUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaArmFragment extends MaArmBaseFragment {
    /**
     * Set in onAttach only when the host is a MaBaseVideoActivity, yet onCreateView calls it
     * without a null check, so the fragment must be hosted by one.
     */
    private MaBaseVideoActivity m_videoActivity;

    private TextView m_tvStatus;
    private ImageView m_ivArm;
    private ImageView m_ivDisarm;
    private ImageView m_ivStay;
    private ImageView m_ivWaiting;
    private AnimationDrawable m_animWaiting;
    private LinearLayout m_llPrivacyFunction;
    private ImageView m_ivPrivacyFunction;

    private CircularSeekBar m_circularSeekBar;

    /**
     * Confirmed display state: 1 disarmed, 2 stay, 3 armed, 9 offline, as drawn by
     * setAlarmStateView.
     */
    private int m_s32AlarmState;
    /**
     * Pending display state picked by the last arm/stay/disarm/clear click, committed to
     * m_s32AlarmState only on a successful SetAlarmState reply.
     */
    private int m_s32AlarmStateTemp;

    private MaDataBase m_dataBase;
    /**
     * Read from the activity in onCreateView and sent as DevId in every request this fragment
     * builds.
     */
    private String m_strDevId;
    /**
     * Chooses the AlarmTime format in sendAppAlarm: UTC when true, local time otherwise.
     */
    private boolean m_bIsUtcDate;

    /**
     * One timer per outstanding request, created by changeState(1) and cancelled and cleared by
     * stopTimeTask.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;

    /**
     * Remaining countdown in milliseconds, also used directly as the seek bar's progress.
     */
    private int m_s32SeekBarCurrentTime;
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;
    private final int SEEK_BAR_FINISH = 4;
    /**
     * With the 50 ms step below, a full countdown is 4000 / 50 = 80 decrements.
     */
    private final int SEEK_BAR_TOTAL_TIME = 4000;
    private final int SEEK_BAR_DELAY_TIME = 50;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fish-eye devices get their own layout; both layouts must contain every id looked up
        // below.
        View view = inflater.inflate(DeviceUtil.checkIsFishEye(m_videoActivity.getDevType()) ?
                R.layout.fragment_ma_fish_eye_arm : R.layout.fragment_ma_arm, container, false);

        m_tvStatus = (TextView) view.findViewById(R.id.tv_status);
        m_ivArm = (ImageView) view.findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView) view.findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView) view.findViewById(R.id.iv_stay);
        m_ivWaiting = (ImageView) view.findViewById(R.id.iv_waiting);
        // The waiting image's background is set here so it can be cast to the AnimationDrawable
        // that changeState starts and stops.
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();

        m_llPrivacyFunction = (LinearLayout) view.findViewById(R.id.ll_privacy_function);
        m_ivPrivacyFunction = (ImageView) ViewUtil.setViewListener(view,
                R.id.iv_privacy_function, m_onClickListener);

        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);

        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Max progress equals the total time, so progress is the remaining milliseconds with no
        // scaling.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

        m_dataBase = new MaDataBase();

        SharedPreferencesUtil.getUserType();
        m_strDevId = m_videoActivity.getDevId();

        // For example, server version 1003 gives UTC alarm times, and 1002 gives local time.
        m_bIsUtcDate = (SharedPreferencesUtil.getServerVersion() > 1002);

        // The privacy row is made visible and drawn only when JurisdictionUtil accepts code 74;
        // otherwise it keeps the layout's visibility.
        if (JurisdictionUtil.checkJurisdictionCode(74)) {
            m_llPrivacyFunction.setVisibility(View.VISIBLE);
            updatePrivacyFunction();
        }

        // NetManage delivers replies to m_handler, and onResume registers it again.
        NetManage.getSingleton().registerHandler(m_handler);

        return view;
    }

    @Override
    public void updatePrivacyFunction() {
        // Shows the activity's privacy flag. The flag changes only after a successful SetPrivacy
        // reply, so the switch lags the tap until then.
        m_ivPrivacyFunction.setImageResource(m_videoActivity.isDevPrivacy() ?
                R.drawable.switch_on : R.drawable.switch_off);
    }

    /**
     * Builds an AppAlarm request from the stored account and user fields plus the current time,
     * and sends it. It is called only when the countdown handler reaches SEEK_BAR_FINISH.
     */
    private void sendAppAlarm() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("Token", XmlDevice.setStrValue("APP"));
        parameter.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        parameter.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        parameter.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        parameter.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        parameter.put("DevId", XmlDevice.setStrValue(m_strDevId));
        parameter.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        parameter.put("AlarmEvent", XmlDevice.setStrValue("6666"));
        byte[] request = XmlDevice.setSimplePara("Pat", "AppAlarm", parameter);
        NetManage.getSingleton().reqTap(request, 517);
    }

    @Override
    public void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        setAlarmStateView(m_s32AlarmState);
        super.onResume();
    }

    private void reqSetPrivacy() {
        // Starts the waiting animation and the timeout before sending, so a missing reply still
        // clears the spinner.
        changeState(1);

        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        parameter.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        parameter.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // Requests the opposite of the current flag: 1 ^ 1 = 0 and 0 ^ 1 = 1. The local flag stays
        // unchanged until the reply arrives.
        int isPrivacy = m_videoActivity.isDevPrivacy() ? 1 : 0;
        parameter.put("Privacy", XmlDevice
                .setS32Value(isPrivacy ^ 1));
        byte[] xml = XmlDevice.setSimplePara("Pat", "SetPrivacy", parameter);
        NetManage.getSingleton().reqTap(xml, 32);
    }

    /**
     * Stores the state without touching any views; the next setAlarmStateView or onResume draws
     * it.
     */
    @Override
    public void setAlarmState(int s32AlarmState) {
        m_s32AlarmState = s32AlarmState;
        m_s32AlarmStateTemp = m_s32AlarmState;
    }

    /**
     * The confirmed and pending states are updated even before the views exist. The enlarged
     * icon marks the current state, and any value other than 1, 2, 3 or 9 shows as unknown.
     */
    @Override
    public void setAlarmStateView(int s32AlarmState) {
        m_s32AlarmState = s32AlarmState;
        m_s32AlarmStateTemp = s32AlarmState;

        // The views are created only in onCreateView; before that, onResume redraws from the
        // stored state.
        if (m_tvStatus == null)
            return;

        switch (s32AlarmState) {
            case 1:
                m_tvStatus.setText(R.string.all_system_disarm);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 2:
                m_tvStatus.setText(R.string.all_system_stay);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                break;
            case 3:
                m_tvStatus.setText(R.string.all_system_arm);
                m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 9:
                m_tvStatus.setText(R.string.all_dev_offline);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            default:
                m_tvStatus.setText(R.string.all_state_unknow);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
        }
    }

    /**
     * Mode 1 shows the spinner and starts a fresh 15 s timeout, and mode 2 hides it and cancels
     * the timeout. Any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();

                // Cancels an earlier timeout, so a second request restarts the full 15 s instead
                // of leaving two timers running.
                if (m_timeoutTask != null || m_timer != null)
                    stopTimeTask();

                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // 1000 * 15 = 15000 ms until TimeoutTask fires.
                m_timer.schedule(m_timeoutTask, 1000 * 15);
                break;
            case 2:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * Both references are nulled because a cancelled java.util.Timer cannot schedule again, so
     * changeState(1) must create a new one.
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
     * Runs on the Timer's background thread, so it only posts message 12287 and leaves the view
     * updates to m_handler.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }

    }

    /**
     * Created with the one-argument Handler constructor, so it is bound to the Looper of the
     * thread that constructs the fragment. It drives the circular countdown through messages it
     * sends to itself.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Show the countdown circle and start counting down from the full time
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;
                // Count down one step, or finish once the time has run out
                case SEEK_BAR_MORE:
                    if (m_s32SeekBarCurrentTime > 0) {
                        // Trace: starting at 4000, each step subtracts 50. After 80 steps the
                        // value is 0, and the next SEEK_BAR_MORE posts SEEK_BAR_FINISH instead.
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;
                // Countdown cancelled: hide the circle and drop pending steps
                case SEEK_BAR_STOP:
                    // Removing pending SEEK_BAR_MORE messages stops the chain, so no
                    // SEEK_BAR_FINISH, and therefore no AppAlarm, follows.
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                // Countdown finished: hide the circle and send the app alarm
                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    sendAppAlarm();
                    break;
            }
            return false;
        }
    });

    /**
     * Handles the four alarm buttons and sends SetAlarmState with the mapped request code.
     */
    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The request State code and the display state differ: arm sends 0 and shows 3, stay
            // sends 1 and shows 2, disarm sends 2 and shows 1. Clear sends 3 and resets the
            // pending state to the confirmed one.
            int alarmState;
            switch (v.getId()) {
                case R.id.ll_arm:
                    alarmState = 0;
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_stay:
                    // Stay is refused while the confirmed state is armed (3): a failure toast is
                    // shown and nothing is sent.
                    if (m_s32AlarmState != 3) {
                        alarmState = 1;
                        m_s32AlarmStateTemp = 2;
                    } else {
                        alarmState = -1;
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.ll_disarm:
                    alarmState = 2;
                    m_s32AlarmStateTemp = 1;
                    break;
                case R.id.ll_clear:
                    alarmState = 3;
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    break;
                default:
                    alarmState = -1;
            }

            // -1 marks a refused stay or an unrecognised view; neither starts the spinner nor
            // sends anything.
            if (alarmState == -1)
                return;

            changeState(1);
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("DevId", XmlDevice.setStrValue(m_strDevId));
            // Area is always 0 here.
            parameter.put("Area", XmlDevice.setS32Value(0));
            parameter.put("State", XmlDevice.setS32Value(alarmState));
            byte[] xml = XmlDevice.setSimplePara("Pat", "SetAlarmState", parameter);
            NetManage.getSingleton().reqTap(xml, 3850);
        }

    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_privacy_function:
                    reqSetPrivacy();
                    break;
            }
        }

    };

    /**
     * Receives NetManage replies (4660) and this fragment's own timeout message (12287), on the
     * thread it was constructed on.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument structDoc = (StructDocument) msg.obj;
                    Document doc = structDoc.getDocument();
                    String[] arrLabels = structDoc.getArrayLabels();

                    int length = arrLabels.length;
                    // The last label names the command the reply answers; replies for other
                    // commands fall through and are ignored.
                    String cmdLabel = arrLabels[length - 1];

                    if ("SetAlarmState".equals(cmdLabel)) {
                        // The spinner and timeout are cleared before checking the result, so
                        // failure ends the wait too.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doc, arrLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Commits the pending state. A Clear click had already set the pending
                            // state to the confirmed one, so the shown state stays the same.
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setAlarmStateView(m_s32AlarmState);
                        }
                        else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if ("SetPrivacy".equals(cmdLabel)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doc, arrLabels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Flips the local flag to match what reqSetPrivacy requested.
                            m_videoActivity.setDevPrivacy(!m_videoActivity.isDevPrivacy());
                            updatePrivacyFunction();
                            // After the flip, a private device is stored as "0" and a non-private
                            // device as "1".
                            m_dataBase.updateDevPrivacy(m_strDevId, m_videoActivity
                                    .isDevPrivacy() ? "0" : "1");
                        }
                        else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                case 12287:
                    // Only the spinner is cleared; a reply that arrives after the timeout still
                    // goes through the 4660 branch above.
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }

            return false;
        }
    });

    @Override
    public void onDestroyView() {
        // Cancels any pending timeout so it cannot post 12287 after the view is gone.
        changeState(2);
        super.onDestroyView();
    }

}
