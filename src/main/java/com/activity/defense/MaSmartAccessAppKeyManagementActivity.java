/*
 * Opens the app key management screen with its layout, a back button and a fixed title, and
 * nothing else.
 */
package com.activity.defense;

import android.os.Bundle;

import com.sdspyalarmv2.R;

public class MaSmartAccessAppKeyManagementActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_key_management);

		setBackButton();
		setTitle("App钥匙管理");
	}

}
