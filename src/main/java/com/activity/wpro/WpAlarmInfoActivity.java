/*
 * Shows a paged list of alarm records, for one device or for all of them, over a time range the
 * user can change. Each load runs in two steps: regGetTotalAlarmInfo asks the server only for the
 * record count, and regGetAlarmInfo then asks for pages of at most ten records, starting at the
 * current offset. Replies come back through m_handler, which is registered with NetManage.
 * m_handler parses them on a background thread and uses m_s32IsOnlyGetTotal, set just before each
 * request, to decide which kind of reply it is reading. m_handlerUi turns each outcome into list,
 * progress-bar and footer state. The time dialogs replace the stored range and restart the load
 * through updateData.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.lidroid.xutils.BitmapUtils;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.PullAbleLoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Implementing OnLoadListener makes the list's load-more footer call onLoad; the OnClickListener
 * side only handles the title-bar search icon.
 */
@SuppressLint("StaticFieldLeak")
public class WpAlarmInfoActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener, View.OnClickListener {

	private PullAbleLoadMoreListView 	m_lvList;				// 列表视图
	private SwipeRefreshLayout 			m_swipeRefreshLayout;	// 下拉刷新视图
	private ProgressBar 				m_pbProgress;			// 加载进度条
	private ImageView 					m_ivRequestTimeout;		// 请求超时图标

	private AlarmInfoAdapter 			m_alarmInfoAdapter;
	private List<HashMap<String, Object>> 
										m_listAlarmInfos;		// 告警信息列表
	private String 						m_strStartTime;			// 查询开始时间
	private String 						m_strEndTime;			// 查询结束时间
	private String 						m_strDevId;				// 防区对应的设备ID

	/**
	 * Filled from the count reply; it stays 0 until that reply arrives and after every reset in
	 * updateData.
	 */
	private int 						m_s32Total;				// 总数量
	/**
	 * Always equals the number of rows already held and is sent as Index0, so each page starts
	 * where the last one ended: after two full pages it is 20.
	 */
	private int 						m_s32Offset;			// 当前偏移量
	private final int ONLY_GET_TOTAL_TRUE= 1;
	private final int ONLY_GET_TOTAL_FALSE= 2;	
	private final int CMD_SUCCESS = 100;
	private final int CMD_SUCCESS_ALL = 101;
	private final int CMD_FAILURE = 102;
	/**
	 * Starts at 0, which is neither mode, so onLoad ignores footer events until the first page
	 * request has been sent.
	 */
	private int 						m_s32IsOnlyGetTotal;	// 是否只获取总数量
	private final int MAX_PER_PAGE_SIZE = 10;					// 最大页大小(分批加载时每批最大值)
	/**
	 * True from the moment a request is sent until m_handlerUi handles its outcome;
	 * pull-to-refresh and onLoad both back off while it is set.
	 */
	private boolean 					m_bIsLoading;			// 是否正在加载

	private boolean 					m_bIsPullDownRefresh;	// 是否下拉刷新

	/**
	 * When true, the range is converted from local time to UTC before sending, and each alarm time
	 * is converted back to local time for display.
	 */
	private boolean m_bIsUtcDate;   //是否utc时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Hides the navigation bar, and the immersive flag keeps it hidden until the user swipes
		// it back.
		wl.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
		window.setAttributes(wl);

		setContentView(R.layout.activity_wp_alarm_info);
		setBackButton();
		setTitle(R.string.title_alarm_info);

		// 注册消息句柄
		NetManage.getSingleton().registerHandler(m_handler);

