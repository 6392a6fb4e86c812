package com.activity.defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.FileUtil;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaSettingIpcActivityTest {
    public static Activity openRow(Activity settings, int s32Title) {
        ListView lv = settings.findViewById(R.id.lv_setting);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (settings.getString(s32Title).equals(((StructEditItem) lv.getAdapter().getItem(i)).getTitle())) {
                lv.performItemClick(null, i, i);
                return AppHost.run(1000);
            }
        }
        throw new AssertionError("no row " + settings.getString(s32Title));
    }

    @Test
    public void wifiRowOpensTheCamerasWifiSetting() {
        Activity video = MaVideoActivityTest.open("100200000200001");
        video.findViewById(R.id.btn_right).performClick();
        // the phone's scan finds no network: the screen still opens and reads the camera's Wi-Fi
        Activity screen = openRow(AppHost.run(500), R.string.setting_dev_net_wifi);
        assertTrue(screen.getClass().getName(), screen instanceof SettingDeviceWifiActivity);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("HomeWifi"));
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("HomeWifi"));
    }

    @Test
    public void networkSettingTurnsDhcpOffAndOnAfterTheRestartTip() {
        Activity video = MaVideoActivityTest.open("100200000200001");
        assertTrue(video.getClass().getName(), video instanceof MaIpcVideoActivity);
        video.findViewById(R.id.btn_right).performClick();
        Activity settings = AppHost.run(500);
        assertTrue(settings.getClass().getName(), settings instanceof MaSettingIpcActivity);

        Activity screen = openRow(settings, R.string.setting_dev_network);
        assertTrue(screen.getClass().getName(), screen instanceof MaSettingNetActivity);
        SlipButton sbtnDhcp = screen.findViewById(R.id.sbtn_switch);
        assertTrue(sbtnDhcp.isSelect());
        tap(sbtnDhcp);
        screen.findViewById(R.id.btn_right).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());

        // the camera keeps it: the screen opened again reads DHCP off
        screen.finish();
        AppHost.run(300);
        screen = openRow(settings, R.string.setting_dev_network);
        sbtnDhcp = screen.findViewById(R.id.sbtn_switch);
        assertFalse(sbtnDhcp.isSelect());

        // turning DHCP on asks first: the camera restarts; "sure" sends it
        tap(sbtnDhcp);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.all_sure), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        screen.finish();
        AppHost.run(300);
        screen = openRow(settings, R.string.setting_dev_network);
        assertTrue(((SlipButton) screen.findViewById(R.id.sbtn_switch)).isSelect());
    }

    @Test
    public void doorCameraVideoSettingsKeepTheMotionSensitivity() {
        AppHost.tap(MaVideoActivityTest.open("100200000200001").findViewById(R.id.btn_right));
        Activity settings = AppHost.top();
        Activity screen = openRow(settings, R.string.setting_dev_video);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("Middle"));
        assertEquals("[Motion detection, Motion sensitivity, Middle, Mirror image, Flip image]", PanelSettingHost.rows(screen).toString());
        // Mirror switched on stays on when another row's value comes back
        assertFalse(switchOf(screen, "Mirror image").isSelect());
        tap(switchOf(screen, "Mirror image"));
        PanelSettingHost.open(PanelSettingHost.open(screen, "Middle"), "High");
        AppHost.run(300);
        assertTrue(switchOf(screen, "Mirror image").isSelect());
        AppHost.tap(screen.findViewById(R.id.btn_right));
        PanelSettingHost.awaitToast(screen.getString(R.string.all_ctrl_success));
        screen.finish();
        Activity again = openRow(settings, R.string.setting_dev_video);
        AppHost.runUntil(() -> AppHost.texts(again).contains("High"));
        assertTrue(AppHost.texts(again).toString(), AppHost.texts(again).contains("High"));
        assertTrue(switchOf(again, "Mirror image").isSelect());
    }

    /** The switch of the list's row with the title. */
    private static SlipButton switchOf(Activity screen, String strTitle) {
        return PanelSettingHost.rowView(screen.findViewById(R.id.lv_list), strTitle).findViewById(R.id.sbtn_switch);
    }

    @Test
    public void recordingsRowDownloadsTheCamerasVoiceRecording() throws Exception {
        Activity video = AppHost.openDevice(AppHost.login("hosts", "123456"), "Garden camera");
        video.findViewById(R.id.btn_right).performClick();
        Activity settings = AppHost.run(500);
        // the storage row is labelled as its screen
        assertTrue(AppHost.texts(settings).contains("Storage"));
        Activity screen = openRow(settings, R.string.setting_recording_upload);
        assertTrue(screen.getClass().getName(), screen instanceof SettingUploadRecordingActivity);
        // the first slot, "download from device", start
        screen.findViewById(R.id.iv_recording_0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_download_from_device).performClick();
        screen = AppHost.run(500);
        assertTrue(screen.getClass().getName(), screen instanceof MaDeviceRecordDownloadActivity);
        screen.findViewById(R.id.btn_ctrl).performClick();
        AppHost.run(1000);
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).containsAll(Arrays.asList("100%", "Download finished")));
        assertEquals("garden-voice", new String(FileUtil.file2ByteArray("0voiceTemp.pcm"), "UTF-8"));
    }

    @Test
    public void gardenCameraShowsItsSettingsAndKeepsMotionDetectionAndOrientation() {
        Activity video = AppHost.openDevice(AppHost.login("hosts", "123456"), "Garden camera");
        AppHost.tap(video.findViewById(R.id.btn_right));
        Activity settings = AppHost.top();
        Activity screen = openRow(settings, R.string.setting_dev_network);
        AppHost.runUntil(() -> AppHost.texts(screen).contains("192.168.1.66"));
        // a new address typed in the editor is kept by the camera
        PanelSettingHost.edit(screen, "192.168.1.66", "192.168.1.67");
        AppHost.tap(screen.findViewById(R.id.btn_right));
        PanelSettingHost.awaitToast(screen.getString(R.string.all_ctrl_success));
        screen.finish();
        Activity net = openRow(settings, R.string.setting_dev_network);
        AppHost.runUntil(() -> AppHost.texts(net).contains("192.168.1.67"));
        assertTrue(AppHost.texts(net).toString(), AppHost.texts(net).contains("192.168.1.67"));
        net.finish();
        Activity wifi = openRow(settings, R.string.setting_dev_net_wifi);
        AppHost.runUntil(() -> AppHost.texts(wifi).contains("GardenWifi"));
        assertTrue(AppHost.texts(wifi).toString(), AppHost.texts(wifi).contains("GardenWifi"));
        wifi.finish();
        Activity storage = openRow(settings, R.string.setting_save_info);
        AppHost.runUntil(() -> AppHost.texts(storage).contains("30436"));
        assertTrue(AppHost.texts(storage).toString(), AppHost.texts(storage).contains("30436"));
        storage.finish();

        // motion detection switched on and image orientation "Flip" are kept by the camera
        Activity motion = openRow(settings, R.string.setting_motion_detection);
        AppHost.runUntil(() -> motion.findViewById(R.id.sbtn_switch) != null);
        tap(motion.findViewById(R.id.sbtn_switch));
        AppHost.tap(motion.findViewById(R.id.btn_right));
        assertEquals(motion.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        motion.finish();
        Activity camera = openRow(settings, R.string.setting_video_screen);
        ListView lvOrientation = camera.findViewById(R.id.lv_setting_system);
        AppHost.runUntil(() -> lvOrientation.getAdapter().getCount() == 4);
        lvOrientation.performItemClick(null, 1, 1);
        AppHost.tap(camera.findViewById(R.id.btn_right));
        camera.finish();
        Activity motionAgain = openRow(settings, R.string.setting_motion_detection);
        AppHost.runUntil(() -> motionAgain.findViewById(R.id.sbtn_switch) != null);
        assertTrue(((SlipButton) motionAgain.findViewById(R.id.sbtn_switch)).isSelect());
        motionAgain.finish();
        ListView lv = openRow(settings, R.string.setting_video_screen).findViewById(R.id.lv_setting_system);
        AppHost.runUntil(() -> lv.getAdapter().getCount() == 4);
        assertTrue(((StructEditItem) lv.getAdapter().getItem(1)).isSelected());
    }

    @Test
    public void aVoiceRecordedOnASlotIsUploadedAndDownloadsBack() throws Exception {
        Activity video = AppHost.openDevice(AppHost.login("hosts", "123456"), "Garden camera");
        AppHost.tap(video.findViewById(R.id.btn_right));
        Activity settings = openRow(AppHost.top(), R.string.setting_recording_upload);
        AppHost.tap(settings.findViewById(R.id.iv_recording_0));
        Activity recording = AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_recording));
        assertTrue(recording.getClass().getName(), recording instanceof MaDeviceRecordingActivity);
        // the phone's microphone is recorded while the countdown shows 2, 1, 0 a second each:
        // about three seconds of 8 kHz 16-bit input; the button then closes the screen
        AppHost.tap(recording.findViewById(R.id.btn_ctrl));
        String strFinish = recording.getString(R.string.setting_recording_action_finish);
        TextView tvTime = recording.findViewById(R.id.tv_time);
        List<String> listCount = new ArrayList<>();
        while (!AppHost.texts(recording).contains(strFinish)) {
            if (!tvTime.getText().toString().equals(listCount.isEmpty() ? "" : listCount.get(listCount.size() - 1))) {
                listCount.add(tvTime.getText().toString());
            }
            AppHost.run(100);
        }
        assertEquals(Arrays.asList("2", "1", "0"), listCount);
        int s32Bytes = FileUtil.file2ByteArray("voiceTemp.pcm").length;
        assertTrue(String.valueOf(s32Bytes), Math.abs(s32Bytes - 3 * 16000) <= 2000);
        AppHost.tap(recording.findViewById(R.id.btn_ctrl));
        // asked to upload it: the upload screen sends the recording
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Activity upload = AppHost.top();
        assertTrue(upload.getClass().getName(), upload instanceof MaDeviceRecordUploadActivity);
        ShadowToast.reset();
        byte[] abVoice = FileUtil.file2ByteArray("voiceTemp.pcm");
        AppHost.tap(upload.findViewById(R.id.btn_ctrl));
        assertFalse(upload.getString(R.string.all_ctrl_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.texts(upload).toString(), AppHost.texts(upload).contains("100%"));
        // the slot's recording on the device is the one uploaded
        AppHost.tap(AppHost.tap(upload.findViewById(R.id.btn_ctrl)).findViewById(R.id.iv_recording_0));
        Activity download = AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_download_from_device));
        AppHost.tap(download.findViewById(R.id.btn_ctrl));
        AppHost.runUntil(() -> AppHost.texts(download).contains("100%"));
        assertArrayEquals(abVoice, FileUtil.file2ByteArray("0voiceTemp.pcm"));
    }

    /** A finger's tap on the view (a switch that takes touches, not clicks). */
    public static void tap(View view) {
        long s64Time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(s64Time, s64Time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(s64Time, s64Time, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
