package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaAddPeripheralDevActivityTest {
    @Test
    public void searchFindsAnAccessoryAndAddsItUnderItsName() {
        Activity menu = PanelSettingHost.openSettings("HiFi panel");
        Activity learn = PanelSettingHost.open(menu, "Auto learn");
        learn.findViewById(R.id.layout_config).performClick();
        PanelSettingHost.awaitToast("Start pairing");
        final ListView lv = (ListView) learn.findViewById(R.id.lv_setting_system);
        PanelSettingHost.await(() -> lv.getAdapter().getCount() > 0);
        assertEquals("[Door contact, 123045099, Add]", PanelSettingHost.rows(learn).toString());
        View row = lv.getChildAt(0);
        row.findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_deviceName)).setText("Back door");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PanelSettingHost.await(() -> lv.getChildAt(0).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
        row = lv.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_added).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_add).getVisibility());
        // leaving stops the search and tells the menu something was added
        learn.finish();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(learn).getResultCode());
    }
}
