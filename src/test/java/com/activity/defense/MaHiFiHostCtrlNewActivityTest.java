package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostCtrlNewActivityTest {
    private static int icon(Activity host, int s32Id) {
        return shadowOf(((ImageView) host.findViewById(s32Id)).getDrawable()).getCreatedFromResId();
    }

    /** presses a key where its word shows: the screen takes one a second (wall clock) */
    private static void press(Activity host, String strWord) throws InterruptedException {
        Thread.sleep(1100);
        ArrayList<View> list = new ArrayList<>();
        host.getWindow().getDecorView().findViewsWithText(list, strWord, View.FIND_VIEWS_WITH_TEXT);
        AppHost.tap(list.get(0));
        AppHost.run(1000);
    }

    private static int volume(Activity host) {
        return ((ProgressBar) host.findViewById(R.id.pb_volume_progress)).getProgress();
    }

    @Test
    public void readsThePlayerSetsVolumeSourceAndEffectAndArms() throws Exception {
        Activity host = AppHost.openDevice(AppHost.login("hosts", "123456"), "HiFi host");
        assertTrue(host.getClass().getName(), host instanceof MaHiFiHostCtrlNewActivity);
        // no title of its own: the bar stays empty
        assertEquals("", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, volume(host));
        assertEquals(R.drawable.ic_usb_new, icon(host, R.id.ibtn_usb));

        // the host reports its player state after the key: the new volume shows at once
        host.findViewById(R.id.ibtn_add_volume).performClick();
        AppHost.runUntil(() -> volume(host) == 11);
        assertEquals(11, volume(host));
        // a source key and a sound-effect key: the host reports radio and 3D
        press(host, "Radio");
        press(host, "3D");
        AppHost.runUntil(() -> icon(host, R.id.ibtn_3d) == R.drawable.ic_3d_new);
        assertEquals(R.drawable.ic_usb_gray, icon(host, R.id.ibtn_usb));
        assertEquals(R.drawable.ic_radio_new, icon(host, R.id.ibtn_radio));
        assertEquals(R.drawable.ic_3d_new, icon(host, R.id.ibtn_3d));

        host.findViewById(R.id.ll_arm).performClick();
        AppHost.run(1000);
        assertEquals(host.getString(R.string.all_status_arm),
                ((TextView) host.findViewById(R.id.tv_defense)).getText().toString());
        // one back button: it closes the screen
        assertEquals(null, host.findViewById(R.id.ib_left));
        Thread.sleep(1100);
        AppHost.tap(host.findViewById(R.id.iv_back));
        assertTrue(host.isDestroyed());
    }
}
