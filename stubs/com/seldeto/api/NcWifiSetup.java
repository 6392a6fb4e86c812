// Stand-in for the devices that wait for Wi-Fi set-up by a broadcast (Esptouch, smart-config) or
// by sound: the set-up libraries' stand-ins hand it what the phone sends, and a device of the state
// model (NcServer) that waits for that way takes the Wi-Fi name and password and comes online.
package com.seldeto.api;

public final class NcWifiSetup {
    private NcWifiSetup() {
    }

    /**
     * Sends the Wi-Fi name and password by strWay ("Esptouch", "SmartConfig", "Sound") until a
     * waiting device takes them or lTimeoutMs passes; the id of that device, null if none did.
     */
    public static String send(String strWay, String strSsid, String strPsw, long lTimeoutMs) {
        long lEnd = System.currentTimeMillis() + lTimeoutMs;
        String strDevId = NcServer.getInstance().hearWifiSetup(strWay, strSsid, strPsw);
        while (strDevId == null && System.currentTimeMillis() < lEnd) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return null; // the sender was stopped
            }
            strDevId = NcServer.getInstance().hearWifiSetup(strWay, strSsid, strPsw);
        }
        return strDevId;
    }
}
