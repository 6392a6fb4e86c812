/*
 * Shows and edits one alarm clock on a panel host. onCreate sends GetHiFiClock for the device id
 * from the intent, and the network handler fills the switch image and HH:MM text from the first
 * entry of the reply. The user toggles the enable flag and picks a time in a TimePicker dialog.
 * Save then sends EditHiFiClock with the stored position, the flag, the time and a seven-character
 * week string. changeState brackets each request: 1 shows the loading animation and hides Save,
 * and 2 undoes that when the matching reply label arrives.
 */
package com.activity.panel.b2c;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/** 设置-硬件面板-HiFi HOST-闹钟 */
public class MaHiFiHostAlarmClockActivity extends MaBaseActivity {

    /**
     * Holds the displayed "HH:MM" text. It is the only source of the time sent on save, so
     * whatever it shows is what gets sent.
     */
    private TextView m_tvTime;
    private ImageView m_ivEn;
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private TimePicker m_timePicker;
    private Dialog m_dialogSetTime;

    /**
     * Position of the clock entry, read from the GetHiFiClock reply and sent back unchanged in
     * EditHiFiClock. Only the handler sets it, so it stays at the int default 0 until a reply
     * fills it.
     */
    private int m_s32Pos;
    /**
     * Enable state, loaded from the reply and flipped locally by the switch image. A change
     * reaches the device only when Save is pressed.
     */
    private boolean m_bIsEn;
    private String m_strDevId;

