package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.sdspyalarmv2.PushService;
import com.sdspyalarmv2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class MaDeviceAlarmDialogActivityTest {
    private static ServiceController<PushService> s_push;

    /** Logs in as demo and runs the push service the app started (the system's part). */
    public static Activity loginWithPush() {
        return loginWithPush("demo", "123456");
    }

    public static Activity loginWithPush(String strAccount, String strPassword) {
        Activity main = AppHost.login(strAccount, strPassword);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
                s_push = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
            }
        }
        return main;
    }

    public static Activity loginAndOpenPanel() {
        return AppHost.openDevice(loginWithPush(), "Alarm panel");
    }

    /** Ends the push session, so that no later test gets its pushes. */
    @After
    public void stopPush() {
        if (s_push != null) {
            s_push.destroy();
            s_push = null;
        }
    }

    /** The panel's SOS button, confirmed: an emergency alarm the server pushes back to the account. */
    public static Activity sendSos(Activity panel) {
        panel.findViewById(R.id.btn_sos).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.runUntil(() -> AppHost.top() instanceof MaDeviceAlarmDialogActivity);
    }

    @Test
    public void viewOpensTheAlarmingDevice() {
        Activity panel = loginAndOpenPanel();
        Activity dialog = sendSos(panel);
        assertTrue(dialog.getClass().getName(), dialog instanceof MaDeviceAlarmDialogActivity);
        assertTrue(AppHost.texts(dialog).toString(), AppHost.texts(dialog).contains("Alarm panel"));

        dialog.findViewById(R.id.btn_positive).performClick();
        Activity top = AppHost.runUntil(() -> AppHost.top() instanceof MaB2cIndexNewActivity && AppHost.top() != panel);
        // the main screen opens again and goes on to the alarming device: a new panel screen
        assertTrue(top.getClass().getName(), top instanceof MaB2cIndexNewActivity);
        assertNotSame(panel, top);
        assertEquals("100100000100001", ((TextView) top.findViewById(R.id.tv_dev_id)).getText().toString());
    }
}
