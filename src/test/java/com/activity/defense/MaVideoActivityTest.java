package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: a PTZ fling travels 240 px
public class MaVideoActivityTest {
    /** Logs in as demo and opens a device of the list, as a user taps its row. */
    public static Activity open(String strDevId) {
        return AppHost.openDevice(AppHost.login("demo", "123456"), strDevId);
    }

    /**
     * A tap on the live picture, away from its play button: the channel plays and the control bar
     * over the picture shows.
     */
    public static void tapPicture(View picture) {
        long lNow = SystemClock.uptimeMillis();
        AppHost.touch(picture, MotionEvent.ACTION_DOWN, 20, 20, lNow);
        AppHost.touch(picture, MotionEvent.ACTION_UP, 20, 20, lNow + 50);
    }

    /** A quick swipe over the view from one point to another. */
    private static void fling(View view, float fX1, float fY1, float fX2, float fY2) {
        long lNow = SystemClock.uptimeMillis();
        AppHost.touch(view, MotionEvent.ACTION_DOWN, fX1, fY1, lNow);
        AppHost.touch(view, MotionEvent.ACTION_MOVE, (fX1 + fX2) / 2, (fY1 + fY2) / 2, lNow + 20);
        AppHost.touch(view, MotionEvent.ACTION_UP, fX2, fY2, lNow + 40);
        AppHost.run(100);
    }

    /** Picks the page of the control area (0 arm, 1 function, 2 talkback, 3 channels). */
    public static void tapPage(Activity screen, int s32Page) {
        AppHost.tap(((RadioGroup) screen.findViewById(R.id.rg_fragmentCtrl)).getChildAt(s32Page));
    }

    /**
     * Picks the page that holds talk. Its first visit asks for the microphone (the host allows
     * it); where the page stays empty then, the user leaves it and comes back.
     */
    public static void openTalkPage(Activity screen, int s32Page) {
        tapPage(screen, s32Page);
        if (screen.findViewById(R.id.btn_talkback) == null) {
            tapPage(screen, s32Page == 0 ? 1 : s32Page - 1);
            tapPage(screen, s32Page);
        }
    }

    /** The view lies within the screen, its whole size shown, from the start. */
    public static void assertOnScreen(View view) {
        int[] as32Pos = new int[2];
        view.getLocationInWindow(as32Pos);
        String strWhere = "y " + as32Pos[1] + ", height " + view.getHeight();
        assertTrue(strWhere, view.isShown() && view.getHeight() > 0 && as32Pos[1] >= 0
                && as32Pos[1] + view.getHeight() <= view.getRootView().getHeight());
    }

