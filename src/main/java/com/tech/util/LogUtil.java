package com.tech.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logcat helper. The tag is the custom prefix (the app's package, set by MaApplication) followed
 * by the calling class, method and line.
 */
public class LogUtil {

	// logcat cuts one entry at about 4 KB
	private static final int MAX_LOG_LEN = 3000;

	private static String m_strCustomTagPrefix = "";

	public static void setCustomTagPrefix(String strPrefix) {
		m_strCustomTagPrefix = (strPrefix == null) ? "" : strPrefix;
	}

	/**
	 * The caller is the first stack frame after the frames of this class.
	 */
	private static String generateTag() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String strCaller = "";
		boolean bIsInLogUtil = false;
		for (StackTraceElement element : stack) {
			boolean bIsLogUtil = LogUtil.class.getName().equals(element.getClassName());
			if (bIsInLogUtil && !bIsLogUtil) {
				String strClass = element.getClassName();
				strClass = strClass.substring(strClass.lastIndexOf('.') + 1);
				strCaller = String.format("%s.%s(L:%d)", strClass, element.getMethodName(), element.getLineNumber());
				break;
			}
			bIsInLogUtil = bIsLogUtil;
		}
		return TextUtils.isEmpty(m_strCustomTagPrefix) ? strCaller : m_strCustomTagPrefix + ":" + strCaller;
	}

	public static void d(String content) {
		Log.d(generateTag(), String.valueOf(content));
	}

	public static void e(String content) {
		Log.e(generateTag(), String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(generateTag(), String.valueOf(content));
	}

	/**
	 * For long texts such as whole XML replies: logged in pieces so logcat keeps all of it.
	 */
	public static void dLong(String content) {
		String tag = generateTag();
		String strText = String.valueOf(content);
		for (int i = 0; i < strText.length(); i += MAX_LOG_LEN) {
			Log.d(tag, strText.substring(i, Math.min(strText.length(), i + MAX_LOG_LEN)));
		}
	}
}
