package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeDefenseActivityTest {
    private static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        AppHost.run(300);
    }

    @Test
    public void setTheArmAndDisarmTimesOfAnEntry() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity def = PanelSettingHost.open(menu, "Arming");
        List<String> listText = PanelSettingHost.rows(def);
        assertTrue(listText.toString(), listText.contains("08:00") && listText.contains("18:00"));
        PanelSettingHost.open(def, "08:00");
        pressOk(); // arm time: the wheels start at 00:00
        pressOk(); // disarm time, then SetDefense
        AppHost.run(1000);
        PanelSettingHost.back();
        listText = PanelSettingHost.rows(PanelSettingHost.open(menu, "Arming"));
        assertEquals(listText.toString(), 2, listText.lastIndexOf("00:00") - listText.indexOf("00:00"));
        assertTrue(listText.toString(), !listText.contains("08:00"));
    }
}
