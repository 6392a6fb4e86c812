package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaLogAlarmActivityTest {

    /** Clicks the list row that shows the text; returns the screen then on top. */
    static Activity clickItem(Activity screen, int s32ListId, String strText) {
        ListView list = (ListView) screen.findViewById(s32ListId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            List<String> listText = new ArrayList<>();
            collect(item, listText);
            if (listText.contains(strText)) {
                list.performItemClick(item, i, i);
                return AppHost.run(2000);
            }
        }
        throw new AssertionError(strText + " not in " + AppHost.texts(screen));
    }

    private static void collect(View view, List<String> list) {
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }

    @Test
    public void alarmLogOfAChosenDayListsThatDaysAlarms() {
        Activity main = AppHost.login("demo", "123456");
        // the user allowed the microphone before (the NVR screen asks for it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity nvr = clickItem(main, R.id.lv_area_dev, "NVR");
        nvr.findViewById(R.id.btn_right).performClick();
        Activity log = clickItem(clickItem(AppHost.run(2000), R.id.lv_setting, "Device log"), R.id.lv_list, "Alarm log");
        assertTrue(log.getClass().getName(), log instanceof MaLogAlarmActivity);

        log.findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2026, 0, 1);
        dialog.findViewById(R.id.btn_ok).performClick();
        // that day's alarm only: not the next day's, nor the operation log
        List<String> listText = AppHost.texts(AppHost.runUntil(
                () -> AppHost.texts(AppHost.top()).contains("2026-01-01 08:00:00")));
        assertTrue(listText.toString(), listText.contains("2026-01-01 08:00:00"));
        assertTrue(listText.toString(), listText.contains("Alarm: Perimeter alarm"));
        assertEquals(listText.toString(), 1, ((ListView) log.findViewById(R.id.lv_list)).getAdapter().getCount()
                - ((ListView) log.findViewById(R.id.lv_list)).getFooterViewsCount());
    }
}
