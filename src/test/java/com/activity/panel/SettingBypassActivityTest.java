package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingBypassActivityTest {
    private static Activity openBypass(Activity panel) {
        panel.findViewById(R.id.btn_bypass).performClick();
        return AppHost.run(2000);
    }

    private static SlipButton zoneSwitch(Activity bypass, int s32Zone) {
        ListView lv = (ListView) bypass.findViewById(R.id.lv_list);
        return (SlipButton) lv.getChildAt(s32Zone).findViewById(R.id.sbtn_zone_bypass);
    }

    private static void tap(View view) {
        long s64Now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void bypassesAZoneOnThePanel() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        Activity bypass = openBypass(panel);
        assertTrue(bypass.getClass().getName(), bypass instanceof SettingBypassActivity);
        assertEquals(3 + 1, ((ListView) bypass.findViewById(R.id.lv_list)).getCount()); // zones + footer
        // the footer reads nothing while no more are loading
        assertFalse(AppHost.texts(bypass).toString(), AppHost.texts(bypass).toString().contains("Loadstate"));
        boolean bIsZone2Bypassed = zoneSwitch(bypass, 1).isSelect();
        boolean bIsZone1Bypassed = zoneSwitch(bypass, 0).isSelect();
        tap(zoneSwitch(bypass, 1));
        AppHost.run(1000);

        // the panel's zones read again: zone 2 changed, zone 1 not
        bypass.finish();
        bypass = openBypass(AppHost.run(500));
        assertEquals(!bIsZone2Bypassed, zoneSwitch(bypass, 1).isSelect());
        assertEquals(bIsZone1Bypassed, zoneSwitch(bypass, 0).isSelect());
    }
}
