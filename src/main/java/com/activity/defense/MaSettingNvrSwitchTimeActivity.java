/*
 * Reads and writes the on and off times of a timer on a device. A spinner picks one of 32 timers,
 * and each selection sends GetSwitchTimeByNo. Its reply fills the switch and channel spinners and
 * the two time labels, and shows or hides the switch and channel rows according to IsFSK. Tapping
 * a time label opens a TimePicker dialog; m_tvSetTimeTemp records which label the confirmed time
 * goes back to. Save sends SetSwitchTimeByNo with all five fields. While a request is pending,
 * changeState swaps the save button for a loading animation.
 */
package com.activity.defense;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 
 * 通过开关序号设置开关的定时器时间：
 * 
 * <pre>
 * TimerIndex：定时器序号；
 * SwitchNo：电器序号，0为未选择；
 * ChannelNo：遥控通道号；
 * DefOpen：通道开启时间；
 * DefClose：通道关闭时间；
 * </pre>
 * 
 */
public class MaSettingNvrSwitchTimeActivity extends MaBaseActivity {

    /**
     * Position 0 to 31 is the timer index that is sent, shown to the user as 1 to 32.
     */
    private Spinner m_spinnerTimerIndex;
    /**
     * Position is the switch number that is sent, with position 0 meaning that no switch is
     * selected.
     */
    private Spinner m_spinnerSwitchNo;
    /**
     * Position 0 to 2 is the channel number that is sent, shown as 1 to 3.
     */
    private Spinner m_spinnerChannelNo;
    private Button m_btnSave;

    private TextView m_tvSwitchOpenTime;
    private TextView m_tvSwitchCloseTime;
    private LinearLayout m_llSwitchNo; // 隐藏
    private LinearLayout m_llChannelNo; // 隐藏

