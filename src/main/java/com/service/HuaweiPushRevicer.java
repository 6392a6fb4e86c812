/*
 * Receives HMS push callbacks: it stores the push token, forwards alarm messages, dismisses opened
 * notifications and logs the connection state. onPushMsg decodes the bytes as UTF-8 JSON and reads
 * its "Info" string. It parses that string again for an optional "aid", then passes both to
 * PushUtil under the "ACTION_ALARM_JSON" action.
 */
package com.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tech.util.LogUtil;
import com.util.AppUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * HMS push message receiver
 */
public class HuaweiPushRevicer extends PushReceiver {

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		// The token is saved before the refresh broadcast is sent, so the stored value is already
		// current when the intent goes out.
		SharedPreferencesUtil.saveHuaweiPushToken(token);
		if (AppUtil.isEmuiSystem()) {
			context.sendBroadcast(new Intent("ACTION_TOKEN_REFRESH"));
		}
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		try {
			LogUtil.e("华为推送");
			String content = new String(msg, "UTF-8");
			JSONObject json = new JSONObject(content);
			// getString throws when "Info" is missing; the outer catch then logs it and the method
			// returns false.
			String strJson = json.getString("Info");
			LogUtil.e("HMS strJson:" + strJson);

			if (!TextUtils.isEmpty(strJson)) {
				JSONObject jsonInfo;
				String strAid = "";
				try {
					jsonInfo = new JSONObject(strJson);
					// strAid stays empty when "aid" is absent or JSON null. An unparsable Info
					// string returns before anything is forwarded.
					if (!jsonInfo.isNull("aid")) {
						strAid = jsonInfo.getString("aid");
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				PushUtil.sendPushData(strAid, "ACTION_ALARM_JSON", strJson);
			}
		} catch (Exception e) {
			LogUtil.e("HMS Receive push pass message, exception:" + e.getMessage());
		}
		// Every path returns false.
		return false;
	}

	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		int notifyId = 0;
		// Only opened or button-click events look for a notification to cancel; an id of 0 means
		// there is none.
		if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			notifyId = extras.getInt("pushNotifyId", 0);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
		}
		LogUtil.e("HMS Received event,notifyId:" + notifyId + " msg:" + extras.getString("pushMsg"));
		super.onEvent(context, event, extras);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		LogUtil.e("HMS The Push connection status is:" + pushState);
	}
}
