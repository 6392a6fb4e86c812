/*
 * Shows one gateway's alarm mode and its sub-device endpoints, and sends mode changes, the
 * endpoint list request and on/off commands to it as JSON through the NetManage singleton. Each
 * request builds an object with the gateway Id and a one-element Data array, shows the loading
 * dialog, and leaves the reply to m_handler. For message 4661, m_handler hides the dialog and the
 * waiting animation, then either reports a command result or rebuilds the grid list. The broadcast
 * receiver updates the displayed mode and shows alarm tips for the same gateway. m_strDevId,
 * m_listMapDev, m_epCtrl and m_s32AlarmState are shared by these paths, which all run on the main
 * thread.
 */
package com.activity.defense;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo;
import com.bean.RspInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartGatewayActivity extends MaBaseActivity {
    private TextView m_tvStatus;
    private ImageView m_ivArm, m_ivDisarm, m_ivStay, m_ivWaiting;
    private LayoutInflater m_inflater;
    /**
     * Serializable map passed in the IT_HMDATA extra; onCreate reads DevId, Channels and
     * AlarmState from it, and the camera tile forwards the same map to the video screen.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Endpoints shown in the grid, in the order the list reply gave them, plus an optional camera
     * tile at the end; DevAdapter and the click listener both index into it by position, so it is
     * changed only together with notifyDataSetChanged.
     */
    private List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> m_listMapDev;
    /**
     * Set just before an on/off request is sent and cleared by the next 0x80000000 reply for this
     * gateway.
     */
    private RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean m_epCtrl;   // endpoint whose switch command awaits its reply
    private DevAdapter m_devAdapter;
    /**
     * The last known alarm mode, which gates the stay button, and the channel count, where any
     * value above zero adds the camera tile.
     */
    private int m_s32AlarmState, m_s32Chs;
    private String m_strDevId;
    /**
     * Being final with constant initialisers, these are compile-time constants, which lets them
     * serve as case labels in setAlarmState and the click listener.
     */
    private final int STATUS_DISARM = 1;
    private final int STATUS_STAY = 2;
    private final int STATUS_ARM = 3;
    private AnimationDrawable m_animWaiting;
    private final int ANIM_STATE_START_WAITING = 1;
    private final int ANIM_STATE_STOP_WAITING = 2;
    private LoadingDialog m_loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_gateway);
        setBackButton();
        setTitle("智能网关");
        // The handler is registered before any request goes out, so the list reply sent at the end
        // of onCreate has a receiver.
        NetManage.getSingleton().registerHandler(m_handler);
        m_loadingDialog = new LoadingDialog(this);
        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Precondition: the launching intent carries IT_HMDATA holding a DevId; if the extra is
        // absent, the next line throws before the screen is set up.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_strDevId = (String) m_hmData.get("DevId");
        m_s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        GridView gvDev = (GridView) findViewById(R.id.gv_dev);
        m_listMapDev = new ArrayList<>();
        m_devAdapter = new DevAdapter();
        gvDev.setAdapter(m_devAdapter);
        gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the light codes, the on/off switch and the camera tile react; sensor and
                // alarm endpoints fall into default and do nothing.
                int s32App = m_listMapDev.get(position).getApp();
                switch (s32App) {
                    case APP_CODE_LIGHT_100:
                    case APP_CODE_LEVEL_LIGHT_101:
                    case APP_CODE_COLOR_LIGHT_102:
                    case APP_CODE_COLOR_TEMP_LIGHT_103:
                    case APP_CODE_LEVEL_TEMP_LIGHT_104:
                    case APP_CODE_ONOFF_CTRL_SWITCH_200:
                        ctrlSubDev(m_listMapDev.get(position));
                        break;
                    case APP_CODE_CAMERA_001:
                        Intent intent = new Intent(MaSmartGatewayActivity.this, MaSmartGatewayVideoActivity.class);
                        intent.putExtra("IT_HMDATA", m_hmData);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // Views are bound and the receiver registered before the list request is sent, so the
        // reply's notifyDataSetChanged and any broadcast find them ready.
        initAlarmState();
        registerBoradcastReceiver();
        getDevList();
    }

    @Override
    protected void onResume() {
        // Registered again on every resume, in addition to onCreate, so replies reach this screen
        // once it is back in front.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void initAlarmState() {
        m_tvStatus = (TextView) findViewById(R.id.tv_status);
        m_ivArm = (ImageView) findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView) findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView) findViewById(R.id.iv_stay);
        m_ivWaiting = (ImageView) findViewById(R.id.iv_waiting);
        // The waiting indicator is the AnimationDrawable taken from the background just set;
        // setAnimState starts and stops it.
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListener);
        // Shows the mode passed in from the intent until a broadcast reports a newer one.
        setAlarmState(m_s32AlarmState);
    }

    /**
     * Each case sets the status text and enlarges at most one of the three mode icons, the big
     * variant marking the current mode. Example: 2 shows the stay text with index_safety_stay_big
     * and the normal arm and disarm icons. Case 9 and any unknown value show no big icon and
     * differ only in the text.
     */
    private void setAlarmState(int s32AlarmState) {
        switch (s32AlarmState) {
            case STATUS_DISARM:
                m_tvStatus.setText(R.string.all_system_disarm);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case STATUS_STAY:
                m_tvStatus.setText(R.string.all_system_stay);
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                break;
            case STATUS_ARM:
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
                break;
        }
    }

    /**
     * Maps the three mode buttons to a requested mode and sends it. The ll_clear view is given
     * this listener too, but it has no case, so it ends at the -1 check and does nothing.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int s32Status = -1;
            switch (v.getId()) {
                case R.id.ll_disarm:
                    s32Status = STATUS_DISARM;
                    break;
                case R.id.ll_stay:
                    // Stay is refused locally while the last known mode is armed, so no request is
                    // sent and the user must disarm first.
                    if (m_s32AlarmState == STATUS_ARM) {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                    } else {
                        s32Status = STATUS_STAY;
                    }
                    break;
                case R.id.ll_arm:
                    s32Status = STATUS_ARM;
                    break;
                default:
                    break;
            }
            if (s32Status == -1) {
                return;
            }
            // The local mode is not changed here. The displayed mode updates only when an
            // ACTION_UPDATE_ALARM_STATUS broadcast for this gateway arrives, while m_handler just
            // stops the animation and shows a tip.
            setAnimState(ANIM_STATE_START_WAITING);
            reqSetAlarmState(s32Status);
        }
    };

    /**
     * Start makes the indicator visible before running its frames, and stop halts the frames
     * before hiding it; other values are ignored.
     */
    private void setAnimState(int s32State) {
        switch (s32State) {
            case ANIM_STATE_START_WAITING:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();
                break;
            case ANIM_STATE_STOP_WAITING:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the gateway's endpoint list. The JSON sent looks like
     * {"Id":DevId,"Data":[{"Type":33685508,"CmdDevLst":DevId}]}, since JSONObject writes
     * 0x02020004 as the decimal 33685508. Unlike the other requests it goes through reqServerJson
     * with 0xdf, and m_handler matches its reply by type 0x82020004.
     */
    private void getDevList() {
        m_loadingDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 0x02020004);
            jsonData.put("CmdDevLst", m_strDevId);
            jsonArray.put(jsonData);
            jsonObject.put("Data", jsonArray);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] pSendBuf = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqServerJson(pSendBuf, 0xdf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope as getDevList, but with type 0x02020001 and the sub-device id under CmdDevAdd,
     * sent through reqJson.
     */
    private void addSubDev(String id) {
        LogUtil.d("addSubDev");
        m_loadingDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 0x02020001);
            jsonData.put("CmdDevAdd", id);
            jsonArray.put(jsonData);
            jsonObject.put("Data", jsonArray);
            byte[] pSendBuf = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqJson(pSendBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addSubDev using type 0x02020002 and the id under CmdDevRm.
     */
    private void removeSubDev(String id) {
        LogUtil.d("removeSubDev");
        m_loadingDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 0x02020002);
            jsonData.put("CmdDevRm", id);
            jsonArray.put(jsonData);
            jsonObject.put("Data", jsonArray);
            byte[] pSendBuf = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqJson(pSendBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an on/off command for one endpoint, identified by its Ep id, inside a CmdEpCtOnf
     * object of type 0x02030002.
     */
    private void ctrlSubDev(RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean ep) {
        m_loadingDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 0x02030002);
            JSONObject jsonCtrl = new JSONObject();
            jsonCtrl.put("Ep", ep.getId());
            // Arg is the opposite of the endpoint's last known state, so a click switches it.
            jsonCtrl.put("Arg", !ep.isOnf());
            jsonData.put("CmdEpCtOnf", jsonCtrl);
            jsonArray.put(jsonData);
            jsonObject.put("Data", jsonArray);
            byte[] pSendBuf = jsonObject.toString().getBytes();
            // Stored only after the JSON has been built, so an exception while building leaves no
            // endpoint pending; the reply handler uses it to update that endpoint's state.
            m_epCtrl = ep;
            NetManage.getSingleton().reqJson(pSendBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen mode value, 1, 2 or 3 from the STATUS constants, as CmdGwMode under type
     * 0x02000002.
     */
    private void reqSetAlarmState(int s32State) {
        m_loadingDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 0x02000002);
            jsonData.put("CmdGwMode", s32State);
            jsonArray.put(jsonData);
            jsonObject.put("Data", jsonArray);
            byte[] pSendBuf = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqJson(pSendBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only message 4661 is handled, with msg.obj holding a reply's JSON string. Returning false
     * passes the message on to Handler's own handleMessage, which does nothing here.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4661:
                    // The dialog and animation are stopped for every 4661 message before the Id
                    // check, so a reply for another device also ends the wait.
                    if (m_loadingDialog.isShowing()) {
                        m_loadingDialog.cancel();
                    }
                    setAnimState(ANIM_STATE_STOP_WAITING);
                    String str = (String) msg.obj;
                    try {
                        RspInfo rspInfo = JsonUtil.stringToClass(str, RspInfo.class);
                        String id = rspInfo.getId();
                        // Replies for other devices are only logged.
                        if (m_strDevId.equals(id)) {
                            long s64Type = rspInfo.getData().get(0).getType();
                            // The L suffix keeps the constant at 2147483648; without it the int
                            // literal would widen to -2147483648. A status of 0 in the reply
                            // counts as success.
                            if (s64Type == 0x80000000L) {
                                RspDefInfo rspDefInfo = JsonUtil.stringToClass(str, RspDefInfo.class);
                                int s32Status = rspDefInfo.getData().get(0).getRspDef().getStatus();
                                if (s32Status == 0) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    // a switched endpoint now has the state that was sent
                                    if (m_epCtrl != null) {
                                        // Example: an endpoint last seen off was sent Arg true; on
                                        // status 0 it is flipped to on here, so the next click
                                        // sends false. On a failed status the old state is kept.
                                        m_epCtrl.setOnf(!m_epCtrl.isOnf());
                                    }
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                                // Cleared after every result of this type, success or not, so a
                                // later unrelated result cannot flip the same endpoint again.
                                m_epCtrl = null;
                            } else if (s64Type == 0x82020004L) {
                                RspDevLstInfo rspDevLstInfo = JsonUtil.stringToClass(str, RspDevLstInfo.class);
                                m_listMapDev.clear();
                                List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean> listDev = rspDevLstInfo.getData().get(0).getRspDevLst().getDevs();
                                for (int i = 0; i < listDev.size(); i++) {
                                    List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> listEp = listDev.get(i).getEps();
                                    for (int j = 0; j < listEp.size(); j++) {
                                        RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean = listEp.get(j);
                                        int s32App = epBean.getApp();
                                        // Endpoints whose app code is 0 are left out. Any other
                                        // code is kept, even one that getEpIcon and getEpType do
                                        // not know, and such a tile then shows the unknown icon
                                        // and label.
                                        if (s32App != 0) {
                                            m_listMapDev.add(epBean);
                                        }
                                    }
                                }
                                // A placeholder endpoint with only its app code set is appended as
                                // the last tile when the gateway has channels. Clicking it opens
                                // MaSmartGatewayVideoActivity instead of sending a command. The
                                // outer beans are created only because EpBean is an inner class
                                // that needs an enclosing instance.
                                if (m_s32Chs > 0) {
                                    //添加摄像头
                                    RspDevLstInfo rspDevLst = new RspDevLstInfo();
                                    RspDevLstInfo.DataBean dataBean = rspDevLst.new DataBean();
                                    RspDevLstInfo.DataBean.RspDevLstBean rspDevLstBean = dataBean.new RspDevLstBean();
                                    RspDevLstInfo.DataBean.RspDevLstBean.DevBean devBean = rspDevLstBean.new DevBean();
                                    RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean = devBean.new EpBean();
                                    epBean.setApp(APP_CODE_CAMERA_001);
                                    m_listMapDev.add(epBean);
                                }
                                m_devAdapter.notifyDataSetChanged();
                            } else {
                                LogUtil.d("s64Type=" + s64Type);
                            }
                        } else {
                            LogUtil.d("Id=" + id);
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
     * App codes reported per endpoint. They decide which tiles react to clicks and which icon and
     * label each tile shows, and, as final fields with constant values, they can serve as case
     * labels.
     */
    private final int APP_CODE_CAMERA_001 = 0x0001;
    private final int APP_CODE_LIGHT_100 = 0x0100;
    private final int APP_CODE_LEVEL_LIGHT_101 = 0x0101;
    private final int APP_CODE_COLOR_LIGHT_102 = 0x0102;
    private final int APP_CODE_COLOR_TEMP_LIGHT_103 = 0x0103;
    private final int APP_CODE_LEVEL_TEMP_LIGHT_104 = 0x0104;
    private final int APP_CODE_ONOFF_CTRL_SWITCH_200 = 0x0200;
    private final int APP_CODE_CONTACT_SENSOR_400 = 0x0400;
    private final int APP_CODE_FIRE_SENSOR_401 = 0x0401;
    private final int APP_CODE_GAS_SENSOR_404 = 0x0404;
    private final int APP_CODE_EMERGENCY_405 = 0x0405;
    private final int APP_CODE_ALERTOR_406 = 0x0406;
    private final int APP_CODE_TEMPERATURE_SENSOR_500 = 0x0500;
    private final int APP_CODE_HUMIDITY_SENSOR_501 = 0x0501;
    private final int APP_CODE_PIR_SENSOR_600 = 0x0600;

    /**
     * Adapter over m_listMapDev that uses the position as the item id.
     */
    class DevAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listMapDev.size();
        }

        @Override
        public RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean getItem(int position) {
            return m_listMapDev.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, with no parent, and labelled from the endpoint's
            // app code through getEpType and getEpIcon.
            View vBg = m_inflater.inflate(R.layout.item_gateway_sub_device, null);
            ImageView ivIcon = (ImageView) vBg.findViewById(R.id.iv_icon);
            TextView tvCode = (TextView) vBg.findViewById(R.id.tv_code);
            tvCode.setText(getEpType(getItem(position).getApp()));
            ivIcon.setImageResource(getEpIcon(getItem(position).getApp()));
            return vBg;
        }
    }

    /**
     * Listens for two local actions; both are ignored unless their gateway id equals m_strDevId.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("ACTION_SUB_DEV_ALARM_JSON")) {
                LogUtil.d("BroadcastReceiver:ACTION_SUB_DEV_ALARM_JSON");
                String str = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    RspInfo rspInfo = JsonUtil.stringToClass(str, RspInfo.class);
                    String id = rspInfo.getId();
                    if (m_strDevId.equals(id)) {
                        long s64Type = rspInfo.getData().get(0).getType();
                        // Only these two alarm types produce a tip; other types for this gateway
                        // are ignored.
                        if (s64Type == 0x03030002) {
                            ToastUtil.showTips("人体红外-周边防区报警");
                        } else if (s64Type == 0x03040002) {
                            ToastUtil.showTips("彩光灯-关闭");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                // -1 is the default when AlarmStatus is missing, so a broadcast without it leaves
                // the screen unchanged. The stored mode is updated as well, so the stay check in
                // the click listener sees the new value.
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_s32AlarmState = s32AlarmStatus;
                    setAlarmState(s32AlarmStatus);
                }
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverNotice, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverNotice, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the window goes away. The receiver registered once in
        // onCreate is unregistered once here, matching that single registration.
        if (m_loadingDialog.isShowing()) {
            m_loadingDialog.cancel();
        }
        unregisterReceiver(m_broadcastReceiverNotice);
        super.onDestroy();
    }

    /**
     * Four of the light codes share one icon, as do temperature and humidity; any unlisted code,
     * including 0, gets device_colorlight_unknown.
     */
    private int getEpIcon(int s32App) {
        int s32Icon;
        switch (s32App) {
            case APP_CODE_CAMERA_001:
                s32Icon = R.drawable.device_ipc;
                break;
            case APP_CODE_LIGHT_100:
            case APP_CODE_LEVEL_LIGHT_101:
            case APP_CODE_COLOR_TEMP_LIGHT_103:
            case APP_CODE_LEVEL_TEMP_LIGHT_104:
                s32Icon = R.drawable.device_temp_led_on;
                break;
            case APP_CODE_COLOR_LIGHT_102:
                s32Icon = R.drawable.device_color_led_on;
                break;
            case APP_CODE_ONOFF_CTRL_SWITCH_200:
                s32Icon = R.drawable.device_switch_on;
                break;
            case APP_CODE_CONTACT_SENSOR_400:
                s32Icon = R.drawable.device_magnet_on;
                break;
            case APP_CODE_FIRE_SENSOR_401:
                s32Icon = R.drawable.device_co_on;
                break;
            case APP_CODE_GAS_SENSOR_404:
                s32Icon = R.drawable.device_gas_on;
                break;
            case APP_CODE_EMERGENCY_405:
                s32Icon = R.drawable.device_sos;
                break;
            case APP_CODE_ALERTOR_406:
                s32Icon = R.drawable.device_wlalarm_on;
                break;
            case APP_CODE_TEMPERATURE_SENSOR_500:
            case APP_CODE_HUMIDITY_SENSOR_501:
                s32Icon = R.drawable.device_temp_on;
                break;
            case APP_CODE_PIR_SENSOR_600:
                s32Icon = R.drawable.device_probe_on;
                break;
            default:
                s32Icon = R.drawable.device_colorlight_unknown;
                break;
        }
        return s32Icon;
    }

    /**
     * Returns a fixed label for each app code; the initial empty value is always replaced, because
     * the default case sets the unknown-device label.
     */
    private String getEpType(int s32App) {
        String strType = "";
        switch (s32App) {
            case APP_CODE_CAMERA_001:
                strType = "摄像头";
                break;
            case APP_CODE_LIGHT_100:
                strType = "普通白光灯";
                break;
            case APP_CODE_LEVEL_LIGHT_101:
                strType = "可调白光灯";
                break;
            case APP_CODE_COLOR_LIGHT_102:
                strType = "可调彩光灯";
                break;
            case APP_CODE_COLOR_TEMP_LIGHT_103:
                strType = "可调色温彩光灯";
                break;
            case APP_CODE_LEVEL_TEMP_LIGHT_104:
                strType = "可调色温白光灯";
                break;
            case APP_CODE_ONOFF_CTRL_SWITCH_200:
                strType = "无线开关";
                break;
            case APP_CODE_CONTACT_SENSOR_400:
                strType = "门磁";
                break;
            case APP_CODE_FIRE_SENSOR_401:
                strType = "烟感";
                break;
            case APP_CODE_GAS_SENSOR_404:
                strType = "气感";
                break;
            case APP_CODE_EMERGENCY_405:
                strType = "紧急按钮";
                break;
            case APP_CODE_ALERTOR_406:
                strType = "报警装置";
                break;
            case APP_CODE_TEMPERATURE_SENSOR_500:
                strType = "温度传感器";
                break;
            case APP_CODE_HUMIDITY_SENSOR_501:
                strType = "湿度传感器";
                break;
            case APP_CODE_PIR_SENSOR_600:
                strType = "人体红外";
                break;
            default:
                strType = "未知设备";
                break;
        }
        return strType;
    }
}
