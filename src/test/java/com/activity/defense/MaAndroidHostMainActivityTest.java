package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaAndroidHostMainActivityTest {
    @Test
    public void armsTheHostAndListsItsAreasAndDevices() {
        Activity screen = MaSmartGatewayActivityTest.openDevice("friend", "654321", "1010-000008-00001");
        assertTrue(screen.getClass().getName(), screen instanceof MaAndroidHostMainActivity);
        MaAndroidHostMainActivity main = (MaAndroidHostMainActivity) screen;
        // the host runs no ActivityGroup tab content: each tab's screen is started here with the
        // device data the tab gives it
        Intent intent = new Intent().putExtra("IT_HMDATA", main.getIntent().getSerializableExtra("IT_HMDATA"));
        Activity home = Robolectric.buildActivity(MaAndroidHostHomeActivity.class, intent).setup().get();
        ShadowToast.reset();
        home.findViewById(R.id.ll_arm).performClick();
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        // the smart-home tab asks the host for its areas and then their devices
        Activity smartHome = Robolectric.buildActivity(MaAndroidHostSmartHomeActivity.class, intent).setup().get();
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(smartHome, "Lounge"));
        // choosing the area shows its devices
        AppHost.runUntil(() -> {
            ((AdapterView<?>) smartHome.findViewById(R.id.hls_area)).performItemClick(null, 0, 0);
            AppHost.run(100);
            return AppHost.texts(smartHome).contains("D01");
        });
        List<String> listText = AppHost.texts(smartHome);
        assertTrue(listText.toString(), listText.contains("Lounge") && listText.contains("D01"));
    }
}
