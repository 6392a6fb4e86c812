// Stand-in for the scanner's decode loop (com.zxing.decoding.CaptureActivityHandler, from ZXing's
// Android client). Frames from the stand-in camera are decoded with the real ZXing core; a result goes
// to MaCaptureActivity.handleDecode, a miss asks for the next frame.
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.activity.defense.MaCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import com.zxing.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {
    private static final int MSG_DECODE = 1;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final MaCaptureActivity m_activity;
    private final MultiFormatReader m_reader = new MultiFormatReader();
    private State m_state;

    /**
     * decodeFormats null reads every format; characterSet null leaves the reader's default.
     */
    public CaptureActivityHandler(MaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        m_activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        m_reader.setHints(hints);
        m_state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != MSG_DECODE || m_state != State.PREVIEW) {
            return;
        }
        Bitmap frame = (Bitmap) message.obj;
        Result result = decode(frame);
        if (result != null) {
            m_state = State.SUCCESS;
            m_activity.handleDecode(result, frame);
        } else {
            CameraManager.get().requestPreviewFrame(this, MSG_DECODE);
        }
    }

    public void quitSynchronously() {
        m_state = State.DONE;
        CameraManager.get().stopPreview();
        removeMessages(MSG_DECODE);
    }

    /**
     * After a result, scanning goes on with the next frame.
     */
    public void restartPreviewAndDecode() {
        if (m_state == State.SUCCESS) {
            m_state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(this, MSG_DECODE);
            m_activity.drawViewfinder();
        }
    }

    private Result decode(Bitmap frame) {
        int s32Width = frame.getWidth();
        int s32Height = frame.getHeight();
        int[] pixels = new int[s32Width * s32Height];
        frame.getPixels(pixels, 0, s32Width, 0, 0, s32Width, s32Height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(s32Width, s32Height, pixels)));
        try {
            return m_reader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            return null;
        } finally {
            m_reader.reset();
        }
    }
}
