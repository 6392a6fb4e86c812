package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostCtrlNewActivityTest {
    private static int volume(Activity host) {
        return ((ProgressBar) host.findViewById(R.id.pb_volume_progress)).getProgress();
    }

    @Test
    public void readsThePlayerTurnsTheVolumeUpAndArms() {
        Activity host = AppHost.openDevice(AppHost.login("hosts", "123456"), "HiFi host");
        assertTrue(host.getClass().getName(), host instanceof MaHiFiHostCtrlNewActivity);
        assertEquals(10, volume(host));

        host.findViewById(R.id.ibtn_add_volume).performClick();
        AppHost.run(1000);
        host.findViewById(R.id.ll_arm).performClick();
        AppHost.run(1000);
        assertEquals(host.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertEquals(host.getString(R.string.all_status_arm),
                ((TextView) host.findViewById(R.id.tv_defense)).getText().toString());

        // the host's status read again holds the new volume
        host.onBackPressed();
        host = AppHost.openDevice(AppHost.run(500), "HiFi host");
        assertEquals(11, volume(host));
    }
}
