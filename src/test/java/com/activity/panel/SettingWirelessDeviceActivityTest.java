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
        assertEquals("Invalid format", ShadowToast.getTextOfLatestToast());
        PanelSettingHost.edit(remotes, "Remote control 2", "200100050");
        assertEquals("Operation succeeded", ShadowToast.getTextOfLatestToast());
        PanelSettingHost.back();
        remotes = PanelSettingHost.open(menu, "Remote controls");
        assertTrue(PanelSettingHost.rows(remotes).toString(), PanelSettingHost.rows(remotes).contains("200100050"));
    }
}
