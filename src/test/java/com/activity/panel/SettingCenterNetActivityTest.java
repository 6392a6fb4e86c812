package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingCenterNetActivityTest {
    private static SlipButton enableSwitch(Activity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_setting_system);
        return (SlipButton) lv.getChildAt(0).findViewById(R.id.sbtn_switch);
    }

    @Test
    public void enableReportingToTheCentreOnAnotherPort() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity centre = PanelSettingHost.open(menu, "Alarm center");
        Activity net = PanelSettingHost.open(centre, "Alarm center (network)");
        assertTrue(PanelSettingHost.rows(net).toString(), PanelSettingHost.rows(net).contains("7001"));
        long lNow = SystemClock.uptimeMillis();
        enableSwitch(net).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
        enableSwitch(net).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 1, 1, 0));
        PanelSettingHost.edit(net, "7001", "7002");
        net.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        net = PanelSettingHost.open(centre, "Alarm center (network)");
        List<String> listText = PanelSettingHost.rows(net);
        assertTrue(listText.toString(), listText.contains("7002") && listText.contains("10.1.2.3"));
        assertTrue(enableSwitch(net).isSelect());

        // the phone centre lists the panel's numbers; the relay centre keeps a new port
        PanelSettingHost.back();
        listText = PanelSettingHost.rows(PanelSettingHost.open(centre, "Alarm center (phone)"));
        assertTrue(listText.toString(), listText.contains("0001") && listText.contains("5551001"));
        PanelSettingHost.back();
        Activity relay = PanelSettingHost.edit(PanelSettingHost.open(centre, "Alarm center relay"), "7200", "7201");
        ShadowToast.reset();
        AppHost.tap(relay.findViewById(R.id.btn_right));
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        listText = PanelSettingHost.rows(PanelSettingHost.open(centre, "Alarm center relay"));
        assertTrue(listText.toString(), listText.contains("7201") && listText.contains("10.1.2.5"));
    }
}
