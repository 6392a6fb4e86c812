package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaAndroidHostMainActivityTest {
    @Test
    public void armsTheHostAndListsItsAreasAndDevices() {
        Activity screen = MaSmartGatewayActivityTest.openDevice("friend", "654321", "101000000800001");
        assertTrue(screen.getClass().getName(), screen instanceof MaAndroidHostMainActivity);
        MaAndroidHostMainActivity main = (MaAndroidHostMainActivity) screen;
        // the host runs no ActivityGroup tab content: each tab's screen is started here with the
        // device data the tab gives it
        Intent intent = new Intent().putExtra("IT_HMDATA", main.getIntent().getSerializableExtra("IT_HMDATA"));
        Activity home = Robolectric.buildActivity(MaAndroidHostHomeActivity.class, intent).setup().get();
        ShadowToast.reset();
        home.findViewById(R.id.ll_arm).performClick();
        AppHost.runUntil(() -> ShadowToast.showedToast(home.getString(R.string.all_ctrl_success)));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.all_ctrl_success)));
        // the smart-home tab asks the host for its areas and then their devices
        Activity smartHome = Robolectric.buildActivity(MaAndroidHostSmartHomeActivity.class, intent).setup().get();
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(smartHome, "Lounge"));
        // choosing the area shows its devices
        AppHost.runUntil(() -> {
            ((AdapterView<?>) smartHome.findViewById(R.id.hls_area)).performItemClick(null, 0, 0);
            AppHost.run(100);
            return AppHost.texts(smartHome).contains("D01");
        });
        List<String> listText = AppHost.texts(smartHome);
        assertTrue(listText.toString(), listText.contains("Lounge") && listText.contains("D01"));
    }

    /** The smart-home tab's screen, started with the device data the tab gives it, showing the first area. */
    private static Activity openSmartHome(Activity main, String strDev) {
        main.startActivity(new Intent(main, MaAndroidHostSmartHomeActivity.class)
                .putExtra("IT_HMDATA", main.getIntent().getSerializableExtra("IT_HMDATA")));
        Activity smartHome = AppHost.runUntil(MaSmartGatewayActivityTest.shows(AppHost.top(), "Lounge"));
        return AppHost.runUntil(() -> {
            ((AdapterView<?>) smartHome.findViewById(R.id.hls_area)).performItemClick(null, 0, 0);
            AppHost.run(100);
            return AppHost.texts(smartHome).contains(strDev);
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, whose texts take their measured widths
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void multimediaSettingsListTheHostsVideoChannels() {
        Activity main = MaSmartGatewayActivityTest.openDevice("friend", "654321", "101000000800001");
        // the Multimedia tab's screen, started with the device data the tab gives it: a view a channel
        // (the microphone allowed before: this screen asks for it nowhere, and shows its talk page only then)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity video = Robolectric.buildActivity(MaAndroidHostVideoActivity.class, new Intent()
                .putExtra("IT_HMDATA", main.getIntent().getSerializableExtra("IT_HMDATA"))).setup().get();
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(video, "CH2"));
        assertTrue(AppHost.texts(video).toString(), AppHost.texts(video).containsAll(Arrays.asList("CH1", "CH2")));
        // the picture on screen; a tap on it plays it and shows its control bar; the talk panel
        // (this screen never shows it) stays hidden under the talk page
        View picture = video.findViewById(R.id.layout_video);
        MaVideoActivityTest.assertOnScreen(picture);
        VideoBaseView view = MaVideoActivityTest.pictures(picture).get(0);
        MaVideoActivityTest.tapPicture(view);
        AppHost.run(300);
        assertTrue(view.isPlay() && video.findViewById(R.id.layout_video_ctrl).isShown());
        MaVideoActivityTest.assertWordsWhole(video.findViewById(R.id.layout_video_ctrl), video.findViewById(R.id.rg_fragmentCtrl));
        AppHost.tap(video.findViewById(R.id.btn_talkback));
        assertFalse(video.findViewById(R.id.fl_talkback).isShown());
        // the Multimedia tab's settings button, started as its code builds the intent (no tab content runs here)
        main.startActivity(new Intent(main, MaAndroidHostVideoSettingActivity.class).putExtra("IT_DEV_ID", "101000000800001"));
        Activity setting = AppHost.runUntil(MaSmartGatewayActivityTest.shows(AppHost.top(), "Yard"));
        assertTrue(AppHost.texts(setting).toString(), AppHost.texts(setting).containsAll(Arrays.asList("Porch", "Yard")));
    }

    @Test
    public void searchFindsAPeripheralWhichIsAddedToTheArea() {
        Activity main = MaSmartGatewayActivityTest.openDevice("friend", "654321", "101000000800001");
        Activity smartHome = openSmartHome(main, "D01");
        // the area's last row adds a device
        ListView lvDev = smartHome.findViewById(R.id.lv_dev);
        lvDev.performItemClick(null, lvDev.getAdapter().getCount() - 1, 0);
        Activity add = AppHost.run(500);
        assertTrue(add.getClass().getName(), add instanceof MaAndroidHostAddPeripheralDevActivity);

        // the search finds the peripheral in reach that the host does not list yet
        add.findViewById(R.id.layout_config).performClick();
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(add, "D02"));
        assertFalse(AppHost.texts(add).toString(), AppHost.texts(add).contains("D01"));
        ListView lvFound = add.findViewById(R.id.lv_setting_system);
        lvFound.getAdapter().getView(0, null, lvFound).findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("D02", ((EditText) dialog.findViewById(R.id.et_dev_id)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_dev_name)).setText("Back door");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(MaSmartGatewayActivityTest.toastIs(add.getString(R.string.all_ctrl_success)));

        // the smart-home tab opened again: the host's list holds the new device
        add.finish();
        AppHost.run(500).finish();
        smartHome = openSmartHome(AppHost.run(500), "D02");
        assertTrue(AppHost.texts(smartHome).toString(), AppHost.texts(smartHome).contains("D02"));
    }
}
