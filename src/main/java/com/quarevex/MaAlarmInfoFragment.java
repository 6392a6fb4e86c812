/*
 * Shows a paged list of alarm records for the current account within a chosen time range, fetched
 * from a server through XML requests sent with NetManage. A load starts in updateData, which
 * clears the list and sends a total-only query. The reply handler m_handler stores the total and,
 * if it is not zero, asks for the first page. Each page reply is appended and the offset moves
 * forward, and onLoad asks for further pages until the offset reaches the total.
 * m_s32IsOnlyGetTotal tells the reply handler which kind of request is outstanding, and
 * m_bIsLoading lets onLoad and the swipe refresh ignore input while a request runs. Two dialogs
 * let the user pick a start and end time; once the range is checked, the list reloads.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.database.MaDataBase;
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
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Implements OnLoadListener so the list view calls onLoad when more rows are wanted; onAttach
 * casts the host to MaMainActivity, so any other host throws ClassCastException.
 */
@SuppressLint("StaticFieldLeak")
public class MaAlarmInfoFragment extends MaBaseFragment implements PullAbleLoadMoreListView.OnLoadListener {
	private MaMainActivity m_context;
	private LayoutInflater m_inflater;
	private MaDataBase m_dataBase;
	/**
	 * m_s32Total comes from the total-only reply; m_s32Offset is the number of rows already
	 * appended and is sent as Index0 for the next page; updateData resets both to zero.
	 */
	private int m_s32Total, m_s32Offset;
	/**
	 * Each map is one parsed record from the reply's "Ln" list; the adapter reads this list
	 * directly and the click handler passes an entry on.
	 */
	private List<HashMap<String, Object>> m_listAlarmInfo;
	/**
	 * m_bIsLoading goes true when a request is sent and every m_handlerUi case clears it;
	 * m_bIsPullDownRefresh marks that the swipe spinner must be stopped once the reply is handled.
	 */
	private boolean m_bIsLoading, m_bIsPullDownRefresh;
	/**
	 * When true, request times are converted from local time to UTC and alarm times are converted
	 * back for display.
	 */
	private boolean m_bIsUtcDate;

	private PullAbleLoadMoreListView m_lvList;
	private AlarmInfoAdapter m_alarmInfoAdapter;
	private ImageView m_ivRequestTimeout;
	private ProgressBar m_pbProgress;
	private SwipeRefreshLayout m_swipeRefreshLayout;

