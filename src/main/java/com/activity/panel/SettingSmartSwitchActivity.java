/*
 * Shows the device's wireless switches in a paged list and lets the user toggle each one or open
 * it for editing. Pages of switch entries come from GetSwitchInfo requests sent in onLoad.
 * m_handler passes each reply to processGetSwitchInfo, which appends the raw entries to
 * m_stMutlHashMapList and adds a row only for entries that have a Status, recording in
 * m_listEntryIndex which entry each row came from. Toggling a row sends OpSwitch and refuses
 * further toggles until the reply or a two-second timer clears m_bIsSetting. Edits made in
 * SettingSingleSwitchActivity come back through onActivityResult and replace the stored entry and
 * its row.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;
import com.view.LoadingDialog;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 无线开关
 */
public class SettingSmartSwitchActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
    private PullAbleLoadMoreListView m_lvList;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * Every raw entry received so far, in device order and including entries that have no row,
     * plus the total and offset from the latest reply; its size is the offset for the next page
     * request.
     */
    private StructMutilList m_stMutlHashMapList;
    /**
     * For each shown row, the index of its raw entry in m_stMutlHashMapList (the switch's position
     * on the device); entries without a Status get no row.
     */
    private List<Integer> m_listEntryIndex;
    private String m_strDevId;
    private LoadingDialog m_dialogWait;
    /**
     * One-based number used in default row names; it counts shown rows across all pages, so the
     * third shown switch is named with 3.
     */
    private int m_s32CurrentPosition;
    /**
     * Entry index of the switch most recently toggled, sent as Pos in OpSwitch.
     */
    private int m_s32Position;
    /**
     * True from sending OpSwitch until its reply arrives or the two-second timer fires; while
     * true, toggles are refused.
     */
    private boolean m_bIsSetting;
    /**
     * False until onLoad has sent its first request; after that onLoad checks m_bIsLoading and the
     * total before sending again.
     */
    private boolean m_bIsFirstLoad;
    /**
     * True while a GetSwitchInfo request is outstanding; processGetSwitchInfo clears it.
     */
    private boolean m_bIsLoading;
    /**
     * Label order for the OpSwitch request fields, taken from a string-array resource.
     */
    private String[] m_arrayOpSendLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.setting_smart);

        // Registered before any request is sent so every reply reaches m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        m_lvList.setOnLoadListener(this);
        m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
        m_stMutlHashMapList = new StructMutilList();
        m_listEntryIndex = new ArrayList<Integer>();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterXmlParam);
        // Opening a switch closes any wait dialog and clears m_bIsSetting, then passes the raw
        // entry and its entry index; the row position becomes the request code so onActivityResult
        // can fall back to it.
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_dialogWait.isShowing()) {
                    m_dialogWait.dismiss();
                }
                m_bIsSetting = false;
                Intent intent = new Intent(SettingSmartSwitchActivity.this, SettingSingleSwitchActivity.class);
                intent.putExtra("TITLE",m_listXmlParam.get(position).getOptionName());
                intent.putExtra("POSITION", m_listEntryIndex.get(position));
                intent.putExtra("IT_HMDATA", (Serializable) m_stMutlHashMapList.getList().get(m_listEntryIndex.get(position)));
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivityForResult(intent,position);
            }
        });
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int type, int position, String strEn) {
                // While an earlier OpSwitch is pending, the row is redrawn from m_listXmlParam,
                // which still holds the old status, so the toggle snaps back and the user is asked
                // to retry.
                if (m_bIsSetting) {

                    m_adapterXmlParam.notifyDataSetChanged();
                    ToastUtil.showTips(R.string.all_ctrl_retry_later);
                } else {
                    // A daemon timer clears the pending state after 2000 ms even when no OpSwitch
                    // reply arrives, so toggles are not blocked for good.
                    new Timer(true).schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            m_bIsSetting = false;
                        }
                    }, 2000);
                    // position is the row index from the adapter callback, m_s32Position the
                    // switch's position on the device, and strEn is "T" for on.
                    m_s32Position = m_listEntryIndex.get(position);

                    // The stored entry and the row are updated before the send so the list shows
                    // the new state at once, written as TYP,NONE|1 for on and TYP,NONE|0 for off.
                    m_stMutlHashMapList.getList().get(m_s32Position).put("Status","TYP,NONE|"+("T".equals(strEn)?1:0));
                    m_listXmlParam.get(position).setSwitchStatusXmlVal("TYP,NONE|"+("T".equals(strEn)?1:0));
                    m_adapterXmlParam.notifyDataSetChanged();
                    HashMap<String, String> hasMap = new HashMap<String, String>();
                    hasMap.put("Pos", XmlDevice.setS32Value(m_s32Position));
                    hasMap.put("En", "BOL|"+strEn);
                    // Pos and En are written in the order given by m_arrayOpSendLabel.
                    byte[] bufSend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "OpSwitch", hasMap, m_arrayOpSendLabel);
                    NetManage.getSingleton().reqTap(bufSend, 41222);
                    m_bIsSetting = true;
                    m_dialogWait.show();
                }

            }
        });
        // Default-name numbering starts at 1; m_bIsLoading starts true, but the first onLoad call
        // still sends because m_bIsFirstLoad is false.
        m_s32CurrentPosition=1;
        m_dialogWait=new LoadingDialog(this);
        m_bIsLoading=true;
    }

    @Override
    protected void onResume() {
        // Registration repeats on every resume, not only in onCreate, so it also happens when this
        // screen returns from the switch screen opened by a row click.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();

    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages with what 4660 are handled; the last label of the reply names the
            // request it answers.
            switch (msg.what) {
                case 4660:
                    StructDocument document = (StructDocument) msg.obj;
                    Document doc = document.getDocument();
                    String[] arrLabel = document.getArrayLabels();
                    String szLabel = arrLabel[arrLabel.length - 1];
                    if ("GetSwitchInfo".equals(szLabel)) {
                        processGetSwitchInfo(document);
                    } else if ("OpSwitch".equals(szLabel)) {
                        // Any OpSwitch reply ends the pending state so the next toggle is
                        // accepted; the result is only shown as a toast, and the row keeps the
                        // status set before the send.
                        m_bIsSetting=false;
                        XmlDevice.showXmlResultToastTips(doc, arrLabel);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Merges one GetSwitchInfo page into the list; a null parse result ends loading for good
     * through finishAllLoading.
     */
    private void processGetSwitchInfo(StructDocument document) {
        StructMutilList structMutilList = XmlDevice.parseMultilList(document.getDocument(), "GetSwitchInfo");
        if (structMutilList == null) {
            m_lvList.finishAllLoading();
            return;
        }
        for (int i = 0; i < structMutilList.getList().size(); i++) {
            HashMap<String, String> map = structMutilList.getList().get(i);
            if (map.containsKey("Status") && (map.get("Status")) != null) {
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setType(StructXmlParam.TYPE_SMART_SWITCH);
                structXmlParam.setSwitchStatusXmlVal(map.get("Status"));
                // Rows with an empty Name get the default name with the running number.
                if (TextUtils.isEmpty(XmlDevice.getStrValue(map.get("Name")))) {
                    structXmlParam.setOptionName(getResources().getString(R.string.wireless_switch)+" "+m_s32CurrentPosition);
                } else {
                    structXmlParam.setOptionName(getName(map.get("Name"),m_s32CurrentPosition));
                }
                m_listXmlParam.add(structXmlParam);
                // The entry index is the raw list size before this page is appended by the addAll
                // below, plus i: with 5 entries held, the page's entry at i = 1 gets index 6. This
                // loop must therefore run before the addAll.
                m_listEntryIndex.add(m_stMutlHashMapList.getList().size() + i);
                m_s32CurrentPosition++;
            }
        }
        m_stMutlHashMapList.getList().addAll(structMutilList.getList());
        m_stMutlHashMapList.setTotal(structMutilList.getTotal());
        m_stMutlHashMapList.setOffset(structMutilList.getOffset());
        m_adapterXmlParam.notifyDataSetChanged();
        m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
        m_bIsLoading=false;
        // FINISH_ALL is set only once the received entry count equals the total reported by the
        // device.
        if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()) {
            m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
        }
    }
    /**
     * Reads a value of the form TYPE,...|text, where text follows the single '|' and TYPE comes
     * before the first comma; "STR|Hall" gives Hall. GBA text is passed to
     * StringUtil.HexStringToFormatCode with GB2312. An empty text, more than one '|', or any other
     * type gives the default name with position.
     */
    private String getName(String strXmlName,int position){
        String[] xmlVal=strXmlName.split("\\|");
        String strVal;
        if(xmlVal.length==2){
            strVal=xmlVal[1];
        }else{
            strVal="";
        }
        String strType=xmlVal[0].split(",")[0];
        if(TextUtils.isEmpty(strVal)){
            return getResources().getString(R.string.wireless_switch)+" "+position;
        }
        if("STR".equals(strType)){
            return strVal;
        }
        if("GBA".equals(strType)){
            return  StringUtil.HexStringToFormatCode(strVal, "GB2312");
        }
        return getResources().getString(R.string.wireless_switch)+" "+position;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result is applied, and a null entry map leaves everything unchanged.
        if(resultCode==RESULT_OK){
            // Falls back to the request code, which was the row position when the child screen was
            // started; POSITION is the row's entry index.
            int nPosition=data.getIntExtra("POSITION", m_listEntryIndex.get(requestCode));
            HashMap<String,String> hashXml=(HashMap<String,String>)data.getSerializableExtra("IT_HMDATA");
            if(hashXml==null){
                return;
            }
            // nRow is the row that shows that entry; its default name here is numbered nRow + 1,
            // the row's one-based position.
            int nRow=m_listEntryIndex.indexOf(nPosition);
            m_stMutlHashMapList.getList().set(nPosition, hashXml);
            m_listXmlParam.get(nRow).setSwitchStatusXmlVal(hashXml.get("Status"));
            m_listXmlParam.get(nRow).setOptionName(getName(hashXml.get("Name")
                    , nRow + 1));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoad(PullAbleLoadMoreListView pullAbleListView) {
        // The next page starts at the number of raw entries already held, counting entries that
        // have no row.
        int offset = m_stMutlHashMapList.getList().size();
        // The first call always sends. Later calls send only when no request is outstanding and
        // fewer entries than the total are held; with 10 held of a total of 10, the call only
        // resets the footer to FINISH.
        if (m_bIsFirstLoad) {
            if(m_bIsLoading||offset >= m_stMutlHashMapList.getTotal()){
                if(m_bIsLoading){
                    m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
                }else{
                    m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
                    m_bIsLoading=false;
                }
                return;
            }
        }
        byte[] bReq = XmlDevice.getList(m_strDevId, offset,"GetSwitchInfo");
        NetManage.getSingleton().reqTap(bReq, 41222);
        m_bIsLoading=true;
        m_bIsFirstLoad=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the wait dialog if a toggle left it showing when the screen closes.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
    }
}
