package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaB2cIndex7688NewActivityTest {
    private static String defense(Activity panel) {
        return ((TextView) panel.findViewById(R.id.tv_defense)).getText().toString();
    }

    @Test
    public void armsTheSelectedAreaOnly() {
        Activity panel = AppHost.openDevice(AppHost.login("hosts", "123456"), "Max panel");
        assertTrue(panel.getClass().getName(), panel instanceof MaB2cIndex7688NewActivity);
        assertTrue(AppHost.texts(panel).contains("21℃"));
        // area 1 is selected first; area 2 is at stay; area 4 is not reported: unknown
        assertEquals(panel.getString(R.string.all_status_disarm), defense(panel));
        panel.findViewById(R.id.ibtn_area_2).performClick();
        assertEquals(panel.getString(R.string.all_status_stay), defense(panel));
        panel.findViewById(R.id.ibtn_area_4).performClick();
        assertEquals(panel.getString(R.string.all_state_unknow), defense(panel));

        // Clear leaves area 2 at stay; arming area 1 is reported: the areas are read again at once
        panel.findViewById(R.id.ibtn_area_2).performClick();
        panel.findViewById(R.id.btn_clearAlarm).performClick();
        AppHost.run(1000);
        assertEquals(panel.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.ibtn_area_1).performClick();
        panel.findViewById(R.id.ll_leaveDefense).performClick();
        String strArm = panel.getString(R.string.all_status_arm);
        AppHost.runUntil(() -> strArm.equals(defense(panel)));
        assertEquals(strArm, defense(panel));
        panel.findViewById(R.id.ibtn_area_2).performClick();
        assertEquals(panel.getString(R.string.all_status_stay), defense(panel));
    }
}
