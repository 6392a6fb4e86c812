package com.activity.panel.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.AppHost;
import com.activity.defense.MaRelateVideoActivity;
import com.sdspyalarmv2.R;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MaBindDevActivityTest {
    private static Activity clickRow(Activity screen, int s32ListId, int s32Position) {
        ListView lv = (ListView) screen.findViewById(s32ListId);
        lv.performItemClick(lv.getAdapter().getView(s32Position, null, lv), s32Position, s32Position);
        return AppHost.run(1500);
    }

    private static int rows(Activity zone) {
        return ((ListView) zone.findViewById(R.id.lv_setting_system)).getAdapter().getCount();
    }

    /** the zone's last row: the linked camera, shown as its value */
    private static String linkedCamera(Activity zone) {
        StructXmlParam param = (StructXmlParam) ((ListView) zone.findViewById(R.id.lv_setting_system))
                .getAdapter().getItem(rows(zone) - 1);
        assertEquals("IPC", param.getLabel());
        return XmlDevice.getStrValue(param.getXmlVal());
    }

    /** the panel's settings, sensors, the second sensor (zone 2) */
    private static Activity openZone2(Activity panel) {
        panel.findViewById(R.id.iv_setting).performClick();
        Activity sensors = clickRow(AppHost.run(1000), R.id.lv_setting, 5);
        assertTrue(sensors.getClass().getName(), sensors instanceof MaB2cSensorExActivity);
        return clickRow(sensors, R.id.lv_list, 1);
    }

    @Test
    public void linksAZoneToACameraChannel() {
        Activity panel = AppHost.openDevice(AppHost.login("hosts", "123456"), "Max panel");
        Activity zone = openZone2(panel);
        assertTrue(zone.getClass().getName(), zone instanceof SettingSingleB2cSensorExActivity);
        assertEquals(zone.getString(R.string.setting_unbounded), linkedCamera(zone));

        Activity bind = clickRow(zone, R.id.lv_setting_system, rows(zone) - 1);
        assertTrue(bind.getClass().getName(), bind instanceof MaBindDevActivity);
        ListView lvDev = (ListView) bind.findViewById(R.id.lv_bind_dev);
        int s32Camera = -1;
        for (int i = 0; i < lvDev.getAdapter().getCount(); i++) {
            if ("1002A00010".equals(((HashMap<?, ?>) lvDev.getAdapter().getItem(i)).get("DevId"))) {
                s32Camera = i;
            }
        }
        clickRow(bind, R.id.lv_bind_dev, s32Camera);
        bind.findViewById(R.id.btn_right).performClick();
        zone = AppHost.run(1500);
        assertEquals(zone.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertTrue(zone.getClass().getName(), zone instanceof SettingSingleB2cSensorExActivity);

        // the panel's video shows the linked camera
        zone.finish();
        AppHost.run(500).finish();
        AppHost.run(500).finish();
        AppHost.run(500).findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video).performClick();
        Activity video = AppHost.run(3000);
        assertTrue(video.getClass().getName(), video instanceof MaRelateVideoActivity && !video.isFinishing());
        assertTrue(AppHost.texts(video).toString(), AppHost.texts(video).contains("CH1"));

        // the link read again from the server
        video.finish();
        zone = openZone2(AppHost.run(500));
        assertEquals("1002A00010-CH1", linkedCamera(zone));
    }
}
