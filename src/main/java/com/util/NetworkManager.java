package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.MaApplication;

/**
 * The phone's Wi-Fi, for filling in the network when a device is set up.
 */
public class NetworkManager {

    private WifiManager m_wifiManager;

    public NetworkManager() {
        m_wifiManager = (WifiManager) MaApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return m_wifiManager;
    }

    /**
     * SSID of the joined network without the quotes Android adds; empty when unknown.
     */
    public String getCurrentSSID() {
        WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        String strSsid = wifiInfo.getSSID();
        if (strSsid.length() >= 2 && strSsid.startsWith("\"") && strSsid.endsWith("\"")) {
            strSsid = strSsid.substring(1, strSsid.length() - 1);
        }
        return strSsid;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) MaApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
