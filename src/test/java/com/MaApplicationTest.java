package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.AppHost;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MaDeviceAlarmDialogActivityTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaApplicationTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void alarmPushedWhileTheScreenIsOffNotifiesAndPopsUpTheDialog() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        Context app = RuntimeEnvironment.getApplication();
        // the user presses SOS and turns the screen off before the alarm comes back
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity top = MaDeviceAlarmDialogActivityTest.sendSos(panel);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(65296);
        assertEquals("Emergency alarm from the app", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Alarm panel"));
        assertTrue(top.getClass().getName(), top instanceof MaDeviceAlarmDialogActivity);
    }

    @Test
    public void alarmIsNeitherNotifiedNorShownWhileThePushSwitchIsOff() {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(500).findViewById(R.id.rl_push_switch).performClick();
        AppHost.run(2000).findViewById(R.id.rb_area_dev).performClick();
        Activity panel = AppHost.openDevice(AppHost.run(500), "Alarm panel");
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity top = MaDeviceAlarmDialogActivityTest.sendSos(panel);

        assertSame(panel, top);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void disarmReportUpdatesTheStateWithoutAnAlarmScreen() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        panel.findViewById(R.id.ll_cancelDefense).performClick();
        String strReport = "Alarm panel   " + app().getString(R.string.all_system_disarm);
        Activity top = AppHost.runUntil(() -> ShadowToast.showedToast(strReport));

        assertSame(panel, top);
        assertTrue(ShadowToast.showedToast(strReport));
    }
}
