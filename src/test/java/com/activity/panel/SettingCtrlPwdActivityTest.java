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

    @Test
    public void listsPasswordsBeyondTheFirstPage() {
        Activity menu = PanelSettingHost.openSettings("hosts", "GSM panel", "123456");
        Activity pwd = PanelSettingHost.open(menu, "Control password");
        PanelSettingHost.await(() -> PanelSettingHost.rows(pwd).size() >= 8);
        assertEquals("[Password 1, ******, Password 2, ******, Password 3, ******, Password 4, ******]",
                PanelSettingHost.rows(pwd).toString());
    }
}
