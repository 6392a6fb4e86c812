package com.activity.defense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaAlarmVideoActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, whose texts take their measured widths
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void armingWithTheDoorOpenPopsUpTheZonesCamera() {
        Activity panel = MaDeviceAlarmDialogActivityTest.loginAndOpenPanel();
        // zone 1 is open and linked to the door camera (channel 1)
        panel.findViewById(R.id.ll_leaveDefense).performClick();
        Activity top = AppHost.runUntil(() -> AppHost.top() instanceof MaAlarmVideoActivity
                && AppHost.texts(AppHost.top()).contains("CH1"));
        assertTrue(top.getClass().getName(), top instanceof MaAlarmVideoActivity);
        List<String> listText = AppHost.texts(top);
        assertTrue(listText.toString(), listText.contains("Alarm panel"));
        assertTrue(listText.toString(), listText.contains("Perimeter alarm"));
        assertTrue(listText.toString(), listText.contains("CH1"));

        // the picture on screen; a tap on it shows its control bar, whose stop stops it
        MaVideoActivityTest.assertOnScreen(top.findViewById(R.id.layout_video));
        VideoBaseView picture = MaVideoActivityTest.pictures(top.findViewById(R.id.layout_video)).get(0);
        MaVideoActivityTest.tapPicture(picture);
        AppHost.run(300);
        assertTrue(picture.isPlay() && top.findViewById(R.id.layout_video_ctrl).isShown());
        MaVideoActivityTest.assertWordsWhole(top.findViewById(R.id.layout_video_ctrl), top.findViewById(R.id.rg_fragmentCtrl));
        AppHost.tap(top.findViewById(R.id.btn_stop));
        assertFalse(picture.isPlay());
        MaVideoActivityTest.openTalkPage(top, 1);
        MaVideoActivityTest.talk(top);
    }
}
