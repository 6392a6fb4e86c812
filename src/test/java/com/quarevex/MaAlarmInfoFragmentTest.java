package com.quarevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.AppHost;
import com.activity.defense.MaDeviceAlarmDialogActivityTest;
import com.activity.defense.MaFortune3SceneActivityTest;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaAlarmInfoFragmentTest {

    @Test
    public void alarmTabListsTheLastDaysAlarmsAndOpensOne() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        MaDeviceAlarmDialogActivityTest.sendSos(panel).findViewById(R.id.btn_negative).performClick();
        panel.finish();
        Activity main = AppHost.run(1000);
        assertTrue(main.getClass().getName(), main instanceof MaMainActivity);

        AppHost.tap(main.findViewById(R.id.rb_alarm_info));
        String strRow = "Alarm panel:  Emergency alarm from the app";
        main = AppHost.runUntil(() -> AppHost.texts(AppHost.top()).contains(strRow));
        ListView list = (ListView) main.findViewById(R.id.lv_list);
        // the alarm of a moment ago; the stored one of months ago is outside the last day
        List<String> listText = AppHost.texts(main);
        assertTrue(listText.toString(), listText.contains(strRow));
        assertFalse(listText.toString(), listText.toString().contains("(1130)"));
        // a row names its device once, with no placeholder id
        assertFalse(listText.toString(), listText.contains(main.getString(R.string.all_dev_id)));

        AppHost.tap(list.getChildAt(0));
        Activity details = AppHost.run(1000);
        assertTrue(details.getClass().getName(), details instanceof MaSingleAlarmInfoActivity);
        assertTrue(AppHost.texts(details).toString(), AppHost.texts(details).contains("Emergency alarm from the app"));
    }

    /** Taps the view and chooses the date at 21:15 in the time dialog it opens. */
    private static void chooseTime(Dialog search, int s32View, int s32Year, int s32Month, int s32Day) {
        Dialog dialog = MaFortune3SceneActivityTest.chooseTime(search.findViewById(s32View));
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(s32Year, s32Month, s32Day);
        dialog.findViewById(R.id.btn_confirm_time).performClick();
    }

    @Test
    public void searchListsTheAlarmsBetweenTheTimesChosen() {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.rb_alarm_info).performClick();
        AppHost.run(1000);
        AppHost.tap(main.findViewById(R.id.iv_more));
        Dialog search = ShadowDialog.getLatestDialog();
        chooseTime(search, R.id.btn_set_start_time, 2025, 11, 31);
        chooseTime(search, R.id.btn_set_end_time, 2026, 0, 1);
        String strStart = ((EditText) search.findViewById(R.id.et_start_time)).getText().toString();
        String strEnd = ((EditText) search.findViewById(R.id.et_end_time)).getText().toString();
        assertTrue(strStart, strStart.startsWith("2025-12-31 21:15:"));
        assertTrue(strEnd, strEnd.startsWith("2026-01-01 21:15:"));
        search.findViewById(R.id.btn_confirm).performClick();
        // the stored alarm of that day (not of the last day) is listed
        List<String> listText = AppHost.texts(AppHost.run(1000));
        assertTrue(listText.toString(), listText.toString().contains("(1130)"));
    }
}
