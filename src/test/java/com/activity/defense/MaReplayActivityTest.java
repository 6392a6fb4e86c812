package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.FishView;
import com.view.RealView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaReplayActivityTest {
    @Test
    public void replayShowsTheDaysRecordingsAndPlaysThem() {
        Activity video = MaVideoActivityTest.open("101100000700001");
        MaVideoActivityTest.tapPage(video, 1);
        AppHost.tap(video.findViewById(R.id.btn_replay));
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaReplayActivity);
        // the device's recordings of the day fill the time bar
        Object timeLine = ReflectionHelpers.getField(screen, "m_stReplayTimeLine");
        List<?> listTime = ReflectionHelpers.callInstanceMethod(timeLine, "getListTime");
        assertEquals(1, listTime.size());

        RealView realView = ReflectionHelpers.getField(screen, "m_realView");
        AppHost.tap(screen.findViewById(R.id.btn_ctrl));
        assertTrue(realView.isPlay());
        AppHost.tap(screen.findViewById(R.id.btn_ctrl));
        assertFalse(realView.isPlay());

        // Scale steps the time bar's span (1 h to 6 h)
        View timeBar = screen.findViewById(R.id.tbv_time);
        assertEquals(0, (int) ReflectionHelpers.getField(timeBar, "m_s32ScaleIndex"));
        AppHost.tap(screen.findViewById(R.id.btn_shot));
        assertEquals(1, (int) ReflectionHelpers.getField(timeBar, "m_s32ScaleIndex"));
    }

    @Test
    public void fishEyeReplayTakesATapOnTheVideoBeforeItPlays() {
        Activity camera = MaSmartGatewayActivityTest.openDevice("friend", "654321", "100300000900001");
        Activity screen = MaSettingIpcActivityTest.openRow(AppHost.tap(camera.findViewById(R.id.btn_right)), R.string.video_replay);
        assertTrue(screen.getClass().getName(), screen instanceof MaFishEyeReplayActivity);
        // a tap on the picture, beside its play button, before any recording plays: the screen stays
        FishView fishView = ReflectionHelpers.getField(screen, "m_fishView");
        long lNow = SystemClock.uptimeMillis();
        AppHost.touch(fishView, MotionEvent.ACTION_DOWN, 5, 5, lNow);
        AppHost.touch(fishView, MotionEvent.ACTION_UP, 5, 5, lNow + 50);
        assertFalse(fishView.isPlay());
        assertSame(screen, AppHost.run(300));
    }
}
