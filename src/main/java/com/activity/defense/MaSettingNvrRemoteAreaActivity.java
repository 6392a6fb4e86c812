/*
 * Shows and saves the operating area of a single remote control, chosen by a number passed in the
 * intent. There is no spinner: the remote's index is worked out once in onCreate and used for both
 * the GetOptArea request and the SetOptArea save. Replies reach a handler registered with the
 * NetManage singleton, which tells the two commands apart by the last label of the reply. Each
 * GetOptArea result is passed to showArea, and the save sends the value from getAreaDate.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 
 * Nvr 设置遥控器的操作防区；
 * 
 */
public class MaSettingNvrRemoteAreaActivity extends MaSettingNvrAreaActivity {

    /**
     * Zero-based remote index taken from the intent. It is fixed for the life of the activity and
     * sent as Index in both requests.
     */
    private int m_s32Index;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 4660:
                StructDocument cStructDocument = (StructDocument) msg.obj;
                Document xmlDoc = cStructDocument.getDocument();
                String[] arr = cStructDocument.getArrayLabels();
                String cmdFlag = arr[arr.length - 1];
                // Runs for any reply of this kind before the command name is compared, so an
                // unmatched command still reaches changeState(2).
                changeState(2);
                if ("GetOptArea".equals(cmdFlag)) { // 请求参数
                    if (XmlDevice.parseReqIsSuccess(xmlDoc, arr)) {
                        HashMap<String, String> xmlContentThirds = XmlDevice.parseThird(xmlDoc);
                        showArea(XmlDevice.getS32Value(xmlContentThirds.get("OptArea")));
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }

                } else if ("SetOptArea".equals(cmdFlag)) { // 设置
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
        setTitle(R.string.setting_area);
        NetManage.getSingleton().registerHandler(m_handler);

        // An IT_DATA_KEY of 141 gives index 0, and 145 gives 4. A missing extra defaults to 0,
        // which gives -141 and takes the failure branch below.
        m_s32Index = m_intent.getIntExtra("IT_DATA_KEY", 0) - 141;
        if (m_s32Index < 0) {
            ToastUtil.showTips(R.string.all_ctrl_fail);
            // Returns right after finish so no listener is attached and no request goes out for an
            // invalid index.
            finish();
            return;
        }
        // 隐藏spinner
        findViewById(R.id.ll_spinner).setVisibility(View.GONE);

        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> para = new HashMap<>();
                para.put("Type", XmlDevice.setS32Value(AREA_TYPE_REMOTE));
                // Saves for the index fixed at startup, not for a user choice.
                para.put("Index", XmlDevice.setS32Value(m_s32Index));
                para.put("OptArea", XmlDevice.setS32Value(getAreaDate()));
                byte[] xmlSend = XmlDevice.setSimplePara(m_strDevId, "Home", "SetOptArea", para);
                NetManage.getSingleton().reqTap(xmlSend, 41222);
                changeState(1);
            }
        });

        // Loads the current area at once, because no spinner selection will trigger a request
        // here.
        reqData(m_s32Index);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /** 请求参数 */
    private void reqData(int pos) {
        HashMap<String, String> para = new HashMap<>();
        para.put("Type", XmlDevice.setS32Value(AREA_TYPE_REMOTE));
        para.put("Index", XmlDevice.setS32Value(pos));
        byte[] xmlSend = XmlDevice.setSimplePara(m_strDevId, "Home", "GetOptArea", para);
        NetManage.getSingleton().reqTap(xmlSend, 41222);
        changeState(1);
    }

}
