package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayActivityTest {
    /** Logs in and taps the device; returns its screen. */
    public static Activity openDevice(String strAccount, String strPassword, String strDevId) {
        return AppHost.openDevice(AppHost.login(strAccount, strPassword), strDevId);
    }

    public static BooleanSupplier toastIs(String strText) {
        return () -> strText.equals(ShadowToast.getTextOfLatestToast());
    }

    public static BooleanSupplier shows(Activity screen, String strText) {
        return () -> AppHost.texts(screen).contains(strText);
    }

    @Test
    public void showsEndpointsAndSwitchesOne() {
        Activity screen = openDevice("demo", "123456", "100800000400001");
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartGatewayActivity);
        AppHost.runUntil(shows(screen, "门磁"));
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("无线开关"));
        assertTrue(listText.toString(), listText.contains("门磁"));
        // the switch endpoint is switched by its id; the gateway finds it and answers Status 0
        ((GridView) screen.findViewById(R.id.gv_dev)).performItemClick(null, 0, 0);
        AppHost.runUntil(toastIs(screen.getString(R.string.all_ctrl_success)));
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }

    /** Whether the gateway's switch endpoint is on (the stand-in keeps it as Onf). */
    private static boolean switchIsOn() throws Exception {
        Class<?> cls = Class.forName("com.seldeto.api.NcServer");
        Method getInstance = cls.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Method json = cls.getDeclaredMethod("json", String.class, String.class, boolean.class);
        json.setAccessible(true);
        org.json.JSONObject gw = (org.json.JSONObject) json.invoke(getInstance.invoke(null), "100800000400001", "Gw", false);
        return gw.getJSONArray("Devs").getJSONObject(0).getJSONArray("Eps").getJSONObject(0).optBoolean("Onf");
    }

    @Test
    public void aSecondTapSwitchesTheEndpointOff() throws Exception {
        Activity screen = openDevice("demo", "123456", "100800000400001");
        AppHost.runUntil(shows(screen, "无线开关"));
        GridView gvDev = (GridView) screen.findViewById(R.id.gv_dev);
        gvDev.performItemClick(null, 0, 0);
        AppHost.runUntil(toastIs(screen.getString(R.string.all_ctrl_success)));
        assertTrue(switchIsOn());
        ShadowToast.reset();
        gvDev.performItemClick(null, 0, 0);
        AppHost.runUntil(toastIs(screen.getString(R.string.all_ctrl_success)));
        assertTrue(!switchIsOn());
    }

    @Test
    public void statusLineShowsTheChosenMode() {
        Activity screen = AppHost.openDevice(AppHost.login("demo", "123456"), "100800000400001");
        TextView tvStatus = (TextView) screen.findViewById(R.id.tv_status);
        assertEquals(screen.getString(R.string.all_state_unknow), tvStatus.getText().toString());
        // the gateway reports its new mode as a panel its arm state
        screen.findViewById(R.id.ll_arm).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_system_arm), tvStatus.getText().toString());
        screen.findViewById(R.id.ll_disarm).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_system_disarm), tvStatus.getText().toString());
    }
}
