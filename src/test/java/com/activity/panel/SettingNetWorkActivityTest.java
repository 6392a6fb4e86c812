package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.activity.defense.MaEditParaActivity;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingNetWorkActivityTest {
    @Test
    public void changeTheLanAddressAndMac() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity lan = PanelSettingHost.open(PanelSettingHost.open(menu, "Network"), "LAN");
        assertTrue(PanelSettingHost.rows(lan).toString(), PanelSettingHost.rows(lan).contains("192.168.1.70"));
        // a malformed address keeps the editor open
        Activity screen = PanelSettingHost.edit(lan, "IP address", "192.168.1.300");
        assertTrue(screen instanceof MaEditParaActivity);
        PanelSettingHost.awaitToast("Invalid format");
        PanelSettingHost.back();
        PanelSettingHost.edit(lan, "IP address", "192.168.1.80");
        // the MAC is edited in the dashed form shown and stored in the dotted one
        screen = PanelSettingHost.edit(lan, "MAC address", "00-11-22-33-44-66");
        assertTrue(screen.getClass().getName(), screen instanceof SettingNetWorkActivity);
        lan.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        List<String> listText = PanelSettingHost.rows(PanelSettingHost.open(AppHost.top(), "LAN"));
        assertTrue(listText.toString(), listText.contains("192.168.1.80"));
        assertTrue(listText.toString(), listText.contains("00.11.22.33.44.66"));
    }
}
