/*
 * Lets the user edit one scene on a remote device: it lists the scene's devices, adds, edits or
 * removes entries, and reads and writes the scene's timer. Every change goes out as an XML request
 * through the NetManage singleton. Every reply comes back into m_handler, which picks a branch by
 * the last label of the reply document. Dialogs, spinners and the handler share state through
 * fields: the timer fields filled by the timer dialog feed reqEditSceneTimer, and the link fields
 * set by the spinners feed reqAddSceneDev. After any successful add, edit or delete, the scene
 * list is cleared and paged in again from offset 0, with one blank entry appended as the add row.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bean.Fortune3SceneDevInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;
import com.view.SlipButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Screen for one scene, chosen by the device id and scene number passed in the starting intent;
 * all network replies for it arrive through m_handler, which is registered with NetManage before
 * the first request is sent.
 */
public class MaFortune3SceneSettingActivity extends MaBaseActivity {
    private ImageView m_ivMore;
    private LoadingDialog m_loadingDialog;
    private SceneDevAdapter m_sceneDevAdapter;
    private AlertDialog m_addSceneDevDialog;
    private AlertDialog m_editSceneDevDialog;
    private AlertDialog m_editSceneDevInfoDialog;
    /**
     * Scene devices in the order the pages arrive, followed by one blank Fortune3SceneDevInfo once
     * the last page is in; the adapter and both item listeners treat index size()-1 as the add
     * row, not as a device.
     */
    private ArrayList<Fortune3SceneDevInfo> m_listSceneDev;
    /**
     * Device id from the intent extra IT_DEV_ID; every request in this class is addressed to it.
     */
    private String m_strDevId;
    /**
     * State of the on/off switch shared by the add and edit dialogs; it becomes OptCmd 1 when on
     * and 2 when off. The add dialog starts from whatever value the previous dialog left here.
     */
    private boolean m_bIsDevLinkStatus;
    private Spinner m_spinnerLinkDevNo;
    private Spinner m_spinnerLinkSubDevIndex;
    private ImageView m_ivDevLinkStatus;
    /**
     * Devices offered in the link spinner, one map per device; index 0 always holds an empty map
     * for the "no selection" entry, so spinner positions and list indexes line up.
     */
    private List<HashMap<String, Object>> m_listMapDev;
    /**
     * DevNo of the device picked in the link spinner, or 0 when "no selection" is picked; sent as
     * DevNo by the add dialog and used to restore the spinner's selection the next time it is
     * built.
     */
    private int m_s32LinkDevNo;
    /**
     * Zero-based sub-device index picked in the second spinner, that is, the spinner position
     * minus one; position 0 and position 1 both give 0.
     */
    private int m_s32LinkSubDevIndex;
    /**
     * Number of DevList entries received so far across all pages, counting the ones the filter
     * skips, so it can be sent back as the offset of the next page.
     */
    private int m_s32Offset;
    /**
     * While false, selecting a device restores the stored sub-device index in the second spinner;
     * once true, the sub spinner starts at position 0. It is set to true after every device
     * selection and whenever no stored device matches.
     */
    private boolean m_bIsFirstLoad;
    /**
     * Scene number from the intent extra IT_DATA_KEY, 0 if absent; every scene request sends it as
     * SceneNo.
     */
    private int m_s32SceneNo;
    /**
     * Timer enable flag, set from the read timer and the dialog switch, and sent as EnTimer.
     */
    private boolean m_bEnTimer;
    private DatePicker m_datePicker;
    private TimePicker m_timePicker;
    private Dialog m_dialogSetTime;
    /**
     * Single-mode date and time in the wire form "yyyy.MM.dd.HH.mm.ss", six dot-separated parts;
     * set to empty whenever the work mode changes.
     */
    private String m_strDataTime;
    /**
     * Text view the picker dialogs write their result into; it is pointed at m_tvOpenTime just
     * before a picker opens.
     */
    private TextView m_tvSetTimeTemp;
    private TextView m_tvOpenTime;
    /**
     * Timer mode: 0 uses the single date in m_strDataTime, any other value uses the daily time and
     * weekday mask; the radio buttons set it to 0 or 1.
     */
    private int m_s32WorkMode;
    /**
     * Minutes since midnight for cycle mode, with -1 meaning no time chosen; for example 07:30 is
     * 7 * 60 + 30 = 450.
     */
    private int m_s32TotalMinute; // 总分钟
    /**
     * Weekday bitmask where bit i matches cb_day[i], bit 0 Sunday up to bit 6 Saturday; Monday
     * plus Friday gives 2 + 32 = 34.
     */
    private int m_s32WorkDay;

    // 私有类，保存场景定时器信息
    private class SceneTimerInfo {
        /**
         * Fields are filled one to one from the GetSceneTimer reply and copied into the activity's
         * timer fields when the dialog opens.
         */
        public boolean EnTimer;
        public int Time;
        public int WorkDay;
        public int WorkMode;
        public String DateTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_fortune3_scene_setting);
        setBackButton();
        setTitle(R.string.setting_dev_scene);

        Intent intent = getIntent();
        // Both extras are read once here; later requests reuse the stored values rather than the
        // intent.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32SceneNo = intent.getIntExtra("IT_DATA_KEY", 0);

