package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.AppHost;
import com.bean.FaceInfo;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaFaceDetailsActivityTest {
    /** Whether the row shows a received picture rather than the layout's default icon. */
    private static boolean showsPicture(ListView lvFace, int s32Row) {
        ImageView ivIcon = (ImageView) lvFace.getAdapter().getView(s32Row, null, lvFace).findViewById(R.id.iv_icon);
        Bitmap bmpDefault = ((BitmapDrawable) lvFace.getContext().getDrawable(R.drawable.image_default)).getBitmap();
        return !((BitmapDrawable) ivIcon.getDrawable()).getBitmap().sameAs(bmpDefault);
    }

    @Test
    public void aFaceAlarmShowsItsPicture() {
        Activity main = AppHost.login("demo", "123456");
        // a face alarm of the door camera: the app has no starter for its dialog, so it is opened as a push would
        FaceInfo face = new FaceInfo();
        face.B = "F0001";
        face.N = "Ann";
        face.D = 92;
        ArrayList<FaceInfo> listFace = new ArrayList<FaceInfo>();
        // ahead of it a face whose picture the server does not have
        FaceInfo faceNoPicture = new FaceInfo();
        faceNoPicture.B = "F9999";
        listFace.add(faceNoPicture);
        listFace.add(face);
        main.startActivity(new Intent(main, MaFaceDialogActivity.class).putExtra("IT_DEV_ID", "100200000200001")
                .putExtra("IT_DATA_KEY", listFace));
        Activity details = AppHost.tap(AppHost.run(500).findViewById(R.id.tv_to_view));
        assertTrue(details.getClass().getName(), details instanceof MaFaceDetailsActivity);
        // the picture arrives from the resource server: the loading sign stops
        View vLoading = details.findViewById(R.id.iv_more);
        AppHost.runUntil(() -> vLoading.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, vLoading.getVisibility());
        assertTrue(AppHost.texts(details).toString(), AppHost.texts(details).contains("Name:Ann"));
        // the picture is on Ann's row, not on the row of the face without one
        ListView lvFace = (ListView) details.findViewById(R.id.lv_face);
        assertTrue(showsPicture(lvFace, 1));
        assertTrue(!showsPicture(lvFace, 0));
    }
}
