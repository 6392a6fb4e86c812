/*
 * Shows the Scenes tab's fixed layout and has no other behaviour.
 */
package com.activity.defense;

import android.app.Activity;
import android.os.Bundle;

import com.sdspyalarmv2.R;

public class MaAndroidHostScenesActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_android_host_scenes);
	}

}
