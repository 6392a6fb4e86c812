package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaHiFiHostAlarmClockActivityTest {
    private static int image(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_en)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchTheAlarmClockOnAndTheHostKeepsIt() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity clock = PanelSettingHost.open(menu, "Alarm clock");
        // the host's H:M:S is shown without seconds
        assertEquals("07:30", ((TextView) clock.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(R.drawable.switch_off, image(clock));
        clock.findViewById(R.id.iv_en).performClick();
        clock.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        clock = PanelSettingHost.open(menu, "Alarm clock");
        assertEquals(R.drawable.switch_on, image(clock));
        assertEquals("07:30", ((TextView) clock.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void theAlarmTimeIsSetWithThePickerAndTheHostKeepsIt() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity clock = PanelSettingHost.open(menu, "Alarm clock");
        AppHost.tap(clock.findViewById(R.id.tv_time));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timepicker);
        picker.setCurrentHour(21);
        picker.setCurrentMinute(15);
        dialog.findViewById(R.id.btn_confirm_simple_time).performClick();
        assertEquals("21:15", ((TextView) clock.findViewById(R.id.tv_time)).getText().toString());
        clock.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        clock = PanelSettingHost.open(menu, "Alarm clock");
        assertEquals("21:15", ((TextView) clock.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void sirenCodeIsReadAndChanged() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity siren = PanelSettingHost.open(menu, "Alarm settings");
        EditText etCode = (EditText) siren.findViewById(R.id.et_code);
        assertEquals("1234", etCode.getText().toString());
        etCode.setText(" 4321 ");
        siren.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.back();
        siren = PanelSettingHost.open(menu, "Alarm settings");
        assertEquals("4321", ((EditText) siren.findViewById(R.id.et_code)).getText().toString());
    }
}
