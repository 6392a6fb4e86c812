package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiSwitchSettingActivityTest {
    /** The HiFi host's settings menu, its "Wireless switches" row. */
    private static Activity open(Activity menu) {
        Activity screen = PanelSettingHost.open(menu, "Wireless switches");
        assertTrue(screen.getClass().getName(), screen instanceof MaHiFiSwitchSettingActivity);
        return AppHost.runUntil(() -> AppHost.texts(screen).contains("Hall switch"));
    }

    /** The switch of the list's row that shows the name. */
    private static SlipButton switchOf(Activity screen, String strName) {
        return PanelSettingHost.rowView(screen.findViewById(R.id.lv_device), strName).findViewById(R.id.sbtn_smart_swith_1);
    }

    /** Taps the view and waits for the screen's toast: success. */
    private static void tapAndAwaitSuccess(Activity screen, View view) {
        ShadowToast.reset();
        AppHost.tap(view);
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheHostsSwitchesAndKeepsASwitchARenameAndADelete() {
        Activity menu = PanelSettingHost.openSettings("hosts", "HiFi host", "123456");
        Activity screen = open(menu);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Kitchen switch"));

        // the hall switch's channel turned on: the host reports it
        SlipButton sbtn = switchOf(screen, "Hall switch");
        assertFalse(sbtn.isSelect());
        tapAndAwaitSuccess(screen, sbtn);

        // the kitchen switch renamed through its long-press menu
        PanelSettingHost.longPressRow(screen.findViewById(R.id.lv_device), "Kitchen switch");
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_dev));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_name)).setText("Pantry switch");
        tapAndAwaitSuccess(screen, ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));

        // reopened: the host keeps both
        PanelSettingHost.back();
        screen = open(menu);
        assertTrue(switchOf(screen, "Hall switch").isSelect());
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Pantry switch"));

        // deleted after the question: gone from the host's list
        PanelSettingHost.longPressRow(screen.findViewById(R.id.lv_device), "Pantry switch");
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dev));
        tapAndAwaitSuccess(screen, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Activity list = screen;
        AppHost.runUntil(() -> !AppHost.texts(list).contains("Pantry switch"));
        assertFalse(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Pantry switch"));
    }
}
