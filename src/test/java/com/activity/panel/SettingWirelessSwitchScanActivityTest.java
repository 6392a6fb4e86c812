package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingWirelessSwitchScanActivityTest {
    @Test
    public void scanFindsTheWaitingSwitchOnWiFiGsmPanelsOnly() {
        Activity menu = PanelSettingHost.openSettings("hosts", "GSM panel", "123456");
        Activity screen = PanelSettingHost.tap(menu, "Scan switches");
        assertTrue(screen.getClass().getName(), screen instanceof SettingWirelessSwitchScanActivity);
        assertEquals("[Wireless switch 1, 60.01.94.5D.6E.7F]", PanelSettingHost.rows(screen).toString());

        // "+": the switch waiting near the panel is found and listed; a second scan finds none
        AppHost.tap(screen.findViewById(R.id.iv_more));
        PanelSettingHost.await(() -> PanelSettingHost.rows(screen).size() == 4);
        assertEquals("[Wireless switch 1, 60.01.94.5D.6E.7F, Wireless switch 2, 60.01.94.5D.6E.80]",
                PanelSettingHost.rows(screen).toString());
        AppHost.tap(screen.findViewById(R.id.iv_more));
        PanelSettingHost.awaitToast("No wireless device found");

        // an older panel's settings have neither row
        PanelSettingHost.back();
        PanelSettingHost.back();
        String strRows = PanelSettingHost.rows(PanelSettingHost.openSettings(PanelSettingHost.back(), "Old panel")).toString();
        assertTrue(strRows, strRows.contains("Zones"));
        assertFalse(strRows, strRows.contains("Device set-up") || strRows.contains("Scan switches"));
    }
}
