package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.AppHost;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaAccountInfoActivityTest {
    @Test
    public void qrCodeHoldsTheAccount() throws Exception {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(300);
        Activity info = AppHost.tap(main.findViewById(R.id.rl_account_info));
        assertTrue(info.getClass().getName(), info instanceof MaAccountInfoActivity);
        assertTrue(AppHost.texts(info).contains(info.getString(R.string.account_info_qr_code)));
        Activity screen = AppHost.tap(info.findViewById(R.id.rl_qr_code));
        assertTrue(screen.getClass().getName(), screen instanceof MaAccountInfoQrCodeActivity);
        assertTrue(AppHost.texts(screen).contains("demo"));

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] as32Pixel = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(as32Pixel, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), as32Pixel);
        assertEquals("account:demo", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
