package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.StandIns;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarevex.MaAreaDevFragmentTest;
import com.sdspyalarmv2.R;
import com.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaCaptureActivityTest {
    @Before
    public void playableMedia() {
        StandIns.playableMedia();
    }

    /** A picture of the QR code of strText, as the camera sees it. */
    static Bitmap qr(String strText) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Opens the scanner from the main screen's "+" and shows it the QR code of strText. */
    private static Activity scan(String strText) throws Exception {
        if (CameraManager.get() != null) {
            CameraManager.get().setFrame(null); // the picture of an earlier test is taken away
        }
        AppHost.login("demo", "123456").findViewById(R.id.iv_more).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaCaptureActivity);
        // the host makes the preview surface, as a phone does when the screen shows
        SurfaceView surfaceView = screen.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        CameraManager.get().setFrame(qr(strText));
        AppHost.run(500);
        return screen;
    }

    @Test
    public void scannedDeviceIsAddedToTheAccount() throws Exception {
        scan("{\"D\":\"100200000500001\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100200000500001", ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.all_sure), ((TextView) dialog.findViewById(R.id.btn_positive)).getText().toString());
        assertEquals(dialog.getContext().getString(R.string.all_cancel), ((TextView) dialog.findViewById(R.id.btn_negative)).getText().toString());
        AppHost.tap(dialog.findViewById(R.id.btn_positive));

        Activity screen = AppHost.run(3000);
        assertTrue(screen.getClass().getName(), screen instanceof MaMainActivity);
        assertTrue(MaAreaDevFragmentTest.row((ListView) screen.findViewById(R.id.lv_area_dev), "100200000500001") >= 0);
    }

    @Test
    public void codeFlaggedForSoundSetupSetsTheCameraUpAfterAdding() throws Exception {
        MaApConfigColorHostActivityTest.joinWifi("HomeWifi");
        scan("{\"D\":\"100200000500001\",\"A\":\"1\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Activity screen = AppHost.run(3000);
        assertTrue(screen.getClass().getName(), screen instanceof MaIpcAcousticCommunicationExActivity);

        // the camera hears the phone's Wi-Fi and comes online
        ((EditText) screen.findViewById(R.id.et_psw)).setText("secret12");
        screen.findViewById(R.id.btn_start_config).performClick();
        final Button btnConfiguring = screen.findViewById(R.id.btn_configuring);
        final String strSuccess = screen.getString(R.string.smartconfig_esptouch_success);
        AppHost.runUntil(() -> strSuccess.equals(btnConfiguring.getText().toString()));
        assertEquals(strSuccess, btnConfiguring.getText().toString());
        btnConfiguring.performClick();
        Activity main = AppHost.refresh(AppHost.run(500));
        assertNotEquals(main.getString(R.string.all_dev_offline),
                MaAreaDevFragmentTest.devState((ListView) main.findViewById(R.id.lv_area_dev), "100200000500001"));
    }

    @Test
    public void unreadableCodeClosesTheScanner() throws Exception {
        Activity screen = scan("no device here");
        assertEquals(screen.getString(R.string.add_device_code_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
