/*
 * Hosts a device's screens as tabs inside one activity group. It reads the selected device's map
 * from the launching intent, then builds a Device tab, a Manage tab unless the device is shared,
 * and a Help tab, each running a child activity fed the same map. The tab title views are
 * collected in tab order, so the tab-change listener can give the current tab the selected color
 * and the rest the body color.
 */
package com.activity.panel.greece;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.activity.panel.MaIndexTurkeyActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * Module :Panel GreeceMainActivity
 * Description :主界面
 * </pre>
 * 
 */
public class GreeceMainActivity extends ActivityGroup {
	/** TabHost */
	private TabHost m_tabHost;
	/** TabWidget */
	private TabWidget m_tabWidget;
	/** 成员变量 tabId设备 */
	private final String TAB_ID_DEVICE = "Device";
	/** 成员变量 tabId管理 */
	private final String TAB_ID_MANAGE = "Manage";
	/** 成员变量 tabId帮助 */
	private final String TAB_ID_HELP = "Help";

	/** 选中的对象 */
	private HashMap<String, Object> m_hmData;
	/** 设备类型 */
	private long m_s64DevType;
	/** 是否是分享的设备 */
	private boolean m_bIsShareDev;
	/** TextView列表 */
	private List<TextView> m_listTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Activity全屏显示，但状态栏不会被隐藏覆盖，状态栏依然可见，Activity顶端布局部分会被状态栏遮住。
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The layout must be set before ViewUtil and findViewById look up the back button, title
		// and tab views below.
		setContentView(R.layout.activity_greece_main);

		// 左侧按钮监听
		ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取传来的参数
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"IT_HMDATA");
		// The device type decides in createTabs which activity backs the Device tab, so it must be
		// parsed before createTabs runs.
		m_s64DevType = XmlDevice
				.changeStrToS64((String) m_hmData.get("DevType"));
		// Only the presence of the FromAccount key matters, not its value; a shared device gets no
		// Manage tab.
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		((TextView) findViewById(R.id.tv_title)).setText((String) m_hmData
				.get("DevAlias"));

		m_listTextView = new ArrayList<TextView>();
		createTabs();
	}

	/**
	 * 创建tab页，分享的设备没有管理页
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void createTabs() {
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// 隐藏tabWidge默认下面的灰线
		m_tabWidget.setStripEnabled(false);
		// setup with the local activity manager is required before adding tabs whose content is an
		// Intent, since each tab starts a child activity in this group.
		m_tabHost.setup(this.getLocalActivityManager());

		Intent intent = null;
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			intent = new Intent(m_tabHost.getContext(), MaIndexTurkeyActivity.class);
		} else {
			intent = new Intent(m_tabHost.getContext(), MaIndexActivity.class);
		}
		intent.putExtra("IT_HMDATA", m_hmData);
		m_tabHost.addTab(m_tabHost
				.newTabSpec(TAB_ID_DEVICE)
				.setIndicator(getString(R.string.all_index))
				.setContent(intent));

		// With a shared device only two tabs exist, so the Help tab sits at index 1 instead of 2.
		if (!m_bIsShareDev) {
			intent = new Intent(m_tabHost.getContext(),
					SettingMainGridViewActivity.class);
			intent.putExtra("IT_HMDATA", m_hmData);
			m_tabHost.addTab(m_tabHost
					.newTabSpec(TAB_ID_MANAGE)
					.setIndicator(getString(R.string.all_setting))
					.setContent(intent));
		}

		intent = new Intent(m_tabHost.getContext(), MaSettingActivity.class);
		intent.putExtra("IT_HMDATA", m_hmData);
		m_tabHost.addTab(m_tabHost
				.newTabSpec(TAB_ID_HELP)
				.setIndicator(getString(R.string.all_help))
				.setContent(intent));
		// tabWidget有一些默认属性，不能够设置成自己想要的
		for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
			// 移除tabhost默认选择背景
			m_tabWidget.getChildAt(i).setBackground(null);
			// Entries are added in tab order, so the list index equals the tab index that the
			// change listener compares with getCurrentTab.
			TextView textView = (TextView) m_tabWidget.getChildAt(i)
					.findViewById(android.R.id.title);
			textView.setTextSize(16);
			m_listTextView.add(textView);
		}
		// 默认改变第一个颜色
		m_listTextView.get(0).setTextColor(
				this.getResources().getColor(R.color.bottom_text_sel));

		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < m_listTextView.size(); i++) {
					final TextView textView = m_listTextView.get(i);
					// Example: switching to the second tab gives getCurrentTab 1, so only the
					// title at index 1 gets the selected color and every other title gets the body
					// color.
					if (m_tabHost.getCurrentTab() == i) {
						textView.setTextColor(GreeceMainActivity.this
								.getResources().getColor(
										R.color.bottom_text_sel));
					} else {
						textView.setTextColor(GreeceMainActivity.this
								.getResources().getColor(R.color.body_text));
					}
				}
			}
		});
	}
}
