package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaAlarmVideoActivityTest {

    @Test
    public void armingWithTheDoorOpenPopsUpTheZonesCamera() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        // zone 1 is open and linked to the door camera (channel 1)
        panel.findViewById(R.id.ll_leaveDefense).performClick();
        Activity top = AppHost.runUntil(() -> AppHost.top() instanceof MaAlarmVideoActivity
                && AppHost.texts(AppHost.top()).contains("CH1"));
        assertTrue(top.getClass().getName(), top instanceof MaAlarmVideoActivity);
        List<String> listText = AppHost.texts(top);
        assertTrue(listText.toString(), listText.contains("Alarm panel"));
        assertTrue(listText.toString(), listText.contains("Perimeter alarm"));
        assertTrue(listText.toString(), listText.contains("CH1"));
    }
}
