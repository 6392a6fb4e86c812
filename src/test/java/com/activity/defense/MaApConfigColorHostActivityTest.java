package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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

    /**
     * Lets the set-up run until the Configuring button reads strDone: the bar fills a step a
     * second of the app's time, and the button reads strFailed at no point before.
     */
    public static void awaitSetUp(Activity screen, int s32Done, int s32Failed) throws InterruptedException {
        Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        ProgressBar pbTime = screen.findViewById(R.id.pb_time);
        String strDone = screen.getString(s32Done);
        int s32Steps = 0;
        for (int i = 0; i < 60 && !strDone.equals(btnConfiguring.getText().toString()); i++) {
            int s32Last = pbTime.getProgress();
            Thread.sleep(100); // the screens wait some real time before they log in to the device
            AppHost.run(500);
            assertNotEquals(screen.getString(s32Failed), btnConfiguring.getText().toString());
            if (!strDone.equals(btnConfiguring.getText().toString())) {
                assertTrue(pbTime.getProgress() - s32Last <= 1);
                s32Steps += pbTime.getProgress() - s32Last;
            }
        }
        assertEquals(strDone, btnConfiguring.getText().toString());
        assertTrue(s32Steps > 0);
    }

    @Test
    public void hostInHotspotModeIsGivenTheHomeWifi() throws Exception {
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
        awaitSetUp(screen, R.string.all_ctrl_success, R.string.all_ctrl_fail);
        Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        assertTrue(btnConfiguring.isShown() && !screen.findViewById(R.id.btn_start_config).isShown());
        // the next step adds the host: the scanner opens
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity scanner = AppHost.run(1000);
        assertTrue(scanner.getClass().getName(), scanner instanceof MaCaptureActivity);
    }
}
