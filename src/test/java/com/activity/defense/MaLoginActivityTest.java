package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaLoginActivityTest {
    private static void assertListsDevices(Activity screen) {
        assertTrue(screen.getClass().getName(), screen instanceof MaMainActivity);
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Alarm panel"));
        assertTrue(listText.toString(), listText.contains("Door camera"));
    }

    @Test
    public void loginListsTheAccountsDevicesAndLogsInAutomaticallyNextTime() {
        assertListsDevices(AppHost.login("demo", "123456"));
        // a new start goes from the splash straight to the stored lists
        assertListsDevices(AppHost.launch());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Activity screen = AppHost.login("demo", "wrong");
        assertTrue(screen.getClass().getName(), screen instanceof MaLoginActivity);
        assertEquals(DeviceUtil.getCmdResultString("01"), ShadowToast.getTextOfLatestToast());
    }
}
