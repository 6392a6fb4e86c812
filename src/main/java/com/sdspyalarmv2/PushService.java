package com.sdspyalarmv2;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.seldeto.api.NetCore;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.PushUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * The app's own push session, started by PushUtil.startMeiAnPush with the push server address and
 * this phone's login (IT_PUSH_*), and kept alive by PollingUtil. It holds the latest session; a
 * start with IT_PUSH_ENABLE false ends it. The session is a NetCore handle logged in to the push
 * server; each pushed Pat/Push goes to PushUtil.sendPushData as ACTION_ALARM_XML, a device's JSON
 * status report to PushUtil.sendSubDevStatus.
 */
public class PushService extends Service {
    private String m_strAddress;
    private int m_s32Port;
    private String m_strAccount;
    private String m_strPsw;
    private String m_strIdentityId;
    private int m_s32Pem;
    private String m_strToken;
    private long m_s64Handle;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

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
            login();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_s64Handle != 0) {
            NetCore.NMCloseHandle(m_s64Handle);
            m_s64Handle = 0;
        }
    }

    /** Opens the session once, then (again at each polling start) logs in to the push server. */
    private void login() {
        if (m_s64Handle == 0) {
            m_s64Handle = NetCore.NMOpenHandle(5);
            NetCore.NMSetCallBack(m_s64Handle, this);
            NetCore.NMStartRun(m_s64Handle);
        }
        try {
            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(m_strAddress);
            netInfo.setPort(m_s32Port);
            ByteArrayOutputStream out = netInfo.getByteArrayOutputStream();
            NetCore.NMSetNetInfo(m_s64Handle, out.toByteArray(), out.size());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("Account", XmlDevice.setStrValue(m_strAccount));
        hmData.put("Psw", XmlDevice.setPwdValue(m_strPsw));
        hmData.put("RegType", XmlDevice.setStrValue("android"));
        hmData.put("IdentityId", XmlDevice.setStrValue(m_strIdentityId));
        hmData.put("Pem", XmlDevice.setS32Value(m_s32Pem));
        hmData.put("Uuid", XmlDevice.setStrValue(m_strToken));
        byte[] xml = XmlDevice.setSimplePara("Pat", "Login", hmData);
        NetCore.NMReqTap(m_s64Handle, xml, xml.length, 0);
    }

    /** NetCore's callback: 32-byte device id, then the XML the push server sent. */
    public void NMCallBack(byte[] pData) {
        if (pData == null || pData.length <= 32) {
            return;
        }
        final String strXml = new String(pData, 32, pData.length - 32).trim();
        if (strXml.startsWith("{")) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    PushUtil.sendSubDevStatus(strXml);
                }
            });
            return;
        }
        Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(strXml.getBytes()));
        if (doc == null || !"Push".equals(XmlDevice.getXmlLabel(doc)[2])) {
            return;
        }
        final HashMap<String, String> hmData = XmlDevice.parseThird(doc);
        final String strAlarmId = XmlDevice.getStrValue(hmData.get("AlarmId"));
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                PushUtil.sendPushData(strAlarmId, "ACTION_ALARM_XML", strXml, hmData);
            }
        });
    }
}
