// Stand-in for WebRTC's org.webrtc.ContextUtils: keeps the application context for the library.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static Context s_applicationContext;

    public static void initialize(Context applicationContext) {
        s_applicationContext = applicationContext;
    }

    public static Context getApplicationContext() {
        return s_applicationContext;
    }
}
