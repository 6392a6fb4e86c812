package com.activity.gaosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.StandIns;
import com.activity.defense.MaSettingIpcActivity;
import com.activity.defense.MaVideoActivityTest;
import com.sdspyalarmv2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GsS2ActivityTest {

    @After
    public void resetServer() {
        StandIns.resetServer();
    }

    private static Activity open(Activity main) {
        return AppHost.openDevice(main, "Gaosi S2");
    }

    @Test
    public void channelsListedAndArmReachesTheServer() {
        Activity screen = open(AppHost.login("brand", "123456"));
        assertTrue(screen.getClass().getName(), screen instanceof GsS2Activity);
        assertTrue(AppHost.texts(screen).contains("Front"));
        screen.findViewById(R.id.ll_arm).performClick();
        AppHost.run(3000);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.all_ctrl_success)));
        assertEquals(R.drawable.index_safety_defense_big, shownIcon(screen, R.id.iv_arm));

        // the device list of the next start (logged in again by itself) holds the armed state
        Activity again = open(AppHost.launch());
        assertEquals(R.drawable.index_safety_defense_big, shownIcon(again, R.id.iv_arm));
        assertEquals(R.drawable.index_safety_cancel, shownIcon(again, R.id.iv_disarm));
    }

    @Test
    public void channelRowOpensItsVideoAndSettings() {
        Activity screen = open(AppHost.login("brand", "123456"));
        ListView lvCamera = screen.findViewById(R.id.lv_setting_system);
        // the row's settings button, tapped where its word shows
        ArrayList<View> list = new ArrayList<>();
        lvCamera.getChildAt(0).findViewsWithText(list, "Settings", View.FIND_VIEWS_WITH_TEXT);
        Activity settings = AppHost.tap(list.get(0));
        assertTrue(settings.getClass().getName(), settings instanceof MaSettingIpcActivity);
        settings.finish();
        AppHost.run(500);
        AppHost.tap(lvCamera.getChildAt(0).findViewById(R.id.tv_channel_name));
        Activity video = AppHost.run(1000);
        assertTrue(video.getClass().getName(), video instanceof GsVideoActivity);
        assertTrue(AppHost.texts(video).toString(), AppHost.texts(video).contains("Front"));
        // the Wi-Fi button is a camera's, not a channel's
        assertEquals(View.GONE, video.findViewById(R.id.btn_wifi).getVisibility());
        // the picture on screen; a tap on it shows its control bar, whose sharpness changes the stream
        ViewGroup picture = video.findViewById(R.id.layout_video);
        MaVideoActivityTest.assertOnScreen(picture);
        MaVideoActivityTest.tapPicture(picture.getChildAt(0));
        AppHost.run(300);
        assertTrue(video.findViewById(R.id.layout_video_ctrl).isShown());
        TextView tvSharpness = video.findViewById(R.id.btn_sharpness);
        String strSharpness = tvSharpness.getText().toString();
        AppHost.tap(tvSharpness);
        assertFalse(strSharpness.equals(tvSharpness.getText().toString()));
    }

    private static int shownIcon(Activity screen, int s32Id) {
        return shadowOf(((ImageView) screen.findViewById(s32Id)).getDrawable()).getCreatedFromResId();
    }
}
