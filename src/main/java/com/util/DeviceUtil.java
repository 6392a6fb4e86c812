package com.util;

import android.text.TextUtils;

import com.MaApplication;
import com.database.MaDataBase;
import com.sdspyalarmv2.R;

import java.util.HashMap;
import java.util.List;

/**
 * Device-type checks and local device state updates.
 *
 * DevType (64 bits, from the server's device list):
 *   bits 24-31  kind (TYPE_*); the add-device QR code carries it as "T" (shifted by 24)
 *   bits 16-23  feature flags (FLAG_*); bit 19 marks an IPC with a host attached
 *   bits 0-15   model within the kind (MODEL_*)
 */
public class DeviceUtil {

    // kinds
    public static final int TYPE_PANEL = 0x01;
    public static final int TYPE_IPC = 0x02;
    public static final int TYPE_FISH_EYE = 0x03;
    public static final int TYPE_GS_S2 = 0x04;
    public static final int TYPE_DORVO_BEX = 0x05;
    public static final int TYPE_GLNK = 0x06;
    public static final int TYPE_SMART_REMOTE = 0x07;
    public static final int TYPE_SMART_GATEWAY = 0x08;
    public static final int TYPE_SMART_ACCESS = 0x09;
    public static final int TYPE_ANDROID_HOST = 0x0A;
    public static final int TYPE_DVR = 0x0B;
    public static final int TYPE_HIFI_PANEL = 0x0C;
    public static final int TYPE_WIFI_GD_HOST_PANEL = 0x0D;

    // feature flags
    public static final long FLAG_SIA = 1L << 16;
    public static final long FLAG_3536D = 1L << 17;
    public static final long FLAG_H264_AND_H265 = 1L << 18;
    public static final long FLAG_HAVE_HOST = 1L << 19;
    public static final long FLAG_A106 = 1L << 20;

    // panel models
    public static final int MODEL_PANEL_OLD = 0x0000;
    public static final int MODEL_PANEL = 0x0001;
    public static final int MODEL_PANEL_MAX = 0x0002;
    public static final int MODEL_PANEL_WIFI = 0x0003;
    public static final int MODEL_PANEL_ONE_WIFI = 0x0004;
    public static final int MODEL_PANEL_WIFI_GSM_65 = 0x0065;
    public static final int MODEL_PANEL_WIFI_GSM_66 = 0x0066;
    // IPC models
    public static final int MODEL_IPC_99_H265 = 0x0099;
    public static final int MODEL_IPC_DOOR_BELL_H265 = 0x0100;
    // DVR models
    public static final int MODEL_DVR_GD = 0x0001;
    public static final int MODEL_DVR_JSON_B0 = 0x00B0;
    public static final int MODEL_DVR_JSON_B1 = 0x00B1;
    // HiFi panel models
    public static final int MODEL_HIFI = 0x0000;
    public static final int MODEL_HIFI_MINI = 0x0001;
    public static final int MODEL_HIFI_VFD = 0x0002;

    private static int getKind(long s64DevType) {
        return (int) ((s64DevType >> 24) & 0xFF);
    }

    private static int getModel(long s64DevType) {
        return (int) (s64DevType & 0xFFFF);
    }

    private static boolean isModel(long s64DevType, int s32Kind, int s32Model) {
        return getKind(s64DevType) == s32Kind && getModel(s64DevType) == s32Model;
    }

    // ---------------- kinds ----------------
    public static boolean checkIsPanel(long s64DevType) {
        return getKind(s64DevType) == TYPE_PANEL;
    }

    public static boolean checkIsIpc(long s64DevType) {
        return getKind(s64DevType) == TYPE_IPC;
    }

    public static boolean checkIsFishEye(long s64DevType) {
        return getKind(s64DevType) == TYPE_FISH_EYE;
    }

    public static boolean checkIsGsS2(long s64DevType) {
        return getKind(s64DevType) == TYPE_GS_S2;
    }

    public static boolean checkIsDorvoBex(long s64DevType) {
        return getKind(s64DevType) == TYPE_DORVO_BEX;
    }

    public static boolean checkIsGlnk(long s64DevType) {
        return getKind(s64DevType) == TYPE_GLNK;
    }

    public static boolean checkIsSmartRemote(long s64DevType) {
        return getKind(s64DevType) == TYPE_SMART_REMOTE;
    }

    public static boolean checkIsSmartGateway(long s64DevType) {
        return getKind(s64DevType) == TYPE_SMART_GATEWAY;
    }

    public static boolean checkIsSmartAccess(long s64DevType) {
        return getKind(s64DevType) == TYPE_SMART_ACCESS;
    }

    public static boolean checkIsAndroidHost(long s64DevType) {
        return getKind(s64DevType) == TYPE_ANDROID_HOST;
    }

    public static boolean checkIsWiFiGdHostPanel(long s64DevType) {
        return getKind(s64DevType) == TYPE_WIFI_GD_HOST_PANEL;
    }

