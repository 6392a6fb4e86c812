// Stand-in for xUtils' image loader (com.lidroid.xutils.BitmapUtils): shows the default picture, then
// loads the picture from a file path or an http(s) URL off the main thread into the ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final ExecutorService s_executor = Executors.newFixedThreadPool(3);

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private int m_s32LoadingImageId;
    // Last uri asked for each view, touched on the main thread only.
    private final Map<ImageView, String> m_mapViewUri = new WeakHashMap<>();

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadingImage(int s32ResId) {
        m_s32LoadingImageId = s32ResId;
        return this;
    }

    /**
     * A recycled view only shows the picture asked for last.
     * A picture that cannot be loaded leaves the default picture.
     */
    public void display(final ImageView view, final String strUri) {
        m_mapViewUri.put(view, strUri);
        if (m_s32LoadingImageId != 0) {
            view.setImageResource(m_s32LoadingImageId);
        }
        if (strUri == null || strUri.length() == 0) {
            return;
        }
        s_executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(strUri);
                if (bitmap == null) {
                    return;
                }
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (strUri.equals(m_mapViewUri.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String strUri) {
        if (!strUri.startsWith("http://") && !strUri.startsWith("https://")) {
            return BitmapFactory.decodeFile(strUri.startsWith("file://") ? strUri.substring(7) : strUri);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
