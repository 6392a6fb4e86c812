package com.activity.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.AppHost;
import com.activity.defense.MaVideoActivityTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaSceneFragmentTest {
    @Test
    public void deletesEditsAndAddsScenes() {
        Activity home = MaVideoActivityTest.open("101100000300001");
        RadioGroup rg = home.findViewById(R.id.rg_fragmentCtrl);
        rg.check(rg.getChildAt(2).getId());
        AppHost.run(1000);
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
        lvScene.performItemClick(null, 0, 0);
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof SceneManualActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(screen.getString(R.string.all_system_arm)));
        screen.findViewById(R.id.btn_right).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // a new manual scene is listed
        home.findViewById(R.id.btn_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        Activity added = AppHost.run(1000);
        assertTrue(added.getClass().getName(), added instanceof SceneManualActivity);
        ((EditText) added.findViewById(R.id.et_name)).setText("Movie night");
        added.findViewById(R.id.btn_right).performClick();
        AppHost.run(1000);
        assertEquals(added.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> AppHost.texts(home).contains("Movie night"));
        assertTrue(AppHost.texts(home).toString(), AppHost.texts(home).contains("Movie night"));
    }
}
