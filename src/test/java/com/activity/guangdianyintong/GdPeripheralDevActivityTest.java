package com.activity.guangdianyintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.AppHost;
import com.StandIns;
import com.activity.panel.PanelSettingHost;
import com.quarevex.MaAreaDevFragmentTest;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GdPeripheralDevActivityTest {

    @After
    public void resetServer() {
        StandIns.resetServer();
    }

    /** The recorder's peripherals screen, from its menu (the recorder's screen). */
    private static Activity openPeripherals(Activity gdMain) {
        ((ListView) gdMain.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        return AppHost.run(3000);
    }

    @Test
    public void peripheralsListedAndDeleteReachesTheRecorder() {
        Activity main = AppHost.login("brand", "123456");
        ListView lv = main.findViewById(R.id.lv_area_dev);
        int s32Row = MaAreaDevFragmentTest.row(lv, "Gd recorder");
        assertTrue(s32Row >= 0);
        lv.performItemClick(null, s32Row, s32Row);
        Activity gdMain = AppHost.run(2000);
        assertTrue(gdMain.getClass().getName(), gdMain instanceof GdMainActivity);
        Activity screen = openPeripherals(gdMain);
        assertTrue(screen.getClass().getName(), screen instanceof GdPeripheralDevActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Hall light"));

        // long press the light's row, choose delete and confirm
        View row = rowOf(screen.findViewById(R.id.lv_device), "Hall light");
        row.findViewById(R.id.layout_smart_device).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dev).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(3000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Hall light"));
        assertTrue(AppHost.texts(screen).contains("Porch socket"));
    }

    @Test
    public void aLightsChannelTurnedOnReadsOnAfterReopening() {
        Activity gdMain = AppHost.openDevice(AppHost.login("brand", "123456"), "Gd recorder");
        Activity screen = openPeripherals(gdMain);
        SlipButton sbtnSecond = rowOf(screen.findViewById(R.id.lv_device), "Hall light").findViewById(R.id.sbtn_smart_swith_2);
        assertFalse(sbtnSecond.isSelect());
        AppHost.tap(sbtnSecond);
        PanelSettingHost.awaitToast(screen.getString(R.string.all_ctrl_success));
        screen.finish();
        AppHost.run(500);
        View row = rowOf(openPeripherals(gdMain).findViewById(R.id.lv_device), "Hall light");
        assertFalse(((SlipButton) row.findViewById(R.id.sbtn_smart_swith_1)).isSelect());
        assertTrue(((SlipButton) row.findViewById(R.id.sbtn_smart_swith_2)).isSelect());
    }

    private static View rowOf(ListView lv, String strName) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (contains(lv.getChildAt(i), strName)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError(strName);
    }

    private static boolean contains(View view, String strText) {
        if (view instanceof android.widget.TextView && strText.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), strText)) {
                    return true;
                }
            }
        }
        return false;
    }
}
