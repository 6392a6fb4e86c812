package com.activity.defense;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaRecorderGoogleActivityTest {
    @Test
    public void oneKeyAlarmUploadsTheRecordedClip() {
        AppHost.login("demo", "123456").findViewById(R.id.bt_video_positioning_mode).performClick();
        Activity recorder = AppHost.run(1000);
        assertTrue(recorder.getClass().getName(), recorder instanceof MaRecorderGoogleActivity);
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.iv_start).performClick();
        AppHost.run(500);
        recorder.findViewById(R.id.iv_start).performClick();
        AppHost.run(500);

        recorder.findViewById(R.id.btn_upload).performClick();
        PanelSettingHost.awaitToast(recorder.getString(R.string.recorder_video_upload_video_success));
        assertTrue(recorder.isFinishing());
    }
}
