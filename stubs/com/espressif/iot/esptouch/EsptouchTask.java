// Stand-in for the Esptouch library: broadcasts the phone's Wi-Fi name and password until a device
// waiting for an Esptouch set-up takes them (the devices are NcWifiSetup's) or about a minute
// passes. executeForResult blocks, so it runs off the main thread.
package com.espressif.iot.esptouch;

import android.content.Context;

import com.seldeto.api.NcWifiSetup;

public class EsptouchTask {
    private static final long TIMEOUT_MS = 58000;

    private final String m_strSsid;
    private final String m_strPassword;
    private volatile Thread m_thread;
    private volatile boolean m_bIsCancelled;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        m_strSsid = apSsid;
        m_strPassword = apPassword;
    }

    public IEsptouchResult executeForResult() {
        m_thread = Thread.currentThread();
        final boolean bIsSuc = !m_bIsCancelled
                && NcWifiSetup.send("Esptouch", m_strSsid, m_strPassword, TIMEOUT_MS) != null;
        return new IEsptouchResult() {
            @Override
            public boolean isSuc() {
                return bIsSuc;
            }
        };
    }

    public void interrupt() {
        m_bIsCancelled = true;
        Thread thread = m_thread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
