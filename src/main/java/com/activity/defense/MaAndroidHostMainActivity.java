/*
 * Hosts a four-tab screen for one device, with tabs Home, Smart, Scenes and Multimedia. It reads
 * the map passed as "IT_HMDATA", shows its DevAlias as the title, keeps its DevId, and runs each
 * tab as an embedded activity that is handed the same map. A tab-change listener first resets all
 * four tab icons and title colours to their unselected look. It then highlights the chosen tab and
 * reconfigures the shared header button m_ivMore: its icon, its visibility and its click action.
 * onResume and onStop flip a global foreground flag and start or tear down NetProcess when the
 * app's main process enters or leaves the foreground, and finish and startActivity add slide
 * animations.
 */
package com.activity.defense;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.MaApplication;
import com.seldeto.manage.NetProcess;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.util.AppUtil;

import java.util.HashMap;

/**
 * 应用首页
 */
public class MaAndroidHostMainActivity extends ActivityGroup {

	/**
	 * Must be present in the launching intent, because onCreate reads DevAlias and DevId from it
	 * without a null check; every tab activity receives this same map.
	 */
	private HashMap<String, Object> m_hmData;
	private TabHost m_tabHost;
	private TabWidget m_tabWidget;
	/**
	 * Header button shared by all tabs; its image, visibility and click action are replaced each
	 * time the selected tab changes.
	 */
	private ImageView m_ivMore;
	/**
	 * Passed to the video settings screen as "IT_DEV_ID" when the Multimedia tab's header button
	 * is tapped.
	 */
	private String m_strDevId;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A translucent status bar lets the layout draw underneath the status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_android_host_main);
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		m_ivMore = (ImageView) findViewById(R.id.iv_more);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText((String)m_hmData.get("DevAlias"));
		m_strDevId = (String)m_hmData.get("DevId");
		// Closing goes through the overridden finish, so the slide-out animation plays.
		ViewUtil.setViewListener(this, R.id.ib_left, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		createTabs();
		
	}

	/**
	 * Tabs are added in a fixed order, and the change listener addresses them by child index 0 to
	 * 3, so reordering here means changing those indexes too.
	 */
	@SuppressWarnings("deprecation")
	private void createTabs() {
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		m_tabWidget.setStripEnabled(false);
		// Setting up with the local activity manager is what lets tab content given as an Intent
		// run as an embedded activity.
		m_tabHost.setup(getLocalActivityManager());
		Intent intentHome = new Intent(m_tabHost.getContext(),
				MaAndroidHostHomeActivity.class);
		intentHome.putExtra("IT_HMDATA", m_hmData);
		TabHost.TabSpec spec = m_tabHost
				.newTabSpec("Home")
				.setIndicator(
						getString(R.string.android_host_home),
						getResources().getDrawable(
								R.drawable.tab_function))
				.setContent(intentHome);

		m_tabHost.addTab(spec);// tab1

		Intent intentSmart = new Intent(m_tabHost.getContext(), MaAndroidHostSmartHomeActivity.class);
		intentSmart.putExtra("IT_HMDATA", m_hmData);
		spec = m_tabHost
				.newTabSpec("Smart")
				.setIndicator(
						getString(R.string.android_host_smart),
						getResources().getDrawable(
								R.drawable.alarm_info))
				.setContent(intentSmart);

		m_tabHost.addTab(spec);// tab2

		Intent intentScenes = new Intent(m_tabHost.getContext(),MaAndroidHostScenesActivity.class);
		intentScenes.putExtra("IT_HMDATA", m_hmData);
		spec = m_tabHost
				.newTabSpec("Scenes")
				.setIndicator(
						getString(R.string.android_host_scenes),
						getResources().getDrawable(
								R.drawable.tab_area_dark))
				.setContent(intentScenes);

		m_tabHost.addTab(spec);// tab3

		Intent intentMultimedia = new Intent(m_tabHost.getContext(), MaAndroidHostVideoActivity.class);
		intentMultimedia.putExtra("IT_HMDATA", m_hmData);
		spec = m_tabHost
				.newTabSpec("Multimedia")
				.setIndicator(
						getString(R.string.android_host_multimedia),
						getResources().getDrawable(
								R.drawable.tab_setting_dark))
				.setContent(intentMultimedia);

		m_tabHost.addTab(spec);// tab4
		// The change listener is attached only further down, so the Home tab's header button is
		// set here by calling initHomeTab directly.
		m_tabHost.setCurrentTab(0);
		initHomeTab();
		// Initial styling: every indicator gets the bottom background, and only the current tab's
		// title (index 0 at this point) gets the selected colour.
		for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
			m_tabWidget.getChildAt(i).setBackgroundColor(
					getResources().getColor(R.color.bottom_bg));
			TextView tv = (TextView) m_tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextColor(m_tabHost.getCurrentTab() == i ? getResources()
					.getColor(R.color.bottom_text_sel) : getResources()
					.getColor(R.color.body_text));
		}

		// Handles every tab switch after the first; the ids compared below must match the ones
		// given to newTabSpec.
		m_tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Resets each icon to its unselected drawable before the selected one is swapped
				// in. Example: switching to Scenes resets all four, then sets tab 2 to tab_area,
				// colours its title bottom_text_sel and hides the header button.
				ImageView icon = (ImageView) m_tabHost.getTabWidget()
						.getChildAt(0).findViewById(android.R.id.icon);// 返回Tab上的图片
				Drawable d = getResources().getDrawable(R.drawable.tab_function_dark);
				icon.setImageDrawable(d);

				icon = (ImageView) m_tabHost.getTabWidget().getChildAt(1)
						.findViewById(android.R.id.icon);
				d = getResources().getDrawable(R.drawable.alarm_info);
				icon.setImageDrawable(d);

				icon = (ImageView) m_tabHost.getTabWidget().getChildAt(2)
						.findViewById(android.R.id.icon);
				d = getResources().getDrawable(R.drawable.tab_area_dark);
				icon.setImageDrawable(d);

				icon = (ImageView) m_tabHost.getTabWidget().getChildAt(3)
						.findViewById(android.R.id.icon);
				d = getResources().getDrawable(R.drawable.tab_setting_dark);
				icon.setImageDrawable(d);

				TextView tvHome = (TextView) m_tabWidget.getChildAt(0)
						.findViewById(android.R.id.title);
				TextView tvSmart = (TextView) m_tabWidget.getChildAt(1)
						.findViewById(android.R.id.title);
				TextView tvScenes = (TextView) m_tabWidget.getChildAt(2)
						.findViewById(android.R.id.title);
				TextView tvMultimedia = (TextView) m_tabWidget.getChildAt(3)
						.findViewById(android.R.id.title);
				tvHome.setTextColor(getResources().getColor(R.color.body_text));
				tvSmart.setTextColor(getResources().getColor(R.color.body_text));
				tvScenes.setTextColor(getResources().getColor(R.color.body_text));
				tvMultimedia.setTextColor(getResources().getColor(R.color.body_text));
				if (tabId.equals("Home")) {
					icon = (ImageView) m_tabHost.getTabWidget().getChildAt(0)
							.findViewById(android.R.id.icon);
					d = getResources().getDrawable(R.drawable.tab_function);
					icon.setImageDrawable(d);
					tvHome.setTextColor(getResources().getColor(
							R.color.bottom_text_sel));
					initHomeTab();
				} else if (tabId.equals("Smart")) {
					icon = (ImageView) m_tabHost.getTabWidget().getChildAt(1)
							.findViewById(android.R.id.icon);
					d = getResources().getDrawable(R.drawable.alarm_info_sel);
					icon.setImageDrawable(d);
					tvSmart.setTextColor(getResources().getColor(
							R.color.bottom_text_sel));
					// On Smart the header button shows the search icon.
					m_ivMore .setVisibility(View.VISIBLE);
					m_ivMore .setImageResource(R.drawable.all_search);
					m_ivMore.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
						}
					});
				} else if (tabId.equals("Scenes")) {
					icon = (ImageView) m_tabHost.getTabWidget().getChildAt(2)
							.findViewById(android.R.id.icon);
					d = getResources().getDrawable(R.drawable.tab_area);
					icon.setImageDrawable(d);
					tvScenes.setTextColor(getResources().getColor(
							R.color.bottom_text_sel));
					
					// INVISIBLE rather than GONE keeps the button's space in the header, so the
					// rest of the header layout stays where it is.
					m_ivMore .setVisibility(View.INVISIBLE);
				} else if (tabId.equals("Multimedia")) {
					icon = (ImageView) m_tabHost.getTabWidget().getChildAt(3)
							.findViewById(android.R.id.icon);
					d = getResources().getDrawable(R.drawable.tab_setting);
					icon.setImageDrawable(d);
					tvMultimedia.setTextColor(getResources().getColor(
							R.color.bottom_text_sel));
					m_ivMore .setVisibility(View.VISIBLE);
					m_ivMore .setImageResource(R.drawable.index_setting);
					m_ivMore.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Launched through the overridden startActivity, so the slide-in
							// animation plays.
							Intent intent = new Intent(
									MaAndroidHostMainActivity.this,
									MaAndroidHostVideoSettingActivity.class);
							intent.putExtra("IT_DEV_ID",m_strDevId);
							startActivity(intent);
						}
					});
				}
			}
		});

	}

	/**
	 * Puts the header button into its Home state, visible with the add icon. Called both during
	 * initial setup and whenever Home is selected again.
	 */
	private void initHomeTab()
	{
		m_ivMore .setVisibility(View.VISIBLE);
		m_ivMore .setImageResource(R.drawable.all_add_white);
		m_ivMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Acts only on a transition: the flag must still be false while the main process is now in
		// the foreground, so repeated resumes do not call NetProcess.setup again.
		if (!MaApplication.isAppForeground() && AppUtil.isAppMainProcessOnForeground()) {
			MaApplication.setIsAppForeground(true);
			/* 应用切至前端的处理 */
			NetProcess.setup();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Mirror of onResume: it tears down only when the flag is still true and the main process
		// is no longer in the foreground.
		if (MaApplication.isAppForeground() && !AppUtil.isAppMainProcessOnForeground()) {
			MaApplication.setIsAppForeground(false);
			/* 应用切至后端的处理 */
			NetProcess.destroy();
		}
		super.onStop();
	}

	 @Override  
	    public boolean onTouchEvent(MotionEvent event) {  
	        // Runs for touches that no child view consumed. While a view has focus it hides the
	        // soft keyboard and returns that result instead of passing the event to the default
	        // handling.
	        if(null != this.getCurrentFocus()){  
	            /**  
	             * 点击空白位置 隐藏软键盘  
	             */  
	            InputMethodManager mInputMethodManager = (InputMethodManager)     
	                                                                this.getSystemService(INPUT_METHOD_SERVICE);   
	            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);      
	        }  
	        return super.onTouchEvent(event);  
	    }

	@Override
	public void finish() {
		super.finish();
		// Calling overridePendingTransition straight after finish or startActivity selects the
		// animation for that transition.
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
	}
}
