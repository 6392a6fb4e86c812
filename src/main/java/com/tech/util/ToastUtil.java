package com.tech.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.MaApplication;

/**
 * Short toasts on the application context. Callers may be on any thread, so the toast is shown on
 * the main thread; a new tip replaces the one still showing.
 */
public class ToastUtil {

	private static Toast m_toast;
	private static Handler m_handler = new Handler(Looper.getMainLooper());

	public static void showTips(int s32ResId) {
		showTips(MaApplication.getContext().getString(s32ResId));
	}

	public static void showTips(final String strText) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(strText);
		} else {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					show(strText);
				}
			});
		}
	}

	private static void show(String strText) {
		if (m_toast != null) {
			m_toast.cancel();
		}
		m_toast = Toast.makeText(MaApplication.getContext(), strText, Toast.LENGTH_SHORT);
		m_toast.show();
	}
}
