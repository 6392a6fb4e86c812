package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.AppHost;
import com.activity.panel.MaHiFiHostUpdateActivity;
import com.activity.panel.PanelSettingHost;
import com.activity.panel.SettingVersionHiFiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostSystemSettingActivityTest {
    /** The HiFi host's settings, its System row, then the row of the given title. */
    private static Activity open(String strRow) {
        Activity menu = PanelSettingHost.open(PanelSettingHost.openSettings("HiFi panel"), "System");
        assertTrue(menu.getClass().getName(), menu instanceof MaHiFiHostSystemSettingActivity);
        return PanelSettingHost.open(menu, strRow);
    }

    @Test
    public void versionRowShowsThePanelAndSpeakerFirmware() {
        Activity screen = open("Version");
        assertTrue(screen.getClass().getName(), screen instanceof SettingVersionHiFiActivity);
        assertEquals("[Panel version, V2.1.0, Speaker version, V1.3.2]", PanelSettingHost.rows(screen).toString());
    }

    @Test
    public void updateRowInstallsTheSpeakersNewFirmware() {
        Activity screen = open("Firmware update");
        assertTrue(screen.getClass().getName(), screen instanceof MaHiFiHostUpdateActivity);
        // the panel part runs the newest firmware, the speaker is offered a newer one
        PanelSettingHost.open(screen, "Update panel firmware");
        PanelSettingHost.awaitToast("The device is up to date");
        ShadowToast.reset();
        PanelSettingHost.open(screen, "Update speaker firmware");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available. Update now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1500);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The device is updating, this takes a few minutes.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // installed: the speaker is now up to date
        PanelSettingHost.open(screen, "Update speaker firmware");
        PanelSettingHost.awaitToast("The device is up to date");
        PanelSettingHost.back();
        screen = PanelSettingHost.open(AppHost.top(), "Version");
        assertEquals("[Panel version, V2.1.0, Speaker version, V1.4.0]", PanelSettingHost.rows(screen).toString());
    }
}
