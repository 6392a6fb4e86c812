package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class MaDeviceAlarmDialogActivityTest {
    /** Logs in as demo (the app starts its push service) and opens the demo panel. */
    public static Activity loginAndOpenPanel() {
        return AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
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
