package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.database.MaDataBase;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaSettingDvrActivityTest {
    private static final String DVR = "101100000700001";

    /** Opens the DVR's settings and the row of the given title. */
    static Activity openSetting(int s32Title) {
        Activity video = MaVideoActivityTest.open(DVR);
        video.findViewById(R.id.btn_right).performClick();
        Activity settings = AppHost.run(500);
        assertTrue(settings.getClass().getName(), settings instanceof MaSettingDvrActivity);
        ListView lv = settings.findViewById(R.id.lv_setting);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (settings.getString(s32Title).equals(((StructEditItem) lv.getAdapter().getItem(i)).getTitle())) {
                lv.performItemClick(null, i, i);
                return AppHost.run(1000);
            }
        }
        throw new AssertionError("no row " + settings.getString(s32Title));
    }

    private static void tap(View view) {
        long s64Time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(s64Time, s64Time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(s64Time, s64Time, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void privacyRowTurnsThePrivacyModeOnAndOff() {
        Activity screen = openSetting(R.string.setting_privacy_function);
        assertTrue(screen.getClass().getName(), screen instanceof SettingPrivacyFunctionActivity);
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.setting_privacy_function)));
        assertFalse(new MaDataBase().isDevPrivacy(DVR));

        tap(screen.findViewById(R.id.sbtn_switch));
        screen.findViewById(R.id.btn_right).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new MaDataBase().isDevPrivacy(DVR));

        // and off again (the stand-in's state outlives the test)
        tap(screen.findViewById(R.id.sbtn_switch));
        screen.findViewById(R.id.btn_right).performClick();
        AppHost.run(1000);
        assertFalse(new MaDataBase().isDevPrivacy(DVR));
    }

    @Test
    public void alarmCentreRowShowsTheDvrsCentre() {
        Activity screen = openSetting(R.string.center_net_platform);
        assertTrue(screen.getClass().getName(), screen instanceof MaSettingCenterNetActivity);
        List<String> listText = PanelSettingHost.rows(screen);
        assertEquals("[Enable, Server address, 10.1.2.4, Server port, 7002, User account, 0002, Heartbeat (s), 30]", listText.toString());
        // a new address is saved on the DVR: the screen opened again reads it
        PanelSettingHost.edit(screen, "Server address", "10.1.2.9");
        screen.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        screen = PanelSettingHost.open(PanelSettingHost.back(), screen.getString(R.string.center_net_platform));
        assertTrue(PanelSettingHost.rows(screen).toString(), PanelSettingHost.rows(screen).contains("10.1.2.9"));
    }

    @Test
    public void searchRowListsTheCamerasOnTheDvrsNetwork() {
        Activity screen = openSetting(R.string.setting_search_device);
        assertTrue(screen.getClass().getName(), screen instanceof SettingChOnvifSearchActivity);
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.containsAll(Arrays.asList("192.168.1.108", "192.168.1.109")));
    }
}
