// Stand-in for the scanner's inactivity timer (com.zxing.decoding.InactivityTimer, from ZXing's
// Android client): closes the scan screen after five minutes without a scan.
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_runFinish;

    public InactivityTimer(final Activity activity) {
        m_runFinish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        m_handler.removeCallbacks(m_runFinish);
        m_handler.postDelayed(m_runFinish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        m_handler.removeCallbacks(m_runFinish);
    }
}
