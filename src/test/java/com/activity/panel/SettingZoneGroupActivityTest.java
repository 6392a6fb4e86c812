package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingZoneGroupActivityTest {
    @Test
    public void changeTheTimeWindowOfAZoneGroup() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity zoneMenu = PanelSettingHost.open(menu, "Zones");
        Activity groups = PanelSettingHost.open(zoneMenu, "Zone group ");
        Activity group = PanelSettingHost.open(groups, "Zone group 1:");
        assertEquals("[First zone, 1, Second zone, 2, Time window (s), 30]", PanelSettingHost.rows(group).toString());
        group = PanelSettingHost.edit(group, "30", "45");
        group.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        assertTrue(group.isFinishing());
        group = PanelSettingHost.open(groups, "Zone group 1:");
        assertEquals("[First zone, 1, Second zone, 2, Time window (s), 45]", PanelSettingHost.rows(group).toString());
        // the host keeps it: a new GetOverlapZone
        PanelSettingHost.back();
        PanelSettingHost.back();
        groups = PanelSettingHost.open(zoneMenu, "Zone group ");
        group = PanelSettingHost.open(groups, "Zone group 1:");
        assertEquals("[First zone, 1, Second zone, 2, Time window (s), 45]", PanelSettingHost.rows(group).toString());
    }
}
