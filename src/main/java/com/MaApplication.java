/*
 * Keeps app-wide static state for an alarm and device app, and turns pushed alarm messages into UI
 * updates and stored-state updates. In the main process, onCreate sets up push and the WebRTC
 * context and registers one receiver. That receiver hands XML or JSON alarm intents to
 * processNotifyMainThread, which parses them, updates device records through DeviceUtil, and shows
 * toasts, sounds, notifications or alarm screens. It also sends app broadcasts such as
 * ACTION_UPDATE_ALARM_STATUS so screens can refresh. Device and area lists are cached in static
 * fields, filled lazily from MaDataBase on first read, and replaceable through setters; getters
 * that touch m_context need onCreate to have run.
 */
package com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.caltenex.ble.CRPBleClient;
import com.database.MaDataBase;
import com.huawei.android.hms.agent.HMSAgent;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.JurisdictionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.webrtc.ContextUtils;

/**
 * The static fields below are shared across the whole process and change only through the
 * receiver, the lazy getters or the setters.
 */
public class MaApplication extends MultiDexApplication {

    public static final String IT_ID	 = "IT_ID";
    public static final String IT_CTRL	 = "IT_CTRL";
    public static final String IT_ADD	 = "IT_ADD";
    public static final String IT_EDIT	 = "IT_EDIT";

    /**
     * Created on the first playSound call that passes its switch check; the sound IDs it plays
     * depend on the load order there.
     */
    private static SoundPool m_soundPool;

    /**
     * Opened lazily by whichever of processNotifyMainThread, getCtrlDevList, getCtrlAreaList or
     * the list getters runs first.
     */
    private static MaDataBase m_dataBase;
    /**
     * Main lists hold the account's own data, while the sub lists are returned instead for user
     * types 2 and 8; the host and video lists are never read from the database here, only set.
     */
    private static List<HashMap<String, Object>> m_listMapMainArea;
    private static List<HashMap<String, Object>> m_listMapMainDev;
    private static List<HashMap<String, Object>> m_listMapSubArea;
    private static List<HashMap<String, Object>> m_listMapSubDev;
    private static List<HashMap<String, Object>> m_listMapHostDev;
    private static List<HashMap<String, Object>> m_listMapVideoDev;

    private static CRPBleClient m_bleClient;

    private static int m_s32MainActivityListViewPosition, m_s32AddDevFeaturesType;
    private static long m_s64AddDevType;
    /**
     * These IDs are written only through their setters; m_strAccount is also filled on demand by
     * getAccount.
     */
    private static String m_strCtrlDevId, m_strAlarmDevId, m_strShareAccount;
    private static String m_strSelectHostDevId, m_strSelectVideoDevId, m_strAccount;

    private static boolean m_bIsGoToAlarmDevActivity, m_bIsUpdateDevListAddDev, m_bIsUpdateShareAccount;
    /**
     * Starts true; when false, playSound stays silent and the alarm dialog or video branch of
     * processNotifyMainThread is skipped, while status toasts still appear.
     */
    private static boolean m_bIsShowAlarm = true;
    /**
     * m_bIsAppOnForeground decides whether an alarm posts a system notification and is cleared on
     * screen-off; m_bIsLoadWeather is cleared on every screen on or off event.
     */
    private static boolean m_bIsAppOnForeground, m_bIsShowUpdateDialog, m_bIsLoadWeather, m_bIsInitGlnk;

    private static Context m_context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before the next line, because getAppPackageName reads the package name
        // through m_context.
        m_context = getApplicationContext();
        LogUtil.setCustomTagPrefix(getAppPackageName());

        // Push, the WebRTC context and the notice receiver are set up only in the main process, so
        // other processes of the app never register this receiver.
        if (AppUtil.isMainProcess()) {
            // HMSAgent is initialised only on EMUI; onTerminate checks the same two conditions
            // before destroying it.
            if (AppUtil.isEmuiSystem()) {
                HMSAgent.init(this);
            }
            PushUtil.initPush(m_context);
            ContextUtils.initialize(m_context);
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (AppUtil.isEmuiSystem() && AppUtil.isMainProcess()) {
            HMSAgent.destroy();
        }
    }

