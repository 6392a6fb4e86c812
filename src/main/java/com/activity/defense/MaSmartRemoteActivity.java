/*
 * Main smart-remote screen for one host device. On creation it sends a device-list request through
 * the shared network manager, and the replies come back as messages on m_handler. The handler
 * parses JSON replies addressed to this host. It either shows a toast with a control result or
 * sorts the first device's endpoints, by their app value, into the remote channel, the switch list
 * and the metering channel. Each image button then opens the sub-screen for its channel, passing
 * the host id and the channel id or the switch list. A tap does nothing until a list reply has
 * filled that channel.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bean.RspDefInfo;
import com.bean.RspDevLstInfo;
import com.bean.RspInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//智能遥控
public class MaSmartRemoteActivity extends MaBaseActivity {
    private String m_strDevId;                      //主机设备id
    private LoadingDialog m_loadingDialog;          //进度条
    /**
     * Set from the endpoint whose app value is 2560 in a list reply; it stays null until then,
     * which keeps the remote button inert.
     */
    private RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean m_epRemoteDev;          //遥控器通道
    /**
     * Rebuilt on each list reply from endpoints whose app value is 512, and handed whole to the
     * switch screen.
     */
    private ArrayList<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean>  m_listSwitchDevs;            //无线开关设备
    /**
     * Set from the endpoint whose app value is 2561 in a list reply; while it is null or has an
     * empty id, the metering button does nothing.
     */
    private RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean m_epCalculateDev;       //电流计量通道

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Each branch that opens a channel screen reuses this intent with the host id as
            // IT_DEV_ID; the AP branch builds its own intent without it.
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_strDevId);
            switch(v.getId())
            {
                case R.id.btn_right: //AP配网
                {
                    startActivity(new Intent(MaSmartRemoteActivity.this, MaApConfigActivity.class));
                }
                break;
                case R.id.ibtn_remote: //无线遥控
                {
                    if ((m_epRemoteDev == null) || (TextUtils.isEmpty(m_epRemoteDev.getId())))
                    {
                        return;
                    }
                    intent.putExtra("SUB_DEV_ID", m_epRemoteDev.getId());
                    intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteSubRemoteActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.ibtn_switch: //无线开关
                {
                    if ((m_listSwitchDevs == null) || (m_listSwitchDevs.size() == 0))
                    {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The ArrayList goes in as a Serializable, so the switch screen receives every
                    // 512 endpoint under SUB_DEVS.
                    bundle.putSerializable("SUB_DEVS", m_listSwitchDevs);
                    intent.putExtras(bundle);
                    intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteSubSwitchActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.ibtn_calculate: //计量设备
                {
                    if ((m_epCalculateDev == null) || (TextUtils.isEmpty(m_epCalculateDev.getId())))
                    {
                        return;
                    }
                    intent.putExtra("SUB_DEV_ID", m_epCalculateDev.getId());
                    intent.setClass(MaSmartRemoteActivity.this, MaSmartRemoteMeteringActivity.class);
                    startActivity(intent);
                }
                break;
                default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote);

        setBackButton();
        setTitle(R.string.all_smart_remote);
        // Routes network replies to m_handler, which must be in place before getDevList sends its
        // request.
        NetManage.getSingleton().registerHandler(m_handler);

        //AP配网
        Button btn = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        // The shared right-hand title button is made visible here and used as the AP entry.
        btn.setVisibility(View.VISIBLE);
        btn.setText("AP");

        m_loadingDialog = new LoadingDialog(this);
        //编号
        HashMap hashMap = (HashMap)getIntent().getSerializableExtra("IT_HMDATA");
        // Requires the launching intent to carry a HashMap under IT_HMDATA with the host id under
        // DevId; without that extra, getSerializableExtra returns null and this line throws.
        m_strDevId = (String)hashMap.get("DevId");
        // Created before getDevList because the handler clears this list when the reply arrives.
        m_listSwitchDevs = new ArrayList<>();
        ViewUtil.setViewListener(this, R.id.ibtn_remote, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_switch, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_calculate, m_onClickListener);
        // Called last, after the dialog and host id exist, since it shows the dialog and puts the
        // id in the request.
        getDevList();
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Only what 4661 is parsed; every other message falls through to return false.
            switch(msg.what)
            {
                case 4661:{
                    //跟新界面
                    if(m_loadingDialog.isShowing()){
                        m_loadingDialog.cancel();
                    }
                    String strRsp = (String) msg.obj;
                    try {
                        // This first parse reads only the id and type; the same string is parsed
                        // again into a class that matches the type.
                        RspInfo rsp = JsonUtil.stringToClass(strRsp, RspInfo.class);
                        LogUtil.d("rsp=" + rsp.getId());
                        if (m_strDevId.equals(rsp.getId())) //是否是要解析的消息
                        {
                            // Only the first Data entry is examined; an empty list throws and is
                            // caught below.
                            RspInfo.Data data = rsp.getData().get(0);
                            long s64Type = data.getType();
                            LogUtil.d("s64Type"+s64Type);
                            if (s64Type == 0x80000000L)//控制
                            {
                                RspDefInfo rspDef = JsonUtil.stringToClass(strRsp, RspDefInfo.class);
                                RspDefInfo.DataBean dataBean = rspDef.getData().get(0);
                                // A status of 0 shows the success tip, and any other value shows
                                // the failure tip.
                                if(dataBean.getRspDef().getStatus() == 0)
                                {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }else{
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }

                            }else if(s64Type == 0x82020004L)// 列表
                            {
                                RspDevLstInfo info = JsonUtil.stringToClass(strRsp, RspDevLstInfo.class);
                                // Clearing first keeps repeated list replies from duplicating
                                // switches; the remote and metering fields are only overwritten
                                // when the reply has such an endpoint.
                                m_listSwitchDevs.clear();
                                RspDevLstInfo.DataBean devLstData = info.getData().get(0);
                                List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean> devs = devLstData.getRspDevLst().getDevs();
                                // Only the first device's endpoints are scanned.
                                List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> eps = devs.get(0).getEps();
                                LogUtil.d("size="+eps.size());
                                for(int i = 0; i < eps.size(); i++) {
                                    RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean epBean = eps.get(i);
                                    LogUtil.d("id="+epBean.getId());
                                    int app = epBean.getApp();
                                    // For example, endpoints with apps 512, 512 and 2560 give a
                                    // two-item switch list and set the remote channel; if two
                                    // endpoints have 2560, the later one wins.
                                    switch (app)
                                    {
                                        case 512:
                                            m_listSwitchDevs.add(epBean);
                                            LogUtil.d("512 id=" + epBean.getId());
                                            break;
                                        case 2560:
                                            m_epRemoteDev = epBean;
                                            LogUtil.d("2560 id=" + m_epRemoteDev.getId());
                                            break;
                                        case 2561:
                                            m_epCalculateDev = epBean;
                                            LogUtil.d("2561 id=" + m_epCalculateDev.getId());
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            }else {
                                LogUtil.d("s64Type="+s64Type);
                            }
                        }else{
                            LogUtil.d("Id="+rsp.getId());
                        }
                    } catch (Exception e) {
                        // A malformed reply is logged here, and only the changes made before the
                        // failure remain.
                        e.printStackTrace();
                    }
                }
                // Returns false in both paths, so the message is never reported as handled.
                return false;
            }
            return false;
        }
    });

    /**
     * Sends {"Id": host, "Data": [{"Type": ..., "CmdDevLst": host}]} as bytes and shows the
     * loading dialog, which the next 4661 message dismisses.
     */
    private void getDevList()
    {
        m_loadingDialog.show();
        try
        {
            JSONObject object = new JSONObject();
            object.put("Id", m_strDevId);
            JSONArray array = new JSONArray();
            JSONObject jsonData = new JSONObject();
            // 33685508 is 0x02020004; its reply, type 0x82020004, comes on m_handler.
            jsonData.put("Type", 33685508);
            jsonData.put("CmdDevLst", m_strDevId);
            array.put(jsonData);
            object.put("Data", array);
            // On Android, getBytes without an argument encodes as UTF-8.
            byte[] buf = object.toString().getBytes();

            //获取设备列表指令
            NetManage.getSingleton().reqJson(buf);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // cancelled first.
        if(m_loadingDialog.isShowing()){
            m_loadingDialog.cancel();
        }
        super.onDestroy();
    }
}
