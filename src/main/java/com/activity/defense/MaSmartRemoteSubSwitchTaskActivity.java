/*
 * Shows and edits the scheduled on/off tasks of one sub-device under a main device, talking to the
 * device through the NetManage singleton. Each action (list, add, delete) builds a JSON request
 * and sends it as bytes. The main device id sits at the top level of the request, and the
 * sub-device id sits inside the command. Each action also shows the loading dialog. Replies arrive
 * asynchronously in m_handler, which parses each one again by its type code. A successful add or
 * delete triggers a fresh list request, and the list reply replaces m_listSwitchTask and redraws
 * the adapter, with a trailing null entry that the adapter and click listeners treat as the "add
 * task" row.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspOnfTaskAddInfo;
import com.bean.RspOnfTaskDelInfo;
import com.bean.RspOnfTaskLstInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteSubSwitchTaskActivity extends MaBaseFragmentActivity {
	// 用于数据交互的handler
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("handleMessage");
			if (msg.what == 0x1235) {
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.cancel();
				}
				String strInfo = (String) msg.obj;
				try {
					// The reply is parsed first into the generic RspInfo only to read the Id and
					// the first Data entry's type, then parsed again into the bean that matches
					// that type. Any parse or missing-field failure is caught below and printed,
					// leaving the list and dialogs as they were.
					RspInfo rspInfo = JsonUtil.stringToClass(strInfo,
							RspInfo.class);
					LogUtil.d("rsp=" + rspInfo.getId());
					if (m_strDevId.equals(rspInfo.getId())) {
						RspInfo.Data data = rspInfo.getData().get(0);
						long s64Type = data.getType();
						if (s64Type == 2147483648L) {
							RspDefInfo rspDefInfo = JsonUtil
									.stringToClass(strInfo, RspDefInfo.class);
							RspDefInfo.DataBean dataBean = rspDefInfo.getData()
									.get(0);
							RspDefInfo.DataBean.RspDefBean rspDefBean = dataBean
									.getRspDef();
							if (rspDefBean.getStatus() == 0) {
								ToastUtil.showTips(R.string.all_ctrl_success);
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else if (s64Type == 2182217731L) {// 获取遥控器子设备开关任务列表
							// Cleared before refilling, so a repeated list reply replaces the rows
							// rather than appending to them.
							m_listSwitchTask.clear();
							RspOnfTaskLstInfo rspTaskInfo = JsonUtil
									.stringToClass(strInfo,
											RspOnfTaskLstInfo.class);
							RspOnfTaskLstInfo.DataBean dataBean = rspTaskInfo
									.getData().get(0);
							RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean rspOnfTaskLstBean = dataBean
									.getRspOnfTaskLst();
							m_listSwitchTask
									.addAll(rspOnfTaskLstBean.getTasks());
							// A null sentinel is appended after the real tasks and is drawn as the
							// add button. For example, 3 tasks give 4 rows, and row index 3 is the
							// add row.
							m_listSwitchTask.add(null);
							// Stored limit that the item click check uses before allowing another
							// add.
							m_s32MaxTask = dataBean.getOnOffTaskMax();
							m_taskAdapter.notifyDataSetChanged();
						} else if (s64Type == 2182217729L) {// 添加遥控器子设备开关任务
							RspOnfTaskAddInfo rspOnfTaskAddInfo = JsonUtil
									.stringToClass(strInfo,
											RspOnfTaskAddInfo.class);
							RspOnfTaskAddInfo.DataBean dataBean = rspOnfTaskAddInfo
									.getData().get(0);
							RspOnfTaskAddInfo.DataBean.RspOnfTaskAddBean rspOnfTaskAddBean = dataBean
									.getRspOnfTaskAdd();
							if (rspOnfTaskAddBean.isStatus()) {
								// The add dialog is closed only here, on a successful reply, so a
								// failed add leaves the user's input in place for another try.
								m_addSwitchTaskDialog.dismiss();
								ToastUtil.showTips(R.string.all_ctrl_success);
								getSubDevSwitchTaskList();
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else if (s64Type == 2182217733L) {// 删除遥控器子设备开关任务
							RspOnfTaskDelInfo rspOnfTaskDelInfo = JsonUtil
									.stringToClass(strInfo,
											RspOnfTaskDelInfo.class);
							RspOnfTaskDelInfo.DataBean dataBean = rspOnfTaskDelInfo
									.getData().get(0);
							RspOnfTaskDelInfo.DataBean.RspOnfTaskDelBean rspOnfTaskDelBean = dataBean
									.getRspOnfTaskDel();
							if (rspOnfTaskDelBean.isStatus()) {
								ToastUtil.showTips(R.string.all_ctrl_success);
								// A successful delete also refreshes from the device instead of
								// removing the row locally, so indexes shown stay the device's
								// own.
								getSubDevSwitchTaskList();
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else {
							LogUtil.d("s64Type=" + s64Type);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler's own handleMessage run as well; that method is not
			// overridden here.
			return false;
		}
	});

	private String m_strDevId;// 主设备的设备id
	private String m_strSubDevId;// 被控子设备id
	/**
	 * Holds the task rows followed by one null entry for the add row once a list reply has
	 * arrived, and is empty before that, so no row can be clicked until then.
	 */
	private List<RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task> m_listSwitchTask;
	private SwitchTaskAdapter m_taskAdapter;
	private LoadingDialog m_loadingDialog;

	private AlertDialog m_addSwitchTaskDialog;
	private int m_s32AddTaskSelectDev;// 添加开关任务时选中的开关索引, -1表示未选择
	private AlertDialog m_editSwitchTaskDialog;
	/**
	 * Set from each list reply and compared with the number of real tasks, which is the list size
	 * minus the sentinel.
	 */
	private int m_s32MaxTask;// 最大任务数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_remote_sub_switch_task);
		setBackButton();
		setTitle("任务");
		// The handler is registered before the list request sent at the end of onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		ListView lvTasks = (ListView) findViewById(R.id.lv_tasks);
		m_loadingDialog = new LoadingDialog(this);
		m_listSwitchTask = new ArrayList<>();
		m_taskAdapter = new SwitchTaskAdapter();
		lvTasks.setAdapter(m_taskAdapter);
		Intent intent = getIntent();
		// Both ids come from the starting Intent and go into every request this screen sends.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");

		lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the last row, the null sentinel, reacts to a tap. For example, with 3 tasks
				// and a maximum of 3, the size is 4 and 4-1=3>=3, so the limit tip is shown
				// instead of the dialog.
				if (m_listSwitchTask.size() == (position + 1)) {// 点击添加列
					if ((m_listSwitchTask.size() - 1) >= m_s32MaxTask) {
						ToastUtil.showTips("添加的任务已到达上限,请删除后再添加");
					} else {
						showAddSwitchTaskDialog();
					}
				}
			}
		});
		lvTasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on any real task opens the delete/cancel dialog, and on the add row
				// it does nothing. Returning true consumes the event in both cases, so no tap
				// follows.
				if (m_listSwitchTask.size() != (position + 1)) {// 添加列不可编辑
					editSwitchTaskDialog(m_listSwitchTask.get(position));
				}
				return true;
			}
		});
		getSubDevSwitchTaskList();
	}

	@Override
	protected void onResume() {
		// Repeats the onCreate registration on every resume, before the superclass call.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/** 编辑任务 */
	protected void editSwitchTaskDialog(
			final RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this,
				R.layout.dialog_remote_key_task_edit, null);
		TextView tvDelete = (TextView) ViewUtil.setViewListener(view,
				R.id.tv_delete, m_onClickListener);
		// The task is stored in the delete view's tag so that the shared m_onClickListener knows
		// which task to delete.
		tvDelete.setTag(task);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		// Kept in a field because m_onClickListener dismisses it from outside this method.
		m_editSwitchTaskDialog = builder.create();
		m_editSwitchTaskDialog.setView(view, 0, 0, 0, 0);
		m_editSwitchTaskDialog.setCanceledOnTouchOutside(false);
		m_editSwitchTaskDialog.show();
	}
	/** 添加开关任务 */
	private void showAddSwitchTaskDialog() {
		// Reset each time the dialog opens, so a choice from an earlier dialog does not carry
		// over.
		m_s32AddTaskSelectDev = -1;
		View view = View.inflate(this,
				R.layout.dialog_remote_switch_task_add, null);
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_remote_switch);
		String[] arraySwitchNames = { "未选择","开关1"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySwitchNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(0, false);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedView,int position, long id) {
						// Position 0 is the "未选择" entry and maps to -1, while position 1 maps to
						// 1.
						if(position>0){
							m_s32AddTaskSelectDev = position;
						}else{
							m_s32AddTaskSelectDev = -1;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		final TimePicker timepicker_one = (TimePicker) view.findViewById(R.id.timepicker_on);
		final TimePicker timepicker_off = (TimePicker) view.findViewById(R.id.timepicker_off);

		final CheckBox cbSun = (CheckBox) view.findViewById(R.id.cb_sun);
		final CheckBox cbMon = (CheckBox) view.findViewById(R.id.cb_mon);
		final CheckBox cbTues = (CheckBox) view.findViewById(R.id.cb_tues);
		final CheckBox cbWed = (CheckBox) view.findViewById(R.id.cb_wed);
		final CheckBox cbThur = (CheckBox) view.findViewById(R.id.cb_thur);
		final CheckBox cbFri = (CheckBox) view.findViewById(R.id.cb_fri);
		final CheckBox cbSat = (CheckBox) view.findViewById(R.id.cb_sat);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setPositiveButton(R.string.all_sure, null);
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		m_addSwitchTaskDialog = builder.create();
		m_addSwitchTaskDialog.setCanceledOnTouchOutside(false);
		m_addSwitchTaskDialog.show();
		// The listener is set on the button after show() because getButton returns null before the
		// dialog is shown. Unlike the builder's listener, a listener here does not close the
		// dialog, so a missing choice keeps it open and only the handler's success branch
		// dismisses it.
		m_addSwitchTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
                        if(m_s32AddTaskSelectDev == -1){
                            ToastUtil.showTips("请选择开关");
                        }else{
                            // The days run Sunday to Saturday, matching both the checkboxes and
                            // the adapter's day labels. For example, Monday and Friday checked
                            // give [0,1,0,0,0,1,0].
                            int[] arrWeek = new int[]{0,0,0,0,0,0,0};
                            CheckBox[] arrCb = new CheckBox[]{cbSun,cbMon,cbTues,cbWed,cbThur,cbFri,cbSat};
                            for(int i=0;i<arrWeek.length;i++){
                                if(arrCb[i].isChecked()){
                                    arrWeek[i] = 1;
                                }
                            }
                            // Times are joined as hour, colon and minute exactly as TimePicker
                            // returns them. For example, hour 8 and minute 30 give "8:30".
                            addSwitchTask(timepicker_one.getCurrentHour()+":"+timepicker_one.getCurrentMinute(),timepicker_off.getCurrentHour()+":"+timepicker_off.getCurrentMinute(),arrWeek);
                        }
					}
				});
	}
	/** 添加开关任务 */
	private void addSwitchTask(String strOnTme,String strOffTime,int[] arrWeek){
		// The handler closes the loading dialog when a reply with what 0x1235 arrives.
		m_loadingDialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			// Envelope: the main device Id at the top, and a Data array with one item holding the
			// type code and the command object, which carries the sub-device Id.
			jsonObject.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 34734081);
			JSONObject cmdAddSwitchTask = new JSONObject();
			cmdAddSwitchTask.put("Id", m_strSubDevId);
			cmdAddSwitchTask.put("Valid", 1);
			cmdAddSwitchTask.put("OnTime", strOnTme);
			cmdAddSwitchTask.put("OffTime", strOffTime);
			JSONArray jsArr = new JSONArray();
			for(int i=0;i<arrWeek.length;i++){
				jsArr.put(arrWeek[i]);
			}
			// The seven 0/1 flags are sent as a JSON array in the same Sunday-first order.
			cmdAddSwitchTask.put("Wday",jsArr);
			cmdAddSwitchTask.put("Name", "开关1");
			jsonItem.put("CmdOnfTaskAdd", cmdAddSwitchTask);
			jsonArray.put(jsonItem);
			jsonObject.put("Data", jsonArray);
			String strInfo = jsonObject.toString();
			byte[] bReq = strInfo.getBytes();
			NetManage.getSingleton().reqJson(bReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete: {
				// The edit dialog is closed first, then a confirmation is shown for the task
				// stored in the tag.
				m_editSwitchTaskDialog.dismiss();
				RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task = (RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task) v
						.getTag();
				showSureDeleteDialog(task);
			}
				break;
			case R.id.tv_cancel:
				m_editSwitchTaskDialog.dismiss();
				break;
			}
		}
	};
	/** 获取遥控器子设备开关任务列表 */
	private void getSubDevSwitchTaskList() {
		// Called on creation and again after every successful add or delete, so it always rebuilds
		// the whole list from the device.
		m_loadingDialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type",
					34734083);
			JSONObject cmdOnfTaskLst = new JSONObject();
			cmdOnfTaskLst.put("Id", m_strSubDevId);
			cmdOnfTaskLst.put("Index", 255);
			jsonItem.put("CmdOnfTaskLst", cmdOnfTaskLst);
			jsonArray.put(jsonItem);
			jsonObject.put("Data", jsonArray);
			String strInfo = jsonObject.toString();
			byte[] bReq = strInfo.getBytes();
			NetManage.getSingleton().reqJson(bReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSureDeleteDialog(
			final RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage("是否要删除: " + task.getName());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by the task's Index as reported by the device, not by its row position.
				deleteSwitchTask(task.getIndex());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 删除一个遥控器子设备开关任务 */
	private void deleteSwitchTask(int index) {
		m_loadingDialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Id", m_strDevId);
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("Type", 34734085);
			JSONObject cmdOnfTaskDel = new JSONObject();
			cmdOnfTaskDel.put("Id", m_strSubDevId);
			cmdOnfTaskDel.put("Index", index);
			jsonItem.put("CmdOnfTaskDel", cmdOnfTaskDel);
			jsonArray.put(jsonItem);
			jsonObject.put("Data", jsonArray);
			String strInfo = jsonObject.toString();
			byte[] bReq = strInfo.getBytes();
			NetManage.getSingleton().reqJson(bReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter works over m_listSwitchTask including the null sentinel, so getCount is the task
	 * count plus one whenever a list has loaded.
	 */
	class SwitchTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listSwitchTask.size();
		}

		@Override
		public RspOnfTaskLstInfo.DataBean.RspOnfTaskLstBean.Task getItem(
				int position) {
			return m_listSwitchTask.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(MaSmartRemoteSubSwitchTaskActivity.this,
					R.layout.item_ma_remotel_switch_task, null);
			// The last row is the sentinel, and its getItem would be null. Only the icon is
			// changed and the info block hidden, and no task field is read.
			if (m_listSwitchTask.size() == (position + 1)) {
				LinearLayout llInfo = (LinearLayout) view
						.findViewById(R.id.ll_rule);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				llInfo.setVisibility(View.GONE);
				ivIcon.setImageResource(R.drawable.all_add_smart_remote);
			} else {
				TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvCtrlTimeOn = (TextView) view.findViewById(R.id.tv_ctrl_time_on);
				TextView tvCtrlTimeOff = (TextView) view.findViewById(R.id.tv_ctrl_time_off);
				TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
				tvIndex.setText("" + getItem(position).getIndex());
				tvName.setText(getItem(position).getName());
				tvCtrlTimeOn.setText(getItem(position).getOnTime());
				tvCtrlTimeOff.setText(getItem(position).getOffTime());
				int[] arrWeek = getItem(position).getWday();
				// Days are shown only for a 7-entry array; otherwise tvDate keeps the text from
				// the layout.
				if(arrWeek!=null  && arrWeek.length ==7){
					StringBuilder sbWeek = new StringBuilder();
					for(int i=0;i<arrWeek.length;i++){
						if(arrWeek[i]!=0){
							switch (i){
								case 0:sbWeek.append("星期日,");break;
								case 1:sbWeek.append("星期一,");break;
								case 2:sbWeek.append("星期二,");break;
								case 3:sbWeek.append("星期三,");break;
								case 4:sbWeek.append("星期四,");break;
								case 5:sbWeek.append("星期五,");break;
								case 6:sbWeek.append("星期六,");break;
								default:break;
							}
						}
					}
					String strInfo = sbWeek.toString();
					// Drops the trailing comma. For example, flags at 1 and 5 give "星期一,星期五". When
					// no day is set, the builder is empty and tvDate is left as inflated.
					if(strInfo.length()>1){
						tvDate.setText(strInfo.substring(0,strInfo.length()-1));
					}
				}
			}
			return view;
		}
	}
}
