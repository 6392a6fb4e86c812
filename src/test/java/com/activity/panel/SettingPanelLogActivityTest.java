package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {
    @Test
    public void listsThePanelsWholeLogPageByPage() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        panel.findViewById(R.id.btn_alarm_log).performClick();
        Activity log = AppHost.run(2000);
        assertTrue(log.getClass().getName(), log instanceof SettingPanelLogActivity);
        // four entries, in pages of three
        assertEquals(4, ((ListView) log.findViewById(R.id.lv_list)).getAdapter().getCount());
        List<String> listText = AppHost.texts(log);
        assertTrue(listText.toString(), listText.contains("2026-01-04 07:30 Disarm by app"));
    }
}
