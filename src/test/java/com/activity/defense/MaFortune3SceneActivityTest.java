package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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

    @Test
    public void listsTheSceneDevicesAndKeepsAChangedAction() {
        Activity screen = MaSettingDvrActivityTest.openSetting(R.string.setting_dev_scene);
        ((ListView) screen.findViewById(R.id.lv_scene)).performItemClick(null, 0, 0);
        Activity setting = AppHost.run(1000);
        String strDev = "Device name: Front door\nSub-device: 1\nAction: ";
        String strSecond = "Device name: Window\nSub-device: 1\nAction: ";
        assertTrue(AppHost.texts(setting).toString(), AppHost.texts(setting).containsAll(Arrays.asList(strDev + "On", strSecond + "On")));

        // the second switched off in its edit dialog is listed with the action the DVR keeps; the first keeps its own
        ListView lv = setting.findViewById(R.id.lv_scene_dev);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        AppHost.run(100);
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.tap(dialog.findViewById(R.id.iv_dev_link_status));
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        PanelSettingHost.awaitToast(screen.getString(R.string.all_ctrl_success));
        AppHost.run(1000);
        assertTrue(AppHost.texts(setting).toString(), AppHost.texts(setting).containsAll(Arrays.asList(strDev + "On", strSecond + "Off")));
    }

    @Test
    public void anAddedSceneDeviceShowsItsName() {
        Activity screen = MaSettingDvrActivityTest.openSetting(R.string.setting_dev_scene);
        ((ListView) screen.findViewById(R.id.lv_scene)).performItemClick(null, 0, 0);
        Activity setting = AppHost.run(1000);
        ListView lv = setting.findViewById(R.id.lv_scene_dev);
        lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
        AppHost.run(1000);
        // the DVR's light, picked from its devices, switched on
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner spDev = dialog.findViewById(R.id.spinner_link_dev_no);
        assertEquals("Porch light", spDev.getAdapter().getItem(1));
        spDev.setSelection(1);
        AppHost.run(200);
        AppHost.tap(dialog.findViewById(R.id.iv_dev_link_status));
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        PanelSettingHost.awaitToast(screen.getString(R.string.all_ctrl_success));
        AppHost.run(1000);
        String strDev = "Device name: Porch light\nSub-device: 1\nAction: On";
        assertTrue(AppHost.texts(setting).toString(), AppHost.texts(setting).contains(strDev));
    }

    /** Opens the scene's settings and its timer; returns the timer's time field. */
    private static TextView openTimer(ListView lv, int s32Scene) {
        lv.performItemClick(null, s32Scene, s32Scene);
        AppHost.run(1000).findViewById(R.id.iv_more).performClick();
        AppHost.run(1000);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_single_time);
    }

    /** Taps the view and chooses 21:15 in the time picker it opens; returns the picker's dialog. */
    public static Dialog chooseTime(View view) {
        AppHost.tap(view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timepicker);
        picker.setCurrentHour(21);
        picker.setCurrentMinute(15);
        return dialog;
    }

    @Test
    public void sceneTimersTakeTheTimeChosenInThePicker() {
        Activity screen = MaSettingDvrActivityTest.openSetting(R.string.setting_dev_scene);
        ListView lv = screen.findViewById(R.id.lv_scene);
        // the first scene's timer runs daily: an hour and minute, saved on the DVR
        TextView tvTime = openTimer(lv, 0);
        assertEquals("7:0", tvTime.getText().toString());
        chooseTime(tvTime).findViewById(R.id.btn_confirm_simple_time).performClick();
        assertEquals("21:15", tvTime.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PanelSettingHost.awaitToast(screen.getString(R.string.all_ctrl_success));
        AppHost.top().findViewById(R.id.iv_more).performClick();
        AppHost.run(1000);
        assertEquals("21:15", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_single_time)).getText().toString());

        // the second's runs once: a date and a time
        PanelSettingHost.back();
        tvTime = openTimer(lv, 1);
        assertEquals("2026-01-02 07:00:00", tvTime.getText().toString());
        // the mode's buttons show the week days for a daily timer and hide them for a one-off
        AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        View cbMon = timer.findViewById(R.id.cb_mon);
        assertFalse(cbMon.isShown());
        AppHost.tap(timer.findViewById(R.id.rb_cycle));
        assertTrue(cbMon.isShown());
        AppHost.tap(timer.findViewById(R.id.rb_single));
        assertFalse(cbMon.isShown());
        assertEquals(screen.getString(R.string.scene_timer_click_select), tvTime.getText().toString());
        Dialog dialog = chooseTime(tvTime);
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2026, 5, 7);
        dialog.findViewById(R.id.btn_confirm_time).performClick();
        assertTrue(tvTime.getText().toString(), tvTime.getText().toString().startsWith("2026-06-07 21:15:"));
    }
}
