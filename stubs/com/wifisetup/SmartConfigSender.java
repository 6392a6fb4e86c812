// Stand-in for a smart-config library (the blue host's one-key Wi-Fi set-up): sends the Wi-Fi name
// and password as a broadcast until the device waiting for a smart-config set-up (NcWifiSetup)
// takes them and answers with its id. send blocks, so it runs off the main thread.
package com.wifisetup;

import com.seldeto.api.NcWifiSetup;

public class SmartConfigSender {
    private volatile Thread m_thread;

    /** The id of the device that took the Wi-Fi, null when none did in lTimeoutMs or stop came first. */
    public String send(String strSsid, String strPsw, long lTimeoutMs) {
        m_thread = Thread.currentThread();
        return NcWifiSetup.send("SmartConfig", strSsid, strPsw, lTimeoutMs);
    }

    public void stop() {
        Thread thread = m_thread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
