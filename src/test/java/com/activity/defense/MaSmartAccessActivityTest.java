package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaSmartAccessActivityTest {
    /** Lets the app run until the screen shows the text (the HTTP stand-in answers in real time). */
    private static List<String> runUntilShown(Activity screen, String strText) {
        List<String> listText = AppHost.texts(screen);
        for (int i = 0; i < 100 && !listText.contains(strText); i++) {
            AppHost.run(1000);
            listText = AppHost.texts(screen);
        }
        return listText;
    }

    @Test
    public void opensTheDoorAndTheOpeningIsRecorded() {
        Activity screen = MaSmartGatewayActivityTest.openDevice("friend", "654321", "1009-000006-00001");
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartAccessActivity);
        List<String> listText = runUntilShown(screen, "Main gate");
        assertTrue(listText.toString(), listText.contains("Garden Block 1 Unit 1") && listText.contains("Main gate"));
        ListView lv = (ListView) screen.findViewById(R.id.lv_access);
        View rowDoor = lv.getChildAt(1);
        rowDoor.findViewById(R.id.tv_open_door).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AppHost.run(1000);
        }
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        // the door's records (More, second cell) list the remote opening
        rowDoor.findViewById(R.id.tv_more).performClick();
        Activity more = AppHost.run(1000);
        ((GridView) more.findViewById(R.id.gv_dev)).performItemClick(null, 1, 1);
        Activity record = AppHost.run(1000);
        assertTrue(record.getClass().getName(), record instanceof MaSmartAccessRecordActivity);
        listText = runUntilShown(record, "开门成功");
        assertTrue(listText.toString(), listText.contains("来自:Main gate App远程开门") && listText.contains("开门成功"));
    }
}
