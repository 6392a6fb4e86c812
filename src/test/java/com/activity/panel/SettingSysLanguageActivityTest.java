package com.activity.panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingSysLanguageActivityTest {
    private static int marked(Activity screen, int s32Row) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_settings);
        return lv.getChildAt(s32Row).findViewById(R.id.iv_select).getVisibility();
    }

    @Test
    public void chooseThePanelsLanguage() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity lang = PanelSettingHost.open(menu, "Language");
        assertEquals("[English, Español]", PanelSettingHost.rows(lang).toString());
        assertEquals(View.VISIBLE, marked(lang, 0));
        PanelSettingHost.open(lang, "Español");
        lang.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        lang = PanelSettingHost.open(menu, "Language");
        assertEquals(View.GONE, marked(lang, 0));
        assertEquals(View.VISIBLE, marked(lang, 1));
    }
}
