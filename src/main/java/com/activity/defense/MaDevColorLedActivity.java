/*
 * Controls a color LED device chosen by the launching intent, through on/off buttons, a brightness
 * slider and an HSV color wheel. onCreate reads the device id and number, registers m_handler with
 * NetManage and requests the device's action list. The reply maps the action names on, off,
 * moveToLevel and moveToHueAndSaturation to the command codes kept in the m_s32Cmd fields. Each
 * control then sends a CtrlDev request with the matching code and shows m_dialogWait until the
 * next reply arrives. Until the action list arrives, every code stays at the int default of 0.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.view.HSVColorWheel;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaDevColorLedActivity extends MaBaseActivity {
    /**
     * These command codes are filled from the GetDevActList reply. A name absent from the reply
     * leaves its code at 0, and the matching control then sends 0 as Cmd.
     */
    private int m_s32DevNo, m_s32CmdOpen, m_s32CmdClose, m_s32CmdBright, m_s32CmdHAS;
    private String m_strDevId;
    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_led);
        setBackButton();
        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        // -1 marks a missing extra. finish() only asks the activity to close, so the rest of this
        // setup still runs.
        m_s32DevNo = it.getIntExtra("IT_DEV_NUM", -1);
        if (m_s32DevNo == -1) {
            finish();
        }
        setTitle(it.getStringExtra("IT_TITLE"));

        SeekBar sbLightness = (SeekBar) findViewById(R.id.sb_light);
        // The progress is set before the listener is attached, so this reset sends no brightness
        // request.
        sbLightness.setProgress(0);
        sbLightness.setOnSeekBarChangeListener(m_onSeekBarChangeListener);

        HSVColorWheel hsvColorPickerView = (HSVColorWheel) findViewById(R.id.hsv_color_view);
        //default color
        hsvColorPickerView.setColor(0xFF4488CC);
        // Both the in-drag and the end-of-drag callbacks send the chosen HSV values, so dragging
        // across the wheel sends one request per reported color.
        hsvColorPickerView.setListener(new HSVColorWheel.OnColorSelectedListener() {
            @Override
            public void colorSelectedHSV(float[] has) {
                ctrlLedHAS(has);
            }

            @Override
            public void colorSelectedEndHSV(float[] has) {
                ctrlLedHAS(has);
            }

            @Override
            public void colorSelected(Integer color) {

            }
        });

        ButtonUtil.setButtonListener(this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_close, m_listener);
        m_dialogWait = new LoadingDialog(this);
        NetManage.getSingleton().registerHandler(m_handler);
        reqActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    View.OnClickListener m_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_open:
                    reqCtrlDev(m_s32CmdOpen);
                    break;
                case R.id.btn_close:
                    reqCtrlDev(m_s32CmdClose);
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 4660:
                    // Any 4660 reply closes the wait dialog before its type is checked, including
                    // the action-list reply.
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.dismiss();
                    }
                    StructDocument info = (StructDocument) message.obj;
                    Document document = info.getDocument();
                    String[] labels = info.getArrayLabels();
                    String strLastLabel = labels[labels.length - 1];
                    if ("GetDevActList".equals(strLastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            // Names are matched exactly and case-sensitively. Entries with a null
                            // or unmatched name are skipped, and a later entry with the same name
                            // overwrites the earlier code.
                            StructDeviceAction devActList = XmlDevice.parseDeviceInfoList(document,
                                    "GetDevActList");
                                List<StructDeviceAction.DeviceAction> list = devActList.getActionList();
                                for (int i = 0; i < list.size(); i++) {
                                    StructDeviceAction.DeviceAction a = list.get(i);
                                    if (a.getActionName() != null && a.getActionName().equals("on")) {
                                        m_s32CmdOpen = a.getActionCmd();
                                    } else if (a.getActionName() != null && a.getActionName().equals("off")) {
                                        m_s32CmdClose = a.getActionCmd();
                                    } else if (a.getActionName() != null && a.getActionName().equals("moveToLevel")) {
                                        m_s32CmdBright = a.getActionCmd();
                                    } else if (a.getActionName() != null && a.getActionName().equals("moveToHueAndSaturation")) {
                                        m_s32CmdHAS = a.getActionCmd();
                                    }
                                }
                        }
                    } else if ("CtrlDev".equals(strLastLabel)) {
                        // Control replies only show the result tip; no field changes here.
                        XmlDevice.showXmlResultToastTips(document, labels);
                    }
                    break;
            }
            return false;
        }
    });

    private void reqActions() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        // The request is packed with the device id under Home/GetDevActList, and its reply is read
        // in the GetDevActList branch of m_handler.
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevActList", map, R.array.GetDevActionLabel);
        NetManage.getSingleton().reqTap(data, 41222);
    }

    private void ctrlLedHAS(float[] has) {
        m_dialogWait.show();
        // Hue in degrees, 0 to 360, is scaled to 0 to 255 and truncated: 270 gives 270*255/360 =
        // 191.25, sent as 191. Saturation is multiplied by 255000/1000, that is by 255, so 0.4
        // gives 102.
        int s32CtrlHue = (int) (has[0] * 255.0f / 360.0f);
        int s32CtrlSat = (int) (has[1] * 255000 / 1000.0f);
        HashMap<String, String> map = new HashMap<String, String>();
        // Index is always 0 in these control requests; DevNo and Cmd pick the device and the
        // action.
        map.put("Index", XmlDevice.setS32Value(0));
        map.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        map.put("Cmd", XmlDevice.setS32Value(m_s32CmdHAS));
        map.put("Hue", XmlDevice.setS32Value(s32CtrlHue));
        map.put("Sat", XmlDevice.setS32Value(s32CtrlSat));
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", map);
        NetManage.getSingleton().reqTap(data, 41222);
    }

    private void ctrlLedBright(int progress) {
        m_dialogWait.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Index", XmlDevice.setS32Value(0));
        map.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        map.put("Cmd", XmlDevice.setS32Value(m_s32CmdBright));
        // The seek bar progress is sent as Level unchanged, with no scaling.
        map.put("Level", XmlDevice.setS32Value(progress));
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", map);
        NetManage.getSingleton().reqTap(data, 41222);
    }

    private SeekBar.OnSeekBarChangeListener m_onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs on every progress step, whether or not fromUser is set. A drag therefore
            // sends one CtrlDev request per step and reopens the wait dialog each time.
            ctrlLedBright(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The on/off buttons call this. The code passed is whatever the action-list reply stored, or 0
     * if that reply has not arrived.
     */
    private void reqCtrlDev(int s32CtrlCmd) {
        m_dialogWait.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Index", XmlDevice.setS32Value(0));
        map.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        map.put("Cmd", XmlDevice.setS32Value(s32CtrlCmd));
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", map);
        NetManage.getSingleton().reqTap(data, 41222);
    }
}
