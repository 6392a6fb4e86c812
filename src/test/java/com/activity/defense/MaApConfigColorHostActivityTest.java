package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;

import com.AppHost;
import com.StandIns;
import com.sdspyalarmv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MaApConfigColorHostActivityTest {
    @Before
    public void playableMedia() {
        StandIns.playableMedia();
    }

    /** The phone is on the Wi-Fi named strSsid (Android reports it quoted). */
    public static void joinWifi(String strSsid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(strSsid);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @Test
    public void hostInHotspotModeIsGivenTheHomeWifi() {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(300);
        AppHost.tap(main.findViewById(R.id.rl_wifi));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ap).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaApConfigColorHostActivity);

        ((EditText) screen.findViewById(R.id.et_ssid)).setText("HomeWifi");
        ((EditText) screen.findViewById(R.id.et_psw)).setText("secret12");
        // not yet on the host's hotspot: nothing starts
        assertFalse(screen.findViewById(R.id.btn_configuring).isShown());
        AppHost.tap(screen.findViewById(R.id.btn_start_config));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.ap_config_not_find), ShadowToast.getTextOfLatestToast());

        joinWifi("WIFI_PANEL");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(30000);
        Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        assertEquals(screen.getString(R.string.all_ctrl_success), btnConfiguring.getText().toString());
        assertTrue(btnConfiguring.isShown() && !screen.findViewById(R.id.btn_start_config).isShown());
        // the next step adds the host: the scanner opens
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity scanner = AppHost.run(1000);
        assertTrue(scanner.getClass().getName(), scanner instanceof MaCaptureActivity);
    }
}
