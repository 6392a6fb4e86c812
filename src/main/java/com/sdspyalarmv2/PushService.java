package com.sdspyalarmv2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tech.util.LogUtil;

/**
 * The app's own push session, started by PushUtil.startMeiAnPush with the push server address and
 * this phone's login (IT_PUSH_*), and kept alive by PollingUtil. It holds the latest session; a
 * start with IT_PUSH_ENABLE false ends it.
 */
public class PushService extends Service {
    private String m_strAddress;
    private int m_s32Port;
    private String m_strAccount;
    private String m_strPsw;
    private String m_strIdentityId;
    private int m_s32Pem;
    private String m_strToken;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent; the session kept so far stays.
        if (intent != null) {
            if (!intent.getBooleanExtra("IT_PUSH_ENABLE", false)) {
                stopSelf();
                return START_NOT_STICKY;
            }
            m_strAddress = intent.getStringExtra("IT_PUSH_ADDRESS");
            m_s32Port = intent.getIntExtra("IT_PUSH_PORT", 0);
            m_strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
            m_strPsw = intent.getStringExtra("IT_PUSH_PSW");
            m_strIdentityId = intent.getStringExtra("IT_PUSH_IDENTITY_ID");
            m_s32Pem = intent.getIntExtra("IT_PUSH_PEM", 0);
            m_strToken = intent.getStringExtra("IT_PUSH_TOKEN");
            LogUtil.d("PushService " + m_strAccount + "@" + m_strAddress + ":" + m_s32Port + " pem=" + m_s32Pem);
        }
        return START_STICKY;
    }
}
