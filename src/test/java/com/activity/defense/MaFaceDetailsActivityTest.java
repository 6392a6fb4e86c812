package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.AppHost;
import com.bean.FaceInfo;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaFaceDetailsActivityTest {
    @Test
    public void aFaceAlarmShowsItsPicture() {
        Activity main = AppHost.login("demo", "123456");
        // a face alarm of the door camera: the app has no starter for its dialog, so it is opened as a push would
        FaceInfo face = new FaceInfo();
        face.B = "F0001";
        face.N = "Ann";
        face.D = 92;
        ArrayList<FaceInfo> listFace = new ArrayList<FaceInfo>();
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
    }
}
