/*
 * Draws the signed-in account as a QR code once storage permissions are granted. onCreate posts a
 * permission request through PermissionHelper; a grant reaches requestPermissionsSuccess, which
 * encodes "account:" plus the account into a QR matrix sized to the image view and paints it as a
 * black and white bitmap.
 */
package com.activity.defense;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.MaApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sdspyalarmv2.R;
import com.util.PermissionHelper;
import com.util.PermissionInterface;

import java.util.Hashtable;

public class MaAccountInfoQrCodeActivity extends MaBaseActivity implements PermissionInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_account_info_qr_code);

        setTitle(R.string.account_info_qr_code);
        setBackButton();
        TextView tvAccount = (TextView) findViewById(R.id.tv_account);
        m_strAccount = MaApplication.getAccount();
        tvAccount.setText(m_strAccount);
        mPermissionHelper = new PermissionHelper(this, this);
        m_ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        // Posting to the image view defers the permission request, and so the drawing, past
        // onCreate; showQRCode sizes the bitmap from the view's measured width and height.
        m_ivQrCode.post(new Runnable() {
            @Override
            public void run() {
                mPermissionHelper.requestPermissions();
            }
        });
    }
    private void showQRCode(){
        int width = m_ivQrCode.getMeasuredWidth();
        int height = m_ivQrCode.getMeasuredHeight();
        try {
            Hashtable<EncodeHintType, String> hits = new Hashtable<EncodeHintType, String>();
            hits.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode("account:" + m_strAccount, BarcodeFormat.QR_CODE,
                    width, height, hits);
            // Pixels are stored row-major, so index is y * width + x; with width 300, the module
            // at x 5, y 2 lands at 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if(bitMatrix.get(x, y))
                        pixels[y * width + x] = Color.BLACK;
                    else
                        pixels[y * width + x] = Color.WHITE;
                }

            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            m_ivQrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Any failure, such as a zero measured size rejected by createBitmap, is only printed
            // and the image stays empty.
            e.printStackTrace();
        }
    }

    private PermissionHelper mPermissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results the helper does not recognise fall through to the default handling.
        if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void requestPermissionsSuccess() {
        showQRCode();
    }

    /**
     * On denial nothing is drawn.
     */
    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    private ImageView m_ivQrCode;
    private String m_strAccount;
}