    /** The pictures (channels) the screen shows, in layout order. */
    public static List<VideoBaseView> pictures(View view) {
        List<VideoBaseView> list = new ArrayList<>();
        if (view instanceof VideoBaseView) {
            list.add((VideoBaseView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(pictures(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    /** The shown text of the view that reads the word. */
    static TextView word(View view, String strWord) {
        if (view instanceof TextView && strWord.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView tv = word(((ViewGroup) view).getChildAt(i), strWord);
            if (tv != null) {
                return tv;
            }
        }
        return null;
    }

    /**
     * Each word on the views (a control bar, a tab row) stands whole: each shown text's lines break
     * only at spaces, and the text shows in full.
     */
    public static void assertWordsWhole(View... arrayView) {
        for (View view : arrayView) {
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                assertWordsWhole(((ViewGroup) view).getChildAt(i));
            }
            if (view instanceof TextView && view.isShown()) {
                TextView tv = (TextView) view;
                Layout layout = tv.getLayout();
                Rect rect = new Rect();
                assertTrue(tv.getText() + " is cut", tv.getGlobalVisibleRect(rect) && rect.height() == tv.getHeight()
                        && layout.getHeight() <= tv.getHeight() - tv.getCompoundPaddingTop() - tv.getCompoundPaddingBottom());
                for (int i = 0; i + 1 < layout.getLineCount(); i++) {
                    CharSequence text = tv.getText();
                    assertTrue(text + " breaks a word after " + text.subSequence(0, layout.getLineEnd(i)),
                            text.charAt(layout.getLineEnd(i) - 1) == ' ');
                }
            }
        }
    }

    /**
     * Talk, from its page's button (shown): the talk panel with Close and Hold to talk shows only
     * while talk is on, and Close ends it.
     */
    public static void talk(Activity screen) {
        View talk = screen.findViewById(R.id.fl_talkback);
        assertFalse(talk.isShown() || AppHost.texts(screen).contains("Hold to talk") || AppHost.texts(screen).contains("Close"));
        AppHost.tap(screen.findViewById(R.id.btn_talkback));
        assertTrue(talk.isShown());
        assertOnScreen(word(talk, "Hold to talk"));
        assertOnScreen(screen.findViewById(R.id.iv_close));
        AppHost.tap(screen.findViewById(R.id.iv_close));
        assertFalse(talk.isShown() || AppHost.texts(screen).contains("Close"));
    }

    @Test
    public void playByItsWordAndTalkShowsItsPanelUntilClosed() {
        Activity screen = open("101100000700001");
        VideoBaseView[] arrayView = ReflectionHelpers.getField(screen, "m_arrayVideoView");
        assertOnScreen(screen.findViewById(R.id.layout_video));
        // the play button shows its word; a tap on it plays the channel, and the word goes with it
        TextView play = word(arrayView[0], "Play");
        assertOnScreen(play);
        AppHost.tap(play);
        AppHost.run(300);
        assertTrue(arrayView[0].isPlay());
        assertEquals(0, play.getWidth());

        openTalkPage(screen, 2);
        talk(screen);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their measured widths
    public void liveVideoControlsDrivePlayRecordAndAudio() {
        Activity screen = open("101100000700001");
        assertTrue(screen.getClass().getName(), screen instanceof MaVideoActivity);
        VideoBaseView[] arrayView = ReflectionHelpers.getField(screen, "m_arrayVideoView");
        assertEquals(2, arrayView.length);
        // the picture opens stopped, its controls hidden; a tap on it plays the channel
        assertFalse(arrayView[0].isPlay());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_video_ctrl).getVisibility());
        // talk is off: its panel is hidden
        assertFalse(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Hold to talk"));
        tapPicture(arrayView[0]);
        AppHost.run(300);
        assertTrue(arrayView[0].isPlay());
        assertFalse(arrayView[1].isPlay());
        assertWordsWhole(screen.findViewById(R.id.layout_video_ctrl), screen.findViewById(R.id.rg_fragmentCtrl));

        AppHost.tap(screen.findViewById(R.id.btn_record));
        assertTrue(arrayView[0].isRecord());
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        AppHost.tap(screen.findViewById(R.id.btn_record));
        assertFalse(arrayView[0].isRecord());

        AppHost.tap(screen.findViewById(R.id.btn_audio));
        assertTrue(arrayView[0].isAudio());

        AppHost.tap(screen.findViewById(R.id.btn_stop));
        assertFalse(arrayView[0].isPlay());
        // recording needs a playing stream
        AppHost.tap(screen.findViewById(R.id.btn_record));
        assertFalse(arrayView[0].isRecord());
    }

    @Test
    public void pictureFillsTheWidthFlingsTurnTheCameraAndADoubleTapShowsFourViews() throws Exception {
        Activity screen = open("101100000700001");
        VideoBaseView[] arrayView = ReflectionHelpers.getField(screen, "m_arrayVideoView");
        VideoBaseView view = arrayView[0];
        tapPicture(view);
        AppHost.run(300);
        View surface = ((ViewGroup) view.findViewById(R.id.layout_real)).getChildAt(0);
        int s32Width = screen.getWindow().getDecorView().getWidth();
        assertEquals(s32Width, surface.getWidth());
        assertTrue(surface.getHeight() > 0);

        // with PTZ on, a fling to the left turns the camera left, one upwards turns it up
        AppHost.tap(screen.findViewById(R.id.btn_ptz));
        float fY = surface.getHeight() / 2f;
        fling(surface, s32Width - 10, fY, 10, fY);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_left).getVisibility());
        fling(surface, s32Width / 2f, surface.getHeight() * 0.75f, s32Width / 2f, 5);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_top).getVisibility());

        // a double tap (the app times it by the clock) shows the channels four to a page
        Thread.sleep(600);
        tapPicture(view);
        tapPicture(view);
        AppHost.run(300);
        ViewGroup layoutVideo1 = screen.findViewById(R.id.layout_video1);
        assertTrue(layoutVideo1 != null && layoutVideo1.isShown());
        assertTrue(layoutVideo1.getChildAt(0) == view);
        assertTrue(((ViewGroup) screen.findViewById(R.id.layout_video2)).getChildAt(0) == arrayView[1]);
    }

    @Test
    public void channelPickerSelectsTheChannelTheControlsDrive() {
        Activity screen = open("101100000700001");
        VideoBaseView[] arrayView = ReflectionHelpers.getField(screen, "m_arrayVideoView");
        tapPage(screen, 3);
        GridView gvCh = screen.findViewById(R.id.gv_ch);
        // picking a channel plays it; the controls then act on it
        AppHost.tap(gvCh.getChildAt(1));
        assertTrue(arrayView[1].isPlay());
        assertFalse(arrayView[0].isPlay());
        tapPicture(arrayView[1]);
        AppHost.run(300);
        AppHost.tap(screen.findViewById(R.id.btn_record));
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
        tapPage(screen, 2);
        assertEquals(screen.getString(R.string.setting_privacy_function_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotAndRecordingShowInTheLocalFiles() {
        Activity screen = open("101100000700001");
        tapPicture(((VideoBaseView[]) ReflectionHelpers.getField(screen, "m_arrayVideoView"))[0]);
        AppHost.run(300);
        AppHost.tap(screen.findViewById(R.id.btn_screenshot));
        assertEquals(screen.getString(R.string.video_shot_screen_success), ShadowToast.getTextOfLatestToast());
        AppHost.tap(screen.findViewById(R.id.btn_record));
        AppHost.tap(screen.findViewById(R.id.btn_record));

        Activity main = PanelSettingHost.back();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.rl_local_shot_screen).performClick();
        Activity shots = AppHost.run(500);
        assertTrue(shots.getClass().getName(), shots instanceof MaLocalShotScreenActivity);
        List<String> listRow = PanelSettingHost.rows(shots);
        // one row: the picture's name (and its chevron)
        assertTrue(listRow.toString(), listRow.size() == 1 && listRow.get(0).endsWith(".jpg"));
        PanelSettingHost.clickRow((ListView) shots.findViewById(R.id.lv_list), listRow.get(0));
        Activity picture = AppHost.run(500);
        assertTrue(picture.getClass().getName(), picture instanceof MaViewBigImageActivity);
        ImageView iv = picture.findViewById(R.id.iv_local_shot_screen);
        Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // the renderer's 640 x 360 picture, fitted to the screen
        assertEquals(360f / 640f, bitmap.getHeight() / (float) bitmap.getWidth(), 0.02f);
        // the whole picture lies in the view, the screen's width across
        float[] afMatrix = new float[9];
        iv.getImageMatrix().getValues(afMatrix);
        assertEquals(iv.getWidth(), bitmap.getWidth());
        assertTrue(afMatrix[Matrix.MTRANS_Y] >= 0 && afMatrix[Matrix.MTRANS_Y] + bitmap.getHeight() <= iv.getHeight());

        PanelSettingHost.back();
        PanelSettingHost.back().findViewById(R.id.rl_local_video).performClick();
        Activity videos = AppHost.run(500);
        assertTrue(videos.getClass().getName(), videos instanceof MaLocalVideoActivity);
        listRow = PanelSettingHost.rows(videos);
        assertTrue(listRow.toString(), listRow.size() == 1 && listRow.get(0).endsWith(".mp4"));
    }
}
