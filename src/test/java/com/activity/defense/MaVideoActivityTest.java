package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaVideoActivityTest {
    /** Logs in as demo and opens a device of the list, as a user taps its row. */
    public static Activity open(String strDevId) {
        return AppHost.openDevice(AppHost.login("demo", "123456"), strDevId);
    }

    @Test
    public void liveVideoControlsDrivePlayRecordAndAudio() {
        Activity screen = open("101100000700001");
        assertTrue(screen.getClass().getName(), screen instanceof MaVideoActivity);
        VideoBaseView[] arrayView = ReflectionHelpers.getField(screen, "m_arrayVideoView");
        assertEquals(2, arrayView.length);
        // the multi view opens stopped; the play button starts the selected channel
        assertFalse(arrayView[0].isPlay());
        screen.findViewById(R.id.btn_stop).performClick();
        AppHost.run(300);
        assertTrue(arrayView[0].isPlay());
        assertFalse(arrayView[1].isPlay());

        screen.findViewById(R.id.btn_record).performClick();
        assertTrue(arrayView[0].isRecord());
        assertEquals(screen.getString(R.string.video_start_replay_local), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_record).performClick();
        assertFalse(arrayView[0].isRecord());

        screen.findViewById(R.id.btn_audio).performClick();
        assertTrue(arrayView[0].isAudio());

        screen.findViewById(R.id.btn_stop).performClick();
        AppHost.run(300);
        assertFalse(arrayView[0].isPlay());
        // recording needs a playing stream
        screen.findViewById(R.id.btn_record).performClick();
        assertFalse(arrayView[0].isRecord());
    }

    @Test
    public void pictureTakesTheScreenWidthAndAFlingTurnsTheCamera() {
        Activity screen = open("101100000700001");
        VideoBaseView view = ((VideoBaseView[]) ReflectionHelpers.getField(screen, "m_arrayVideoView"))[0];
        screen.findViewById(R.id.btn_stop).performClick();
        AppHost.run(300);
        View surface = ((ViewGroup) view.findViewById(R.id.layout_real)).getChildAt(0);
        int s32Width = screen.getWindow().getDecorView().getWidth();
        assertEquals(s32Width, surface.getWidth());
        assertTrue(surface.getHeight() > 0);

        // with PTZ on, a fling to the left turns the camera left
        screen.findViewById(R.id.btn_ptz).performClick();
        AppHost.run(100);
        long lNow = SystemClock.uptimeMillis();
        float fY = surface.getHeight() / 2f;
        AppHost.touch(surface, MotionEvent.ACTION_DOWN, s32Width - 10, fY, lNow);
        AppHost.touch(surface, MotionEvent.ACTION_MOVE, s32Width / 2f, fY, lNow + 20);
        AppHost.touch(surface, MotionEvent.ACTION_UP, 10, fY, lNow + 40);
        AppHost.run(100);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_left).getVisibility());
    }

    @Test
    public void channelPickerSelectsTheChannelTheControlsDrive() {
        Activity screen = open("101100000700001");
        VideoBaseView[] arrayView = ReflectionHelpers.getField(screen, "m_arrayVideoView");
        RadioGroup rg = screen.findViewById(R.id.rg_fragmentCtrl);
        rg.check(rg.getChildAt(3).getId());
        AppHost.run(300);
        GridView gvCh = screen.findViewById(R.id.gv_ch);
        // picking a channel plays it; the controls then act on it
        gvCh.performItemClick(null, 1, 1);
        AppHost.run(300);
        assertTrue(arrayView[1].isPlay());
        assertFalse(arrayView[0].isPlay());
        screen.findViewById(R.id.btn_record).performClick();
        assertTrue(arrayView[1].isRecord());
    }

    @Test
    public void privacyModeOpensNoStreamAndRefusesTalkback() {
        // the door camera is in privacy mode
        Activity screen = open("100200000200001");
        assertTrue(screen.getClass().getName(), screen instanceof MaVideoActivity);
        assertEquals(screen.getString(R.string.setting_privacy_function_on), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ReflectionHelpers.getField(screen, "m_arrayVideoView"));

        ShadowToast.reset();
        RadioGroup rg = screen.findViewById(R.id.rg_fragmentCtrl);
        rg.check(rg.getChildAt(2).getId());
        assertEquals(screen.getString(R.string.setting_privacy_function_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotAndRecordingShowInTheLocalFiles() {
        Activity screen = open("101100000700001");
        screen.findViewById(R.id.btn_stop).performClick();
        AppHost.run(300);
        screen.findViewById(R.id.btn_screenshot).performClick();
        assertEquals(screen.getString(R.string.video_shot_screen_success), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_record).performClick();
        screen.findViewById(R.id.btn_record).performClick();

        Activity main = PanelSettingHost.back();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.rl_local_shot_screen).performClick();
        Activity shots = AppHost.run(500);
        assertTrue(shots.getClass().getName(), shots instanceof MaLocalShotScreenActivity);
        List<String> listRow = PanelSettingHost.rows(shots);
        // one row: the picture's name and its arrow
        assertTrue(listRow.toString(), listRow.size() == 2 && listRow.get(0).endsWith(".jpg"));
        PanelSettingHost.clickRow((ListView) shots.findViewById(R.id.lv_list), listRow.get(0));
        Activity picture = AppHost.run(500);
        assertTrue(picture.getClass().getName(), picture instanceof MaViewBigImageActivity);
        ImageView iv = picture.findViewById(R.id.iv_local_shot_screen);
        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // the renderer's 640 x 360 picture, fitted to the screen
        assertEquals(360f / 640f, bitmap.getHeight() / (float) bitmap.getWidth(), 0.02f);

        PanelSettingHost.back();
        PanelSettingHost.back().findViewById(R.id.rl_local_video).performClick();
        Activity videos = AppHost.run(500);
        assertTrue(videos.getClass().getName(), videos instanceof MaLocalVideoActivity);
        listRow = PanelSettingHost.rows(videos);
        assertTrue(listRow.toString(), listRow.size() == 2 && listRow.get(0).endsWith(".mp4"));
    }
}