    /**
     * One listener serves the switch image, the time text, the Save button and the dialog's
     * confirm button, choosing the action by view id.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_en:
                    //改变使能
                    if (!m_bIsEn) {
                        m_ivEn.setImageResource(R.drawable.switch_on);
                        m_bIsEn = true;
                    } else {
                        m_ivEn.setImageResource(R.drawable.switch_off);
                        m_bIsEn = false;
                    }
                    break;

                case R.id.tv_time:
                    //输入时间
                    showSetSimpleTimeDialog();
                    break;

                case R.id.btn_right:
                    // The picker values are zero-padded, so a choice of 7:05 gives "07:05" here
                    // and "07:05:00" is sent.
                    String strTime = m_tvTime.getText().toString() + ":00";
                    HashMap<String, String> keyMap = new HashMap<>();
                    keyMap.put("Pos", XmlDevice.setS32Value(m_s32Pos));
                    keyMap.put("En", XmlDevice.setBolValue(m_bIsEn));
                    keyMap.put("Time", XmlDevice.setStrValue(strTime));
                    //每天重复
                    keyMap.put("Week", XmlDevice.setStrValue("1111111"));
                    // The key array fixes the element order in the request as Pos, En, Time, Week,
                    // because the HashMap itself keeps no order.
                    byte[] tx = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "EditHiFiClock", keyMap, new String[]{"Pos", "En", "Time", "Week"});
                    NetManage.getSingleton().reqTap(tx, 41222);
                    // Save stays hidden until the EditHiFiClock reply calls changeState(2), so the
                    // request cannot be sent twice meanwhile.
                    changeState(1);
                    break;

                case R.id.btn_confirm_simple_time:
                    m_dialogSetTime.dismiss();
                    // getCurrentHour is always 0 to 23, whatever the picker's 12/24-hour display,
                    // so the text is always in 24-hour form.
                    String hour = (m_timePicker.getCurrentHour() < 10 ? "0" : "") + m_timePicker.getCurrentHour();
                    String minute = (m_timePicker.getCurrentMinute() < 10 ? "0" : "") + m_timePicker.getCurrentMinute();
                    m_tvTime.setText(hour + ":" + minute);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives replies that NetManage passes to registered handlers. Only what 4660 is handled,
     * and the last element of the label path says which command the reply answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 4660:
                    StructDocument structDoc = (StructDocument) msg.obj;
                    Document doc = structDoc.getDocument();
                    String labels[] = structDoc.getArrayLabels();
                    String label = labels[labels.length - 1];

                    HashMap<String, Object> result;

                    if ("GetHiFiClock".equals(label)) {
                        changeState(2);
                        result = XmlDevice.parseLnListLabel(doc, labels);
                        // A reply without an Ln list keeps Save hidden and shows a failure toast,
                        // so a clock that could not be read cannot be saved with default values.
                        if (!result.containsKey("Ln") || result.get("Ln") == null) {
                            m_btnSave.setVisibility(View.INVISIBLE);
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            break;
                        }

                        List<HashMap<String, String>> ln = (List<HashMap<String, String>>) result.get("Ln");

                        // Only the first entry is used; the request asked for the list from Offset
                        // 0.
                        HashMap<String, String> lnData = ln.get(0);
                        m_s32Pos = XmlDevice.getS32Value(lnData.get("Pos"));
                        m_bIsEn = XmlDevice.getBolValue(lnData.get("En"));
                        String time = XmlDevice.getStrValue(lnData.get("Time"));

                        //设置使能
                        m_ivEn.setImageResource(m_bIsEn ? R.drawable.switch_on : R.drawable.switch_off);

                        // The device time is split on colons and shown only when it has three
                        // parts. For example, "07:30:00" shows "07:30"; any other shape leaves the
                        // text as it was.
                        if (!TextUtils.isEmpty(time)) {
                            String[] arrTime = time.split(":");
                            if (arrTime.length == 3) {
                                String hour = arrTime[0];
                                String minute = arrTime[1];
                                m_tvTime.setText(hour + ":" + minute);
                            }
                        }

                    } else if ("EditHiFiClock".equals(label)) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, labels);
                    }

                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_hifi_host_alarm_clock);

        setBackButton();
        setTitle(R.string.setting_alarm_clock);

        // Replies reach m_handler only while it is registered; onResume registers it again when
        // the screen comes back.
        NetManage.getSingleton().registerHandler(m_handler);

        //获取控件
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clears the foreground image so the loading animation set as the background is what
        // shows. m_loadAnim is that background, and changeState starts and stops it.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");

        //保存按钮
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);

        m_ivEn = (ImageView) ViewUtil.setViewListener(this, R.id.iv_en, m_onClickListener);
        m_tvTime = (TextView) ViewUtil.setViewListener(this, R.id.tv_time, m_onClickListener);

        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("Offset", XmlDevice.setS32Value(0));
        // Names the fields Total, Offset and Ln, with Offset 0, so the returned list starts at the
        // first clock.
        byte[] tx = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetHiFiClock", reqMap, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(tx, 41222);

        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /** 输入时间 */
    private void showSetSimpleTimeDialog() {
        // The dialog and picker are rebuilt on every tap, so m_timePicker always points at the
        // picker the confirm button reads.
        View viewDialog = View.inflate(this, R.layout.dialog_set_simple_time, null);
        m_timePicker = (TimePicker) viewDialog.findViewById(R.id.timepicker);
        //去除TimePicker中各NumberPicker的外边距
        LinearLayout ll = (LinearLayout) m_timePicker.getChildAt(0);
        if (ll.getChildAt(0) instanceof NumberPicker) {
            NumberPicker np = (NumberPicker) ll.getChildAt(0);
            ViewGroup.LayoutParams vlp = np.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp;
            // Existing margin params are kept when present; otherwise the plain params are wrapped
            // so that setMargins can apply.
            if (vlp instanceof ViewGroup.MarginLayoutParams) {
                mlp = (ViewGroup.MarginLayoutParams) vlp;
            } else {
                mlp = new ViewGroup.MarginLayoutParams(vlp);
            }
            mlp.setMargins(0, 0, 0, 0);
            np.setLayoutParams(mlp);
        }

        // The hour and minute row sits after or before the AM/PM view, as the locale orders them.
        LinearLayout llChild = (LinearLayout) ll.getChildAt(ll.getChildAt(0) instanceof NumberPicker ? 1 : 0);
        // Clears the margins of every NumberPicker in the hour/minute row and skips any other
        // child, such as a separator.
        for (int i = 0; i < llChild.getChildCount(); i++) {
            if (llChild.getChildAt(i) instanceof NumberPicker) {
                NumberPicker np = (NumberPicker) llChild.getChildAt(i);
                ViewGroup.LayoutParams vlp = np.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp;
                if (vlp instanceof ViewGroup.MarginLayoutParams) {
                    mlp = (ViewGroup.MarginLayoutParams) vlp;
                } else {
                    mlp = new ViewGroup.MarginLayoutParams(vlp);
                }
                mlp.setMargins(0, 0, 0, 0);
                np.setLayoutParams(mlp);
            }
        }

        ButtonUtil.setButtonListener(viewDialog, R.id.btn_confirm_simple_time, m_onClickListener);

        //设置dialog
        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetTime.setContentView(viewDialog);
        m_dialogSetTime.show();
    }

    /** 改变状态 */
    private void changeState(int type) {
        switch (type) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }
}
