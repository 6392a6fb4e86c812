/*
 * Lists the alarm event types a device reports, fetched in pages with "GetEvents" requests and
 * shown as named rows. onCreate asks for the first page at offset 0. The handler appends each page
 * to m_stAlarmEventTypes and requests further pages on its own while the device signals more and
 * fewer than six follow-ups have been sent. It then rebuilds m_listEventNames and m_listEvent from
 * the whole stored list. onLoad sends another page on a pull once loading has stopped and the
 * stored count is below Total; both paths share m_bIsLoading and m_reqCnt.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingListString;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {

    private AdapterSimpleEdit m_simpleTextAdapter;
    private PullAbleLoadMoreListView m_lvAlarmEvents;
    private List<StructEditItem> m_listEvent;

    private String m_strDevId;
    private long m_s64DevType;
    /**
     * Counts automatic follow-up requests in the current round; onLoad resets it to 0 to start a
     * new round.
     */
    private int m_reqCnt;
    /**
     * True from sending a page request until the handler rebuilds the rows; while set, onLoad only
     * shows LOADING.
     */
    private boolean m_bIsLoading;
    /**
     * Accumulates the raw event codes of all pages, plus the offset, total and continue flag of
     * the latest reply.
     */
    private StructSettingListString m_stAlarmEventTypes;
    private List<String> m_listEventNames;

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrLabel = stDocument.getArrayLabels();
                    String strReqCallBackType = arrLabel[arrLabel.length - 1];

                    //获取事件列表
                    if (strReqCallBackType.equals("GetEvents")) {
                        StructSettingListString stAlarmEventTypes = XmlDevice.parseGetListType(stDocument.getDocument(), "GetEvents");
                        // A reply that cannot be parsed puts the list straight into FINISH_ALL.
                        if (stAlarmEventTypes == null) {
                            m_lvAlarmEvents.changeState(PullAbleLoadMoreListView.FINISH_ALL);
                            return false;
                        }
                        //继续获取event list
                        if (stAlarmEventTypes.isM_bReqContinue() && m_stAlarmEventTypes.getList().size() > stAlarmEventTypes.getOffset()) {
                            byte[] byteSend = XmlDevice.getList(m_strDevId, stAlarmEventTypes.getOffset(), "GetEvents");
                            NetManage.getSingleton().reqTap(byteSend, 41222);
                            return false;
                        }
                        m_simpleTextAdapter.notifyDataSetChanged();
                        // The page is appended and the paging fields are copied, so onLoad and the
                        // FINISH_ALL check see the latest offset and total.
                        m_stAlarmEventTypes.getList().addAll(stAlarmEventTypes.getList());
                        m_stAlarmEventTypes.setM_bReqContinue(stAlarmEventTypes.isM_bReqContinue());
                        m_stAlarmEventTypes.setOffset(stAlarmEventTypes.getOffset());
                        m_stAlarmEventTypes.setTotal(stAlarmEventTypes.getTotal());
                        // m_reqCnt values 0 through 5 allow six automatic follow-ups. After that,
                        // or when the device stops signalling more, the rows are rebuilt from what
                        // is stored.
                        if (((m_reqCnt < 6) && stAlarmEventTypes.isM_bReqContinue())) {
                            byte[] byteSend = XmlDevice.getList(m_strDevId, stAlarmEventTypes.getOffset(), "GetEvents");
                            NetManage.getSingleton().reqTap(byteSend, 41222);
                            m_reqCnt++;
                            m_bIsLoading = true;
                        } else {
                            // names are rebuilt from the whole event list
                            m_listEventNames.clear();
                            // Each code is mapped through AlarmUtil.getAlarmString. A null code, a
                            // null mapping or an exception falls back to the raw code, so names
                            // keep the same length and order as the stored codes.
                            for (int i = 0; i < m_stAlarmEventTypes.getList().size(); i++) {
                                String strEvent = m_stAlarmEventTypes.getList().get(i);
                                try{
                                    if ((strEvent == null || AlarmUtil.getAlarmString(strEvent) == null))
                                        m_listEventNames.add(strEvent);
                                    else m_listEventNames.add(AlarmUtil.getAlarmString(strEvent));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    m_listEventNames.add(strEvent);
                                }

                            }
                            m_listEvent.clear();
                            for (int i = 0; i < m_listEventNames.size(); i++) {
                                // Type 9 is the only type the click listener opens, and every row
                                // built here has it.
                                m_listEvent.add(new StructEditItem(m_listEventNames.get(i), "", 9));
                            }
                            m_simpleTextAdapter.notifyDataSetChanged();
                            m_lvAlarmEvents.changeState(PullAbleLoadMoreListView.FINISH);
                            m_bIsLoading = false;
                            // Once Total entries are stored, the list moves to FINISH_ALL and
                            // later pulls send no further requests.
                            if (m_stAlarmEventTypes.getTotal() == m_stAlarmEventTypes.getList().size())
                                m_lvAlarmEvents.changeState(PullAbleLoadMoreListView.FINISH_ALL);
                        }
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
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.alarm_system);
        NetManage.getSingleton().registerHandler(m_handler);
        Intent intent = getIntent();
        // The device id is sent with every GetEvents request and passed on to the detail screen.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_lvAlarmEvents = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        m_lvAlarmEvents.setOnLoadListener(this);

        m_listEvent = new ArrayList<>();
        m_simpleTextAdapter = new AdapterSimpleEdit(SettingAlarmInfoActivity.this, m_listEvent);
        m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);

        m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_listEvent.get(position).getType() == 9) {
                    Intent intent = new Intent(SettingAlarmInfoActivity.this, SettingSingleAlarmInfoActivity.class);
                    intent.putExtra("TITLE", m_listEvent.get(position).getTitle());
                    // The code is read at the row's position in the raw list; this works because
                    // the rows were built one-to-one in the same order.
                    intent.putExtra("CID", m_stAlarmEventTypes.getList().get(position));
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // The first page starts at offset 0; m_bIsLoading set below keeps onLoad from sending a
        // duplicate request.
        byte[] byteSend = XmlDevice.getList(m_strDevId, 0, "GetEvents");
        NetManage.getSingleton().reqTap(byteSend, 41222);
        m_stAlarmEventTypes = new StructSettingListString();
        m_listEventNames = new ArrayList<>();
        m_bIsLoading = true;
        m_reqCnt = 0;

    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 监听底部是否需要加载
     */
    @Override
    public void onLoad(PullAbleLoadMoreListView lv) {
        // A new page is requested only when nothing is pending, fewer entries are stored than
        // Total, and the last reply signalled more. Otherwise the list shows LOADING or FINISH.
        if (!m_bIsLoading && m_stAlarmEventTypes.getList().size() < m_stAlarmEventTypes.getTotal() && m_stAlarmEventTypes.isM_bReqContinue()) {
            //请求下一页
            byte[] byteSend = XmlDevice.getList(m_strDevId, m_stAlarmEventTypes.getOffset(), "GetEvents");
            NetManage.getSingleton().reqTap(byteSend, 41222);
            m_bIsLoading = true;
            // Resetting m_reqCnt allows up to six automatic follow-ups after this pull.
            m_reqCnt = 0;
        } else if (m_bIsLoading) {
            m_lvAlarmEvents.changeState(PullAbleLoadMoreListView.LOADING);
        } else {
            m_lvAlarmEvents.changeState(PullAbleLoadMoreListView.FINISH);
            m_bIsLoading = false;
        }

    }

}
