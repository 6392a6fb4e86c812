/*
 * Opens the contact-property screen with its layout, a back button and a fixed title, and nothing
 * else.
 */
package com.activity.defense;

import android.os.Bundle;

import com.sdspyalarmv2.R;

public class MaSmartAccessContactPropertyActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_contact_property);

		setBackButton();
		setTitle("联系物业");
	}

}
