package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingZoneKeyboardActivityTest {
    @Test
    public void changeTheAreaOfTheMaxPanelsSecondKeypad() {
        Activity menu = PanelSettingHost.openSettings("hosts", "Max panel", "123456");
        Activity zoneMenu = PanelSettingHost.open(menu, "Zones");
        Activity keypads = PanelSettingHost.open(zoneMenu, "Keypad area");
        // each row starts with its label; the list's waiting sign is hidden once all is loaded
        assertEquals("[Keypad address 1:, Keypad address 2:, All loaded]", PanelSettingHost.rows(keypads).toString());
        assertFalse(keypads.findViewById(R.id.loading_icon).isShown());
        PanelSettingHost.edit(keypads, "Keypad address 2:", "3");
        PanelSettingHost.awaitToast("Operation succeeded");
        // the panel keeps it: a new GetKeyboard
        PanelSettingHost.back();
        keypads = PanelSettingHost.open(zoneMenu, "Keypad area");
        Activity editor = PanelSettingHost.open(keypads, "Keypad address 2:");
        assertEquals("3", ((EditText) editor.findViewById(R.id.edt_content)).getText().toString());
    }
}
