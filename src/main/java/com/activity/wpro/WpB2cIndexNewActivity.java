/*
 * Shows one alarm panel's id, alias, temperature and arm state, with a sliding left menu
 * (WpDevListFragment) that supplies the device data and lets another device be picked. Arm, stay,
 * disarm and clear taps build an XML request with XmlDevice and send it through NetManage. Old
 * panels get the SetAlarmState form and the others get SetAlarmStatus; changeState(1) then shows a
 * spinner and starts a 15-second timer. Replies and the timer both arrive as messages on
 * m_handler: 4660 carries a reply, whose last label names the function, and 12287 marks the
 * timeout, and either ends the spinner through changeState(2). The state the pending request asks
 * for sits in m_s32AlarmStateTemp and is copied to m_s32AlarmState only on a success reply, while
 * an ACTION_UPDATE_ALARM_STATUS broadcast for the same device sets the state directly.
 */
package com.activity.wpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingSmartSwitchActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.activity.wpro.slidingmenu.SlidingFragmentActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class WpB2cIndexNewActivity extends SlidingFragmentActivity {

    private ImageView m_ivDefense;
    private LinearLayout m_llRoot;
    private TextView m_tvDevId;
    private TextView m_tvDevAlias;
    private TextView m_tvTemperature;
    private TextView m_tvDefense;
    private TextView m_tvDefenseInfo;
    private ImageView m_ivLoading;

    /* 从后台拿到的数据 */
    /** 设备Id */
    private String m_strDevId;
    /** 设备类型 */
    private long m_s64DevType;
    /** 布撤防状态 */
    private int m_s32AlarmState;


    /**
     * Local state code (1 disarm, 2 stay, 3 arm, as drawn by setDevStateUI) that the request in
     * flight asks for; a success reply copies it into m_s32AlarmState, and setDevStateUI resets it
     * to whatever state it draws.
     */
    private int m_s32AlarmStateTemp;

    /**
     * Left-menu fragment holding the device list; initDevDate looks up this activity's device in
     * it, and the broadcast receiver asks it to redraw.
     */
    private WpDevListFragment m_devListFragment;

    /**
     * Set from the device id and type in updateDevData; it picks which request form the defense
     * and clear buttons send, so it only has meaning once device data has been applied.
     */
    private boolean m_bIsOldPanel;
    /** 超时定时器 */
    private Timer m_timer;
    /**
     * Pending timeout for the last control request; together with m_timer it is replaced by
     * changeState(1) and cleared by stopTimeTask.
     */
    private TimeoutTask m_timeoutTask;

    /**
     * Background of m_ivLoading cast to AnimationDrawable in initView, so the loading_anim
     * drawable has to be an animation list.
     */
    private AnimationDrawable m_loadAnim;

    /**
     * Handles the leave (arm), stay and cancel (disarm) buttons. It records the target local state
     * in m_s32AlarmStateTemp, sends one control request, and starts the spinner and timeout.
     */
    View.OnClickListener m_onDefenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 means no request. It stays -1 for an unknown view or a refused stay, and the
            // early return then skips the spinner as well.
            int s32State = -1;
            // Old panels take a numeric State that differs from the local codes: stay sends 1 but
            // expects local 2, leave sends 0 for local 3, and cancel sends 2 for local 1.
            if (m_bIsOldPanel) {
                switch (v.getId()) {
                    case R.id.ll_stayDefense:
                        // Stay is refused while the panel is fully armed (local 3); only a failure
                        // toast is shown and nothing is sent.
                        if (m_s32AlarmState != 3) {
                            m_s32AlarmStateTemp = 2;
                            s32State = 1;
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                        break;
                    case R.id.ll_leaveDefense:
                        m_s32AlarmStateTemp = 3;
                        s32State = 0;
                        break;
                    case R.id.ll_cancelDefense:
                        m_s32AlarmStateTemp = 1;
                        s32State = 2;
                        break;
                    default:
                        break;
                }
                if (s32State == -1) return;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("DevId", XmlDevice.setStrValue(m_strDevId));
                hashMap.put("Area", XmlDevice.setS32Value(0));
                hashMap.put("State", XmlDevice.setS32Value(s32State));
                byte[] ndkSend = XmlDevice.setSimplePara("Pat", "SetAlarmState", hashMap);
                // The old-panel form is always sent with 3850 and the other form with 41222, the
                // same pairs the clear button uses; the reply comes back to m_handler as message
                // 4660.
                NetManage.getSingleton().reqTap(ndkSend, 3850);
            } else {
                // Newer panels get a text status "TYP,<command>|<n>", for example "TYP,ARM|0" for
                // leave, and the device id goes in as the request's first argument instead of
                // inside the map.
                String strStatus = null;
                switch (v.getId()) {
                    case R.id.ll_stayDefense:
                        if (m_s32AlarmState != 3) {
                            strStatus = "TYP,STAY|" + 2;
                            m_s32AlarmStateTemp =2;
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                        break;
                    case R.id.ll_leaveDefense:
                        strStatus = "TYP,ARM|" + 0;
                        m_s32AlarmStateTemp = 3;
                        break;
                    case R.id.ll_cancelDefense:
                        strStatus = "TYP,DISARM|" + 1;
                        m_s32AlarmStateTemp = 1;
                        break;
                    default:
                        break;
                }
                if (strStatus == null) return;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("DevStatus", strStatus);
                byte[] ndkSend = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hashMap);
                NetManage.getSingleton().reqTap(ndkSend, 41222);
            }

            // Reached only after a request was sent; shows the spinner and restarts the 15-second
            // timeout.
            changeState(1);
        }
    };

    /**
     * Handles navigation and the clear command; each opened device screen gets the current device
     * id and type as IT_DEV_ID and IT_DEV_TYPE extras.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_more:
                    getSlidingMenu().showMenu();
                    break;
                case R.id.ll_add_dev:
                    startActivity(new Intent(WpB2cIndexNewActivity.this, WpAddDevActivity.class));
                    break;
                case R.id.iv_setting:
                    Intent intent = new Intent(WpB2cIndexNewActivity.this, MaB2cIndexSettingActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intent);
                    break;
                // Clear resets m_s32AlarmStateTemp to the current state, so a success reply
                // re-applies it rather than a state an earlier failed request asked for.
                case R.id.ll_clear:
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    if (m_bIsOldPanel) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("DevId", XmlDevice.setStrValue(m_strDevId));
                        hashMap.put("Area", XmlDevice.setS32Value(0));
                        // Clear is State 3 in the old form and "TYP,CLEAR|3" in the new form, and
                        // it also starts the spinner and timeout.
                        hashMap.put("State", XmlDevice.setS32Value(3));
                        byte[] ndkSend = XmlDevice.setSimplePara("Pat", "SetAlarmState", hashMap);
                        NetManage.getSingleton().reqTap(ndkSend, 3850);
                    } else {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("DevStatus", "TYP,CLEAR|3");
                        byte[] ndkSend = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus", hashMap);
                        NetManage.getSingleton().reqTap(ndkSend, 41222);
                    }
                    changeState(1);
                    break;
                case R.id.ll_alarm_log:
                    Intent intentLog = new Intent(WpB2cIndexNewActivity.this, SettingPanelLogActivity.class);
                    intentLog.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intentLog.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intentLog);
                    break;
                case R.id.ll_switch:
                    Intent intentSwitch;
                    // Panels accepted by checkIsWiFiGsm66Panel open MaHiFiSwitchSettingActivity;
                    // every other type opens SettingSmartSwitchActivity.
                    if (DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                        intentSwitch = new Intent(WpB2cIndexNewActivity.this, MaHiFiSwitchSettingActivity.class);
                    } else {
                        intentSwitch = new Intent(WpB2cIndexNewActivity.this, SettingSmartSwitchActivity.class);
                    }
                    intentSwitch.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intentSwitch.putExtra("IT_DEV_ID", m_strDevId);
                    startActivity(intentSwitch);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kept so that updateDevData can change their visibility for each device that is chosen.
     */
    private View m_ivSettings;
    private View m_viewSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is registered before any request can go out; m_strDevId from the intent is
        // only the starting choice, and updateDevData replaces it once device data is applied.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_index_new);
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        ACTIVITY_TYPE = 1;
        initView();
        initMenu();
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void initView() {
        m_ivDefense = (ImageView) findViewById(R.id.iv_defense);
        m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
        m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        m_tvDevAlias = (TextView) findViewById(R.id.tv_dev_Alias);
        m_tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        m_tvDefense = (TextView) findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView) findViewById(R.id.tv_defense_info);
        m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // The foreground image is cleared so only the animated background is visible.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_ivSettings = ViewUtil.setViewListener(this, R.id.iv_setting, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_back, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_add_dev, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onDefenseClickListener);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_alarm_log, m_onClickListener);
        m_viewSwitch = ViewUtil.setViewListener(this, R.id.ll_switch, m_onClickListener);
        // The receiver registered here is unregistered in onDestroy.
        registerBroadcastReceiver();
    }

    private void initMenu() {
        // Places the device list fragment behind the content as the sliding left menu; the menu
        // opens from the edge margin or through the more button.
        m_devListFragment = new WpDevListFragment();
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_left_menu_frame, m_devListFragment).commit();
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        // 阴影图片
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // 菜单划出时主页面显示的剩余宽度
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_dev);
        slidingMenu.setFadeDegree(0.35f);
    }

    @Override
    public void initDevDate() {
        // If the list has no entry for the current id the activity finishes; otherwise the entry
        // is applied through updateDevData.
        HashMap<String, Object> devData = m_devListFragment.getDevData(m_strDevId);
        if (devData == null) {
            finish();
        } else {
            updateDevData(devData);
        }
    }

    @Override
    public void updateDevData(HashMap<String, Object> mapDevData) {
        m_strDevId = (String) mapDevData.get("DevId");
        m_s64DevType = XmlDevice.changeStrToS64((String) mapDevData.get("DevType"));
        m_s32AlarmState = XmlDevice.changeStrToS32((String) mapDevData.get("AlarmState"));

        boolean isSharDevManage = mapDevData.containsKey("FromAccount");
        m_tvDevId.setText(m_strDevId);
        m_tvDevAlias.setText((String) mapDevData.get("DevAlias"));
        // Settings are made invisible, keeping their space in the layout, for shared devices or
        // when the jurisdiction check for 66 fails.
        m_ivSettings.setVisibility((isSharDevManage || !JurisdictionUtil.checkJurisdictionCode(66)) ? View.INVISIBLE : View.VISIBLE);
        setDevStateUI(m_s32AlarmState);

        // The switch entry is hidden for these WiFi panels and shown again for any other device
        // that is chosen.
        if (DeviceUtil.checkIsWiFiPanel(m_s64DevType) && !DeviceUtil.checkIsOneWiFiPanel(m_s64DevType)) {
            m_viewSwitch.setVisibility(View.GONE);
        } else {
            m_viewSwitch.setVisibility(View.VISIBLE);
        }

        // Computed after the state is drawn; later defense and clear taps read it to choose the
        // request form.
        m_bIsOldPanel = DeviceUtil.checkIsOldPanel(m_strDevId, m_s64DevType);

        MaApplication.setSelectHostDevId(m_strDevId);
        reqGetTemperature();
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * activity; network replies and the timeout both arrive here.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument xmlNdkDoc = (StructDocument) msg.obj;
                    Document doc = xmlNdkDoc.getDocument();
                    String[] labels = xmlNdkDoc.getArrayLabels();
                    // The last label of the reply names the function that answered, and that name
                    // chooses the branch.
                    String keyFunc = labels[labels.length - 1];
                    if ("SetAlarmStatus".equals(keyFunc) || "SetAlarmState".equals(keyFunc)) {
                        // Any control reply ends the spinner and timeout first, success or not; on
                        // failure m_s32AlarmState and the screen keep the old state.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Example: leave tapped on a disarmed panel sets the temporary state
                            // to 3, so a success reply turns the screen to armed.
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setDevStateUI(m_s32AlarmState);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetTemperature".equals(keyFunc)) {
                        if (XmlDevice.parseReqIsSuccess(doc, labels)) {
                            String strTemperature = XmlDevice.getStrValue(XmlDevice.parseThird(doc).get("Temperature"));
                            // An empty or missing value leaves the previous temperature text in
                            // place.
                            if (!TextUtils.isEmpty(strTemperature)) {
                                m_tvTemperature.setText(strTemperature + "℃");
                            }
                        }
                    }
                    break;
                case 12287:
                    // 请求超时
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /* 广播接收者 */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE_ALARM_STATUS".equals(intent.getAction())) {
                String devId = intent.getStringExtra("IT_DEV_ID");
                // -1 is the default when the AlarmStatus extra is absent; such broadcasts, and
                // those for another device, are ignored.
                int s32AlarmState = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(devId) && s32AlarmState != -1) {
                    m_s32AlarmState = s32AlarmState;
                    setDevStateUI(m_s32AlarmState);
                    // Redraws the menu list so its entry matches the new state.
                    m_devListFragment.updateListView();
                }
            }
        }
    };

    /**
     * 获取温度
     */
    private void reqGetTemperature() {
        // Asks the host for its Temperature field; the answer comes back to m_handler as a
        // GetTemperature reply.
        byte[] ndkSend = XmlDevice.setSimplePara(m_strDevId, "Host", "GetTemperature", new String[]{"Temperature"});
        NetManage.getSingleton().reqTap(ndkSend, 41222);
    }

    /**
     * Draws icon, label, background and info text for a local state code: 1 disarmed, 2 stay, 3
     * armed, and any other value unknown. It also sets m_s32AlarmStateTemp to the drawn state.
     */
    private void setDevStateUI(int s32AlarmState) {
        m_s32AlarmStateTemp = s32AlarmState;
        switch (s32AlarmState) {
            case 1:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_llRoot.setBackgroundResource(R.drawable.wp_arm_bg_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                break;
            case 2:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_home);
                m_tvDefense.setText(R.string.all_status_stay);
                m_llRoot.setBackgroundResource(R.drawable.wp_arm_bg_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                break;
            case 3:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_llRoot.setBackgroundResource(R.drawable.wp_arm_bg_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                break;
            default:
                m_ivDefense.setImageResource(R.drawable.wp_index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_llRoot.setBackgroundResource(R.color.dev_arm_unknown);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (m_broadcastReceiver != null) unregisterReceiver(m_broadcastReceiver);
        // Cancelling the timer here keeps a timeout message from being posted after the activity
        // is gone.
        if (m_timeoutTask != null) stopTimeTask();
        super.onDestroy();
    }

    /** 注册广播 */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, intentFilter);
        }
    }

    /**
     * Type 1 starts the loading animation and replaces any running timer with a new 15-second one,
     * so only the latest request can time out; type 2 stops the animation and cancels the timer.
     * Other values do nothing.
     */
    private void changeState(int type) {
        switch (type) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                if (m_timeoutTask != null || m_timer != null) stopTimeTask();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000);
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                stopTimeTask();
                break;
        }
    }

    /**
     * Both fields are nulled after cancelling, because a cancelled Timer cannot schedule again;
     * changeState(1) therefore always builds a fresh Timer and task.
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

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 12287, and m_handler does the UI
     * work.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
}
