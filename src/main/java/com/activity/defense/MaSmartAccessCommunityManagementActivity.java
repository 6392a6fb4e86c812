/*
 * Shows the community management screen for the door AccessInfo passed under "IT_DATA_KEY": the
 * parent device name, and the authorisation period when a begin time is present.
 */
package com.activity.defense;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.sdspyalarmv2.R;

public class MaSmartAccessCommunityManagementActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_community_management);

		setBackButton();
		setTitle("小区管理");

		AccessInfo accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		tvName.setText(accessInfo.devName);
		if (!TextUtils.isEmpty(accessInfo.beginTime)) {
			// An empty or literal "null" end time is shown as "永久", e.g. begin "B" with end "null"
			// gives "授权时间:B--永久".
			tvTime.setText("授权时间:" + accessInfo.beginTime + "--"
					+ ((!TextUtils.isEmpty(accessInfo.endTime) && !"null".equals(accessInfo.endTime)) ? accessInfo.endTime
							: "永久"));
		}
	}

}
