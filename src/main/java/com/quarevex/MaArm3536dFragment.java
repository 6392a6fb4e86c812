/*
 * Shows one device's arm areas as a horizontal strip, sends arm, disarm, stay or clear requests
 * for the selected area, lets a long press change an area's type, and runs a circular countdown
 * that ends in an app alarm report. Requests are built as XML by XmlDevice and sent with
 * NetManage's reqTap, and replies come back to m_handler, which is registered in onCreateView and
 * branches on the reply's last label. Each request calls changeState(1), which shows a loading
 * dialog and arms a 15-second timeout. A handled reply or the timeout calls changeState(2), and
 * closing the dialog cancels the timer. onCreateView reads the device id and channel count from
 * the activity stored in onAttach.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.CircularSeekBar;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaArm3536dFragment extends MaArmBaseFragment {
    /**
     * what codes for m_seekBarHandler: START fills the bar, MORE is one tick, STOP hides and halts
     * it, FINISH hides it and sends the alarm.
     */
    private final int SEEK_BAR_START = 1;
    private final int SEEK_BAR_MORE = 2;
    private final int SEEK_BAR_STOP = 3;
    private final int SEEK_BAR_FINISH = 4;
    /**
     * Countdown length in milliseconds, also used as the bar's max progress, so progress equals
     * the time left; at 50 ms per tick a full run takes 80 ticks.
     */
    private final int SEEK_BAR_TOTAL_TIME = 4000;
    private final int SEEK_BAR_DELAY_TIME = 50;

    /**
     * Holds a status already mapped by getXmlClientStatus, so it is 0, 1 or 2, and is used as the
     * status of the synthetic first area entry.
     */
    private int m_s32AlarmState;
    private List<AreaInfo> m_listArea;
    private int m_s32DevChs;
    private CircularSeekBar m_circularSeekBar;
    private int m_s32SeekBarCurrentTime;
    /**
     * Self-rescheduling countdown: each MORE message posts the next one until the time reaches
     * zero, so the run goes on until STOP removes the pending tick.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    // A restart always begins from the full 4000 ms, even while a countdown is
                    // already running.
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);

                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;
                case SEEK_BAR_MORE:
                    // Trace: 4000 drops by 50 per tick and reaches 0 after 80 ticks; the next tick
                    // sees 0 and posts FINISH, so the alarm goes out about 4.05 s after START.
                    if (m_s32SeekBarCurrentTime > 0) {
                        m_s32SeekBarCurrentTime = m_s32SeekBarCurrentTime - SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;
                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Removing the queued tick is what halts the chain; hiding the bar alone would
                    // let it reach FINISH and send the alarm.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;
                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Only a countdown that runs out sends the report; STOP never does.
                    sendAppAlarm();
                    break;
            }
            return false;
        }
    });

    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    private int m_s32SetCh;
    private String m_strDevId;
    private AlertDialog m_editAreaDialog;
    private List<AlertDialog> m_listNewIpcDialog;
    /**
     * Holds an area number, not a list position; it is the AreaNo sent with every arm-state
     * request.
     */
    private int m_s32SelectArea;
    private LoadingDialog m_waitDialog;
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    private Context m_context;
    private boolean m_bIsUtcDate;
    private MaBaseVideoActivity m_videoActivity;

    /**
     * A tap keeps two things apart: the area number for requests and the list position for the
     * highlight.
     */
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            m_s32SelectArea = m_listArea.get(position).areaNo;
            m_horizontalListViewAdapterArea.setSelectIndex(position);
        }
    };
    /**
     * Returning true consumes the long press, so the item click listener does not also fire and
     * change the selection.
     */
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            showEditAreaDialog(position);
            return true;
        }
    };

    /**
     * Handles the buttons of the area menu built by showEditAreaDialog; the list position arrives
     * as the view's Integer tag.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_edit_area:
                    m_editAreaDialog.dismiss();
                    showEditAreaInfoDialog((int) v.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editAreaDialog.dismiss();
                    break;
            }
        }
    };

    View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 0-arm, 1-disarm, 2-stay, 3-clear
            int stage = -1;
            switch (v.getId()) {
                case R.id.ll_arm:
                    stage = 0;
                    break;
                case R.id.ll_stay:
                    // Stay is sent only when the selected number matches an area whose status is
                    // not 3; otherwise a failure toast is shown and no request or loading dialog
                    // follows.
                    AreaInfo selectedArea = findAreaByNo(m_s32SelectArea);
                    if (selectedArea != null && selectedArea.alarmStatus != 3)
                        stage = 2;
                    else
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    break;
                case R.id.ll_disarm:
                    stage = 1;
                    break;
                case R.id.ll_clear:
                    stage = 3;
                    break;
            }
            // Reached for stay refusals or any unlisted view id, so nothing is sent.
            if (stage == -1)
                return;
            // Shows the loading dialog before sending; the SetAlarmStatus reply or the timeout
            // closes it.
            changeState(1);

            HashMap<String, String> hashMap = new HashMap<>();
            // AreaNo is whatever was last stored in m_s32SelectArea: an area number after a tap,
            // or the first device area's number right after a list reload.
            hashMap.put("AreaNo", XmlDevice.setU32Value(m_s32SelectArea));
            hashMap.put("DevStatus", XmlDevice.setTypValue(stage));
            byte[] bXmlByte = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmStatus", hashMap);
            NetManage.getSingleton().reqTap(bXmlByte, 41222);
        }
    };

    @Override
    public void onAttach(Context context) {
        // Only a MaBaseVideoActivity host is stored; onCreateView dereferences this field without
        // a check.
        if (context instanceof MaBaseVideoActivity)
            m_videoActivity = (MaBaseVideoActivity) context;
        super.onAttach(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_arm_max, container, false);
        // Registering here routes network replies to m_handler; the field is initialised with the
        // fragment, so it already exists.
        NetManage.getSingleton().registerHandler(m_handler);

        HorizontalListView hlvArea = (HorizontalListView) view.findViewById(R.id.hls_area);
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);

        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        // Matching max progress to the total time lets the countdown feed milliseconds straight
        // into setProgress.
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);

        m_listArea = new ArrayList<>();
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlvArea.setAdapter(m_horizontalListViewAdapterArea);
        hlvArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlvArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        m_waitDialog = new LoadingDialog(m_context);
        m_waitDialog.setCanceledOnTouchOutside(false);
        // Closing the loading dialog for any reason cancels the pending timeout, so a late timer
        // cannot raise a timeout toast after a reply.
        m_waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopTimeTask();
            }
        });

        m_s32DevChs = m_videoActivity.getVideoChs();

        m_listNewIpcDialog = new ArrayList<>();
        m_strDevId = m_videoActivity.getDevId();
        // Needs m_strDevId and m_waitDialog set above, because the request names the device and
        // opens the loading dialog.
        reqAreaList();

        // Server versions above 1002 get UTC alarm times; sendAppAlarm reads this flag when it
        // formats AlarmTime.
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;
        return view;
    }

    /**
     * Reports the alarm with the account and user fields from SharedPreferencesUtil and the
     * current time, in UTC or local form according to m_bIsUtcDate; unlike the other requests it
     * starts no loading dialog or timeout.
     */
    private void sendAppAlarm() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Token", XmlDevice.setStrValue("APP"));
        hashMap.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hashMap.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hashMap.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        hashMap.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        hashMap.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hashMap.put("AlarmTime", XmlDevice.setStrValue(m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime()));
        hashMap.put("AlarmEvent", XmlDevice.setStrValue("6666"));

        byte[] bXmlByte = XmlDevice.setSimplePara("Pat", "AppAlarm", hashMap);
        NetManage.getSingleton().reqTap(bXmlByte, 517);
    }

    /**
     * Linear search by area number; returns the first match, or null when no entry has that
     * number.
     */
    private AreaInfo findAreaByNo(int areaNo) {
        for (AreaInfo areaInfo : m_listArea) {
            if (areaInfo.areaNo == areaNo)
                return areaInfo;
        }
        return null;
    }

    /**
     * One strip entry; areaNo 0 is used for the synthetic entry that the AreaList reply puts
     * first.
     */
    public class AreaInfo {
        public int areaNo;
        public int type;
        public String name;
        public int alarmStatus; // 0-设防，1-撤防，2-留守
    }

    /**
     * Each long press builds a new menu and overwrites m_editAreaDialog, so m_onClickListener
     * always dismisses the latest one; both action views carry the position as their tag.
     */
    private void showEditAreaDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
        TextView tv_edit_area = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tv_delete_area = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        tv_edit_area.setTag(position);
        tv_delete_area.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editAreaDialog = builder.create();
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    /**
     * Always reloads from offset 0; the map supplies only Offset, while the three names go to
     * setSimplePara separately.
     */
    private void reqAreaList() {
        changeState(1);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Offset", XmlDevice.setS32Value(0));

        String[] paraNames = {"Total", "Ln", "Offset"};

        byte[] bXmlByte = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hashMap, paraNames);
        NetManage.getSingleton().reqTap(bXmlByte, 41222);
    }

    /**
     * The name field is filled but disabled, so only the type can change; the stored type is used
     * as the spinner's start index and the chosen index is sent back as the type, so both use one
     * numbering.
     */
    private void showEditAreaInfoDialog(int position) {
        AreaInfo areaInfo = m_listArea.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText et_area_name = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

        if (!TextUtils.isEmpty(areaInfo.name)) {
            et_area_name.setText(areaInfo.name);
        }
        et_area_name.setEnabled(false);
        spinner.setSelection(areaInfo.type, false);

        builder.setTitle(R.string.android_host_edit_area);
        builder.setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int type = spinner.getSelectedItemPosition();

                // areaInfo is captured from the enclosing method, so the reply edits the area that
                // was long-pressed even if the list reloads in between.
                reqEditArea(areaInfo.areaNo, type);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * VideoCh is always sent as 0; the EditArea reply only closes the dialog and shows a result
     * toast and does not reload the list.
     */
    private void reqEditArea(int areaNo, int type) {
        changeState(1);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("AreaNo", XmlDevice.setS32Value(areaNo));
        hashMap.put("Type", XmlDevice.setS32Value(type));
        hashMap.put("VideoCh", XmlDevice.setS32Value(0));

        byte[] bXmlByte = XmlDevice.setSimplePara(m_strDevId, "Home", "EditArea", hashMap, R.array.AddArea);
        NetManage.getSingleton().reqTap(bXmlByte, 41222);
    }

    /**
     * Sends Status 0 when isStop is true and 1 otherwise, with Mode fixed at 0; no loading dialog
     * is shown.
     */
    private void checkNewIpc(boolean isStop) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hashMap.put("Mode", XmlDevice.setTypValue(0));
        hashMap.put("Status", XmlDevice.setTypValue(isStop ? 0 : 1));

        byte[] bXmlByte = XmlDevice.setSimplePara("Client", "WifiSuitSearch", hashMap);
        NetManage.getSingleton().reqTap(bXmlByte, 41222);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setAlarmState changes only the field, so the first entry is refreshed here; it runs only
        // when at least one device area follows the synthetic entry.
        if (m_listArea.size() > 1) {
            m_listArea.get(0).alarmStatus = m_s32AlarmState;
            m_horizontalListViewAdapterArea.notifyDataSetChanged();
        }
    }

    /**
     * Reads m_listArea directly, so it must be notified after every change to that list; the
     * highlight index is -1 until the first AreaList reply sets it.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        private int s_s32SelectIndex = -1;

        @Override
        public int getCount() {
            return m_listArea.size();
        }

        @Override
        public AreaInfo getItem(int position) {
            return m_listArea.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectIndex(int selectIndex) {
            s_s32SelectIndex = selectIndex;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // The view holder stores the three child views on the row, so recycled rows skip
                // the findViewById lookups.
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dvr, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AreaInfo areaInfo = getItem(position);
            // Position 0, the synthetic entry, gets the garage icon and every other row the hall
            // icon, each with a selected variant when highlighted.
            if (position == 0) {
                viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_garage_sel : R.drawable.area_garage);
            } else {
                viewHolder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_hall_sel : R.drawable.area_hall);
            }

            viewHolder.iv_arm.setVisibility(View.VISIBLE);
            switch (areaInfo.alarmStatus) {
                case 0:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                    break;
                case 1:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                    break;
                case 2:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                    break;
                // Any other status, such as 3, hides the state icon, but the view stays in the
                // layout so rows keep their size.
                default:
                    viewHolder.iv_arm.setVisibility(View.INVISIBLE);
            }

            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setText(areaInfo.name);
            return convertView;
        }

        public class ViewHolder {
            private ImageView iv_icon;
            private ImageView iv_arm;
            private TextView tv_name;
        }
    }

    /**
     * Only stores the mapped state; the strip shows it on the next onResume or list reload.
     */
    @Override
    public void setAlarmState(int s32AlarmState) {
        m_s32AlarmState = getXmlClientStatus(s32AlarmState);
    }

    @Override
    public void setAlarmStateView(int s32AlarmState) {
        // Also rebuilds the list, so the synthetic entry picks up the new state straight away.
        m_s32AlarmState = getXmlClientStatus(s32AlarmState);
        reqAreaList();
    }

    @Override
    public void updateArea() {
        reqAreaList();
    }

    // 1: show the waiting dialog and start the timeout, 2: hide the waiting dialog
    private void changeState(int nowState) {
        switch (nowState) {
            case 1:
                m_waitDialog.show();

                // Cancels any earlier timeout first, so only one is pending; a new Timer is made
                // each time because a cancelled Timer cannot schedule again.
                if (m_timeoutTask != null || m_timer != null) stopTimeTask();
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000);
                break;
            case 2:
                // The guard makes repeated calls harmless, e.g. a reply arriving after the timeout
                // already closed the dialog.
                if (m_waitDialog.isShowing())
                    m_waitDialog.dismiss();
                break;
        }
    }

    /**
     * Nulls both fields after cancelling so changeState's check and repeated calls see that
     * nothing is pending.
     */
    private void stopTimeTask() {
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
     * Timer runs the task on its own thread, so it only posts a message and leaves the dialog and
     * toast to m_handler.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument data = (StructDocument) msg.obj;
                    Document doc = data.getDocument();
                    String[] arrTagName = data.getArrayLabels();
                    // The last label names the reply, which selects one of the three branches;
                    // other replies fall through without closing the dialog.
                    String lastLabel = arrTagName[arrTagName.length - 1];

                    if ("SetAlarmStatus".equals(lastLabel)) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, arrTagName);
                    } else if ("AreaList".equals(lastLabel)) {
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doc, arrTagName)) {
                            // Rebuild trace: a reply with two Ln entries yields three entries, the
                            // synthetic area 0 of type 1 with the current mapped state, then two
                            // device areas named with indexes 1 and 2 and carrying the device's
                            // own numbers, types and statuses.
                            m_listArea.clear();

                            AreaInfo areaInfo = new AreaInfo();
                            areaInfo.areaNo = 0;
                            areaInfo.type = 1;
                            areaInfo.name = m_context.getString(R.string.setting_area);
                            areaInfo.alarmStatus = m_s32AlarmState;

                            m_listArea.add(areaInfo);

                            List list = (List) XmlDevice.parseLnList(doc, arrTagName).get("Ln");

                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, String> mapData = (HashMap<String, String>) list.get(i);
                                AreaInfo devArea = new AreaInfo();
                                devArea.areaNo = XmlDevice.getS32Value(mapData.get("AreaNo"));
                                devArea.type = XmlDevice.getS32Value(mapData.get("Type"));
                                devArea.name = m_context.getString(R.string.title_area_dev) + " " + (i + 1);
                                devArea.alarmStatus = XmlDevice.getS32Value(mapData.get("AlarmStatus"));

                                m_listArea.add(devArea);
                            }
                            // Selects the first device area, e.g. numbers 5 and 7 give
                            // m_s32SelectArea 5 with position 1 highlighted; with no device areas
                            // the number falls back to 1 and the highlight still points at
                            // position 1.
                            m_s32SelectArea = m_listArea.size() > 1 ? m_listArea.get(1).areaNo : 1;
                            m_horizontalListViewAdapterArea.setSelectIndex(1);
                        } else {
                            ToastUtil.showTips(R.string.setting_get_area_fail);
                        }
                    } else if ("EditArea".equals(lastLabel)) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, arrTagName);
                    }
                    break;
                // A timeout only closes the dialog and warns; a reply that arrives later is still
                // handled.
                case 12287:
                    changeState(2);
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        // Dialogs hold the activity context, so any still showing are closed before the view goes
        // away.
        if (m_editAreaDialog != null && m_editAreaDialog.isShowing()) m_editAreaDialog.dismiss();
        if (m_listNewIpcDialog.size() > 0) {
            for (AlertDialog alertDialog : m_listNewIpcDialog) {
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        }
        // Closing the loading dialog here also fires its dismiss listener, which cancels the
        // pending timeout.
        changeState(2);
        super.onDestroyView();
    }

    /**
     * Maps 2 to 2, 3 to 0 and every other value, including 0 and 1, to 1, giving the codes that
     * AreaInfo.alarmStatus and the strip icons use.
     */
    private int getXmlClientStatus(int s32AlarmState) {
        int status = 1;
        switch (s32AlarmState) {
            case 2:
                status = 2;
                break;
            case 3:
                status = 0;
                break;
        }
        return status;
    }
}
