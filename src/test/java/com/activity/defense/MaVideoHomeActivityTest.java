package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaVideoHomeActivityTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, whose texts take their measured widths
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoTabShowsThePictureItsBarAndTalk() {
        Activity screen = MaVideoActivityTest.open("101100000300001");
        MaVideoActivityTest.openTalkPage(screen, 0);
        View picture = screen.findViewById(R.id.layout_video);
        MaVideoActivityTest.assertOnScreen(picture);
        MaVideoActivityTest.tapPicture(MaVideoActivityTest.pictures(picture).get(0));
        AppHost.run(300);
        assertTrue(screen.findViewById(R.id.layout_video_ctrl).isShown());
        MaVideoActivityTest.assertWordsWhole(screen.findViewById(R.id.layout_video_ctrl), screen.findViewById(R.id.rg_fragmentCtrl));
        MaVideoActivityTest.talk(screen);
    }

    @Test
    public void peripheralTabListsAreasAndDevicesAndAddsAnArea() {
        Activity screen = MaVideoActivityTest.open("101100000300001");
        assertTrue(screen.getClass().getName(), screen instanceof MaVideoHomeActivity);
        AppHost.run(300); // the screen shows before a finger reaches a tab: the video tab has set up its picture
        MaVideoActivityTest.tapPage(screen, 1);
        AppHost.run(1000);
        // the area tiles, and the selected area's devices by id
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Hall") && listText.contains("0001"));

        AdapterView<?> hlsArea = screen.findViewById(R.id.hls_area);
        int s32Last = hlsArea.getAdapter().getCount() - 1;
        // a name without a type: refused with a toast, nothing added
        hlsArea.performItemClick(null, s32Last, s32Last);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Yard");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Yard"));

        hlsArea.performItemClick(null, s32Last, s32Last);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Yard");
        ((EditText) dialog.findViewById(R.id.et_area_type)).setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Yard"));
    }
}
