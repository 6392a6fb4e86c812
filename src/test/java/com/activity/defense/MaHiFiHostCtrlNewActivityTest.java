package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostCtrlNewActivityTest {
    private static int volume(Activity host) {
        return ((ProgressBar) host.findViewById(R.id.pb_volume_progress)).getProgress();
    }

    @After
    public void stopPush() {
        new MaDeviceAlarmDialogActivityTest().stopPush();
    }

    @Test
    public void readsThePlayerTurnsTheVolumeUpAndArms() {
        Activity host = AppHost.openDevice(MaDeviceAlarmDialogActivityTest.loginWithPush("hosts", "123456"), "HiFi host");
        assertTrue(host.getClass().getName(), host instanceof MaHiFiHostCtrlNewActivity);
        assertEquals(10, volume(host));

        // the host reports its player state after the key: the new volume shows at once
        host.findViewById(R.id.ibtn_add_volume).performClick();
        AppHost.runUntil(() -> volume(host) == 11);
        assertEquals(11, volume(host));

        host.findViewById(R.id.ll_arm).performClick();
        AppHost.run(1000);
        assertEquals(host.getString(R.string.all_status_arm),
                ((TextView) host.findViewById(R.id.tv_defense)).getText().toString());
    }
}
