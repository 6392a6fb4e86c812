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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTimeServerActivityTest {
    @Test
    public void switchingTheTimeServerOnShowsItsServerAndZone() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity time = PanelSettingHost.open(menu, "Time");
        List<String> listText = PanelSettingHost.rows(time);
        assertFalse(listText.toString(), listText.contains("pool.ntp.org"));
        assertTrue(listText.toString(), listText.contains("2026.01.01.08.00.00"));
        SlipButton sbtn = (SlipButton) ((ListView) time.findViewById(R.id.lv_setting_system)).getChildAt(0)
                .findViewById(R.id.sbtn_switch);
        long lNow = SystemClock.uptimeMillis();
        sbtn.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sbtn.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.run(300);
        listText = PanelSettingHost.rows(time);
        assertTrue(listText.toString(), listText.contains("pool.ntp.org") && listText.contains("GMT+08:00"));
        time.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        listText = PanelSettingHost.rows(PanelSettingHost.open(menu, "Time"));
        assertTrue(listText.toString(), listText.contains("pool.ntp.org") && listText.contains("GMT+08:00"));
    }
}
