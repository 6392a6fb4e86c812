package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

@RunWith(RobolectricTestRunner.class)
public class SettingAlarmInfoActivityTest {
    private static SlipButton smsSwitch(Activity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_setting_system);
        return (SlipButton) lv.getChildAt(0).findViewById(R.id.sbtn_switch);
    }

    private static void tap(SlipButton sbtn) {
        long lNow = SystemClock.uptimeMillis();
        sbtn.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sbtn.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void sendAnEventBySms() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity events = PanelSettingHost.open(menu, "System");
        Activity event = PanelSettingHost.open(events, "Panic alarm");
        assertFalse(smsSwitch(event).isSelect());
        tap(smsSwitch(event));
        event.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        event = PanelSettingHost.open(events, "Panic alarm");
        assertTrue(smsSwitch(event).isSelect());
    }
}
