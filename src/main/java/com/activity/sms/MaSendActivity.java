/*
 * Screen that turns one stored device record into preset SMS commands. onResume loads the record
 * for the id passed in "SEND_ID" into a cursor, and each grid click reads its columns from that
 * cursor. Three grid pages (alarm commands and two switch banks) sit in a ViewPager whose dots
 * follow the selected page. A tap builds the message text, opens the SMS app with it through
 * sendMessage and writes a send log entry. Taps are gated by the SIM state read once in onCreate
 * and by the enable slip button. The edit button opens MaEditActivity for the same id.
 */
package com.activity.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterSendAlarm;
import com.adapter.AdapterSendSwitch1;
import com.adapter.AdapterSendSwitch2;
import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

//发送短信页
public class MaSendActivity extends Activity {

	/**
	 * Serves the pages held in m_listViews, so that list must be filled before the adapter is
	 * attached to the pager.
	 */
	private AdapterViewPager m_adapterViewPager;
	private List<View> m_listViews;
	/**
	 * One dot per page, indexed like m_listViews; the array size of 3 must match the page count.
	 */
	private ImageView[] m_ivDot;
	private TextView m_tvTitle;

	private MaMsmDataBase m_dataBase;
	/**
	 * Opened in onResume and read by every grid click handler, so clicks rely on it being
	 * positioned on the device's row.
	 */
	private Cursor m_cursor;

