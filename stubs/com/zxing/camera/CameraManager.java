// Stand-in for the scanner's camera driver (com.zxing.camera.CameraManager, from ZXing's Android
// client). The camera is a device: no camera is opened and the preview shows nothing. The picture
// in front of the camera is a Bitmap given to setFrame; a pending one-shot preview request gets it.
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager s_cameraManager;

    private boolean m_bIsOpen;
    private boolean m_bIsPreviewing;
    private Bitmap m_frame;
    private Handler m_previewHandler;
    private int m_s32PreviewMessage;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (s_cameraManager == null) {
            s_cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return s_cameraManager;
    }

    /**
     * holder and layoutCamera are the preview's surface and frame; nothing is drawn into them.
     */
    public void openDriver(SurfaceHolder holder, RelativeLayout layoutCamera) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        m_bIsOpen = true;
    }

    public void closeDriver() {
        stopPreview();
        m_bIsOpen = false;
    }

    public void startPreview() {
        if (m_bIsOpen) {
            m_bIsPreviewing = true;
        }
    }

    public void stopPreview() {
        m_bIsPreviewing = false;
        m_previewHandler = null;
    }

    /**
     * Puts a picture in front of the camera; null takes it away.
     */
    public synchronized void setFrame(Bitmap frame) {
        m_frame = frame;
        deliverFrame();
    }

    /**
     * The next frame goes once to handler as message what, with the Bitmap as obj.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (!m_bIsPreviewing) {
            return;
        }
        m_previewHandler = handler;
        m_s32PreviewMessage = what;
        deliverFrame();
    }

    private void deliverFrame() {
        if (m_previewHandler != null && m_bIsPreviewing && m_frame != null) {
            m_previewHandler.obtainMessage(m_s32PreviewMessage, m_frame).sendToTarget();
            m_previewHandler = null;
        }
    }
}
