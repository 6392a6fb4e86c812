/*
 * Reads and changes a device's client WiFi settings through NetManage. onCreate registers
 * m_handler, then sends a parameter read and a request for the first page of the network list.
 * Every reply arrives in m_handler and is routed by the last label of its document. A GetWiFiPara
 * reply fills the name and password fields once, as guarded by m_bIsEdit. A SetWiFiPara reply
 * reports the result and, on success, reads the parameters again. A GetWiFiList reply appends rows
 * to the list, and onLoad asks for later pages using the row count held in mMutlHashMapList as the
 * offset.
 */
package com.activity.gaosi;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Registered as the list's load listener in onCreate, so the list calls onLoad when it wants more
 * rows.
 */
public class SettingClientWiFiActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
    private ImageView m_loadingView;// 正在加载的图标
    private AnimationDrawable m_loadAnim;
    private final String m_strSecondLabel = "Client";// XML二级标签
    private final String m_strThirdLabelSet = "SetWiFiPara";// 设置
    private final String m_strThirdLabelGet = "GetWiFiPara"; // 获取配置
    private final String m_strThirdWifiListLabelGet = "GetWiFiList"; // 获取列表

    /**
     * Filled from the same array resource whose id is passed in the parameter request; the reply
     * map is scanned in this order, and only the Ssid and Pwd entries change the screen.
     */
    private String[] m_arrayWifiLabel;// 获取WiFi参数的标签
    /**
     * Holds the parsed map of the most recent GetWiFiPara reply and is replaced on each one.
     */
    private HashMap<String, String> m_mapLabel;
    private String m_strDevId;
    /**
     * Accumulates every list row received so far, plus the total and offset from the latest page;
     * its row count is the offset sent for the next page.
     */
    private StructMutilList mMutlHashMapList;
    /**
     * Backs the adapter with one entry per row, appended in the same order as mMutlHashMapList, so
     * a click position indexes both alike.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_simpleTextAdapter;// 主列表Adapter
    /**
     * True from sending a list request until a parsed page arrives; onLoad sends nothing while it
     * is set.
     */
    private boolean m_isLoading = false;
    /**
     * Stays false until onLoad has sent a request itself; before that, onLoad skips the comparison
     * against the reported total.
     */
    private boolean m_isFirstLoad;

    private Button m_btnGuan;
    private Button m_btnOpen;
    private LinearLayout m_llWifiLayout;
    private ImageView m_ivWifiPromptBg;
    private PullAbleLoadMoreListView m_lvSsidList; // 搜索到的wifi列表
    private EditText m_etNetName; // 当前WiFi名称编辑框
    private EditText m_etNetPwd; // 当前WiFi密码编辑框
    private TextView m_tvUrrentWifiContent; // 当前设置的WiFi
    private RelativeLayout m_rlCurrentWifi;
    private Button m_btnSubmit;
    private boolean m_bIsEdit; // 是否已载入从设备获取的参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_setting_wifi_system);
        // Pans the window so the focused field stays visible above the soft keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setBackButton();
        setTitle(R.string.setting_network_wifi);
        NetManage.getSingleton().registerHandler(m_handler);

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so only the animated background shows; the background must be set
        // before getBackground is cast to AnimationDrawable, which changeState later starts and
        // stops.
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim); // 设置动画图片
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        // Must run before the adapter is attached below, because it looks up m_lvSsidList.
        initView();
        // This id is placed in every request the screen sends.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayWifiLabel = getResources().getStringArray(R.array.GetWiFiLabel);
        mMutlHashMapList = new StructMutilList();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSsidList.setAdapter(m_simpleTextAdapter);
        m_lvSsidList.setOnLoadListener(this);
        m_lvSsidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without an Ssid key are ignored. A picked network clears the password and
                // moves the cursor to the end, for example to index 4 for a name of four
                // characters.
                HashMap<String, String> hashMapUserItem = m_listXmlParam.get(position).getMapLabel();
                if (hashMapUserItem.containsKey("Ssid")) {
                    String strNetName = XmlDevice.getStrValue(hashMapUserItem.get("Ssid"));
                    m_etNetName.setText(strNetName);
                    m_etNetPwd.setText("");
                    m_etNetName.setSelection(strNetName.length());
                }
            }
        });

        // Set before the first list request so an early onLoad shows LOADING instead of asking for
        // page 0 a second time.
        m_isLoading = true;
        reqGetWifiPara();
        reqGetWifiListPara();
        // The spinner runs until the GetWiFiPara reply arrives.
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void initView() {
        m_btnGuan = (Button) findViewById(R.id.btn_guan);
        m_btnOpen = (Button) findViewById(R.id.btn_open);
        m_llWifiLayout = (LinearLayout) findViewById(R.id.ll_wifi_layout);
        m_ivWifiPromptBg = (ImageView) findViewById(R.id.iv_wifi_prompt_bg);
        m_btnGuan.setOnClickListener(m_onClickListener);
        m_btnOpen.setOnClickListener(m_onClickListener);

        m_lvSsidList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        m_etNetName = (EditText) findViewById(R.id.et_net_name);
        m_etNetPwd = (EditText) findViewById(R.id.et_net_pwd);
        m_tvUrrentWifiContent = (TextView) findViewById(R.id.tv_current_wifi_content);
        m_rlCurrentWifi = (RelativeLayout) findViewById(R.id.rl_current_wifi);
        m_btnSubmit = (Button) findViewById(R.id.btn_complete);
        m_btnSubmit.setOnClickListener(m_onClickListener);
    }

    /**
     * Shared by the open, close and submit buttons wired in initView.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opening only reveals the input area and swaps the button colours; nothing is
                // sent until submit.
                case R.id.btn_open: // 开启按钮
                    m_llWifiLayout.setVisibility(View.VISIBLE);
                    m_ivWifiPromptBg.setVisibility(View.GONE);
                    m_btnGuan.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                    m_btnOpen.setBackgroundColor(getResources().getColor(R.color.theme));
                    break;
                case R.id.btn_guan: // 关闭按钮
                    m_llWifiLayout.setVisibility(View.GONE);
                    m_ivWifiPromptBg.setVisibility(View.VISIBLE);
                    m_btnGuan.setBackgroundColor(getResources().getColor(R.color.theme));
                    m_btnOpen.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                    // Turning WiFi off is sent as a set request with empty name and password, so
                    // its reply is handled by the SetWiFiPara branch like any other set.
                    byte[] bCloseWifi = XmlDevice.setSettingWifiCtrl(m_strDevId, "", "", m_strThirdLabelSet);
                    NetManage.getSingleton().reqTap(bCloseWifi, 41222);
                    changeState(1);
                    break;
                case R.id.btn_complete:
                    String strSsid = m_etNetName.getText().toString();
                    String strPwd = m_etNetPwd.getText().toString();
                    // An empty password is rejected the same way as an empty name.
                    if (TextUtils.isEmpty(strSsid) || TextUtils.isEmpty(strPwd)){
                        ToastUtil.showTips(R.string.register_null_hint);
                    }else {
                        byte[] byteSetWifi = XmlDevice.setSettingWifiCtrl(m_strDevId, strSsid, strPwd, m_strThirdLabelSet);
                        NetManage.getSingleton().reqTap(byteSetWifi, 41222);
                        // On success the spinner keeps running until the follow-up GetWiFiPara
                        // reply stops it; on failure the handler stops it at once.
                        changeState(1);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private void reqGetWifiPara() {
        // Reads the device parameters named in the GetWiFiLabel array.
        byte[] bGetWifiPara = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, R.array.GetWiFiLabel);
        NetManage.getSingleton().reqTap(bGetWifiPara, 41222);
    }

    private void reqGetWifiListPara() {
        // Offset 0 asks for the first page; onLoad passes the number of rows already held.
        byte[] bGetWifiListPara = XmlDevice.getWifiList(m_strDevId, 0, m_strThirdWifiListLabelGet);
        NetManage.getSingleton().reqTap(bGetWifiListPara, 41222);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Replies of every kind arrive under this code as a StructDocument; the last
                // element of its label array names the request, for example a reply ending in
                // GetWiFiList goes to processXmlGetWiFiData.
                case 4660:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();
                    String[] arrayLabels = structDocument.getArrayLabels();
                    String strThirdLabel = arrayLabels[arrayLabels.length - 1];
                    if (m_strThirdLabelGet.equals(strThirdLabel)) {
                        // The spinner stops on any GetWiFiPara reply, including one that reports
                        // an error.
                        changeState(0);
                        m_mapLabel = XmlDevice.parseThird(document);
                        // Only an Err value of "00" counts as success; any other value leaves the
                        // screen unchanged.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {

                            if (!m_bIsEdit) { // 已载入过设备参数就不再覆盖编辑框
                                // A non-empty Ssid shows the current-network row, fills the name
                                // field and switches to the open state; an empty Ssid switches to
                                // the closed state. Pwd fills the password only when non-empty.
                                for (int i = 0; i < m_arrayWifiLabel.length; ++i) {
                                    if (m_mapLabel.containsKey(m_arrayWifiLabel[i])) {
                                        if (m_mapLabel.get(m_arrayWifiLabel[i]) != null) {
                                            if (m_arrayWifiLabel[i].equals("Ssid")) {
                                                String strSSID = XmlDevice.getLabelResult(m_mapLabel.get(m_arrayWifiLabel[i]));
                                                if (!strSSID.isEmpty()) {
                                                    m_rlCurrentWifi.setVisibility(View.VISIBLE);
                                                    m_tvUrrentWifiContent.setText(strSSID);
                                                    m_etNetName.setText(strSSID);
                                                    m_llWifiLayout.setVisibility(View.VISIBLE);
                                                    m_ivWifiPromptBg.setVisibility(View.GONE);
                                                    m_btnGuan.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                                                    m_btnOpen.setBackgroundColor(getResources().getColor(R.color.theme));
                                                } else {
                                                    m_llWifiLayout.setVisibility(View.GONE);
                                                    m_ivWifiPromptBg.setVisibility(View.VISIBLE);
                                                    m_btnGuan.setBackgroundColor(getResources().getColor(R.color.theme));
                                                    m_btnOpen.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                                                }
                                            } else if (m_arrayWifiLabel[i].equals("Pwd")) {
                                                String strWifiPwd = XmlDevice.getLabelResult(m_mapLabel.get(m_arrayWifiLabel[i]));
                                                if (!strWifiPwd.isEmpty()) {
                                                    m_etNetPwd.setText(strWifiPwd);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Set even when neither label was present, so later reads leave
                                // the fields alone until a successful set clears the flag.
                                m_bIsEdit = true;
                            }
                        }
                    } else if (m_strThirdLabelSet.equals(strThirdLabel)) { // 配置设备是否成功
                        // Clearing the fields and m_bIsEdit before re-reading lets the next
                        // GetWiFiPara reply fill them with what the device now holds.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            m_etNetName.setText("");
                            m_etNetPwd.setText("");
                            m_bIsEdit = false;
                            reqGetWifiPara();
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            changeState(0);
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if (strThirdLabel.equals(m_strThirdWifiListLabelGet)) { // 获取WiFi列表
                        processXmlGetWiFiData(structDocument);
                    }
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    protected void processXmlGetWiFiData(StructDocument structDocument) {
        // Parses the rows found under Client and GetWiFiList.
        StructMutilList structMutilList = XmlDevice.parseMultilList(structDocument.getDocument(), m_strSecondLabel, m_strThirdWifiListLabelGet);
        if (structMutilList != null) {
            // Each page's rows are appended as TYPE_WIFI_LIST entries; nothing is cleared, so
            // pages accumulate.
            for (int i = 0; i < structMutilList.getList().size(); ++i) {
                HashMap<String, String> mapList = structMutilList.getList().get(i);
                StructXmlParam xmlParam = new StructXmlParam();
                xmlParam.setType(StructXmlParam.TYPE_WIFI_LIST);
                xmlParam.setMapLabel(mapList);
                m_listXmlParam.add(xmlParam);
            }
            // Rows are appended, while total and offset are replaced by the latest page's values.
            mMutlHashMapList.getList().addAll(structMutilList.getList());
            mMutlHashMapList.setTotal(structMutilList.getTotal());
            mMutlHashMapList.setOffset(structMutilList.getOffset());
            m_simpleTextAdapter.notifyDataSetChanged();
            m_lvSsidList.changeState(PullAbleLoadMoreListView.FINISH);
            m_isLoading = false;
            // The footer switches to FINISH_ALL only when the held count equals the total
            // exactly.
            if (mMutlHashMapList.getTotal() == mMutlHashMapList.getList().size()) { // 全部加载完成
                m_lvSsidList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
            }
        } else {
            // A reply that cannot be parsed as a list also ends loading with FINISH_ALL.
            // m_isLoading is left as it was.
            m_lvSsidList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
        }
    }

    /**
     * 0 stops and hides the spinner, 1 shows and starts it, and any other value does nothing.
     */
    private void changeState(int iState) {
        switch (iState) {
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

    /**
     * 加载更多
     */
	@Override
	public void onLoad(final PullAbleLoadMoreListView listView) {
        // Runs on a Handler one millisecond later instead of directly. No request is sent while
        // the list request from onCreate is still marked as loading.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The held row count is the next offset; for example, with 20 rows held the
                // request starts at 20.
                int iListSize = mMutlHashMapList.getList().size();
                // No request is sent while one is in flight or, once a page has been asked for,
                // while the held rows already reach the reported total. The footer then shows
                // LOADING while loading, otherwise FINISH.
                if (m_isLoading || (m_isFirstLoad && iListSize >= mMutlHashMapList.getTotal())) {
                    if (m_isLoading) {
                        m_lvSsidList.changeState(PullAbleLoadMoreListView.LOADING);
                    } else {
                        m_lvSsidList.changeState(PullAbleLoadMoreListView.FINISH);
                        m_isLoading = false;
                    }
                } else {
                    // After this send, m_isFirstLoad turns on the total check, so later calls stop
                    // once the held rows reach the total.
                    byte[] bGetWifiList = XmlDevice.getWifiList(m_strDevId, iListSize, m_strThirdWifiListLabelGet);
                    NetManage.getSingleton().reqTap(bGetWifiList, 41222);
                    m_isLoading = true;
                    m_isFirstLoad = true;
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }
}
