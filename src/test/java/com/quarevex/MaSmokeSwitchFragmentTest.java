package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.AppHost;
import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaSettingIpcActivityTest;
import com.activity.defense.SettingDeviceInfoActivity;
import com.sdspyalarmv2.R;
import com.activity.defense.MaSmartGatewayActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaSmokeSwitchFragmentTest {
    @Test
    public void findsTheSmokeSwitchAndSwitchesItOnAfterHoldAndTwoConfirmations() {
        // the fish-eye camera's page of its smoke-detector switch
        Activity screen = MaSmartGatewayActivityTest.openDevice("friend", "654321", "100300000900001");
        assertTrue(screen.getClass().getName(), screen instanceof MaFishEyeExActivity);
        screen.findViewById(R.id.btn_smoke_switch).performClick();
        AppHost.runUntil(MaSmartGatewayActivityTest.toastIs(screen.getString(R.string.setting_smoke_switch_get)));
        assertEquals("Smoke detector switch found", ShadowToast.getTextOfLatestToast());
        // held for the countdown, then confirmed twice
        long lNow = SystemClock.uptimeMillis();
        screen.findViewById(R.id.ll_ctrl).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.run(1500);
        // the first asks to control the linkage, which the second turns on
        assertEquals("Control the smoke detector linkage?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> screen.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast())
                || screen.getString(R.string.all_ctrl_fail).equals(ShadowToast.getTextOfLatestToast()));
        // the device switched its smoke switch (DevNo 3) on
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesTheSmokeSwitchOnAfterASettingWasOpenedAndLeft() {
        Activity screen = MaSmartGatewayActivityTest.openDevice("friend", "654321", "100300000900001");
        screen.findViewById(R.id.btn_smoke_switch).performClick();
        AppHost.runUntil(MaSmartGatewayActivityTest.toastIs(screen.getString(R.string.setting_smoke_switch_get)));
        // the device's information read in its settings, then back on the smoke switch page
        screen.findViewById(R.id.btn_right).performClick();
        Activity settings = AppHost.run(500);
        Activity info = MaSettingIpcActivityTest.openRow(settings, R.string.setting_dev_info);
        assertTrue(info.getClass().getName(), info instanceof SettingDeviceInfoActivity);
        info.finish();
        AppHost.run(300);
        settings.finish();
        assertEquals(screen, AppHost.run(300));
        long lNow = SystemClock.uptimeMillis();
        screen.findViewById(R.id.ll_ctrl).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.run(1500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the device's answer reaches the page: its result is shown
        AppHost.runUntil(MaSmartGatewayActivityTest.toastIs(screen.getString(R.string.all_ctrl_success)));
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }
}
