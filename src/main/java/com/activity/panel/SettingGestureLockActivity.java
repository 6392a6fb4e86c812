/*
 * Shows the gesture pattern screen and, by the mode passed in IT_INPUT_TYPE, checks the stored
 * pattern, replaces it, or turns the lock on or off. The stored pattern and the enable flag are
 * read from SharedPreferencesUtil at start. ContentView draws the grid and reports through the
 * GestureCallBack, whose branches save or clear the preferences and finish with RESULT_OK on
 * success.
 */
package com.activity.panel;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;
import com.view.ContentView;
import com.view.Drawl;

public class SettingGestureLockActivity extends MaBaseActivity {
	/**
	 * Values of IT_INPUT_TYPE: check the pattern, toggle the lock, or change the pattern.
	 */
	private final String TYPE_INPUT = "TYPE_INPUT";
	private final String TYPE_EN = "LOCK_EN";
	private final String TYPE_CHANGE = "CHANGE_PWD";
	private final int SET_SUCCESS = 1;
	private final int SET_FAIL = 2;

	private TextView m_tvTips;
	private String m_strPsw;// 存储密码
	private String m_strActivityType;// 存储传入数据，标识该页面功能，分为输入密码、修改密码、使能开关三种
	private boolean m_bIsEnableFlag;
	private ContentView m_contentView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		setBackButton();
		m_strActivityType = getIntent().getStringExtra("IT_INPUT_TYPE");

		FrameLayout layout = (FrameLayout) findViewById(R.id.body_layout);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		m_bIsEnableFlag = SharedPreferencesUtil.isGestureLockEn();
		m_strPsw = SharedPreferencesUtil.getGestureLockPwd();

		// 定义手势密码监听器
		Drawl.GestureCallBack callBack = new Drawl.GestureCallBack() {
			@Override
			public void onSavePwd(String pwd) {
				// Saving a new pattern also turns the lock on.
				SharedPreferencesUtil.saveGestureLockPwd(pwd);
				SharedPreferencesUtil.saveGestureLockEn(true);
				ToastUtil.showTips(R.string.setting_title_gesture_setpwd_success);
				setResult(RESULT_OK);
				finish();
			}

			// 输入、确认密码回调
			@Override
			public void onInputPwd(int result) {
				if (result == 1) {
					m_tvTips.setText(R.string.setting_title_gesture_second);
				} else if (result == 2) {
					m_tvTips.setText(R.string.setting_title_gesture_setpwd_err);
				}
			}

			// 密码相关操作回调
			@Override
			public void onGestureEvent(boolean matched, String pwd) {
				// A matched pattern in change mode switches the view to recording a new pattern,
				// which is later saved through onSavePwd. In enable mode a match clears the
				// pattern and turns the lock off.
				if (matched) {// 密码正确
					if (m_strActivityType.equals(TYPE_INPUT)) {// 输入密码
						ToastUtil.showTips(R.string.all_ctrl_success);
						setResult(RESULT_OK);
						finish();
					} else if (m_strActivityType.equals(TYPE_CHANGE)) {// 修改密码
						m_tvTips.setText(R.string.setting_title_gesture_first);
						m_contentView.setFirstAnswer(0);
					} else if (m_strActivityType.equals(TYPE_EN)) {// 关闭使能
						SharedPreferencesUtil.saveGestureLockPwd("");
						SharedPreferencesUtil.saveGestureLockEn(false);
						ToastUtil.showTips(R.string.all_ctrl_success);
						setResult(RESULT_OK);
						finish();
					} else {// 其他类型
						finish();
					}
				} else {// 密码错误
					if (m_strActivityType.equals(TYPE_INPUT)) {
						// In input mode the drawn pattern is also compared with the stored string;
						// if they differ, the stored pattern is set as the answer again for the
						// next try.
						if (m_strPsw.equals(pwd)) {// 输入正确密码
							ToastUtil.showTips(R.string.all_ctrl_success);
							setResult(RESULT_OK);
							finish();
						} else {// 输入错误密码
							m_contentView.setAnswer(m_strPsw);
						}
						m_tvTips.setText(R.string.all_psw_hint);
					} else {
						m_tvTips.setText(R.string.setting_title_gesture_err);
					}
				}
			}

			// 输入密码超出边界
			@Override
			public void onUnmatchedExceedBoundary() {

			}

			@Override
			public void onBlockSelected(int cId) {

			}
		};
		m_contentView = new ContentView(this, m_strPsw, callBack);
		// Input and change modes both start by asking for the current pattern. Enable mode does so
		// only when the lock is on; otherwise it starts recording a first pattern.
		if (m_strActivityType.equals(TYPE_INPUT)) {
			m_tvTips.setText(R.string.all_psw_hint);
			m_contentView.setAnswer(m_strPsw);
		} else if (m_strActivityType.equals(TYPE_CHANGE)) {
			m_tvTips.setText(R.string.all_psw_hint);
			m_contentView.setAnswer(m_strPsw);
		} else if (m_strActivityType.equals(TYPE_EN)) {
			if (m_bIsEnableFlag) {// 已设置密码
				m_tvTips.setText(R.string.all_psw_hint);
				m_contentView.setAnswer(m_strPsw);
			} else {// 未设置密码
				m_tvTips.setText(R.string.setting_title_gesture_first);
				m_contentView.setFirstAnswer(0);
			}
		}

		// The grid is attached to the body layout only after its mode has been set.
		m_contentView.setParentView(layout);
	}
}