        m_loadingDialog = new LoadingDialog(this);
        // Clicks on the list open the add dialog for the last row only, and long clicks open the
        // edit menu for every other row.
        ListView lvSceneDev = ((ListView) findViewById(R.id.lv_scene_dev));
        m_listSceneDev = new ArrayList<>();
        m_sceneDevAdapter = new SceneDevAdapter();
        lvSceneDev.setAdapter(m_sceneDevAdapter);
        lvSceneDev.setOnItemClickListener(m_onItemClickListenerSceneDev);
        lvSceneDev.setOnItemLongClickListener(m_onItemLongClickListenerSceneDev);
        m_ivMore = (ImageView) findViewById(R.id.iv_more);
        m_ivMore.setVisibility(View.VISIBLE);
        // The top-bar icon is reused as the timer button; a tap first reads the current timer and
        // the dialog only opens when that reply succeeds.
        m_ivMore.setImageResource(R.drawable.ic_timer);
        m_ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reqGetSceneTimer();
            }
        });
        // -1 marks that no cycle time has been picked yet.
        m_s32TotalMinute = -1;

        m_listMapDev = new ArrayList<>();
        // 先注册网络监听器，再请求
        NetManage.getSingleton().registerHandler(m_handler);
        // Loads the first page of scene devices; the handler keeps asking for further pages until
        // the reported total is reached.
        reqGetSceneDevList(0);
    }

    @Override
    protected void onResume() {
        // 从其他activity返回时需再次注册一次
        NetManage.getSingleton().registerHandler(m_handler);
        // Registration is repeated here because the handler must be registered again when
        // returning from another activity.
        super.onResume();
    }

    /**** 控制 ***/
    private void showEditTimerSettingDialog(SceneTimerInfo st) {
        // The reply values are copied into fields because the switch, radio group, pickers and
        // reqEditSceneTimer all read and write the same state; closing the dialog with cancel
        // leaves these copied values in place.
        m_bEnTimer = st.EnTimer;
        m_s32WorkMode = st.WorkMode;
        m_strDataTime = st.DateTime;
        m_s32TotalMinute = st.Time;
        m_s32WorkDay = st.WorkDay;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_dev_timer, null);

        final SlipButton sbtn_en = (SlipButton) view.findViewById(R.id.sbtn_en);
        final LinearLayout ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        final TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        final LinearLayout ll_date = (LinearLayout) view.findViewById(R.id.ll_date);
        // A tap on the time text goes to m_onClickListener, which opens the date-and-time picker
        // in single mode or the time-only picker otherwise.
        m_tvOpenTime = (TextView) ViewUtil.setViewListener(view, R.id.tv_single_time, m_onClickListener);

        // Array order follows the WorkDay bits, so index i is both the box and the bit number used
        // when decoding and encoding the mask.
        final CheckBox[] cb_day = new CheckBox[7];
        cb_day[0] = (CheckBox) view.findViewById(R.id.cb_sun);
        cb_day[1] = (CheckBox) view.findViewById(R.id.cb_mon);
        cb_day[2] = (CheckBox) view.findViewById(R.id.cb_tues);
        cb_day[3] = (CheckBox) view.findViewById(R.id.cb_wed);
        cb_day[4] = (CheckBox) view.findViewById(R.id.cb_thur);
        cb_day[5] = (CheckBox) view.findViewById(R.id.cb_fri);
        cb_day[6] = (CheckBox) view.findViewById(R.id.cb_sat);

        sbtn_en.setSelect(m_bEnTimer);
        // Initial layout: a disabled timer hides the whole form; an enabled timer in single mode
        // hides the weekday label and row.
        if (m_bEnTimer) {
            if(m_s32WorkMode == 0) {
                tv_date.setVisibility(View.INVISIBLE);
                ll_date.setVisibility(View.INVISIBLE);
            }
        } else {
            ll_all.setVisibility(View.INVISIBLE);
        }

        sbtn_en.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean bOnOff) {
                m_bEnTimer = bOnOff;
                // Toggling the switch recomputes both rows from the current mode, so the weekday
                // row stays hidden in single mode even when enabling.
                ll_all.setVisibility(m_bEnTimer ? View.VISIBLE : View.INVISIBLE);
                tv_date.setVisibility(m_s32WorkMode == 0 ? View.INVISIBLE : View.VISIBLE);
                ll_date.setVisibility(m_s32WorkMode != 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        RadioGroup rg_work_mode = (RadioGroup) view.findViewById(R.id.rg_work_mode);
        if (m_s32WorkMode == 0) {
            rg_work_mode.check(R.id.rb_single);
            if (!TextUtils.isEmpty(m_strDataTime)) {
                // The stored date is split on dots and shown only if it has exactly six parts,
                // rejoined as year-month-day hour:minute:second; any other shape leaves the
                // default text.
                String[] split = m_strDataTime.split("\\.");
                if (split.length == 6) {
                    String year = split[0];
                    String month = split[1];
                    String day = split[2];
                    String hour = split[3];
                    String minute = split[4];
                    String second = split[5];
                    m_tvOpenTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                }
            }
        } else {
            rg_work_mode.check(R.id.rb_cycle);
            if (m_s32TotalMinute > -1) {
                // Hour and minute come from the minute count, for example 485 gives 8 and 5, shown
                // as "8:5" because neither part is zero-padded.
                int hour = m_s32TotalMinute / 60;
                int minute = m_s32TotalMinute % 60;
                m_tvOpenTime.setText(hour + ":" + minute);
            }

            if (m_s32WorkDay > -1) {
                for (int i = 0; i < 7; i++) {
                    // Shift binds tighter than AND, so this masks bit i; shifting back yields 1 or
                    // 0, for example a mask of 34 checks only index 1 and index 5.
                    int temp = m_s32WorkDay & 1 << i;
                    int select = temp >> i;
                    cb_day[i].setChecked(select == 1);
                }
            }
        }

        rg_work_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_single:
                        m_s32WorkMode = 0;
                        tv_date.setVisibility(View.INVISIBLE);
                        ll_date.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rb_cycle:
                        m_s32WorkMode = 1;
                        tv_date.setVisibility(View.VISIBLE);
                        ll_date.setVisibility(View.VISIBLE);
                        break;
                }
                // Changing mode discards the pending date, minute count and weekday boxes, so a
                // value picked for one mode is not carried into the other.
                m_strDataTime = "";
                m_s32TotalMinute = -1;
                m_tvOpenTime.setText(R.string.scene_timer_click_select);
                for (int i = 0; i < cb_day.length; i++) {
                    cb_day[i].setChecked(false);
                }
            }
        });

        builder.setTitle(R.string.scene_timer_ctrl).setView(view);
        // Buttons are created with no listener and overridden in onShow because listeners given to
        // the builder always close the dialog; overriding keeps it open when validation fails.
        builder.setPositiveButton(R.string.all_sure, null).setNegativeButton(R.string.all_cancel, null);
        final AlertDialog dialogTimer = builder.create();
        dialogTimer.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btn_positive = dialogTimer.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btn_negative = dialogTimer.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single mode needs a picked date string and cycle mode needs a minute
                        // count of zero or more; this check runs whatever the switch state.
                        if (m_s32WorkMode == 0) {
                            if (TextUtils.isEmpty(m_strDataTime)) {
                                ToastUtil.showTips(R.string.scene_timer_select);
                                return;
                            }
                        } else {
                            if (m_s32TotalMinute < 0) {
                                ToastUtil.showTips(R.string.scene_timer_select);
                                return;
                            }
                        }

                        dialogTimer.dismiss();
                        // The mask is rebuilt from the boxes on each confirm, for example Sunday
                        // and Saturday checked give 1 + 64 = 65.
                        m_s32WorkDay = 0;
                        for (int i = 0; i < cb_day.length; i++) {
                            if (cb_day[i].isChecked()) {
                                m_s32WorkDay = m_s32WorkDay + (1 << i);
                            }
                        }

                        // The request reads the timer fields directly, so they must all be final
                        // before this call.
                        reqEditSceneTimer();
                    }
                });
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTimer.dismiss();
                    }
                });
            }
        });
        // Only the buttons close the dialog, which keeps validation on the confirm path.
        dialogTimer.setCanceledOnTouchOutside(false);
        dialogTimer.show();
    }

    /**** 请求 ***/
    // 请求读取场景定时器
    private void reqGetSceneTimer() {
        // Each request shows the loading dialog; the matching branch in m_handler dismisses it
        // when the reply arrives.
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
        // The request is built under the Home section with the command name as the element, and
        // its reply is recognised by that same name as its last label.
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "GetSceneTimer", mapPara);
        // Sending is asynchronous; the result comes back later as a message to m_handler, not as a
        // return value.
        NetManage.getSingleton().reqTap(send, 41222);
    }

    // 请求读取场景设备列表
    private void reqGetSceneDevList(int s32Offset) {
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
        // Offset is the number of scene entries already received, so each call asks for the next
        // page.
        mapPara.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "GetSceneDev", mapPara);
        NetManage.getSingleton().reqTap(send, 41222);
    }

    // 请求添加场景设备
    private void reqAddSceneDev(int s32DevNo, int s32SubDevSel, int s32OptCmd) {
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
        mapPara.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapPara.put("SubDevSel", XmlDevice.setS32Value(s32SubDevSel));
        // OptCmd is encoded with setTypValue, unlike the other numeric fields; callers pass 1 for
        // the switch on and 2 for off.
        mapPara.put("OptCmd", XmlDevice.setTypValue(s32OptCmd));
        // The three extra parameters are always sent as zero from this screen.
        mapPara.put("Para1", XmlDevice.setS32Value(0));
        mapPara.put("Para2", XmlDevice.setS32Value(0));
        mapPara.put("Para3", XmlDevice.setS32Value(0));
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "AddSceneDev", mapPara);
        NetManage.getSingleton().reqTap(send, 41222);
    }

    // 请求编辑场景设备
    private void reqEditSceneDev(int s32DevNo, int s32SubDevSel, int s32OptCmd) {
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
        mapPara.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapPara.put("SubDevSel", XmlDevice.setS32Value(s32SubDevSel));
        mapPara.put("OptCmd", XmlDevice.setTypValue(s32OptCmd));
        mapPara.put("Para1", XmlDevice.setS32Value(0));
        mapPara.put("Para2", XmlDevice.setS32Value(0));
        mapPara.put("Para3", XmlDevice.setS32Value(0));
        // The entry to edit is identified by DevNo and SubDevSel, which callers take unchanged
        // from the listed entry; only OptCmd differs.
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "EditSceneDev", mapPara);
        NetManage.getSingleton().reqTap(send, 41222);
    }

    // 请求删除场景设备
    private void reqRemoveSceneDev(int s32DevNo, int s32SubDevSel) {
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
        mapPara.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapPara.put("SubDevSel", XmlDevice.setS32Value(s32SubDevSel));
        // Removal names the entry by DevNo and SubDevSel only, without an operation code.
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "DelSceneDev", mapPara);
        NetManage.getSingleton().reqTap(send, 41222);
    }

    // 编辑场景定时器
    private void reqEditSceneTimer() {
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("SceneNo", XmlDevice.setS32Value(m_s32SceneNo));
        mapPara.put("EnTimer", XmlDevice.setBolValue(m_bEnTimer));
        // Time is sent as given, including -1 when single mode left the minute count unset.
        mapPara.put("Time", XmlDevice.setS32Value(m_s32TotalMinute));
        // WorkDay goes out as an unsigned value even though it is held in an int; its bits only
        // reach bit 6.
        mapPara.put("WorkDay", XmlDevice.setU32Value(m_s32WorkDay));
        mapPara.put("WorkMode", XmlDevice.setS32Value(m_s32WorkMode));
        // DateTime is sent in its dotted form, or empty when the mode was switched to cycle.
        mapPara.put("DateTime", XmlDevice.setDtaValue(m_strDataTime));
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "EditSceneTimer", mapPara);
        NetManage.getSingleton().reqTap(send, 41222);
    }

    // 获取设备列表
    private void reqDeviceList(int s32Offset) {
        m_loadingDialog.show();
        HashMap<String, String> mapPara = new HashMap<>();
        mapPara.put("Offset", XmlDevice.setS32Value(s32Offset));
        // The extra label list names Total, Ln and Offset for this request, matching the fields
        // the DevList branch later reads.
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", mapPara, new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(send, 41222);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The only message kind handled; its payload is a StructDocument holding the
                // parsed reply and its label path.
                case 4660: {
                    StructDocument st = (StructDocument) msg.obj;
                    Document document = st.getDocument();
                    String[] labels = st.getArrayLabels();
                    // The last label is the command name the reply answers, used to pick the
                    // branch below.
                    String strReqName = labels[labels.length - 1];
                    if ("GetSceneDev".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            // The parsed map holds the page of entries under "Ln" and the overall
                            // count under "Total".
                            HashMap<String, Object> map = XmlDevice.parseLnList(document, labels);
                            if (map.containsKey("Ln") && map.get("Ln") != null) {
                                List<HashMap<String, String>> list = (List<HashMap<String, String>>) map.get("Ln");
                                int size = list.size();
                                int s32Total;
                                // Without a total the page cannot be placed, so the entries are
                                // not appended and a failure toast is shown.
                                if (map.containsKey("Total") && map.get("Total") != null) {
                                    s32Total = XmlDevice.getS32Value((String) map.get("Total"));
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    return false;
                                }

                                // Each entry is converted field by field; the Name value goes
                                // through getStrValue while the numbers go through getS32Value.
                                for (int i = 0; i < size; i++) {
                                    HashMap<String, String> mapData = list.get(i);
                                    Fortune3SceneDevInfo sceneDev = new Fortune3SceneDevInfo();
                                    sceneDev.setDevNo(XmlDevice.getS32Value(mapData.get("DevNo")));
                                    sceneDev.setOptCmd(XmlDevice.getS32Value(mapData.get("OptCmd")));
                                    sceneDev.setPara1(XmlDevice.getS32Value(mapData.get("Para1")));
                                    sceneDev.setPara2(XmlDevice.getS32Value(mapData.get("Para2")));
                                    sceneDev.setPara3(XmlDevice.getS32Value(mapData.get("Para3")));
                                    sceneDev.setSubDevSel(XmlDevice.getS32Value(mapData.get("SubDevSel")));
                                    sceneDev.setName(XmlDevice.getStrValue(mapData.get("Name")));
                                    m_listSceneDev.add(sceneDev);
                                }

                                int s32Count = m_listSceneDev.size();
                                // Paging: with a total of 25 and a first page of 10, the next
                                // request asks from offset 10; only when the count reaches 25 is
                                // the blank add row appended and the list redrawn.
                                if (s32Count < s32Total) {
                                    reqGetSceneDevList(s32Count);
                                } else {
                                    m_listSceneDev.add(new Fortune3SceneDevInfo());
                                    m_sceneDevAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                return false;
                            }
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("AddSceneDev".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Clearing before reloading keeps the fresh pages from being appended
                            // after the old entries and the old blank row; notifying now shows the
                            // emptied list while the reload runs.
                            m_listSceneDev.clear();
                            m_sceneDevAdapter.notifyDataSetChanged();
                            reqGetSceneDevList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("EditSceneDev".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            m_listSceneDev.clear();
                            m_sceneDevAdapter.notifyDataSetChanged();
                            reqGetSceneDevList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("DelSceneDev".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            m_listSceneDev.clear();
                            m_sceneDevAdapter.notifyDataSetChanged();
                            reqGetSceneDevList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetSceneTimer".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            // The timer reply is a flat set of values read by field name, not a
                            // paged list.
                            HashMap<String, String> map = XmlDevice.parseThird(document);
                            SceneTimerInfo timerInfo = new SceneTimerInfo();
                            timerInfo.EnTimer = XmlDevice.getBolValue(map.get("EnTimer"));
                            timerInfo.Time = XmlDevice.getS32Value(map.get("Time"));
                            timerInfo.WorkDay = XmlDevice.getS32Value(map.get("WorkDay"));
                            timerInfo.WorkMode = XmlDevice.getS32Value(map.get("WorkMode"));
                            timerInfo.DateTime = XmlDevice.getStrValue(map.get("DateTime"));
                            // The dialog only opens after a successful read, so it starts from the
                            // device's current timer.
                            showEditTimerSettingDialog(timerInfo);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("EditSceneTimer".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("DevList".equals(strReqName)) {
                        if (m_loadingDialog.isShowing()) {
                            m_loadingDialog.dismiss();
                        }
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            // Devices come back keyed by DevNo; each value holds the device fields
                            // plus an "Sn" list used for the sub-device spinner.
                            HashMap<String, Object> map = XmlDevice.parseLnSnList(document, labels, "DevNo");
                            // A null map stops processing without dismissing the add dialog or
                            // changing the spinners.
                            if (map == null) {
                                return false;
                            }
                            // A reply with offset 0 starts a fresh listing: the counter and list
                            // are reset and the "no selection" placeholder is put back at index 0.
                            if (getOffset(document) == 0) {
                                m_s32Offset = 0;
                                m_listMapDev.clear();
                                m_listMapDev.add(new HashMap<String, Object>());
                            }

                            Iterator iterator = map.entrySet().iterator();
                            while (iterator.hasNext()) {
                                // The counter rises for every entry, including those skipped
                                // below, so the next requested offset matches the device's own
                                // numbering.
                                m_s32Offset++;
                                HashMap.Entry entry = (HashMap.Entry) iterator.next();
                                Object value = entry.getValue();
                                HashMap<String, Object> mapData = (HashMap<String, Object>) value;
                                int s32CtrlType = 0;
                                try {
                                    // A CtlType that does not parse as a number leaves the value
                                    // at 0, so the entry still goes on to the device type check.
                                    s32CtrlType = Integer.parseInt(XmlDevice.getStrValue((String) mapData.get("CtlType")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Entries whose CtlType is 10 are left out of the spinner.
                                if (s32CtrlType == 10) {
                                    continue;
                                }

                                // 只保留以下设备类型
                                int s32DevType = XmlDevice.getS32Value((String) mapData.get("DevType"));
                                // Only the device types listed here reach the spinner; every other
                                // type is skipped.
                                switch (s32DevType) {
                                    case 0:
                                    case 7:
                                    case 8:
                                    case 19:
                                    case 20:
                                    case 21:
                                        break;
                                    default:
                                        continue;
                                }

                                m_listMapDev.add(mapData);
                            }

                            // More pages remain, for example 20 of 30 received asks from offset
                            // 20; returning here means the spinner is built only once, after the
                            // last page.
                            if (m_s32Offset > 0 && m_s32Offset < getTotal(document)) {
                                reqDeviceList(m_s32Offset);
                                return false;
                            }

                            // Names are built parallel to m_listMapDev, so a spinner position is
                            // also the index of the device map.
                            String[] listDevName = new String[m_listMapDev.size()];
                            listDevName[0] = getString(R.string.all_no_select);
                            for (int i = 1; i < m_listMapDev.size(); i++) {
                                listDevName[i] = XmlDevice.getStrValue((String) m_listMapDev.get(i).get("Name"));
                            }

                            ArrayAdapter spinnerAdapter = new ArrayAdapter(MaFortune3SceneSettingActivity.this, android.R.layout.simple_spinner_item, listDevName);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            m_spinnerLinkDevNo.setAdapter(spinnerAdapter);

                            boolean bIsSelect = false;
                            // Tries to reselect the device chosen in an earlier add dialog by
                            // matching DevNo; position 0 is skipped because its map is empty.
                            for (int i = 1; i < m_listMapDev.size(); i++) {
                                if (XmlDevice.getS32Value((String) m_listMapDev.get(i).get("DevNo")) == m_s32LinkDevNo) {
                                    m_spinnerLinkDevNo.setSelection(i);
                                    bIsSelect = true;
                                    break;
                                }
                            }
                            // No match: position 0 is selected without animation, the sub spinner
                            // goes back to its single entry, and the flag is set so a later pick
                            // starts at sub index 0.
                            if (!bIsSelect) {
                                m_spinnerLinkDevNo.setSelection(0, false);
                                initLinkSubDevIndexSpinner();
                                m_bIsFirstLoad = true;
                            }
                            // The listener is attached after the selection is set; the spinner
                            // still reports the selection once it lays out, which is when the sub
                            // spinner gets filled for a restored device.
                            m_spinnerLinkDevNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    boolean bIsSubSelect = false;
                                    if (position > 0) {
                                        HashMap<String, Object> mapData = m_listMapDev.get(position);
                                        m_s32LinkDevNo = XmlDevice.getS32Value((String) mapData.get("DevNo"));
                                        List<HashMap<String, Object>> listSn = (List<HashMap<String, Object>>) mapData.get("Sn");
                                        // The sub spinner gets one numbered entry per Sn item, at
                                        // least one; three Sn items give "no selection", "1", "2",
                                        // "3".
                                        int s32Count = 1;
                                        if (listSn != null && listSn.size() != 0) {
                                            s32Count = listSn.size();
                                        }
                                        String[] listSubIdx = new String[s32Count + 1];
                                        listSubIdx[0] = getString(R.string.all_no_select);
                                        for (int i = 1; i < listSubIdx.length; i++) {
                                            listSubIdx[i] = "" + i;
                                        }

                                        ArrayAdapter subDevAdapter = new ArrayAdapter(MaFortune3SceneSettingActivity.this, android.R.layout.simple_spinner_item, listSubIdx);
                                        subDevAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        m_spinnerLinkSubDevIndex.setAdapter(subDevAdapter);

                                        if (!m_bIsFirstLoad) {
                                            for (int i = 1; i < listSubIdx.length; i++) {
                                                // Position i stands for index i - 1, so a stored
                                                // index of 2 reselects position 3; an index beyond
                                                // the list falls back to position 0.
                                                if (i == m_s32LinkSubDevIndex + 1) {
                                                    bIsSubSelect = true;
                                                    m_spinnerLinkSubDevIndex.setSelection(i, false);
                                                    break;
                                                }
                                            }
                                            if (!bIsSubSelect) {
                                                m_spinnerLinkSubDevIndex.setSelection(0);
                                            }
                                        } else {
                                            m_spinnerLinkSubDevIndex.setSelection(0);
                                        }
                                        // From here on every device pick starts the sub spinner at
                                        // position 0.
                                        m_bIsFirstLoad = true;

                                        m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                if (position > 0) {
                                                    // Position 0 and position 1 both store index 0, so
                                                    // leaving "no selection" still sends sub-device 0.
                                                    m_s32LinkSubDevIndex = position - 1;
                                                } else {
                                                    m_s32LinkSubDevIndex = 0;
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                    } else {
                                        // Choosing "no selection" resets both link values, so an
                                        // add confirmed now sends DevNo 0 and sub index 0.
                                        m_s32LinkDevNo = 0;
                                        m_s32LinkSubDevIndex = 0;
                                        initLinkSubDevIndexSpinner();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // The handler always returns false, including on the early returns above.
            return false;
        }
    });

    /**
     * Feeds m_listSceneDev to the list, drawing the last item as an add button and every other
     * item as a device entry.
     */
    public class SceneDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the blank add row once all pages are loaded, and is 0 while a
            // reload is in progress.
            return m_listSceneDev.size();
        }

        @Override
        public Fortune3SceneDevInfo getItem(int position) {
            return m_listSceneDev.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused through the holder stored in the view's tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MaFortune3SceneSettingActivity.this).inflate(R.layout.item_ma_fortune3_scene, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Fortune3SceneDevInfo sceneDev = getItem(position);
            // The last position is the add row: the add icon is shown and the text is hidden;
            // reused views get their icon and visibility set again either way.
            if (m_listSceneDev.size() == position + 1) {
                viewHolder.iv_icon.setImageResource(R.drawable.all_add);
                viewHolder.tv_name.setVisibility(View.GONE);
            } else {
                viewHolder.iv_icon.setImageResource(R.drawable.remote_learn);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.all_dev_name)).append(": ").append(sceneDev.getName()).append("\n");
                // SubDevSel is zero-based in the data and shown one-based, so 0 appears as 1.
                sb.append(getString(R.string.scene_sub_dev_no)).append(": ").append(sceneDev.getSubDevSel() + 1).append("\n");
                // OptCmd 1 shows the "open" text and any other value shows the "close" text.
                sb.append(getString(R.string.scene_dev_ctrl_type)).append(": ").append(getString(sceneDev.getOptCmd() == 1 ? R.string.scene_dev_ctrl_type_open : R.string.scene_dev_ctrl_type_close));
                viewHolder.tv_name.setText(sb.toString());
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_icon;
            private TextView tv_name;
        }
    }

    /**
     * Opens a date and time picker for single mode; its confirm button is handled by
     * m_onClickListener, which reads both pickers.
     */
    private void showSetTimeDialog() {
        View view = View.inflate(this, R.layout.dialog_set_time, null);
        m_datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        m_timePicker = (TimePicker) view.findViewById(R.id.timepicker);

        // datepicker改变间隙大小方法
        LinearLayout llMainContainer = (LinearLayout) m_datePicker.getChildAt(0);
        LinearLayout llDateContainer = (LinearLayout) llMainContainer.getChildAt(0);
        for (int i = 0; i < llDateContainer.getChildCount(); i++) {
            View childAt = llDateContainer.getChildAt(i);
            if (childAt instanceof NumberPicker) {
                NumberPicker numberPicker = (NumberPicker) childAt;
                ViewGroup.LayoutParams lp = numberPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams = null;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(lp);
                }

                // Margins are in pixels: 5 on the left and right of each date column, none above
                // or below.
                marginLayoutParams.setMargins(5, 0, 5, 0);
                numberPicker.setLayoutParams(marginLayoutParams);
            }
        }

        // timepicker改变间隙大小方法
        LinearLayout llTimePickerContainer = (LinearLayout) m_timePicker.getChildAt(0);
        // A NumberPicker in the first slot (AM/PM) has its margins cleared.
        if (llTimePickerContainer.getChildAt(0) instanceof NumberPicker) {
            NumberPicker numberPicker = (NumberPicker) llTimePickerContainer.getChildAt(0);
            ViewGroup.LayoutParams lp = numberPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(lp);
            }

            marginLayoutParams.setMargins(0, 0, 0, 0);
            numberPicker.setLayoutParams(marginLayoutParams);
        }

        // The hour and minute row sits after or before the AM/PM view, as the locale orders them.
        LinearLayout llTimeContainer = (LinearLayout) llTimePickerContainer.getChildAt(llTimePickerContainer.getChildAt(0) instanceof NumberPicker ? 1 : 0);
        for (int i = 0; i < llTimeContainer.getChildCount(); i++) {
            View childAt = llTimeContainer.getChildAt(i);
            if (childAt instanceof NumberPicker) {
                NumberPicker numberPicker = (NumberPicker) childAt;
                ViewGroup.LayoutParams lp = numberPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(lp);
                }

                marginLayoutParams.setMargins(0, 0, 0, 0);
                numberPicker.setLayoutParams(marginLayoutParams);
            }
        }

        // Confirm is routed to the shared click listener, which reads both pickers and writes the
        // result.
        ButtonUtil.setButtonListener(view, R.id.btn_confirm_time, m_onClickListener);

        // The dialog is kept in a field so the click listener can close it when confirm is
        // pressed.
        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(view);
        m_dialogSetTime.show();
    }

    /**
     * Opens a time-only picker for cycle mode; confirm converts the picked hour and minute into a
     * minute count.
     */
    private void showSetSimpleTimeDialog() {
        View view = View.inflate(this, R.layout.dialog_set_simple_time, null);
        m_timePicker = (TimePicker) view.findViewById(R.id.timepicker);

        // Same layout assumption as the full picker: the first child is a LinearLayout that may
        // start with the AM/PM column.
        LinearLayout ll_parent = (LinearLayout) m_timePicker.getChildAt(0);
        if (ll_parent.getChildAt(0) instanceof NumberPicker) {
            NumberPicker numberPicker = (NumberPicker) ll_parent.getChildAt(0);
            ViewGroup.LayoutParams lp = numberPicker.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            } else {
                marginLayoutParams = new ViewGroup.MarginLayoutParams(lp);
            }

            marginLayoutParams.setMargins(0, 0, 0, 0);
            numberPicker.setLayoutParams(marginLayoutParams);
        }

        // The hour and minute row sits after or before the AM/PM view, as the locale orders them.
        LinearLayout ll_time = (LinearLayout) ll_parent.getChildAt(ll_parent.getChildAt(0) instanceof NumberPicker ? 1 : 0);
        for (int i = 0; i < ll_time.getChildCount(); i++) {
            View child = ll_time.getChildAt(i);
            if (child instanceof NumberPicker) {
                NumberPicker numberPicker = (NumberPicker) child;
                ViewGroup.LayoutParams lp = numberPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                } else {
                    marginLayoutParams = new ViewGroup.MarginLayoutParams(lp);
                }

                marginLayoutParams.setMargins(0, 0, 0, 0);
                numberPicker.setLayoutParams(marginLayoutParams);
            }
        }

        // Confirm here goes to the btn_confirm_simple_time case of the shared listener.
        ButtonUtil.setButtonListener(view, R.id.btn_confirm_simple_time, m_onClickListener);

        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(view);
        m_dialogSetTime.show();
    }

    /**
     * Shared handler for the picker confirm buttons, the time text in the timer dialog and the
     * three items of the long-press menu.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm_time:
                    m_dialogSetTime.dismiss();
                    // Only year through minute are set on the current time, so the seconds field
                    // keeps the current clock's second rather than zero.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(m_datePicker.getYear(), m_datePicker.getMonth(), m_datePicker.getDayOfMonth(), m_timePicker.getCurrentHour(), m_timePicker.getCurrentMinute());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The display form uses dashes and colons, while the stored form below uses
                    // dots so the timer dialog can split it back into six parts.
                    m_tvSetTimeTemp.setText(sdf.format(calendar.getTime()));

                    SimpleDateFormat sdfData = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                    m_strDataTime = sdfData.format(calendar.getTime());
                    break;
                case R.id.tv_single_time:
                    // The result of either picker is written into the timer dialog's time text
                    // through this reference.
                    m_tvSetTimeTemp = m_tvOpenTime;
                    if (m_s32WorkMode == 0) {
                        showSetTimeDialog();
                    } else {
                        showSetSimpleTimeDialog();
                    }
                    break;
                case R.id.tv_edit:
                    m_editSceneDevDialog.dismiss();
                    // The tag holds the list position set in editSceneDialog, identifying the
                    // entry to edit.
                    showEditSceneInfoDialog((int) view.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editSceneDevDialog.dismiss();
                    break;
                case R.id.tv_delete:
                    m_editSceneDevDialog.dismiss();
                    // The delete item carries the same position tag and first asks for
                    // confirmation.
                    showSureDeleteSceneDevDialog((int) view.getTag());
                    break;
                case R.id.btn_confirm_simple_time:
                    m_dialogSetTime.dismiss();
                    // The shown time is not zero-padded, for example 9 and 5 appear as "9:5".
                    m_tvSetTimeTemp.setText(m_timePicker.getCurrentHour() + ":" + m_timePicker.getCurrentMinute());
                    // getCurrentHour gives 0 to 23, so 18:45 becomes 18 * 60 + 45 = 1125.
                    m_s32TotalMinute = m_timePicker.getCurrentHour() * 60 + m_timePicker.getCurrentMinute();
                    break;
                default:
                    break;
            }
        }
    };

    // 场景设备被选中
    AdapterView.OnItemClickListener m_onItemClickListenerSceneDev = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the last row, the add row, reacts to a tap; taps on device entries do nothing.
            if (m_listSceneDev.size() == position + 1) {
                showAddSceneDevDialog();
            }
        }
    };

    // 场景设备长时间被选中
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerSceneDev = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long presses open the edit menu for device entries only; returning true consumes the
            // press on every row, so no tap follows it.
            if (m_listSceneDev.size() != position + 1) {
                editSceneDialog(position);
            }
            return true;
        }
    };

    // 添加场景设备
    private void showAddSceneDevDialog() {
        // The device list request goes out first, but its reply is handled on the main thread
        // after this method returns, so the spinner fields assigned below are set by then.
        reqDeviceList(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_dev_add, null);

        m_spinnerLinkDevNo = (Spinner) view.findViewById(R.id.spinner_link_dev_no);
        m_spinnerLinkSubDevIndex = (Spinner) view.findViewById(R.id.spinner_link_sub_dev_index);
        m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(view, R.id.iv_dev_link_status, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bIsDevLinkStatus) {
                    m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
                    m_bIsDevLinkStatus = true;
                } else {
                    m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
                    m_bIsDevLinkStatus = false;
                }
            }
        });
        // The switch starts from the shared flag, which may still hold the value from an earlier
        // add or edit dialog.
        m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);
        // Both spinners hold a single "no selection" entry until the DevList reply fills them.
        initLinkDevNoSpinner();
        initLinkSubDevIndexSpinner();

        builder.setTitle(R.string.scene_dev_add).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the values left by the spinners; OptCmd is 1 when the switch is on and 2
                // when off.
                reqAddSceneDev(m_s32LinkDevNo, m_s32LinkSubDevIndex, m_bIsDevLinkStatus ? 1 : 2);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        m_addSceneDevDialog = builder.create();
        m_addSceneDevDialog.setCanceledOnTouchOutside(false);
        m_addSceneDevDialog.show();
    }

    // 长按场景设备弹出编辑菜单
    protected void editSceneDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_dev_edit, null);

        // Both items carry the row position as a tag so the shared click listener knows which
        // entry they act on.
        ViewUtil.setViewListener(view, R.id.tv_edit, m_onClickListener).setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_delete, m_onClickListener).setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        m_editSceneDevDialog = builder.create();
        // Setting the view on the created dialog with zero spacing lets the menu fill the dialog
        // without padding.
        m_editSceneDevDialog.setView(view, 0, 0, 0, 0);
        m_editSceneDevDialog.setCanceledOnTouchOutside(false);
        m_editSceneDevDialog.show();
    }

    // 编辑场景设备信息
    private void showEditSceneInfoDialog(final int position) {
        // The position indexes m_listSceneDev directly, so it must still match the list the menu
        // was opened from.
        final Fortune3SceneDevInfo sceneDev = m_listSceneDev.get(position);
        // The switch starts on only when the entry's OptCmd is 1.
        m_bIsDevLinkStatus = sceneDev.getOptCmd() == 1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_fortune3_scene_dev_info_edit, null);
        m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(view, R.id.iv_dev_link_status, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bIsDevLinkStatus) {
                    m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
                    m_bIsDevLinkStatus = true;
                } else {
                    m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
                    m_bIsDevLinkStatus = false;
                }
            }
        });
        m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);

        builder.setTitle(R.string.scene_dev_edit_info).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DevNo and SubDevSel are taken unchanged from the entry; only the operation code
                // follows the switch.
                reqEditSceneDev(sceneDev.getDevNo(), sceneDev.getSubDevSel(), m_bIsDevLinkStatus ? 1 : 2);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        m_editSceneDevInfoDialog = builder.create();
        m_editSceneDevInfoDialog.setCanceledOnTouchOutside(false);
        m_editSceneDevInfoDialog.show();
    }

    private void showSureDeleteSceneDevDialog(final int position) {
        final Fortune3SceneDevInfo sceneDev = m_listSceneDev.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        StringBuilder sb = new StringBuilder();
        // The message is the delete prompt followed directly by the entry's name.
        sb.append(getString(R.string.android_host_delete)).append(sceneDev.getName());
        builder.setMessage(sb.toString());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal uses the identifiers read when the dialog was built; the list is
                // reloaded once the reply reports success.
                reqRemoveSceneDev(sceneDev.getDevNo(), sceneDev.getSubDevSel());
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

    /**
     * A single "no selection" entry keeps the device spinner from being empty before the DevList
     * reply arrives.
     */
    private void initLinkDevNoSpinner() {
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.all_no_select)});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerLinkDevNo.setAdapter(spinnerAdapter);
    }

    /**
     * Also used to reset the sub spinner when no device is selected.
     */
    private void initLinkSubDevIndexSpinner() {
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.all_no_select)});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerLinkSubDevIndex.setAdapter(spinnerAdapter);
    }

    /**
     * Reads the Offset value of a DevList reply by XPath; a missing node or a bad expression gives
     * 0, which the handler treats as a first page.
     */
    private int getOffset(Document documentSrc) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node nodeRoot = null;
        try {
            nodeRoot = (Node) xPath.evaluate("/Root/Home/DevList/Offset", documentSrc, XPathConstants.NODE);
            if (nodeRoot != null) {
                return XmlDevice.getResultValue(nodeRoot);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the Total value of a DevList reply; a missing node gives 0, so no further page is
     * requested and the spinner is built with what has arrived.
     */
    private int getTotal(Document documentSrc) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node nodeRoot = null;
        try {
            nodeRoot = (Node) xPath.evaluate("/Root/Home/DevList/Total", documentSrc, XPathConstants.NODE);
            if (nodeRoot != null) {
                return XmlDevice.getResultValue(nodeRoot);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