    /**
     * Subscribes the single notice receiver to the three app-defined actions plus screen on/off
     * and connectivity changes.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filterNotice = new IntentFilter();

        filterNotice.addAction("ACTION_ALARM_XML");
        filterNotice.addAction("ACTION_ALARM_JSON");
        filterNotice.addAction("ACTION_TOKEN_REFRESH");
        filterNotice.addAction(Intent.ACTION_SCREEN_OFF);
        filterNotice.addAction(Intent.ACTION_SCREEN_ON);
        filterNotice.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending the custom actions, while system
        // broadcasts such as screen and connectivity still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverNotice, filterNotice, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverNotice, filterNotice);
        }
    }

    /**
     * Registered without a handler, so it runs on the main thread, and all parsing, database reads
     * and toasts in processNotifyMainThread run there too.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent it) {
            String strAction = it.getAction();

            if ("ACTION_ALARM_XML".equals(strAction) || "ACTION_ALARM_JSON".equals(strAction)) {
                // Alarm pushes are ignored entirely while auto login is off.
                if (SharedPreferencesUtil.isAutoLogin()) {
                    processNotifyMainThread(it, strAction);
                }

            } else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                m_bIsLoadWeather = false;

            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                m_bIsLoadWeather = false;
                // The foreground flag also acts as a guard: NetProcess.destroy runs on the first
                // screen-off while the flag is set, and later screen-offs do nothing until
                // setIsAppForeground(true) is called again.
                if (m_bIsAppOnForeground) {
                    m_bIsAppOnForeground = false;
                    NetProcess.destroy();
                }

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(strAction)) {
                // Reconnect handling also needs auto login; with no manager or no active network
                // the event is dropped.
                if (SharedPreferencesUtil.isAutoLogin() == false) {
                    return;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return;
                }

                // Only mobile and Wi-Fi networks re-register the server info under the stored
                // login custom ID; other network types are ignored.
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_WIFI: {
                        AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
                        break;
                    }
                }

            } else if ("ACTION_TOKEN_REFRESH".equals(strAction)) {
                // A token refresh resends the push enable request only when the user has the push
                // switch on.
                if (SharedPreferencesUtil.isAutoLogin() && SharedPreferencesUtil.isPushSwitch()) {
                    PushUtil.reqPushEnable(true);
                }
            }
        }
    };

    private long m_s64AlarmDialogShowTime;
    /**
     * Shared locals start as empty strings, channels of -1 and area position 0, and each branch
     * fills only what its message carries. The common tail after the branches uses them only when
     * bIsParseAlarm is set. Only XML InfoType 1 and JSON messages with an id set that flag, so
     * state, privacy, share and action messages finish inside their own branch.
     */
    private void processNotifyMainThread(final Intent it, final String strAction) {
        String strInfo = it.getStringExtra("IT_ALARM_INFO"), strDevId = "", strAlias = "", strIpcId = "";
        String strDeviceInfo = "", strJsonAlarmEvent = "", strAlarmString = "";
        int s32IpcChannel = -1, s32Channel = -1, s32SubDevPos = 0;

        HashMap<String, String> hmData = null;
        boolean bIsParseAlarm = false;

        // The receiver can run before any screen has opened the database, so the database is
        // created here on demand.
        if (m_dataBase == null) {
            m_dataBase = new MaDataBase();
        }

        if ("ACTION_ALARM_XML".equals(strAction)) {
            // The intent carries both the raw text in IT_ALARM_INFO and a parsed key map in
            // IT_HMDATA; branches read the map, and only the area-state case parses the raw text
            // again.
            hmData = (HashMap<String, String>) it.getSerializableExtra("IT_HMDATA");
            if (hmData == null) {
                return;
            }

            // InfoType selects the message kind; values not listed here, such as 5, cause no
            // action and leave bIsParseAlarm false.
            switch (XmlDevice.getS32Value(hmData.get("InfoType"))) {
                case 1: {//alarm
                    bIsParseAlarm = true;
                    strDevId = XmlDevice.getStrValue(hmData.get("DevId"));
                    strAlias = XmlDevice.getStrValue(hmData.get("Alias"));
                    strJsonAlarmEvent = XmlDevice.getStrValue(hmData.get("AlarmEvent"));
                    strIpcId = XmlDevice.getStrValue(hmData.get("RelateIpc"));
                    s32IpcChannel = XmlDevice.getS32Value(hmData.get("RelateChannel"));
                    s32Channel = XmlDevice.getS32Value(hmData.get("Channel"));
                    // The sub-device name is the fallback when the message has no zone name.
                    strDeviceInfo = XmlDevice.getStrValue(hmData.get("ZoneName"));
                    if (TextUtils.isEmpty(strDeviceInfo)) {
                        strDeviceInfo = XmlDevice.getStrValue(hmData.get("SubDevName"));
                    }
                    // Area becomes the position later passed to operatingAlarmStatusPush, where
                    // any value above 1 selects the per-area toast.
                    s32SubDevPos = XmlDevice.getS32Value(hmData.get("Area"));
                    strAlarmString = AlarmUtil.getAlarmString(strJsonAlarmEvent);
                    break;
                }

                case 2: {//device state
                    strDevId = XmlDevice.getStrValue(hmData.get("DevId"));
                    // State updates apply only to the user's own devices; for a shared device only
                    // the share flag is saved, and a share broadcast of type 4 is sent.
                    if (m_dataBase.isExistDevId(strDevId)) {
                        int s32AlarmStatus = XmlDevice.getS32Value(hmData.get("AlarmState"));
                        long s64DevType = XmlDevice.getS64Value(hmData.get("DevType"));
                        int s32NetStatus = XmlDevice.getS32Value(hmData.get("State"));
                        strAlias = XmlDevice.getStrValue(hmData.get("Alias"));
                        if (TextUtils.isEmpty(strAlias)) {
                            strAlias = strDevId;
                        }

                        // A State of 0 shows the offline text; any other value shows the online
                        // text.
                        ToastUtil.showTips(strAlias + "  " + getString((s32NetStatus == 0) ? R.string.all_dev_offline : R.string.all_dev_online));
                        DeviceUtil.updateState(strDevId, s32AlarmStatus, s32NetStatus, s64DevType);
                        sendBroadcast(strDevId, s32AlarmStatus, s64DevType);

                    } else if (m_dataBase.isExistShareDevId(strDevId)) {
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        sendShareBroadcast(4);
                    }
                    break;
                }

                case 3: {//area state
                    strDevId = XmlDevice.getStrValue(hmData.get("DevId"));
                    if (m_dataBase.isExistDevId(strDevId)) {
                        int i, s32MaxStatus = 0, s32StoredStatus = 0, s32DevAlarmStatus = 0, s32Status;
                        // The raw XML is parsed into a document here so that its repeated Ln
                        // entries can be read as a list.
                        Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(strInfo.getBytes()));
                        String[] xmlLabel = XmlDevice.getXmlLabel(doc);
                        List<HashMap<String, String>> listMap;

                        try {
                            // parseLnList returns a map whose Ln entry is cast to the list; any
                            // failure here drops the whole message.
                            listMap = (List<HashMap<String, String>>) XmlDevice.parseLnList(doc, xmlLabel).get("Ln");

                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // keep the highest area status and the device alias
                        for (i=0; i<listMap.size(); i++) {
                            HashMap<String, String> map = listMap.get(i);

                            // s32MaxStatus keeps the highest AreaStatus seen; for statuses 1, 3, 2
                            // it ends as 3.
                            s32Status = XmlDevice.getS32Value(map.get("AreaStatus"));
                            if (s32Status > s32MaxStatus) {
                                s32MaxStatus = s32Status;
                                s32DevAlarmStatus = s32Status;
                                strAlias = XmlDevice.getStrValue(hmData.get("Alias"));
                            }
                        }

                        // When there are no entries or every status is 0, s32MaxStatus stays 0
                        // and nothing is shown or stored.
                        if (s32MaxStatus == 0) {
                            return;
                        }

                        // s32StoredStatus is the stored alarm status. Toast, sound, update and
                        // broadcast happen only when the new status differs, so repeated pushes
                        // of the same state stay silent.
                        s32StoredStatus = m_dataBase.getDevAlarmStatus(strDevId);
                        if (s32MaxStatus != s32StoredStatus) {
                            if (TextUtils.isEmpty(strAlias)) {
                                strAlias = strDevId;
                            }

                            // Statuses outside 1 to 3 show no toast but still go through
                            // playSound, the stored update and the broadcast.
                            switch (s32MaxStatus) {
                                case 1: {//撤防
                                    ToastUtil.showTips(strAlias + "  " + getString(R.string.all_system_disarm));
                                    break;
                                }

                                case 2: {//在家
                                    ToastUtil.showTips(strAlias + "  " + getString(R.string.all_system_stay));
                                    break;
                                }

                                case 3: {//布防
                                    ToastUtil.showTips(strAlias + "  " + getString(R.string.all_system_arm));
                                    break;
                                }
                            }

                            playSound(s32MaxStatus);
                            // s32DevAlarmStatus equals s32MaxStatus at this point, because the
                            // loop always sets both together.
                            DeviceUtil.updateAlarmState(strDevId, s32DevAlarmStatus);
                            // Device type 0 is passed because area messages carry no type.
                            sendBroadcast(strDevId, s32DevAlarmStatus, 0);
                        }
                    } else if (m_dataBase.isExistShareDevId(strDevId)) {
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        sendShareBroadcast(4);
                    }
                    break;
                }

                case 4: {//location request
                    // The reply sends this phone's account and identity back.
                    sendLocation();
                    break;
                }

                case 6: {//door bell
                    String strBellInfo = XmlDevice.getStrValue(hmData.get("DevId"));
                    if (TextUtils.isEmpty(strBellInfo) == false) {
                        // Example: a DevId of x-abcdefghij splits into two parts; the second part,
                        // abcdefghij, is cut to its last eight characters, cdefghij, for the door
                        // screen, and the whole DevId is passed as well. A DevId with no dash
                        // shows nothing.
                        String[] strBellInfoArray = strBellInfo.split("-");
                        if (strBellInfoArray.length > 1) {
                            String strBellDevId = strBellInfoArray[1];
                            int s32Len = strBellDevId.length();
                            PushUtil.showRequestOpenDoorActivity(strBellDevId.substring(s32Len - 8, s32Len), strBellInfo);
                            // State 8 makes playSound play sound ID 7.
                            playSound(8);
                        }
                    }
                    break;
                }

                case 7: {//privacy mode
                    // Privacy changes are applied only when jurisdiction code 74 passes; otherwise
                    // the message is ignored.
                    if (!JurisdictionUtil.checkJurisdictionCode(74)) {
                        break;
                    }

                    strDevId = XmlDevice.getStrValue(hmData.get("DevId"));
                    if (m_dataBase.isExistDevId(strDevId)) {
                        DeviceUtil.updatePrivacy(strDevId, XmlDevice.getS32Value(hmData.get("Privacy")));
                        // -1 is passed as the alarm status because a privacy message carries none.
                        sendBroadcast(strDevId, -1, 0);
                    }
                    break;
                }

                case 8: {//share account
                    String strIdentityId = XmlDevice.getStrValue(hmData.get("IdentityId")),
                            strUuid = DeviceUuidFactory.getDeviceUuid();
                    // Share changes whose IdentityId equals this phone's UUID are skipped; with no
                    // UUID, every share message is handled. Both share flags are saved, and the
                    // ShareAction value becomes the broadcast type.
                    if (TextUtils.isEmpty(strUuid) || !strUuid.equals(strIdentityId)) {
                        SharedPreferencesUtil.saveUpdateShareNotification(true);
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        sendShareBroadcast(XmlDevice.getS32Value(hmData.get("ShareAction")));
                    }
                    break;
                }

                case 9: {//device net type changed
                    strDevId = XmlDevice.getStrValue(hmData.get("DevId"));
                    if (m_dataBase.isExistDevId(strDevId)) {
                        long s64DevType = XmlDevice.getS64Value(hmData.get("DevType"));
                        // This updateState overload stores the device type and net type; the
                        // broadcast passes -1 as the alarm status because none is carried.
                        DeviceUtil.updateState(strDevId, s64DevType, XmlDevice.getS32Value(hmData.get("NetType")));
                        sendBroadcast(strDevId, -1, s64DevType);
                    }
                    break;
                }

                case 10: {//zone distribution
                    // The flag stays set until setIsUpdateAreaDevList clears it, so it can be read
                    // later as well as through the broadcast.
                    m_bIsUpdateDevListAddDev = true;
                    sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
                    break;
                }
            }

        } else if ("ACTION_ALARM_JSON".equals(strAction)) {
            try {
                // JSON messages come in two shapes: an alarm with the lower-case keys id, s, vid
                // and c, or an action object with Id and Action.
                JSONObject jsonObjectBase = new JSONObject(strInfo);

                if (!jsonObjectBase.isNull("id")) {
                    bIsParseAlarm = true;

                    strJsonAlarmEvent = jsonObjectBase.getString("s");
                    strDevId = jsonObjectBase.getString("id");
                    // getString and getInt throw when vid or c is missing, which drops the message
                    // in the catch below; only n is optional.
                    strIpcId = jsonObjectBase.getString("vid");
                    s32IpcChannel = jsonObjectBase.getInt("c");
                    if (!jsonObjectBase.isNull("n")) {
                        strDeviceInfo = jsonObjectBase.getString("n");
                    }

                    // JSON alarms carry no alias, so the stored device alias is looked up;
                    // s32SubDevPos 1 keeps operatingAlarmStatusPush on the whole-device path.
                    strAlias = m_dataBase.getDevAlias(strDevId);
                    strAlarmString = AlarmUtil.getAlarmString(strJsonAlarmEvent);
                    s32SubDevPos = 1;

                } else if (!jsonObjectBase.isNull("Action")) {
                    strDevId = jsonObjectBase.getString("Id");

                    JSONObject jsonObjectAction = jsonObjectBase.getJSONObject("Action");
                    // Only Cmd 1 is handled, and only the first entry of L is read; its S is
                    // stored as the device alarm status without comparing it to the stored one.
                    if (jsonObjectAction.getInt("Cmd") == 1) {//Arm
                        JSONArray jsonArray = jsonObjectAction.getJSONArray("L");
                        JSONObject jsonObjectL = (JSONObject) jsonArray.get(0);
                        int s32Status = jsonObjectL.getInt("S");

                        DeviceUtil.updateAlarmState(strDevId, s32Status);
                        sendBroadcast(strDevId, s32Status, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Alarms for devices stored neither as own nor as shared are dropped after parsing.
        if (bIsParseAlarm && ((m_dataBase.isExistDevId(strDevId)) || (m_dataBase.isExistShareDevId(strDevId)))) {
            if (TextUtils.isEmpty(strAlias)) {
                strAlias = strDevId;
            }

            // A system notification is posted only while the app is in the background.
            if(SharedPreferencesUtil.isPushSwitch() && !m_bIsAppOnForeground) {
                PushUtil.showPushNotification(strDevId, strAlias, strAlarmString, strDeviceInfo);
            }

            // These three events set the device or area status to 1, 3 or 2 and do not depend on
            // m_bIsShowAlarm; every other event needs both m_bIsShowAlarm and the push switch
            // before any sound or screen appears.
            if ("1401".equals(strJsonAlarmEvent)) {//DISARM
                operatingAlarmStatusPush(strDevId, s32SubDevPos, strAlias, 1, getString(R.string.all_system_disarm));

            } else if ("3401".equals(strJsonAlarmEvent)) {//ARMING
                operatingAlarmStatusPush(strDevId, s32SubDevPos, strAlias, 3, getString(R.string.all_system_arm));

            } else if ("3441".equals(strJsonAlarmEvent)) {//HOMEARM
                operatingAlarmStatusPush(strDevId, s32SubDevPos, strAlias, 2, getString(R.string.all_system_stay));

            } else if (m_bIsShowAlarm && SharedPreferencesUtil.isPushSwitch()) {//消息推送开关没打开，就不提示
                // These two events return early, which skips the alarm screen and the share
                // broadcast at the end.
                if ("1601".equals(strJsonAlarmEvent) || "1602".equals(strJsonAlarmEvent)) {//USB
                    playSound(11);
                    return;
                }

                if (PushUtil.isAlarmEvent(strJsonAlarmEvent)) {
                    playSound(8);
                } else {
                    playSound(0);
                }

                // The video activity gets the raw message and, for XML, the parsed map; for JSON,
                // hmData is still null and s32Channel stays -1.
                if (PushUtil.isShowAlarmVideoActivity(m_dataBase, strDevId, s32Channel, strIpcId, s32IpcChannel)) {
                    PushUtil.showAlarmVideoActivity(strDevId, strIpcId, strAction, strInfo, hmData);
                } else {
                    PushUtil.showAlarmDialog(strDevId, strAlias, strAlarmString, strDeviceInfo);
                }
            }

            // Alarms on shared devices also set the share notification flag and send a type 4
            // share broadcast.
            if (m_dataBase.isExistShareDevId(strDevId)) {
                SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                sendShareBroadcast(4);
            }
        }
    }

    /**
     * Example: an XML disarm for Area 3 gives s32SubDevPos 3, so only the area toast and the
     * ACTION_UPDATE_AREA broadcast run, and the device status is left unchanged. With position 0
     * or 1 the stored device status is compared first. A changed status is toasted, played, stored
     * and broadcast; an unchanged status falls back to the area toast, which then shows position 0
     * or 1.
     */
    private void operatingAlarmStatusPush(String strDevId, int s32SubDevPos, String strAlias, int s32Status, String strText) {
        if (s32SubDevPos > 1) {
            updateArea(strDevId, s32SubDevPos, strAlias, strText);
        } else {
            int s32StoredStatus = m_dataBase.getDevAlarmStatus(strDevId);
            if (s32StoredStatus != s32Status) {
                ToastUtil.showTips(strAlias + "   " + strText);
                playSound(s32Status);
                DeviceUtil.updateAlarmState(strDevId, s32Status);
                sendBroadcast(strDevId, s32Status, 0);
            } else {
                updateArea(strDevId, s32SubDevPos, strAlias, strText);
            }
        }
    }

    /**
     * The broadcast carries only the device ID, not the area position or status.
     */
    private void updateArea(String strDevId, int s32SubDevPos, String strAlias, String strText) {
        ToastUtil.showTips(getAreaAlarmString(s32SubDevPos, strAlias, strText));
        Intent it = new Intent("ACTION_UPDATE_AREA");
        it.putExtra("IT_DEV_ID", strDevId);
        sendBroadcast(it);
    }

    /**
     * Example: alias Home, position 2 and text Armed give Home, a line break, the setting_area
     * text, then 2:  Armed.
     */
    private String getAreaAlarmString(int s32SubDevPos, String strAlias, String strAlarmStatus) {
        return strAlias + "\n" + getString(R.string.setting_area) + s32SubDevPos + ":  " + strAlarmStatus;
    }

    /**
     * The request always sends empty longitude, latitude and user data, height 0 and format 1, so
     * it reports the account and identity with no position.
     */
    private void sendLocation() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Account", XmlDevice.setStrValue(getAccount()));
        map.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        map.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        map.put("Longitude", XmlDevice.setStrValue(""));//X
        map.put("Latitude", XmlDevice.setStrValue(""));//Y
        map.put("Height", XmlDevice.setS32Value(0));//高程
        map.put("For", XmlDevice.setS32Value(1));//位置格式
        map.put("UserData", XmlDevice.setStrValue(""));

        // The map is wrapped as a Pat/Pos message and sent through the NetManage singleton with
        // command code 3745.
        byte[] xml = XmlDevice.setSimplePara("Pat", "Pos", map);
        NetManage.getSingleton().reqTap(xml, 3745);
    }

    /**
     * User types 2 and 8 get the sub-device list and all others get the main list; the main list
     * is loaded in both cases. Each cache is read from the database only while it is null, so
     * later database changes appear only after a setter replaces the list or sets it to null.
     */
    public static List<HashMap<String, Object>> getCtrlDevList() {
        if (m_dataBase == null) {
            m_dataBase = new MaDataBase();
        }

        int s32UserType = SharedPreferencesUtil.getUserType();
        if (m_listMapMainDev == null) {
            m_listMapMainDev = new ArrayList<>();
            m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
        }
        if ((s32UserType == 2) || (s32UserType == 8)) {
            if (m_listMapSubDev == null) {
                m_listMapSubDev = new ArrayList<>();
                m_listMapSubDev.addAll(m_dataBase.fetchSubDeviceAllData());
            }
        }
        return ((s32UserType == 2) || (s32UserType == 8)) ? m_listMapSubDev : m_listMapMainDev;
    }

    /**
     * Follows the same rule as getCtrlDevList, but for areas: user types 2 and 8 read the sub-area
     * cache.
     */
    public static List<HashMap<String, Object>> getCtrlAreaList() {
        if (m_dataBase == null) {
            m_dataBase = new MaDataBase();
        }

        int s32UserType = SharedPreferencesUtil.getUserType();
        if (m_listMapMainArea == null) {
            m_listMapMainArea = new ArrayList<>();
            m_listMapMainArea.addAll(m_dataBase.fetchAreaAllData());
        }
        if ((s32UserType == 2) || (s32UserType == 8)) {
            if (m_listMapSubArea == null) {
                m_listMapSubArea = new ArrayList<>();
                m_listMapSubArea.addAll(m_dataBase.fetchSubAreaAllData());
            }
        }
        return ((s32UserType == 2) || (s32UserType == 8)) ? m_listMapSubArea : m_listMapMainArea;
    }

    /**
     * Listeners for ACTION_UPDATE_ALARM_STATUS get the device ID, type and status; callers in this
     * class pass -1 as the status or 0 as the type when the message has none.
     */
    private void sendBroadcast(String strDevId, int s32AlarmStatus, long s64DevType) {
        Intent it = new Intent("ACTION_UPDATE_ALARM_STATUS");
        it.putExtra("IT_DEV_ID", strDevId);
        it.putExtra("IT_DEV_TYPE", s64DevType);
        it.putExtra("AlarmStatus", s32AlarmStatus);
        sendBroadcast(it);
    }

    /**
     * This class uses type 4 for refreshes caused by shared devices; other values come straight
     * from a share message's ShareAction.
     */
    private void sendShareBroadcast(int s32Type) {
        Intent it = new Intent("ACTION_SHARE_NOTIFICATION");
        it.putExtra("IT_SHARE_NOTIFICATION_TYPE", s32Type);
        sendBroadcast(it);
    }

    public static void playSound(int s32State) {
        // Both m_bIsShowAlarm and the push switch must be on, so a status toast can appear with no
        // sound.
        if (!(m_bIsShowAlarm && SharedPreferencesUtil.isPushSwitch())) {
            return;
        }

        if (m_soundPool == null) {
            // play takes the sound IDs returned by load, so the numbers used below depend on the
            // order of these calls; the last load argument is a priority, not an ID.
            m_soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
            m_soundPool.load(m_context, R.raw.stay, 1);
            m_soundPool.load(m_context, R.raw.disarm, 2);
            m_soundPool.load(m_context, R.raw.arm, 3);
            m_soundPool.load(m_context, R.raw.offline, 4);
            m_soundPool.load(m_context, R.raw.online, 5);
            m_soundPool.load(m_context, R.raw.alarm, 6);
            m_soundPool.load(m_context, R.raw.arm_sound, 7);
            m_soundPool.load(m_context, R.raw.beep, 8);
            m_soundPool.load(m_context, R.raw.record_voice, 9);
        }

        // States 1, 2 and 3 all play ID 8, state 9 plays 4, state 10 plays 5 and state 8 plays 7;
        // any other state plays nothing.
        if (s32State == 2) {
            m_soundPool.play(8, 1, 1, 0, 0, 1);
        } else if (s32State == 1) {
            m_soundPool.play(8, 1, 1, 0, 0, 1);
        } else if (s32State == 3) {
            m_soundPool.play(8, 1, 1, 0, 0, 1);
        } else if (s32State == 9) {
            m_soundPool.play(4, 1, 1, 0, 0, 1);
        } else if (s32State == 10) {
            m_soundPool.play(5, 1, 1, 0, 0, 1);
        } else if (s32State == 8) {
            m_soundPool.play(7, 1, 1, 0, 0, 1);
        }
    }

    public static boolean isAppForeground() {
        return m_bIsAppOnForeground;
    }

    /**
     * Set from outside this class; the screen-off handler is the only place in this class that
     * clears it.
     */
    public static void setIsAppForeground(boolean bIsAppOnForeground) {
        m_bIsAppOnForeground = bIsAppOnForeground;
    }

    public static int getMainListViewPosition() {
        return m_s32MainActivityListViewPosition;
    }

    public static void setMainListViewPosition(int s32MainActivityListViewPosition) {
        m_s32MainActivityListViewPosition = s32MainActivityListViewPosition;
    }

    public static String getAlarmDevId() {
        return m_strAlarmDevId;
    }

    public static void setAlarmDevId(String strAlarmDevId) {
        m_strAlarmDevId = strAlarmDevId;
    }

    public static String getShareAccount() {
        return m_strShareAccount;
    }

    public static void setShareAccount(String strShareAccount) {
        m_strShareAccount = strShareAccount;
    }

    public static boolean isGoToAlarmDevActivity() {
        return m_bIsGoToAlarmDevActivity;
    }

    public static void setIsGoToAlarmDevActivity(boolean bIsGoToAlarmDevActivity) {
        m_bIsGoToAlarmDevActivity = bIsGoToAlarmDevActivity;
    }

    public static boolean isUpdateAreaDevList() {
        return m_bIsUpdateDevListAddDev;
    }

    public static void setIsUpdateAreaDevList(boolean bIsUpdateDevListAddDev) {
        m_bIsUpdateDevListAddDev = bIsUpdateDevListAddDev;
    }

    public static boolean isUpdateShareAccount() {
        return m_bIsUpdateShareAccount;
    }

    public static void setIsUpdateShareAccount(boolean bIsUpdateShareAccount) {
        m_bIsUpdateShareAccount = bIsUpdateShareAccount;
    }

    public static long getAddDevType() {
        return m_s64AddDevType;
    }

    public static void setAddDevType(long s64AddDevType) {
        m_s64AddDevType = s64AddDevType;
    }

    public static int getAddDevFeaturesType() {
        return m_s32AddDevFeaturesType;
    }

    public static void setAddDevFeaturesType(int s32AddDevFeaturesType) {
        m_s32AddDevFeaturesType = s32AddDevFeaturesType;
    }

    /**
     * Also controls playSound, not just the alarm dialog.
     */
    public static void setIsShowAlarmDialog(boolean bIsShowAlarm) {
        m_bIsShowAlarm = bIsShowAlarm;
    }

    public static Context getContext() {
        return m_context;
    }

    public static void setMainAreaList(List<HashMap<String, Object>> listMapMainArea) {
        m_listMapMainArea = listMapMainArea;
    }

    /**
     * Only a null reference triggers the database fetch; an empty list set through setMainAreaList
     * is returned as it is.
     */
    public static List<HashMap<String, Object>> getMainAreaList() {
        if (m_listMapMainArea == null) {
            m_listMapMainArea = new ArrayList<>();
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }
            m_listMapMainArea.addAll(m_dataBase.fetchAreaAllData());
        }
        return m_listMapMainArea;
    }

    public static void setMainDevList(List<HashMap<String, Object>> listMapMainDev) {
        m_listMapMainDev = listMapMainDev;
    }

    public static List<HashMap<String, Object>> getMainDevList() {
        if (m_listMapMainDev == null) {
            m_listMapMainDev = new ArrayList<>();
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }
            m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
        }
        return m_listMapMainDev;
    }

    public static void setSubAreaList(List<HashMap<String, Object>> listMapSubArea) {
        m_listMapSubArea = listMapSubArea;
    }

    public static List<HashMap<String, Object>> getSubAreaList() {
        if (m_listMapSubArea == null) {
            m_listMapSubArea = new ArrayList<>();
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }
            m_listMapSubArea.addAll(m_dataBase.fetchSubAreaAllData());
        }
        return m_listMapSubArea;
    }

    public static void setHostDevList(List<HashMap<String, Object>> listMapHostDev) {
        m_listMapHostDev = listMapHostDev;
    }

    /**
     * The host and video lists start empty and are filled only through their setters.
     */
    public static List<HashMap<String, Object>> getHostDevList() {
        if (m_listMapHostDev == null) {
            m_listMapHostDev = new ArrayList<>();
        }
        return m_listMapHostDev;
    }

    public static void setVideoDevList(List<HashMap<String, Object>> listMapVideoDev) {
        m_listMapVideoDev = listMapVideoDev;
    }

    public static List<HashMap<String, Object>> getVideoDevList() {
        if (m_listMapVideoDev == null) {
            m_listMapVideoDev = new ArrayList<>();
        }
        return m_listMapVideoDev;
    }

    public static void setSubDevList(List<HashMap<String, Object>> listMapSubDev) {
        m_listMapSubDev = listMapSubDev;
    }

    /**
     * Has no lazy load, so it returns null until setSubDevList runs or getCtrlDevList runs for
     * user type 2 or 8.
     */
    public static List<HashMap<String, Object>> getSubDevList() {
        return m_listMapSubDev;
    }

    public static void setIsShowUpdateDialog(boolean bIsShowUpdateDialog) {
        m_bIsShowUpdateDialog = bIsShowUpdateDialog;
    }

    public static boolean isShowUpdateDialog() {
        return m_bIsShowUpdateDialog;
    }

    /**
     * Needs onCreate to have assigned m_context first.
     */
    public static String getAppPackageName() {
        return m_context.getPackageName();
    }

    public static void setIsLoadWeather(boolean bIsLoadWeather) {
        m_bIsLoadWeather = bIsLoadWeather;
    }

    public static boolean isLoadWeather() {
        return m_bIsLoadWeather;
    }

    public static CRPBleClient getBleClient() {
        // A single BLE client is created on first use and reused afterwards.
        if (m_bleClient == null) m_bleClient = CRPBleClient.create(m_context);
        return m_bleClient;
    }

    public static String getCtrlDevId() {
        return m_strCtrlDevId;
    }

    public static void setCtrlDevId(String strCtrlDevId) {
        m_strCtrlDevId = strCtrlDevId;
    }

    public static String getSelectHostDevId() {
        return m_strSelectHostDevId;
    }

    public static void setSelectHostDevId(String strSelectHostDevId) {
        m_strSelectHostDevId = strSelectHostDevId;
    }

    public static String getSelectVideoDevId() {
        return m_strSelectVideoDevId;
    }

    public static void setSelectVideoDevId(String strSelectVideoDevId) {
        m_strSelectVideoDevId = strSelectVideoDevId;
    }

    public static boolean isInitGlnk() {
        return m_bIsInitGlnk;
    }

    public static void setIsInitGlnk(boolean bIsInitGlnk) {
        m_bIsInitGlnk = bIsInitGlnk;
    }

    public static String getAccount() {
        // The account is cached from preferences and read again whenever the cache is null or
        // empty.
        if (TextUtils.isEmpty(m_strAccount)) {
            m_strAccount = SharedPreferencesUtil.getAccount();
        }
        return m_strAccount;
    }

    public static void removeAccount() {
        // Clears only the cache; the next getAccount call reads preferences again.
        m_strAccount = null;
    }

}
