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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {
    @Test
    public void listsThePanelsWholeLogPageByPageNewestFirst() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        // arming with the front door open sets off zone 1
        panel.findViewById(R.id.ll_leaveDefense).performClick();
        AppHost.run(1000);
        panel.findViewById(R.id.btn_alarm_log).performClick();
        Activity log = AppHost.run(2000);
        assertTrue(log.getClass().getName(), log instanceof SettingPanelLogActivity);
        // six entries, in pages of three: the panel's two events of now before its older ones
        assertEquals(6, ((ListView) log.findViewById(R.id.lv_list)).getAdapter().getCount());
        String strNow = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        List<String> listLog = AppHost.texts(log).stream().filter(s -> s.matches("\\d{4}-\\d\\d-\\d\\d .*"))
                .collect(Collectors.toList());
        assertTrue(listLog.toString(), listLog.get(0).startsWith(strNow) && listLog.get(0).endsWith(" Zone 1 alarm"));
        assertTrue(listLog.toString(), listLog.get(1).startsWith(strNow) && listLog.get(1).endsWith(" Arm by app"));
        assertEquals("2026-01-04 07:30 Disarm by app", listLog.get(2));
    }
}
