package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.AppHost;
import com.quarevex.MaAreaDevFragmentTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Glnk camera opens the IPC live video, whose settings button opens the camera's settings. */
@RunWith(RobolectricTestRunner.class)
public class MaIpcVideoActivityGlnkTest {

    @Test
    public void glnkCameraOpensIpcVideoAndItsSettings() {
        Activity main = AppHost.login("brand", "123456");
        ListView lv = main.findViewById(R.id.lv_area_dev);
        int s32Row = MaAreaDevFragmentTest.row(lv, "Glnk camera");
        assertTrue(s32Row >= 0);
        lv.performItemClick(null, s32Row, s32Row);
        Activity video = AppHost.run(2000);
        assertTrue(video.getClass().getName(), video instanceof MaIpcVideoActivity);
        assertEquals("100600000800001", ((MaIpcVideoActivity) video).getDevId());
        video.findViewById(R.id.btn_right).performClick();
        Activity settings = AppHost.run(2000);
        assertTrue(settings.getClass().getName(), settings instanceof MaSettingIpcActivity);
        assertEquals("100600000800001", settings.getIntent().getStringExtra("IT_DEV_ID"));
    }
}
