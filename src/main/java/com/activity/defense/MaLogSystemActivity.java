/*
 * Shows a device's system log for one day as a paged list fetched over the network. onCreate sets
 * today's range and asks for offset 0. getDataList builds and sends a GetLog request and marks the
 * screen as loading. m_handler receives the reply, parses it through processXmlForLogs, appends
 * the entries to m_stLogEvent and keeps requesting pages until the reported total is reached.
 * Pull-to-load in onLoad and a date picked in the dialog both call getDataList again, using the
 * offset tracked in m_nReqOffset and m_nRowsInReply. changeState switches the top-right icon
 * between a running animation and a search button that opens the date dialog.
 */
package com.activity.defense;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.adapter.AdapterLogXml;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * @ingroup ActivityDefense
 * @class MaLogSystemActivity
 * @brief 设备端系统日志界面
 */
public class MaLogSystemActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
    // /< 成员变量
    private PullAbleLoadMoreListView m_lvSettingLog; // /< 日志列表
    private ImageView m_ivLoading; // /< 加载图标
    private AdapterLogXml m_adapterLogXml; // /< 日志列表适配器
    private boolean m_bIsLoading; // /< 是否加载中
    /**
     * Set by getDataList before each request goes out, so both m_handler and onLoad can compute
     * the next offset from it.
     */
    private int m_nReqOffset; // /< offset of the last request
    /**
     * Written by processXmlForLogs during parsing, before m_handler reads it. Because null rows
     * are counted, offsets follow the server's row positions even though the list skips those
     * rows.
     */
    private int m_nRowsInReply; // /< entries in the last GetLog reply, null ones included
    private String[] m_arrayLabel; // /< 请求列表的标签数组
    private String m_strDevId; // /< 设备编号
    /**
     * Collects every page for the current date range. Each reply overwrites its total and offset,
     * and choosing a new date empties it.
     */
    private StructLogEvent m_stLogEvent; // /< 结构体-日志信息
    private DatePicker m_datePicker; // /< 日期选择控件
    private Dialog m_dialogSetDate; // /< 日期选择弹框
    /**
     * Taken from the icon's background in changeState(1) and stopped in changeState(2), so state 2
     * needs an earlier state 1.
     */
    private AnimationDrawable m_loadAnim; // /< 加载动画

    /**
     * Both bounds use the form year.month.day.hour.minute.second with two-digit fields, which
     * makes each string 19 characters long. Together they cover one whole day.
     */
    private String m_strTimeS; // /< 查询日志的开始时间
    private String m_strTimeE; // /< 查询日志的结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.setting_dev_log_sys);

        // 右上角加载按钮
        m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        // Starts with no image; changeState puts the search image in place once the first reply
        // arrives.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setVisibility(View.VISIBLE);

        Intent it = getIntent();
        // Device id sent in every request; it is set only here, from the launching intent.
        m_strDevId = it.getStringExtra("IT_DEV_ID");

        m_lvSettingLog = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        // 获取请求列表标签
        m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);
        // Starts with no data; the handler gives it the accumulated list after each reply.
        m_adapterLogXml = new AdapterLogXml(this, null, 2);
        m_lvSettingLog.setAdapter(m_adapterLogXml);
        m_lvSettingLog.setOnLoadListener(this);

        // 设置查询日志的默认时间范围
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added; a raw month of 2 becomes 03 in the
        // string.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", year, month, day);
        m_strTimeE = String.format("%d.%02d.%02d.23.59.59", year, month, day);

        m_stLogEvent = new StructLogEvent();
        // Registered before the first request, so the reply to getDataList(0) can reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        getDataList(0);
    }


    @Override
    protected void onResume() {
        // Registered again on each resume as well as at creation, before super.onResume runs.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    // /*
    // ** 描述: 设置查询日期Dialog
    // **
    // ** 参数: 无
    // ** 返回: 无
    // ** 备注:无
    // */
    private void showSetTimeDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_set_date,
                null);

        m_datePicker = (DatePicker) view
                .findViewById(R.id.datepicker);

        // Reaches into the picker's own layout. Its first child, and that child's first child, are
        // cast to LinearLayout; the inner one holds the NumberPicker columns.
        LinearLayout rootLayout = (LinearLayout) m_datePicker
                .getChildAt(0);

        LinearLayout llPicker = (LinearLayout) rootLayout
                .getChildAt(0);

        // 调整日期选择器各列的间距
        for (int i = 0; i < llPicker.getChildCount(); i++) {

            if (llPicker.getChildAt(i) instanceof NumberPicker) {
                NumberPicker pickers = (NumberPicker) llPicker
                        .getChildAt(i);
                ViewGroup.LayoutParams params = pickers.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp;
                // Existing margin parameters are changed in place. Any other parameter type is
                // copied into new MarginLayoutParams so that margins can be set.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    mlp = (ViewGroup.MarginLayoutParams) params;
                } else {
                    mlp = new ViewGroup.MarginLayoutParams(params);
                }
                // Margins are in pixels: 5 on the left and right of every column.
                mlp.setMargins(5, 0, 5, 0);
                pickers.setLayoutParams(mlp);
            }
        }

        ButtonUtil.setButtonListener(view,R.id.btn_no, m_onClickListener);
        ButtonUtil.setButtonListener(view,R.id.btn_ok, m_onClickListener);
        // Each call builds a new dialog and a new m_datePicker, and the OK branch reads that
        // picker.
        m_dialogSetDate = new Dialog(this, R.style.BaseDialogStyle);

        m_dialogSetDate.setContentView(view);
        m_dialogSetDate.show();

    }

    // /*
    // ** 描述: 监听点击操作
    // **
    // ** 参数: v ，View
    // ** 返回: 无
    // ** 备注:无
    // */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no:
                    m_dialogSetDate.dismiss();
                    break;
                case R.id.btn_ok:
                    m_dialogSetDate.dismiss();

                    // Clearing the list and total first means the new day's reply fills an empty
                    // list instead of adding to the old day's entries.
                    m_stLogEvent.getList().clear();
                    m_stLogEvent.setTotal(0);
                    m_strTimeS = String.format("%d.%02d.%02d.00.00.00",
                            m_datePicker.getYear(), m_datePicker.getMonth() + 1,
                            m_datePicker.getDayOfMonth());
                    m_strTimeE = String.format("%d.%02d.%02d.23.59.59",
                            m_datePicker.getYear(), m_datePicker.getMonth() + 1,
                            m_datePicker.getDayOfMonth());

                    // Offset 0 starts the new range at its first entry; the reply then drives any
                    // further pages.
                    getDataList(0);
                    break;
                case R.id.iv_more:
                    // Reached only while the icon is clickable, and changeState turns clicking off
                    // during a request.
                    showSetTimeDialog();
                    break;
            }
        }
    };

    // /*
    // ** 描述: 加载更多日志
    // **
    // ** 参数: listView ，PullAbleLoadMoreListView
    // ** 返回: 无
    // ** 备注:无
    // */
    @Override
    public void onLoad(PullAbleLoadMoreListView listView) {
        // Nothing is fetched while a request is pending or once the entries asked for reach the
        // reported total. In the latter case the list footer is set to FINISH.
        if (m_bIsLoading) {
            return;
        }
        if (m_nReqOffset + m_nRowsInReply >= m_stLogEvent.getTotal()) {
            m_lvSettingLog.changeState(PullAbleLoadMoreListView.FINISH);
            m_bIsLoading = false;
            return;
        }
        // The offset is the last requested offset plus the entries of its reply. After a reply of
        // 20 at offset 0, the next request starts at offset 20.
        getDataList(m_nReqOffset + m_nRowsInReply);
    }

    // /*
    // ** 描述: 获取日志列表
    // **
    // ** 参数: iOffset ，列表偏移
    // ** 返回: 无
    // ** 备注:无
    // */
    private void getDataList(int iOffset) {
        // 将要获取的列表参数存入map中
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("TimeS", "DTA,19|" + m_strTimeS);
        map.put("TimeE", "DTA,19|" + m_strTimeE);
        map.put("Type", "TYP,SYSTEM|2");
        map.put("Offset", XmlDevice.setS32Value(iOffset));
        // Stored before sending so that the reply handler pairs the next reply with this offset.
        m_nReqOffset = iOffset;

        // m_arrayLabel, loaded once in onCreate, is passed along with the map to build the request
        // bytes.
        byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId,
                "Client", "GetLog",
                map, m_arrayLabel);

        // 向服务器请求查询
        NetManage.getSingleton().reqTap(data, 41222);
        // Sets the loading state after sending. m_bIsLoading stays true until m_handler ends the
        // paging, which keeps onLoad from sending a second request meanwhile.
        changeState(1);
        m_lvSettingLog.changeState(PullAbleLoadMoreListView.LOADING);
        m_bIsLoading = true;
    }

    // /*
    // ** 描述: 设备日志解析回调
    // **
    // ** 参数: msg ，Message
    // ** 返回: 无
    // ** 备注:无
    // */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 网络消息
                case 4660:
                    // The last label of the reply names the request it answers; only GetLog is
                    // handled here.
                    StructDocument stDoc = (StructDocument) msg.obj;
                    String[] arrlabels = stDoc.getArrayLabels();
                    String label = arrlabels[arrlabels.length - 1];
                    // 请求日志列表
                    if (label.equals("GetLog")) {
                        // Only a GetLog reply stops the loading icon.
                        changeState(2);
                        // Parsing also updates m_nRowsInReply, and the offset arithmetic below
                        // depends on it, so parsing must come first.
                        StructLogEvent data = processXmlForLogs(stDoc);
                        // On a parse failure the list and total are left unchanged, and the footer
                        // is set to FINISH_ALL.
                        if (data == null) {
                            ToastUtil.showTips(R.string.all_refresh_fail);
                            m_lvSettingLog.changeState(PullAbleLoadMoreListView.FINISH_ALL);
                            return false;
                        }

                        // Entries are appended, while total and offset are replaced by the values
                        // from this reply.
                        m_stLogEvent.getList().addAll(data.getList());
                        m_stLogEvent.setTotal(data.getTotal());
                        m_stLogEvent.setOffset(data.getOffset());

                        // Further pages are requested automatically until every record has
                        // arrived or a reply brings no entries. If a reply brings 20 of 45, the
                        // next request uses offset 20.
                        final int nNextOffset = m_nReqOffset + m_nRowsInReply;
                        // The m_nRowsInReply check ends the loop when a reply is empty even though
                        // the total is not yet reached, e.g. total 45 with no rows at offset 40.
                        if (m_nRowsInReply > 0 && nNextOffset < m_stLogEvent.getTotal()) {
                            getDataList(nNextOffset);
                        } else {
                            m_lvSettingLog.changeState(PullAbleLoadMoreListView.FINISH);
                            m_bIsLoading = false;
                            // The list size counts only non-null rows. With total 45 and 45
                            // entries the footer becomes FINISH_ALL; if one row was null (44
                            // entries), it stays FINISH.
                            if (m_stLogEvent.getTotal() <= m_stLogEvent.getList().size()) {
                                m_lvSettingLog.changeState(PullAbleLoadMoreListView.FINISH_ALL);
                            }

                        }

                        // The adapter is refreshed after every reply, including the intermediate
                        // pages of the automatic loop.
                        m_adapterLogXml.updateData(m_stLogEvent.getList());
                        m_adapterLogXml.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        }
    });

    // /*
    // ** 描述: 解析日志列表
    // **
    // ** 参数: stDoc ，StructDocument
    // ** 返回: 日志信息，解析失败返回null
    // ** 备注:无
    // */
    private StructLogEvent processXmlForLogs(StructDocument stDoc) {
        // Null is returned only when parseListDataFourLabel returns null.
        StructMuxList stMuxList = XmlDevice
                .parseListDataFourLabel(stDoc.getDocument(), "Client",
                        "GetLog");
        if (stMuxList == null) {
            return null;
        }

        StructLogEvent stLogEvent = new StructLogEvent();
        // Counted before null rows are skipped below, so it matches the number of rows the server
        // sent.
        m_nRowsInReply = stMuxList.getLabelData() == null ? 0 : stMuxList.getLabelData().size();

        stLogEvent.setTotal(stMuxList.getTotal());
        stLogEvent.setOffset(stMuxList.getOffset());

        // 添加结构体标签参数
        HashMap<String, String> mapTable = stMuxList.getMapLabel();
        // Type is optional; without it the log type is not set.
        if (mapTable.containsKey("Type")
                && mapTable.get("Type") != null) {
            stLogEvent.setLogType(XmlDevice.getS32Value(mapTable
                    .get("Type")));
        }

        HashMap<String, String> map;

        // 添加结构体列表参数
        if (stMuxList.getLabelData() != null) {
            for (int i = 0; i < stMuxList.getLabelData().size(); i++) {
                map = stMuxList.getLabelData().get(i);
                if (map == null) {
                    continue;
                }

                // Missing or null fields become null for strings and 0 for numbers, and the last
                // two arguments are always null.
                stLogEvent.addLog(
                        map.containsKey("Time")
                                && map.get("Time") != null ? XmlDevice
                                .getStrValue(map.get("Time"))
                                : null,
                        map.containsKey("Cid")
                                && map.get("Cid") != null ? XmlDevice
                                .getStrValue(map.get("Cid")) : null,
                        map.containsKey("Num")
                                && map.get("Num") != null ? XmlDevice
                                .getS32Value(map.get("Num")) : 0,
                        map.containsKey("OptCode")
                                && map.get("OptCode") != null ? XmlDevice
                                .getS32Value(map.get("OptCode")) : 0,
                        map.containsKey("OptType")
                                && map.get("OptType") != null ? XmlDevice
                                .getS32Value(map.get("OptType")) : 0,
                        map.containsKey("Operator")
                                && map.get("Operator") != null ? XmlDevice
                                .getStrValue(map.get("Operator"))
                                : null,
                        map.containsKey("Event")
                                && map.get("Event") != null ? XmlDevice
                                .getS32Value(map.get("Event")) : 0,
                        null,
                        null
                );
            }
        }
        return stLogEvent;
    }

    /**
     * @param s32State 加载状态
     * @fn private void changeState(int s32State)
     * @brief 改变加载状态（1：加载中，2：加载完成）
     */
    private void changeState(int s32State) {
        // State 1 comes from getDataList and state 2 from a GetLog reply; any other value does
        // nothing.
        switch (s32State) {
            case 1:
                m_ivLoading.setClickable(false);
                m_ivLoading.setImageResource(android.R.color.transparent);
                // The animation is set as the background, with the image cleared so it does not
                // cover the animation.
                m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
                m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
                m_loadAnim.start();
                break;

            case 2:
                // Needs an earlier case 1 to have set m_loadAnim.
                m_loadAnim.stop();
                m_ivLoading.setClickable(true);
                m_ivLoading.setBackgroundResource(android.R.color.transparent);
                m_ivLoading.setImageResource(R.drawable.all_search);
                break;
        }
    }
}
