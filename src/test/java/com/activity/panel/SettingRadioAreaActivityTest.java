package com.activity.panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingRadioAreaActivityTest {
    private static int marked(Activity screen, int s32Row) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_settings);
        return lv.getChildAt(s32Row).findViewById(R.id.iv_select).getVisibility();
    }

    @Test
    public void chooseTheHiFiRadiosArea() {
        Activity menu = PanelSettingHost.open(PanelSettingHost.openSettings("HiFi panel"), "System");
        Activity area = PanelSettingHost.open(menu, "Area");
        assertEquals("[China, Europe, Japan]", PanelSettingHost.rows(area).toString());
        assertEquals(View.VISIBLE, marked(area, 1));
        PanelSettingHost.open(area, "Japan");
        area.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        area = PanelSettingHost.open(menu, "Area");
        assertEquals(View.GONE, marked(area, 1));
        assertEquals(View.VISIBLE, marked(area, 2));
    }
}