    // ---------------- panel models ----------------
    public static boolean checkIsMaxPanel(long s64DevType) {
        return isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_MAX);
    }

    /**
     * Wi-Fi panels, set up over Wi-Fi after adding; the one-Wi-Fi model is one of them.
     */
    public static boolean checkIsWiFiPanel(long s64DevType) {
        return isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_WIFI)
                || isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_ONE_WIFI);
    }

    public static boolean checkIsOneWiFiPanel(long s64DevType) {
        return isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_ONE_WIFI);
    }

    public static boolean checkIsWiFiGsm65Panel(long s64DevType) {
        return isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_WIFI_GSM_65);
    }

    public static boolean checkIsWiFiGsm66Panel(long s64DevType) {
        return isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_WIFI_GSM_66);
    }

    /**
     * Panels of the old model, which speak the server's SetAlarmState protocol.
     */
    public static boolean checkIsOldPanel(String strDevId, long s64DevType) {
        return !TextUtils.isEmpty(strDevId) && isModel(s64DevType, TYPE_PANEL, MODEL_PANEL_OLD);
    }

    public static boolean checkIsHiFiPanel(long s64DevType) {
        return isModel(s64DevType, TYPE_HIFI_PANEL, MODEL_HIFI);
    }

    public static boolean checkIsHiFiMiniPanel(long s64DevType) {
        return isModel(s64DevType, TYPE_HIFI_PANEL, MODEL_HIFI_MINI);
    }

    public static boolean checkIsHiFiVfdPanel(long s64DevType) {
        return isModel(s64DevType, TYPE_HIFI_PANEL, MODEL_HIFI_VFD);
    }

    // ---------------- video models ----------------
    public static boolean checkIs99H265(long s64DevType) {
        return isModel(s64DevType, TYPE_IPC, MODEL_IPC_99_H265);
    }

    public static boolean checkIsDoorBellH265(long s64DevType) {
        return isModel(s64DevType, TYPE_IPC, MODEL_IPC_DOOR_BELL_H265);
    }

    public static boolean checkIsDvrGd(long s64DevType) {
        return isModel(s64DevType, TYPE_DVR, MODEL_DVR_GD);
    }

    public static boolean checkIsDvrJsonB0(long s64DevType) {
        return isModel(s64DevType, TYPE_DVR, MODEL_DVR_JSON_B0);
    }

    public static boolean checkIsDvrJsonB1(long s64DevType) {
        return isModel(s64DevType, TYPE_DVR, MODEL_DVR_JSON_B1);
    }

    // ---------------- feature flags ----------------
    public static boolean checkIsSia(long s64DevType) {
        return (s64DevType & FLAG_SIA) != 0;
    }

    public static boolean checkIs3536d(long s64DevType) {
        return (s64DevType & FLAG_3536D) != 0;
    }

    public static boolean checkIsH264AndH265(long s64DevType) {
        return (s64DevType & FLAG_H264_AND_H265) != 0;
    }

    /**
     * Cameras of the A106 platform, with the XML settings (network, Wi-Fi, video, panel).
     */
    public static boolean checkIsA106(long s64DevType) {
        return (s64DevType & FLAG_A106) != 0;
    }

    // ---------------- results ----------------
    /**
     * Text for the Err code of a server XML reply ("00" is success).
     */
    public static String getCmdResultString(String strErr) {
        if ("00".equals(strErr)) {
            return MaApplication.getContext().getString(R.string.all_ctrl_success);
        }
        return MaApplication.getContext().getString(R.string.all_ctrl_fail) + " (" + strErr + ")";
    }

    /**
     * Text for the Ack of a device JSON reply (0 is success).
     */
    public static String getCmdResultJson(int s32Ack) {
        if (s32Ack == 0) {
            return MaApplication.getContext().getString(R.string.all_ctrl_success);
        }
        return MaApplication.getContext().getString(R.string.all_ctrl_fail) + " (" + s32Ack + ")";
    }

    // ---------------- state updates ----------------
    // Each update goes to the local database and to the cached device list the screens show.

    public static void updateAlarmState(String strDevId, int s32AlarmState) {
        new MaDataBase().updateDevAlarmState(strDevId, s32AlarmState);
        HashMap<String, Object> hmDev = findCtrlDev(strDevId);
        if (hmDev != null) {
            hmDev.put("AlarmState", String.valueOf(s32AlarmState));
        }
    }

    /**
     * A devType of 0 keeps the known type.
     */
    public static void updateState(String strDevId, int s32AlarmState, int s32DevState, long s64DevType) {
        new MaDataBase().updateDevState(strDevId, s32AlarmState, s32DevState, s64DevType);
        HashMap<String, Object> hmDev = findCtrlDev(strDevId);
        if (hmDev != null) {
            hmDev.put("AlarmState", String.valueOf(s32AlarmState));
            hmDev.put("DevState", String.valueOf(s32DevState));
            if (s64DevType != 0) {
                hmDev.put("DevType", String.valueOf(s64DevType));
            }
        }
    }

    /**
     * Type and network (source) type after the device changed its connection.
     */
    public static void updateState(String strDevId, long s64DevType, int s32SourceType) {
        new MaDataBase().updateDevState(strDevId, s64DevType, s32SourceType);
        HashMap<String, Object> hmDev = findCtrlDev(strDevId);
        if (hmDev != null) {
            hmDev.put("DevType", String.valueOf(s64DevType));
            hmDev.put("SourceType", String.valueOf(s32SourceType));
        }
    }

    public static void updatePrivacy(String strDevId, int s32Privacy) {
        new MaDataBase().updateDevPrivacy(strDevId, String.valueOf(s32Privacy));
        HashMap<String, Object> hmDev = findCtrlDev(strDevId);
        if (hmDev != null) {
            hmDev.put("Privacy", String.valueOf(s32Privacy));
        }
    }

    public static void updateDevAlias(String strDevId, String strAlias) {
        new MaDataBase().updateDevAlias(strDevId, strAlias);
        HashMap<String, Object> hmDev = findCtrlDev(strDevId);
        if (hmDev != null) {
            hmDev.put("DevAlias", strAlias);
        }
    }

    private static HashMap<String, Object> findCtrlDev(String strDevId) {
        if (TextUtils.isEmpty(strDevId)) {
            return null;
        }
        List<HashMap<String, Object>> listDev = MaApplication.getCtrlDevList();
        for (int i = 0; i < listDev.size(); i++) {
            if (strDevId.equals(listDev.get(i).get("DevId"))) {
                return listDev.get(i);
            }
        }
        return null;
    }
}
