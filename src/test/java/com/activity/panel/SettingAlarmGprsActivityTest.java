package com.activity.panel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmGprsActivityTest {
    @Test
    public void changeTheGprsServerPortBesideTheLanAndTimedArming() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity gprs = PanelSettingHost.edit(PanelSettingHost.open(menu, "GPRS"), "7100", "7101");
        assertTrue(PanelSettingHost.rows(gprs).toString(), PanelSettingHost.rows(gprs).contains("internet"));
        AppHost.tap(gprs.findViewById(R.id.btn_right));
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        List<String> listText = PanelSettingHost.rows(PanelSettingHost.open(menu, "GPRS"));
        assertTrue(listText.toString(), listText.contains("7101") && listText.contains("10.1.2.4"));
        PanelSettingHost.back();

        // the panel's LAN and its timed arming entries
        Activity lan = PanelSettingHost.open(PanelSettingHost.open(menu, "Network"), "LAN");
        assertTrue(PanelSettingHost.rows(lan).toString(), PanelSettingHost.rows(lan).contains("192.168.1.60"));
        PanelSettingHost.back();
        PanelSettingHost.back();
        listText = PanelSettingHost.rows(PanelSettingHost.open(menu, "Arming"));
        assertTrue(listText.toString(), listText.contains("07:30") && listText.contains("06:00"));
    }
}
