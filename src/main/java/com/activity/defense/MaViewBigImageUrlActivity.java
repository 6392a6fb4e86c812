package com.activity.defense;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the picture at the URL given in IT_DATA_KEY, loaded off the UI thread.
 */
public class MaViewBigImageUrlActivity extends MaBaseActivity
{
    private ImageView m_ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_view_big_image_url);
        setBackButton();

        m_ivImage = (ImageView) findViewById(R.id.iv_image);
        final String strUrl = getIntent().getStringExtra("IT_DATA_KEY");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                try
                {
                    InputStream in = new URL(strUrl).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                final Bitmap bmpResult = bitmap;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (bmpResult == null)
                        {
                            ToastUtil.showTips(R.string.all_refresh_fail);
                        }
                        else
                        {
                            m_ivImage.setImageBitmap(bmpResult);
                        }
                    }
                });
            }
        }).start();
    }
}
