package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.MaApplication;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Identity of this phone towards the server (IdentityId, push registration). Made once from the
 * Android id, or at random when there is none, and kept in its own preferences file.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static String m_strUuid;

    public static synchronized String getDeviceUuid() {
        if (m_strUuid == null) {
            Context context = MaApplication.getContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String strId = prefs.getString(PREFS_DEVICE_ID, null);
            if (strId == null) {
                String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(strAndroidId)) {
                    strId = UUID.nameUUIDFromBytes(strAndroidId.getBytes(Charset.forName("UTF-8"))).toString();
                } else {
                    strId = UUID.randomUUID().toString();
                }
                prefs.edit().putString(PREFS_DEVICE_ID, strId).apply();
            }
            m_strUuid = strId;
        }
        return m_strUuid;
    }
}
