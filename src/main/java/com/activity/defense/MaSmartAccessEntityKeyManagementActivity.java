/*
 * Opens the physical key management screen with its layout, a back button and a fixed title, and
 * nothing else.
 */
package com.activity.defense;

import android.os.Bundle;

import com.sdspyalarmv2.R;

public class MaSmartAccessEntityKeyManagementActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_entity_key_management);

		setBackButton();
		setTitle("实体钥匙管理");
	}

}
