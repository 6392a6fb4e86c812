/*
 * Runs the main screen. Five fragments share one container, and a bottom radio group chooses which
 * one is shown. initFragment adds every fragment once and afterwards only hides and shows them;
 * the fragment array follows the buttons' order, because onCheckedChanged uses a button's child
 * index as the array index. Each tab change also registers the chosen fragment's handler and sets
 * up the title bar and top-right button for it. onResume clears notifications and registers the
 * handler of the tab that is checked. User type and account come from MaMainBaseActivity, whose
 * onCreate runs first.
 */
package com.activity.defense;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.quarevex.MaAdverFragment;
import com.quarevex.MaAlarmInfoFragment;
import com.quarevex.MaAreaDevFragment;
import com.quarevex.MaHealthFragment;
import com.quarevex.MaSettingFragment;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.RadiationView;

/**
 *@ingroup ActivityDefense
 *@fn MaMainActivity
 *@brief 主界面
 *@class MaMainActivity : public MaMainBaseActivity
 */
public class MaMainActivity extends MaMainBaseActivity implements android.view.View.OnClickListener {
	// /< 成员变量
	private Fragment[] m_arrayFragments;
	private MaAlarmInfoFragment m_alarmInfoFragment;
	private MaAreaDevFragment m_areaDevFragment;
	private MaHealthFragment m_healthFragment;
	private MaAdverFragment m_adverFragment;
	private MaSettingFragment m_settingFragment;

    // /< 控件成员变量
    private FrameLayout m_flTitleBar;
    private TextView m_tvTitle; // /< 标题
    private ImageView m_ivMore; // /< 更多
    private RadiationView m_radiationView;
    private RadioButton m_rbAlarmInfo; // /< 报警信息
    private RadioButton m_rbHealth; // /< 健康信息
    private RadioButton m_rbAdver; // /< 功能推荐
    private RadioGroup m_radioGroup;
    private FrameLayout m_flOneKeyAlarm;

    /**
     * Index into m_arrayFragments of the fragment now shown. It starts at 0, which matches the
     * area fragment that initFragment shows first.
     */
    private int m_s32CurrentTabIndex;

	/**
	*@fn onCreate
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_main);
		// Sensor orientation, so the screen follows the device's rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		m_flTitleBar = (FrameLayout) findViewById(R.id.fl_title_bar);
		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		m_radiationView = (RadiationView) findViewById(R.id.radiationView);
		m_rbAlarmInfo = (RadioButton) findViewById(R.id.rb_alarm_info);
		m_rbHealth = (RadioButton) findViewById(R.id.rb_health);
		m_rbAdver = (RadioButton) findViewById(R.id.rb_adver);
		m_flOneKeyAlarm = (FrameLayout) findViewById(R.id.fl_one_key_alarm);
        ButtonUtil.setButtonListener(this,R.id.bt_video_positioning_mode, this);
		m_radioGroup = (RadioGroup) findViewById(R.id.rg);
		m_radioGroup.setOnCheckedChangeListener(m_onCheckedChangeListener);
		
		// Runs after super.onCreate, which loads the m_strAccount and m_s32UserType values that
		// initFragment and the checks below read.
		initFragment();
		
		// 用户类型9且没有设备时提示添加设备
		if (9 == m_s32UserType
				&& MaApplication.getCtrlDevList().size() == 0
				&& !SharedPreferencesUtil.isShowedPromptAddDev()) {
			Intent it = new Intent(this, MaPromptAddDevActivity.class);
			startActivity(it);
		}
		
		if (PushUtil.isNotificationBlockedMa()) {
			PushUtil.showNotificationDialog(this);
		}

		//初始化物理G-Link状态（是否已初始化过）
		MaApplication.setIsInitGlnk(false);
	}

	/**
	*@fn onResume
	*/
	@Override
	protected void onResume() {
		super.onResume();
		// 清除推送消息
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Before Android O all of the app's notifications are cancelled; from O on, the channel
		// with this fixed id is deleted instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			notificationManager.cancelAll();
		} else {
			notificationManager.deleteNotificationChannel("FF10");
		}

