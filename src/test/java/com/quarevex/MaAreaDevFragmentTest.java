package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaApConfigColorHostActivityTest;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.StandIns;
import com.sdspyalarmv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MaAreaDevFragmentTest {

    @Before
    public void playableMedia() {
        StandIns.playableMedia();
    }

    /** The row of the list whose alias (first text) is strText, -1 when absent. */
    public static int row(ListView lv, String strText) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_dev_alias);
            if (strText.equals(tv.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    static void longPress(ListView lv, String strText) {
        int s32Row = row(lv, strText);
        assertTrue(strText, s32Row >= 0);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, s32Row, s32Row);
    }

    static void click(Dialog dialog, int s32Id) {
        dialog.findViewById(s32Id).performClick();
    }

    @Test
    public void treeListsTheDevicesOfEveryArea() {
        Activity screen = AppHost.login("demo", "123456");
        ListView lv = screen.findViewById(R.id.lv_area_dev);
        for (String strAlias : new String[]{"Alarm panel", "Door camera", "NVR", "Smart hub"}) {
            assertTrue(strAlias, row(lv, strAlias) >= 0);
        }
    }

    @Test
    public void tappingThePanelOpensItsHome() {
        Activity screen = AppHost.login("demo", "123456");
        ListView lv = screen.findViewById(R.id.lv_area_dev);
        int s32Row = row(lv, "Alarm panel");
        lv.performItemClick(null, s32Row, s32Row);
        Activity top = AppHost.run(3000);
        assertTrue(top.getClass().getName(), top instanceof MaB2cIndexNewActivity);
        HashMap<?, ?> hmData = (HashMap<?, ?>) top.getIntent().getSerializableExtra("IT_HMDATA");
        assertEquals("100100000100001", hmData.get("DevId"));
    }

    /** The state text of the row whose alias is strText ("Device offline" while offline). */
    public static String devState(ListView lv, String strText) {
        int s32Row = row(lv, strText);
        assertTrue(strText, s32Row >= 0);
        return ((TextView) lv.getAdapter().getView(s32Row, null, lv).findViewById(R.id.tv_dev_state)).getText().toString();
    }

    /** Logs in as demo and adds the device strDevId under strAlias by typing its id; the main screen. */
    public static Activity addDevice(String strDevId, String strAlias) {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.iv_more).performClick();
        AppHost.run(1000).findViewById(R.id.btn_right).performClick();
        Activity screen = AppHost.run(1000);
        ((EditText) screen.findViewById(R.id.et_dev_id)).setText(strDevId);
        ((EditText) screen.findViewById(R.id.et_dev_alias)).setText(strAlias);
        screen.findViewById(R.id.btn_right).performClick();
        return AppHost.run(3000);
    }

    @Test
    public void offlineWifiPanelOffersItsWifiSetup() {
        MaApConfigColorHostActivityTest.joinWifi("HomeWifi");
        Activity main = addDevice("100100001200001", "Hall panel");
        ListView lv = main.findViewById(R.id.lv_area_dev);
        assertEquals(main.getString(R.string.all_dev_offline), devState(lv, "Hall panel"));
        AppHost.openDevice(main, "Hall panel");
        click(ShadowDialog.getLatestDialog(), R.id.tv_ap);
        Activity top = AppHost.run(1000);
        assertTrue(top.getClass().getName(), top instanceof MaApConfigColorHostActivity);
        top.findViewById(R.id.ib_left).performClick();

        // "Smart": the panel waiting for set-up takes the phone's Wi-Fi by Esptouch and comes online
        AppHost.openDevice(main, "Hall panel");
        click(ShadowDialog.getLatestDialog(), R.id.tv_smart);
        final Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaWifiSmartConfigEsptouchActivity);
        assertEquals("HomeWifi", ((EditText) screen.findViewById(R.id.et_ssid)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_psw)).setText("secret12");
        screen.findViewById(R.id.btn_start_config).performClick();
        final Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        final String strSuccess = screen.getString(R.string.smartconfig_esptouch_success);
        AppHost.runUntil(() -> strSuccess.equals(btnConfiguring.getText().toString()));
        assertEquals(strSuccess, btnConfiguring.getText().toString());
        btnConfiguring.performClick();
        AppHost.run(500);
        AppHost.refresh(main);
        assertNotEquals(main.getString(R.string.all_dev_offline), devState(lv, "Hall panel"));
        assertTrue(AppHost.openDevice(main, "Hall panel") != main);
    }

    @Test
    public void renameThenDeleteReachTheServer() {
        Activity screen = AppHost.login("demo", "123456");
        ListView lv = screen.findViewById(R.id.lv_area_dev);
        longPress(lv, "Door camera");
        click(ShadowDialog.getLatestDialog(), R.id.tv_edit_dev);
        AppHost.run(3000);
        Dialog dialogName = ShadowDialog.getLatestDialog();
        EditText etName = dialogName.findViewById(R.id.et_edit_name);
        assertEquals("Door camera", etName.getText().toString());
        etName.setText("Front door");
        click(dialogName, R.id.tv_sure);
        AppHost.run(3000);
        assertTrue(row(lv, "Front door") >= 0);

        // deleting reloads the whole list from the server: the new name comes back from it
        longPress(lv, "Smart hub");
        click(ShadowDialog.getLatestDialog(), R.id.tv_delete_dev);
        AppHost.run(3000);
        assertEquals(-1, row(lv, "Smart hub"));
        assertTrue(row(lv, "Front door") >= 0);
        assertEquals(-1, row(lv, "Door camera"));
    }

    @Test
    public void shareThenUnshareADevice() {
        Activity screen = AppHost.login("demo", "123456");
        ListView lv = screen.findViewById(R.id.lv_area_dev);
        longPress(lv, "Alarm panel");
        click(ShadowDialog.getLatestDialog(), R.id.tv_share_dev);
        Dialog dialogShare = ShadowDialog.getLatestDialog();
        ((EditText) dialogShare.findViewById(R.id.et_to_account)).setText(" friend ");
        ((android.app.AlertDialog) dialogShare).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(3000);

        screen.findViewById(R.id.rb_shared_device).performClick();
        AppHost.run(3000);
        ListView lvShare = screen.findViewById(R.id.lv_share_dev);
        assertTrue(row(lvShare, "friend") >= 0);


        // unsharing the one account takes it off the list the server gives back
        longPress(lvShare, "friend");
        click(ShadowDialog.getLatestDialog(), R.id.tv_unshare_single);
        AppHost.run(3000);
        assertEquals(-1, row(lvShare, "friend"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their measured sizes
    public void deleteADeviceSharedWithMe() {
        Activity screen = AppHost.login("friend", "654321");
        // the tab's label stands whole in the tab bar
        View rb = screen.findViewById(R.id.rb_others_shared_device);
        assertTrue(rb.getBottom() <= ((View) rb.getParent()).getHeight());
        rb.performClick();
        AppHost.run(3000);
        ListView lvOthers = screen.findViewById(R.id.lv_others_share_dev);
        assertTrue(row(lvOthers, "home") >= 0);

        longPress(lvOthers, "Smart remote");
        click(ShadowDialog.getLatestDialog(), R.id.tv_delete_shared_single);
        AppHost.run(3000);
        assertEquals(-1, row(lvOthers, "Smart remote"));
    }
}
