package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.AppHost;
import com.activity.defense.MaVideoActivityTest;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaArmMaxFragmentTest {
    /** the state an area's tile shows */
    private static int areaIcon(AdapterView<?> hlsArea, int s32Pos) {
        View tile = hlsArea.getAdapter().getView(s32Pos, null, hlsArea);
        return shadowOf(((ImageView) tile.findViewById(R.id.iv_arm)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void armsTheSelectedAreaAndAddsAnArea() {
        Activity screen = MaVideoActivityTest.open("101100000700001");
        // the SIA DVR's arm tab lists the device's areas after the system entry
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Shop"));
        AdapterView<?> hlsArea = screen.findViewById(R.id.hls_area);
        assertEquals(R.drawable.index_safety_cancel_big, areaIcon(hlsArea, 1));

        screen.findViewById(R.id.ll_arm).performClick();
        AppHost.run(1000);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.all_ctrl_success)));

        // the last tile adds an area
        int s32Last = hlsArea.getAdapter().getCount() - 1;
        hlsArea.performItemClick(null, s32Last, s32Last);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Office");
        // the DVR has no SMS or phone modes; the type is chosen
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_mode_sms).getVisibility());
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Office"));
        assertTrue(AppHost.texts(screen).contains("Shop"));
        // the areas read again: Shop keeps its armed state
        assertEquals(R.drawable.index_safety_defense_big, areaIcon(hlsArea, 1));

        // editing the new area shows the type it was added with
        hlsArea.getOnItemLongClickListener().onItemLongClick(hlsArea, null, s32Last, s32Last);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_edit_area).performClick();
        Spinner spType = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner);
        assertEquals(screen.getString(R.string.area_type_garage), spType.getSelectedItem());
    }
}
