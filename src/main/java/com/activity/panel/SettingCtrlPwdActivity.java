/*
 * Shows the host's control passwords as a list, fetched page by page, and sends each edited
 * password back as soon as the editor returns it. reqData sends GetCtrlPwd from an offset.
 * m_handler appends the returned entries and asks for the next page at the current list size until
 * it reaches the reported total. onActivityResult updates the row and sends SetCtrlPwd for that
 * position. changeState and a one-shot 15-second timer share m_s32State: a request marks it busy,
 * a reply or the timeout marks it finished, and the timeout shows a failure toast only if no reply
 * came first.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 操作密码界面
 */
public class SettingCtrlPwdActivity extends MaBaseActivity {

    private AdapterXmlParam m_adapterSimpleXml;
    private List<StructXmlParam> m_listXmlParam;
    private TimerTask m_task;
    private Timer m_timer;
    private String m_thirdLabelSet = "SetCtrlPwd";
    private String m_thirdLabelGet = "GetCtrlPwd";
    /**
     * Only its total is used, and it is taken from each GetCtrlPwd reply.
     */
    private StructMuxList m_stMuxList;
    private AnimationDrawable m_loadAnim;
    private ImageView m_loadingView;
    private int m_s32State;// 状态值：1代表请求，2代表结束
    /**
     * This is the offset of the GetCtrlPwd request in flight. A value of 0 means the reply starts
     * a fresh list.
     */
    private int m_s32ReqOffset;
    private int m_s32DevType;
    private String m_strDevId;
    private long m_s64DevType;

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument st = (StructDocument) msg.obj;
                    Document doc = st.getDocument();
                    String[] arrayLabels = st.getArrayLabels();
                    String label3 = arrayLabels[arrayLabels.length - 1];

                    if (m_thirdLabelGet.equals(label3)) {
                        // Loading ends before any follow-up page request, so reqData can start it
                        // again with a new timer.
                        changeState(2);
                        // 刷新列表
                        boolean bIsSuccess = XmlDevice.parseReqIsSuccess(doc, arrayLabels);
                        if (bIsSuccess) {
                            // The list is rebuilt from the first part and extended by later parts.
                            if (m_s32ReqOffset == 0) {
                                m_listXmlParam.clear();
                            }
                            HashMap<String, Object> hashMap = XmlDevice.parseLnListLabel(doc, arrayLabels);
                            if (hashMap.containsKey("Ln") && hashMap.get("Ln") != null) {
                                List<HashMap<String, String>> listItems = (List<HashMap<String, String>>) hashMap.get("Ln");
                                // Total is the host's full count and can be larger than one page.
                                m_stMuxList.setTotal(XmlDevice.getS32Value((String) hashMap.get("Total")));
                                int m_s32ListSize = listItems.size();
                                for (int i = 0; i < m_s32ListSize; i++) {
                                    HashMap<String, String> map = listItems.get(i);
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setXmlVal(map.get("Pwd"));

                                    // Captions number rows from 1 by their place in the whole
                                    // list, so page two continues where page one ended.
                                    structXmlParam.setOptionName(getString(R.string.all_psw) + " " + (m_listXmlParam.size() + 1));
                                    structXmlParam.setLabel("Pwd");
                                    m_listXmlParam.add(structXmlParam);
                                }
                                m_adapterSimpleXml.notifyDataSetChanged();

                                // Example with a total of 10 and pages of 4: after the first reply
                                // the list has 4 rows, so the next request uses offset 4, then
                                // offset 8. After the last 2 rows the size equals 10 and paging
                                // stops.
                                if (m_listXmlParam.size() < m_stMuxList.getTotal()) {
                                    reqData(m_listXmlParam.size());
                                }

                            } else {
                                LogUtil.d("Ln is null !");
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if (m_thirdLabelSet.equals(label3)) {
                        // The reply to a single password write only ends loading and shows the
                        // result.
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, arrayLabels);
                    }
                    break;
                // Message 12287 is the timeout posted by the timer, and it counts only while a
                // request is still pending.
                case 12287:
                    if (m_s32State == 1) {
                        changeState(2);
                        ToastUtil.showTips(R.string.all_ctrl_fail);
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
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_ctrl_pwd);
        NetManage.getSingleton().registerHandler(m_handler);

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        ListView lv = (ListView) findViewById(R.id.lv_setting_system);
        // This value is read from the IT_DATA_KEY extra and passed to the editor as TYPE.
        m_s32DevType = getIntent().getIntExtra("IT_DATA_KEY", 0);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_stMuxList = new StructMuxList();
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        lv.setAdapter(m_adapterSimpleXml);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                    Intent intent = new Intent(SettingCtrlPwdActivity.this, MaEditParaActivity.class);
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    intent.putExtra("TYPE", m_s32DevType);
                    // The row position is the request code, and onActivityResult also sends it as
                    // the Pos of the write.
                    startActivityForResult(intent, position);
                }
            }
        });
        reqData(0);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqData(int m_s32ReqPos) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The offset is recorded so the reply handler knows whether to clear the list.
        m_s32ReqOffset = m_s32ReqPos;
        hashMap.put("Offset", XmlDevice.setS32Value(m_s32ReqPos));
        // The label array sets the order of fields in the request.
        byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, hashMap, new String[] { "Total", "Offset", "Ln" });
        NetManage.getSingleton().reqTap(bReq, 41222);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String passwd = bundle.getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(passwd);
            m_adapterSimpleXml.notifyDataSetChanged();

            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The row index doubles as the password's position on the host, so rows must stay in
            // the order the pages returned them.
            hashMap.put("Pos", XmlDevice.setS32Value(requestCode));
            hashMap.put("Pwd", passwd);
            // The write does not enter the busy state, so no timeout applies to it; its reply
            // still runs changeState(2).
            byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, hashMap, new String[] { "Pos", "Pwd" });
            NetManage.getSingleton().reqTap(bReq, 41222);
        }
    }

    private void changeState(int state) {
        switch (state) {
            case 0:
                break;
            case 1:
                // If already busy, return, so a second timer is not started over the running one.
                if (m_s32State == 1) {
                    return;
                }
                m_s32State = 1;
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                startTimer();
                break;
            case 2:
                // Finished: the animation stops and the pending timeout is cancelled.
                m_s32State = 2;
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                stopTimer();
                break;

            default:
                break;
        }
    }

    private void stopTimer() {
        if (m_timer != null) {
            // Both are set to null so a cancelled timer is never reused; startTimer always creates
            // a new one.
            m_timer.cancel();
            m_timer = null;
        }

        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
    }

    private void startTimer() {
        m_timer = new Timer();
        // This runs on the Timer's thread, so it only posts a message and leaves the UI work to
        // m_handler.
        m_task = new TimerTask() {
            @Override
            public void run() {
                if (m_s32State == 1) {
                    m_handler.sendEmptyMessage(12287);
                }
            }
        };
        // The task is one-shot: it fires once after 15000 ms and does not repeat.
        m_timer.schedule(m_task, 15000);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timeout so no message is posted after the screen is gone.
        stopTimer();
        super.onDestroy();
    }

}