    private String m_strDevId;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 4660:
                StructDocument cStructDocument = (StructDocument) msg.obj;
                Document xmlDoc = cStructDocument.getDocument();
                String[] arr = cStructDocument.getArrayLabels();
                String cmdFlag = arr[arr.length - 1];
                // Hides the progress indicator for any reply of this kind before the command name
                // is checked.
                changeState(MSG_WHAT_CHANGE_STATE_HIDE_PROGRESS);
                if ("GetSwitchTimeByNo".equals(cmdFlag)) { // 请求参数
                    if (XmlDevice.parseReqIsSuccess(xmlDoc, arr)) {
                        HashMap<String, String> xmlContentThirds = XmlDevice.parseThird(xmlDoc);

                        // When IsFSK is false, only the rows are hidden; the switch and channel
                        // spinners keep their old selections, and save still sends them.
                        if (XmlDevice.getBolValue(xmlContentThirds.get("IsFSK"))) { // 显示
                            // 开关序号、遥控通道号
                            m_llSwitchNo.setVisibility(View.VISIBLE);
                            m_llChannelNo.setVisibility(View.VISIBLE);
                            int s32SwitchNo = XmlDevice.getS32Value(xmlContentThirds.get("SwitchNo"));
                            int s32ChannelNo = XmlDevice.getS32Value(xmlContentThirds.get("ChannelNo"));
                            // The returned numbers are used directly as spinner positions, so
                            // SwitchNo 3 selects the entry labelled 3 and ChannelNo 0 selects the
                            // entry labelled 1.
                            m_spinnerSwitchNo.setSelection(s32SwitchNo);
                            m_spinnerChannelNo.setSelection(s32ChannelNo);

                        } else { // 隐藏
                            // 开关序号、遥控通道号
                            m_llSwitchNo.setVisibility(View.GONE);
                            m_llChannelNo.setVisibility(View.GONE);
                        }
                        // The time strings are shown as received and are sent back through
                        // setHmaValue on save.
                        m_tvSwitchOpenTime.setText(XmlDevice.getStrValue(xmlContentThirds.get("DefOpen")));
                        m_tvSwitchCloseTime.setText(XmlDevice.getStrValue(xmlContentThirds.get("DefClose")));

                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }

                } else if ("SetSwitchTimeByNo".equals(cmdFlag)) { // 设置
                    XmlDevice.showXmlResultToastTips(xmlDoc, arr);
                }
                break;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_nvr_switch_time);
        setBackButton();
        setTitle(R.string.setting_switch_time);
        NetManage.getSingleton().registerHandler(m_handler);
        // Device id for every request; it is read before the timer spinner's selection can trigger
        // reqData.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        // m_ivLoading, m_loadAnim and m_btnSave must all exist before the first reqData call,
        // because changeState uses all three. The transparent image leaves only the animated
        // background visible.
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        // The right-hand title button becomes Save and shares m_onClickListener with the time
        // labels and the dialog's confirm button.
        m_btnSave = (Button) ViewUtil.setViewListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);

        m_llSwitchNo = (LinearLayout) findViewById(R.id.ll_switch_no);
        m_llChannelNo = (LinearLayout) findViewById(R.id.ll_channel_no);

        m_spinnerTimerIndex = (Spinner) findViewById(R.id.spinner_timer_index);
        String[] strArrayTimerIndex = new String[32];
        for (int i = 0; i < strArrayTimerIndex.length; i++) {
            strArrayTimerIndex[i] = String.valueOf(i + 1);
        }
        ArrayAdapter<String> timerIndexAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strArrayTimerIndex);
        timerIndexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerTimerIndex.setAdapter(timerIndexAdapter);
        m_spinnerTimerIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reqData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The listener is set before this call, so the first timer's data is requested through
        // reqData(0).
        m_spinnerTimerIndex.setSelection(0);

        m_spinnerSwitchNo = (Spinner) findViewById(R.id.spinner_switch_no);
        String[] strArraySwitchNo = new String[32];
        // Position 0 holds the "no selection" text, and positions 1 to 31 are labelled with their
        // own number, so label and sent value match.
        strArraySwitchNo[0] = getString(R.string.all_no_select);
        for (int i = 1; i < strArraySwitchNo.length; i++) {
            strArraySwitchNo[i] = String.valueOf(i);
        }
        ArrayAdapter<String> switchNoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strArraySwitchNo);
        switchNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerSwitchNo.setAdapter(switchNoAdapter);

        m_spinnerChannelNo = (Spinner) findViewById(R.id.spinner_channel_no);
        String[] strArrayChannelNo = new String[3];
        for (int i = 0; i < strArrayChannelNo.length; i++) {
            strArrayChannelNo[i] = String.valueOf(i + 1);
        }
        ArrayAdapter<String> channelNoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strArrayChannelNo);
        channelNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerChannelNo.setAdapter(channelNoAdapter);

        // Tapping a time label opens the time dialog for that label.
        m_tvSwitchOpenTime = (TextView) ViewUtil.setViewListener(this, R.id.setting_switch_open_time, m_onClickListener);
        m_tvSwitchCloseTime = (TextView) ViewUtil.setViewListener(this, R.id.setting_switch_close_time, m_onClickListener);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /** 上一次点击时间开关 */
    private TextView m_tvSetTimeTemp;
    /** 设置时间弹框 */
    private Dialog m_dialogSetTime;
    /** 时间 Picker */
    private TimePicker m_timePicker;

    /**
     * One listener serves four views, told apart by id. The two time labels set m_tvSetTimeTemp
     * before the dialog opens, and confirming later writes into that label.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_right: // 保存
                String strOpenTime = m_tvSwitchOpenTime.getText().toString().trim();
                String strClootTime = m_tvSwitchCloseTime.getText().toString().trim();

                HashMap<String, String> para = new HashMap<>();
                // All three spinners send their positions, not their labels; for example, timer
                // "5" is sent as TimerIndex 4.
                para.put("TimerIndex", XmlDevice.setS32Value(m_spinnerTimerIndex.getSelectedItemPosition()));
                para.put("SwitchNo", XmlDevice.setS32Value(m_spinnerSwitchNo.getSelectedItemPosition()));
                para.put("ChannelNo", XmlDevice.setS32Value(m_spinnerChannelNo.getSelectedItemPosition()));
                para.put("DefOpen", XmlDevice.setHmaValue(strOpenTime));
                para.put("DefClose", XmlDevice.setHmaValue(strClootTime));
                byte[] xmlSend = XmlDevice.setSimplePara(m_strDevId, "Client", "SetSwitchTimeByNo", para);
                NetManage.getSingleton().reqTap(xmlSend, 41222);
                // Shows progress after sending; the SetSwitchTimeByNo reply hides it again and
                // shows the result toast.
                changeState(MSG_WHAT_CHANGE_STATE_SHOW_PROGRESS);
                break;

            case R.id.setting_switch_open_time: // 开启时间
                m_tvSetTimeTemp = m_tvSwitchOpenTime;
                showSetTimeDialog();
                break;

            case R.id.setting_switch_close_time: // 关闭时间
                m_tvSetTimeTemp = m_tvSwitchCloseTime;
                showSetTimeDialog();
                break;

            // Uses m_timePicker from the most recent dialog. The text is hour:minute:00 without
            // zero padding, so 7 and 30 give "7:30:00", and 7 and 5 give "7:5:00".
            case R.id.btn_confirm_time: // 确定时间
                m_dialogSetTime.dismiss();
                StringBuilder sb = new StringBuilder();
                sb.append(m_timePicker.getCurrentHour());
                sb.append(":");
                sb.append(m_timePicker.getCurrentMinute());
                sb.append(":");
                sb.append("00");// 秒
                m_tvSetTimeTemp.setText(sb.toString());
                break;

            default:
                break;
            }
        }
    };

    /**
     * Builds a new dialog on every call. It expects the spinner-mode TimePicker: a LinearLayout
     * holding the AM/PM NumberPicker and a LinearLayout with the hour and minute pickers.
     */
    private void showSetTimeDialog() {
        // The dialog view is inflated fresh on each call, and m_timePicker is replaced with the
        // new picker.
        View view = View.inflate(this, R.layout.dialog_get_time, null);
        m_timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        LinearLayout ll = (LinearLayout) m_timePicker.getChildAt(0);
        // Zeroes the margins of the first inner child only when it is a NumberPicker.
        if (ll.getChildAt(0) instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) ll.getChildAt(0);// 时
            ViewGroup.LayoutParams params = picker.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp;
            // Existing margin params are reused; otherwise a MarginLayoutParams copy is made so
            // setMargins can apply.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                mlp = (ViewGroup.MarginLayoutParams) params;
            } else {
                mlp = new ViewGroup.MarginLayoutParams(params);
            }
            mlp.setMargins(0, 0, 0, 0);
            picker.setLayoutParams(mlp);
        }

        // From here on, ll refers to the nested minute container.
        // The hour and minute row sits after or before the AM/PM view, as the locale orders them.
        ll = (LinearLayout) ll.getChildAt(ll.getChildAt(0) instanceof NumberPicker ? 1 : 0);// 分
        // Clears the margins of every NumberPicker in the inner row and skips other children, such
        // as a separator.
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof NumberPicker) {
                NumberPicker picker = (NumberPicker) ll.getChildAt(i);// 分
                ViewGroup.LayoutParams params = picker.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    mlp = (ViewGroup.MarginLayoutParams) params;
                } else {
                    mlp = new ViewGroup.MarginLayoutParams(params);
                }
                mlp.setMargins(0, 0, 0, 0);
                picker.setLayoutParams(mlp);
            }
        }

        // The confirm button goes to m_onClickListener, which dismisses this dialog and writes the
        // picked time.
        ButtonUtil.setButtonListener(view, R.id.btn_confirm_time, m_onClickListener);
        // A new Dialog is created and shown on every call, and m_dialogSetTime now points to it.
        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(view);
        m_dialogSetTime.show();
    }

    /** 请求参数 */
    private void reqData(int pos) {
        // Progress is shown before the request is sent; the handler hides it when the
        // GetSwitchTimeByNo reply arrives.
        changeState(MSG_WHAT_CHANGE_STATE_SHOW_PROGRESS);
        HashMap<String, String> para = new HashMap<>();
        para.put("TimerIndex", XmlDevice.setS32Value(pos));
        byte[] xmlSend = XmlDevice.setSimplePara(m_strDevId, "Client", "GetSwitchTimeByNo", para);
        NetManage.getSingleton().reqTap(xmlSend, 41222);
    }

    /** 转菊花 */
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;
    private static final int MSG_WHAT_CHANGE_STATE_SHOW_PROGRESS = 1;
    private static final int MSG_WHAT_CHANGE_STATE_HIDE_PROGRESS = 2;

    /**
     * Value 1 shows the loading animation and hides the save button, and value 2 reverses this.
     * Any other value does nothing.
     */
    private void changeState(int what) {
        switch (what) {
        case MSG_WHAT_CHANGE_STATE_SHOW_PROGRESS:
            m_ivLoading.setVisibility(View.VISIBLE);
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadAnim.start();
            break;

        case MSG_WHAT_CHANGE_STATE_HIDE_PROGRESS:
            m_loadAnim.stop();
            m_ivLoading.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }

}