        // Only the area, alarm and settings tabs register a handler again on resume; the health
        // and feature tabs are skipped.
        int radioButtonId = m_radioGroup.getCheckedRadioButtonId();
        switch (radioButtonId) {
            case R.id.rb_alarm_info:
                m_alarmInfoFragment.registerHandler();
                break;

            case R.id.rb_area_dev:
                m_areaDevFragment.registerHandler();
                break;

            case R.id.rb_setting:
                m_settingFragment.registerHandler();
                break;
        }
    }

	/**
	*@fn onPause
	*/
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	*@fn initFragment
	*@brief 加入Fragment，设置初始显示区域
	*/
	private void initFragment() {
		// The alarm-info button is hidden when the account equals this fixed value.
		if ("20172017".equals(m_strAccount)) {
			m_rbAlarmInfo.setVisibility(View.GONE);
		}
		
		// These buttons are hidden with GONE but stay children of the group, so the child indices
		// used as fragment indices do not shift.
		m_rbAdver.setVisibility(View.GONE);
		m_rbHealth.setVisibility(View.GONE);

		m_areaDevFragment = new MaAreaDevFragment();
		m_alarmInfoFragment = new MaAlarmInfoFragment();
		m_healthFragment = new MaHealthFragment();
		m_adverFragment = new MaAdverFragment();
		m_settingFragment = new MaSettingFragment();
		// This order has to follow the buttons' order in the radio group, because onCheckedChanged
		// maps a button's child index straight to this array.
		m_arrayFragments = new Fragment[]{
			m_areaDevFragment,
			m_alarmInfoFragment,
			m_healthFragment,
			m_adverFragment,
			m_settingFragment
		};
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// All fragments are added at once and kept. Switching tabs only hides and shows them, so
		// each keeps its views.
		for (int i = 0; i < m_arrayFragments.length; i++) {
			transaction.add(R.id.fl, m_arrayFragments[i]);
		}
		transaction
			.hide(m_alarmInfoFragment)
			.hide(m_healthFragment)
			.hide(m_adverFragment)
			.hide(m_settingFragment)
			.show(m_areaDevFragment).commit();
		
		((RadioButton) m_radioGroup.getChildAt(0)).setChecked(true);
	}

	/**
	*@fn setTabSelected
	*@brief 设置显示
	*/
	public void setTabSelected(int s32Index) {
		// The current fragment is hidden before the target is shown. With equal indices, the same
		// fragment is hidden and shown again in one transaction.
		FragmentManager fx = getSupportFragmentManager();
		FragmentTransaction transaction = fx.beginTransaction();
		transaction.hide(m_arrayFragments[m_s32CurrentTabIndex]);
		// commitAllowingStateLoss lets a tab switch happen after the activity has saved its state,
		// where commit would throw.
		transaction.show(m_arrayFragments[s32Index]).commitAllowingStateLoss();
		m_s32CurrentTabIndex = s32Index;
	}

	/**
	*@fn m_onCheckedChangeListener
	*@brief 底部菜单切换
	*/
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Converts the checked button to its position in the group; e.g. the second child
            // gives index 1 and shows m_arrayFragments[1].
            int index = group.indexOfChild(group.findViewById(checkedId));
            setTabSelected(index);
            switch (checkedId) {
                case R.id.rb_area_dev:
                    m_areaDevFragment.registerHandler();
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(m_strAccount);
                    // 用户类型9和8可添加设备
                    if (m_s32UserType == 9 || m_s32UserType == 8) {
                        m_ivMore.setVisibility(View.VISIBLE);
                        m_ivMore.setImageResource(R.drawable.all_add_white);
                        // A new listener replaces the one set by the previous tab, since all tabs
                        // share m_ivMore.
                        m_ivMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(MaMainActivity.this, MaCaptureActivity.class);
                                it.putExtra("ACTIVITY_CLASS", MaCaptureActivity.ACTIVITY_ADD_DEVICE);
                                startActivity(it);
                            }
                        });
                    } else {
                        m_ivMore.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.rb_alarm_info:
                    m_alarmInfoFragment.registerHandler();
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(R.string.title_alarm_info);
                    m_ivMore.setVisibility(View.VISIBLE);
                    m_ivMore.setImageResource(R.drawable.all_search);
                    m_ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_alarmInfoFragment.showSelectTimeDialog();
                        }
                    });
                    // The alarm data is refreshed each time this tab is selected.
                    m_alarmInfoFragment.updateAlarmData();
                    break;

                case R.id.rb_health:
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(R.string.live_health);
                    m_ivMore.setVisibility(View.INVISIBLE);
                    m_healthFragment.connectWristband();
                    break;

                case R.id.rb_adver:
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(R.string.title_function_introduction);
                    m_ivMore.setVisibility(View.INVISIBLE);
                    break;

                case R.id.rb_setting:
                    m_settingFragment.registerHandler();
                    // The settings tab hides the whole title bar and also clears the title.
                    m_flTitleBar.setVisibility(View.GONE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText("");
                    m_ivMore.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_video_positioning_mode:
			Intent itRecorder = new Intent(this, MaRecorderGoogleActivity.class);
			startActivity(itRecorder);
			break;

		default:
			break;
		}
	}
	
	/**
	*@fn onConfigurationChanged
	*@brief 屏幕旋转处理
	*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation changes that arrive here toggle the area fragment's slider before the
		// superclass handles the change.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏下隐藏滑动条
			m_areaDevFragment.setSliderViewGone();
		}
		else{
			m_areaDevFragment.setSliderViewVisible();
		}
		super.onConfigurationChanged(newConfig);
	}
}
