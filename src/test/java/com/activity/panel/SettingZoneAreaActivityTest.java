package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingZoneAreaActivityTest {
    @Test
    public void renameAZoneAndPickItsTypeAndTheHostKeepsThem() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity zones = PanelSettingHost.open(menu, "Zones");
        assertTrue(PanelSettingHost.rows(zones).toString(), PanelSettingHost.rows(zones).contains("Kitchen"));
        Activity zone = PanelSettingHost.open(zones, "Front door");
        assertTrue(zone instanceof SettingSingleZoneAreaHifiActivity);
        // the host's type codes are shown by their local names
        assertTrue(PanelSettingHost.rows(zone).toString(), PanelSettingHost.rows(zone).contains("Delay"));
        // a new zone type picked from the list
        Activity types = PanelSettingHost.open(zone, "Delay");
        assertTrue(types.getClass().getName(), types instanceof SimpleListActivity);
        String strType = PanelSettingHost.rows(types).get(2);
        PanelSettingHost.open(types, strType);
        assertTrue(PanelSettingHost.rows(zone).toString(), PanelSettingHost.rows(zone).contains(strType));
        zone = PanelSettingHost.edit(zone, "Front door", "Back door 2");
        zone.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        assertTrue(zone.isFinishing());
        assertTrue(PanelSettingHost.rows(zones).toString(), PanelSettingHost.rows(zones).contains("Back door 2"));
        // a new GetZone reads the host's stored name and type
        zones.finish();
        zones = PanelSettingHost.open(AppHost.run(500), "Zones");
        assertEquals("[Zone 1, Back door 2, Zone 2, Kitchen, All loaded]", PanelSettingHost.rows(zones).toString());
        zone = PanelSettingHost.open(zones, "Back door 2");
        assertTrue(PanelSettingHost.rows(zone).toString(), PanelSettingHost.rows(zone).contains(strType));
    }

    @Test
    public void theAlarmPanelsZonesAreListedAndARenameIsKept() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity zoneMenu = PanelSettingHost.open(menu, "Zones");
        Activity zones = PanelSettingHost.open(zoneMenu, "Zones");
        assertEquals("[Zone 1, Front door, Zone 2, Hall, All loaded]", PanelSettingHost.rows(zones).toString());
        Activity zone = PanelSettingHost.open(zones, "Hall");
        // a switch turned off stays drawn off when another row's editor returns
        assertTrue(alarmSwitch(zone).isSelect());
        AppHost.tap(alarmSwitch(zone));
        zone = PanelSettingHost.edit(zone, "Hall", "Stairs");
        assertFalse(alarmSwitch(zone).isSelect());
        zone.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        zones = PanelSettingHost.open(zoneMenu, "Zones");
        assertEquals("[Zone 1, Front door, Zone 2, Stairs, All loaded]", PanelSettingHost.rows(zones).toString());
        assertFalse(alarmSwitch(PanelSettingHost.open(zones, "Stairs")).isSelect());
    }

    /** The switch of the zone's alarm messages row. */
    private static SlipButton alarmSwitch(Activity zone) {
        return PanelSettingHost.rowView(zone.findViewById(R.id.lv_setting_system), "Alarm messages").findViewById(R.id.sbtn_switch);
    }
}
