// Stand-in for a sound-wave set-up library: plays the Wi-Fi name and password as sound through the
// phone's speaker until the camera waiting for a sound set-up (NcWifiSetup) hears them, joins that
// Wi-Fi and answers with its id. play blocks, so it runs off the main thread.
package com.wifisetup;

import com.seldeto.api.NcWifiSetup;

public class SoundWavePlayer {
    private volatile Thread m_thread;

    /** The id of the camera that took the Wi-Fi, null when none did in lTimeoutMs or stop came first. */
    public String play(String strSsid, String strPsw, long lTimeoutMs) {
        m_thread = Thread.currentThread();
        return NcWifiSetup.send("Sound", strSsid, strPsw, lTimeoutMs);
    }

    public void stop() {
        Thread thread = m_thread;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
