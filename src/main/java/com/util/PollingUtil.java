package com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Restarts a service at a fixed interval through AlarmManager, so it runs again after the system
 * stopped it.
 */
public class PollingUtil {

    private static int getPendingFlags(int s32Flags) {
        // From Android 12 a PendingIntent must say whether it is mutable.
        return s32Flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Sends intent to its service every s32Seconds seconds, the first time after one interval.
     */
    public static void startPollingService(Context context, Intent intent, int s32Seconds) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        long s64Interval = s32Seconds * 1000L;
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + s64Interval,
                s64Interval, pendingIntent);
    }

    /**
     * Ends the polling of a service class.
     */
    public static void stopPollingService(Context context, Class<?> cls) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        manager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
