/*
 * Starts and stops the background push service, and turns incoming alarm pushes into
 * notifications, sounds and alarm screens. sendPushData first records a non-empty alarm id in the
 * database on a worker thread, then either broadcasts the alarm to the running main process or
 * handles it here through processAlarmNotify. processAlarmNotify parses either the XML field map
 * or the JSON string, drops alarms for devices not stored locally, and then picks a notification,
 * an arm-state update, a sound and a video screen or dialog. getAlarmInfo reads back the extras
 * that showAlarmActivity puts on the intent, so both sides must use the same keys. The remaining
 * methods check whether notifications are blocked, send the user to the system settings, and queue
 * a push-enable request for the server.
 */
package com.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.MaApplication;
import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MaSmartAccessAlarmVideoActivity;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.seldeto.manage.TaskDispatcher;
import com.sdspyalarmv2.PushService;
import com.sdspyalarmv2.R;
import com.service.NotificationBroadcastReceiver;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class PushUtil{

    /**
     * The whole body is one call that hands the context to FcmPush.init.
     */
    public static void initPush(Context context){
        FcmPush.init(context);
    }

    /**
     * Delegates to startMeiAnPush, which does nothing unless auto-login is on.
     */
    public static void setupPushService(){
        startMeiAnPush();
    }

    public static void destroyPushService(){
        stopMeianPush();
    }

    /**
     * Cancels the polling that startMeiAnPush scheduled for PushService, then stops the service
     * through the application context.
     */
    public static void stopMeianPush(){
        Context context = MaApplication.getContext();
        PollingUtil.stopPollingService(context, PushService.class);
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra("IT_PUSH_ENABLE", false);
        context.stopService(intent);
    }

    /**
     * Starts PushService only when auto-login is on. The running-service scan and the start happen
     * on the thread pool, not on the calling thread.
     */
    public static void startMeiAnPush(){
        if(!SharedPreferencesUtil.isAutoLogin()){
            return;
        }
        final Context context = MaApplication.getContext();
        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                boolean isServiceRunning = false;
                // Scans every running service for one whose class name is
                // com.sdspyalarmv2.PushService within this package. A null manager leaves the flag
                // false, so the service is then started without any check.
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if(manager != null){
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if ("com.sdspyalarmv2.PushService".equals(service.service.getClassName()) && context.getPackageName().equals(service.service.getPackageName())) {
                            isServiceRunning = true;
                            break;
                        }
                    }
                }

                if(!isServiceRunning){
                    // The start intent carries the push server address and port, the login account
                    // and stored password, this phone's uuid, the push number and the push token.
                    Intent intent = new Intent(context, PushService.class);
                    intent.putExtra("IT_PUSH_ADDRESS", SharedPreferencesUtil.getPushIp());
                    intent.putExtra("IT_PUSH_PORT", SharedPreferencesUtil.getPushPort());
                    intent.putExtra("IT_PUSH_ACCOUNT", MaApplication.getAccount());
                    intent.putExtra("IT_PUSH_PSW", SharedPreferencesUtil.getPassword());
                    intent.putExtra("IT_PUSH_IDENTITY_ID", DeviceUuidFactory.getDeviceUuid());
                    intent.putExtra("IT_PUSH_ENABLE", true);

                    intent.putExtra("IT_PUSH_PEM", AppUtil.getPushNum());
                    intent.putExtra("IT_PUSH_TOKEN", AppUtil.getPushToken());

                    // startService can throw, for example when background starts are refused on
                    // newer Android. The exception is caught and printed, and because
                    // startPollingService comes after it, no polling is scheduled when the start
                    // fails.
                    try{
                        context.startService(intent);
                        PollingUtil.startPollingService(context,intent,60);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };

        // Running on THREAD_POOL_EXECUTOR instead of the default serial executor keeps this scan
        // from queueing behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles one alarm that sendPushData has already accepted. The action "ACTION_ALARM_XML"
     * means the fields come from hmData; any other action means alarmInfo is parsed as JSON.
     * isSyncDbDeviceOk becomes true only when parsing yields a device id. Without it, nothing
     * after the parse runs.
     */
    private static void processAlarmNotify(String action,String alarmInfo,HashMap<String ,String> hmData){
        boolean isSyncDbDeviceOk = false;
        String alarmDevId = "";
        String alarmDevAlias = "";
        String strAlarmEvent = "";
        String ipcId = "";
        String subDevName = "";
        String alarmString = "";
        // -1 means no channel. isShowAlarmVideoActivity rejects -1, and the JSON path never sets
        // devCh.
        int ch = -1;
        int devCh = -1;

        MaDataBase db = new MaDataBase();
        if(action.equals("ACTION_ALARM_XML")){
            // Only InfoType 1 is treated as an alarm. Any other type is logged, and the flag stays
            // false, so the alarm is dropped.
            int InfoType = XmlDevice.getS32Value(hmData.get("InfoType"));
            if (InfoType == 1)
            {
                alarmDevId = XmlDevice.getStrValue(hmData.get("DevId"));
                alarmDevAlias = XmlDevice.getStrValue(hmData.get("Alias"));
                strAlarmEvent = XmlDevice.getStrValue(hmData.get("AlarmEvent"));
                ipcId = XmlDevice.getStrValue(hmData.get("RelateIpc"));
                ch = XmlDevice.getS32Value(hmData.get("RelateChannel"));
                devCh = XmlDevice.getS32Value(hmData.get("Channel"));


                // ZoneName wins. SubDevName is read only when ZoneName is empty.
                subDevName = XmlDevice.getStrValue(hmData.get("ZoneName"));

                if(TextUtils.isEmpty(subDevName)){
                    subDevName = XmlDevice.getStrValue(hmData.get("SubDevName"));
                }

                alarmString = AlarmUtil.getAlarmString(strAlarmEvent);

                isSyncDbDeviceOk = true;
            }else{
                LogUtil.d("s32InfoType="+InfoType);
            }
        }else{
            try {
                // The JSON keys are "s" for the event code, "id" for the device, "vid" for the
                // linked IPC, "c" for its channel and an optional "n" for the sub-device name. If
                // "id" is present but "vid" or "c" is missing, getString or getInt throws before
                // the flag is set, and the catch leaves the alarm dropped. The alias comes from
                // the database because the JSON has none.
                JSONObject obj = new JSONObject(alarmInfo);
                if(!obj.isNull("id")){
                    strAlarmEvent = obj.getString("s");
                    alarmDevId = obj.getString("id");
                    ipcId = obj.getString("vid");
                    ch = obj.getInt("c");
                    if(!obj.isNull("n")){
                        subDevName = obj.getString("n");
                    }
                    alarmDevAlias = db.getDevAlias(alarmDevId);
                    alarmString = AlarmUtil.getAlarmString(strAlarmEvent);
                    isSyncDbDeviceOk = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An alarm for a device id that is not in the local database gets no notification, no
        // state update and no sound.
        if(isSyncDbDeviceOk && db.isExistDevId(alarmDevId)){

            // The notification shows only when the push switch is on. An empty alarm text is
            // replaced by R.string.alarm_wrong, and an empty alias by the device id.
            if(SharedPreferencesUtil.isPushSwitch()){
                if(TextUtils.isEmpty(alarmString)){
                    alarmString = MaApplication.getContext().getResources().getString(R.string.alarm_wrong);
                }

                //没有别名，就用DevId
                if(TextUtils.isEmpty(alarmDevAlias)){
                    alarmDevAlias = alarmDevId;
                }

                showPushNotification(alarmDevId,alarmDevAlias,alarmString,subDevName);
            }

            // These three event codes only update the device's arm state, with values 1, 3 and 2
            // respectively. They play no sound and open no screen, even when the push switch is
            // on.
            if("1401".equals(strAlarmEvent)){
                //更新撤布防状态
                DeviceUtil.updateAlarmState(alarmDevId,1);
            }else if("3401".equals(strAlarmEvent)){
                //更新撤布防状态
                DeviceUtil.updateAlarmState(alarmDevId,3);
            }else if("3441".equals(strAlarmEvent)){
                //更新撤布防状态
                DeviceUtil.updateAlarmState(alarmDevId,2);
            }else{
                // With the push switch off, every other event is silent as well: no sound, no
                // video screen and no dialog.
                if(SharedPreferencesUtil.isPushSwitch()){
                    // Events 1601 and 1602 play sound 11 and open no screen.
                    if("1601".equals(strAlarmEvent) || "1602".equals(strAlarmEvent)){
                        MaApplication.playSound(11);
                    }else{
                        // Codes listed in isAlarmEvent play sound 8, and all others play sound 0.
                        // Both then open either the video screen or the dialog.
                        if(PushUtil.isAlarmEvent(strAlarmEvent)){
                            //防区告警
                            MaApplication.playSound(8);
                        }else{
                            MaApplication.playSound(0);
                        }

                        if(isShowAlarmVideoActivity(db,alarmDevId,devCh,ipcId,ch)){
                            //显示告警录像界面
                            showAlarmVideoActivity(alarmDevId,ipcId,action,alarmInfo,hmData);
                        }else{
                            //显示告警对话框
                            showAlarmDialog(alarmDevId,alarmDevAlias,alarmString,subDevName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides between the video screen and the dialog. With no linked IPC, the result depends on
     * the alarming device's own type and devCh. With a linked IPC, the IPC must exist in the own
     * or shared device table, and its type and ch decide. A channel passes when it is not -1 and
     * is below 33. For example, a non-panel device with ipcId empty and devCh 3 gives true, and
     * with devCh -1 or 33 gives false. On the JSON path devCh is always -1, so an alarm without
     * "vid" always gets the dialog.
     */
    public static boolean isShowAlarmVideoActivity(MaDataBase db,String alarmDevId,int devCh,
                                                    String ipcId,int ch){
        boolean isShowAlarmVideoActivity = false;
        long devType = db.getDevType(alarmDevId);
        //没有联动IPC
        if(TextUtils.isEmpty(ipcId)){
            if(!DeviceUtil.checkIsPanel(devType) && ( devCh != -1 && devCh < 33) ){
                isShowAlarmVideoActivity = true;
            }
        }else{
            //有联动IPC
            if(db.isExistDevId(ipcId) || db.isExistShareDevId(ipcId)){
                long ipcLinkDevType = db.getDevType(ipcId);
                if(!DeviceUtil.checkIsPanel(ipcLinkDevType)
                        && ( ch != -1 && ch < 33) )
                {
                    isShowAlarmVideoActivity = true;
                }
            }
        }
        return isShowAlarmVideoActivity;
    }

    /**
     * Exact string match against 13 codes. A null event returns false, because equals is called on
     * the literals.
     */
    public static boolean isAlarmEvent(String event){
        boolean isAlarmEvent = false;
        if("1100".equals(event)
                || "1101".equals(event)
                || "1110".equals(event)
                || "1113".equals(event)
                || "1120".equals(event)
                || "1121".equals(event)

                || "1131".equals(event)
                || "1132".equals(event)

                || "1133".equals(event)

                || "1134".equals(event)

                || "1137".equals(event)

                || "1151".equals(event)

                || "1154".equals(event)){
            isAlarmEvent = true;
        }
        return isAlarmEvent;
    }

    /**
     * devId and ipcId only steer the choice of screen. The screen itself receives action,
     * alarmInfo and hmData, from which getAlarmInfo rebuilds the alarm.
     */
    public static void showAlarmVideoActivity(String devId,String ipcId, String action,String alarmInfo,HashMap<String ,String> hmData){

        MaDataBase db = new MaDataBase();
        long devType = db.getDevType(devId);
        long ipcLinkDevType = db.getDevType(ipcId);


        // The video screen is picked from the linked IPC's type when there is one, else from the
        // alarming device's type; fisheye is tested first, then Glnk, then DorvoBex, then the generic
        // screen.
        if((TextUtils.isEmpty(ipcId) && DeviceUtil.checkIsFishEye(devType))
                || (!TextUtils.isEmpty(ipcId) && DeviceUtil.checkIsFishEye(ipcLinkDevType))){
            //鱼眼
            showAlarmActivity(MaAlarmVideoActivity.class,action,alarmInfo,hmData);
        }else if((TextUtils.isEmpty(ipcId) && DeviceUtil.checkIsGlnk(devType))
                || (!TextUtils.isEmpty(ipcId) && DeviceUtil.checkIsGlnk(ipcLinkDevType))) {
            showAlarmActivity(MaAlarmVideoActivity.class,action,alarmInfo,hmData);
        }else if((TextUtils.isEmpty(ipcId) && DeviceUtil.checkIsDorvoBex(devType))
                || (!TextUtils.isEmpty(ipcId) && DeviceUtil.checkIsDorvoBex(ipcLinkDevType))) {
            showAlarmActivity(MaAlarmVideoActivity.class,action,alarmInfo,hmData);
        }else{
            showAlarmActivity(MaAlarmVideoActivity.class,action,alarmInfo,hmData);
        }
    }

    public static void showAlarmDialog(String alarmDevId,String alarmDevAlias,String alarmCodeName,String alarmSubName){
        Intent intent = new Intent(MaApplication.getContext(), MaDeviceAlarmDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("IT_DEV_ID",alarmDevId);
        intent.putExtra("ALARM_DEV_ALIAS",alarmDevAlias);
        intent.putExtra("ALARM_CODE_NAME",alarmCodeName);
        intent.putExtra("ALARM_SUB_DEV_NAME",alarmSubName);

        MaApplication.getContext().startActivity(intent);
    }

    /**
     * Wakes the screen, then posts or replaces the alarm notification. A tap broadcasts the device
     * id to NotificationBroadcastReceiver.
     */
    public static void showPushNotification(String alarmDevId,String alarmDevAlias,String alarmCodeName,String alarmSubName){
        //亮屏
        lightUpScreen();

        StringBuilder sb = new StringBuilder();
        // The body is alias, three spaces, then the sub-device name, for example "Door   Zone 3".
        // An empty sub-name leaves the three trailing spaces.
        sb.append(alarmDevAlias).append("   ").append(alarmSubName);

        // Because the id is fixed, each new alarm replaces the previous notification instead of
        // adding another one.
        int notificationId = 65296;

        //设置通知栏
        Intent intent = new Intent(MaApplication.getContext(), NotificationBroadcastReceiver.class);
        //携带参数，广播接受者中取出参数
        intent.putExtra("IT_DEV_ID", alarmDevId);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm share one pending intent whose
        // extras are overwritten by the latest device id. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent penIntent = PendingIntent.getBroadcast(MaApplication.getContext(),0,intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notifyMgr =
                (NotificationManager)MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Before Oreo there are no channels, so sound, vibration and lights come from DEFAULT_ALL
        // on the builder. From Oreo on, they come from the channel.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(MaApplication.getContext())
                    .setContentTitle(alarmCodeName)
                    .setContentText(sb.toString())
                    .setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext().getResources(),R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.all_note)
                    .setTicker(alarmCodeName)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(
                            Notification.DEFAULT_ALL)
                    .setContentIntent(penIntent);

            Notification notify = mBuilder.build();
            notifyMgr.notify(notificationId, notify);
        }else{
            // The channel is created on every call. For an id that already exists, Android keeps
            // the user's settings and applies only the new name, so the channel's visible name
            // follows the latest alarm text.
            NotificationChannel channel = new NotificationChannel("FF10", alarmCodeName, NotificationManager.IMPORTANCE_HIGH);
            // VISIBILITY_SECRET keeps these notifications off the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setBypassDnd(true);
            channel.canBypassDnd();//可否绕过，免打扰模式
            channel.enableLights(true);//闪光
            channel.setLightColor(Color.RED);

            channel.enableVibration(true);
            notifyMgr.createNotificationChannel(channel);
            Notification notification =  new NotificationCompat.Builder(MaApplication.getContext(),"FF10")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(alarmCodeName)
                    .setContentText(sb.toString())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(penIntent)
                    .setAutoCancel(true)
                    .build();

            notifyMgr.notify(notificationId, notification);
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP with SCREEN_BRIGHT_WAKE_LOCK turns the screen on when the lock is
     * acquired. That flag is deprecated, hence the annotation.
     */
    @SuppressWarnings("deprecation")
    private static void lightUpScreen(){
        PowerManager powerManager = (PowerManager) MaApplication.getContext().getSystemService(Context.POWER_SERVICE);
        if(powerManager!=null){
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire(10*60*1000L /*10 minutes*/);
            wl.release();
        }
    }

    /**
     * IT_ACTION and IT_ALARM_INFO are always set, and IT_HMDATA only when the map is non-null.
     * getAlarmInfo uses IT_ACTION to decide which of the other two to read.
     */
    private static void showAlarmActivity(Class<?> cls,String action,
                                          String alarmInfo,HashMap<String ,String> hmData){
        Intent intent = new Intent(MaApplication.getContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("IT_ACTION",action);
        intent.putExtra("IT_ALARM_INFO",alarmInfo);

        if(hmData != null){
            intent.putExtra("IT_HMDATA",hmData);
        }
        MaApplication.getContext().startActivity(intent);
    }

    /**
     * Opens the smart-access screen with the device id and data key. NEW_TASK is needed for the
     * same reason as in showAlarmDialog.
     */
    public static void showRequestOpenDoorActivity(String devId,String key){
        Intent intent = new Intent(MaApplication.getContext(),MaSmartAccessAlarmVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("IT_DEV_ID",devId);
        intent.putExtra("IT_DATA_KEY",key);

        MaApplication.getContext().startActivity(intent);
    }

    /**
     * Rebuilds the alarm from the extras set by showAlarmActivity. The intent must carry
     * IT_ACTION, because equals is called on it directly. On the XML path, IT_HMDATA must be
     * present too.
     */
    public static StructAlarmInfo getAlarmInfo(Intent intent){

        StructAlarmInfo info = new StructAlarmInfo();

        String alarmCode = "";
        String alarmDevId =  "";
        String alarmDevAlias = "";
        String alarmSubDevAlias = "";
        String ipcLinkId = "";
        int devCh = -1;
        int ipcCh = -1;

        String action = intent.getStringExtra("IT_ACTION");

        if(action.equals("ACTION_ALARM_XML")){
            HashMap<String ,String> hmData = (HashMap<String, String>)(intent.getSerializableExtra("IT_HMDATA"));

            alarmDevId = XmlDevice.getStrValue(hmData.get("DevId"));
            info.setAlarmDevId(alarmDevId);
            alarmDevAlias = XmlDevice.getStrValue(hmData.get("Alias"));
            info.setAlarmDevAlias(alarmDevAlias);
            alarmSubDevAlias = XmlDevice.getStrValue(hmData.get("ZoneName"));
            if(TextUtils.isEmpty(alarmSubDevAlias)){
                alarmSubDevAlias = XmlDevice.getStrValue(hmData.get("SubDevName"));
            }
            info.setAlarmSubDevAlias(alarmSubDevAlias);

            alarmCode = AlarmUtil.getAlarmString(XmlDevice.getStrValue(hmData.get("AlarmEvent")));
            info.setAlarmCodeName(alarmCode);

            String utcTime = XmlDevice.getStrValue(hmData.get("AlarmTime"));
            // The time is converted from UTC to local only when the stored server version is above
            // 1002. At exactly 1002, the raw string is kept.
            if(SharedPreferencesUtil.getServerVersion() > 1002){
                utcTime = DateUtil.utc2Local(utcTime);
            }
            info.setAlarmTime(utcTime);

            ipcLinkId =  XmlDevice.getStrValue(hmData.get("RelateIpc"));
            ipcCh =  XmlDevice.getS32Value(hmData.get("RelateChannel"));
            devCh =  XmlDevice.getS32Value(hmData.get("Channel"));

            info.setZoneNum(XmlDevice.getS32Value(hmData.get("Zone")));

        }else{
            String alarmInfo = intent.getStringExtra("IT_ALARM_INFO");
            JSONObject obj;
            try {
                // Uses the same JSON keys as processAlarmNotify, plus an optional "z" for the zone
                // number. A missing "vid" or "c" throws before any setter runs, so only the relate
                // fields below get filled.
                obj = new JSONObject(alarmInfo);

                if(!obj.isNull("id")){
                    alarmCode = obj.getString("s");
                    alarmDevId = obj.getString("id");
                    ipcLinkId = obj.getString("vid");
                    ipcCh = obj.getInt("c");

                    if(!obj.isNull("n")){
                        info.setAlarmSubDevAlias(obj.getString("n"));
                    }

                    //数据库里面不存在，就用DevId
                    alarmDevAlias = new MaDataBase().getDevAlias(alarmDevId);
                    if(TextUtils.isEmpty(alarmDevAlias)){
                        alarmDevAlias = alarmDevId;
                    }

                    info.setAlarmDevId(alarmDevId);
                    info.setAlarmDevAlias(alarmDevAlias);
                    info.setAlarmCodeName(AlarmUtil.getAlarmString(alarmCode));

                    if(!obj.isNull("z")){
                        info.setZoneNum(obj.getInt("z"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no linked IPC, the alarming device itself becomes the video source with devCh.
        // Otherwise the IPC and its channel are used. For example, the JSON
        // {"id":"A","vid":"","c":2} yields relate id "A" with channel -1, because devCh is never
        // read from JSON.
        if(TextUtils.isEmpty(ipcLinkId)){
            //没有联动IPC，设备直接上告
            info.setRelateIpcId(alarmDevId);
            info.setRelateCh(devCh);
        }else{
            //有联动IPC
            info.setRelateIpcId(ipcLinkId);
            info.setRelateCh(ipcCh);
        }
        return info;
    }

    /**
     * Drops repeated pushes. Only when isInsertAlarmId returns true for this id does the alarm go
     * on. The class lock makes two deliveries of the same id that arrive together check and insert
     * one after the other.
     */
    public static void sendPushData(final String alarmId,final String action,final String alarmInfo,final HashMap<String ,String> hmData){

        // alarmInfo is logged even when the id turns out to be empty.
        LogUtil.d(alarmInfo);

        if(TextUtils.isEmpty(alarmId)){
            return;
        }

        AsyncTask<Void,Void,Boolean> alarmIdTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                MaDataBase db = new MaDataBase();
                // pushes that come together check and store their ids one at a time
                synchronized (PushUtil.class) {
                    return db.isInsertAlarmId(alarmId);
                }
            }

            @Override
            protected void onPostExecute(Boolean isInsertOK) {
                super.onPostExecute(isInsertOK);

                if(isInsertOK){
                    // onPostExecute runs on the main thread. If the main process is alive, the
                    // alarm is broadcast with the push action as the intent action. Otherwise
                    // processAlarmNotify, and any activity start it makes, runs here on the main
                    // thread.
                    if(AppUtil.isAppMainProcessAlive()){
                        Intent intent = new Intent(action);
                        intent.putExtra("IT_ALARM_INFO",alarmInfo);

                        if(hmData != null){
                            intent.putExtra("IT_HMDATA",hmData);
                        }
                        MaApplication.getContext().sendBroadcast(intent);
                    }else{
                        //直接处理
                        processAlarmNotify(action,alarmInfo,hmData);
                    }
                }
            }
        };
        alarmIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A device's status report after a command (JSON with "Id" and "Status") goes to the screens
     * that wait on it.
     */
    public static void sendSubDevStatus(String strJson){
        // Unlike sendPushData, this status is broadcast straight away, with no id check and no
        // database write.
        Intent intent = new Intent("ACTION_SUB_DEV_ALARM_JSON");
        intent.putExtra("IT_ALARM_INFO",strJson);
        MaApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Form for pushes that carry only a string. The null map means no IT_HMDATA extra is added.
     */
    public static void sendPushData(final String alarmId,final String action,final String alarmInfo){
        sendPushData(alarmId,action,alarmInfo,null);
    }

    /**
     * Returns true when notifications are blocked for this app. Before KitKat, and on any
     * reflection failure, it returns false.
     */
    public static boolean isNotificationBlockedMa() {
        Context context = MaApplication.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Nougat on, the public areNotificationsEnabled answers directly. Between KitKat
            // and Nougat, checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached
            // by reflection.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                return !manager.areNotificationsEnabled();
            }else{
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                try {
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method method = appOpsClass.getMethod("checkOpNoThrow",
                            Integer.TYPE, Integer.TYPE, String.class);
                    Field field = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                    // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
                    int value = (Integer) field.get(Integer.class);
                    int uid = appInfo.uid;
                    String pkg = MaApplication.getAppPackageName();
                    Object invokeValue = method.invoke(mAppOps,value, uid, pkg);
                    // Any mode other than MODE_ALLOWED, such as ignored or errored, counts as
                    // blocked.
                    return ((Integer) invokeValue) != AppOpsManager.MODE_ALLOWED;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * From Oreo on, opens this app's notification settings page. On older versions, opens the app
     * details page, built with a "package:" URI.
     */
    private static void goToSetNotification(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        // A missing settings screen only prints the exception. The context comes from
        // showNotificationDialog, whose AlertDialog needs an Activity, so no NEW_TASK flag is
        // added.
        try{
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancel just closes the dialog. Sure opens the notification settings first, then closes it.
     */
    public static void showNotificationDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(context.getResources().getString(R.string.setting_push));
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToSetNotification(context);
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Asks the server to turn pushes on or off for this phone. Each field is wrapped through
     * XmlDevice setters, except Uuid, which is the raw push token.
     */
    public static void reqPushEnable(boolean isOpen){
        HashMap<String,String> inStrXml = new HashMap<>();
        inStrXml.put("PushEn",XmlDevice.setBolValue(isOpen));
        inStrXml.put("IdentityId",XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        inStrXml.put("Uuid",AppUtil.getPushToken());
        inStrXml.put("RegType",XmlDevice.setStrValue("android"));
        inStrXml.put("Account",XmlDevice.setStrValue(MaApplication.getAccount()));

        // The request is only queued on the TaskDispatcher singleton under the "Pat"/"PushEnable"
        // labels. Nothing here waits for or reads the reply.
        StructTask task = new StructTask();
        task.setCmd(TaskDispatcher.CMD_TAP);
        task.setSecondLabel("Pat");
        task.setThirdLabel("PushEnable");
        task.setMapLabel(inStrXml);
        task.setResId(R.array.P2p);
        task.setTapDef(4097);
        TaskDispatcher.getInstance().addTask(task);
    }
}
