/*
 * Static helpers that read device and app state through the application context and turn it into
 * simple values: a numeric language code, the version code, process and network state, and the
 * push provider's number and token. None of the methods keep state in the class; anything
 * remembered, such as the EMUI version, is stored through SharedPreferencesUtil. Server URLs are
 * built by plain string joining from stored address, port and path. exitApp is the one method that
 * changes app state: it stops push, clears notifications, resets stored data and finishes the
 * given activity.
 */
package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.MaApplication;
import com.sdspyalarmv2.AppDefined;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * 判断网络连接和退出程序
 */
public class AppUtil {

    /**
     * 功  能：获取文言语言类型代码
     */
    public static int getLanguageCode() {
        // Only the language part of the default locale is compared, so zh_CN and zh_TW both give
        // 2052; any language other than the four listed falls back to the same code as English.
        String appLanguage = Locale.getDefault().getLanguage();      //文言类型
        if ("zh".equals(appLanguage)) {          //中文
            return 2052;
        } else if ("en".equals(appLanguage)) {    //英文
            return 2057;
        } else if("tr".equals(appLanguage)) {    // 土耳其
            return 1055;
        } else if("th".equals(appLanguage)) {    // 泰国
            return 1054;
        } else {                                //其它情况
            return 2057;
        }
    }
    /****************************************************************************************
     * 方	法 ： getVersionCode
     * 功	能 ： 获取版本编号
     * 返 回 值 ： 用户版本号
     ***************************************************************************************/
    public static int getVersionCode() {
        int ReVal = 0;
        PackageManager manager = MaApplication.getContext().getPackageManager();
        try {
            // Looks up this app's own package; versionCode is the integer build number that
            // AppUpdateUtil sends as currVersion.
            PackageInfo info = manager.getPackageInfo(MaApplication.getAppPackageName(), 0);
            ReVal = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup reports 10000 rather than the initial 0.
            ReVal = 10000;                      //获取失败时的默认版本号
        }
        return ReVal;
    }
    /****************************************************************************************
     * 方	法 ： checkEditAddress
     * 功	能 ： 判断登录地址是否为预设地址之一
     * 返 回 值 ： 登录地址不在预设列表中时为 true
     ***************************************************************************************/
    public static boolean checkEditAddress() {
        // Starts true and turns false only on an exact, case-sensitive match with a preset
        // address, so an empty preset list always gives true.
        boolean bReVal = true;
        String address = SharedPreferencesUtil.getLoginAddress();

        for (int i = 0; i < AppDefined.LOGIN_ADDRESS.length; i++) {
            if (address.equals(AppDefined.LOGIN_ADDRESS[i])) {
                bReVal = false;
                break;
            }
        }
        return bReVal;
    }
    /**
     * 判断main进行是否在前台运行
     */
    public static boolean isAppMainProcessOnForeground() {
        ActivityManager activityManager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }

        final String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly after the package counts, so a secondary process
            // named like package:push does not match; it must also be at foreground importance.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;
            }
        }
        return false;
    }
    /**
     * 判断现在运行的是否是主进程
     */
    public static boolean isMainProcess() {
        ActivityManager am = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        // Uses the calling process's pid, so the answer depends on the caller: true only inside
        // the process named exactly after the package.
        final int myPid = android.os.Process.myPid();
        final String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == myPid && packageName.equals(appProcess.processName)) {

                return true;
            }
        }
        return false;
    }
    /**
     * 判断main进行是否在活动状态
     */
    public static boolean isAppMainProcessAlive() {
        ActivityManager activityManager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Any listed process named exactly after the package counts, whatever its importance.
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    /**************************************************************************************
     * 方法 ： isEmuiSystem
     * 功能 ： 是否是华为emui系统
     **************************************************************************************/
    public static boolean isEmuiSystem() {
        // A non-empty cached version skips the reflection. The empty string written on failure
        // cannot be told apart from an unset value, so devices without EMUI repeat the lookup on
        // every call.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getHuaweiEmui())) {   // emui有保存

            return true;
        }

        boolean bResult = false;
        String emuiVersion = "";

        Class ClassType;
        try {
            // SystemProperties is not public API, so it is reached by reflection; get(String) is
            // static, so the receiver passed to invoke is ignored.
            ClassType = Class.forName("android.os.SystemProperties");
            Method getMethod = ClassType.getDeclaredMethod("get", new Class[]{String.class});
            emuiVersion = (String) getMethod.invoke(ClassType, new Object[]{"ro.build.version.emui"});   // 读取

            // An empty string means the property is absent; only a non-empty value is cached and
            // counts as EMUI.
            if (!TextUtils.isEmpty(emuiVersion)) {   // 读取 正常
                bResult = true;
                SharedPreferencesUtil.saveHuaweiEmui(emuiVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!bResult) {   // 读取异常
            SharedPreferencesUtil.saveHuaweiEmui("");
        }
        return bResult;
    }
    /**************************************************************************************
     * 方法 ： isNetworkConnected
     * 功能 ： 判断是否有网络连接
     * 返回值 ： 是否有网络连接
     **************************************************************************************/
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager)MaApplication.getContext(). getSystemService(Context.CONNECTIVITY_SERVICE);
        if(null != manager) {  //manager不为null
            // getActiveNetworkInfo returns null when no network is active, which gives false.
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(null != info) { //info不为null
                return info.isAvailable();
            }
        }
        return false;
    }
    /**************************************************************************************
     * 方法 ： exitApp
     * 功能 ： 退出程序
     **************************************************************************************/
    public static void exitApp(Activity activity) {
        // Push is stopped and stored data reset before the activity finishes; finish ends only
        // this activity, not others in the task.
        PushUtil.destroyPushService();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification ids 1 and 2 are cancelled; any other notification the app has posted
        // stays.
        manager.cancel(1);
        manager.cancel(2);
        SharedPreferencesUtil.initAppData();   // 初始化App数据
        activity.finish();
    }
    /**************************************************************************************
     * 方法 ： getAdverPath
     * 功能 ： 获取广告路径
     **************************************************************************************/
    public static String getAdverPath() {
        StringBuilder builder = new StringBuilder();
        // The stored path is appended right after the port and no separator is added, so any
        // leading slash must come from the stored path.
        builder.append("http://").append(SharedPreferencesUtil.getAdSvrIp()).append(":").append(SharedPreferencesUtil.getAdSvrPort()).append(SharedPreferencesUtil.getAdSvrPath());
        return builder.toString();
    }
    /**************************************************************************************
     * 方法 ： getPushNum
     * 功能 ： 获取不同推送的Num
     **************************************************************************************/
    public static int getPushNum() {
        // isUseHuaweiPush returns false, so this method returns 3.
        int pushNum = 3;   // 默认fcm

        if (isUseHuaweiPush()) {   // 使用华为推送

            pushNum = 59;
        }

        return pushNum;
    }
    /**************************************************************************************
     * 方法 ： getPushToken
     * 功能 ： 获取不同 Push Token
     **************************************************************************************/
    public static String getPushToken() {
        String pushToken = "";

        if (isUseHuaweiPush()) {

            pushToken = SharedPreferencesUtil.getHuaweiPushToken();
        } else {

            // The switch value is the constant 3, which selects the FCM token.
            switch (3) {   // 固定使用fcm
                case 1:   // 极光
                    pushToken = SharedPreferencesUtil.getPushTokenJiGuang();
                    break;

                case 2:   // 信鸽
                    pushToken = SharedPreferencesUtil.getPushTokenXinGe();
                    break;

                case 3:   // fcm
                    pushToken = SharedPreferencesUtil.getPushTokenFcm();
                    break;

                default:
                    break;
            }
        }
        return pushToken;
    }
    /**************************************************************************************
     * 方法 ： isUseHuaweiPush
     * 功能 ： 是否使用华为推送
     **************************************************************************************/
    private static boolean isUseHuaweiPush() {
        // Returning false makes getPushNum and getPushToken take their FCM branches.
        return false;   // 不使用
    }
}
