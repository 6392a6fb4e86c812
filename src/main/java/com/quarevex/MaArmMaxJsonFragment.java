/*
 * Manages one device's alarm areas through JSON requests and shows them in a horizontal list with
 * arm, stay, disarm and clear buttons. Each request method calls changeState(1), which shows a
 * loading dialog with a 15-second timeout, and then sends a JSON command through the NetManage
 * singleton. Replies reach m_handler, which closes the dialog, rebuilds m_listArea from a list
 * reply, and asks for the list again after any successful add, delete or edit. The edit dialog and
 * the arm buttons send a changed copy of an area, so m_listArea changes only when a list reply
 * arrives. The same handler also handles XML replies about a newly discovered IPC and its channel
 * binding, and a separate countdown handler ends by sending an app alarm.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 自定义JSON
 */
public class MaArmMaxJsonFragment extends MaArmBaseFragment {
    /**
     * Context captured in onCreateView and used to inflate rows and to build every dialog.
     */
    private Context m_context;
    /**
     * Pending timeout task and its timer; both are non-null only between changeState(1) and
     * stopTimeTask, and each new request replaces them.
     */
    private TimeoutTask m_timeoutTask;
    private Timer m_timer;
    /**
     * Host activity set in onAttach; onCreateView reads the device id and channel count from it
     * with no null check, so the fragment must be attached to a MaBaseVideoActivity.
     */
    private MaBaseVideoActivity m_videoActivity;
    private LoadingDialog m_waitDialog;
    /**
     * Areas from the last list reply, plus one trailing placeholder entry when m_bIsAdd is true.
     */
    private List<AndroidHostAreaInfo> m_listArea;
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    private String m_strDevId;
    private String m_strUser;
    private AlertDialog m_editAreaDialog;
    /**
     * True when the last list reply held fewer than five areas, meaning the final entry of
     * m_listArea is the add placeholder rather than a real area.
     */
    private boolean m_bIsAdd;

    /**
     * Status codes used in the JSON "S" field: 1 disarm, 2 arm, 3 stay, 4 clear.
     */
    private final int ARM_STATUS_DISARM = 1;
    private final int ARM_STATUS_ARM = ARM_STATUS_DISARM + 1;
    private final int ARM_STATUS_STAY = ARM_STATUS_ARM + 1;
    private final int ARM_STATUS_CLEAR = ARM_STATUS_STAY + 1;

