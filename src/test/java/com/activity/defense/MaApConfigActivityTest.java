package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.AppHost;
import com.quarevex.MaAreaDevFragmentTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MaApConfigActivityTest {
    @Test
    public void panelInHotspotModeIsGivenTheHomeWifi() throws Exception {
        Activity main = AppHost.login("home", "123456");
        ListView lv = main.findViewById(R.id.lv_area_dev);
        int s32Row = MaAreaDevFragmentTest.row(lv, "Smart remote");
        lv.performItemClick(null, s32Row, s32Row);
        AppHost.run(1000).findViewById(R.id.btn_right).performClick();

        // the phone's scan finds the panel's hotspot
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = "WIFI_PANEL";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scanResult));
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaApConfigActivity);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppHost.run(500);

        ((EditText) screen.findViewById(R.id.et_ssid)).setText("HomeWifi");
        ((EditText) screen.findViewById(R.id.et_psw)).setText("secret12");
        // set-up not started: no progress, no Configuring button
        Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        assertFalse(btnConfiguring.isShown());
        AppHost.tap(screen.findViewById(R.id.btn_start_config));
        // the phone joins it
        MaApConfigColorHostActivityTest.joinWifi("WIFI_PANEL");
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        MaApConfigColorHostActivityTest.awaitSetUp(screen, R.string.smartconfig_esptouch_success, R.string.smartconfig_esptouch_failed);
        assertTrue(btnConfiguring.isShown() && !screen.findViewById(R.id.btn_start_config).isShown());
        // after success the button closes the screen
        AppHost.tap(btnConfiguring);
        assertTrue(screen.isFinishing());
    }
}