	public MaAlarmInfoFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		m_context = (MaMainActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_inflater = inflater;
		m_dataBase = new MaDataBase();
		View view = inflater.inflate(R.layout.fragment_adver, container, false);
		m_lvList = (PullAbleLoadMoreListView) view.findViewById(R.id.lv_list);
		m_listAlarmInfo = new ArrayList<HashMap<String, Object>>();
		m_alarmInfoAdapter = new AlarmInfoAdapter();
		m_lvList.setAdapter(m_alarmInfoAdapter);
		m_lvList.setOnLoadListener(this);

		m_ivRequestTimeout = (ImageView) view.findViewById(R.id.iv_request_timeout);
		m_pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
		m_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(m_context, MaSingleAlarmInfoActivity.class);
				// HashMap implements Serializable, so the cast holds; the whole record map goes to
				// the detail screen under the key IT_HMDATA.
				intent.putExtra("IT_HMDATA", (Serializable) m_listAlarmInfo.get(position));
				startActivity(intent);
			}
		});

		// The default range runs from the DateUtil yesterday time to the current time; these
		// fields are declared further down with the dialog state.
		m_strStartTime = DateUtil.getYesterdayTime();
		m_strEndTime = DateUtil.getCurrentTime();

		m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe during a load only stops the spinner, so two requests never run at once
				// from this path.
				if (m_bIsLoading) {
					m_swipeRefreshLayout.setRefreshing(false);
					return;
				}
				// Set before the reload so m_handlerUi stops the spinner after whichever result
				// message comes first.
				m_bIsPullDownRefresh = true;
				updateAlarmData();
			}
		});

		// Servers reporting a version above 1002 get UTC times.
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
		return view;
	}

	/**
	 * Does its work 50 ms later through a Handler bound to the calling thread's Looper. It resets
	 * the paging state, hides the list behind the progress bar and always starts with the
	 * total-only query. It does not check m_bIsLoading itself.
	 */
	private void updateData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				m_s32Total = 0;
				m_s32Offset = 0;
				m_pbProgress.setVisibility(View.VISIBLE);
				m_lvList.setVisibility(View.INVISIBLE);
				m_listAlarmInfo.clear();
				m_alarmInfoAdapter.notifyDataSetChanged();
				m_lvList.changeState(PullAbleLoadMoreListView.INIT);

				regGetTotalAlarmInfo();
			}
		}, 50);
	}

	public void updateAlarmData() {
		// Only the end of the range moves to now; a start time picked in the dialog is kept.
		m_strEndTime = DateUtil.getCurrentTime();
		updateData();
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullToRefreshView) {
		if (m_bIsLoading)
			return;

		// Only acts after a page request. When the total was zero, m_s32IsOnlyGetTotal stays at
		// ONLY_GET_TOTAL_TRUE, so scrolling sends nothing until the next reset.
		if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {
			// With a total of 23 and pages of 10, the offset goes 0, 10, 20, 23; at 23 the check
			// 23 >= 23 holds and the list is marked finished instead of sending another request.
			if (m_s32Total > 0 && m_s32Offset >= m_s32Total) {
				m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
			} else {
				regGetAlarmInfo();
			}
		}
	}

	/**
	 * Builds the page request off the main thread, then sends it from onPostExecute; the reply
	 * comes back through m_handler.
	 */
	private void regGetAlarmInfo() {
		m_bIsLoading = true;
		m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
		// Set before the request so the reply handler treats the answer as a page of rows.
		m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_FALSE;

		new AsyncTask<Integer, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Integer... param) {
				HashMap<String, String> map = new HashMap<>();
				map.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
				map.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
				map.put("AlarmState", XmlDevice.setS32Value(-1));
				map.put("AlarmType", XmlDevice.setS32Value(0));
				map.put("StartTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strStartTime) : m_strStartTime));
				map.put("EndTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strEndTime) : m_strEndTime));
				// Index0 is the start offset and Index1 the page size of 10; the reply handler
				// sets the offset to the list size after each page.
				map.put("Index0", XmlDevice.setS32Value(m_s32Offset));
				map.put("Index1", XmlDevice.setS32Value(MAX_PER_PAGE_SIZE));
				return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", map);
			}

			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				NetManage.getSingleton().reqTap(result, 9);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sends the same query with IsOnlyGetTotal set to true and no Index fields, so the reply is
	 * read only for its Total field.
	 */
	private void regGetTotalAlarmInfo() {
		m_bIsLoading = true;
		m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
		m_s32IsOnlyGetTotal = ONLY_GET_TOTAL_TRUE;

		new AsyncTask<Integer, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Integer... param) {
				HashMap<String, String> map = new HashMap<>();
				map.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
				map.put("IsOnlyGetTotal", XmlDevice.setS32Value(m_s32IsOnlyGetTotal));
				map.put("AlarmState", XmlDevice.setS32Value(-1));
				map.put("AlarmType", XmlDevice.setS32Value(0));
				map.put("StartTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strStartTime) : m_strStartTime));
				map.put("EndTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC(m_strEndTime) : m_strEndTime));
				return XmlDevice.setSimplePara("Pat", "QueryAlarmInfo", map);
			}

			@Override
			protected void onPostExecute(byte[] result) {
				super.onPostExecute(result);
				NetManage.getSingleton().reqTap(result, 9);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Row views found once and cached in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		View viewColor;
		ImageView ivAlarmPic;
		TextView tvDevName;
		TextView tvAlarmTime;
	}

	class AlarmInfoAdapter extends BaseAdapter {

		private BitmapUtils s_utils;

		AlarmInfoAdapter() {
			s_utils = new BitmapUtils(m_context);
			s_utils.configDefaultLoadingImage(R.drawable.ic_evas);
		}

		@Override
		public int getCount() {
			return m_listAlarmInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listAlarmInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(m_context, R.layout.item_alarm_info, null);
				holder = new ViewHolder();
				holder.viewColor = convertView.findViewById(R.id.view_color);
				holder.ivAlarmPic = (ImageView) convertView.findViewById(R.id.iv_alarm_pic);
				holder.tvDevName = (TextView) convertView.findViewById(R.id.tv_dev_name);
				holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row gets its icon reset before it is bound again.
				holder.ivAlarmPic.setImageResource(R.drawable.ic_evas);
			}

			HashMap<String, Object> hmGroupTree = m_listAlarmInfo.get(position);

			String strAlarmCode = XmlDevice.getStrValue((String) hmGroupTree.get("AlarmCodeId"));
			String strDevId = XmlDevice.getStrValue((String) hmGroupTree.get("DevId"));
			String strDevAlias = XmlDevice.getStrValue((String) hmGroupTree.get("DevAlias"));
			// An empty alias falls back to the device id, giving text such as the id, a colon and
			// the alarm description.
			if (TextUtils.isEmpty(strDevAlias)) {
				holder.tvDevName.setText(strDevId + ":  " + AlarmUtil.getAlarmString(strAlarmCode));
			} else {
				holder.tvDevName.setText(strDevAlias + ":  " + AlarmUtil.getAlarmString(strAlarmCode));
			}

			String strAlarmTime = XmlDevice.getStrValue((String) hmGroupTree.get("AlarmTime"));
			strAlarmTime = m_bIsUtcDate ? DateUtil.utc2Local(strAlarmTime) : strAlarmTime;
			holder.tvAlarmTime.setText(strAlarmTime);

			// The device type is looked up in the local database by device id, and the first
			// matching check picks the icon; types no check matches get ic_evas.
			long s64DevType = m_dataBase.getDevType(strDevId);
			if (DeviceUtil.checkIsGsS2(s64DevType)) {
				holder.ivAlarmPic.setImageResource(R.drawable.ic_evas);
			} else if (DeviceUtil.checkIsFishEye(s64DevType) || DeviceUtil.checkIsIpc(s64DevType) || DeviceUtil.checkIs99H265(s64DevType)) {
				holder.ivAlarmPic.setImageResource(R.drawable.ic_ipc);
			} else if (DeviceUtil.checkIsWiFiGdHostPanel(s64DevType)) {
				holder.ivAlarmPic.setImageResource(R.drawable.ic_panel);
			} else if (DeviceUtil.checkIsPanel(s64DevType)) {
				holder.ivAlarmPic.setImageResource(R.drawable.ic_panel);
			} else {
				holder.ivAlarmPic.setImageResource(R.drawable.ic_evas);
			}

			// Codes 1401, 3401 and 3441 select the resources named disarm, arm and stay; any other
			// code gets the alarm colour and background.
			if ("1401".equals(strAlarmCode)) {
				holder.viewColor.setBackgroundResource(R.color.bg_disarm);
				holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
			} else if ("3401".equals(strAlarmCode)) {
				holder.viewColor.setBackgroundResource(R.color.bg_arm);
				holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_arm);
			} else if ("3441".equals(strAlarmCode)) {
				holder.viewColor.setBackgroundResource(R.color.bg_stay);
				holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_stay);
			} else {
				holder.viewColor.setBackgroundResource(R.color.dev_alarm);
				holder.ivAlarmPic.setBackgroundResource(R.drawable.bg_dev_arm_alarm);
			}

			return convertView;
		}
	}

	private Dialog m_dialogSelectTime;
	private EditText m_etStartTime, m_etEndTime;
	/**
	 * The current query range. The confirm button replaces it only after both fields parse in the
	 * yyyy-MM-dd HH:mm:ss pattern and the start is earlier than the end.
	 */
	private String m_strStartTime, m_strEndTime;

	/**
	 * Each call inflates a new dialog and replaces the field references, so the click handler
	 * always reads the fields of the last dialog shown.
	 */
	public void showSelectTimeDialog() {
		View contentView = m_inflater.inflate(R.layout.dialog_select_time, null);
		m_etStartTime = (EditText) contentView.findViewById(R.id.et_start_time);
		m_etEndTime = (EditText) contentView.findViewById(R.id.et_end_time);
		ViewUtil.setViewListener(contentView, R.id.btn_set_start_time, m_onClickListener);
		ViewUtil.setViewListener(contentView, R.id.btn_set_end_time, m_onClickListener);
		ButtonUtil.setButtonListener(contentView, R.id.btn_confirm, m_onClickListener);

		m_dialogSelectTime = new Dialog(m_context, R.style.BaseDialogStyle);
		m_dialogSelectTime.setContentView(contentView);
		m_dialogSelectTime.show();
	}

	/**
	 * The field the set-time dialog writes back to, chosen by which button opened it.
	 */
	private EditText m_etSetTime;
	private Dialog m_dialogSetTime;
	private DatePicker m_datePicker;
	private TimePicker m_timePicker;

	private void showSetTimeDialog() {
		View contentView = m_inflater.inflate(R.layout.dialog_set_time, null);
		m_datePicker = (DatePicker) contentView.findViewById(R.id.datepicker);
		m_timePicker = (TimePicker) contentView.findViewById(R.id.timepicker);

		// Adjust the margins of the pickers' inner NumberPicker children
		LinearLayout datePickerLayout = (LinearLayout) ((LinearLayout) m_datePicker.getChildAt(0)).getChildAt(0);
		// The casts assume the platform picker nests its spinners inside LinearLayouts; a
		// different layout throws ClassCastException here.
		for (int s32Index = 0; s32Index < datePickerLayout.getChildCount(); s32Index++) {
			if (datePickerLayout.getChildAt(s32Index) instanceof NumberPicker) {
				NumberPicker chidPicker = (NumberPicker) datePickerLayout.getChildAt(s32Index);
				ViewGroup.LayoutParams npLayoutParams = chidPicker.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp;
				// Existing margin params are reused, and plain params are wrapped so margins can
				// be set on them.
				if (npLayoutParams instanceof ViewGroup.MarginLayoutParams) {
					mlp = (ViewGroup.MarginLayoutParams) npLayoutParams;
				} else {
					mlp = new ViewGroup.MarginLayoutParams(npLayoutParams);
				}
				mlp.setMargins(5, 0, 5, 0);
				chidPicker.setLayoutParams(mlp);
			}
		}

		LinearLayout timePickerLayout = (LinearLayout) m_timePicker.getChildAt(0);
		// The hour spinner gets zero margins only when it is the first child of the time picker's
		// row.
		if (timePickerLayout.getChildAt(0) instanceof NumberPicker) {
			NumberPicker hourPicker = (NumberPicker) timePickerLayout.getChildAt(0);
			ViewGroup.LayoutParams npLayoutParams = hourPicker.getLayoutParams();
			ViewGroup.MarginLayoutParams mlp;
			if (npLayoutParams instanceof ViewGroup.MarginLayoutParams) {
				mlp = (ViewGroup.MarginLayoutParams) npLayoutParams;
			} else {
				mlp = new ViewGroup.MarginLayoutParams(npLayoutParams);
			}
			mlp.setMargins(0, 0, 0, 0);
			hourPicker.setLayoutParams(mlp);
		}

		// The hour and minute row sits after or before the AM/PM view, as the locale orders them.
		LinearLayout minutePickerLayout = (LinearLayout) timePickerLayout.getChildAt(timePickerLayout.getChildAt(0) instanceof NumberPicker ? 1 : 0);
		// Every spinner in the chosen row gets zero margins.
		for (int s32Index = 0; s32Index < minutePickerLayout.getChildCount(); s32Index++) {
			if (minutePickerLayout.getChildAt(s32Index) instanceof NumberPicker) {
				NumberPicker chidPicker = (NumberPicker) minutePickerLayout.getChildAt(s32Index);
				ViewGroup.LayoutParams npLayoutParams = chidPicker.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp;
				if (npLayoutParams instanceof ViewGroup.MarginLayoutParams) {
					mlp = (ViewGroup.MarginLayoutParams) npLayoutParams;
				} else {
					mlp = new ViewGroup.MarginLayoutParams(npLayoutParams);
				}
				mlp.setMargins(0, 0, 0, 0);
				chidPicker.setLayoutParams(mlp);
			}
		}

		ButtonUtil.setButtonListener(contentView, R.id.btn_confirm_time, m_onClickListener);

		m_dialogSetTime = new Dialog(m_context, R.style.BaseDialogStyle);
		m_dialogSetTime.setContentView(contentView);
		m_dialogSetTime.show();
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_confirm:
					// The dialog is dismissed first, so it closes even when the input is rejected.
					m_dialogSelectTime.dismiss();
					if (TextUtils.isEmpty(m_etStartTime.getText().toString()) || TextUtils.isEmpty(m_etEndTime.getText().toString())) {
						ToastUtil.showTips(R.string.alarm_info_time_empty);
						return;
					}
					try {
						String strStartTime = m_etStartTime.getText().toString();
						String strEndTime = m_etEndTime.getText().toString();
						// Both fields must match this pattern. A parse failure is caught, printed
						// and reported by toast, and no query is made.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long s64StartTime = format.parse(strStartTime).getTime();
						long s64EndTime = format.parse(strEndTime).getTime();
						// The comparison is strict, so equal start and end times get the error
						// toast.
						if (s64StartTime < s64EndTime) {
							m_strStartTime = strStartTime;
							m_strEndTime = strEndTime;
							// Reloads with the range exactly as entered; unlike updateAlarmData,
							// the end time is not moved to now.
							updateData();
						} else {
							ToastUtil.showTips(R.string.alarm_info_time_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showTips(R.string.alarm_info_time_error);
					}
					break;
				case R.id.btn_set_start_time:
					// Remember the target field before showing the picker dialog.
					m_etSetTime = m_etStartTime;
					showSetTimeDialog();
					break;
				case R.id.btn_set_end_time:
					m_etSetTime = m_etEndTime;
					showSetTimeDialog();
					break;

				case R.id.btn_confirm_time:
					m_dialogSetTime.dismiss();
					// Calendar.getInstance holds the current instant, and this set call leaves its
					// seconds alone. A pick of 08:15 made at 10:42:37 is written as 08:15:37. Both
					// the picker and Calendar count months from zero, so the month carries over
					// unchanged.
					Calendar calendar = Calendar.getInstance();
					calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(),
							m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
					String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
					m_etSetTime.setText(strTime);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Values for the IsOnlyGetTotal request field, and also the marker for which request is
	 * outstanding.
	 */
	private final int ONLY_GET_TOTAL_TRUE = 1;
	private final int ONLY_GET_TOTAL_FALSE = 2;
	private int m_s32IsOnlyGetTotal;

	/**
	 * Message codes for m_handlerUi, sent from onLoad and from the reply handler.
	 */
	private final int CMD_SUCCESS = 100, CMD_SUCCESS_ALL = 101, CMD_FAILURE = 102;
	private final int MAX_PER_PAGE_SIZE = 10;

	/**
	 * Applies a load result to the views on the main thread. Every case clears m_bIsLoading, and
	 * any message stops a pending swipe spinner. A failure shows the timeout image and puts the
	 * list back in its initial state.
	 */
	private Handler m_handlerUi = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case CMD_SUCCESS:
					m_alarmInfoAdapter.notifyDataSetChanged();
					m_pbProgress.setVisibility(View.INVISIBLE);
					m_lvList.setVisibility(View.VISIBLE);
					m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
					m_bIsLoading = false;
					break;
				case CMD_SUCCESS_ALL:
					m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
					m_lvList.setVisibility(View.VISIBLE);
					m_pbProgress.setVisibility(View.INVISIBLE);
					m_bIsLoading = false;
					break;
				case CMD_FAILURE:
					m_pbProgress.setVisibility(View.INVISIBLE);
					m_ivRequestTimeout.setVisibility(View.VISIBLE);
					m_lvList.changeState(PullAbleLoadMoreListView.INIT);
					m_bIsLoading = false;
					break;
			}

			if (m_bIsPullDownRefresh) {
				m_swipeRefreshLayout.setRefreshing(false);
				m_bIsPullDownRefresh = false;
			}

			return false;
		}
	});
	/**
	 * Receives network replies with code 4660 once registerHandler has passed this handler to
	 * NetManage. Only replies whose last label is QueryAlarmInfo are used, and they are parsed on
	 * a background thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4660:
					StructDocument structDoc = (StructDocument) msg.obj;
					final String[] arrayLabels = structDoc.getArrayLabels();
					if ("QueryAlarmInfo".equals(arrayLabels[arrayLabels.length - 1])) {
						new AsyncTask<StructDocument, Void, HashMap<String, Object>>() {
							@Override
							protected HashMap<String, Object> doInBackground(StructDocument... param) {
								StructDocument structDoc = param[0];
								Document doc = structDoc.getDocument();
								String[] arrayLabels = structDoc.getArrayLabels();
								// A reply that does not report success yields null, which
								// onPostExecute turns into CMD_FAILURE.
								if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
									return XmlDevice.parseLnList(doc, arrayLabels);
								}
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							protected void onPostExecute(HashMap<String, Object> result) {
								super.onPostExecute(result);
								// A failed or unparsable reply is reported to the UI as a failure.
								if (result == null) {
									m_handlerUi.sendEmptyMessage(CMD_FAILURE);
									return;
								}

								// Uses the value set by the most recent request sent. A page reply
								// is appended and the offset becomes the list size, so a second
								// page of 10 after the first gives an offset of 20.
								if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_FALSE) {
									m_listAlarmInfo.addAll((List<HashMap<String, Object>>) result.get("Ln"));
									m_s32Offset = m_listAlarmInfo.size();
									m_handlerUi.sendEmptyMessage(CMD_SUCCESS);
								} else if (m_s32IsOnlyGetTotal == ONLY_GET_TOTAL_TRUE) {
									m_s32Total = XmlDevice.getS32Value((String) result.get("Total"));
									// A total of zero marks the list finished at once; any other
									// total requests the first page at offset 0.
									if (m_s32Total == 0) {
										m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
									} else {
										regGetAlarmInfo();
									}
								}
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDoc);
					}
					break;
			}
			return false;
		}
	});

	@Override
	public void registerHandler() {
		// Hands m_handler to the same NetManage singleton that reqTap sends through, so query
		// replies can reach the 4660 case.
		NetManage.getSingleton().registerHandler(m_handler);
	}

}
