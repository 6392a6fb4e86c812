package com.quarevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.AppHost;
import com.activity.defense.MaDeviceAlarmDialogActivityTest;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.sdspyalarmv2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaAlarmInfoFragmentTest {

    @After
    public void stopPush() {
        new MaDeviceAlarmDialogActivityTest().stopPush();
    }

    @Test
    public void alarmTabListsTheLastDaysAlarmsAndOpensOne() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        MaDeviceAlarmDialogActivityTest.sendSos(panel).findViewById(R.id.btn_negative).performClick();
        panel.finish();
        Activity main = AppHost.run(1000);
        assertTrue(main.getClass().getName(), main instanceof MaMainActivity);

        main.findViewById(R.id.rb_alarm_info).performClick();
        String strRow = "Alarm panel:  Emergency alarm from the app";
        main = AppHost.runUntil(() -> AppHost.texts(AppHost.top()).contains(strRow));
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // the alarm of a moment ago; the stored one of months ago is outside the last day
        List<String> listText = AppHost.texts(main);
        assertTrue(listText.toString(), listText.contains(strRow));
        assertFalse(listText.toString(), listText.toString().contains("(1130)"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = AppHost.run(1000);
        assertTrue(details.getClass().getName(), details instanceof MaSingleAlarmInfoActivity);
        assertTrue(AppHost.texts(details).toString(), AppHost.texts(details).contains("Emergency alarm from the app"));
    }
}
