package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.tech.custom.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayActivityTest {
    /** Lets the app run until the check holds: the stand-ins answer on their own threads. */
    public static Activity runUntil(BooleanSupplier check) {
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
            AppHost.run(500);
        }
        return AppHost.top();
    }

    /** Logs in and taps the device (its tree node is named by its id); returns its screen. */
    public static Activity openDevice(String strAccount, String strPassword, String strDevId) {
        final Activity main = runUntil(loggedIn(AppHost.login(strAccount, strPassword)));
        ListView lv = (ListView) main.findViewById(R.id.lv_area_dev);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (strDevId.equals(((TreeNode) lv.getAdapter().getItem(i)).getName())) {
                lv.performItemClick(null, i, i);
                return runUntil(() -> AppHost.top() != main);
            }
        }
        throw new AssertionError(strDevId + " not in the list");
    }

    private static BooleanSupplier loggedIn(Activity screen) {
        return () -> AppHost.top() instanceof MaMainActivity
                && ((ListView) AppHost.top().findViewById(R.id.lv_area_dev)).getCount() > 0;
    }

    public static BooleanSupplier toastIs(String strText) {
        return () -> strText.equals(ShadowToast.getTextOfLatestToast());
    }

    public static BooleanSupplier shows(Activity screen, String strText) {
        return () -> AppHost.texts(screen).contains(strText);
    }

    @Test
    public void showsEndpointsAndSwitchesOne() {
        Activity screen = openDevice("demo", "123456", "1008-000004-00001");
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartGatewayActivity);
        runUntil(shows(screen, "门磁"));
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("无线开关"));
        assertTrue(listText.toString(), listText.contains("门磁"));
        // the switch endpoint is switched by its id; the gateway finds it and answers Status 0
        ((GridView) screen.findViewById(R.id.gv_dev)).performItemClick(null, 0, 0);
        runUntil(toastIs(screen.getString(R.string.all_ctrl_success)));
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }
}
