package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.AppHost;
import com.StandIns;
import com.activity.panel.PanelSettingHost;
import com.quarevex.MaAreaDevFragmentTest;
import com.sdspyalarmv2.R;
import com.util.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MaAddDeviceActivityTest {
    @Before
    public void playableMedia() {
        StandIns.playableMedia();
    }

    private static Activity submit(Activity screen, String strDevId, String strAlias) {
        ((EditText) screen.findViewById(R.id.et_dev_id)).setText(strDevId);
        ((EditText) screen.findViewById(R.id.et_dev_alias)).setText(strAlias);
        screen.findViewById(R.id.btn_right).performClick();
        return AppHost.run(3000);
    }

    @Test
    public void deviceTypedByIdIsAddedUnderItsAlias() {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.iv_more).performClick();
        AppHost.run(1000).findViewById(R.id.btn_right).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaAddDeviceActivity);

        // the main screen comes back (its list reloaded) rather than a second one
        screen = submit(screen, "100200000500001", "Garden camera");
        assertTrue(screen.getClass().getName(), screen == main);
        assertTrue(MaAreaDevFragmentTest.row((ListView) screen.findViewById(R.id.lv_area_dev), "Garden camera") >= 0);
    }

    @Test
    public void missingFieldsOrAnUnknownIdAddNothing() {
        AppHost.login("demo", "123456").findViewById(R.id.iv_more).performClick();
        AppHost.run(1000).findViewById(R.id.btn_right).performClick();
        Activity screen = AppHost.run(1000);

        assertTrue(submit(screen, "100200000500001", "") instanceof MaAddDeviceActivity);
        assertEquals("Enter the device ID and name", ShadowToast.getTextOfLatestToast());

        assertTrue(submit(screen, "999999999999999", "Nobody") instanceof MaAddDeviceActivity);
        assertEquals(DeviceUtil.getCmdResultString("03"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lanSearchListsTheDevicesInApModeAndFillsInThePickedOne() {
        AppHost.login("demo", "123456").findViewById(R.id.iv_more).performClick();
        AppHost.run(1000).findViewById(R.id.btn_right).performClick();
        Activity screen = AppHost.run(1000);
        screen.findViewById(R.id.btn_lan_search).performClick();
        Activity search = AppHost.run(1000);
        assertTrue(search.getClass().getName(), search instanceof MaLanSearchActivity);
        // the new camera and the new Wi-Fi panel are in AP mode, the account's devices are not
        assertEquals(Arrays.asList("100200000500001", "100100001200001"), PanelSettingHost.rows(search));

        PanelSettingHost.clickRow((ListView) search.findViewById(R.id.lv_list), "100100001200001");
        assertTrue(AppHost.run(500) == screen);
        assertEquals("100100001200001", ((EditText) screen.findViewById(R.id.et_dev_id)).getText().toString());
    }
}
