package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaB2cIndex7688NewActivityTest {
    private static String defense(Activity panel) {
        return ((TextView) panel.findViewById(R.id.tv_defense)).getText().toString();
    }

    /** taps an area button where its word shows */
    private static void area(Activity panel, String strWord) {
        ArrayList<View> list = new ArrayList<>();
        panel.getWindow().getDecorView().findViewsWithText(list, strWord, View.FIND_VIEWS_WITH_TEXT);
        AppHost.tap(list.get(0));
    }

    @Test
    public void armsTheSelectedAreaOnly() {
        Activity panel = AppHost.openDevice(AppHost.login("hosts", "123456"), "Max panel");
        assertTrue(panel.getClass().getName(), panel instanceof MaB2cIndex7688NewActivity);
        assertTrue(AppHost.texts(panel).contains("21℃"));
        // area 1 is selected first; area 2 is at stay; area 4 is not reported: unknown
        assertEquals(panel.getString(R.string.all_status_disarm), defense(panel));
        area(panel, "Area 2");
        assertEquals(panel.getString(R.string.all_status_stay), defense(panel));
        area(panel, "Area 4");
        assertEquals(panel.getString(R.string.all_state_unknow), defense(panel));
        // the panel has no area 4: arming it is refused
        AppHost.tap(panel.findViewById(R.id.ll_leaveDefense));
        String strFail = panel.getString(R.string.all_ctrl_fail);
        AppHost.runUntil(() -> strFail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(strFail, ShadowToast.getTextOfLatestToast());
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

        // the panel's zone bypass list and its log
        AppHost.tap(panel.findViewById(R.id.btn_more));
        Activity bypass = AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bypass));
        AppHost.runUntil(() -> ((ListView) bypass.findViewById(R.id.lv_list)).getCount() > 1);
        assertEquals(2 + 1, ((ListView) bypass.findViewById(R.id.lv_list)).getCount()); // zones + footer
        bypass.finish();
        AppHost.run(500);
        AppHost.tap(panel.findViewById(R.id.btn_more));
        Activity log = AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_alarm_log));
        AppHost.runUntil(() -> AppHost.texts(log).contains("2026-01-05 08:10 Area 1 disarm by app"));
        assertTrue(AppHost.texts(log).toString(), AppHost.texts(log).contains("2026-01-05 08:10 Area 1 disarm by app"));
    }
}
