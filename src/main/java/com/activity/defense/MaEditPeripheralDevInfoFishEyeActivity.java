/*
 * Lets the user edit one peripheral zone's settings: its name, alarm type, alarm-tone switch,
 * upload-record switch and the camera channel it is bound to. onCreate reads the current values
 * from intent extras, builds the views, registers m_handler with the NetManage singleton and asks
 * for the zone's related camera with GetRelateIpc. Replies arrive as message 4660 carrying a
 * StructDocument, and the last label of each reply tells GetRelateIpc results apart from EditDev
 * results. The commit button sends EditDev and closes the screen on success. A binding picked in
 * MaBindDevActivity sends EditDev at once, but the screen stays open. changeState(1) and
 * changeState(2) wrap every request with the loading animation and hide or show the commit button.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.activity.panel.b2c.MaBindDevActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaEditPeripheralDevInfoFishEyeActivity extends MaBaseActivity {
    private ImageView            m_ivAlarmTone;
    private ImageView            m_ivUploadRd;
    /**
     * Current switch states. They pick the switch images and the strings sent as AlarmTone and
     * UploadRd in EditDev.
     */
    private boolean              m_bIsAlarmToneIsOn;
    private boolean              m_bIsUploadRdIsOn;
    private EditText             m_etDevName;
    /**
     * Zone number of the peripheral. It is sent as DevNo in EditDev, as Zone in GetRelateIpc, and
     * passed to the bind picker as BIND_DEV_ZONE.
     */
    private int                  m_s32DevNo;
    private int                  m_s32AlarmTone;
    private int                  m_s32UploadRd;
    /**
     * Index into the SendAlarmType array. It is used only to check the first radio button, and
     * falls back to 2 when it is out of range.
     */
    private int                  m_s32AlarmType;
    /**
     * Value sent as RecordCh. onActivityResult sets it to 0 when the zone is bound to this
     * device's CH1, and to 255 otherwise.
     */
    private int                  m_s32RecordCh;

    private long   m_s64DevType;
    private String m_strDevId;
    /**
     * Channel count of this device, 1 if the extra is missing. GetRelateIpc replies are only
     * accepted for channels 0 to m_s32DevChs - 1.
     */
    private int    m_s32DevChs;

    private TextView m_tvBindDev;
    private Button   m_btnSave;
    private String[] m_arraySendAlarmType;
    /**
     * Array entry sent unchanged as AlarmType. It follows the checked radio button.
     */
    private String   m_strAlarmType;
    private String   m_strDevName;
    /**
     * Bound camera id and 1-based channel as shown on screen. The channel becomes -1 when the
     * binding is cleared.
     */
    private String   m_strBindDevId;
    private int      m_s32BindDevCh;
    /**
     * True after the commit button and false after a bind result, so only a commit closes the
     * screen when EditDev succeeds.
     */
    private boolean  m_bIsFinishActivity;

    private ImageView         m_ivLoading;
    private AnimationDrawable m_loadAnim;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_add_peripheral_dev_info_fish_eye);
        setTitle(R.string.edit_dev_info);
        setBackButton();

        Intent intent = getIntent();
        m_strDevId   = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs  = intent.getIntExtra("IT_DEV_CH",  1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE",     0);
        m_strDevName = intent.getStringExtra("Name");
        m_s32DevNo = intent.getIntExtra("DevNo", 0);
        m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
        m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
        m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
        // With no RecordCh extra, the channel count is used. That value is neither 0 nor 255.
        m_s32RecordCh  = intent.getIntExtra("RecordCh", m_s32DevChs);
        initView();
        // Registered before the request below, so the GetRelateIpc reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetRelateIpc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the handler again each time the screen returns to the front, so replies reach
        // this screen after another one has been shown.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 4660:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document doc = structDocument.getDocument();
                    String[] arrayLabels = structDocument.getArrayLabels();
                    // The last label names the request this reply answers.
                    String strReq = arrayLabels[arrayLabels.length - 1];
                    // The loading state ends for any 4660 reply, whether or not it matches a
                    // request of this screen.
                    changeState(2);
                    if ("EditDev".equals(strReq)) {
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(doc, arrayLabels);
                        if (bIsSuccess) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            if (m_bIsFinishActivity) {
                                MaEditPeripheralDevInfoFishEyeActivity.this.setResult(RESULT_OK);
                                MaEditPeripheralDevInfoFishEyeActivity.this.finish();
                            }
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("GetRelateIpc".equals(strReq)) {
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(doc, arrayLabels);
                        if (bIsSuccess) {
                            HashMap<String, String> map = XmlDevice.parseThird(doc);
                            String strDevId = XmlDevice.getStrValue(map.get("IpcId"));
                            int s32Channel = XmlDevice.getS32Value(map.get("Channel"));
                            // The relation is rejected when IpcId is empty or Channel is outside
                            // 0..63 or past the last channel. For example, with 4 channels a
                            // Channel of 4 is rejected, while 3 is accepted and shown as CH4.
                            if (TextUtils.isEmpty(strDevId) || (s32Channel > 63 || s32Channel < 0 || s32Channel > m_s32DevChs - 1)) {
                                // With no usable relation, RecordCh 0 on a non-panel device is
                                // shown as a binding to this device's own CH1.
                                if (m_s32RecordCh == 0 && !DeviceUtil.checkIsPanel(m_s64DevType)) {
                                    m_strBindDevId = m_strDevId;
                                    m_s32BindDevCh = 1;
                                    m_tvBindDev.setText(m_strBindDevId + "-" + "CH" + m_s32BindDevCh);
                                } else {
                                    m_tvBindDev.setText(R.string.setting_unbounded);
                                }
                            } else {
                                m_strBindDevId = XmlDevice.getStrValue(map.get("IpcId"));
                                // The reply counts channels from 0, while the screen and the
                                // picker count them from 1.
                                m_s32BindDevCh = XmlDevice.getS32Value(map.get("Channel")) + 1;
                                m_tvBindDev.setText(m_strBindDevId + "-" + "CH" + m_s32BindDevCh);
                            }
                        }
                    }
                    break;
            }
            // Returning false leaves the message not marked as consumed.
            return false;
        }
    });

    private void initView() {
        RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
        rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);
        m_etDevName = (EditText) findViewById(R.id.et_dev_name);

        m_ivAlarmTone = (ImageView) findViewById(R.id.iv_alarmtone);
        m_ivAlarmTone.setOnClickListener(m_onClickListener);

        m_ivUploadRd = (ImageView) findViewById(R.id.iv_upload_rd);
        m_ivUploadRd.setOnClickListener(m_onClickListener);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_tvBindDev = (TextView) findViewById(R.id.tv_bind_dev);
        ViewUtil.setViewListener(this, R.id.ll_bind_dev, m_onClickListener);

        m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);

        m_btnSave = ButtonUtil.setButtonListener(this,R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_commit);

        m_etDevName.setText(m_strDevName);
        // Clamps an unknown type to 2. For example, with 3 entries an AlarmType of 5 becomes 2.
        if (m_s32AlarmType > m_arraySendAlarmType.length - 1) {
            m_s32AlarmType = 2;
        }
        // The listener is already attached, so checking the matching child also updates
        // m_strAlarmType. The line after the loop sets it even when no child matches.
        for (int i = 0; i < rgAlarmType.getChildCount(); i++) {
            if (m_s32AlarmType == i) {
                ((RadioButton) rgAlarmType.getChildAt(i)).setChecked(true);
            }
        }
        m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];

        // Only 1 counts as on, so any other value shows the switch off.
        m_bIsAlarmToneIsOn = (m_s32AlarmTone == 1);
        m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on : R.drawable.switch_off);
        m_bIsUploadRdIsOn = (m_s32UploadRd == 1);
        m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);

        // Placeholder text until the GetRelateIpc reply fills in the binding.
        m_tvBindDev.setText(R.string.setting_unbounded);

        // This panel type hides the upload-record row, but the switch value is still sent in
        // EditDev.
        if(DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)){
            findViewById(R.id.rl_upload_rd).setVisibility(View.GONE);
        }
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Toggles change only the local state. Nothing is sent until a commit or a bind
                // result.
                case R.id.iv_alarmtone:
                    if (!m_bIsAlarmToneIsOn) {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_on);
                        m_bIsAlarmToneIsOn = true;
                    } else {
                        m_ivAlarmTone.setImageResource(R.drawable.switch_off);
                        m_bIsAlarmToneIsOn = false;
                    }
                    break;
                case R.id.iv_upload_rd:
                    if (!m_bIsUploadRdIsOn) {
                        m_ivUploadRd.setImageResource(R.drawable.switch_on);
                        m_bIsUploadRdIsOn = true;
                    } else {
                        m_ivUploadRd.setImageResource(R.drawable.switch_off);
                        m_bIsUploadRdIsOn = false;
                    }
                    break;
                case R.id.btn_right:
                    m_bIsFinishActivity = true;
                    reqEditDevInfo();
                    break;
                // Opens the picker with the current binding, the zone and this device. Its result
                // comes back in onActivityResult with request code 0.
                case R.id.ll_bind_dev:
                    Intent intent = new Intent(MaEditPeripheralDevInfoFishEyeActivity.this, MaBindDevActivity.class);
                    intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                    intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                    intent.putExtra("BIND_DEV_ZONE", m_s32DevNo);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, and data is read without a null check. A cancelled picker
        // changes nothing.
        if (resultCode == RESULT_OK) {
            // PARA is expected as "id-CHn". For example, "ABC-CH2" gives id ABC and channel 2. An
            // empty value clears the binding.
            String strDevInfo = XmlDevice.getStrValue(data.getExtras().getString("PARA"));
            if (TextUtils.isEmpty(strDevInfo)) {
                m_strBindDevId = "";
                m_s32BindDevCh = -1;
                m_tvBindDev.setText(R.string.setting_unbounded);
            } else {
                String[] strings = strDevInfo.split("-");
                // A value that does not split into exactly two parts is treated as unbound, for
                // example an id that itself contains '-'.
                if (strings.length == 2) {
                    m_strBindDevId = strings[0];
                    m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
                    m_tvBindDev.setText(strDevInfo);
                } else {
                    m_strBindDevId = "";
                    m_s32BindDevCh = -1;
                    m_tvBindDev.setText(R.string.setting_unbounded);
                }
            }
            // RecordCh 0 marks a binding to this device's own first channel. Any other binding, or
            // none, sends 255.
            if (m_strDevId.equals(m_strBindDevId) && m_s32BindDevCh - 1 == 0) {
                m_s32RecordCh = 0;
            } else {
                m_s32RecordCh = 255;
            }
            // The new binding is saved at once and the screen stays open.
            m_bIsFinishActivity = false;
            reqEditDevInfo();
        }
    }

    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.rg_alarm_type) {
                // The position of the checked child selects the array entry, so the radio buttons
                // must keep the same order as SendAlarmType.
                int index = group.indexOfChild(group.findViewById(checkedId));
                m_strAlarmType = m_arraySendAlarmType[index];
            }
        }
    };

    /**
     * Sent with code 2562. m_handler picks out the reply by its GetRelateIpc label.
     */
    private void reqGetRelateIpc() {
        changeState(1);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Token", XmlDevice.setStrValue("APP"));
        map.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("DevId", XmlDevice.setStrValue(m_strDevId));
        map.put("Zone", XmlDevice.setS32Value(m_s32DevNo));
        byte[] bySend = XmlDevice.setSimplePara("Pat", "GetRelateIpc", map);
        NetManage.getSingleton().reqTap(bySend, 2562);
    }

    private void reqEditDevInfo() {
        changeState(1);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        map.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
        // The area is always sent as 1.
        map.put("AreaNo", XmlDevice.setS32Value(1));
        // The alarm type goes in as the raw array string, not through setS32Value or setStrValue.
        map.put("AlarmType", m_strAlarmType);
        map.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
        String strAlarmToneValue;
        // The tone and upload switches are sent as fixed type-and-value strings for on and off.
        if (m_bIsAlarmToneIsOn) {
            strAlarmToneValue = "TYP,TONE|1";
        } else {
            strAlarmToneValue = "TYP,MUTE|0";
        }
        map.put("AlarmTone", strAlarmToneValue);

        String strUploadRdValue;
        if(m_bIsUploadRdIsOn){
            strUploadRdValue = "TYP,ON|1";
        }else {
            strUploadRdValue = "TYP,OFF|0";
        }
        map.put("UploadRd",strUploadRdValue);

        // Addressed to this device under Home/EditDev with code 41222. m_handler reads the result
        // by its EditDev label.
        byte[] bySend = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", map);
        NetManage.getSingleton().reqTap(bySend, 41222);
    }

    /**
     * State 1 shows the loading animation and hides the commit button. State 2 does the reverse,
     * and any other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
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
