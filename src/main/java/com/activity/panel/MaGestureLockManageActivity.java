/*
 * Shows the gesture lock switch and a change-pattern row, and hands both actions to
 * SettingGestureLockActivity with an IT_INPUT_TYPE extra of LOCK_EN or CHANGE_PWD. onResume
 * rereads the stored enable flag, so coming back from that screen resets the switch and shows the
 * change row only while the lock is enabled.
 */
package com.activity.panel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.activity.defense.MaBaseActivity;
import com.sdspyalarmv2.R;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

public class MaGestureLockManageActivity extends MaBaseActivity {
	private Context m_context;
	private final String TYPE_EN = "LOCK_EN";
	private final String TYPE_CHANGE = "CHANGE_PWD";

	private SlipButton m_sbtnGestureLock;
	private RelativeLayout m_rlChangePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_gesturelock);

		setTitle(R.string.setting_title_gesture_pwd);
		setBackButton();
		m_context = this;
		m_rlChangePwd = (RelativeLayout) findViewById(R.id.layout_change_pwd);
		m_rlChangePwd.setOnClickListener(m_onClickListener);

		m_sbtnGestureLock = (SlipButton) findViewById(R.id.sbtn_gestruelock);
		m_sbtnGestureLock.setOnChangedListener(m_onChangedListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The switch and the row follow the saved flag, not the last tap, so if the enable screen
		// is left without saving, the switch returns here to the stored value.
		boolean isLockEn = SharedPreferencesUtil.isGestureLockEn();
		m_sbtnGestureLock.setSelect(isLockEn);
		if (isLockEn) {
			m_rlChangePwd.setVisibility(View.VISIBLE);
		} else {
			m_rlChangePwd.setVisibility(View.INVISIBLE);
		}
	}

	SlipButton.OnChangedListener m_onChangedListener = new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(View view, boolean checkState) {
			Intent itGesturLock = new Intent(m_context, SettingGestureLockActivity.class);
			itGesturLock.putExtra("IT_INPUT_TYPE", TYPE_EN);
			startActivity(itGesturLock);
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		Intent it = null;

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_change_pwd) {
				it = new Intent(m_context, SettingGestureLockActivity.class);
				it.putExtra("IT_INPUT_TYPE", TYPE_CHANGE);
				startActivity(it);
			}
		}
	};
}
