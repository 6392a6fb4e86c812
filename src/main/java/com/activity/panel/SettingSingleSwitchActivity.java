/*
 * Edits a smart switch's settings and toggles the switch. The list holds the parameter rows built
 * from the intent's label-to-value map, then an empty spacer row, then a switch status row. Row 0
 * is edited through MaEditParaActivity, and rows 1 and 2 through an hour/minute dialog; both edits
 * change only the local map. Toggling the switch in the adapter sends an OpSwitch request at once,
 * while Save sends a SetSwitchInfo request with the whole map. The handler updates the status row
 * from OpSwitch replies and returns the map to the caller after a successful SetSwitchInfo. The
 * back key also returns the map.
 */
package com.activity.panel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @Description 编辑智能开关页面
 */
public class SettingSingleSwitchActivity extends MaBaseActivity {
    /**
     * 获得标题，位置和属性值
     */
    private String m_strTitle;
    /**
     * The caller's index for this switch. It is sent as "Pos" in both requests and returned with
     * the result.
     */
    private int m_s32Position;
    private HashMap<String, String> m_hmLabel;
    /**
     * 设备地址
     */
    private String m_strDevId;
    private ListView m_lvList;
    private AdapterXmlParam m_adapterSimpleXml;
    private List<StructXmlParam> m_list;
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Field order for the OpSwitch request. m_arraySendLabel below orders the SetSwitchInfo
     * request.
     */
    private String[] m_arrayOpSendLabel;
    private String[] m_arraySendLabel;
    private Button m_btnSave;
    /**
     * A separate map for OpSwitch, so its "En" value never enters m_hmLabel.
     */
    private HashMap<String, String> m_hmOpSend;
    /**
     * 加载页面
     */
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        //注册监听
        NetManage.getSingleton().registerHandler(m_handler);
        //初始数据
        Intent intent=getIntent();
        m_strTitle = intent.getStringExtra("TITLE");
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        //判断传递数据正确性
        if (null == m_hmLabel) {
            finish();
            return;
        }
        //设置标题和返回按钮
        setBackButton();
        setTitle(m_strTitle);
        // Read only after the null check above, so a screen that finishes early never reaches it.
        m_strDevId=intent.getStringExtra("IT_DEV_ID");
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        //初始化本地语言指
        m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
        m_arraySendLabel = getResources().getStringArray(R.array.SingleSwitchInfoLabel);
        m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSwitchInfoLabel);
        m_arrayOption = getResources().getStringArray(R.array.SingleSwitchInfoOption);
        m_list = new ArrayList<StructXmlParam>();
        //取出所有的值
        for (int i = 0; i < m_arrayLabel.length; i++) {
            if (m_hmLabel.containsKey(m_arrayLabel[i])
                    && null != m_hmLabel.get(m_arrayLabel[i])) {
                StructXmlParam xmlParm = new StructXmlParam();
                xmlParm.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                xmlParm.setOptionName(m_arrayOption[i]);
                xmlParm.setLabel(m_arrayLabel[i]);
                m_list.add(xmlParm);
            }
        }

        // A TYPE_EMPTY row with no label or value follows the parameter rows.
        StructXmlParam xmlParm = new StructXmlParam();
        xmlParm.setType(StructXmlParam.TYPE_EMPTY);
        m_list.add(xmlParm);

        // The status row comes last. It lands at index 4 only when three parameter rows were kept,
        // and the OpSwitch reply handler writes to the last row.
        xmlParm = new StructXmlParam();
        xmlParm.setType(StructXmlParam.TYPE_SWITCH);
        // Holds null if the map has no "Status" entry.
        xmlParm.setSwitchStatusXmlVal(m_hmLabel.get("Status"));
        xmlParm.setOptionName(getString(R.string.smart_switch_status));
        m_list.add(xmlParm);

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSimpleXml = new AdapterXmlParam(SettingSingleSwitchActivity.this, m_list);
        m_lvList.setAdapter(m_adapterSimpleXml);


        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are fixed to row order: row 0 of type TYPE_TEXT opens the text editor,
                // rows 1 and 2 open the hour/minute picker, and other rows do nothing on click.
                if (0 == position && m_list.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_list.get(position).getOptionName());
                    intent.putExtra("PARA", m_list.get(position).getXmlVal());
                    intent.setClass(SettingSingleSwitchActivity.this, MaEditParaActivity.class);
                    startActivityForResult(intent, position);
                } else {
                    //自动切换
                    if (2 == position || 1 == position) {
                        // The row index is passed through, so the dialog's OK writes the chosen
                        // time into the tapped row.
                        showUserDialog(m_list.get(position).getOptionName(), position);
                    }
                }
            }
        });


        m_hmOpSend = new HashMap<String, String>();
        // "Pos" is encoded once here and reused by every toggle.
        m_hmOpSend.put("Pos", XmlDevice.setS32Value(m_s32Position));

        m_adapterSimpleXml.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int chn, int type, String para) {
                // The adapter's para is prefixed with "BOL|", and the chn and type arguments are
                // unused. Each toggle overwrites "En" and sends straight away, independent of
                // Save.
                m_hmOpSend.put("En", "BOL|" + para);
                byte[] sendData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "OpSwitch",
                        m_hmOpSend, m_arrayOpSendLabel);
                NetManage.getSingleton().reqTap(sendData, 41222);
                // Busy until the OpSwitch reply restores the idle state.
                changeState(1);
            }
        });

        //保存按钮
        m_btnSave = ButtonUtil.setButtonListener(SettingSingleSwitchActivity.this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_hmLabel.containsKey("Err")) {
                    m_hmLabel.remove("Err");
                }
                // "Pos" is added only when absent, so a value supplied by the caller is kept. It
                // stays in m_hmLabel afterwards and is returned with the result.
                if (!m_hmLabel.containsKey("Pos")) {
                    m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
                }

                byte[] sendData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSwitchInfo",
                        m_hmLabel, m_arraySendLabel);
                NetManage.getSingleton().reqTap(sendData, 41222);
                changeState(1);
            }
        });
        m_btnSave.setText(R.string.all_save);
        // State 0 is idle here.
        changeState(0);
    }

    @Override
    protected void onResume() {
        //注册监听
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /*得到跳转到该Activity的结果*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String strParm = data.getExtras().getString("PARA");
            // Only row 0 is launched for a result, so requestCode is 0 in practice.
            m_list.get(requestCode).setXmlVal(strParm);
            m_hmLabel.put(m_list.get(requestCode).getLabel(), strParm);
            m_adapterSimpleXml.notifyDataSetChanged();
        }
    }

    /**
     * State 0 shows Save and stops the spinner, state 1 does the reverse, and other values are
     * ignored.
     */
    private void changeState(int type) {
        switch (type) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument structDoc = (StructDocument) msg.obj;
                Document doc = structDoc.getDocument();
                String[] arrayLabels = structDoc.getArrayLabels();
               // The last label names the request that this reply answers.
               String strProcess = arrayLabels[arrayLabels.length - 1];

                /*设置状态提示*/
                if (strProcess.equals("SetSwitchInfo")) {
                    changeState(0);
                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        Intent intent = new Intent();
                        intent.putExtra("POSITION", m_s32Position);
                        intent.putExtra("IT_HMDATA", m_hmLabel);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                } else if (strProcess.equals("OpSwitch")) {
                    changeState(0);
                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                        HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                        //当回值值等于position
                        if (XmlDevice.getLabelResult(hmData.get("Pos")) != null && XmlDevice.getLabelResult(hmData.get("Pos")).equals(String.valueOf(m_s32Position))) {
                            if (hmData.get("Status") != null) {
                                // The last row is always the status row appended in onCreate.
                                m_list.get(m_list.size() - 1).setSwitchStatusXmlVal(hmData.get("Status"));
                                m_hmLabel.put("Status", hmData.get("Status"));
                            }
                        }
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    // Refreshes the list after both success and failure.
                    m_adapterSimpleXml.notifyDataSetChanged();
                }
            }

            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled. It returns the map with RESULT_OK even without
        // a save, so unsaved local edits such as chosen times reach the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToActivity();
        }
        return false;
    }

    private void backToActivity() {
        Intent intent = new Intent();

        intent.putExtra("POSITION", m_s32Position);
        intent.putExtra("IT_HMDATA", m_hmLabel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Kept in a field so the button listeners and onStop can dismiss it.
     */
    private Dialog m_dialogWin;
    private WheelUtil m_wheelUtil;

    /**
     * s32Row is the row index to update. The wheels reset to 00:00 on each call, and the chosen
     * time is stored locally, to be sent only on Save.
     */
    private void showUserDialog(String tlt, final int s32Row) {
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_hour_minute, null);
        TextView dialogTlt = (TextView) root.findViewById(R.id.tv_channel);
        dialogTlt.setText(tlt);
        m_wheelUtil = new WheelUtil(root);
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();
        final Button okBtn = (Button) root.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogWin.dismiss();
                int hour = m_wheelUtil.gethours();
                int min = m_wheelUtil.getmins();
                // Zero-padded 24-hour time, so hour 7 and minute 5 give "HMA,5|07:05".
                String strTime = String.format("HMA,5|%1$02d:%2$02d", hour, min);
                m_list.get(s32Row).setXmlVal(strTime);
                // Stored under the row's label, so the chosen time is sent with the next Save.
                m_hmLabel.put(m_list.get(s32Row).getLabel(), strTime);
                m_adapterSimpleXml.notifyDataSetChanged();
            }
        });
        final Button cancelBtn = (Button) root.findViewById(R.id.btn_no);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogWin.dismiss();
            }
        });
        m_dialogWin = new Dialog(SettingSingleSwitchActivity.this, R.style.myDialogTheme);
        m_dialogWin.setContentView(root);
        m_dialogWin.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses a still-showing dialog when the screen stops.
        if (null != m_dialogWin && m_dialogWin.isShowing()) {
            m_dialogWin.dismiss();
        }
    }
}