		// 获取设备ID
		Intent intent = getIntent();
		// A missing extra gives null, so TextUtils.isEmpty leaves DevId out of both requests and
		// the query covers every device of the account.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		// 选择时间
		ImageView ivTime = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, this);
		ivTime.setVisibility(View.VISIBLE);
		ivTime.setImageResource(R.drawable.all_search);

		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_listAlarmInfos = new ArrayList<>();
		m_alarmInfoAdapter = new AlarmInfoAdapter();
		m_lvList.setAdapter(m_alarmInfoAdapter);
		m_lvList.setOnLoadListener(this);
		
		m_ivRequestTimeout = (ImageView)findViewById(R.id.iv_request_timeout);
		m_pbProgress = (ProgressBar)findViewById(R.id.pb_progress);
		m_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		// 单击项, 显示子视图详情
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WpAlarmInfoActivity.this, MaSingleAlarmInfoActivity.class);
				// The position indexes m_listAlarmInfos directly because the adapter reads rows
				// from the same list; the row map is passed as a Serializable extra.
				intent.putExtra("IT_HMDATA", m_listAlarmInfos.get(position));
				startActivity(intent);
			}
		});

		// 起始时间
		m_strStartTime = DateUtil.getYesterdayTime();
		m_strEndTime = DateUtil.getCurrentTime();

		// 下拉刷新
		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull during a load is cancelled at once, so two request chains never share the
				// offset and list at the same time.
				if (m_bIsLoading) {
					m_swipeRefreshLayout.setRefreshing(false);
					return;
				}
				m_bIsPullDownRefresh = true;
				updateAlarmData();
			}
		});

		// Servers reporting a version above 1002 are treated as using UTC times.
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
		
		// 更新告警信息
		updateAlarmData();
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more:
			showSelectTimeDialog();
			break;
		default:
			break;
		}
	}
	
	static class ViewHolder {
		public ImageView ivAlarmPic;		// 告警图片
		public TextView tvDevId;			// 告警设备ID
		public TextView tvDevName;			// 告警设备名称
		public TextView tvSubDevName;		// 告警防区明
		public TextView tvAlarmCodeName;	// 告警码说明
		public TextView tvAlarmTime;		// 告警时间
	}

	class AlarmInfoAdapter extends BaseAdapter {
		/**
		 * One loader per adapter; it shows image_default while a thumbnail downloads.
		 */
		private BitmapUtils s_utils = new BitmapUtils(WpAlarmInfoActivity.this);
		
		AlarmInfoAdapter() {
			s_utils.configDefaultLoadingImage(R.drawable.image_default);
		}
		
		@Override
		public int getCount() {
			return m_listAlarmInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listAlarmInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View-holder pattern: the child lookups run only when a row view is first inflated,
			// and recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(WpAlarmInfoActivity.this, R.layout.item_alarm_info, null);

				holder = new ViewHolder();
				holder.ivAlarmPic = (ImageView) convertView.findViewById(R.id.iv_alarm_pic);
				holder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
				holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
				holder.tvSubDevName = (TextView) convertView.findViewById(R.id.tv_sub_dev_name);
				holder.tvAlarmCodeName = (TextView) convertView.findViewById(R.id.tv_alarm_dev_alias);
				holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				//清空缓存中的ImageView，以免重用出现图片复用错误
				holder.ivAlarmPic.setImageResource(R.drawable.image_default);
			}

			HashMap<String, Object> hmData = m_listAlarmInfos.get(position);
			String strAlarmCodeId = XmlDevice.getStrValue((String) hmData.get("AlarmCodeId"));
			String strAlarmPicUrl = XmlDevice.getStrValue((String) hmData.get("AlarmPic"));
			if(!TextUtils.isEmpty(strAlarmPicUrl)) {
				// The thumbnail URL comes from inserting "_s" before ".jpg", so "…/12.jpg" becomes
				// "…/12_s.jpg"; every ".jpg" in the string is replaced.
				String strThumbUrl=strAlarmPicUrl.replace(".jpg", "_s.jpg");
				s_utils.display(holder.ivAlarmPic, strThumbUrl);
				holder.ivAlarmPic.setTag(strThumbUrl);
			}

			
			holder.tvDevId.setText(XmlDevice.getStrValue((String) hmData.get("DevId")));
			holder.tvDevName.setText(XmlDevice.getStrValue((String) hmData.get("DevAlias")));
			holder.tvSubDevName.setText(XmlDevice.getStrValue((String) hmData.get("ZoneName")));
			String strAlarmCodeName = AlarmUtil.getAlarmString(strAlarmCodeId);
			holder.tvAlarmCodeName.setText(strAlarmCodeName);
			String strTime = XmlDevice.getStrValue((String) hmData.get("AlarmTime"));
			// Shows the raw string unless the server uses UTC.
			holder.tvAlarmTime.setText(m_bIsUtcDate?DateUtil.utc2Local(strTime):strTime);
			return convertView;
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so its callback runs
	 * there. Every result branch clears m_bIsLoading, which allows the next load.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_SUCCESS: 
				m_alarmInfoAdapter.notifyDataSetChanged();
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_lvList.setVisibility(View.VISIBLE);
				// FINISH returns the footer to its ready state so that the next scroll to the end
				// can trigger onLoad again.
				m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
				m_bIsLoading = false; 
				break;
				
			case CMD_SUCCESS_ALL:
				// Sent when the total is 0 or the offset has reached the total; the footer then
				// shows that everything is loaded.
				m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
				m_lvList.setVisibility(View.VISIBLE);
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_bIsLoading = false; 
				break;
				
			case CMD_FAILURE: 
				m_pbProgress.setVisibility(View.INVISIBLE);
				// A failed reply keeps any rows already shown and returns the footer to INIT.
				m_ivRequestTimeout.setVisibility(View.VISIBLE);
				m_lvList.changeState(PullAbleLoadMoreListView.INIT);
				m_bIsLoading = false; 
				break;
				
			default: 
				break;
			}

			// Runs after any message, so the refresh spinner stops whatever the outcome.
			if (m_bIsPullDownRefresh) {
				m_swipeRefreshLayout.setRefreshing(false);
				m_bIsPullDownRefresh = false;
			}
			
			return false;
		}
	});

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only messages whose what is 4660 carry a StructDocument reply; anything else is
			// passed over by returning false.
			if (msg.what != 4660) {
				return false;
			}

			StructDocument structDocument = (StructDocument) msg.obj;
			// The last label of the reply's label path names the command; replies to other
			// commands reaching this shared handler are ignored.
			final String strPara=structDocument.getArrayLabels()[structDocument.getArrayLabels().length-1];
			if ("QueryAlarmInfo".equals(strPara)) {
				// XML parsing runs on the thread pool, and onPostExecute runs on the main thread,
				// so the list is only changed where the adapter reads it.
				new AsyncTask<StructDocument, Void, HashMap<String, Object>>() {
					@Override
					protected HashMap<String, Object> doInBackground(StructDocument... params) {
						StructDocument structDocument = params[0];
						Document document = structDocument.getDocument();
						String[] strArray = structDocument.getArrayLabels();

						// 先验证操作是否成功
						if (XmlDevice.parseReqIsSuccess(document, strArray)) {
							return XmlDevice.parseLnList(document, strArray);
						} else {
							// A failed reply yields null, and onPostExecute then reports a
							// failure.
							return null;
						}
					}

					@Override
					protected void onPostExecute(HashMap<String, Object> hashMap) {
						super.onPostExecute(hashMap);

						if (hashMap != null) {
							// The mode set by the request that was sent decides how to read the
							// reply: a page reply carries an "Ln" row list, and a count reply
							// carries "Total".
							if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {
								m_listAlarmInfos.addAll((List<HashMap<String, Object>>) hashMap.get("Ln"));
								// For example, 10 held rows plus a page of 10 gives an offset of
								// 20, which is sent as the next Index0.
								m_s32Offset = m_listAlarmInfos.size();
								m_handlerUi.sendEmptyMessage(CMD_SUCCESS);
							} else if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_TRUE) {
								// With a total of 25, pages start at offsets 0, 10 and 20; once
								// the offset reaches 25, onLoad reports everything loaded instead
								// of sending another request.
								m_s32Total = XmlDevice.getS32Value((String) hashMap.get("Total"));
								if (m_s32Total == 0) {
									m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
								} else {
									regGetAlarmInfo();
								}
							}
						} else {
							m_handlerUi.sendEmptyMessage(CMD_FAILURE);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDocument);
			} 

			return false;
		}
	});

	/**
	 * 更新告警信息数据
	 */
	private void updateAlarmData() {
		// A refresh moves only the end of the range to now and keeps the start; the time dialog
		// calls updateData directly so that the chosen end time is kept.
		m_strEndTime = DateUtil.getCurrentTime();
		updateData();
	}

	private void updateData() {
		// Posted on the main looper 50 ms later; it clears all paging state and shown rows before
		// asking for the new count, so old rows never sit under a new range.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				m_s32Total = 0;
				m_s32Offset = 0;
				m_pbProgress.setVisibility(View.VISIBLE);
				m_lvList.setVisibility(View.INVISIBLE);
				m_listAlarmInfos.clear();
				m_alarmInfoAdapter.notifyDataSetChanged();
				m_lvList.changeState(PullAbleLoadMoreListView.INIT);
				regGetTotalAlarmInfo();
			}
		}, 50);
	}

	/**
	 * 正在加载更多回调
	 */
	@Override
	public void onLoad(PullAbleLoadMoreListView listView) {
		// Returns while a load is running, or before the first page request: in count mode the
		// total may still be unknown.
		if (m_bIsLoading || m_s32IsOnlyGetTotal != ONLY_GET_TOTAL_FALSE) {
			return;
		}
		// The m_s32Total > 0 test means an unknown or zero total never counts as complete here.
		if (m_s32Total > 0 && m_s32Offset >= m_s32Total) {
			m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
		} else {
			regGetAlarmInfo();
		}
	}
	
	/**
	 * 获取告警信息
	 */
	private void regGetAlarmInfo() {
		// The flag and the mode are set on the main thread before the task starts, so the reply
		// handler already sees page mode when the reply arrives.
		m_bIsLoading = true;
		m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
		m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_FALSE; 
		new AsyncTask<Integer, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Integer... params) {
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount())); 
				hashMap.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal)); 
				hashMap.put("AlarmState", XmlDevice.setS32Value(-1)); 
				hashMap.put("AlarmType", XmlDevice.setS32Value(0));
				hashMap.put("StartTime",XmlDevice.setStrValue(m_bIsUtcDate?DateUtil.local2UTC(m_strStartTime):m_strStartTime));
				hashMap.put("EndTime",XmlDevice.setStrValue(m_bIsUtcDate?DateUtil.local2UTC(m_strEndTime):m_strEndTime));
				// Asks for up to MAX_PER_PAGE_SIZE records starting at the current offset.
				hashMap.put("Index0", XmlDevice.setS32Value(m_s32Offset)); 
				hashMap.put("Index1", XmlDevice.setS32Value(MAX_PER_PAGE_SIZE)); 
				// Both requests apply the same device filter, so the count and the pages cover the
				// same records.
				if (!TextUtils.isEmpty(m_strDevId)) {
					hashMap.put("DevId", XmlDevice.setStrValue(m_strDevId)); 
				}
				return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hashMap);
			}

			@Override
			protected void onPostExecute(byte[] bytResult) {
				super.onPostExecute(bytResult);
				// The request bytes are handed to NetManage on the main thread after being built
				// in the background; both requests use the same network id.
				byte cNetID = 9;
				NetManage.getSingleton().reqTap(bytResult, cNetID);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 获取告警信息总数量
	 */
	private void regGetTotalAlarmInfo() {
		m_bIsLoading = true;
		m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
		// Same filters as the page request but with no Index fields, since only the count is
		// wanted.
		m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_TRUE; 
		new AsyncTask<Integer, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Integer... params) {
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount())); 
				hashMap.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal)); 
				hashMap.put("AlarmState", XmlDevice.setS32Value(-1)); 
				hashMap.put("AlarmType", XmlDevice.setS32Value(0));
				hashMap.put("StartTime",XmlDevice.setStrValue(m_bIsUtcDate?DateUtil.local2UTC(m_strStartTime):m_strStartTime));
				hashMap.put("EndTime",XmlDevice.setStrValue(m_bIsUtcDate?DateUtil.local2UTC(m_strEndTime):m_strEndTime));
				if (!TextUtils.isEmpty(m_strDevId)) {
					hashMap.put("DevId", XmlDevice.setStrValue(m_strDevId)); 
				}
				return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", hashMap);
			}

			@Override
			protected void onPostExecute(byte[] bytResult) {
				super.onPostExecute(bytResult);
				byte cNetID = 9;
				NetManage.getSingleton().reqTap(bytResult, cNetID);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Dialog state shared between the listeners: m_etSetTime points at whichever of the two fields
	 * the date-time picker will fill.
	 */
	private EditText m_etStartTime;
	private EditText m_etEndTime;
	private Dialog m_dialogSelectTime;
	private DatePicker m_datePicker;
	private TimePicker m_timePicker;
	private Dialog m_dialogSetTime;
	private EditText m_etSetTime;

	/**
	 * A new dialog is inflated on each tap, and the EditText fields are replaced with it, so times
	 * typed earlier are not carried over.
	 */
	private void showSelectTimeDialog() {
		// 获取XML文件的信息并转化为View对象
		View view = View.inflate(this, R.layout.dialog_select_time, null);
		m_etStartTime = (EditText) view.findViewById(R.id.et_start_time);
		m_etEndTime = (EditText) view.findViewById(R.id.et_end_time);

		ViewUtil.setViewListener(view, R.id.btn_set_start_time, m_onClickListener);
		ViewUtil.setViewListener(view, R.id.btn_set_end_time, m_onClickListener);
		ButtonUtil.setButtonListener(view, R.id.btn_confirm, m_onClickListener);

		// 创建并显示Dialog
		m_dialogSelectTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSelectTime.setContentView(view);
		m_dialogSelectTime.show();
	}

	private void showSetTimeDialog() {
		// 获取XML文件的信息并转化为View对象
		View view = View.inflate(this, R.layout.dialog_set_time, null);
		m_datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker) view.findViewById(R.id.timepicker);

		/**** 修改datepicker ****/
		LinearLayout ll_date = (LinearLayout) m_datePicker.getChildAt(0);
		LinearLayout ll_date_2 = (LinearLayout) ll_date.getChildAt(0);
		for (int i = 0; i < ll_date_2.getChildCount(); i++) {
			View np = ll_date_2.getChildAt(i);
			if (np instanceof NumberPicker) {
				NumberPicker npp = ((NumberPicker) np);

				ViewGroup.LayoutParams params = npp.getLayoutParams();
				ViewGroup.MarginLayoutParams marginParams = null;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					// Layout params without margin support are wrapped in new MarginLayoutParams,
					// which copies their width and height.
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				marginParams.setMargins(5, 0, 5, 0);
				npp.setLayoutParams(marginParams);
			}
		}

		/**** 修改timepick ****/
		LinearLayout timeLayout = (LinearLayout) m_timePicker.getChildAt(0);
		// When the first child of TimePicker's layout is a NumberPicker, its margins are set to
		// zero.
		if (timeLayout.getChildAt(0) instanceof NumberPicker) {
			NumberPicker np = ((NumberPicker) timeLayout.getChildAt(0));
			ViewGroup.LayoutParams params = np.getLayoutParams();
			ViewGroup.MarginLayoutParams marginParams = null;
			if (params instanceof ViewGroup.MarginLayoutParams) {
				marginParams = (ViewGroup.MarginLayoutParams) params;
			} else {
				marginParams = new ViewGroup.MarginLayoutParams(params);
			}
			marginParams.setMargins(0, 0, 0, 0);
			np.setLayoutParams(marginParams);
		}

		// The hour and minute row sits after or before the AM/PM view, as the locale orders them.
		LinearLayout ll_time_2 = (LinearLayout) timeLayout.getChildAt(timeLayout.getChildAt(0) instanceof NumberPicker ? 1 : 0);
		// Each hour and minute column also gets zero margins.
		for (int i = 0; i < ll_time_2.getChildCount(); i++) {
			View np = ll_time_2.getChildAt(i);
			if (np instanceof NumberPicker) {
				NumberPicker npp = ((NumberPicker) np);

				ViewGroup.LayoutParams params = npp.getLayoutParams();
				ViewGroup.MarginLayoutParams marginParams = null;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					marginParams = new ViewGroup.MarginLayoutParams(params);
				}
				marginParams.setMargins(0, 0, 0, 0);
				npp.setLayoutParams(marginParams);
			}
		}
		/*** 修改完毕 ***/

		ButtonUtil.setButtonListener(view, R.id.btn_confirm_time, m_onClickListener);

		// 创建并显示Dialog
		m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(view);
		m_dialogSetTime.show();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_set_start_time:
				// Points the picker at the start field, then opens it; the end button below does
				// the same for the end field.
				m_etSetTime = m_etStartTime;
				showSetTimeDialog();
				break;
			case R.id.btn_set_end_time:
				m_etSetTime = m_etEndTime;
				showSetTimeDialog();
				break;
			case R.id.btn_confirm:
				// The dialog closes before the checks run, so on invalid input the user has to
				// open it again.
				m_dialogSelectTime.dismiss();
				if (TextUtils.isEmpty(m_etStartTime.getText().toString()) || TextUtils.isEmpty(m_etEndTime.getText().toString())) {
					ToastUtil.showTips(R.string.alarm_info_time_empty);
					return;
				}

				try {
					// The stored range is replaced only after both times parse and are in order.
					String strStartTime = m_etStartTime.getText().toString();
					String strEndTime = m_etEndTime.getText().toString();
					
					// Must match the pattern the picker writes. Equal times are rejected because
					// the test is strictly less-than, and text that fails to parse throws, which
					// is caught and shown as a time error.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dateStart = sdf.parse(strStartTime);
					Date dateEnd = sdf.parse(strEndTime);
					if ((dateStart.getTime() < dateEnd.getTime())) {
						m_strStartTime = strStartTime;
						m_strEndTime = strEndTime;
						// Calls updateData rather than updateAlarmData so that the chosen end time
						// is not replaced by the current time.
						updateData();
					} else {
						ToastUtil.showTips(R.string.alarm_info_time_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showTips(R.string.alarm_info_time_error);
				}
				break;
			case R.id.btn_confirm_time:
				m_dialogSetTime.dismiss();
				int iYear = m_datePicker.getYear();
				// DatePicker months are zero-based like Calendar's, so the value goes straight
				// into cal.set.
				int iMonth = m_datePicker.getMonth();
				int iDay = m_datePicker.getDayOfMonth();
				int iHour = m_timePicker.getCurrentHour();
				int iMin = m_timePicker.getCurrentMinute();
				Calendar cal = Calendar.getInstance();
				// This set call leaves the seconds field untouched, so the formatted time carries
				// the current second rather than 00.
				cal.set(iYear, iMonth, iDay, iHour, iMin);
				SimpleDateFormat m_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strTime = m_df.format(cal.getTime());
				m_etSetTime.setText(strTime);
				break;
			default:
				break;
			}
		}
	};
}
