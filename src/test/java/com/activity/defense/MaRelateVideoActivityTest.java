package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaRelateVideoActivityTest {
    private static void collect(View view, List<VideoBaseView> list) {
        if (view instanceof VideoBaseView) {
            list.add((VideoBaseView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }

    @Test
    public void playsTheCameraLinkedToThePanel() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        panel.findViewById(R.id.btn_video).performClick();
        Activity video = AppHost.run(3000);
        assertTrue(video.getClass().getName(), video instanceof MaRelateVideoActivity);
        assertFalse(video.isFinishing());
        // one channel linked (the door camera's CH1); play starts it
        assertTrue(AppHost.texts(video).contains("CH1"));
        List<VideoBaseView> list = new ArrayList<>();
        collect(video.getWindow().getDecorView(), list);
        assertEquals(1, list.size());
        video.findViewById(R.id.btn_stop).performClick();
        AppHost.run(1000);
        assertTrue(list.get(0).isPlay());
    }
}
