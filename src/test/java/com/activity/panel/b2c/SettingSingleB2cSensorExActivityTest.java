package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingSingleB2cSensorExActivityTest {
    @Test
    public void linksADetectorToACameraAndRenamesIt() {
        Activity menu = PanelSettingHost.openSettings("Alarm panel");
        Activity sensors = PanelSettingHost.open(menu, "Detectors");
        Activity sensor = PanelSettingHost.open(sensors, "Hall PIR");
        assertEquals("[Zone name, Hall PIR, Zone type, Instant, Siren type, Pulse, Wireless code, 010020030,"
                + " Bind device, 100200000200001-CH1]", PanelSettingHost.rows(sensor).toString());
        // linked again to the door camera: the panel answers the camera and its channel
        Activity bind = PanelSettingHost.open(sensor, "Bind device");
        PanelSettingHost.clickRow((AdapterView<?>) bind.findViewById(R.id.lv_bind_dev), "Door camera");
        AppHost.tap(bind.findViewById(R.id.btn_right));
        PanelSettingHost.awaitToast("Operation succeeded");
        PanelSettingHost.await(() -> bind.isFinishing());
        assertTrue(PanelSettingHost.rows(sensor).toString(), PanelSettingHost.rows(sensor).contains("100200000200001-CH1"));
        ShadowToast.reset();
        sensor = PanelSettingHost.edit(sensor, "Hall PIR", "Hall PIR 2");
        sensor.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");
        assertTrue(sensor.isFinishing());
        assertTrue(PanelSettingHost.rows(sensors).toString(), PanelSettingHost.rows(sensors).contains("Hall PIR 2"));
        PanelSettingHost.back();
        sensors = PanelSettingHost.open(menu, "Detectors");
        assertTrue(PanelSettingHost.rows(sensors).toString(), PanelSettingHost.rows(sensors).contains("Hall PIR 2"));
    }
}
