package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingWirelessDeviceActivityTest {
    @Test
    public void enterARemotesCode() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity remotes = PanelSettingHost.open(menu, "Remote controls");
        assertTrue(PanelSettingHost.rows(remotes).toString(), PanelSettingHost.rows(remotes).contains("123045067"));
        // a code is three groups of three digits, each below 256
        PanelSettingHost.edit(remotes, "Remote control 2", "300000000");
        PanelSettingHost.awaitToast("Invalid format");
        PanelSettingHost.edit(remotes, "Remote control 2", "200100050");
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        remotes = PanelSettingHost.open(menu, "Remote controls");
        assertTrue(PanelSettingHost.rows(remotes).toString(), PanelSettingHost.rows(remotes).contains("200100050"));
    }

    @Test
    public void aSwitchCodeIsShownAndSentWithItsAddressOffset() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity switches = PanelSettingHost.open(menu, "Wireless switches");
        // the host's address group 002 shows as 114
        assertTrue(PanelSettingHost.rows(switches).toString(), PanelSettingHost.rows(switches).contains("001114003"));
        PanelSettingHost.edit(switches, "001114003", "001120003");
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        switches = PanelSettingHost.open(menu, "Wireless switches");
        assertTrue(PanelSettingHost.rows(switches).toString(), PanelSettingHost.rows(switches).contains("001120003"));
    }
}
