package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFskWirelessConfigActivityTest {
    @Test
    public void panelSettingsListTheWirelessDevicesThePanelLearnt() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity screen = PanelSettingHost.open(menu, "Device set-up");
        assertTrue(screen.getClass().getName(), screen instanceof SettingFskWirelessConfigActivity);
        PanelSettingHost.await(() -> PanelSettingHost.rows(screen).contains("A1B2C3E5"));
        String strRows = PanelSettingHost.rows(screen).toString();
        assertTrue(strRows, strRows.endsWith("0, Door contact, A1B2C3D4, 1, Smoke detector, A1B2C3E5]"));
    }
}
