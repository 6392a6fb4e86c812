package com.activity.panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingCtrlPwdActivityTest {
    @Test
    public void changeTheSecondOperatorPassword() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity pwd = PanelSettingHost.open(menu, "Control password");
        assertEquals("[Password 1, ******, Password 2, ******]", PanelSettingHost.rows(pwd).toString());
        PanelSettingHost.edit(pwd, "Password 2", "1234");
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        pwd = PanelSettingHost.open(menu, "Control password");
        assertEquals("[Password 1, ******, Password 2, ****]", PanelSettingHost.rows(pwd).toString());
    }
}
