package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingWifiHiFiActivityTest {
    @Test
    public void changeTheWifiPasswordOnly() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity net = PanelSettingHost.open(menu, "Network");
        Activity wifi = PanelSettingHost.open(net, "Wi-Fi");
        // the password is not shown, the security type by its name
        assertEquals("[Wi-Fi name, HomeWifi, Encryption, WPA2-PSK, Wi-Fi password, ********]",
                PanelSettingHost.rows(wifi).toString());
        wifi = PanelSettingHost.edit(wifi, "********", "newpass");
        assertEquals("[Wi-Fi name, HomeWifi, Encryption, WPA2-PSK, Wi-Fi password, *******]",
                PanelSettingHost.rows(wifi).toString());
        wifi.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        // a new GetWifiAp: the name stayed, the password is the new one (its length shows)
        PanelSettingHost.back();
        List<String> listText = PanelSettingHost.rows(PanelSettingHost.open(net, "Wi-Fi"));
        assertTrue(listText.toString(), listText.contains("HomeWifi"));
        assertTrue(listText.toString(), listText.contains("*******"));
    }

    @Test
    public void theAlarmPanelsWifiNameIsKept() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity net = PanelSettingHost.open(menu, "Network");
        Activity wifi = PanelSettingHost.open(net, "Wi-Fi");
        assertEquals("[Wi-Fi name, PanelWifi, Encryption, WPA/WPA2-PSK, Wi-Fi password, ********]",
                PanelSettingHost.rows(wifi).toString());
        wifi = PanelSettingHost.edit(wifi, "PanelWifi", "ShopWifi");
        wifi.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        assertTrue(PanelSettingHost.rows(PanelSettingHost.open(net, "Wi-Fi")).contains("ShopWifi"));
    }
}
