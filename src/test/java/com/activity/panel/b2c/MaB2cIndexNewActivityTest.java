package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaDeviceAlarmDialogActivityTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaB2cIndexNewActivityTest {
    private static String defense(Activity panel) {
        return ((TextView) panel.findViewById(R.id.tv_defense)).getText().toString();
    }

    @Test
    public void armAwayIsSentToThePanelAndShownAgainAfterANewLogin() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        assertTrue(panel.getClass().getName(), panel instanceof MaB2cIndexNewActivity);
        List<String> listText = AppHost.texts(panel);
        assertTrue(listText.toString(), listText.contains("24℃"));

        // the waiting sign shows only while the request runs
        View vLoading = panel.findViewById(R.id.iv_loading);
        assertFalse(vLoading.isShown());
        panel.findViewById(R.id.ll_leaveDefense).performClick();
        assertTrue(vLoading.isShown());
        // the panel's new state comes back as a push too
        AppHost.runUntil(() -> ShadowToast.showedToast("Alarm panel   Arm"));
        assertFalse(vLoading.isShown());
        assertTrue(ShadowToast.showedToast(panel.getString(R.string.all_ctrl_success)));
        // with the door zone open the alarm's video pops up (MaAlarmVideoActivityTest): back closes it
        AppHost.runUntil(() -> AppHost.top() instanceof MaAlarmVideoActivity)
                .onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(panel.getString(R.string.all_status_arm), defense(panel));
        // stay is refused while armed away: no request, the state stays
        panel.findViewById(R.id.ll_stayDefense).performClick();
        AppHost.run(1000);
        assertEquals(panel.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(panel.getString(R.string.all_status_arm), defense(panel));

        // the server's device list now holds the armed state
        panel.findViewById(R.id.iv_back).performClick();
        Activity main = AppHost.refresh(AppHost.run(500));
        panel = AppHost.openDevice(main, "Alarm panel");
        assertEquals(panel.getString(R.string.all_status_arm), defense(panel));
    }

    @Test
    public void oldPanelArmsThroughTheServerAndSendsSosAsAnAppAlarm() {
        Activity main = AppHost.login("hosts", "123456");
        Activity panel = AppHost.openDevice(main, "Old panel");
        assertEquals(panel.getString(R.string.all_status_disarm), defense(panel));
        panel.findViewById(R.id.ll_stayDefense).performClick();
        AppHost.run(1000);
        assertTrue(ShadowToast.showedToast(panel.getString(R.string.all_ctrl_success)));
        assertEquals(panel.getString(R.string.all_status_stay), defense(panel));

        // the alarm comes back as a push: the alarm dialog
        MaDeviceAlarmDialogActivityTest.sendSos(panel).findViewById(R.id.btn_negative).performClick();
        assertTrue(ShadowToast.showedToast(panel.getString(R.string.all_ctrl_success)));

        // the server keeps the old panel's stay (sent as 1) as the list's stay state (2)
        panel.findViewById(R.id.iv_back).performClick();
        panel = AppHost.openDevice(AppHost.refresh(AppHost.run(500)), "Old panel");
        assertEquals(panel.getString(R.string.all_status_stay), defense(panel));
    }

    @Test
    public void clearLeavesADisarmedPanelDisarmedWithoutAlarm() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        panel.findViewById(R.id.ll_cancelDefense).performClick();
        AppHost.run(1000);
        assertEquals(panel.getString(R.string.all_status_disarm), defense(panel));

        // the panel has a zone open: an arm event would set its alarm off; Clear reports none
        panel.findViewById(R.id.btn_clear).performClick();
        AppHost.run(2000);
        assertSame(panel, AppHost.top());
        assertEquals(panel.getString(R.string.all_status_disarm), defense(panel));
    }
}
