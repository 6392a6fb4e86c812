/*
 * Shows and controls the areas of one device: it asks the device for its area list, shows the
 * areas in a horizontal list, and lets the user arm, disarm, set stay or clear alarms, and add,
 * edit or delete areas. Every device request goes out through NetManage with changeState(1), which
 * shows a loading dialog and starts a 15-second timeout. m_handler receives each reply as message
 * 4660 carrying a StructDocument and picks the branch by action name. The branch ends the wait and
 * usually asks for the list again. A separate handler runs a four-second countdown ring that sends
 * an app alarm when it ends, and a reply that reports a new device opens a dialog for binding its
 * IP to a channel.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MaArmMaxFragment extends MaArmBaseFragment {
    /**
     * Countdown ring that is hidden except while the countdown runs; onCreateView sets its maximum
     * to SEEK_BAR_TOTAL_TIME, so progress 4000 is a full ring and 0 is empty.
     */
    private CircularSeekBar m_circularSeekBar;

    /**
     * Message codes for m_seekBarHandler: START resets the countdown, MORE counts it down one
     * step, STOP cancels it, and FINISH hides the ring and sends the app alarm.
     */
    private static final int SEEK_BAR_START = 1;
    private static final int SEEK_BAR_MORE = 2;
    private static final int SEEK_BAR_STOP = 3;
    private static final int SEEK_BAR_FINISH = 4;
    /**
     * With 4000 ms in total and 50 ms per step, the count reaches zero after 80 steps, and one
     * more step posts FINISH, so the whole run takes about four seconds.
     */
    private static final int SEEK_BAR_TOTAL_TIME = 4000;//SeekBar总的时间
    private static final int SEEK_BAR_DELAY_TIME = 50;   //SeekBar延迟更新时间
    /**
     * Remaining countdown in milliseconds, passed directly to the ring as its progress; only
     * m_seekBarHandler changes it, on the thread that owns that handler.
     */
    private int m_s32SeekBarCurrentTime;//SeekBar当前计数

    /**
     * Runs the countdown as a chain of delayed messages, where each step queues the next one;
     * there is no separate timer thread.
     */
    private Handler m_seekBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEEK_BAR_START:
                    m_circularSeekBar.setVisibility(View.VISIBLE);
                    m_s32SeekBarCurrentTime = SEEK_BAR_TOTAL_TIME;
                    m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                    // Queues the first step; from here each MORE queues the next until the count
                    // reaches zero or STOP removes the pending MORE messages.
                    m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    break;

                case SEEK_BAR_MORE:
                    if (m_s32SeekBarCurrentTime > 0) {
                        // Example: from 4000 the steps give 3950, 3900 and so on down to 0; the
                        // step that then finds 0 takes the else branch, so the count never goes
                        // below zero.
                        m_s32SeekBarCurrentTime -= SEEK_BAR_DELAY_TIME;
                        m_circularSeekBar.setProgress(m_s32SeekBarCurrentTime);
                        m_seekBarHandler.sendEmptyMessageDelayed(SEEK_BAR_MORE, SEEK_BAR_DELAY_TIME);
                    } else {    //向后台发送APP报警
                        // Posts FINISH in place of another MORE, which ends the chain.
                        m_seekBarHandler.sendEmptyMessage(SEEK_BAR_FINISH);
                    }
                    break;

                case SEEK_BAR_STOP:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    // Removing the queued MORE messages is what stops the countdown; if the ring
                    // were only hidden, the steps would go on and still reach FINISH.
                    m_seekBarHandler.removeMessages(SEEK_BAR_MORE);
                    break;

                case SEEK_BAR_FINISH:
                    m_circularSeekBar.setVisibility(View.INVISIBLE);
                    sendAppAlarm();
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; that method is not
            // overridden here, so it does nothing.
            return false;
        }
    });

    private Context m_context;
    /**
     * Timer and task for the request timeout; changeState(1) replaces both, and stopTimeTask
     * cancels both and sets them to null.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    /**
     * Modal dialog shown while a request is pending; its dismiss listener cancels the timeout, so
     * any dismissal ends the timeout too.
     */
    private LoadingDialog m_waitDialog;
    /**
     * Device id from the host activity, put into every device request and into the app alarm.
     */
    private String m_strDevId;
    /**
     * Channel count of the host's video device, used to size the channel list in the new-device
     * dialog.
     */
    private int m_s32DevChs;
    /**
     * Set in onAttach only when the context is a MaBaseVideoActivity; onCreateView reads the
     * channel count and the device id from it.
     */
    private MaBaseVideoActivity m_videoActivity;

    /**
     * Entries of the horizontal list: index 0 is a System entry built in the app, then the device
     * areas in reply order, and, when m_bIsAdd is true, an empty last entry that the adapter draws
     * as the add button.
     */
    private List<AreaInfo> m_listArea;
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    /**
     * m_s32SelectArea holds an area number, not a list position, and is sent with SetAlarmStatus;
     * m_s32AlarmState is in client format and is given to the System entry.
     */
    private int m_s32SelectArea, m_s32AlarmState; //选择区域
    /**
     * True when the list ends with the add entry; it is set again each time an AreaList reply
     * rebuilds the list.
     */
    private boolean m_bIsAdd;         //是否显示添加防区

    /**
     * Set from each AreaList reply by isHadSms; it decides whether the edit dialog shows the SMS
     * and voice rows and whether reqEditArea sends SmsMode and TelMode.
     */
    private boolean m_bIsHacSms;     //是否支持短信、语音设置
    /**
     * Fixed once in onCreateView from the stored server version; sendAppAlarm uses it to choose
     * UTC or local time.
     */
    private boolean m_bIsUtcDate;    //服务器程序是否是UTC格式时间

    /**
     * Last options dialog opened by showEditAreaDialog; m_onClickListener dismisses it before
     * opening the next dialog, and onDestroyView closes it if it is still showing.
     */
    private AlertDialog m_editAreaDialog;
    /**
     * Each new-device dialog is added here when shown, so that onDestroyView can dismiss any that
     * are still open.
     */
    private List<AlertDialog> m_listNewIpcDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is done only when the type matches; for any other context m_videoActivity stays
        // null.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    /**
     * Inflates the layout, wires the arm buttons and the area list, and creates the loading
     * dialog. Then it reads the device details from the host and asks for the area list at once,
     * so the list and the adapter are built before that request goes out.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = this.getContext();
        View view = inflater.inflate(R.layout.fragment_ma_arm_max, container, false);
        // Registers m_handler so the replies to the requests below reach it; onResume registers it
        // again.
        NetManage.getSingleton().registerHandler(m_handler);

        //================区域选择
        HorizontalListView hls_area = (HorizontalListView) view.findViewById(R.id.hls_area);
        //================布防功能
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        LinearLayout ll_clear = (LinearLayout) ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);
        //===============圆形进度条
        m_circularSeekBar = (CircularSeekBar) view.findViewById(R.id.circularSeekBar);
        m_circularSeekBar.setMaxProgress(SEEK_BAR_TOTAL_TIME);
        //===============对象初始化
        this.m_listArea = new ArrayList<>();
        this.m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hls_area.setAdapter(m_horizontalListViewAdapterArea);
        hls_area.setOnItemClickListener(m_onItemClickListenerArea);
        hls_area.setOnItemLongClickListener(m_onItemLongClickListenerArea);
        //================对话框初始化
        this.m_waitDialog = new LoadingDialog(m_context);
        this.m_waitDialog.setCanceledOnTouchOutside(false);
        // Any dismissal of the loading dialog cancels the pending timeout, whether it comes from a
        // reply, from the timeout itself or from the user, so a finished wait cannot later show a
        // timeout toast.
        this.m_waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Skips the cancel if the dialog is showing again when this listener runs, so a
                // timer armed by a newer changeState(1) stays active.
                if (!m_waitDialog.isShowing()) {
                    stopTimeTask();
                }
            }
        });
        //===============获取通道数
        m_s32DevChs = m_videoActivity.getVideoChs();
        m_listNewIpcDialog = new ArrayList<>();

        this.m_strDevId = this.m_videoActivity.getDevId();
        // Shows the loading dialog and sends the first request; m_listArea stays empty until the
        // AreaList reply is handled.
        this.reqAreaList();

        //=================================
        //服务器版本大于1002是UTC格式的时间
        m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() <= 1002 ? false : true;
        return view;
    }

    /**
     * Builds an AppAlarm request sent to the "Pat" target rather than to the device. It carries
     * the account, the stored user fields, the device id and the alarm time. It does not call
     * changeState(1), so no loading dialog or timeout is started, and m_handler has no branch for
     * its reply.
     */
    private void sendAppAlarm() {    //发送APP报警
        HashMap map = new HashMap();
        map.put("Token", XmlDevice.setStrValue("APP"));
        map.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        map.put("UserType", XmlDevice.setS32Value(SharedPreferencesUtil.getUserType()));
        map.put("UserAlias", XmlDevice.setStrValue(SharedPreferencesUtil.getUserAlias()));
        map.put("DevId", XmlDevice.setStrValue(m_strDevId));
        String time = m_bIsUtcDate ? DateUtil.local2UTC() : DateUtil.getCurrentTime();
        map.put("AlarmTime", XmlDevice.setStrValue(time));
        map.put("AlarmEvent", XmlDevice.setStrValue("6666"));
        final byte[] SEND_BUFFER = XmlDevice.setSimplePara("Pat", "AppAlarm", map);
        NetManage.getSingleton().reqTap(SEND_BUFFER, 517);
    }

    /**
     * Handles the three buttons of the area options dialog; the edit and delete buttons carry the
     * list position as their tag, which chooses the AreaInfo to act on.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_edit_area) {
                // The options dialog closes first, so only the next dialog stays on screen.
                m_editAreaDialog.dismiss();
                int index = (int) v.getTag();
                showEditAreaInfoDialog(index);
            } else if (id == R.id.tv_delete_area) {
                m_editAreaDialog.dismiss();
                int index = (int) v.getTag();
                showSureDeleteAreaDialog(index);
            } else if (id == R.id.tv_cancel) {
                m_editAreaDialog.dismiss();
            }
        }
    };

    /**
     * 功能说明 : 弹出编辑防区弹框
     */
    private void showEditAreaDialog(int i) {
        // The position i is stored as a tag on both action buttons because m_onClickListener is
        // shared and reads the position from the view it is given.
        AlertDialog.Builder adb = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_edit, null);
        TextView tv_edit_area = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tv_delete_area = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        tv_edit_area.setTag(i);
        tv_delete_area.setTag(i);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        // The dialog is kept in a field so m_onClickListener and onDestroyView can dismiss it; the
        // zero spacing passed to setView leaves no default padding around the custom layout.
        this.m_editAreaDialog = adb.create();
        this.m_editAreaDialog.setView(view, 0, 0, 0, 0);
        this.m_editAreaDialog.setCanceledOnTouchOutside(false);
        this.m_editAreaDialog.show();
    }

    /**
     * 功能说明 : 获取防区列表
     */
    private void reqAreaList() {
        // Every request method starts with changeState(1) to show the wait dialog and arm the
        // timeout; the matching branch in m_handler calls changeState(2) when the reply comes in.
        changeState(1);
        HashMap map = new HashMap();
        map.put("Offset", XmlDevice.setS32Value(0));
        String[] FILTER_PARAS = {"Total", "Ln", "Offset"};
        final byte[] SEND_BUFFER = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", map, FILTER_PARAS);
        NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
    }

    /**
     * 功能说明 : 弹出添加防区弹框
     */
    private void showAddAreaDialog() {
        // The spinner position is sent unchanged as the area Type, so the order of the spinner
        // entries must match the device's type numbers, just as showEditAreaInfoDialog selects
        // item.type as a position.
        AlertDialog.Builder adb = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        adb.setTitle(R.string.android_host_add_area).setView(view);
        adb.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strAreaName = etAreaName.getText().toString().trim();
                reqAddArea(strAreaName, spinner.getSelectedItemPosition());
            }
        });
        adb.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = adb.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 功能说明 : 添加防区
     */
    private void reqAddArea(String name, int type) {
        changeState(1);
        // The AddArea branch of m_handler handles the reply: on success it asks for the list
        // again, and on failure it shows a toast.
        HashMap map = new HashMap();
        map.put("Name", XmlDevice.setStrValue(name));
        map.put("Type", XmlDevice.setS32Value(type));
        map.put("VideoCh", XmlDevice.setS32Value(0));
        final byte[] SEND_BUFFER = XmlDevice.setSimplePara(m_strDevId, "Home", "AddArea", map, R.array.AddArea);
        NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
    }

    /**
     * 功能说明 : 显示是否确认删除对话框
     */
    private void showSureDeleteAreaDialog(int tag) {
        // tag is a list position. The item is captured now, so the area number sent is the one
        // named in the prompt even if the list is rebuilt before the user confirms.
        final AreaInfo item = m_listArea.get(tag);
        AlertDialog.Builder adb = new AlertDialog.Builder(m_context);
        adb.setTitle(R.string.all_tips);
        String strTips = getString(R.string.android_host_delete) + item.name;
        adb.setMessage(strTips);
        adb.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqDeleteArea(item.areaNo);
                dialog.dismiss();
            }
        });
        adb.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 功能说明 : 删除防区
     */
    private void reqDeleteArea(int areaId) {
        // areaId is the device area number from AreaInfo.areaNo, not a list position; the DelArea
        // branch asks for the list again after success.
        changeState(1);
        HashMap map = new HashMap();
        map.put("AreaNo", XmlDevice.setS32Value(areaId));
        byte[] SEND_BUFFER = XmlDevice.setSimplePara(m_strDevId, "Home", "DelArea", map);
        NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
    }

    /**
     * 功能说明 : 弹出编辑防区信息弹框
     */
    private void showEditAreaInfoDialog(int tag) {
        // Uses the same layout as the add dialog and fills it from the captured item; the SMS and
        // voice rows are shown only when the last AreaList reply included SmsMode.
        final AreaInfo item = m_listArea.get(tag);
        AlertDialog.Builder adb = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_arm_max_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        final Spinner spinnerSms = (Spinner) view.findViewById(R.id.spinner_sms);
        final Spinner spinnerTel = (Spinner) view.findViewById(R.id.spinner_tel);
        if (m_bIsHacSms) {
            view.findViewById(R.id.ll_mode_sms).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_mode_tel).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.name)) {
            etAreaName.setText(item.name);
        }
        // The type is used directly as a spinner position, which matches how the add and edit
        // requests send the position back as Type.
        spinner.setSelection(item.type, false);//防区图标类型
        // Modes outside 0 to 7 leave the spinner at its default choice; for example, a stored mode
        // of 9 is not applied. Passing false means the selection is not animated.
        if (item.smsMode > -1 && item.smsMode < 8) {
            spinnerSms.setSelection(item.smsMode, false);
        }
        if (item.telMode > -1 && item.telMode < 8) {
            spinnerTel.setSelection(item.telMode, false);
        }
        adb.setTitle(R.string.android_host_edit_area).setView(view);
        adb.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strAreaName = etAreaName.getText().toString().trim();
                // The SMS and voice positions are always read, but reqEditArea sends them only
                // when m_bIsHacSms is true.
                reqEditArea(item.areaNo, strAreaName, spinner.getSelectedItemPosition(),
                        spinnerSms.getSelectedItemPosition(), spinnerTel.getSelectedItemPosition());
            }
        });
        adb.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 功能说明 : 编辑防区
     */
    private void reqEditArea(int areaNo, String name, int type, int sms, int tel) {
        changeState(1);
        HashMap map = new HashMap();
        map.put("AreaNo", XmlDevice.setS32Value(areaNo));
        map.put("Name", XmlDevice.setStrValue(name));
        map.put("Type", XmlDevice.setS32Value(type));
        map.put("VideoCh", XmlDevice.setS32Value(0));
        // The mode fields are sent only when the device reported them, so for a device without
        // SmsMode the edit request has the same fields as an add request.
        if (m_bIsHacSms) {
            map.put("SmsMode", XmlDevice.setS32Value(sms));
            map.put("TelMode", XmlDevice.setS32Value(tel));
        }
        byte[] SEND_BUFFER = XmlDevice.setSimplePara(m_strDevId, "Home", "EditArea", map, R.array.AddArea);
        NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
    }

    /**
     * Returns true only if the first Ln entry (L0) of the AreaList reply contains SmsMode. An
     * empty area list therefore gives false, and an XPath error is printed and also gives false.
     */
    private boolean isHadSms(Document doc) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node L0Node = (Node) xPath.evaluate("/Root/Home/AreaList/L0/SmsMode", doc, XPathConstants.NODE);
            if (L0Node != null) {
                return true;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 功能说明 : 一键发现新IP，提示添加
     */
    private void checkNewIpc(boolean isHadNewIpc) {
        // Sends a WifiSuitSearch request to the "Client" target with no loading dialog or timeout;
        // Status is 1 when isHadNewIpc is false and 0 when it is true.
        HashMap map = new HashMap();
        map.put("DevId", XmlDevice.setStrValue(m_strDevId));
        map.put("Mode", XmlDevice.setTypValue(0));
        map.put("Status", XmlDevice.setTypValue(!isHadNewIpc ? 1 : 0));
        byte[] SEND_BUFFER = XmlDevice.setSimplePara("Client", "WifiSuitSearch", map);
        NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
        // Copies the latest m_s32AlarmState, which setAlarmState may have changed while the
        // fragment was paused, into the System entry at index 0. This is skipped while the list
        // has one entry or none, as before the first AreaList reply.
        if (m_listArea.size() > 1) {
            AreaInfo item = m_listArea.get(0);
            item.alarmStatus = m_s32AlarmState;
            m_horizontalListViewAdapterArea.notifyDataSetChanged();
        }
    }

    @Override
    public void setAlarmState(int s32State) {
        // Only stores the converted state; the list shows it at the next onResume or the next
        // rebuild.
        m_s32AlarmState = getXmlClientStatus(s32State);
    }

    @Override
    public void setAlarmStateView(int s32State) {
        // Stores the converted state and asks for the list again, so the rebuilt System entry gets
        // the new state.
        m_s32AlarmState = getXmlClientStatus(s32State);
        reqAreaList();
    }

    @Override
    public void updateArea() {
        reqAreaList();
    }

    /**
     * 功能说明 : 布防设置功能监听事件
     */
    private View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the pressed button to the DevStatus value: arm gives 0, disarm 1, stay 2 and
            // clear 3, while -1 means no request is sent.
            int s32SWType = -1;
            int id = v.getId();
            if (id == R.id.ll_arm) {
                s32SWType = 0;
            } else if (id == R.id.ll_disarm) {
                s32SWType = 1;
            } else if (id == R.id.ll_stay) {
                // Stay is refused with a toast when the list is empty or when the entry selected
                // in the adapter has alarm state 3.
                if (m_listArea.size() != 0 && m_listArea.get(m_horizontalListViewAdapterArea.s_s32SelectIndex).alarmStatus != 3) {
                    s32SWType = 2;
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            } else if (id == R.id.ll_clear) {//清除告警
                s32SWType = 3;
            }
            if (s32SWType == -1) {
                return;
            }
            changeState(1);
            HashMap map = new HashMap();
            // Sends the selected area number; before any item is tapped this is the value set by
            // the last list rebuild, or 0, the number of the System entry, if no list has arrived
            // yet.
            map.put("AreaNo", XmlDevice.setU32Value(m_s32SelectArea));
            map.put("DevStatus", XmlDevice.setTypValue(s32SWType));
            byte[] SEND_BUFFER = XmlDevice.setSimplePara(m_strDevId, "Client", "SetAlarmStatus", map);
            NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
        }
    };

    /**
     * A tap on the last entry while m_bIsAdd is true opens the add dialog. Any other tap selects
     * that entry, storing its area number for SetAlarmStatus and its position for the highlight.
     * Example: with System, two areas and the add entry (size 4), position 3 opens the add dialog
     * and position 2 selects the second area.
     */
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_listArea.size() != position + 1 || !m_bIsAdd) {
                m_s32SelectArea = m_listArea.get(position).areaNo;
                m_horizontalListViewAdapterArea.setSelectIndex(position);
            } else {
                showAddAreaDialog();
            }
        }
    };

    /**
     * A long press opens the options dialog for every entry except the add entry, the System entry
     * at 0 included; returning true consumes the press, so no click follows it.
     */
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!m_bIsAdd || m_listArea.size() != position + 1) {
                showEditAreaDialog(position);
            }
            return true;
        }
    };

    /**
     * Draws m_listArea directly, so the list may change only on the main thread and must be
     * followed by notifyDataSetChanged, as m_handler and onResume do.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * Highlighted position; -1 means none, and the AreaList branch sets it to 1 after each
         * rebuild.
         */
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

        public void setSelectIndex(int i) {
            this.s_s32SelectIndex = i;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given, and its child views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dvr, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AreaInfo item = getItem(position);
            // The last row is the add button only while m_bIsAdd is true; its name is removed from
            // the layout and the arm icon is hidden.
            if (position + 1 == getCount() && m_bIsAdd) {
                holder.iv_icon.setImageResource(R.drawable.all_add);
                holder.tv_name.setVisibility(View.GONE);
                holder.iv_arm.setVisibility(View.INVISIBLE);
            } else {
                // The icon depends on the position, not on item.type: position 0 uses the garage
                // image and all other positions use the hall image, each with a selected variant.
                if (position == 0) {
                    holder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_garage_sel : R.drawable.area_garage);
                } else {
                    holder.iv_icon.setImageResource(s_s32SelectIndex == position ? R.drawable.area_hall_sel : R.drawable.area_hall);
                }
                holder.iv_arm.setVisibility(View.VISIBLE);
                // alarmStatus 0, 1 and 2 choose the defense, cancel and stay images; any other
                // value, such as 3, hides the arm icon.
                switch (item.alarmStatus) {
                    case 0:
                        holder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                        break;
                    case 1:
                        holder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                        break;
                    case 2:
                        holder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                        break;
                    default:
                        holder.iv_arm.setVisibility(View.INVISIBLE);
                        break;

                }
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(item.name);
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView iv_icon, iv_arm;
            private TextView tv_name;
        }
    }

    /**
     * 功能说明 : 页面状态转换方法
     */
    private void changeState(int s32State) {
        // State 1 shows the loading dialog and replaces any earlier timer with a new 15-second
        // one; state 2 only dismisses the dialog, and the dismiss listener then cancels the timer.
        // Any other value does nothing.
        switch (s32State) {
            case 1://等待网路
                this.m_waitDialog.show();
                // Cancelling first means a second request starts a new 15-second wait and no two
                // timers run at once.
                if (this.m_timeoutTask != null || this.m_timer != null) {
                    stopTimeTask();
                }
                this.m_timer = new Timer();
                this.m_timeoutTask = new TimeoutTask();
                // java.util.Timer runs the task on its own thread, so TimeoutTask only posts a
                // message and the UI work happens in m_handler.
                this.m_timer.schedule(m_timeoutTask, 15000);
                break;
            case 2://正常状态
                if (this.m_waitDialog.isShowing()) {
                    this.m_waitDialog.dismiss();
                }
                break;
        }
    }

    /**
     * 功能说明 : 停止Timer
     */
    private void stopTimeTask() {
        // Cancels and clears the task and its Timer, each checked on its own, so the method can
        // run after either or both have already been cleared; Timer.cancel also ends the timer's
        // thread.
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
     * 功能说明 : 弹窗 一键发现新IPC，提示添加
     */
    private void showDiscoverNewIpcDialog(final String ip) {
        // Resets the chosen channel so a choice made in an earlier dialog is not reused; -1 is
        // also the value of the unbound entry.
        m_s32SetCh = -1;
        AlertDialog.Builder adb = new AlertDialog.Builder(m_context);
        View view = View.inflate(m_context, R.layout.dialog_fortune3_ipc_add, null);
        ((TextView) view.findViewById(R.id.tv_ip)).setText(ip);
        Spinner spinner_ch = (Spinner) view.findViewById(R.id.spinner_ch);
        // The entries are the unbound label followed by CH1 to CHn, and position p gives channel p
        // - 1. Example: with 4 channels the array has 5 entries; the unbound entry gives -1 and
        // CH1 gives 0.
        String[] channels = new String[m_s32DevChs + 1];
        channels[0] = m_context.getString(R.string.setting_unbounded);
        for (int i = 1; i < channels.length; i++) {
            channels[i] = "CH" + i;
        }
        ArrayAdapter<String> channelAdapter = new ArrayAdapter<>(m_context, android.R.layout.simple_spinner_item, channels);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ch.setAdapter(channelAdapter);
        spinner_ch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SetCh = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        adb.setTitle(R.string.setting_discover_new_ipc).setView(view);
        // The buttons are created with null listeners and wired in onShow, so tapping OK with no
        // channel chosen shows a toast and leaves the dialog open; the builder's own listeners
        // would always close it.
        adb.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
        final AlertDialog alertDialog = adb.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // AlertDialog returns its buttons only once the dialog has been shown, which is
                // why they are wired here.
                Button button_ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button button_cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_s32SetCh == -1) {
                            ToastUtil.showTips(R.string.all_no_select_ch);
                        } else {
                            alertDialog.dismiss();
                            HashMap map = new HashMap();
                            map.put("DevId", XmlDevice.setStrValue(m_strDevId));
                            // Sends the zero-based channel and the IP shown in the dialog, with no
                            // loading dialog; the WifiSuitEdit branch of m_handler handles the
                            // reply.
                            map.put("Ch", XmlDevice.setS32Value(m_s32SetCh));
                            map.put("En", XmlDevice.setBolValue(true));
                            map.put("Ip", XmlDevice.setIpValue(ip));
                            byte[] SEND_BUFFER = XmlDevice.setSimplePara("Client", "WifiSuitEdit", map);
                            NetManage.getSingleton().reqTap(SEND_BUFFER, 41222);
                        }
                    }
                });
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Tracked so that onDestroyView can close the dialog if it is still open.
        m_listNewIpcDialog.add(alertDialog);
    }

    /**
     * Channel chosen in the newest new-device dialog and shared by all of them; -1 means none is
     * chosen.
     */
    private int m_s32SetCh;

    /**
     * Runs on the Timer thread and only posts 12287 to m_handler, which handles the timeout on the
     * main thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }

    /**
     * Receives the replies delivered by NetManage: message 4660 carries a StructDocument whose
     * last array label names the action, and 12287 is the local timeout. The alarm and area
     * branches call changeState(2) first, which ends the wait whether or not the reply reports
     * success.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int msgWhat = msg.what;
            if (msgWhat == 4660) {
                StructDocument structDoc = (StructDocument) msg.obj;
                Document doc = structDoc.getDocument();
                String[] arySource = structDoc.getArrayLabels();
                // The action name is the last label; the whole label array is passed with the
                // document to the XmlDevice helpers.
                String strAction = arySource[arySource.length - 1];//获取Action
                if ("SetAlarmStatus".equals(strAction)) {
                    changeState(2);
                    XmlDevice.showXmlResultToastTips(doc, arySource);
                } else if ("AreaList".equals(strAction)) {
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(doc, arySource)) {
                        // Rebuilds the list: the System entry at index 0 gets area number 0, type
                        // 1 and the stored client state, followed by one entry for each Ln row.
                        m_listArea.clear();
                        AreaInfo item = new AreaInfo();
                        item.areaNo = 0;
                        item.type = 1;
                        item.name = "System";
                        item.alarmStatus = m_s32AlarmState;
                        m_listArea.add(item);

                        // This must be set before the loop, because it decides whether SmsMode and
                        // TelMode are read for each row; when it is false those fields stay 0.
                        m_bIsHacSms = isHadSms(doc);
                        HashMap<String, Object> map = XmlDevice.parseLnList(doc, arySource);
                        List<HashMap<String, String>> listStr = (List<HashMap<String, String>>) map.get("Ln");
                        for (HashMap<String, String> mapRow : listStr) {
                            item = new AreaInfo();
                            item.areaNo = XmlDevice.getS32Value(mapRow.get("AreaNo"));
                            item.type = XmlDevice.getS32Value(mapRow.get("Type"));
                            item.name = XmlDevice.getStrValue(mapRow.get("Name"));
                            item.alarmStatus = XmlDevice.getS32Value(mapRow.get("AlarmStatus"));
                            if (m_bIsHacSms) {
                                item.smsMode = XmlDevice.getS32Value(mapRow.get("SmsMode"));
                                item.telMode = XmlDevice.getS32Value(mapRow.get("TelMode"));
                            }
                            m_listArea.add(item);
                        }
                        // Example: System plus three areas gives size 4, so the add entry is
                        // appended to make 5. With four areas the list already has 5 entries and
                        // no add entry is shown.
                        if (m_listArea.size() < 5) {
                            m_listArea.add(new AreaInfo());
                            m_bIsAdd = true;
                        } else {
                            m_bIsAdd = false;
                        }
                        // Selects the first entry after System: when the list holds only System
                        // and the add entry (size 2), the number 1 is used, and otherwise the area
                        // number of entry 1. The highlight moves to position 1 to match.
                        m_s32SelectArea = (m_bIsAdd && m_listArea.size() == 2) ? 1 : m_listArea.get(1).areaNo;
                        m_horizontalListViewAdapterArea.setSelectIndex(1);
                    } else {
                        ToastUtil.showTips(R.string.setting_get_area_fail);
                    }
                } else if ("AddArea".equals(strAction)) {
                    changeState(2);
                    // AddArea, DelArea and EditArea are handled the same way: on success the list
                    // is requested again, which shows the loading dialog once more, and on failure
                    // a toast is shown.
                    if (XmlDevice.parseReqIsSuccess(doc, arySource)) {
                        reqAreaList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("DelArea".equals(strAction)) {
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(doc, arySource)) {
                        reqAreaList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("EditArea".equals(strAction)) {
                    changeState(2);
                    if (XmlDevice.parseReqIsSuccess(doc, arySource)) {
                        reqAreaList();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if ("MaPrivateNewDevice".equals(strAction)) {
                    // Unlike the other branches, this one leaves the loading dialog alone; a
                    // successful reply opens the binding dialog for the reported IP.
                    if (XmlDevice.parseReqIsSuccess(doc, arySource)) {
                        HashMap<String, String> map = XmlDevice.parseThird(doc);
                        String ip = XmlDevice.getStrValue(map.get("Ip"));
                        showDiscoverNewIpcDialog(ip);
                    }
                } else if ("WifiSuitEdit".equals(strAction)) {
                    HashMap<String, String> map = XmlDevice.parseThird(doc);
                    String strErr = XmlDevice.getStrValue(map.get("Err"));
                    // Err "00" and "02" each get their own message; any other code shows the
                    // generic failure toast.
                    if ("00".equals(strErr)) {//成功
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    } else if ("02".equals(strErr)) {
                        ToastUtil.showTips(R.string.setting_ch_have_ipc);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            } else if (msgWhat == 12287) {//请求超时
                // Dismisses the loading dialog; its dismiss listener then clears the timer that
                // has already fired.
                changeState(2);
                ToastUtil.showTips(R.string.all_network_timeout);
            }
            return false;
        }
    });

    @Override
    public void onDestroyView() {
        // Closes the options dialog and the tracked new-device dialogs that are still showing
        // before the view is destroyed.
        if (m_editAreaDialog != null && m_editAreaDialog.isShowing()) {
            m_editAreaDialog.dismiss();
        }
        if (m_listNewIpcDialog.size() > 0) {
            for (AlertDialog dialog : m_listNewIpcDialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
        // Dismisses the loading dialog, whose listener cancels the timeout, so no timeout message
        // is posted after the view is gone.
        changeState(2);
        super.onDestroyView();
    }

    /**
     * One entry of the list; a new instance with default values (number 0, null name) serves as
     * the add entry.
     */
    public class AreaInfo {
        //AreaList
        public int areaNo;
        public int type;
        public String name;
        /**
         * Alarm state in client format as read by the adapter: 0, 1 and 2 have icons, and any
         * other value hides the icon.
         */
        public int alarmStatus;
        //SmsMode ,TelMode
        public int smsMode;
        public int telMode;
    }

    /**
     * Converts a state from the host into the client XML numbers: 2 stays 2, 3 becomes 0, and
     * every other value, 0 and 1 included, becomes 1. Example: 3 gives 0, which the adapter shows
     * with the defense image.
     */
    private int getXmlClientStatus(int s32State) {
        int status = 1;
        switch (s32State) {//把传入的状态转换为客户端XML状态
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
