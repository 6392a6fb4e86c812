package com.activity.panel.b2c;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.activity.panel.SettingHiFiSystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostSettingActivityTest {
    @Test
    public void hiFiMenuHasTheAlarmClockAndEachRowOpensItsScreen() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        assertTrue(menu.getClass().getName(), menu instanceof MaHiFiHostSettingActivity);
        assertTrue(PanelSettingHost.open(menu, "Alarm clock") instanceof MaHiFiHostAlarmClockActivity);
        PanelSettingHost.back();
        // the rows after the HiFi-only alarm clock row still open their own screens
        assertTrue(PanelSettingHost.open(menu, "Doorbell settings") instanceof MaDoorbellSettingActivity);
        PanelSettingHost.back();
        Activity sys = PanelSettingHost.open(menu, "System");
        assertTrue(sys.getClass().getName(), sys instanceof MaHiFiHostSystemSettingActivity);
        Activity screen = PanelSettingHost.open(sys, "System settings");
        assertTrue(screen.getClass().getName(), screen instanceof SettingHiFiSystemActivity);
    }
}