	/**
	 * m_s32Page starts at 0, which matches the pager's first page and its dot.
	 */
	private int m_s32Id, m_s32Page;
	/**
	 * Both flags default to false, so sends stay blocked until the SIM check and the slip button
	 * set them.
	 */
	private boolean m_bIsEnable, m_bIsHaveSim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_send);

		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		TelephonyManager s_telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only READY sets the SIM flag true; any other state, such as one needing a PIN, leaves it
		// at its default false.
		if (s_telManager.getSimState() == TelephonyManager.SIM_STATE_READY){
			m_bIsHaveSim = true;
		} else if (s_telManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
			m_bIsHaveSim = false;
		}
		m_dataBase = new MaMsmDataBase();

		// m_bIsEnable follows the button only through this listener, so it stays false until the
		// first change is reported.
		SlipButton s_sbEnable = (SlipButton) findViewById(R.id.sbtn_enable);
		s_sbEnable
			.setOnChangedListener(new SlipButton.OnChangedListener() {
				
				@Override
				public void OnChanged(View v, boolean checkState) {
					m_bIsEnable = checkState;
				}
		});

		// Falls back to 0 when the starting intent carries no "SEND_ID".
		m_s32Id = getIntent().getIntExtra("SEND_ID", 0);

		LayoutInflater inflater = LayoutInflater.from(this);

		View s_alarm = inflater.inflate(R.layout.view_send_alarm, null);
		GridView s_gvAlarm = (GridView) s_alarm.findViewById(R.id.gv_alarm);
		s_gvAlarm.setAdapter(new AdapterSendAlarm(this));
		s_gvAlarm.setSelector(new ColorDrawable(Color.TRANSPARENT));
		s_gvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The SIM check is tested first, so with no SIM the user gets the no-SIM toast
				// even if the switch is off.
				if (m_bIsHaveSim){
					if (m_bIsEnable){
						String s_s8Name = m_cursor
								.getString(m_cursor
										.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String s_s8Number = m_cursor
								.getString(m_cursor
										.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String s_s8Mes = null;
						// Grid positions 0 to 5 pick the arm, disarm, stay, status, clear and
						// custom texts in that order.
						if (position == 0) {
							s_s8Mes = m_cursor
									.getString(m_cursor
											.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM));
						} else if (position == 1) {
							s_s8Mes = m_cursor
									.getString(m_cursor
											.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM));
						} else if (position == 2) {
							s_s8Mes = m_cursor
									.getString(m_cursor
											.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY));
						} else if (position == 3) {
							s_s8Mes = m_cursor
									.getString(m_cursor
											.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS));
						} else if (position == 4) {
							s_s8Mes = m_cursor
									.getString(m_cursor
											.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR));
						} else if (position == 5) {
							s_s8Mes = m_cursor
									.getString(m_cursor
											.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM));
						}
						// The SMS app is only opened here, and the log entry below is written
						// right after the intent is started, whether or not the user then sends.
						sendMessage(s_s8Number, s_s8Mes);
						// A text that splits into exactly two lines logs only its second line, so
						// "A\nB" is logged as "B"; any other text is logged whole.
						String[] s_as8Temp = s_s8Mes.split("\n");
						if (s_as8Temp.length == 2){
							m_dataBase.insertLogData(s_s8Name, s_s8Number, s_as8Temp[1],
									MaMsmDataBase.LOG_SEND);
						} else {
							m_dataBase.insertLogData(s_s8Name, s_s8Number, s_s8Mes,
									MaMsmDataBase.LOG_SEND);
						}
					} else {
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim), Toast.LENGTH_SHORT).show();
				}
			}
		});

		View s_switch1 = inflater.inflate(R.layout.view_send_switch, null);
		GridView s_gvSwitch1 = (GridView) s_switch1.findViewById(R.id.gv_switch);
		s_gvSwitch1.setAdapter(new AdapterSendSwitch1(this));
		s_gvSwitch1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		s_gvSwitch1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (m_bIsHaveSim){
					if (m_bIsEnable){
						String s_s8Name = m_cursor
								.getString(m_cursor
										.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String s_s8Number = m_cursor
								.getString(m_cursor
										.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String s_s8Mes = null;
						// This bank numbers switches 1 to 4: positions 0 to 3 append position + 1
						// to the ON text, and positions 4 to 7 append position - 3 to the OFF
						// text, so position 6 gives the OFF text followed by 3.
						if (position < 4){
							s_s8Mes = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON))
									+ (position + 1);
						} else {
							s_s8Mes = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF))
									+ (position - 3);
						}
						sendMessage(s_s8Number, s_s8Mes);
						String[] s_as8Temp = s_s8Mes.split("\n");
						if (s_as8Temp.length == 2){
							m_dataBase.insertLogData(s_s8Name, s_s8Number, s_as8Temp[1],
									MaMsmDataBase.LOG_SEND);
						} else {
							m_dataBase.insertLogData(s_s8Name, s_s8Number, s_s8Mes,
									MaMsmDataBase.LOG_SEND);
						}
					} else {
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim), Toast.LENGTH_SHORT).show();
				}
			}
		});

		View s_switch2 = inflater.inflate(R.layout.view_send_switch, null);
		GridView s_gvSwitch2 = (GridView) s_switch2.findViewById(R.id.gv_switch);
		s_gvSwitch2.setAdapter(new AdapterSendSwitch2(this));
		s_gvSwitch2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		s_gvSwitch2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (m_bIsHaveSim){
					if (m_bIsEnable){
						String s_s8Name = m_cursor
								.getString(m_cursor
										.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String s_s8Number = m_cursor
								.getString(m_cursor
										.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String s_s8Mes = null;
						// This bank numbers switches 5 to 8: position 2 appends 7 to the ON text,
						// and position 4 appends 5 to the OFF text.
						if (position < 4){
							s_s8Mes = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON))
									+ (position + 5);
						} else {
							s_s8Mes = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF))
									+ (position + 1);
						}
						sendMessage(s_s8Number, s_s8Mes);
						String[] s_as8Temp = s_s8Mes.split("\n");
						if (s_as8Temp.length == 2){
							m_dataBase.insertLogData(s_s8Name, s_s8Number, s_as8Temp[1],
									MaMsmDataBase.LOG_SEND);
						} else {
							m_dataBase.insertLogData(s_s8Name, s_s8Number, s_s8Mes,
									MaMsmDataBase.LOG_SEND);
						}
					} else {
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim), Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearLayout s_layContent = (LinearLayout) findViewById(R.id.layout_content);
		m_listViews = new ArrayList<View>();
		ViewPager s_vpSend = new ViewPager(this);
		s_vpSend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		m_adapterViewPager = new AdapterViewPager();
		s_layContent.addView(s_vpSend);
		// Insertion order fixes the page index: 0 is alarms, 1 and 2 are the switch banks, and the
		// dots use the same index.
		m_listViews.add(s_alarm);
		m_listViews.add(s_switch1);
		m_listViews.add(s_switch2);
		// Attached after the list is filled, so getCount already returns 3 when the pager first
		// asks.
		s_vpSend.setAdapter(m_adapterViewPager);

		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaSendActivity.this, MaEditActivity.class);
				// Passes on the same device id so the editor works on the record shown here.
				intent.putExtra("SEND_ID", m_s32Id);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		m_ivDot = new ImageView[3];
		m_ivDot[0] = (ImageView) findViewById(R.id.iv_page0);
		m_ivDot[1] = (ImageView) findViewById(R.id.iv_page1);
		m_ivDot[2] = (ImageView) findViewById(R.id.iv_page2);
		
		s_vpSend.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The previously selected dot is reset before m_s32Page is overwritten, so exactly
				// one dot stays highlighted.
				m_ivDot[m_s32Page].setImageResource(R.drawable.send_page);
				m_s32Page = position;
				m_ivDot[m_s32Page].setImageResource(R.drawable.send_page_now);
			}
		});
	}

	/**
	 * Pages are the prebuilt views themselves: instantiateItem adds and returns the view, and
	 * destroyItem removes it again.
	 */
	private class AdapterViewPager extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public int getCount() {
			return m_listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(m_listViews.get(position), 0);
			return m_listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// Open the phone's SMS app with the number and message filled in
	private void sendMessage(String associationNumber, String message) {
		// ACTION_SENDTO with an "smsto:" URI hands the number and body to the SMS app rather than
		// sending directly.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + associationNumber));
		intent.putExtra("sms_body", message);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the cursor from the previous resume before replacing it, so returning from the
		// editor does not leave the old one open.
		if (m_cursor != null) {
			m_cursor.close();
		}
		// Refetching on every resume lets texts changed in MaEditActivity take effect here, and
		// the title below is refreshed from the name column.
		m_cursor = m_dataBase.fetchDeviceData(m_s32Id);
		m_tvTitle.setText(m_cursor.getString(m_cursor
				.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME)));
	}

}
