package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Finds a button or a clickable row and sets its click listener in one call.
 */
public class ButtonUtil {

	public static Button setButtonListener(Activity activity, int s32Id, OnClickListener listener) {
		Button button = (Button) activity.findViewById(s32Id);
		button.setOnClickListener(listener);
		return button;
	}

	public static Button setButtonListener(View parent, int s32Id, OnClickListener listener) {
		Button button = (Button) parent.findViewById(s32Id);
		button.setOnClickListener(listener);
		return button;
	}

	public static RelativeLayout setRelativeLayout(Activity activity, int s32Id, OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(s32Id);
		layout.setOnClickListener(listener);
		return layout;
	}

	public static RelativeLayout setRelativeLayout(View parent, int s32Id, OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout) parent.findViewById(s32Id);
		layout.setOnClickListener(listener);
		return layout;
	}
}
