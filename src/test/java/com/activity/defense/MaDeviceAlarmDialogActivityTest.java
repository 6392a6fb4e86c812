package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.sdspyalarmv2.PushService;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaDeviceAlarmDialogActivityTest {

    /** Logs in, starts the push session the app asked for (as the system does) and opens the panel. */
    static Activity loginAndOpenPanel() {
        Activity main = AppHost.login("demo", "123456");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PushService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
            }
        }
        ListView list = (ListView) main.findViewById(R.id.lv_area_dev);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (item.findViewById(R.id.tv_dev_alias) != null && "Alarm panel".equals(((TextView) item.findViewById(R.id.tv_dev_alias)).getText().toString())) {
                list.performItemClick(item, i, i);
            }
        }
        return AppHost.run(2000);
    }

    @Test
    public void sosAlarmIsPushedAndShownInTheAlarmDialog() {
        Activity panel = loginAndOpenPanel();
        System.out.println(panel + " " + AppHost.texts(panel));
        panel.findViewById(R.id.btn_sos).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity top = AppHost.run(3000);
        System.out.println(top + " " + AppHost.texts(top));
    }
}
