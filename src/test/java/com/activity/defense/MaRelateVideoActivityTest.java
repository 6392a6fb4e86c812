package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.GridView;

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
public class MaRelateVideoActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, whose texts take their measured widths
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playsTheCameraLinkedToThePanel() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        panel.findViewById(R.id.btn_video).performClick();
        Activity video = AppHost.run(3000);
        assertTrue(video.getClass().getName(), video instanceof MaRelateVideoActivity);
        assertFalse(video.isFinishing());
        // one channel linked (the door camera's CH1); play starts it
        assertTrue(AppHost.texts(video).contains("CH1"));
        // the first page (Arm) shows without a tap
        assertTrue(video.findViewById(R.id.ll_arm) != null && video.findViewById(R.id.ll_arm).isShown());
        List<VideoBaseView> list = MaVideoActivityTest.pictures(video.findViewById(R.id.layout_video));
        assertEquals(1, list.size());
        MaVideoActivityTest.assertOnScreen(video.findViewById(R.id.layout_video));
        // a tap on the picture plays it and shows its control bar, whose stop stops it
        MaVideoActivityTest.tapPicture(list.get(0));
        AppHost.run(1000);
        assertTrue(list.get(0).isPlay() && video.findViewById(R.id.layout_video_ctrl).isShown());
        MaVideoActivityTest.assertWordsWhole(video.findViewById(R.id.layout_video_ctrl), video.findViewById(R.id.rg_fragmentCtrl));
        AppHost.tap(video.findViewById(R.id.btn_stop));
        assertFalse(list.get(0).isPlay());
        // the Arm page shows its buttons
        MaVideoActivityTest.tapPage(video, 1);
        MaVideoActivityTest.tapPage(video, 0);
        assertTrue(video.findViewById(R.id.ll_arm).isShown());
        // no waiting sign while no request runs
        assertFalse(video.findViewById(R.id.iv_waiting).isShown());
        MaVideoActivityTest.openTalkPage(video, 2);
        MaVideoActivityTest.talk(video);
    }

    @Test
    public void titleBackClosesTheScreenWhenTheLinkedCameraListFails() {
        Activity main = AppHost.login("demo", "123456");
        // a device the account doesn't hold: the list request fails and no picture is built
        main.startActivity(new Intent(main, MaRelateVideoActivity.class).putExtra("IT_DEV_ID", "100900000900009"));
        Activity video = AppHost.run(3000);
        assertTrue(video.getClass().getName(), video instanceof MaRelateVideoActivity);
        assertFalse(video.isFinishing());
        video.findViewById(R.id.ib_left).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void channelPageListsTheLinkedChannelAndShowsAgainAfterRotating() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        panel.findViewById(R.id.btn_video).performClick();
        Activity video = AppHost.run(3000);
        // the channel page has a cell for the one linked channel
        MaVideoActivityTest.tapPage(video, 3);
        GridView gvCh = video.findViewById(R.id.gv_ch);
        assertEquals(1, gvCh.getChildCount());
        // turned to landscape and back, the control area shows again
        Configuration config = new Configuration(video.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        video.onConfigurationChanged(config);
        AppHost.run(300);
        assertFalse(video.findViewById(R.id.rg_fragmentCtrl).isShown());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        video.onConfigurationChanged(config);
        AppHost.run(300);
        assertTrue(video.findViewById(R.id.rg_fragmentCtrl).isShown() && gvCh.isShown());
    }
}
