/*
 * Shows one device's control log for a single day and loads it page by page over the network.
 * getDataList sends a GetLog request for an offset and records that offset; m_handler takes each
 * GetLog reply, parses it with processXmlForLogs, appends the rows to m_stLogEvent and sends the
 * next request until the reported Total is reached. onLoad, called by the pull-to-load list, uses
 * the same offset sum but only while no request is pending. Confirming a day in the date dialog
 * empties the list and restarts at offset 0 with new day bounds.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogOperationActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener{

	private PullAbleLoadMoreListView m_lvSettingLog;

	private AdapterLogXml m_logAdapter;
	/**
	 * Accumulates rows from every page of the current day until the user confirms another day.
	 */
	private StructLogEvent m_stLogEvent;
	private String[] m_arrayLabel;
	/**
	 * Day bounds sent as TimeS and TimeE; onCreate sets them to today and btn_ok to the chosen
	 * day.
	 */
	private String m_strTimeS, m_strTimeE;
	private String m_strDevId;

	private Dialog m_dialogSetDate;
	private DatePicker m_datePicker;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * Guards onLoad: true from the moment a request is sent until the handler or onLoad ends the
	 * chain.
	 */
	private boolean m_bIsLoading;
	/**
	 * The offset of the last request plus the row count of the last reply gives the offset of the
	 * next page.
	 */
	private int m_nReqOffset;
	private int m_nRowsInReply;

	/**
	 * Handles the search icon, which opens the date dialog, and the dialog's OK and cancel
	 * buttons.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_more:
				showSetTimeDialog();
				break;

			case R.id.btn_ok:
				MaLogOperationActivity.this.m_dialogSetDate.dismiss();
				// 清空上次请求的列表和数值
				m_stLogEvent.getList().clear();
				// Total is zeroed so onLoad sees nothing left to fetch until the new day's first
				// reply sets it.
				m_stLogEvent.setTotal(0);
				// 发送请求获得操作日志（DatePicker的月份从0开始，所以要加1）
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00",
						m_datePicker.getYear(), m_datePicker.getMonth() + 1,
						m_datePicker.getDayOfMonth());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59",
						m_datePicker.getYear(), m_datePicker.getMonth() + 1,
						m_datePicker.getDayOfMonth());
				getDataList(0);
				break;

			case R.id.btn_no:
				MaLogOperationActivity.this.m_dialogSetDate.dismiss();
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only this message code is handled; false is returned in every path.
			if (msg.what != 4660) {
				return false;
			}
			StructDocument stDoc = (StructDocument) msg.obj;
			final String[] arrayLabel = stDoc.getArrayLabels();
			// 获得xml中关键字,跳过dev,order
			String strLable = arrayLabel[arrayLabel.length - 1];
			if ("GetLog".equals(strLable)) {
				// 刷新时，转换刷新按钮显示状态
				MaLogOperationActivity.this.changeState(2);
				final StructLogEvent stTmpEvent = MaLogOperationActivity.this
						.processXmlForLogs(stDoc);
				// Only a failed parse counts as failure here; the list is then set to FINISH_ALL.
				if (stTmpEvent == null) {
					// 提示刷新失败，重置列表操作状态
					ToastUtil.showTips(R.string.all_refresh_fail);
					MaLogOperationActivity.this.m_lvSettingLog
							.changeState(PullAbleLoadMoreListView.FINISH_ALL);
					return false;
				}
				// 将获得的数据追加到列表，得到总数用于比对
				m_stLogEvent.getList().addAll(stTmpEvent.getList());
				m_stLogEvent.setTotal(stTmpEvent.getTotal());
				m_stLogEvent.setOffset(stTmpEvent.getOffset());

				// The next page is requested at once, at the requested offset plus the rows in the
				// reply. For example, with Total 45 and 20 rows per page, requests go to offsets 20
				// and 40.
				final int nNextOffset = m_nReqOffset + m_nRowsInReply;
				// An empty reply ends the chain even if Total is larger, so a zero row count
				// cannot repeat the same offset.
				if (m_nRowsInReply > 0 && nNextOffset < m_stLogEvent.getTotal()) {
					getDataList(nNextOffset);
				} else {
					// 重置列表操作状态
					m_lvSettingLog
							.changeState(PullAbleLoadMoreListView.FINISH);
					m_bIsLoading = false;
					// The list is marked complete only when the row count equals Total exactly.
					if (m_stLogEvent.getTotal() == m_stLogEvent.getList()
							.size()) {
						m_lvSettingLog
								.changeState(PullAbleLoadMoreListView.FINISH_ALL);
					}
				}
				// 设置适配器更新数据
				m_logAdapter.updateData(m_stLogEvent.getList());
				m_logAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_dev_log_ctrl);

		m_ivLoading = (ImageView) ViewUtil.setViewListener(this,
				R.id.iv_more, m_onClickListener);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);

		final Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
		m_lvSettingLog = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		// The adapter starts empty; the alarm log screen passes 0 as its third argument where this
		// one passes 1.
		m_logAdapter = new AdapterLogXml(
				this, 
				null, 
				1);
		m_lvSettingLog.setAdapter(m_logAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		Calendar cal = Calendar.getInstance();// 使用日历类
		final int nYear = cal.get(Calendar.YEAR);// 得到年
		final int nMonth = cal.get(Calendar.MONTH) + 1;// 得到月，因为从0开始的，所以要加1
		final int nDay = cal.get(Calendar.DAY_OF_MONTH);// 得到天

		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", nYear, nMonth, nDay);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", nYear, nMonth, nDay);

		m_stLogEvent = new StructLogEvent();
		// Registered before the first getDataList call.
		NetManage.getSingleton().registerHandler(m_handler);
		getDataList(0);
	}

	@Override
	protected void onResume() {
		// Registered again each time the activity resumes.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void showSetTimeDialog() {
		View viewDialog = getLayoutInflater().inflate(R.layout.dialog_set_date,
				null);
		// Each call replaces m_datePicker, and btn_ok reads the date from it.
		m_datePicker = (DatePicker) viewDialog.findViewById(R.id.datepicker);
		// The casts require the DatePicker's first child and that child's first child to be
		// LinearLayouts.
		LinearLayout rootLayout = (LinearLayout) m_datePicker.getChildAt(0);
		LinearLayout llPicker = (LinearLayout) rootLayout.getChildAt(0);
		for (int k = 0; k < llPicker.getChildCount(); k++) {
			if (llPicker.getChildAt(k) instanceof NumberPicker) {
				NumberPicker picker = (NumberPicker) llPicker.getChildAt(k);
				ViewGroup.LayoutParams params = picker.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp;
				if (params instanceof ViewGroup.MarginLayoutParams) {
					mlp = (ViewGroup.MarginLayoutParams) params;
				} else {
					mlp = new ViewGroup.MarginLayoutParams(params);
				}
				// Margins of 5 pixels on each side of every NumberPicker.
				mlp.setMargins(5, 0, 5, 0);
				picker.setLayoutParams(mlp);
			}
		}
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_no, m_onClickListener);
		ButtonUtil.setButtonListener(viewDialog, R.id.btn_ok, m_onClickListener);
		m_dialogSetDate = new Dialog(this, R.style.BaseDialogStyle);
		m_dialogSetDate.setContentView(viewDialog);
		m_dialogSetDate.show();

	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// For example, with Total 45, m_nReqOffset 20 and m_nRowsInReply 20, offset 40 is below
		// 45, so the page at offset 40 is requested.
		if (!m_bIsLoading
				&& m_nReqOffset + m_nRowsInReply < m_stLogEvent.getTotal()) {
			getDataList(m_nReqOffset + m_nRowsInReply);
		} else {
			// 重置列表操作状态
			m_lvSettingLog.changeState(PullAbleLoadMoreListView.FINISH);
			m_bIsLoading = false;
		}
	}

	private void getDataList(int nOffset) {
		// 封装xml
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("TimeS", "DTA,19|" + m_strTimeS);
		paramMap.put("TimeE", "DTA,19|" + m_strTimeE);
		paramMap.put("Type", "TYP,CTRL|1");
		paramMap.put("Offset", XmlDevice.setS32Value(nOffset));
		// Recorded before sending so the reply's handler can add m_nRowsInReply to it.
		m_nReqOffset = nOffset;
		byte[] xmlByte = XmlDevice.setSimpleParaOrderly(m_strDevId,
				"Client", "GetLog",
				paramMap, m_arrayLabel);
		// 发送请求日志报文
		NetManage.getSingleton().reqTap(xmlByte, 41222);
		changeState(1);
		m_lvSettingLog.changeState(PullAbleLoadMoreListView.LOADING);
		m_bIsLoading = true;
	}
	
	/**
	 * Besides building the result, this sets m_nRowsInReply, which the handler reads right after
	 * this call.
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDoc){
		final StructMuxList stData = XmlDevice.parseListDataFourLabel(
				stDoc.getDocument(),
				"Client",
				"GetLog");
		if(stData == null){
			return null;
		}
		
		final StructLogEvent stLogEvent = new StructLogEvent();
		// Null entries are counted here too, so the next offset also moves past them.
		m_nRowsInReply = stData.getLabelData().size();
		String strPtrData = null;
		if(stData.getMapLabel() != null){
			HashMap<String, String> hpLabel = stData.getMapLabel();
			if(hpLabel.containsKey("Total")
					&& hpLabel.get("Total") != null){
				stLogEvent.setTotal(XmlDevice.getS32Value(hpLabel.get("Total")));
			}
			if(hpLabel.containsKey("Offset")
					&& hpLabel.get("Offset") != null){
				stLogEvent.setOffset(XmlDevice.getS32Value(hpLabel.get("Offset")));
			}
			if(hpLabel.containsKey("Type")
					&& hpLabel.get("Type") != null){
				stLogEvent.setLogType(XmlDevice.getS32Value(hpLabel.get("Type")));
			}
		}
		for(int i = 0; i < stData.getLabelData().size(); i++){
			HashMap<String, String> map = stData.getLabelData().get(i);
			if(map == null){
				continue;
			}
			// Missing fields keep null or 0; area and device names are always passed to addLog as
			// null.
			String strTime = null, strCid = null, strOperator = null;
			int nDid = 0, nOptCode = 0, nOptType = 0;
			int nEvent = 0;
			if(map.containsKey("Time")
					&& map.get("Time") != null){
				strPtrData = map.get("Time");
				strTime = XmlDevice.getStrValue(strPtrData);
			}
			if(map.containsKey("Cid")
					&& map.get("Cid") != null){
				strPtrData = map.get("Cid");
				strCid = XmlDevice.getStrValue(strPtrData);
			}
			if(map.containsKey("Num")
					&& map.get("Num") != null){
				strPtrData = map.get("Num");
				nDid = XmlDevice.getS32Value(strPtrData);
			}
			if(map.containsKey("OptCode")
					&& map.get("OptCode") != null){
				strPtrData = map.get("OptCode");
				nOptCode = XmlDevice.getS32Value(strPtrData);
			}
			if(map.containsKey("OptType")
					&& map.get("OptType") != null){
				strPtrData = map.get("OptType");
				nOptType = XmlDevice.getS32Value(strPtrData);
			}
			if(map.containsKey("Operator")
					&& map.get("Operator") != null){
				strPtrData = map.get("Operator");
				strOperator = XmlDevice.getStrValue(strPtrData);
			}
			if(map.containsKey("Event")
					&& map.get("Event") != null){
				strPtrData = map.get("Event");
				nEvent = XmlDevice.getS32Value(strPtrData);
			}
			stLogEvent.addLog(
					strTime, 
					strCid, 
					nDid, 
					nOptCode, 
					nOptType, 
					strOperator, 
					nEvent, 
					null, 
					null);	
		}
		return stLogEvent;
	}

	/**
	 * Case 2 stops m_loadAnim, so it needs an earlier case 1 to have set it.
	 */
	private void changeState(int nType) {
		switch (nType) {
		case 1:// 状态转换成为加载中，且可以转动
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;

		case 2:// 状态转换成为未刷新，按钮点击
			m_loadAnim.stop();
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_search);
			break;

		default:
			break;
		}
	}
}
