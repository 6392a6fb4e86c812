package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaPeripheralDevMaxActivityTest {
    private static View findText(View view, String strText) {
        if (view instanceof TextView && strText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), strText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheAreasDevicesAndDeletesOne() {
        Activity video = MaVideoActivityTest.open("1011-000007-00001");
        RadioGroup rg = video.findViewById(R.id.rg_fragmentCtrl);
        rg.check(rg.getChildAt(1).getId());
        AppHost.run(300);
        video.findViewById(R.id.btn_devConfig).performClick();
        Activity screen = AppHost.run(1500);
        assertTrue(screen.getClass().getName(), screen instanceof MaPeripheralDevMaxActivity);
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Shop") && listText.contains("Front door") && listText.contains("Back door"));

        // a long press on the row offers delete
        View row = findText(screen.getWindow().getDecorView(), "Front door");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_delete_dev).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        listText = AppHost.texts(screen);
        assertFalse(listText.toString(), listText.contains("Front door"));
        assertTrue(listText.contains("Back door"));
    }
}
