// Stand-in for the Huawei HMS push SDK receiver (com.huawei.hms.support.api.push.PushReceiver): turns
// the push service's broadcasts into the token, message, event and state callbacks.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    /** Notification events: the notification itself or one of its buttons was tapped. */
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MSG = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(strAction)) {
            byte[] token = extras.getByteArray("device_token");
            onToken(context, token == null ? "" : new String(token), extras);
        } else if (ACTION_PUSH_MSG.equals(strAction)) {
            byte[] msg = extras.getByteArray("msg_data");
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_CLICK.equals(strAction)) {
            // "click" names the button pressed; without it the notification itself was opened.
            Event event = extras.containsKey("click") ? Event.NOTIFICATION_CLICK_BTN : Event.NOTIFICATION_OPENED;
            onEvent(context, event, extras);
        } else if (ACTION_PUSH_STATE.equals(strAction)) {
            onPushState(context, extras.getBoolean("push_state"));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
