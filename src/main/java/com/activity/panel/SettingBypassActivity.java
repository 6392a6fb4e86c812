/*
 * Shows the bypass state of each zone of a device, loaded in pages by onLoad and toggled one zone
 * at a time with "SetByWay". onLoad sends each page request at an offset equal to the number of
 * raw entries stored so far. processXmlGetData parses each reply, appends integer values to
 * m_listByway and raw strings to m_stMuxData, and sets the list to FINISH or FINISH_ALL. The
 * adapter's callback sends SetByWay for a position; on success, the handler flips that position's
 * checked state. m_bIsEx is set false in onCreate, so the GetByWay path is the one taken.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseActivity;
import com.adapter.MaSettingZoneBypassAdapter;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingBypassActivity extends MaBaseActivity implements
        PullAbleLoadMoreListView.OnLoadListener {

    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    // true->CGI_REQ_SETTING_BYWAY_EX; false->CGI_REQ_SETTING_BYWAY
    private boolean m_bIsEx;
    private PullAbleLoadMoreListView m_lvZoneBypass;
    private MaSettingZoneBypassAdapter m_zoneBypassAdapter;
    /**
     * Passed to the adapter at creation and appended to in processXmlGetData; each entry holds one
     * zone's bypass value.
     */
    private List<Integer> m_listByway;
    private List<String> m_listName;
    /**
     * Holds the raw strings of every page received; its size is the offset for the next page
     * request.
     */
    private StructMuxList m_stMuxData;
    private String m_strDevId;
    private boolean m_bIsLoading;
    /**
     * False until onLoad first sends a request. This lets the first pull fetch data even though
     * Total starts unset; onCreate itself sends no list request.
     */
    private boolean m_bIsFirstLoad;
    private long m_s64DevType;
    /**
     * Set once in onCreate and used both to build page requests and to recognise their replies.
     */
    private String GET_LABLE;// 获得旁路对应的操作节点
    private LinearLayout m_layoutPullHeadView;
    private String[] m_arrayLabel;


    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrLabel = stDocument.getArrayLabels();
                    String strReqCallBackType = arrLabel[arrLabel.length - 1];
                    if (strReqCallBackType.equals(GET_LABLE)) {
                        processXmlGetData(document);
                    } else if (strReqCallBackType.equals("SetByWay")) {
                        // Any SetByWay reply stops the spinner that the callback started, whether
                        // the request succeeded or not.
                        changeState(0);
                        boolean bIsResultSuccess = XmlDevice.parseReqIsSuccess(document, arrLabel);
                        if (bIsResultSuccess) {
                            HashMap<String, String> map = XmlDevice.parseThird(document);
                            // The reply's Pos names the zone that was changed; without it, nothing
                            // is toggled.
                            if(map.containsKey("Pos") && map.get("Pos") != null) {
                                int iPos = XmlDevice.getS32Value(map.get("Pos"));
                                // Bit value 4 marks a zone as selected. For example, a value of 5
                                // gives 5 & 4 = 4, so the zone is selected and is updated to
                                // unselected.
                                boolean isSel = (m_zoneBypassAdapter.getList().get(iPos) & 4) == 4;
                                m_zoneBypassAdapter.updateCheckStatus(iPos, !isSel);
                                m_zoneBypassAdapter.notifyDataSetChanged();
                            }
                        }else{
                            ToastUtil.showTips(R.string.all_ctrl_fail);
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
        setTitle(R.string.setting_bypass_ctrl_zone_bypass);
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);
        m_stMuxData = new StructMuxList();
        m_listByway = new ArrayList<>();
        m_listName = new ArrayList<>();
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

        m_layoutPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
        View headView = LayoutInflater.from(this).inflate(
                R.layout.item_setting_bypass_head, null);
        m_layoutPullHeadView.addView(headView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(0);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView
                .getBackground();

        // Because m_bIsEx is false here, the GetByWayEx label and the name column are not used.
        m_bIsEx = false;
        if (m_bIsEx) {
            GET_LABLE = "GetByWayEx";
            headView.findViewById(R.id.ll_log_name).setVisibility(View.VISIBLE);
        } else GET_LABLE = "GetByWay";

        m_lvZoneBypass = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);

        // The label array is passed with each page request's map.
        m_arrayLabel = getResources().getStringArray(R.array.GetByWay);
        m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(this, m_listByway, m_listName, m_bIsEx);
        m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);
        m_lvZoneBypass.setOnLoadListener(this);
        m_zoneBypassAdapter.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int Action, int s32Position, String strEnable) {
                // Only action 0 sends a SetByWay request; other actions from the adapter are
                // ignored.
                if (Action == 0) {
                    byte[] byteSend = XmlDevice.setByway(m_strDevId, s32Position, strEnable);
                    NetManage.getSingleton().reqTap(byteSend,
                            41222);
                    changeState(1);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 修改页面状态
     *  0: 结束读取状态
     *  1: 读取中状态
     */
    private void changeState(int iState){
        switch (iState){
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoad(PullAbleLoadMoreListView lv) {
        int iMuxOffset = m_stMuxData.getStringData().size();
        // After the first request, a pull sends nothing while a page is pending (LOADING) or once
        // stored entries reach Total (FINISH). For example, 32 stored with Total 32 shows FINISH.
        if (m_bIsFirstLoad && (m_bIsLoading || iMuxOffset >= m_stMuxData.getTotal())) {
            if (m_bIsLoading) {
                m_lvZoneBypass.changeState(PullAbleLoadMoreListView.LOADING);
            } else {
                m_lvZoneBypass.changeState(PullAbleLoadMoreListView.FINISH);
                m_bIsLoading = false;
            }
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Only Offset carries a value; Total and Ln are named with null so the reply returns them.
        map.put("Total", null);
        map.put("Offset", XmlDevice.setS32Value(iMuxOffset));
        map.put("Ln", null);
        byte[] byteSend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", GET_LABLE, map, m_arrayLabel);
        NetManage.getSingleton().reqTap(byteSend, 41222);
        // m_bIsFirstLoad is set here so later pulls are checked against the pending flag and
        // Total.
        m_bIsLoading = true;
        m_bIsFirstLoad = true;
    }

    private void processXmlGetData(Document document){
        StructMuxList mxMuxList;

        // The Ex parser also returns names, which are read only in the Ex branch below.
        if (m_bIsEx) {
            mxMuxList = XmlDevice.parseListDataThirdLabelEx(document,
                    "Host", GET_LABLE);
        } else {
            mxMuxList = XmlDevice.parseListDataThirdLabel(document,
                    "Host", GET_LABLE);
        }
        // A reply that cannot be parsed ends loading for the list without changing stored data.
        if(mxMuxList == null){
            m_lvZoneBypass.finishAllLoading();
            return;
        }
        if (mxMuxList.getStringData() != null) {
            List<String> listByway = mxMuxList.getStringData();
            List<String> listName = mxMuxList.getStringName();
            for (int i = 0; i < listByway.size(); i++) {
                // An entry that fails to convert is skipped here but is still added to m_stMuxData
                // below, which sets the next offset.
                try {
                    int iByway = XmlDevice.getS32Value(listByway.get(i));
                    m_listByway.add(iByway);
                    if (m_bIsEx) {
                        String strName = XmlDevice.getStrValue(listName.get(i));
                        m_listName.add(strName);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (mxMuxList.getStringData() != null) {
            m_stMuxData.getStringData().addAll(mxMuxList.getStringData());
        }
        // Total and offset come from the latest reply and decide the FINISH_ALL check and later
        // pulls.
        m_stMuxData.setTotal(mxMuxList.getTotal());
        m_stMuxData.setOffset(mxMuxList.getOffset());

        // Clearing the flag lets the next onLoad send a request for the following page.
        m_bIsLoading = false;
        m_lvZoneBypass.changeState(PullAbleLoadMoreListView.FINISH);
        m_zoneBypassAdapter.notifyDataSetChanged();
        // Reaching Total moves the list from the FINISH set above to FINISH_ALL.
        if (m_stMuxData.getTotal() <= m_stMuxData.getStringData().size()) {
            m_lvZoneBypass.changeState(PullAbleLoadMoreListView.FINISH_ALL);
        }
    }

}
