package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFskWirelessConfigActivityTest {
    @Test
    public void pairsTheWaitingDeviceAndDeletesOne() {
        Activity menu = PanelSettingHost.openSettings("hosts", "GSM panel", "123456");
        Activity screen = PanelSettingHost.tap(menu, "Device set-up");
        assertTrue(screen.getClass().getName(), screen instanceof SettingFskWirelessConfigActivity);
        PanelSettingHost.await(() -> PanelSettingHost.rows(screen).contains("B2C3D4F6"));
        String strRows = PanelSettingHost.rows(screen).toString();
        assertTrue(strRows, strRows.endsWith("0, Door contact, B2C3D4E5, 1, PIR detector, B2C3D4F6]"));
        // the rows start at the top: the list's head leaves no empty band
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_list)).getChildAt(0).getHeight());

        // "+": the water detector waiting near the panel is learnt; then none waits: timeout
        AppHost.tap(screen.findViewById(R.id.iv_more));
        PanelSettingHost.awaitToast("Operation succeeded");
        strRows = PanelSettingHost.rows(screen).toString();
        assertTrue(strRows, strRows.contains("2, Water detector, B2C3D507"));
        AppHost.tap(screen.findViewById(R.id.iv_more));
        PanelSettingHost.awaitToast("Network timeout");
        strRows = PanelSettingHost.rows(screen).toString();
        assertTrue(strRows, strRows.endsWith("B2C3D4F6, 2, Water detector, B2C3D507]"));

        // long press, OK: the door contact is deleted, also on the panel
        AdapterView<?> lv = (AdapterView<?>) screen.findViewById(R.id.lv_list);
        PanelSettingHost.longPressRow(lv, "B2C3D4E5");
        PanelSettingHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        PanelSettingHost.awaitToast("Operation succeeded");
        assertFalse(PanelSettingHost.rows(screen).contains("B2C3D4E5"));
        Activity again = PanelSettingHost.tap(PanelSettingHost.back(), "Device set-up");
        PanelSettingHost.await(() -> PanelSettingHost.rows(again).contains("B2C3D507"));
        strRows = PanelSettingHost.rows(again).toString();
        assertTrue(strRows, strRows.endsWith("1, PIR detector, B2C3D4F6, 2, Water detector, B2C3D507]"));
    }
}
