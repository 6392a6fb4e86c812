/*
 * Home screen of an Android host with arm, stay and disarm buttons, each sending a one-key JSON
 * command through NetManage.reqDeviceJson. The device data comes from the intent, and without it
 * the screen closes at once. A request sets NetManage's device id and shows the wait dialog.
 * m_handler hides the dialog on any JSON reply and shows a success or failure toast when the Cmd
 * is one of the three sent.
 */
package com.activity.defense;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class MaAndroidHostHomeActivity extends Activity {

    private String m_strDevId; 															    // 设备ID
    private HashMap<String, Object> m_hmData;                                               // 设备数据
    private LoadingDialog m_dialogWait;													    // 等待框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host_home);
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListener);
        // A missing extra gives null, so finish is called and the return skips the rest of
        // onCreate. Otherwise m_strDevId comes from the DevId entry.
        m_hmData = (HashMap) getIntent().getSerializableExtra("IT_HMDATA");// 设备数据
        if (null == m_hmData) {
            finish();
            return;
        }
        m_strDevId = (String) m_hmData.get("DevId");
        m_dialogWait = new LoadingDialog(this);
        // 注册消息
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 单键撤布防
     */
    private void reqOneClickSetting(int cmd){
        // changeState(1) runs before sending, so NetManage's device id is set to m_strDevId before
        // the request goes out.
        changeState(1);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", cmd);
            byte[] bytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//其它=======================================================================================|

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_arm:// 布防
                    // Each button sends its own Cmd value, and the reply handler accepts the same
                    // three values.
                    reqOneClickSetting(112);
                    break;
                case R.id.ll_disarm:// 撤防
                    reqOneClickSetting(114);
                    break;
                case R.id.ll_stay:// 留守
                    reqOneClickSetting(113);
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // The dialog is hidden before parsing, so any message of this kind ends the
                    // wait, including one that fails to parse or carries another Cmd.
                    changeState(2);
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        switch (jsonObject.getInt("Cmd")) {
                            case 112:
                            case 113:
                            case 114:
                                // Ack 0 is success; any other value shows the failure toast.
                                if (0 == jsonObject.getInt("Ack")) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 1 sets NetManage's device id and shows the dialog, and 2 hides it; other values do nothing.
     */
    private void changeState(int nState){
        switch (nState) {
            case 0:break;
            case 1:
                NetManage.getSingleton().setDeviceId(m_strDevId);
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
        }
    }
}
