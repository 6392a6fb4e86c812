package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaFortune3SceneActivityTest {
    @Test
    public void listsTheScenesAndDeletesOne() {
        Activity screen = MaSettingDvrActivityTest.openSetting(R.string.setting_dev_scene);
        assertTrue(screen.getClass().getName(), screen instanceof MaFortune3SceneActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("2 : At home"));

        ListView lv = screen.findViewById(R.id.lv_scene);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("2 : At home"));
        assertTrue(AppHost.texts(screen).contains("1 : Away"));
    }

    @Test
    public void addsASceneOfTheChosenType() {
        Activity screen = MaSettingDvrActivityTest.openSetting(R.string.setting_dev_scene);
        ListView lv = screen.findViewById(R.id.lv_scene);
        int s32Add = lv.getAdapter().getCount() - 1;
        lv.performItemClick(null, s32Add, s32Add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Night");
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(3);
        AppHost.run(200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("3 : Night"));

        // its edit dialog shows the type it was added with
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, s32Add, s32Add);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit).performClick();
        Spinner spType = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner);
        assertEquals(screen.getString(R.string.scene_type_sleep), spType.getSelectedItem());
    }
}
