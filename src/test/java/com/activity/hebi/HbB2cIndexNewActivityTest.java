package com.activity.hebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaDeviceAlarmDialogActivityTest;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HbB2cIndexNewActivityTest {
    /** long-presses the sub-device and picks its first switch: the name dialog */
    private static EditText editFirstSwitch(Activity host) {
        ListView lv = (ListView) host.findViewById(R.id.lv_device);
        lv.getChildAt(1).findViewById(R.id.layout_smart_device).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_switch_1).performClick();
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_name);
    }

    @Test
    public void armsAndRenamesASwitchChannel() {
        Activity host = AppHost.openDevice(AppHost.login("hosts", "123456"), "Gd host");
        assertTrue(host.getClass().getName(), host instanceof HbB2cIndexNewActivity);
        List<String> listText = AppHost.texts(host);
        assertTrue(listText.toString(), listText.contains("Wall switch"));

        host.findViewById(R.id.ll_leaveDefense).performClick();
        AppHost.runUntil(() -> ShadowToast.showedToast("Gd host   Arm"));
        assertTrue(ShadowToast.showedToast(host.getString(R.string.all_ctrl_success)));
        assertEquals(host.getString(R.string.all_status_arm),
                ((TextView) host.findViewById(R.id.tv_defense)).getText().toString());

        EditText etName = editFirstSwitch(host);
        assertEquals("Lamp", etName.getText().toString());
        etName.setText("Desk lamp");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        AppHost.run(1000);
        assertEquals(host.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());

        // the list read again from the host holds the new channel name
        host.findViewById(R.id.iv_back).performClick();
        host = AppHost.openDevice(AppHost.run(500), "Gd host");
        assertEquals("Desk lamp", editFirstSwitch(host).getText().toString());
    }

    @Test
    public void switchingAChannelEndsWithTheHostsReport() {
        Activity host = AppHost.openDevice(AppHost.login("hosts", "123456"), "Gd host");
        ListView lv = (ListView) host.findViewById(R.id.lv_device);
        // the switch row names its channels under their switches
        List<String> listText = AppHost.texts(host);
        assertTrue(listText.toString(), listText.containsAll(Arrays.asList("Lamp", "Fan", "Heater")));
        assertFalse(listText.toString(), listText.toString().contains("Smart switch name"));
        SlipButton sbtnLamp = (SlipButton) lv.getChildAt(1).findViewById(R.id.sbtn_smart_swith_1);
        assertFalse(sbtnLamp.isSelect());
        ShadowToast.reset();
        AppHost.tap(sbtnLamp);
        // the host reports its channels: the wait ends with success, no timeout is left
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, host.findViewById(R.id.iv_loading).getVisibility());
        assertTrue(((SlipButton) lv.getChildAt(1).findViewById(R.id.sbtn_smart_swith_1)).isSelect());
    }

    @Test
    public void sosRaisesTheHostsEmergencyAlarm() {
        Activity host = AppHost.openDevice(AppHost.login("hosts", "123456"), "Gd host");
        MaDeviceAlarmDialogActivityTest.sendSos(host).findViewById(R.id.btn_negative).performClick();
        assertTrue(ShadowToast.showedToast(host.getString(R.string.all_ctrl_success)));

        // the account's alarm list holds the host's emergency alarm
        host.findViewById(R.id.iv_back).performClick();
        AppHost.run(500).findViewById(R.id.rb_alarm_info).performClick();
        String strRow = "Gd host:  Emergency alarm from the app";
        List<String> listText = AppHost.texts(AppHost.runUntil(() -> AppHost.texts(AppHost.top()).contains(strRow)));
        assertTrue(listText.toString(), listText.contains(strRow));
    }
}
