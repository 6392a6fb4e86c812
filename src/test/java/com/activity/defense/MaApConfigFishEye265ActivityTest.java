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

import com.AppHost;
import com.StandIns;
import com.quarevex.MaAreaDevFragmentTest;
import com.sdspyalarmv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MaApConfigFishEye265ActivityTest {
    @Before
    public void playableMedia() {
        StandIns.playableMedia();
    }

    @Test
    public void cameraInHotspotModeIsGivenTheHomeWifi() throws Exception {
        // the doorbell, added and still offline, offers its hotspot set-up
        Activity main = MaAreaDevFragmentTest.addDevice("100200000500001", "Front bell");
        AppHost.openDevice(main, "Front bell");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_fish_eye_ap).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaApConfigFishEye265Activity);
        ((EditText) screen.findViewById(R.id.et_ssid)).setText("HomeWifi");
        ((EditText) screen.findViewById(R.id.et_psw)).setText("secret12");

        // no camera hotspot found yet
        Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        assertFalse(btnConfiguring.isShown());
        AppHost.tap(screen.findViewById(R.id.btn_start_config));
        assertEquals(screen.getString(R.string.ap_config_not_find), ShadowToast.getTextOfLatestToast());

        // the phone's scan finds the camera's hotspot
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = "WIFI_IPC";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scanResult));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppHost.run(500);
        AppHost.tap(screen.findViewById(R.id.btn_start_config));

        // the phone joins it
        MaApConfigColorHostActivityTest.joinWifi("WIFI_IPC");
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        MaApConfigColorHostActivityTest.awaitSetUp(screen, R.string.all_ctrl_success, R.string.all_ctrl_fail);
        assertTrue(btnConfiguring.isShown() && !screen.findViewById(R.id.btn_start_config).isShown());
    }
}
