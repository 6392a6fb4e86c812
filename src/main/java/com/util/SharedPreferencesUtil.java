package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.MaApplication;
import com.sdspyalarmv2.AppDefined;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's saved settings, one key each, in one private preferences file.
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "AppData";

    // account and session
    private static final String KEY_AUTO_LOGIN = "AutoLogin";
    private static final String KEY_ACCOUNT = "Account";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_ACCOUNT_SET_INFO = "AccountSetInfo";
    private static final String KEY_USER_TYPE = "UserType";
    private static final String KEY_USER_DB_ID = "UserDbId";
    private static final String KEY_USER_ALIAS = "UserAlias";
    private static final String KEY_MARK_MAIN = "MarkMain";
    private static final String KEY_MARK_SUB = "MarkSub";
    private static final String KEY_AREA_ID = "AreaId";
    private static final String KEY_JURISDICTION_DATA = "JurisdictionData";
    private static final String KEY_ACCESS_TOKEN = "AccessToken";
    private static final String KEY_FIRST_START_APP = "FirstStartApp";

    // servers
    private static final String KEY_LOGIN_ADDRESS = "LoginAddress";
    private static final String KEY_LOGIN_CUSTOM_ID = "LoginCustomId";
    private static final String KEY_LOGIN_SERVER = "LoginServer_";
    private static final String KEY_REG_ADDRESS = "RegAddress";
    private static final String KEY_REG_PORT = "RegPort";
    private static final String KEY_PUSH_IP = "PushIp";
    private static final String KEY_PUSH_PORT = "PushPort";
    private static final String KEY_SERVER_VERSION = "ServerVersion";
    private static final String KEY_SET_ENCRYPT = "SetEncrypt";
    private static final String KEY_TRD_PARTY_SVR_IP = "TrdPartySvrIp";
    private static final String KEY_TRD_PARTY_SVR_PORT = "TrdPartySvrPort";
    private static final String KEY_WRISTBAND_SVR = "WristbandSvr";
    private static final String KEY_UPDATE_SVR_IP = "UpdateSvrIp";
    private static final String KEY_UPDATE_SVR_PORT = "UpdateSvrPort";
    private static final String KEY_IS_SHOW_AD = "IsShowAd";
    private static final String KEY_AD_SVR_IP = "AdSvrIp";
    private static final String KEY_AD_SVR_PORT = "AdSvrPort";
    private static final String KEY_AD_SVR_PATH = "AdSvrPath";
    private static final String KEY_HAVE_P2P = "HaveP2p";
    private static final String KEY_P2P_ADDRESS = "P2pAddress";
    private static final String KEY_P2P_FLAG = "P2pFlag";

    // per device
    private static final String KEY_CONNECTION_MODE = "ConnectionMode_";
    private static final String KEY_DECODE_MODE = "DecodeMode_";

    // push
    private static final String KEY_PUSH_SWITCH = "PushSwitch";
    private static final String KEY_PUSH_SWITCH_FACE = "PushSwitchFace";
    private static final String KEY_HUAWEI_EMUI = "HuaweiEmui";
    private static final String KEY_HUAWEI_PUSH_TOKEN = "HuaweiPushToken";
    private static final String KEY_PUSH_TOKEN_FCM = "PushTokenFcm";
    private static final String KEY_PUSH_TOKEN_JIGUANG = "PushTokenJiGuang";
    private static final String KEY_PUSH_TOKEN_XINGE = "PushTokenXinGe";

    // screens
    private static final String KEY_MAIN_LIST_VIEW_SELECT = "MainListViewSelect";
    private static final String KEY_UPDATE_SHARE_NOTIFICATION = "UpdateShareNotification";
    private static final String KEY_UPDATE_OTHERS_SHARE_NOTIFICATION = "UpdateOthersShareNotification";
    private static final String KEY_SHOWED_PROMPT_ADD_DEV = "ShowedPromptAddDev";
    private static final String KEY_GESTURE_LOCK_EN = "GestureLockEn";
    private static final String KEY_GESTURE_LOCK_PWD = "GestureLockPwd";
    private static final String KEY_WRISTBAND_MAC = "WristbandMac";
    private static final String KEY_WRISTBAND_STEP = "WristbandStep";

    // customer id the login-server dialog restores
    private static final int DEFAULT_CUSTOM_ID = 11;
    // connection mode "auto": P2P when possible, else the platform relay
    private static final int DEFAULT_CONNECTION_MODE = 45;

    private static SharedPreferences getPrefs() {
        return MaApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    private static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    private static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    private static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Clears the logged-in session (auto-login, user, marks, rights, tokens, P2P, list state);
     * the saved accounts, the login server, the device settings and the push switches stay.
     */
    public static void initAppData() {
        getPrefs().edit()
                .putBoolean(KEY_AUTO_LOGIN, false)
                .remove(KEY_USER_TYPE)
                .remove(KEY_USER_DB_ID)
                .remove(KEY_USER_ALIAS)
                .remove(KEY_MARK_MAIN)
                .remove(KEY_MARK_SUB)
                .remove(KEY_AREA_ID)
                .remove(KEY_JURISDICTION_DATA)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_HAVE_P2P)
                .remove(KEY_P2P_ADDRESS)
                .remove(KEY_P2P_FLAG)
                .remove(KEY_MAIN_LIST_VIEW_SELECT)
                .remove(KEY_UPDATE_SHARE_NOTIFICATION)
                .remove(KEY_UPDATE_OTHERS_SHARE_NOTIFICATION)
                .apply();
    }

    // ---------------- account and session ----------------
    public static boolean isAutoLogin() {
        return getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void saveAutoLogin(boolean bIsAutoLogin) {
        putBoolean(KEY_AUTO_LOGIN, bIsAutoLogin);
    }

    public static String getAccount() {
        return getString(KEY_ACCOUNT, "");
    }

    public static void saveAccount(String strAccount) {
        putString(KEY_ACCOUNT, strAccount);
    }

    public static String getPassword() {
        return getString(KEY_PASSWORD, "");
    }

    public static void savePassword(String strPassword) {
        putString(KEY_PASSWORD, strPassword);
    }

    /**
     * Saved logins as "account/password/customId"; a copy the caller may change.
     */
    public static Set<String> getAccountSetInfo() {
        return new HashSet<>(getPrefs().getStringSet(KEY_ACCOUNT_SET_INFO, new HashSet<String>()));
    }

    public static void saveAccountSetInfo(Set<String> setAccountInfo) {
        getPrefs().edit().putStringSet(KEY_ACCOUNT_SET_INFO, new HashSet<>(setAccountInfo)).apply();
    }

    public static int getUserType() {
        return getInt(KEY_USER_TYPE, 0);
    }

    public static void saveUserType(int s32UserType) {
        putInt(KEY_USER_TYPE, s32UserType);
    }

    public static int getUserDbId() {
        return getInt(KEY_USER_DB_ID, 0);
    }

    public static void saveUserDbId(int s32UserDbId) {
        putInt(KEY_USER_DB_ID, s32UserDbId);
    }

    public static String getUserAlias() {
        return getString(KEY_USER_ALIAS, "");
    }

    public static void saveUserAlias(String strUserAlias) {
        putString(KEY_USER_ALIAS, strUserAlias);
    }

    public static int getMarkMain() {
        return getInt(KEY_MARK_MAIN, 0);
    }

    public static void saveMarkMain(int s32Mark) {
        putInt(KEY_MARK_MAIN, s32Mark);
    }

    public static int getMarkSub() {
        return getInt(KEY_MARK_SUB, 0);
    }

    public static void saveMarkSub(int s32Mark) {
        putInt(KEY_MARK_SUB, s32Mark);
    }

    public static int getAreaId() {
        return getInt(KEY_AREA_ID, 0);
    }

    public static void saveAreaId(int s32AreaId) {
        putInt(KEY_AREA_ID, s32AreaId);
    }

    /**
     * Hex string of the account's permission bits from the GetJurisdiction reply; empty when none
     * was received.
     */
    public static String getJurisdictionData() {
        return getString(KEY_JURISDICTION_DATA, "");
    }

    public static void saveJurisdictionData(String strHexJurisdiction) {
        putString(KEY_JURISDICTION_DATA, strHexJurisdiction);
    }

    public static String getAccessToken() {
        return getString(KEY_ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(String strAccessToken) {
        putString(KEY_ACCESS_TOKEN, strAccessToken);
    }

    public static boolean isFirstStartApp() {
        return getBoolean(KEY_FIRST_START_APP, true);
    }

    public static void saveFirstStartApp(boolean bIsFirst) {
        putBoolean(KEY_FIRST_START_APP, bIsFirst);
    }

    // ---------------- servers ----------------
    public static String getLoginAddress() {
        return getString(KEY_LOGIN_ADDRESS, AppDefined.LOGIN_ADDRESS[0]);
    }

    public static void saveLoginAddress(String strAddress) {
        putString(KEY_LOGIN_ADDRESS, strAddress);
    }

    /**
     * The port of the built-in server with the saved address; a typed address uses the first
     * built-in port.
     */
    public static int getLoginPort() {
        String strAddress = getLoginAddress();
        for (int i = 0; i < AppDefined.LOGIN_ADDRESS.length; i++) {
            if (AppDefined.LOGIN_ADDRESS[i].equals(strAddress)) {
                return AppDefined.LOGIN_PORT[i];
            }
        }
        return AppDefined.LOGIN_PORT[0];
    }

    public static int getLoginCustomId() {
        return getInt(KEY_LOGIN_CUSTOM_ID, DEFAULT_CUSTOM_ID);
    }

    public static void saveLoginCustomId(int s32CustomId) {
        putInt(KEY_LOGIN_CUSTOM_ID, s32CustomId);
    }

    /**
     * Last server info received for a customer id, as "regIp_regPort_pushIp_pushPort"; empty when
     * none was saved. The login screens fall back to it when the login server does not answer.
     */
    public static String getLoginServer(int s32CustomId) {
        return getString(KEY_LOGIN_SERVER + s32CustomId, "");
    }

    public static void saveLoginServer(int s32CustomId, String strRegIp, int s32RegPort, String strPushIp, int s32PushPort) {
        putString(KEY_LOGIN_SERVER + s32CustomId, strRegIp + "_" + s32RegPort + "_" + strPushIp + "_" + s32PushPort);
    }

    public static String getRegAddress() {
        return getString(KEY_REG_ADDRESS, "");
    }

    public static void saveRegAddress(String strAddress) {
        putString(KEY_REG_ADDRESS, strAddress);
    }

    public static int getRegPort() {
        return getInt(KEY_REG_PORT, 0);
    }

    public static void saveRegPort(int s32Port) {
        putInt(KEY_REG_PORT, s32Port);
    }

    public static String getPushIp() {
        return getString(KEY_PUSH_IP, "");
    }

    public static void savePushIp(String strIp) {
        putString(KEY_PUSH_IP, strIp);
    }

    public static int getPushPort() {
        return getInt(KEY_PUSH_PORT, 0);
    }

    public static void savePushPort(int s32Port) {
        putInt(KEY_PUSH_PORT, s32Port);
    }

    public static int getServerVersion() {
        return getInt(KEY_SERVER_VERSION, 0);
    }

    public static void saveServerVersion(int s32Version) {
        putInt(KEY_SERVER_VERSION, s32Version);
    }

    public static boolean isSetEncrypt() {
        return getBoolean(KEY_SET_ENCRYPT, false);
    }

    public static void saveSetEncrypt(boolean bIsEncrypt) {
        putBoolean(KEY_SET_ENCRYPT, bIsEncrypt);
    }

    public static String getTrdPartySvrIp() {
        return getString(KEY_TRD_PARTY_SVR_IP, "");
    }

    public static void saveTrdPartySvrIp(String strIp) {
        putString(KEY_TRD_PARTY_SVR_IP, strIp);
    }

    public static int getTrdPartySvrPort() {
        return getInt(KEY_TRD_PARTY_SVR_PORT, 0);
    }

    public static void saveTrdPartySvrPort(int s32Port) {
        putInt(KEY_TRD_PARTY_SVR_PORT, s32Port);
    }

    /**
     * The wristband's OAuth / resource server, as "http://host:port"; by default the third-party
     * server that ServerInfo hands out.
     */
    public static String getWristbandSvr() {
        return getString(KEY_WRISTBAND_SVR, "http://" + getTrdPartySvrIp() + ":" + getTrdPartySvrPort());
    }

    public static void saveWristbandSvr(String strSvr) {
        putString(KEY_WRISTBAND_SVR, strSvr);
    }

    public static String getUpdateSvrIp() {
        return getString(KEY_UPDATE_SVR_IP, "");
    }

    public static void saveUpdateSvrIp(String strIp) {
        putString(KEY_UPDATE_SVR_IP, strIp);
    }

    public static int getUpdateSvrPort() {
        return getInt(KEY_UPDATE_SVR_PORT, 0);
    }

    public static void saveUpdateSvrPort(int s32Port) {
        putInt(KEY_UPDATE_SVR_PORT, s32Port);
    }

    public static void saveIsShowAd(int s32IsShowAd) {
        putInt(KEY_IS_SHOW_AD, s32IsShowAd);
    }

    public static String getAdSvrIp() {
        return getString(KEY_AD_SVR_IP, "");
    }

    public static void saveAdSvrIp(String strIp) {
        putString(KEY_AD_SVR_IP, strIp);
    }

    public static int getAdSvrPort() {
        return getInt(KEY_AD_SVR_PORT, 0);
    }

    public static void saveAdSvrPort(int s32Port) {
        putInt(KEY_AD_SVR_PORT, s32Port);
    }

    public static String getAdSvrPath() {
        return getString(KEY_AD_SVR_PATH, "");
    }

    public static void saveAdSvrPath(String strPath) {
        putString(KEY_AD_SVR_PATH, strPath);
    }

    public static boolean isHaveP2p() {
        return getBoolean(KEY_HAVE_P2P, false);
    }

    public static void saveHaveP2p(boolean bIsHaveP2p) {
        putBoolean(KEY_HAVE_P2P, bIsHaveP2p);
    }

    /**
     * P2P server address from the P2p reply; NetProcess hands it to the P2P side.
     */
    public static String getP2pAddress() {
        return getString(KEY_P2P_ADDRESS, "");
    }

    public static void saveP2pAddress(String strAddress) {
        putString(KEY_P2P_ADDRESS, strAddress);
    }

    public static void saveP2pFlag(String strFlag) {
        putString(KEY_P2P_FLAG, strFlag);
    }

    // ---------------- per device ----------------
    /**
     * Video connection mode of a device: 4 P2P, 5 platform, 45 auto (the default).
     */
    public static int getConnectionMode(String strDevId) {
        return getInt(KEY_CONNECTION_MODE + strDevId, DEFAULT_CONNECTION_MODE);
    }

    public static void saveConnectionMode(String strDevId, int s32Mode) {
        putInt(KEY_CONNECTION_MODE + strDevId, s32Mode);
    }

    /**
     * Video decoding of a device: 1 hardware, 0 software (the default).
     */
    public static int getDecodeMode(String strDevId) {
        return getInt(KEY_DECODE_MODE + strDevId, 0);
    }

    // ---------------- push ----------------
    public static boolean isPushSwitch() {
        return getBoolean(KEY_PUSH_SWITCH, true);
    }

    public static void savePushSwitch(boolean bIsOpen) {
        putBoolean(KEY_PUSH_SWITCH, bIsOpen);
    }

    public static boolean isPushSwitchFace() {
        return getBoolean(KEY_PUSH_SWITCH_FACE, true);
    }

    public static void savePushSwitchFace(boolean bIsOpen) {
        putBoolean(KEY_PUSH_SWITCH_FACE, bIsOpen);
    }

    public static String getHuaweiEmui() {
        return getString(KEY_HUAWEI_EMUI, "");
    }

    public static void saveHuaweiEmui(String strEmui) {
        putString(KEY_HUAWEI_EMUI, strEmui);
    }

    public static String getHuaweiPushToken() {
        return getString(KEY_HUAWEI_PUSH_TOKEN, "");
    }

    public static void saveHuaweiPushToken(String strToken) {
        putString(KEY_HUAWEI_PUSH_TOKEN, strToken);
    }

    public static String getPushTokenFcm() {
        return getString(KEY_PUSH_TOKEN_FCM, "");
    }

    public static String getPushTokenJiGuang() {
        return getString(KEY_PUSH_TOKEN_JIGUANG, "");
    }

    public static String getPushTokenXinGe() {
        return getString(KEY_PUSH_TOKEN_XINGE, "");
    }

    // ---------------- screens ----------------
    /**
     * Tab of the device list shown last: 0 own devices, 1 shared with me, 2 shared by me.
     */
    public static int getMainListViewSelect() {
        return getInt(KEY_MAIN_LIST_VIEW_SELECT, 0);
    }

    public static void saveMainListViewSelect(int s32Select) {
        putInt(KEY_MAIN_LIST_VIEW_SELECT, s32Select);
    }

    public static boolean isUpdateShareNotification() {
        return getBoolean(KEY_UPDATE_SHARE_NOTIFICATION, false);
    }

    public static void saveUpdateShareNotification(boolean bIsUpdate) {
        putBoolean(KEY_UPDATE_SHARE_NOTIFICATION, bIsUpdate);
    }

    public static boolean isUpdateOthersShareNotification() {
        return getBoolean(KEY_UPDATE_OTHERS_SHARE_NOTIFICATION, false);
    }

    public static void saveUpdateOthersShareNotification(boolean bIsUpdate) {
        putBoolean(KEY_UPDATE_OTHERS_SHARE_NOTIFICATION, bIsUpdate);
    }

    public static boolean isShowedPromptAddDev() {
        return getBoolean(KEY_SHOWED_PROMPT_ADD_DEV, false);
    }

    public static void saveShowedPromptAddDev(boolean bIsShowed) {
        putBoolean(KEY_SHOWED_PROMPT_ADD_DEV, bIsShowed);
    }

    public static boolean isGestureLockEn() {
        return getBoolean(KEY_GESTURE_LOCK_EN, false);
    }

    public static void saveGestureLockEn(boolean bIsEnable) {
        putBoolean(KEY_GESTURE_LOCK_EN, bIsEnable);
    }

    public static String getGestureLockPwd() {
        return getString(KEY_GESTURE_LOCK_PWD, "");
    }

    public static void saveGestureLockPwd(String strPwd) {
        putString(KEY_GESTURE_LOCK_PWD, strPwd);
    }

    public static String getWristbandMac() {
        return getString(KEY_WRISTBAND_MAC, "");
    }

    public static void saveWristbandMac(String strMac) {
        putString(KEY_WRISTBAND_MAC, strMac);
    }

    /**
     * Steps saved as "mac#date#steps".
     */
    public static String getWristbandStep() {
        return getString(KEY_WRISTBAND_STEP, "");
    }

    public static void saveWristbandStep(String strStep) {
        putString(KEY_WRISTBAND_STEP, strStep);
    }
}
