package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppHost;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.Arrays;

/** A device's insurance policy and contract pictures (screens without a caller: started by intent). */
@RunWith(RobolectricTestRunner.class)
public class MaPolicyInformationJsonActivityTest {
    private static final int[] FIELD = {R.id.et_store_name, R.id.et_user_name, R.id.et_id_card, R.id.et_contact_phone,
            R.id.et_contact_email, R.id.et_store_address, R.id.et_store_area, R.id.et_business_scope, R.id.et_insurance_amount};

    private static Activity open(Activity main, Class<? extends Activity> cls, String strDevId) {
        main.startActivity(new Intent(main, cls).putExtra("IT_DEV_ID", strDevId));
        return AppHost.run(3000);
    }

    private static String[] texts(Activity screen, int... arrayId) {
        String[] array = new String[arrayId.length];
        for (int i = 0; i < arrayId.length; i++) {
            array[i] = ((TextView) screen.findViewById(arrayId[i])).getText().toString();
        }
        return array;
    }

    /** whether a slot shows a picture rather than the placeholder */
    private static boolean picture(Activity screen, int s32Id) {
        return shadowOf(((ImageView) screen.findViewById(s32Id)).getDrawable()).getCreatedFromResId() != R.drawable.image_default;
    }

    @Test
    public void savedPolicyComesBackForItsDeviceOnly() {
        Activity main = AppHost.login("demo", "123456");
        Activity policy = open(main, MaPolicyInformationJsonActivity.class, "100100000100001");
        String[] arrayValue = {"Corner shop", "Ann Lee", "X1234", "5550100", "ann@example.com", "1 Main St", "40",
                "Groceries", "10000"};
        for (int i = 0; i < FIELD.length; i++) {
            ((TextView) policy.findViewById(FIELD[i])).setText(arrayValue[i]);
        }
        // the hours as the time dialog writes them (the dialog itself expects an AM/PM-first locale)
        ((TextView) policy.findViewById(R.id.tv_opening_hours)).setText("8:30:00");
        ((TextView) policy.findViewById(R.id.tv_closing_hours)).setText("20:30:00");
        policy.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast(policy.getString(R.string.two_area_dev_group_assign_success));
        PanelSettingHost.back();

        policy = open(main, MaPolicyInformationJsonActivity.class, "100100000100001");
        assertEquals(Arrays.asList(arrayValue), Arrays.asList(texts(policy, FIELD)));
        assertEquals(Arrays.asList("8:30:00", "20:30:00"), Arrays.asList(texts(policy, R.id.tv_opening_hours, R.id.tv_closing_hours)));
        PanelSettingHost.back();
        // another device has no policy yet
        assertEquals("", texts(open(main, MaPolicyInformationJsonActivity.class, "100200000200001"), R.id.et_store_name)[0]);
    }

    @Test
    public void pickedContractPictureIsStoredUnderItsPage() throws Exception {
        Activity main = AppHost.login("demo", "123456");
        Activity pictures = open(main, MaPolicyUploadPicturesActivity.class, "100100000100001");
        // a photo in the phone's gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "contract.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = pictures.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (OutputStream out = pictures.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        pictures.findViewById(R.id.iv_2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_photo).performClick();
        shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        PanelSettingHost.awaitToast(pictures.getString(R.string.all_ctrl_success));
        PanelSettingHost.back();

        pictures = open(main, MaPolicyUploadPicturesActivity.class, "100100000100001");
        assertTrue(picture(pictures, R.id.iv_2));
        assertFalse(picture(pictures, R.id.iv_1));
        // deleted, the page shows the placeholder again
        pictures.findViewById(R.id.iv_2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity shown = pictures;
        AppHost.runUntil(() -> !picture(shown, R.id.iv_2));
        assertFalse(picture(pictures, R.id.iv_2));
        PanelSettingHost.back();
        assertFalse(picture(open(main, MaPolicyUploadPicturesActivity.class, "100200000200001"), R.id.iv_2));
    }
}
