/*
 * Reads and writes one on/off privacy flag for a device over the network. onCreate registers
 * m_handler with NetManage, builds a one-row list and sends the get request. Replies reach the
 * handler as message 4660, and the last element of the reply's label array tells a get reply from
 * a set reply. A get reply fills the row from the device value, and the adapter callback keeps
 * m_bIsSetPrivacyFunction in step with the switch. Save turns that flag into the value sent by the
 * set request, and a successful set also writes that value to the local database.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 隐私功能界面
 */
public class SettingPrivacyFunctionActivity extends MaBaseActivity {
    private Handler m_handler;

    /**
     * Request names; each reply is matched against them by the last label of its returned array.
     */
    private final String GET_LABEL = "GetPrivacy";
    private final String SET_LABEL = "SetPrivacy";
    private Button m_btnSave;
    private String m_strDevId;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private AnimationDrawable m_loadAnim;
    private ImageView m_ivLoading;

    /**
     * Last value read from or sent to the device. The set reply handler stores it in the database,
     * so reqSetPrivacy must update it before the request goes out.
     */
    private int m_s32PrivacyValue;
    /**
     * Current switch state shown in the row, changed both by the device reply and by the user.
     */
    private boolean m_bIsSetPrivacyFunction;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        setBackButton();
        setTitle(R.string.setting_privacy_function);

        m_handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 4660:

                        StructDocument structDocument = (StructDocument) msg.obj;
                        Document document = structDocument.getDocument();
                        String[] arrayLabels = structDocument.getArrayLabels();
                        // The final label names the request this reply answers, such as GetPrivacy
                        // or SetPrivacy.
                        String strLabel = arrayLabels[arrayLabels.length - 1];
                        // Every 4660 reply ends the loading state, whatever its label or result.
                        changeState(FINISH_LOAD);

                        if (GET_LABEL.equals(strLabel)) {
                            if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                                // parseThird returns the reply's fields by name. The list is
                                // cleared before refilling so that a repeated get reply does not
                                // add a second row.
                                HashMap<String, String> hmLabel = XmlDevice.parseThird(document);

                                // 先清除所有数据
                                m_listXmlParam.clear();

                                if (hmLabel.containsKey("Privacy") && hmLabel.get("Privacy") != null) {
                                    m_s32PrivacyValue = XmlDevice.getS32Value(hmLabel.get("Privacy"));
                                    // Any non-zero device value counts as on. A value of 2 shows
                                    // the switch on, and saving it back later sends 1.
                                    m_bIsSetPrivacyFunction = m_s32PrivacyValue != 0;

                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    // The row holds the flag as XML boolean text; the adapter
                                    // reports changes to it back through the callback.
                                    structXmlParam.setXmlVal(XmlDevice.setBolValue(m_bIsSetPrivacyFunction));
                                    structXmlParam.setOptionName(getString(R.string.setting_privacy_function));
                                    structXmlParam.setLabel("Privacy");
                                    m_listXmlParam.add(structXmlParam);

                                    m_adapterXmlParam.notifyDataSetChanged();

                                    if (m_listXmlParam.size() < 1) {
                                        m_btnSave.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } else if (SET_LABEL.equals(strLabel)) {
                            if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                // The stored value is m_s32PrivacyValue as set in reqSetPrivacy,
                                // written as a decimal string.
                                MaDataBase maDataBase = new MaDataBase();
                                maDataBase.updateDevPrivacy(m_strDevId, m_s32PrivacyValue + "");
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // The Handler was built without a Looper, so it runs on the creating main thread after
        // onCreate returns. By then the views that changeState uses have been found.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView lvPrivacyFunction = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        lvPrivacyFunction.setAdapter(m_adapterXmlParam);
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int what, int position, String object) {
                switch (what) {
                    case 0:
                        // Case 0 is a change to the row's value. The row keeps the new text and
                        // the flag follows it, so Save sends the user's last choice.
                        m_listXmlParam.get(position).setXmlVal(object);
                        m_bIsSetPrivacyFunction = XmlDevice.getBolValue(object);
                        break;
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqSetPrivacy();
            }
        });

        // Called last because changeState needs m_ivLoading and m_btnSave, which are assigned
        // above.
        reqGetPrivacy();
    }

    @Override
    protected void onResume() {
        // Re-registers the handler each time the screen returns to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /** 获取隐私状态 */
    private void reqGetPrivacy() {
        // 开始进入加载状态
        changeState(START_LOAD);

        HashMap<String, String> hmPara = new HashMap<String, String>();
        // Each request carries the phone's device UUID as token, the logged-in account and the
        // target device id, each wrapped by setStrValue.
        hmPara.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        hmPara.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmPara.put("DevId", XmlDevice.setStrValue(m_strDevId));

        byte[] bSend = XmlDevice.setSimplePara("Pat", GET_LABEL, hmPara);
        NetManage.getSingleton().reqTap(bSend, 25);
    }

    /** 设置隐私状态 */
    private void reqSetPrivacy() {
        // 开始进入加载状态
        changeState(START_LOAD);

        // Maps the flag to 1 or 0. This is both the value sent and the value saved locally on
        // success.
        m_s32PrivacyValue = m_bIsSetPrivacyFunction ? 1 : 0;

        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        hmPara.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        hmPara.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmPara.put("Privacy", XmlDevice.setS32Value(m_s32PrivacyValue));

        byte[] bSend = XmlDevice.setSimplePara("Pat", SET_LABEL, hmPara);
        NetManage.getSingleton().reqTap(bSend, 32);
    }

    /** 改变加载状态：开始获取和参数控制时改变；改变保存和loading动画 */
    private static final int START_LOAD = 1; // 开始获取和参数控制时改变
    private static final int FINISH_LOAD = 2; // 结束获取和参数控制时改变

    /**
     * START_LOAD shows and runs the spinner and hides Save, so it cannot be pressed while a
     * request is pending. FINISH_LOAD reverses this, and any other value does nothing.
     */
    private void changeState(int type) {
        switch (type) {
            case START_LOAD: // 开始获取和参数控制时改变
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case FINISH_LOAD: // 结束请求的回调就改变
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
