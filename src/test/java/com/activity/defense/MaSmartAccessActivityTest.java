package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their measured widths
public class MaSmartAccessActivityTest {
    @Test
    public void opensTheDoorWhichIsRecordedAndAppliesForAPassword() {
        Activity screen = MaSmartGatewayActivityTest.openDevice("friend", "654321", "100900000600001");
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartAccessActivity);
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(screen, "Main gate"));
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Garden Block 1 Unit 1") && listText.contains("Main gate"));
        ListView lv = (ListView) screen.findViewById(R.id.lv_access);
        View rowDoor = lv.getChildAt(1);
        ShadowToast.reset();
        rowDoor.findViewById(R.id.tv_open_door).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        // the door's records (More, second cell) list the remote opening
        rowDoor.findViewById(R.id.tv_more).performClick();
        Activity more = AppHost.run(1000);
        ((GridView) more.findViewById(R.id.gv_dev)).performItemClick(null, 1, 1);
        Activity record = AppHost.run(1000);
        assertTrue(record.getClass().getName(), record instanceof MaSmartAccessRecordActivity);
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(record, "开门成功"));
        listText = AppHost.texts(record);
        assertTrue(listText.toString(), listText.contains("来自:Main gate App远程开门") && listText.contains("开门成功"));

        // a temporary password applied for (More, first cell) is listed unused
        record.finish();
        ((GridView) AppHost.run(500).findViewById(R.id.gv_dev)).performItemClick(null, 0, 0);
        Activity apply = AppHost.run(1000);
        AppHost.tap(apply.findViewById(R.id.btn_apply_password));
        TextView tvPassword = apply.findViewById(R.id.tv_password);
        AppHost.runUntil(() -> tvPassword.getText().toString().matches(".*\\d{6}.*"));
        String strPassword = tvPassword.getText().toString().replaceAll("\\D", "");
        Activity list = AppHost.tap(apply.findViewById(R.id.btn_right));
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(list, strPassword));
        listText = AppHost.texts(list);
        assertTrue(listText.toString(), listText.contains(strPassword) && listText.contains("未使用"));
        // the row's password stands whole beside its status
        TextView tvRow = list.findViewById(R.id.tv_password);
        assertTrue(tvRow.getWidth() >= tvRow.getPaint().measureText(tvRow.getText().toString()));
    }
}
