package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.tech.custom.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayActivityTest {
    /** Logs in and taps the device (its tree node is named by its id). */
    static Activity openDevice(String strAccount, String strPassword, String strAlias) {
        Activity main = AppHost.login(strAccount, strPassword);
        ListView lv = (ListView) main.findViewById(R.id.lv_area_dev);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (strAlias.equals(((TreeNode) lv.getAdapter().getItem(i)).getName())) {
                lv.performItemClick(null, i, i);
                return AppHost.run(3000);
            }
        }
        throw new AssertionError(strAlias + " not in the list");
    }

    @Test
    public void showsEndpointsAndSwitchesOne() {
        Activity screen = openDevice("demo", "123456", "1008-000004-00001");
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartGatewayActivity);
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("无线开关"));
        assertTrue(listText.toString(), listText.contains("门磁"));
        // the switch endpoint is switched by its id; the gateway finds it and answers Status 0
        ((GridView) screen.findViewById(R.id.gv_dev)).performItemClick(null, 0, 0);
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }
}
