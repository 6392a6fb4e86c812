/*
 * Shows an image file in a drag-and-zoom view. The path comes from the IT_DATA_KEY extra. The
 * bitmap is scaled to the window width, scaled again from the file to fit the usable height when
 * it is too tall, and then centered by translating the view's image matrix.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.util.BitmapUtil;
import com.view.BaseDragZoomImageView;

public class MaViewBigImageActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_image);
        setBackButton();
        Intent intent = getIntent();
        String data = intent.getStringExtra("IT_DATA_KEY");
        BaseDragZoomImageView imageView = (BaseDragZoomImageView) findViewById(R.id.iv_local_shot_screen);
        Bitmap bitmap = BitmapFactory.decodeFile(data);
        bitmap = BitmapUtil.setImgSize(bitmap, ViewUtil.getWindowWidth(), 0);
        // Usable height is the window height minus 62 dp.
        int height = ViewUtil.getWindowHeight() - ViewUtil.dp2px(62);
        if (bitmap.getHeight() > height) {
            bitmap = BitmapUtil.setImgSize(BitmapFactory.decodeFile(data), 0, height);
        }
        imageView.setImageBitmap(bitmap);
        Matrix init = imageView.getImageMatrix();
        // Centering offsets: a 1080 px window and an 800 px wide bitmap give x = (1080 - 800) / 2
        // = 140.
        int initPointX = (ViewUtil.getWindowWidth() - bitmap.getWidth()) / 2;
        int initPointY = (height - bitmap.getHeight()) / 2;
        init.postTranslate(initPointX, initPointY);
        imageView.setImageMatrix(init);
    }
}
