/*
 * Manages the scheduled key tasks of one remote receiver by listing, adding and deleting them
 * through JSON commands sent with the NetManage singleton. Every request puts one command object,
 * carrying the receiver id, in a Data array under the device id. Every reply comes back as a
 * string in a message to m_handler, which dispatches on the first Data entry's Type. Startup
 * chains two requests: the remote list reply fills m_listDev and only then asks for the task list,
 * so remote names exist before task rows are drawn. The add dialog fetches the chosen remote's
 * keys, and each successful add or delete reply re-requests the task list, which rebuilds
 * m_listKeyTask with a trailing null row drawn as the add button.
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
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
import com.bean.RspIrTaskAddInfo;
import com.bean.RspIrTaskDelInfo;
import com.bean.RspIrTaskLstInfo;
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

/**
 * Screen state is filled only by replies arriving in m_handler, so every list starts empty and the
 * row click handlers depend on what the latest replies stored.
 */
public class MaSmartRemoteSubRemoteKeyTaskActivity extends MaBaseFragmentActivity
{
    /**
     * Each request method shows this dialog, and any reply message cancels it, whether or not the
     * reply's id matches this device.
     */
    private LoadingDialog m_loadingDialog;
    /**
     * Once the first task-list reply arrives, the last element is always a null placeholder, so
     * the real task count is size minus one.
     */
    private List<RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task> m_listKeyTask;
    /**
     * Filled by the remote-list reply; it feeds the add dialog's remote spinner and the name shown
     * for each task's Number.
     */
    private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev;
    /**
     * Keys of the remote currently chosen in the add dialog, replaced on every key reply;
     * addKeyTask looks up the key name here.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listSelectDevKey;
    /**
     * Task limit from the task-list reply. Before that reply the list is empty, so no row click
     * can reach the limit check.
     */
    private int m_s32MaxTask;
    private KeyTaskAdapter m_taskAdapter;
    private String m_strDevId;
    private String m_strSubDevId;
    private int m_s32DevType;
    /**
     * -1 means no remote is chosen; otherwise it holds the DevBean index, sent as Index when
     * asking for keys and as Number when adding a task.
     */
    private int m_s32AddTaskSelectDev;
    /**
     * -1 means no key is chosen; otherwise it holds the key's value, not its spinner position.
     */
    private int m_s32AddTaskSelectKey;
    /**
     * Null until the first add dialog opens, and replaced by each new dialog. The key reply fills
     * it only when it is non-null.
     */
    private Spinner m_spinnerRemoteKey;
    /**
     * Kept so the add-success reply can dismiss it, because its positive button never closes it
     * directly.
     */
    private AlertDialog m_addKeyTaskDialog;
    /**
     * Kept so the shared click listener can close it from either of its buttons.
     */
    private AlertDialog m_editKeyTaskDialog;
    /**
     * Single entry point for every network reply. Request methods only send, and all list and
     * dialog updates happen here.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("handleMessage");
            switch (msg.what)
            {
                // All replies arrive under this what value. The loading dialog closes first, so a
                // parse failure below still clears it.
                case 4661:
                {
                    if (m_loadingDialog.isShowing())
                    {
                        m_loadingDialog.cancel();
                    }
                    // The message object holds the reply's JSON text.
                    String str = (String) msg.obj;
                    try
                    {
                        // The text is parsed twice: first into RspInfo only to read the id and
                        // type, then again into the class that matches the type.
                        RspInfo rsp = JsonUtil.stringToClass(str, RspInfo.class);
                        LogUtil.d("rsp=" + rsp.getId());
                        // Replies addressed to other devices fall through every branch, with only
                        // the loading dialog closed.
                        if (m_strDevId.equals(rsp.getId()))
                        {
                            // Only the first Data entry's Type is read, and any further entries
                            // are ignored.
                            long s64Type = rsp.getData().get(0).getType();
                            if (s64Type == 2147483648L)
                            {
                                // Generic result: status 0 shows the success toast, and any other
                                // status shows the failure toast.
                                RspDefInfo rspCmd = JsonUtil.stringToClass(str, RspDefInfo.class);
                                if (rspCmd.getData().get(0).getRspDef().getStatus() == 0)
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                else
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            }
                            else if (s64Type == 2182086696L)//按键任务列表
                            {
                                // Clearing before the refill keeps repeated replies from
                                // duplicating rows.
                                m_listKeyTask.clear();
                                RspIrTaskLstInfo bean = JsonUtil.stringToClass(str, RspIrTaskLstInfo.class);
                                RspIrTaskLstInfo.DataBean.RspIrTaskLstBean lst = bean.getData().get(0).getRspIrTaskLst();
                                m_listKeyTask.addAll(lst.getTasks());
                                m_listKeyTask.add(null);//末尾占位项,显示为添加按钮
                                // For example, with a limit of 8 and 8 tasks the list holds 9
                                // entries, and the click handler then refuses to open the add
                                // dialog.
                                m_s32MaxTask = bean.getData().get(0).getIrTaskMax();
                                m_taskAdapter.notifyDataSetChanged();
                            }
                            else if (s64Type == 2182086672L)//遥控器类型列表
                            {
                                // The task list is requested only after the remotes arrive,
                                // because getView maps each task's Number to a name through
                                // m_listDev.
                                m_listDev.clear();
                                RspIrStyLstInfo bean = JsonUtil.stringToClass(str, RspIrStyLstInfo.class);
                                RspIrStyLstInfo.DataBean.RspIrStyLstBean lst = bean.getData().get(0).getRspIrStyLst();
                                m_listDev.addAll(lst.getDevs());
                                getSubDevKeyTaskList();
                            }
                            else if (s64Type == 2182086675L)//遥控器按键
                            {
                                // The key choice is reset here so a key from a previously chosen
                                // remote cannot be submitted with the new one.
                                m_s32AddTaskSelectKey = -1;
                                m_listSelectDevKey.clear();
                                RspIrStyKeyLstInfo bean = JsonUtil.stringToClass(str, RspIrStyKeyLstInfo.class);
                                RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean lst = bean.getData().get(0).getRspIrStyKeyLst();
                                m_listSelectDevKey.addAll(lst.getKeys());
                                // A key reply received before any add dialog has opened only
                                // stores the keys.
                                if (m_spinnerRemoteKey != null)
                                {
                                    // There is one slot more than there are keys, with slot 0 as
                                    // the placeholder; keys A and B give placeholder, A, B.
                                    String[] keyStr = new String[m_listSelectDevKey.size() + 1];
                                    keyStr[0] = "未选择";
                                    for (int i = 0; i < m_listSelectDevKey.size(); i++)
                                    {
                                        keyStr[i + 1] = m_listSelectDevKey.get(i).getName();
                                    }
                                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, keyStr);
                                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    m_spinnerRemoteKey.setAdapter(arrayAdapter);
                                    // The placeholder is selected without animation before the
                                    // listener is attached.
                                    m_spinnerRemoteKey.setSelection(0, false);
                                    m_spinnerRemoteKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                    {
                                        @Override
                                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                                        {
                                            // Spinner position p maps to key p-1. The key's own
                                            // value is stored because key values need not match
                                            // list positions.
                                            if (position > 0)
                                            {
                                                m_s32AddTaskSelectKey = m_listSelectDevKey.get(position - 1).getKey();
                                            }
                                            else
                                            {
                                                m_s32AddTaskSelectKey = -1;
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0)
                                        {

                                        }
                                    });
                                }
                            }
                            else if (s64Type == 2182086694L)//按键任务添加
                            {
                                RspIrTaskAddInfo bean = JsonUtil.stringToClass(str, RspIrTaskAddInfo.class);
                                boolean status = bean.getData().get(0).getRspIrTaskAdd().isStatus();
                                // On success the add dialog closes and the list is refreshed. On
                                // failure the dialog stays open so the user can retry.
                                if (status)
                                {
                                    m_addKeyTaskDialog.dismiss();
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    getSubDevKeyTaskList();
                                }
                                else
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            }
                            else if (s64Type == 2182086698L)//按键任务删除
                            {
                                RspIrTaskDelInfo bean = JsonUtil.stringToClass(str, RspIrTaskDelInfo.class);
                                boolean status = bean.getData().get(0).getRspIrTaskDel().isStatus();
                                // A successful delete re-requests the whole list rather than
                                // removing the row locally.
                                if (status)
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    getSubDevKeyTaskList();
                                }
                                else
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            }
                            else
                            {
                                // Reply types with no branch are only logged.
                                LogUtil.d("s64Type=" + s64Type);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // JSON parse errors and missing fields end here and are only printed.
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run, and that is the empty
            // default because no subclass is given.
            return false;
        }
    });
    /**
     * Shared by the two buttons of the edit dialog.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_cancel:
                    m_editKeyTaskDialog.dismiss();
                    break;
                case R.id.tv_delete:
                    m_editKeyTaskDialog.dismiss();
                    // The task comes from the tag set in editKeyTaskDialog. The edit dialog closes
                    // before the confirmation dialog appears.
                    RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task keytask = (RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task) v.getTag();
                    showSureDeleteDialog(keytask);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_task);
        setBackButton();
        setTitle("任务");
        // The handler is registered before any request is sent, so that the first reply is caught.
        NetManage.getSingleton().registerHandler(m_handler);
        ListView lvTask = (ListView) findViewById(R.id.lv_tasks);
        m_loadingDialog = new LoadingDialog(this);
        m_listKeyTask = new ArrayList<>();
        m_listDev = new ArrayList<>();
        m_listSelectDevKey = new ArrayList<>();
        m_taskAdapter = new KeyTaskAdapter();
        lvTask.setAdapter(m_taskAdapter);
        Intent intent = getIntent();
        // m_strDevId addresses each outer payload and filters replies, and m_strSubDevId goes into
        // each command object.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
        // Defaults to 0 when the extra is absent, and is sent as the Type of the add command.
        m_s32DevType = intent.getIntExtra("SUB_DEV_TYPE", 0);
        // Starts the startup chain: remote list reply, then task list request.
        getSubDevList();
        lvTask.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The last row is the add placeholder. For example, with a limit of 5, a list of 6
                // entries means 5 tasks, and 5 >= 5 shows the limit toast.
                if (m_listKeyTask.size() == position + 1)
                {
                    if (m_listKeyTask.size() - 1 >= m_s32MaxTask)
                    {
                        ToastUtil.showTips("添加的任务已到达上限,请删除后再添加");
                    }
                    else
                    {
                        showAddKeyTaskDialog();
                    }
                }
            }
        });
        lvTask.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press on any row except the placeholder opens the edit dialog. Returning
                // true consumes the press so no item click follows.
                if (m_listKeyTask.size() != position + 1)
                {
                    editKeyTaskDialog(m_listKeyTask.get(position));
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Re-registers when the screen returns, so replies keep reaching this handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 获取遥控器类型列表
     */
    private void getSubDevList()
    {
        // Builds {Id: device, Data: [{Type, CmdIrStyLst: {Id: receiver, Type}}]}, and the reply is
        // handled by the remote-list branch.
        m_loadingDialog.show();
        try
        {
            JSONObject jsonObjectPayload = new JSONObject();
            jsonObjectPayload.put("Id", m_strDevId);
            JSONArray jsonArrayData = new JSONArray();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("Type", 34603024);
            JSONObject jsonObjectCmdIrStyLst = new JSONObject();
            jsonObjectCmdIrStyLst.put("Id", m_strSubDevId);//接收端的ID
            jsonObjectCmdIrStyLst.put("Type", 0xff);

            jsonObjectData.put("CmdIrStyLst", jsonObjectCmdIrStyLst);
            jsonArrayData.put(jsonObjectData);
            jsonObjectPayload.put("Data", jsonArrayData);
            // The text is encoded with the platform default charset before sending.
            byte[] bytePayload = jsonObjectPayload.toString().getBytes();
            NetManage.getSingleton().reqJson(bytePayload);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the edit dialog for one task, with delete and cancel only. The delete view carries the
     * task as its tag, so the shared listener knows which task to delete.
     */
    protected void editKeyTaskDialog(RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task task)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View keyTaskDlgView = View.inflate(this, R.layout.dialog_remote_key_task_edit, null);
        TextView tvDelete = (TextView) ViewUtil.setViewListener(keyTaskDlgView, R.id.tv_delete, m_onClickListener);
        tvDelete.setTag(task);
        ViewUtil.setViewListener(keyTaskDlgView, R.id.tv_cancel, m_onClickListener);
        // Stored in a field so either button can dismiss it. The view is set with zero spacing,
        // and outside touches do not close it.
        m_editKeyTaskDialog = builder.create();
        m_editKeyTaskDialog.setView(keyTaskDlgView, 0, 0, 0, 0);
        m_editKeyTaskDialog.setCanceledOnTouchOutside(false);
        m_editKeyTaskDialog.show();
    }

    private void showAddKeyTaskDialog()
    {
        // Each opening starts with no remote chosen, matching the placeholder selected below.
        m_s32AddTaskSelectDev = -1;
        View keyTaskAddDlg = View.inflate(this, R.layout.dialog_remote_key_task_add, null);
        Spinner spinner = (Spinner) keyTaskAddDlg.findViewById(R.id.spinner_remote);
        // Stored in a field so a later key reply can fill this dialog's key spinner.
        m_spinnerRemoteKey = (Spinner) keyTaskAddDlg.findViewById(R.id.spinner_remote_key);
        // Remote names with slot 0 as the placeholder, so position p maps to m_listDev entry p-1.
        String[] devStr = new String[m_listDev.size() + 1];
        devStr[0] = "未选择";
        for (int i = 0; i < m_listDev.size(); i++)
        {
            devStr[i + 1] = m_listDev.get(i).getName();
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, devStr);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The placeholder is selected before the listener is attached.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                if (position > 0)
                {
                    // Keys are requested only when the chosen index changes, so reselecting the
                    // same remote sends nothing.
                    if (m_s32AddTaskSelectDev != m_listDev.get(position - 1).getIndex())
                    {
                        m_s32AddTaskSelectDev = m_listDev.get(position - 1).getIndex();
                        // The key spinner falls back to the placeholder alone while the new
                        // remote's keys load.
                        String[] keyStr = new String[1];
                        keyStr[0] = "未选择";
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, keyStr);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        m_spinnerRemoteKey.setAdapter(arrayAdapter);
                        getSubDevKeyList();
                    }
                }
                else
                {
                    // Choosing the placeholder clears the remote and leaves only the placeholder
                    // in the key spinner.
                    m_s32AddTaskSelectDev = -1;
                    String[] keyStr = new String[1];
                    keyStr[0] = "未选择";
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MaSmartRemoteSubRemoteKeyTaskActivity.this, android.R.layout.simple_spinner_item, keyStr);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_spinnerRemoteKey.setAdapter(arrayAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // Until a remote is chosen, the key spinner offers only the placeholder.
        String[] keyStr = new String[1];
        keyStr[0] = "未选择";
        ArrayAdapter<String> spinnerRemoteKeyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyStr);
        spinnerRemoteKeyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerRemoteKey.setAdapter(spinnerRemoteKeyAdapter);

        final TimePicker timePicker = (TimePicker) keyTaskAddDlg.findViewById(R.id.timepicker);
        final CheckBox cbSun = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_sun);
        final CheckBox cbMon = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_mon);
        final CheckBox cbTues = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_tues);
        final CheckBox cbWed = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_wed);
        final CheckBox cbThur = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_thur);
        final CheckBox cbFri = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_fri);
        final CheckBox cbSat = (CheckBox) keyTaskAddDlg.findViewById(R.id.cb_sat);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(keyTaskAddDlg);
        // A null listener here; the real listener is attached after show().
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        m_addKeyTaskDialog = builder.create();
        m_addKeyTaskDialog.setCanceledOnTouchOutside(false);
        m_addKeyTaskDialog.show();
        // getButton is used only after show(), because the button exists from then on. Replacing
        // its listener keeps the dialog open when validation fails, and the add-success reply
        // closes it.
        m_addKeyTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both a remote and a key must be chosen before anything is sent.
                if (m_s32AddTaskSelectDev == -1)
                {
                    ToastUtil.showTips("请选择遥控器,假如为空,请先添加");
                    return;
                }
                if (m_s32AddTaskSelectKey == -1)
                {
                    ToastUtil.showTips("请选择遥控器按键,假如为空,请先添加");
                    return;
                }

                // getCurrentHour gives 0 to 23 and neither part is zero-padded, so 7:05 becomes
                // "7:5".
                String strTime = "" + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                // Index 0 is Sunday through 6 Saturday, in the same order as the checkboxes and
                // getView's labels. Monday and Friday give [0,1,0,0,0,1,0], and with none checked
                // all zeros are sent.
                int[] wday = {0, 0, 0, 0, 0, 0, 0};
                CheckBox[] checkBoxes = {cbSun, cbMon, cbTues, cbWed, cbThur, cbFri, cbSat};
                for (int i = 0; i < wday.length; i++)
                {
                    if (checkBoxes[i].isChecked())
                    {
                        wday[i] = 1;
                    }
                }
                addKeyTask(strTime, wday);
            }
        });

    }

    private void getSubDevKeyList()
    {
        // Asks for the keys of m_s32AddTaskSelectDev. The reply lands in the key branch, which
        // resets the key choice and fills the spinner.
        m_loadingDialog.show();
        try
        {
            JSONObject jsonObjectPayload = new JSONObject();
            jsonObjectPayload.put("Id", m_strDevId);
            JSONArray jsonArrayData = new JSONArray();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("Type", 34603027);
            JSONObject jsonObjectCmdIrStyKeyLst = new JSONObject();
            jsonObjectCmdIrStyKeyLst.put("Id", m_strSubDevId);//接收端的ID
            jsonObjectCmdIrStyKeyLst.put("Index", m_s32AddTaskSelectDev);

            jsonObjectData.put("CmdIrStyKeyLst", jsonObjectCmdIrStyKeyLst);
            jsonArrayData.put(jsonObjectData);
            jsonObjectPayload.put("Data", jsonArrayData);
            byte[] bytePayload = jsonObjectPayload.toString().getBytes();
            NetManage.getSingleton().reqJson(bytePayload);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void addKeyTask(String strTime, int[] wday)
    {
        // Sends the add command, with Number set to the chosen remote index and Key set to the
        // chosen key value. Exceptions are only printed, and nothing is sent.
        m_loadingDialog.show();
        try
        {
            JSONObject jsonObjectPayload = new JSONObject();
            jsonObjectPayload.put("Id", m_strDevId);
            JSONArray jsonArrayData = new JSONArray();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("Type", 34603046);
            JSONObject jsonObjectCmdIrTaskAdd = new JSONObject();
            jsonObjectCmdIrTaskAdd.put("Id", m_strSubDevId);//接收端的ID
            jsonObjectCmdIrTaskAdd.put("Type", m_s32DevType);
            jsonObjectCmdIrTaskAdd.put("Number", m_s32AddTaskSelectDev);
            jsonObjectCmdIrTaskAdd.put("Key", m_s32AddTaskSelectKey);
            // Every new task is sent with Valid set to 1.
            jsonObjectCmdIrTaskAdd.put("Valid", 1);
            jsonObjectCmdIrTaskAdd.put("Time", strTime);
            JSONArray jsonArrayWday = new JSONArray();
            for (int i = 0; i < wday.length; i++)
            {
                jsonArrayWday.put(wday[i]);
            }
            jsonObjectCmdIrTaskAdd.put("Wday", jsonArrayWday);
            //按键值不一定等于列表下标,按键值查找名称
            String name = "";
            // The name stays empty when no key in m_listSelectDevKey has the chosen value.
            for (RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean keyBean : m_listSelectDevKey)
            {
                if (keyBean.getKey() == m_s32AddTaskSelectKey)
                {
                    name = keyBean.getName();
                    break;
                }
            }
            jsonObjectCmdIrTaskAdd.put("Name", name);

            jsonObjectData.put("CmdIrTaskAdd", jsonObjectCmdIrTaskAdd);
            jsonArrayData.put(jsonObjectData);
            jsonObjectPayload.put("Data", jsonArrayData);
            byte[] bytePayload = jsonObjectPayload.toString().getBytes();
            NetManage.getSingleton().reqJson(bytePayload);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取遥控器按键任务列表
     */
    private void getSubDevKeyTaskList()
    {
        // Called at startup after the remote list arrives, and again after each successful add or
        // delete. The reply rebuilds m_listKeyTask.
        m_loadingDialog.show();
        try
        {
            JSONObject jsonObjectPayload = new JSONObject();
            jsonObjectPayload.put("Id", m_strDevId);
            JSONArray jsonArrayData = new JSONArray();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("Type", 34603048);
            JSONObject jsonObjectCmdIrTaskLst = new JSONObject();
            jsonObjectCmdIrTaskLst.put("Id", m_strSubDevId);//接收端的ID
            jsonObjectCmdIrTaskLst.put("Index", 0xff);

            jsonObjectData.put("CmdIrTaskLst", jsonObjectCmdIrTaskLst);
            jsonArrayData.put(jsonObjectData);
            jsonObjectPayload.put("Data", jsonArrayData);
            byte[] bytePayload = jsonObjectPayload.toString().getBytes();
            NetManage.getSingleton().reqJson(bytePayload);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Confirms before deleting. Cancel or the back key closes it, and outside touches are ignored.
     */
    private void showSureDeleteDialog(final RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task keytask)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage("是否要删除: " + keytask.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletes by the task's own Index from the reply, not by its list position.
                deleteKeyTask(keytask.getIndex());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void deleteKeyTask(int index)
    {
        // The Index field carries the task number. The row disappears only when the success reply
        // triggers a fresh list.
        m_loadingDialog.show();
        try
        {
            JSONObject jsonObjectPayload = new JSONObject();
            jsonObjectPayload.put("Id", m_strDevId);
            JSONArray jsonArrayData = new JSONArray();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("Type", 34603050);
            JSONObject jsonObjectCmdIrTaskDel = new JSONObject();
            jsonObjectCmdIrTaskDel.put("Id", m_strSubDevId);//接收端的ID
            jsonObjectCmdIrTaskDel.put("Index", index);//任务编号

            jsonObjectData.put("CmdIrTaskDel", jsonObjectCmdIrTaskDel);
            jsonArrayData.put(jsonObjectData);
            jsonObjectPayload.put("Data", jsonArrayData);
            byte[] bytePayload = jsonObjectPayload.toString().getBytes();
            NetManage.getSingleton().reqJson(bytePayload);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 遥控器按键任务适配器
     */
    class KeyTaskAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // The count includes the trailing placeholder, so the add row is drawn even when there
            // are no tasks.
            return m_listKeyTask.size();
        }

        @Override
        public RspIrTaskLstInfo.DataBean.RspIrTaskLstBean.Task getItem(int position)
        {
            // Returns null for the placeholder position, so callers must first rule out the last
            // row.
            return m_listKeyTask.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated every time and convertView is ignored, so no row carries views
            // or text over from a recycled one.
            convertView = View.inflate(MaSmartRemoteSubRemoteKeyTaskActivity.this, R.layout.item_ma_remotel_key_task, null);
            // The last position is the placeholder: the task details are hidden and the add icon
            // is shown.
            if (m_listKeyTask.size() == position + 1)
            {
                LinearLayout ll_rule = (LinearLayout) convertView.findViewById(R.id.ll_rule);
                ImageView ivAdd = (ImageView) convertView.findViewById(R.id.iv_icon);
                ll_rule.setVisibility(View.GONE);
                ivAdd.setImageResource(R.drawable.all_add_smart_remote);
            }
            else
            {
                TextView tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
                TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
                TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                TextView tvKey = (TextView) convertView.findViewById(R.id.tv_key);
                TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                tvIndex.setText(getItem(position).getIndex() + "");
                // Type 0 gets the learning-type label, and any other value gets the cloud-code
                // label.
                if (getItem(position).getType() == 0)
                {
                    tvType.setText("学习型");
                }
                else
                {
                    tvType.setText("云码型");
                }
                // The task's Number is matched against each remote's index. Without a match, tvNum
                // keeps its layout text.
                for (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean devBean : m_listDev)
                {
                    if (devBean.getIndex() == getItem(position).getNumber())
                    {
                        tvNum.setText(devBean.getName());
                        break;
                    }
                }

                tvKey.setText(getItem(position).getName());
                tvTime.setText(getItem(position).getTime());
                // The date is filled only for a seven-entry array. A null or other length leaves
                // tvDate unset.
                int[] wday = getItem(position).getWday();
                if (wday != null && wday.length == 7)
                {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < wday.length; i++)
                    {
                        if (wday[i] != 0)
                        {
                            switch (i)
                            {
                                case 0:
                                    sb.append("星期日,");
                                    break;
                                case 1:
                                    sb.append("星期一,");
                                    break;
                                case 2:
                                    sb.append("星期二,");
                                    break;
                                case 3:
                                    sb.append("星期三,");
                                    break;
                                case 4:
                                    sb.append("星期四,");
                                    break;
                                case 5:
                                    sb.append("星期五,");
                                    break;
                                case 6:
                                    sb.append("星期六,");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    String strWeek = sb.toString();
                    // Only a non-empty list has a trailing comma to trim, so no checked day leaves
                    // tvDate unset. Monday and Wednesday produce "星期一,星期三," and the final comma is
                    // cut.
                    if (strWeek.length() > 1)
                    {
                        tvDate.setText(strWeek.substring(0, strWeek.length() - 1));
                    }
                }
            }
            return convertView;
        }
    }


}
