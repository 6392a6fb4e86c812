package com.activity.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaVideoActivityTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen
public class MaSceneFragmentTest {
    /** The NVR's scenes tab. */
    private static Activity openScenes() {
        Activity home = MaVideoActivityTest.open("101100000300001");
        AppHost.run(300); // the screen shows before a finger reaches a tab: the video tab has set up its picture
        MaVideoActivityTest.tapPage(home, 2);
        AppHost.run(1000);
        return home;
    }

    @Test
    public void deletesAndEditsScenes() {
        Activity home = openScenes();
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("Night"));

        // a long press deletes the scene on the device
        ListView lvScene = home.findViewById(R.id.lv_scene);
        lvScene.getOnItemLongClickListener().onItemLongClick(lvScene, null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(home.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.texts(home).toString(), AppHost.texts(home).contains("Night"));

        // a manual scene opens with its actions: arm of area Hall
        Activity screen = AppHost.tap(lvScene.getChildAt(0).findViewById(R.id.tv_option));
        screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof SceneManualActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(screen.getString(R.string.all_system_arm)));
        screen.findViewById(R.id.btn_right).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTimerSceneSavedUntouchedKeepsItsName() {
        Activity home = openScenes();
        ListView lvScene = home.findViewById(R.id.lv_scene);
        lvScene.performItemClick(row(lvScene, 1), 1, 1);
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof SceneTimerActivity);
        AppHost.tap(screen.findViewById(R.id.btn_right));
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("Night"));
    }

    /**
     * Opens the scene's row in the scenes tab; returns its manual scene screen. (A row holds
     * buttons, which keep a touch on it from reaching the list, so the row is clicked.)
     */
    private static Activity open(Activity home, String strName) {
        ListView lv = home.findViewById(R.id.lv_scene);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(lv, i);
            if (strName.equals(((TextView) row.findViewById(R.id.tv_option)).getText().toString())) {
                lv.performItemClick(row, i, i);
                Activity screen = AppHost.run(1000);
                assertTrue(screen.getClass().getName(), screen instanceof SceneManualActivity);
                return screen;
            }
        }
        throw new AssertionError(strName + " not in " + AppHost.texts(home));
    }

    /**
     * Adds the device action of the device at the position in the device dialog. The form shows
     * in place of the action list, and the list again once the action is added.
     */
    private static void addDevice(Activity screen, int s32Dev) {
        AppHost.tap(screen.findViewById(R.id.btn_addSwitch));
        assertFalse(screen.findViewById(R.id.lv_list).isShown());
        AppHost.tap(screen.findViewById(R.id.tv_option));
        AppHost.tap(((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview)).getChildAt(s32Dev));
        AppHost.tap(screen.findViewById(R.id.btn_finish));
        assertTrue(screen.findViewById(R.id.lv_list).isShown());
        assertFalse(screen.findViewById(R.id.btn_finish).isShown());
    }

    /** The list's row at the position, scrolled into sight. */
    private static View row(ListView lv, int s32Pos) {
        lv.setSelection(s32Pos);
        AppHost.run(100);
        return lv.getChildAt(s32Pos - lv.getFirstVisiblePosition());
    }

    /** The device id and switch bits each device row of the action list shows. */
    private static String devices(Activity screen) {
        ListView lv = screen.findViewById(R.id.lv_list);
        String str = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = row(lv, i);
            String strName = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            if (strName.startsWith("(")) {
                str += strName + "=" + ((StatusView) row.findViewById(R.id.sv_status)).m_s32Status + " ";
            }
        }
        return str;
    }

    @Test
    public void aManualSceneKeepsItsActionsAndItsName() {
        Activity home = openScenes();
        AppHost.tap(home.findViewById(R.id.btn_add));
        Activity screen = AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(2));
        AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof SceneManualActivity);
        ((EditText) screen.findViewById(R.id.et_name)).setText("Movie night");

        // two device actions (Lights on, Fan off) and the arming of Hall, each listed once added
        addDevice(screen, 0);
        assertEquals("(0002)=1 ", devices(screen));
        addDevice(screen, 1);
        assertEquals("(0002)=1 (0003)=0 ", devices(screen));
        AppHost.tap(screen.findViewById(R.id.btn_addArm));
        AppHost.tap(screen.findViewById(R.id.tv_option));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.tap(((ListView) dialog.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.cb_area));
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.tap(screen.findViewById(R.id.rb_arm));
        AppHost.tap(screen.findViewById(R.id.btn_finish));
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(screen.getString(R.string.all_system_arm)));
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Hall"));
        AppHost.tap(screen.findViewById(R.id.btn_right));
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());

        // opened, it shows its name and its three actions, all in sight
        AppHost.runUntil(() -> ((ListView) home.findViewById(R.id.lv_scene)).getAdapter().getCount() == 3);
        screen = open(home, "Movie night");
        assertEquals("Movie night", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
        assertEquals(3, ((ListView) screen.findViewById(R.id.lv_list)).getChildCount());
        assertEquals("(0002)=1 (0003)=0 ", devices(screen));
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Hall"));

        // the second device's first switch turned on in its action
        ListView lv = screen.findViewById(R.id.lv_list);
        AppHost.tap(row(lv, 1));
        // the form's status view (the rows hold views of the same id)
        AppHost.tap(screen.findViewById(R.id.layout_add).findViewById(R.id.sv_status));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        View sv = dialog.findViewById(R.id.sv_switch);
        AppHost.touch(sv, MotionEvent.ACTION_DOWN, 40, 40, SystemClock.uptimeMillis());
        AppHost.touch(sv, MotionEvent.ACTION_UP, 40, 40, SystemClock.uptimeMillis());
        dialog.dismiss();
        AppHost.tap(screen.findViewById(R.id.btn_finish));
        AppHost.tap(screen.findViewById(R.id.btn_right));
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());

        // reopened: the second changed, the first and the name did not
        screen = open(home, "Movie night");
        assertEquals("Movie night", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
        assertEquals("(0002)=1 (0003)=1 ", devices(screen));
    }
}
