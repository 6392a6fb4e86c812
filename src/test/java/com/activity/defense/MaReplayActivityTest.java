package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.AppHost;
import com.sdspyalarmv2.R;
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
        RadioGroup rg = video.findViewById(R.id.rg_fragmentCtrl);
        rg.check(rg.getChildAt(1).getId());
        AppHost.run(300);
        video.findViewById(R.id.btn_replay).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaReplayActivity);
        // the device's recordings of the day fill the time bar
        Object timeLine = ReflectionHelpers.getField(screen, "m_stReplayTimeLine");
        List<?> listTime = ReflectionHelpers.callInstanceMethod(timeLine, "getListTime");
        assertEquals(1, listTime.size());

        RealView realView = ReflectionHelpers.getField(screen, "m_realView");
        screen.findViewById(R.id.btn_ctrl).performClick();
        AppHost.run(300);
        assertTrue(realView.isPlay());
        screen.findViewById(R.id.btn_ctrl).performClick();
        AppHost.run(300);
        assertFalse(realView.isPlay());
    }
}
