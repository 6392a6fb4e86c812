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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingCenterTelActivityTest {
    @Test
    public void changeAPhoneNumberOfTheTelephoneCentre() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity tel = PanelSettingHost.open(menu, "Phone number");
        List<String> listText = PanelSettingHost.rows(tel);
        assertTrue(listText.toString(), listText.contains("1234"));
        assertTrue(listText.toString(), listText.contains("5550001"));
        PanelSettingHost.edit(tel, "5550002", "5550003");
        tel.findViewById(R.id.btn_right).performClick();
        AppHost.run(1500);
        // the format, then each number in turn, then the result
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        listText = PanelSettingHost.rows(PanelSettingHost.open(menu, "Phone number"));
        assertTrue(listText.toString(), listText.contains("5550003"));
        assertTrue(listText.toString(), listText.contains("5550001"));
    }
}
