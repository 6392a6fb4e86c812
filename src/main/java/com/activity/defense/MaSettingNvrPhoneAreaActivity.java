/*
 * Shows and saves the operating area of one phone-number entry on a device. A spinner lists the
 * phone entries, and each selection sends GetOptArea for that entry's zero-based index. The reply
 * handler passes the returned OptArea value to showArea. The save button sends SetOptArea with the
 * same type and index, plus the value from getAreaDate. Replies come back through a handler
 * registered with the NetManage singleton and are matched by the last label of the reply.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 
 * Nvr 设置电话号码的操作防区；
 *
 */
public class MaSettingNvrPhoneAreaActivity extends MaSettingNvrAreaActivity {
    
    
    /**
     * The command name is the last entry of the reply's label array. Every message of this kind
     * calls changeState(2) before that name is checked, so even a reply for another command
     * reaches it.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 4660:
                StructDocument cStructDocument = (StructDocument) msg.obj;
                Document xmlDoc = cStructDocument.getDocument();
                String[] arr = cStructDocument.getArrayLabels();
                String cmdFlag = arr[arr.length - 1];
                changeState(2);
                if ("GetOptArea".equals(cmdFlag)) { // 请求参数
                    if (XmlDevice.parseReqIsSuccess(xmlDoc, arr)) {
                        HashMap<String, String> xmlContentThirds = XmlDevice.parseThird(xmlDoc);
                        // OptArea is read from the third-level content of the reply and converted
                        // to an int before showArea receives it.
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
        // The handler is registered here and again in every onResume, so replies are routed to
        // this activity whenever it returns to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> para = new HashMap<>();
                para.put("Type", XmlDevice.setS32Value(AREA_TYPE_PHONE));
                // The spinner position is the index that is sent; the entry labelled with 3 sits
                // at position 2, so Index is 2.
                para.put("Index", XmlDevice.setS32Value(m_spinner.getSelectedItemPosition()));
                para.put("OptArea", XmlDevice.setS32Value(getAreaDate())); 
                byte[] xmlSend = XmlDevice.setSimplePara(m_strDevId, "Home", "SetOptArea", para);
                NetManage.getSingleton().reqTap(xmlSend, 41222); 
                changeState(1);
            }
        });
        
        setSpinnerName(R.string.setting_phone_number);
        List<String> data = new ArrayList<>();
        // Adds one entry per phone slot, AREA_SUM_PHONE in all, labelled from 1 while their
        // positions start at 0.
        for (int i = 0; i < AREA_SUM_PHONE; i++) {
            data.add(getString(R.string.setting_phone_number) + " " + (i + 1));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner.setAdapter(dataAdapter);
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reqData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The listener is attached before this call, so selecting the first entry reaches reqData
        // through onItemSelected, and the area for index 0 is requested.
        m_spinner.setSelection(0);
    }

    
    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /** 请求参数 */
    private void reqData(int pos) {
        // Only the type and index are sent; the area itself arrives later in the GetOptArea reply
        // handled by m_handler.
        HashMap<String, String> para = new HashMap<>();
        para.put("Type", XmlDevice.setS32Value(AREA_TYPE_PHONE));
        para.put("Index", XmlDevice.setS32Value(pos));
        byte[] xmlSend = XmlDevice.setSimplePara(m_strDevId, "Home", "GetOptArea", para);
        NetManage.getSingleton().reqTap(xmlSend, 41222);
        changeState(1);
    }
    
    
}
