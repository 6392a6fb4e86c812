// Stand-in for the FCM push wrapper (com.google.FcmPush). There is no Firebase here, so init only
// keeps the context and no token arrives.
package com.google;

import android.content.Context;

public class FcmPush {
    private static Context s_context;

    public static void init(Context context) {
        s_context = context.getApplicationContext();
    }
}
