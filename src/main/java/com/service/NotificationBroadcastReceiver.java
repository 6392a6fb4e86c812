package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.MaApplication;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.util.AppUtil;

/**
 * Tap on an alarm notification (PushUtil.showPushNotification): opens the app on the alarming
 * device, the same way the alarm dialog's view button does.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String strDevId = intent.getStringExtra("IT_DEV_ID");
        // The device list screen opens this device once it has loaded.
        MaApplication.setAlarmDevId(strDevId);
        MaApplication.setIsGoToAlarmDevActivity(true);

        // A running app goes straight to the main screen; otherwise it starts from the splash.
        Intent it;
        if (AppUtil.isAppMainProcessOnForeground()) {
            it = new Intent(context, MaMainActivity.class);
        } else {
            it = new Intent(context, MaSplashActivity.class);
        }
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
