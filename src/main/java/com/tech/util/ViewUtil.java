package com.tech.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.MaApplication;

/**
 * Finds views and sets their click listener in one call; sizes of the screen and dp conversion.
 */
public class ViewUtil {

	public static View setViewListener(Activity activity, int s32Id, OnClickListener listener) {
		View view = activity.findViewById(s32Id);
		view.setOnClickListener(listener);
		return view;
	}

	public static View setViewListener(View parent, int s32Id, OnClickListener listener) {
		View view = parent.findViewById(s32Id);
		view.setOnClickListener(listener);
		return view;
	}

	public static int dp2px(int s32Dp) {
		float density = MaApplication.getContext().getResources().getDisplayMetrics().density;
		return (int) (s32Dp * density + 0.5f);
	}

	public static int getWindowWidth() {
		return MaApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight() {
		return MaApplication.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Width and height of the screen in pixels.
	 */
	public static int[] getScreenDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}
}