    /**
     * Message codes for the m_seekBarHandler countdown.
     */
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = SEEK_BAR_START + 1;
    private final int SEEK_BAR_STOP = SEEK_BAR_MORE + 1;
    private final int SEEK_BAR_FINISH = SEEK_BAR_STOP + 1;
    private CircularSeekBar m_circularSeekBar;
    /**
     * Countdown length in milliseconds; with a 50 ms step the ring is redrawn 80 times on its way
     * from 4000 down to 0.
     */
    private final int SEEK_BAR_TOTAL_TIME = 1000 * 4;
    private final int SEEK_BAR_DELAY_TIME = 50;
    private int m_s32SeekBarCurrentTime;
    /**
     * Area status mapped by getJsonStatus from the last state passed to setAlarmState or
     * setAlarmStateView.
     */
    private int m_s32AlarmState;
    /**
     * Area number (the JSON "A" field) of the selected row rather than its list index, so the
     * selection can be found again after the list is reloaded.
     */
    private int m_s32SelectArea;
    /**
     * Countdown driven by delayed messages this handler posts to itself. START resets to the full
     * time, each MORE subtracts one step, and STOP hides the ring and drops the pending step.
     * Reaching zero posts FINISH, which hides the ring and sends the app alarm.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;
                case SEEK_BAR_MORE:
                    // Example: after 80 steps of 50 ms the time is 0, so the next MORE posts
                    // FINISH instead of another step.
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;
                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Removing the queued MORE breaks the chain; without it the countdown would
                    // keep running hidden and still reach FINISH.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    sendAppAlarm();
                    break;
            }
            return false;
        }
    });
    /**
     * Set in onCreateView from the stored server version; when true, sendAppAlarm stamps the alarm
     * in UTC instead of local time.
     */
    private boolean m_bIsUtcDate;
    /**
     * Number of video channels; the discovered-IPC dialog offers one choice per channel.
     */
    private int m_s32DevChs;
    /**
     * Zero-based channel chosen in the discovered-IPC dialog, or -1 while the unbound entry is
     * selected.
     */
    private int m_s32SetCh;
    /**
     * Every discovered-IPC dialog shown, kept so onDestroyView can close any that are still open.
     */
    private List<AlertDialog> m_listNewIpcDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_arm_json, container, false);
        HorizontalListView hlvAreaList = (HorizontalListView) view.findViewById(R.id.hls_area);
        // The three arm buttons and clear share one click listener, which tells them apart by view
        // id.
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        LinearLayout llClear = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);

        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Progress is counted in milliseconds, so the maximum equals the countdown length.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

        m_listArea = new ArrayList<>();
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlvAreaList.setAdapter(m_horizontalListViewAdapterArea);
        hlvAreaList.setOnItemClickListener(m_onItemClickListenerArea);
        hlvAreaList.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        // Account sent as "User" in every JSON request.
        m_strUser = MaApplication.getAccount();
        m_waitDialog = new LoadingDialog(m_context);
        // Touching outside does not close the loading dialog.
        m_waitDialog.setCanceledOnTouchOutside(false);
        // Any way the loading dialog closes, including a reply, a timeout or onDestroyView,
        // cancels the pending timeout here, unless the dialog has been shown again meanwhile.
        m_waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!m_waitDialog.isShowing()) {
                    stopTimeTask();
                }
            }
        });
        // Channel count and device id come from the host activity captured in onAttach.
        m_s32DevChs = m_videoActivity.getVideoChs();

        m_listNewIpcDialog = new ArrayList<>();

        m_strDevId = m_videoActivity.getDevId();
        // Points NetManage at this device and registers m_handler, then asks for the area list, so
        // the loading dialog opens before the view is returned.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().registerHandler(m_handler);
        reqAreaList();
        // Server versions above 1002 take alarm times in UTC.
        m_bIsUtcDate = (SharedPreferencesUtil.getServerVersion() > 1002);
        return view;
    }

    /**
     * Adapter over the fragment's m_listArea that reads m_bIsAdd directly, so callers must notify
     * it after changing either one.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * Position drawn with the selected icon, or -1 for none.
         */
        private int selectIndex = -1;

        public HorizontalListViewAdapter() {
        }

        @Override
        public int getCount() {
            return m_listArea.size();
        }

        @Override
        public AndroidHostAreaInfo getItem(int i) {
            return m_listArea.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Redraws every row so the old selection loses its highlight.
         */
        public void setSelectIndex(int i) {
            selectIndex = i;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are recycled; their child views are looked up once and cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dvr, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AndroidHostAreaInfo info = getItem(position);
            // When m_bIsAdd is set, the last position is the placeholder and is drawn as an add
            // icon with no name or status.
            if (position + 1 == getCount() && m_bIsAdd) {
                viewHolder.iv_icon.setImageResource(R.drawable.all_add);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.iv_arm.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iv_icon.setImageResource(selectIndex == position ? R.drawable.area_garage_sel : R.drawable.area_garage);
                viewHolder.iv_arm.setVisibility(View.VISIBLE);
                // Status 4 (clear) and any unknown status fall to default, which hides the status
                // icon.
                switch (info.getStatus()) {
                    case ARM_STATUS_DISARM:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                        break;
                    case ARM_STATUS_STAY:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                        break;
                    case ARM_STATUS_ARM:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                        break;
                    default:
                        viewHolder.iv_arm.setVisibility(View.INVISIBLE);
                        break;
                }
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(info.getName());
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView iv_icon;
            private ImageView iv_arm;
            private TextView tv_name;
        }
    }

    /**
     * A click on the placeholder opens the add dialog; a click on an area stores its number and
     * highlights the row.
     */
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            if (m_listArea.size() == i + 1 && m_bIsAdd) {// 添加RV
                showAddAreaDialog();
            } else {
                m_s32SelectArea = m_listArea.get(i).getNum();
                m_horizontalListViewAdapterArea.setSelectIndex(i);
            }
        }
    };

    /** 获取区域列表 */
    private void reqAreaList() {
        // Opens the loading dialog and starts the 15 s timeout before sending; if building or
        // sending throws, the exception is only logged and the timeout later closes the dialog.
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            // The reply echoes Cmd 1101, which m_handler uses to route it to the list rebuild.
            jsonObject.put("Cmd", 1101);
            jsonObject.put("Id", m_strDevId);
            jsonObject.put("User", m_strUser);
            jsonObject.put("Def", "JSON_AREA_LIST");
            byte[] jsonBytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(jsonBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press on a real area opens the edit and delete menu, and the placeholder is ignored;
     * returning true keeps the press from also firing as a click.
     */
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
            if (!(m_bIsAdd && m_listArea.size() == i + 1)) {// 添加RV
                showEditAreaDialog(i);
            }
            return true;
        }
    };

    // 编辑删除区域弹窗
    private void showEditAreaDialog(int i) {

        // Menu of edit, delete and cancel; the list index is stored in the tags of the edit and
        // delete views so the shared m_onClickListener knows which row was pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
        TextView tv_edit_area = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tv_delete_area = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        tv_edit_area.setTag(i);
        tv_delete_area.setTag(i);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        // Kept in a field so the click listener and onDestroyView can close it.
        m_editAreaDialog = builder.create();
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each menu choice first closes the menu, then opens the follow-up dialog for the
            // tagged index.
            int id = view.getId();
            switch (id) {
                case R.id.tv_cancel:
                    m_editAreaDialog.dismiss();
                    break;
                case R.id.tv_edit_area:
                    m_editAreaDialog.dismiss();
                    int i = (Integer) view.getTag();
                    showEditAreaInfoDialog(i);
                    break;
                case R.id.tv_delete_area:
                    m_editAreaDialog.dismiss();
                    int j = (Integer) view.getTag();
                    showSureDeleteAreaDialog(j);
                    break;
            }
        }
    };

    /** 添加区域 */
    private void showAddAreaDialog() {
        // Uses the same layout as the edit dialog, left empty; the spinner position becomes the
        // area type "T".
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View addAreaView = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAddArea = (EditText) addAreaView.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) addAreaView.findViewById(R.id.spinner);

        builder.setTitle(R.string.android_host_add_area).setView(addAreaView);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String s = etAddArea.getText().toString().trim();
                // The name is trimmed, but an empty name is still sent, and the device's Ack
                // decides whether it is accepted.
                reqAddArea(s, spinner.getSelectedItemPosition());
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog addAreaDialog = builder.create();
        addAreaDialog.setCanceledOnTouchOutside(false);
        addAreaDialog.show();
    }

    /** 配置添加区域 */
    private void reqAddArea(String name, int type) {
        // New areas are sent with number "A" and status "S" both 0; the reply carries Cmd 1102
        // and, on Ack 0, triggers a list reload.
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 1102);
            jsonObject.put("Id", m_strDevId);
            jsonObject.put("User", m_strUser);
            jsonObject.put("Def", "JSON_AREA_ADD");
            jsonObject.put("N", name);
            jsonObject.put("A", 0);
            jsonObject.put("S", 0);
            jsonObject.put("T", type);
            byte[] jsonBytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(jsonBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSureDeleteAreaDialog(int i) {
        // The entry is read here and captured by the confirm button, so the request describes the
        // area as it was when the dialog opened.
        final AndroidHostAreaInfo areaInfo = m_listArea.get(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.android_host_delete) + areaInfo.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                reqDeleteArea(areaInfo);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog deleteAreaDialog = builder.create();
        deleteAreaDialog.setCanceledOnTouchOutside(false);
        deleteAreaDialog.show();
    }

    /** 配置删除区域 */
    private void reqDeleteArea(AndroidHostAreaInfo info) {
        // Sends the whole area (name, number, status and type) as Cmd 1103; success reloads the
        // list.
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 1103);
            jsonObject.put("Id", m_strDevId);
            jsonObject.put("User", m_strUser);
            jsonObject.put("Def", "JSON_AREA_DEL");
            jsonObject.put("N", info.getName());
            jsonObject.put("A", info.getNum());
            jsonObject.put("S", info.getStatus());
            jsonObject.put("T", info.getType());
            byte[] jsonBytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(jsonBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 编辑区域信息 */
    private void showEditAreaInfoDialog(int i) {
        // The dialog is filled from the current entry; an empty name leaves the field blank.
        final AndroidHostAreaInfo info = m_listArea.get(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText et_area_name = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        if (!TextUtils.isEmpty(info.getName())) {
            et_area_name.setText(info.getName());
        }
        // The type is used directly as the spinner position, so type values must match the spinner
        // entries by index; false skips the selection animation.
        spinner.setSelection(info.getType(), false);

        builder.setTitle(R.string.android_host_edit_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String s = et_area_name.getText().toString().trim();
                // A copy carries the changes, so the list entry is left as it is until a
                // successful reply reloads the list from the device.
                AndroidHostAreaInfo edited = new AndroidHostAreaInfo();
                edited.setName(s);
                edited.setNum(info.getNum());
                edited.setStatus(info.getStatus());
                edited.setType(spinner.getSelectedItemPosition());
                reqEditArea(edited);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog editAreaDialog = builder.create();
        editAreaDialog.setCanceledOnTouchOutside(false);
        editAreaDialog.show();
    }

    private void reqEditArea(AndroidHostAreaInfo info) {
        // Shared by the edit dialog and the arm buttons; both send the complete area as Cmd 1104,
        // and success reloads the list.
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 1104);
            jsonObject.put("Id", m_strDevId);
            jsonObject.put("User", m_strUser);
            jsonObject.put("Def", "JSON_AREA_EDIT");
            jsonObject.put("N", info.getName());
            jsonObject.put("A", info.getNum());
            jsonObject.put("S", info.getStatus());
            jsonObject.put("T", info.getType());
            byte[] jsonBytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(jsonBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // -1 marks an unknown view id, which ends in the failure tip below.
            int status = -1;
            switch (id) {
                case R.id.ll_disarm:
                    status = ARM_STATUS_DISARM;
                    break;
                case R.id.ll_arm:
                    status = ARM_STATUS_ARM;
                    break;
                case R.id.ll_stay:
                    status = ARM_STATUS_STAY;
                    break;
                case R.id.ll_clear:
                    status = ARM_STATUS_CLEAR;
                    break;
            }
            if (status != -1) {
                // The area is found by number; if no entry matches m_s32SelectArea, the loop ends
                // and the failure tip is shown.
                for (AndroidHostAreaInfo info : m_listArea) {
                    if (info.getNum() == m_s32SelectArea) {
                        // The new status is sent on a copy as a full area edit (1104) carrying name,
                        // number, status and type; the list entry waits for the reload.
                        AndroidHostAreaInfo edited = new AndroidHostAreaInfo();
                        edited.setName(info.getName());
                        edited.setNum(info.getNum());
                        edited.setType(info.getType());
                        // Example: pressing the stay button with area 2 selected sends Cmd 1104
                        // for area 2 with S set to 3.
                        edited.setStatus(status);
                        reqEditArea(edited);
                        return;
                    }
                }
            }
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    };

    /**
     * Handles messages from NetManage and from the timeout task: 41226 carries a JSON reply
     * string, 4660 a parsed XML document, and 12287 is posted by TimeoutTask.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("CMD_JSON=" + msg.obj);
            switch (msg.what) {
                case 41226:
                    // The dialog is closed before parsing, so a reply that fails to parse still
                    // leaves the screen usable.
                    changeState(2);
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        int cmd = jsonObject.getInt("Cmd");
                        // getInt throws if Cmd or Ack is missing, and the catch below only logs
                        // it. Ack 0 means success; any other value is shown as a tip through
                        // DeviceUtil.getCmdResultJson.
                        int ack = jsonObject.getInt("Ack");
                        switch (cmd) {
                            case 1101:
                                if (ack == 0) {
                                    // The list is rebuilt from scratch from "L", and each
                                    // element's N, A, S and T become one area.
                                    m_listArea.clear();
                                    JSONArray L = jsonObject.getJSONArray("L");
                                    for (int i = 0; i < L.length(); i++) {
                                        AndroidHostAreaInfo info = new AndroidHostAreaInfo();
                                        JSONObject jo = L.getJSONObject(i);
                                        info.setName(jo.getString("N"));
                                        info.setNum(jo.getInt("A"));
                                        info.setStatus(jo.getInt("S"));
                                        info.setType(jo.getInt("T"));
                                        m_listArea.add(info);
                                    }
                                    // Example: three areas give a list of four whose index 3 is
                                    // the add placeholder; five or more areas leave no
                                    // placeholder.
                                    if (m_listArea.size() < 5) {// 区域少于5个则显示添加按钮
                                        m_listArea.add(new AndroidHostAreaInfo());
                                        m_bIsAdd = true;
                                    } else {
                                        m_bIsAdd = false;
                                    }
                                    m_horizontalListViewAdapterArea.notifyDataSetChanged();
                                    // The selection is cleared, then set again on the row whose
                                    // area number matches m_s32SelectArea; the loop stops before
                                    // the placeholder, so the placeholder is never selected.
                                    m_horizontalListViewAdapterArea.setSelectIndex(-1);
                                    for (int i = 0; i < m_listArea.size() - (m_bIsAdd ? 1 : 0); i++) {
                                        int num = m_listArea.get(i).getNum();
                                        if (num == m_s32SelectArea) {
                                            m_horizontalListViewAdapterArea.setSelectIndex(i);
                                        }
                                    }
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                                }
                                break;
                            case 1102:
                            case 1103:
                            case 1104:
                                if (ack == 0) {
                                    // changeState(2) already ran above, so reloading opens the
                                    // loading dialog again with a fresh timeout; the dismiss
                                    // listener's isShowing check keeps that new timeout alive.
                                    reqAreaList();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4660:// 设备发ipc
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document rootDoc = structDocument.getDocument();
                    String[] arrayLabels = structDocument.getArrayLabels();
                    // The last label names the reply; only two kinds are handled, and any other is
                    // ignored.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if ("MaPrivateNewDevice".equals(lastLabel)) {
                        boolean bIsSucc = XmlDevice.parseReqIsSuccess(rootDoc, arrayLabels);
                        if (bIsSucc) {
                            // The IP is read from the third level of the XML document and offered
                            // in the discovered-IPC dialog.
                            HashMap<String, String> hash = XmlDevice.parseThird(rootDoc);
                            String strIpValue = XmlDevice.getStrValue(hash.get("Ip"));
                            showDiscoverNewIpcDialog(strIpValue);
                        }
                    } else if ("WifiSuitEdit".equals(lastLabel)) {
                        HashMap<String, String> hash = XmlDevice.parseThird(rootDoc);
                        String strValue = XmlDevice.getStrValue(hash.get("Err"));
                        // Err "00" is success and "02" gets its own setting_ch_have_ipc tip; any
                        // other value is reported as failure.
                        if ("00".equals(strValue)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            if ("02".equals(strValue)) {
                                ToastUtil.showTips(R.string.setting_ch_have_ipc);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                    }
                    break;
                case 12287:
                    // The timeout closes the dialog the same way a reply would, then reports a
                    // network timeout.
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Registers m_handler again on every resume, in addition to the registration in
        // onCreateView.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    public void setAlarmState(int state) {
        // Only records the mapped status; setAlarmStateView also reloads the list.
        m_s32AlarmState = getJsonStatus(state);
    }

    @Override
    public void setAlarmStateView(int state) {
        m_s32AlarmState = getJsonStatus(state);
        reqAreaList();// 状态改变刷新画面
    }

    @Override
    public void updateArea() {
        reqAreaList();
    }

    /**
     * Maps the caller's state to an area status: 1 to disarm (1), 2 to stay (3) and 3 to arm (2);
     * any other value gives disarm.
     */
    private int getJsonStatus(int state) {
        int s32Status = ARM_STATUS_DISARM;
        switch (state) {
            case 1:
                s32Status = ARM_STATUS_DISARM;
                break;
            case 2:
                s32Status = ARM_STATUS_STAY;
                break;
            case 3:
                s32Status = ARM_STATUS_ARM;
                break;
        }
        return s32Status;
    }

    // 1: 显示加载并开始超时计时, 2: 加载完成
    private void changeState(int state) {
        switch (state) {
            case 1:
                // The dialog is shown before the timer is replaced, so a dismiss listener still
                // pending from an earlier close finds it showing and leaves the new timeout alone.
                m_waitDialog.show();
                if (m_timeoutTask != null || m_timer != null) {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // The task fires once after 15 s unless cancelled, and it runs on the timer's own
                // thread, which is why it only posts to m_handler.
                m_timer.schedule(m_timeoutTask, 15000L);
                break;
            case 2:
                // Only a showing dialog is dismissed; its dismiss listener then cancels the
                // timeout.
                if (m_waitDialog.isShowing()) {
                    m_waitDialog.dismiss();
                }
                break;
        }
    }

    private void stopTimeTask() {
        // Cancels both the task and the timer thread; either may already be null, and calling this
        // twice does no harm.
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * TimerTask.run runs off the main thread, so the timeout is handed to m_handler instead of
     * touching the UI here.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }

    private void sendAppAlarm() {// Pat:推送报警
        // Builds a Pat/AppAlarm request from the stored account data, the device id and the
        // current time, then sends it through reqTap; each value goes through the XmlDevice setter
        // for its type.
        HashMap<String, String> hash = new HashMap<>();
        hash.put("Token", XmlDevice.setStrValue("APP"));
        hash.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hash.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hash.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hash.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        hash.put("DevId", XmlDevice.setStrValue(m_strDevId));
        // The time follows m_bIsUtcDate: UTC for server versions above 1002, local time otherwise.
        hash.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        hash.put("AlarmEvent", XmlDevice.setStrValue("6666"));
        byte[] strCmd = XmlDevice.setSimplePara("Pat", "AppAlarm", hash);
        NetManage.getSingleton().reqTap(strCmd, 517);
    }

    // 发现新设备的弹窗
    private void showDiscoverNewIpcDialog(final String ip) {
        // Reset so that a channel chosen in an earlier dialog does not carry over.
        m_s32SetCh = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_fortune3_ipc_add, null);
        TextView tv_ip = (TextView) view.findViewById(R.id.tv_ip);
        tv_ip.setText(ip);
        Spinner spinner_ch = (Spinner) view.findViewById(R.id.spinner_ch);
        // Entry 0 is unbound and entries 1..n are CH1..CHn. Example: 4 channels give five entries,
        // and picking CH3 (position 3) stores channel 2.
        String[] items = new String[m_s32DevChs + 1];
        items[0] = m_context.getString(R.string.setting_unbounded);
        for (int i = 1; i < items.length; i++) {
            items[i] = "CH" + i;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(m_context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ch.setAdapter(adapter);
        spinner_ch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                m_s32SetCh = i - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        builder.setTitle(R.string.setting_discover_new_ipc).setView(view);
        // The buttons get null listeners here and real ones in onShow, because a button listener
        // set through the builder always closes the dialog, while the add button must keep it open
        // when no channel is chosen.
        builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btn_add_ipc = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btn_ignore_ipc = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn_add_ipc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With unbound selected, the dialog stays open and shows a tip. Otherwise
                        // it closes and sends a WifiSuitEdit request that binds the IP to the
                        // chosen channel and enables it; the reply comes back through case 4660.
                        if (m_s32SetCh == -1) {
                            ToastUtil.showTips(R.string.all_no_select_ch);
                        } else {
                            alertDialog.dismiss();
                            HashMap<String, String> hash = new HashMap<>();
                            hash.put("DevId", XmlDevice.setStrValue(m_strDevId));// 设备ID
                            hash.put("Ch", XmlDevice.setS32Value(m_s32SetCh));// 通道号
                            hash.put("En", XmlDevice.setBolValue(true));// 是否启用摄像头
                            hash.put("Ip", XmlDevice.setIpValue(ip));// 设备IP
                            byte[] strCmd = XmlDevice.setSimplePara("Client", "WifiSuitEdit", hash);
                            NetManage.getSingleton().reqTap(strCmd, 41222);
                        }
                    }
                });
                btn_ignore_ipc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Tracked so onDestroyView can close it.
        m_listNewIpcDialog.add(alertDialog);
    }

    @Override
    public void onDestroyView() {
        // Closes every dialog this fragment may still hold before the view is destroyed; the
        // loading dialog is closed through changeState(2), whose dismiss listener cancels any
        // pending timeout.
        if (m_editAreaDialog != null && m_editAreaDialog.isShowing()) {
            m_editAreaDialog.dismiss();
        }
        if (m_listNewIpcDialog.size() > 0) {
            for (AlertDialog alertDialog : m_listNewIpcDialog) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
        changeState(2);
        super.onDestroyView();
    }
}
