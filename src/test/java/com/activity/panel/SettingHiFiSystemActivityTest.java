package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.activity.defense.MaEditParaActivity;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingHiFiSystemActivityTest {
    @Test
    public void entryDelayOutsideItsRangeIsRefusedAndAValidOneSaved() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        menu = PanelSettingHost.open(menu, "System");
        Activity sys = PanelSettingHost.open(menu, "System settings");
        assertTrue(PanelSettingHost.rows(sys).toString(), PanelSettingHost.rows(sys).contains("10"));
        Activity screen = PanelSettingHost.edit(sys, "Entry delay (s)", "300");
        assertTrue(screen instanceof MaEditParaActivity);
        PanelSettingHost.awaitToast("Invalid format, 0~255");
        PanelSettingHost.back();
        PanelSettingHost.edit(sys, "Entry delay (s)", "30");
        sys.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        sys = PanelSettingHost.open(menu, "System settings");
        assertTrue(PanelSettingHost.rows(sys).toString(), PanelSettingHost.rows(sys).contains("30"));
    }
}
