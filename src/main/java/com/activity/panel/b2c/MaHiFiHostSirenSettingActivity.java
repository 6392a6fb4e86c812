/*
 * Reads and writes a siren code on a panel host. onCreate sends GetSiren for the device id from
 * the intent, and the network handler puts the returned code into the edit box. Save sends
 * SetSiren with the trimmed text. changeState(1) shows the loading animation and hides Save during
 * each request, and the matching reply label calls changeState(2) to restore them.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/** 设置-硬件面板-警号设置 */
public class MaHiFiHostSirenSettingActivity extends MaBaseActivity {

    private EditText m_etCode;
    private Button m_btnSave;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private String m_strDevId;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    // Leading and trailing spaces are dropped before sending; for example, " 12 "
                    // is sent as "12".
                    String strCode = m_etCode.getText().toString().trim();
                    HashMap<String, String> reqMap = new HashMap<>();
                    reqMap.put("Code", XmlDevice.setStrValue(strCode));
                    // Uses setSimplePara without a key order because the request carries a single
                    // key.
                    byte[] tx = XmlDevice.setSimplePara(m_strDevId, "Host", "SetSiren", reqMap);
                    // Save stays hidden until the SetSiren reply calls changeState(2).
                    NetManage.getSingleton().reqTap(tx, 41222);
                    changeState(1);
                    break;

                default:
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 4660:
                    StructDocument structDoc = (StructDocument) msg.obj;
                    Document doc = structDoc.getDocument();
                    String labels[] = structDoc.getArrayLabels();
                    // The last element of the label path names the command this reply answers.
                    String label = labels[labels.length - 1];
                    if (label.equals("GetSiren")) {
                        changeState(2);
                        // Takes Code from the fields that parseThird returns and fills the edit
                        // box with it.
                        String strCode = XmlDevice.getStrValue(XmlDevice.parseThird(doc).get("Code"));
                        m_etCode.setText(strCode);
                    } else if (label.equals("SetSiren")) {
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

        // Reuses the doorbell setting layout; its tip text is replaced just below with the siren
        // tip.
        setContentView(R.layout.activity_ma_doorbell_setting);

        setBackButton();
        setTitle(R.string.setting_alarm_setting);

        // Replies reach m_handler only while it is registered; onResume registers it again.
        NetManage.getSingleton().registerHandler(m_handler);

        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.setText(R.string.setting_siren_tip);

        //获取控件
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clears the foreground image so the loading animation set as the background shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");

        //保存按钮
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);

        m_etCode = (EditText) findViewById(R.id.et_code);

        // The request only names the Code field, so no value map is passed.
        byte[] tx = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetSiren", new String[]{"Code"});
        NetManage.getSingleton().reqTap(tx, 41222);
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 1 marks a request in flight and 2 marks its reply; any other value changes nothing.
     */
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
