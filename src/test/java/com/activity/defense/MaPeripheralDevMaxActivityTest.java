package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaPeripheralDevMaxActivityTest {
    /** The names of every row of the device list, laid out or not. */
    private static List<String> names(Activity screen) {
        ListView lv = screen.findViewById(R.id.lv_device);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            list.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
        }
        return list;
    }

    @Test
    public void listsTheAreasDevicesAndDeletesOne() {
        Activity video = MaVideoActivityTest.open("101100000700001");
        RadioGroup rg = video.findViewById(R.id.rg_fragmentCtrl);
        rg.check(rg.getChildAt(1).getId());
        AppHost.run(300);
        video.findViewById(R.id.btn_devConfig).performClick();
        Activity screen = AppHost.run(1500);
        assertTrue(screen.getClass().getName(), screen instanceof MaPeripheralDevMaxActivity);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Shop"));
        // four devices, in two pages
        List<String> listName = names(screen);
        assertTrue(listName.toString(), listName.containsAll(Arrays.asList("Front door", "Back door", "Window", "Side door")));

        // a long press on the row offers delete
        ListView lv = screen.findViewById(R.id.lv_device);
        View row = lv.getAdapter().getView(listName.indexOf("Front door"), null, lv);
        row.findViewById(R.id.layout_smart_device).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_delete_dev).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        listName = names(screen);
        assertFalse(listName.toString(), listName.contains("Front door"));
        assertTrue(listName.containsAll(Arrays.asList("Back door", "Window", "Side door")));
    }
}
