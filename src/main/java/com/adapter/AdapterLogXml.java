/*
 * Shows event log entries numbered from 1, each with a formatted time and text chosen by the log
 * type given at construction. Alarm entries use the CID and zone, operation entries the operator
 * and operation text, and system entries the event text. Type "all" chooses the format per entry.
 * The row count is cached in m_size, so after updateData the caller must call
 * notifyDataSetChanged, which recounts before refreshing.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructLogEvent.StructSingleLog;
import com.util.AlarmUtil;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterLogXml extends BaseAdapter {
	private Context 					m_context;
	private LayoutInflater 				m_inflater;
	private List<StructSingleLog>		m_listLog;
	private int							m_size;
	/**
	 * 0 means alarm, 1 operation, 2 system and 3 all; any other value shows blank rows.
	 */
	private int							m_LogType;
	/**
	 * Indexed by each entry's operation code: for example, code 2 picks the third string here.
	 */
	private List<Integer>				m_listOperEvent;
	private List<Integer>				m_listSysEvent;
	
	private final int TYPE_ALARM =0;
	private final int TYPE_OP	=1;
	private final int TYPE_SYS	=2;
	private final int TYPE_ALL	=3;

	public AdapterLogXml(Context context, List<StructSingleLog> listLog,int logType) {
		this.m_context 			= context;
		this.m_inflater 		= LayoutInflater.from(m_context);
		if (listLog != null) {
			this.m_listLog 	= listLog;
		} else {
			this.m_listLog 	= new ArrayList<StructSingleLog>();
		}
		// The count is cached once here and changes only in notifyDataSetChanged.
		m_size = this.m_listLog.size();
		m_LogType = logType;
		
		m_listOperEvent = new ArrayList<Integer>();
		m_listOperEvent.add(R.string.open_event_user_login);
		m_listOperEvent.add(R.string.open_event_user_logout);
		m_listOperEvent.add(R.string.open_event_chang_para);
		m_listOperEvent.add(R.string.open_event_sync_time);
		m_listOperEvent.add(R.string.open_event_factory_def);
		m_listOperEvent.add(R.string.open_event_format_hdd);
		m_listOperEvent.add(R.string.open_event_ch_ntp);
		m_listOperEvent.add(R.string.open_event_wrong);
		
		// Indexed by each entry's system event code, which allows three valid codes, 0 to 2.
		m_listSysEvent = new ArrayList<Integer>();
		m_listSysEvent.add(R.string.sys_event_request_reboot);
		m_listSysEvent.add(R.string.all_unknown);
		m_listSysEvent.add(R.string.sys_event_dvr_running);

	}


	@Override
	public int getCount() {
		return m_size;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Only swaps the list reference. getCount keeps the old size until notifyDataSetChanged runs.
	 */
	public void updateData(List<StructSingleLog> listStructSingleLog) {
		this.m_listLog = listStructSingleLog;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The size is recounted before the base refresh, so the list asks for the right number of
		// rows.
		m_size = m_listLog.size();
		super.notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewCache viewCache	= null;
		
		if (convertView == null) {
			convertView 	= m_inflater.inflate(R.layout.item_log, null);
			viewCache 		= new ViewCache(convertView);
			convertView.setTag(viewCache);
		}else{
			viewCache	= (ViewCache) convertView.getTag();
		}
		
		// Row numbers are 1-based: position 0 shows "1".
		viewCache.getLogIdView().setText(String.valueOf(position+1));
		viewCache.getLogTimeView().setText(StringUtil.formatDateTime(m_listLog.get(position).getLogTime()));
		
		TextView tvLogEvent = viewCache.getLogEventView();
		TextView tvLogZone = viewCache.getLogZoneView();
		/*无日志的类型，所以使用报警码来判断*/
		if(m_LogType == TYPE_ALARM && m_listLog.get(position).getLogCid() != null){
			displayCid(tvLogEvent,tvLogZone, position);
		}else if(m_LogType == TYPE_OP){
			tvLogZone.setVisibility(View.GONE);
			displayOpLog(tvLogEvent, position);
		}else if(m_LogType == TYPE_SYS){
			tvLogZone.setVisibility(View.GONE);
			displaySysLog(tvLogEvent, position);
		}else if(m_LogType == TYPE_ALL){
			// For type "all", a CID makes the row an alarm, then an operator makes it an
			// operation, and otherwise it is a system entry. The zone view's visibility is set
			// each time because a recycled row may have hidden it.
			if(m_listLog.get(position).getLogCid() != null){
				tvLogZone.setVisibility(View.VISIBLE);
				displayCid(tvLogEvent,tvLogZone, position);
			}else if(m_listLog.get(position).getOperator() != null){
				tvLogZone.setVisibility(View.GONE);
				displayOpLog(tvLogEvent, position);
			}else{
				tvLogZone.setVisibility(View.GONE);
				displaySysLog(tvLogEvent, position);
			}
		}else{
			tvLogEvent.setText("");
			tvLogZone.setText("");
		}
		return convertView;
	}
	/*报警日志显示*/
	private void displayCid(TextView tvLogEvent,TextView tvLogZone,int position){
		// Joins the alarm-status label with AlarmUtil's text for the CID, and the zone label with
		// the zone number.
		tvLogEvent.setText(m_context.getString(R.string.alarm_status)+
				AlarmUtil.getAlarmString(m_listLog.get(position).getLogCid()));
		tvLogZone.setText(m_context.getString(R.string.alarm_zone)+String.valueOf(m_listLog.get(position).getLogNum()));
	}
	/*操作日志显示*/
	private void displayOpLog(TextView tvLogEvent, int position){
		// This default stays when the lookup throws. For example, with 8 entries, an optCode of 8
		// or a negative code throws IndexOutOfBoundsException, which is caught.
		int s32TextRes =R.string.open_event_wrong;
		try{
			 s32TextRes = m_listOperEvent.get(m_listLog.get(position).getOptCode());
		}catch(Exception e){
			e.printStackTrace();
		}
		tvLogEvent.setText(m_listLog.get(position).getOperator()+"  "+m_context.getString(s32TextRes));
	}
	/*系统日志显示*/
	private void displaySysLog(TextView tvLogEvent, int position){
		// Codes outside 0 to 2 throw in get, are caught, and show the unknown text.
		int s32TextRes = R.string.all_unknown;
		try{
			 s32TextRes = m_listSysEvent.get(m_listLog.get(position).getLogEvent());
		}catch(Exception e){
			e.printStackTrace();
		}
		tvLogEvent.setText(m_context.getString(s32TextRes));
	}
	
	/**
	 * Finds each child view on first request and then reuses it for the recycled row.
	 */
	public class ViewCache{
		private View baseView;
		private TextView tvLogId;
		private TextView tvLogTime;
		private TextView tvLogEvent;
		private TextView tvLogZone;
		
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
		public TextView getLogZoneView(){
			if (tvLogZone == null) {
				tvLogZone = (TextView) baseView.findViewById(R.id.tv_zone);
			}
			return tvLogZone;
		}
		public TextView getLogIdView(){
			if (tvLogId == null) {
				tvLogId = (TextView) baseView.findViewById(R.id.tv_num);
			}
			return tvLogId;
		}
		public TextView getLogTimeView(){
			if (tvLogTime == null) {
				tvLogTime = (TextView) baseView.findViewById(R.id.tv_time);
			}
			return tvLogTime;
		}
		public TextView getLogEventView(){
			if (tvLogEvent == null) {
				tvLogEvent = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return tvLogEvent;
		}
		
	}

}
