package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingWirelessSwitchScanActivityTest {
    @Test
    public void panelSettingsListTheWiFiSwitchesWithTheirMac() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity screen = PanelSettingHost.open(menu, "Scan switches");
        assertTrue(screen.getClass().getName(), screen instanceof SettingWirelessSwitchScanActivity);
        assertEquals("[Wireless switch 1, 60.01.94.2A.3B.4C]", PanelSettingHost.rows(screen).toString());
    }
}
