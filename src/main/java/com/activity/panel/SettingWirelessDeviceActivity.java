/*
 * Lists the panel's stored codes for one wireless category (remotes, sensors, switches or
 * emergency devices) and lets the user edit a row. onCreate picks a Get/Set command label pair
 * from IT_DATA_KEY and the device type, then requests the first page at Offset 0. m_handler
 * appends each Get reply to m_listXmlParam and m_stMuxList, then asks for the next page at the
 * current row count until Total is reached. A clicked text row opens an editor with its position
 * as request code. onActivityResult checks the returned code, updates that row and sends a Set
 * with Pos equal to the position.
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
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.StringUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 无线设备配置：遥控\探测器\开关\紧急报警设备
 */
public class SettingWirelessDeviceActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
    private String m_strDevId;
    private long m_s64DevType;
    private String m_strPreTitle;
    private PullAbleLoadMoreListView m_lvList;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    /**
     * Category from IT_DATA_KEY, 0 to 3; any other value keeps the default remote labels below and
     * the wireless_remote title set just before.
     */
    private int m_s32DevType;
    private boolean m_bIsMaxHost;                   // 是大面板
    private boolean m_bIsLoading;                    // 正在加载标志
    /**
     * Accumulates every page received: Total plus either the raw Ln maps (max panel) or the string
     * entries (other panels), appended in the same order as rows are added, so indices match list
     * positions.
     */
    private StructMuxList m_stMuxList;

    /**
     * Defaults, replaced in onCreate for categories 0 to 3; the last label of each reply is
     * compared with these to route it in m_handler.
     */
    private String m_thirdLabelSet = "SetRemote";
    private String m_thirdLabelGet = "GetRemote";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);

        setBackButton();
        setTitle(R.string.wireless_remote);

        // 注册handler
        NetManage.getSingleton().registerHandler(m_handler);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");            // 设备ID
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);       // 设备类型

        m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
        // 配置无线设备
        m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);            // 0:遥控 1: 火警报警设备 2：开关 3：紧急报警设备

        // m_bIsMaxHost is set only in this branch, so the Ex commands, per-row areas and Ln-map
        // parsing apply only to remotes on a max panel; the other categories always take the
        // string-list path.
        if (m_s32DevType == 0) {            // 设置遥控
            if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
                m_bIsMaxHost = true;
                m_thirdLabelGet = "GetRemoteEx";
                m_thirdLabelSet = "SetRemoteEx";
            } else {
                m_thirdLabelGet = "GetRemote";
                m_thirdLabelSet = "SetRemote";
            }
            setTitle(R.string.wireless_title_remote);
            m_strPreTitle = getString(R.string.wireless_remote);
        } else if (m_s32DevType == 1) {
            m_thirdLabelGet = "GetSensor";
            m_thirdLabelSet = "SetSensor";
            setTitle(R.string.wireless_title_sensor);
            m_strPreTitle = getString(R.string.wireless_sensor);
        } else if (m_s32DevType == 2) {
            m_thirdLabelGet = "GetSwitch";
            m_thirdLabelSet = "SetSwitch";
            setTitle(R.string.wireless_title_switch);
            m_strPreTitle = getString(R.string.wireless_switch);
        } else if (m_s32DevType == 3) {
            m_thirdLabelGet = "GetEmergency";
            m_thirdLabelSet = "SetEmergency";
            setTitle(R.string.wireless_title_emergency);
            m_strPreTitle = getString(R.string.wireless_emergency);
        }
        m_lvList.setOnLoadListener(this);
        m_listXmlParam = new ArrayList<>();
        m_stMuxList = new StructMuxList();

        // The adapter is given the same list object, so rows appended by m_handler appear after
        // notifyDataSetChanged without passing a new list.
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterSimpleXml);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only TYPE_TEXT items open an editor; other rows ignore clicks.
                if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    intent.putExtra("TYPE", m_s32DevType);
                    String strDevArea = m_listXmlParam.get(position).getDevArea();
                    // Area-specific editors are used only when the row carries an area and the
                    // host is a max panel; otherwise the generic parameter editor opens.
                    if (!TextUtils.isEmpty(strDevArea) && m_bIsMaxHost) {
                        intent.putExtra("AREA", strDevArea);
                        if (m_s32DevType == 0) {            // 设置遥控
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
                        } else if (m_s32DevType == 1) {     // 火警报警设备
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingSingleSensorExActivity.class);
                            intent.putExtra("IT_DEV_ID", m_strDevId);
                            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                            intent.putExtra("POSITION", position);
                            // Passes the raw Ln map for this row; indexing by position works
                            // because max-panel rows and getLabelData entries are appended
                            // together and in the same order.
                            intent.putExtra("IT_HMDATA", (Serializable) m_stMuxList.getLabelData().get(position));
                        } else if (m_s32DevType == 2) {     // 开关
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
                        } else if (m_s32DevType == 3) {     // 紧急报警设备
                            intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
                        }
                    } else {
                        intent.setClass(SettingWirelessDeviceActivity.this, MaEditParaActivity.class);
                    }
                    // The row position doubles as request code, so onActivityResult knows which
                    // row to update and which Pos to send.
                    startActivityForResult(intent, position);
                }
            }
        });
        // 拉取信息
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("Offset", XmlDevice.setS32Value(0));
        // Requests the first page; the array fixes the order of the Total, Offset and Ln fields in
        // the request.
        byte[] send = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapData, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(send, 41222);
        // Set before any reply arrives so onLoad cannot send an overlapping Get for the same
        // offset.
        m_bIsLoading = true;
    }

    @Override
    protected void onResume() {
        // Registered again whenever the activity returns to the foreground, such as after an
        // editor closes, so later Set and Get replies reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String strOpt = bundle.getString("PARA");
            // An invalid code leaves the row untouched and sends nothing; only a valid code goes
            // on to the update and the Set request.
            if (!StringUtil.isWirelessCodeCorrect(XmlDevice.getLabelResult(strOpt))) {
                ToastUtil.showTips(R.string.all_set_format_err);
            } else {
                // The row keeps the value as the user entered it; only the copy sent to the panel
                // is converted for switches.
                m_listXmlParam.get(requestCode).setXmlVal(strOpt);
                m_adapterSimpleXml.notifyDataSetChanged();
                if (m_s32DevType == 2) {
                    // For switches, the middle three digits of the 9-character value are shifted
                    // back before sending, undoing disposeParaGet, e.g. 001200003 becomes
                    // 001088003.
                    strOpt = XmlDevice.setStrValue(disposeParaSet(XmlDevice.getStrValue(strOpt)));
                }
                String strDevArea = bundle.getString("Area");
                if (!TextUtils.isEmpty(strDevArea) && m_bIsMaxHost) {
                    // Only the local row is updated with the returned area; the same raw area
                    // string is also sent in the request below.
                    m_listXmlParam.get(requestCode).setDevArea(XmlDevice.getStrValue(strDevArea));      // 暂时没有更新数据
                }
                // Sensor edits (category 1) send no Set request from here.
                if (m_s32DevType != 1) {
                    HashMap<String, String> mapData = new HashMap<>();
                    // Pos is the row index, which equals the panel's list index because pages are
                    // appended in offset order.
                    mapData.put("Pos", XmlDevice.setS32Value(requestCode));
                    mapData.put("Code", strOpt);
                    if (!TextUtils.isEmpty(strDevArea) && m_bIsMaxHost) {
                        mapData.put("Area", strDevArea);
                        // With an area, the Ex field order from SetWirelessExLabel is used;
                        // otherwise SetWirelessLabel, without Area.
                        byte[] send = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapData, R.array.SetWirelessExLabel);
                        NetManage.getSingleton().reqTap(send, 41222);
                    } else {
                        byte[] send = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapData, R.array.SetWirelessLabel);
                        NetManage.getSingleton().reqTap(send, 41222);
                    }
                }
            }
        }
    }

    /**
     * 处理数据发送
     */
    private String disposeParaSet(String send) {
        // Needs exactly 9 characters split 3+3+3; null or any other length returns an empty
        // string. A non-numeric middle part makes Integer.parseInt throw.
        if (send != null && send.length() == 9) {
            String strDfl = send.substring(0, 3);
            String strAds = send.substring(3, 6);
            String strAct = send.substring(6, 9);
            // Subtracts 112 and keeps the low byte: 200 gives 88, while 50 gives -62, which wraps
            // to 194.
            int s32Ads = getUnsignedChar(Integer.parseInt(strAds) - 112);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(strDfl);
            // Left-pads the middle number with zeros to three digits, so 88 becomes 088 and 7
            // becomes 007.
            if (s32Ads < 100 && s32Ads > 9) {
                strBuilder.append("0");
            } else if (s32Ads < 10) {
                strBuilder.append("00");
            }
            strBuilder.append(s32Ads);
            strBuilder.append(strAct);
            return strBuilder.toString();
        }
        return "";
    }

    /**
     * 处理数据接收
     */
    private String disposeParaGet(String receive) {
        // Inverse of disposeParaSet for values read from the panel: adds 112 to the middle part
        // and keeps the low byte. 088 gives 200, and 194 gives 306, which wraps to 050.
        if (receive != null && receive.length() == 9) {
            String strDfl = receive.substring(0, 3);
            String strAds = receive.substring(3, 6);
            String strAct = receive.substring(6, 9);
            int s32Ads = getUnsignedChar(Integer.parseInt(strAds) + 112);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(strDfl);
            if (s32Ads < 100 && s32Ads > 9) {
                strBuilder.append("0");
            } else if (s32Ads < 10) {
                strBuilder.append("00");
            }
            strBuilder.append(s32Ads);
            strBuilder.append(strAct);
            return strBuilder.toString();
        }
        return "";
    }

    /**
     * Pull-to-load entry point: sends a request only when none is in flight and fewer rows than
     * Total are held. The next offset is the row count, so with 20 of 50 rows the request asks for
     * Offset 20.
     */
    @Override
    public void onLoad(PullAbleLoadMoreListView listView) {
        int nCurSize = m_listXmlParam.size();
        if (!m_bIsLoading && nCurSize < m_stMuxList.getTotal()) {
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("Offset", XmlDevice.setS32Value(nCurSize));
            byte[] send = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapData, new String[]{"Total", "Offset", "Ln"});
            NetManage.getSingleton().reqTap(send, 41222);
            m_bIsLoading = true;
        }
    }

    /**
     * 得到unsigned char的结果
     */
    private int getUnsignedChar(int n) {
        // Keeps only the low 8 bits, giving 0 to 255; e.g. 344 gives 88 and -62 gives 194.
        return (0x000000ff) & n;
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The message object carries the parsed XML and its label path; the last label
                // names the command, so replies to other commands fall through untouched.
                case 4660: {            // 收到XML回复
                    StructDocument struDocument = (StructDocument) msg.obj;
                    Document doc = struDocument.getDocument();
                    String[] arrLabel = struDocument.getArrayLabels();
                    String thirdLabelKey = arrLabel[arrLabel.length - 1];
                    if (m_thirdLabelGet.equals(thirdLabelKey)) {
                        // Cleared on any reply to the current Get command, so onLoad may request
                        // again.
                        m_bIsLoading = false;
                        if (m_bIsMaxHost) {            // Max 主机
                            // Max-panel replies give Total and a list of Ln maps holding Code and
                            // Area. A missing Ln ends loading, and break skips the next-page
                            // request below.
                            HashMap<String, Object> mapLabels = XmlDevice.parseLnListLabel(doc, arrLabel);
                            if (mapLabels.containsKey("Ln") && mapLabels.get("Ln") != null) {
                                List<HashMap<String, String>> listMap = (List<HashMap<String, String>>) mapLabels.get("Ln");
                                m_stMuxList.setTotal(XmlDevice.getS32Value((String) mapLabels.get("Total")));
                                for (int i = 0; i < listMap.size(); i++) {
                                    HashMap<String, String> map = listMap.get(i);
                                    StructXmlParam itemXmlParam = new StructXmlParam();
                                    itemXmlParam.setXmlVal(map.get("Code"));
                                    // Numbering continues from rows already held: the label list
                                    // is grown only after this loop, so with 10 earlier entries
                                    // the third item here (i = 2) is named number 13.
                                    itemXmlParam.setOptionName(m_strPreTitle + " " + (m_stMuxList.getLabelData().size() + i + 1));
                                    // Stores the index within this page, not the overall list
                                    // position.
                                    itemXmlParam.setSelPosition(i);
                                    itemXmlParam.setLabel("Code");
                                    String strDevArea = XmlDevice.getStrValue(map.get("Area"));
                                    // The area is kept only when it is exactly 4 characters;
                                    // otherwise the row has no area and clicks open the generic
                                    // editor.
                                    if (strDevArea.length() == 4) {
                                        itemXmlParam.setDevArea(strDevArea);
                                    }
                                    m_listXmlParam.add(itemXmlParam);
                                }
                                m_stMuxList.getLabelData().addAll(listMap);
                            } else {
                                m_lvList.finishAllLoading();
                                break;
                            }
                        } else {
                            // Other panels return string entries of the form type|value; a null
                            // result ends loading.
                            StructMuxList stMuxList = XmlDevice.parseListDataThirdLabel(doc, "Host", m_thirdLabelGet);
                            if (stMuxList == null) {
                                m_lvList.finishAllLoading();
                                break;
                            }
                            if (stMuxList.getStringData() != null) {
                                List<String> listData = stMuxList.getStringData();
                                for (int i = 0; i < listData.size(); i++) {
                                    String strValue = "";
                                    String strData = listData.get(i);
                                    if (TextUtils.isEmpty(strData)) {
                                        // An empty entry becomes NUM,9,9| so the row still gets a
                                        // type. Its split drops the trailing empty part, yielding
                                        // one element, so the value stays empty.
                                        strData = "NUM,9,9|";
                                    }
                                    String[] strType = strData.split("\\|");
                                    // Only a well-formed type|value pair supplies a value; any
                                    // other shape leaves the value empty.
                                    if (strType.length == 2) {
                                        strValue = strType[1];
                                    }
                                    StructXmlParam itemXmlParam = new StructXmlParam();
                                    // Switch 的数据值需转换
                                    if (m_s32DevType == 2) {
                                        strValue = disposeParaGet(strValue);
                                    }
                                    itemXmlParam.setXmlVal(strType[0] + "|" + strValue);
                                    // Same numbering rule as the max-panel branch: getStringData
                                    // still holds only earlier pages until the addAll below.
                                    itemXmlParam.setOptionName(m_strPreTitle + " " + (m_stMuxList.getStringData().size() + i + 1));
                                    itemXmlParam.setLabel("Code");
                                    m_listXmlParam.add(itemXmlParam);
                                }
                            }
                            if (stMuxList.getStringData() != null) {
                                m_stMuxList.getStringData().addAll(stMuxList.getStringData());
                            }
                            m_stMuxList.setTotal(stMuxList.getTotal());
                            m_stMuxList.setOffset(stMuxList.getOffset());
                        }
                        m_adapterSimpleXml.notifyDataSetChanged();
                        // Pages are fetched one after another without waiting for the user to
                        // scroll, stopping once the row count reaches Total.
                        if (m_listXmlParam.size() >= m_stMuxList.getTotal()) {
                            m_lvList.finishAllLoading();
                        } else {
                            HashMap<String, String> mapData = new HashMap<>();
                            mapData.put("Offset", XmlDevice.setS32Value(m_listXmlParam.size()));
                            byte[] send = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapData, new String[]{"Total", "Offset", "Ln"});
                            NetManage.getSingleton().reqTap(send, 41222);
                            m_bIsLoading = true;
                        }
                    } else if (m_thirdLabelSet.equals(thirdLabelKey)) {
                        m_bIsLoading = false;
                        // A Set reply only reports its result as a toast; the row was already
                        // updated in onActivityResult.
                        XmlDevice.showXmlResultToastTips(doc, arrLabel);
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });
}
