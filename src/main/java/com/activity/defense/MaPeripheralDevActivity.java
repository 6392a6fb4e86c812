/*
 * Lists the sub-devices of one host device, identified by the ID in the launching intent, and lets
 * the user add, rename, edit, delete and control them. The list loads page by page: reqDeviceList
 * sends an offset, and the handler collects the returned device maps in m_listAreaDev. It regroups
 * them into header and device rows with classifyDeviceByTypeEx and asks for the next page until
 * the running count reaches the reported total. Edit, delete and control replies come back to the
 * same handler, told apart by the last label of the response, while switch status arrives as a
 * broadcast that updates rows in place and closes the wait dialog for the device in
 * m_s32CtrlDevNo. Screens opened for result trigger a full reload when they return RESULT_OK.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 防区子设备
 */
public class MaPeripheralDevActivity extends MaBaseActivity {
    /**
     * Add button in the title bar. It is looked up and shown only when m_bIsSettings is true, so
     * otherwise it stays null.
     */
    private ImageView m_ivMore;
    /**
     * Host device ID from the intent. It is sent with every request and compared with the Id of
     * incoming status broadcasts.
     */
    private String m_strDevId;
    /**
     * Channel count from the intent, 1 when absent. It is passed on to the detail edit and
     * enter-code screens.
     */
    private int m_s32DevChs;
    /**
     * Device number of the last control request. The broadcast receiver matches it to find the row
     * to update and to decide when to close the wait dialog; the receiver may also overwrite it
     * with the DevNo in a status message.
     */
    private int m_s32CtrlDevNo;
    /**
     * Host device type from the intent, 0 when absent. It chooses which detail edit screen opens.
     */
    private long m_s64DevType;
    /**
     * Result of the permission check with code 66, read once in initData. It gates the add button,
     * the delete option and the detail edit screen.
     */
    private boolean m_bIsSettings;

    /**
     * Display rows built by classifyDeviceByTypeEx: header rows (type 0) and device rows (type 1).
     * Positions from the adapter and from dialog tags index into this list.
     */
    private List<StructDeviceClassify> m_listData;
    /**
     * Raw device maps collected across all pages of the current load, leaving out CtlType 10
     * entries. The handler clears it only when a page with offset 0 arrives.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    private AlertDialog m_dialogEditName;
    /**
     * Name field of the most recently built rename dialog. reqEditDevName reads it, so it must
     * only run after showEditNameDialog.
     */
    private EditText m_etEditName;

    private LoadingDialog m_dialogWait;
    /**
     * Number of entries received so far in the current load, including the filtered CtlType 10
     * entries. It is used as the offset of the next page.
     */
    private int m_s32Offset;
    /**
     * Long-click menu dialog. Its edit and delete buttons carry the row position as their tag.
     */
    private AlertDialog m_editDevDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev);
        // initData must run before initView, which reads m_bIsSettings and sends the first request
        // with m_strDevId.
        initData();
        initView();
    }


    @Override
    protected void onResume() {
        // The handler is registered again on every resume, besides the registration done in
        // initView before the first request.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_s32DevChs = it.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);

        m_bIsSettings = JurisdictionUtil.checkJurisdictionCode(66);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setBackButton();
        setTitle(R.string.peripheral_dev_add_device);

        if (m_bIsSettings) {
            // setViewListener returns the view with m_onClickListener attached. The icon becomes
            // the add icon and is made visible only for users with settings permission.
            m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
            m_ivMore.setImageResource(R.drawable.all_add_white);
            m_ivMore.setVisibility(View.VISIBLE);
        }

        // The wait dialog is created before any request, so the handler and the receiver can
        // always query it.
        m_dialogWait = new LoadingDialog(this);

        ListView listView = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        // The adapter is given m_listData and reports row clicks, long clicks and control changes
        // through m_adapterCallBackListener.
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        listView.setAdapter(m_smartDeviceAdapter);

        // The receiver and the handler are registered before the first list request is sent. The
        // wait dialog stays up until the first DevList reply.
        registerBroadcastReceiver();
        NetManage.getSingleton().registerHandler(m_handler);
        // Offset 0 starts a fresh load, which makes the handler reset the collected device list.
        reqDeviceList(0);
        m_dialogWait.show();
    }

    /**
     * One listener serves the title-bar add button, the long-click menu and the rename dialog. The
     * menu's edit and delete buttons carry a row position as tag, while the rename confirm button
     * carries a device number.
     */
    View.OnClickListener  m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    showAddDevPopupWindow();
                    break;
                case R.id.tv_edit_dev:
                    m_editDevDialog.dismiss();
                    // The tag is the m_listData position stored in showEditDialog.
                    int s32EditPosition = (Integer) v.getTag();
                    StructDeviceClassify structDeviceClassify = m_listData.get(s32EditPosition);

                    HashMap<String, Object> mapDevs = structDeviceClassify.getDevMap();
                    // DevType decides between the full edit screen and the rename-only dialog.
                    int s32Type = XmlDevice.getS32Value((String) mapDevs.get("DevType"));
                    switch (s32Type) {
                        // 这些设备类型可进入详细编辑界面
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 9:
                        case 10:
                        case 13:
                        case 22:
                        case 30:
                        case 35:
                        case 36:
                            // Without settings permission, even these types get only the rename
                            // dialog.
                            if (m_bIsSettings) {
                                //如果检测到权限
                                String strName = XmlDevice.getStrValue((String) mapDevs.get("Name"));
                                int s32DevNo = XmlDevice.getS32Value((String) mapDevs.get("DevNo"));
                                int s32AreaNo = XmlDevice.getS32Value((String) mapDevs.get("AreaNo"));
                                int s32AlarmType = XmlDevice.getS32Value((String) mapDevs.get("AlarmType"));
                                int s32AlarmTone = XmlDevice.getS32Value((String) mapDevs.get("AlarmTone"));
                                int s32UploadRd = XmlDevice.getS32Value((String) mapDevs.get("UploadRd"));
                                int s32RecordCh = XmlDevice.getS32Value((String) mapDevs.get("RecordCh"));
                                int s32LinkDevNo = XmlDevice.getS32Value((String) mapDevs.get("LinkDevNo"));
                                int s32LinkDevIndex = XmlDevice.getS32Value((String) mapDevs.get("LinkDevIndex"));
                                int s32LinkStatus = XmlDevice.getS32Value((String) mapDevs.get("LinkStatus"));
                                int s32LinkSceneNo = XmlDevice.getS32Value((String) mapDevs.get("LinkSceneNo"));

                                Intent intent = new Intent();
                                intent.putExtra("Name", strName);
                                intent.putExtra("DevNo", s32DevNo);
                                intent.putExtra("AreaNo", s32AreaNo);
                                intent.putExtra("AlarmType", s32AlarmType);
                                intent.putExtra("AlarmTone", s32AlarmTone);
                                intent.putExtra("UploadRd", s32UploadRd);
                                intent.putExtra("RecordCh", s32RecordCh);
                                intent.putExtra("LinkDevNo", s32LinkDevNo);
                                intent.putExtra("LinkDevIndex", s32LinkDevIndex);
                                intent.putExtra("LinkStatus", s32LinkStatus);
                                intent.putExtra("LinkSceneNo", s32LinkSceneNo);
                                intent.putExtra("IT_DEV_CH", m_s32DevChs);
                                intent.putExtra("IT_DEV_ID", m_strDevId);
                                intent.putExtra("IT_DEV_TYPE", m_s64DevType);

                                // Hosts matched by any of the three DeviceUtil checks open
                                // MaEditPeripheralDevInfoFishEyeActivity. All other hosts open
                                // MaEditPeripheralDevInfoActivity.
                                if (DeviceUtil.checkIsIpc(m_s64DevType) || DeviceUtil.checkIsFishEye(m_s64DevType) || DeviceUtil.checkIsWiFiGsm66Panel(m_s64DevType)) {
                                    intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
                                } else {
                                    intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoActivity.class);
                                }

                                // Request code 100 is not checked on return; onActivityResult
                                // reloads the list for any RESULT_OK.
                                startActivityForResult(intent, 100);
                            } else {
                                showEditNameDialog(mapDevs);
                            }
                            break;
                        default:
                            showEditNameDialog(mapDevs);
                            break;
                    }
                    break;
                case R.id.tv_delete_dev:
                    m_editDevDialog.dismiss();
                    int s32Position = (Integer) v.getTag();
                    // Deletion is confirmed in a second dialog before the request is sent.
                    showSureDialog(s32Position);
                    break;

                case R.id.tv_sure:
                    // The name dialog is closed first; reqEditDevName still reads the text from
                    // m_etEditName after that.
                    m_dialogEditName.dismiss();
                    int s32EditDevNo = (Integer) v.getTag();
                    reqEditDevName(s32EditDevNo);
                    break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 列表项回调监听
     */
    AdapterCallBackListener  m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int s32Type, int position, int s32OnOff, int s32Camera) {

            // position indexes m_listData. A header row carries the same map as the first device
            // row of its type, so it yields that device.
            StructDeviceClassify structDeviceClassify = m_listData.get(position);
            HashMap<String, Object> mapSn = structDeviceClassify.getDevMap();

            // s32OnOff and s32Camera are forwarded unchanged, as the new value and as the Index of
            // the control request.
            int s32DevNo = XmlDevice.getS32Value((String) mapSn.get("DevNo"));

            // A click opens a type-specific screen, a long click opens the edit menu, a switch
            // change sends an on/off state, and light and curtain changes send a command value.
            switch (s32Type) {
                case AdapterSmartDeviceClassifyEx.CMD_ONCLICK:
                    Intent intent = new Intent();
                    // IT_DEV_NUM carries the device number and IT_TITLE its name for the screen
                    // that opens.
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_NUM", s32DevNo);
                    intent.putExtra("IT_TITLE", XmlDevice.getStrValue((String) mapSn.get("Name")));

                    // Only types 19 and 21 open a screen and type 12 opens the unlock dialog. A
                    // click on any other type is only logged.
                    int s32DevType = XmlDevice.getS32Value((String) mapSn.get("DevType"));
                    switch (s32DevType) {
                        case 19:
                            intent.setClass(MaPeripheralDevActivity.this, MaDevColorLedActivity.class);
                            startActivity(intent);
                            break;
                        case 21:
                            intent.setClass(MaPeripheralDevActivity.this, MaDevColorTempLedActivity.class);
                            startActivity(intent);
                            break;
                        case 12:
                            // showDoorLockDialog looks the row up again by position to get the
                            // device number.
                            showDoorLockDialog(position);
                            break;
                        default:
                            LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String) mapSn.get("DevType")));
                            break;
                    }
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONLONG_CLICK:
                    showEditDialog(position);
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_SWITCH:
                    // Switch changes send the value as OnOffStatus; light and curtain changes send
                    // the same value as Cmd.
                    reqCtrlDev(s32DevNo, s32Camera, s32OnOff);
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_LIGHT:
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_CURTAIN:
                    reqCtrlDevCmd(s32DevNo, s32Camera, s32OnOff);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + s32Type);
                    break;
            }
        }
    };

    /**
     * Handles replies routed by NetManage. Only message what 4660 is processed, and the last label
     * of its response path names the request it answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument structDoc = (StructDocument) msg.obj;
                    Document doc = structDoc.getDocument();
                    String[] arrayLabels = structDoc.getArrayLabels();
                    // The last label tells which reply this is: DevList, DelDev, EditDev or
                    // CtrlDev.
                    String strLabel = arrayLabels[arrayLabels.length - 1];
                    if ("DevList".equals(strLabel)) {
                        // Any list page closes the wait dialog, even when more pages follow.
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        // The display rows are rebuilt for every page, because they are regrouped
                        // below from the whole collected list.
                        m_listData.clear();
                        // A page with offset 0, or a reply whose Offset cannot be read, starts a
                        // new load and drops the devices kept from earlier pages.
                        int s32Offset = getOffset(doc);
                        if (s32Offset == 0) {
                            m_s32Offset = 0;
                            m_listAreaDev.clear();
                        }

                        // Entries are keyed by DevNo. If parsing gives null, handling of this page
                        // ends with m_listData already cleared and no further page requested.
                        HashMap<String, Object> mapLnSn = XmlDevice.parseLnSnList(doc, arrayLabels, "DevNo");
                        if (mapLnSn == null) {
                            return false;
                        }

                        // Every entry advances m_s32Offset, including CtlType 10 entries left out
                        // of the list, so the offset matches the number of entries the host has
                        // sent.
                        for (Map.Entry<String, Object> entry : mapLnSn.entrySet()) {
                            HashMap<String, Object> mapSn = (HashMap) entry.getValue();
                            int s32CtlType = XmlDevice.getS32Value((String) mapSn.get("CtlType"));
                            if (s32CtlType != 10) {
                                m_listAreaDev.add(mapSn);
                            }
                            m_s32Offset++;
                        }

                        // The whole collected list is classified again, so devices from earlier
                        // pages stay in the grouping.
                        List<StructDeviceClassify> list1 = classifyDeviceByTypeEx(m_listAreaDev);
                        m_listData.addAll(list1);

                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);

                        // Paging continues while the count is below Total. For example, with Total
                        // 25 and pages of 10, offsets 0, 10 and 20 are requested and loading stops
                        // at 25. An unreadable Total counts as 0 and ends the load.
                        if (m_s32Offset > 0 && m_s32Offset < getTotal(doc)) {
                            reqDeviceList(m_s32Offset);
                        }
                    } else if ("DelDev".equals(strLabel) || "EditDev".equals(strLabel)) {
                        //删除或修改设备的结果
                        boolean bSuccess = XmlDevice.parseReqIsSuccess(doc, arrayLabels);
                        // On success the wait dialog is shown, or kept showing, and the list
                        // reloads from offset 0, so the change appears only once the reload
                        // replies.
                        if (bSuccess) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            if (!m_dialogWait.isShowing()) {
                                m_dialogWait.show();
                            }
                            reqDeviceList(0);
                        } else {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("CtrlDev".equals(strLabel)) {
                        // A successful CtrlDev reply does nothing here. The wait dialog is closed
                        // instead by the status broadcast for m_s32CtrlDevNo.
                        boolean bSuccess = XmlDevice.parseReqIsSuccess(doc, arrayLabels);
                        if (!bSuccess) {
                            if (m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            // On failure the adapter redraws from the device maps, which this
                            // reply has not changed.
                            m_smartDeviceAdapter.notifyDataSetChanged();
                        }
                    } else {
                        LogUtil.d("lastLabel is " + strLabel);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the message to the Handler's own handleMessage as well, which
            // does nothing for a plain Handler.
            return false;
        }
    });

    private void reqEditDevName(int devNo) {
        // m_etEditName belongs to the last showEditNameDialog call; tv_sure dismissed that dialog
        // just before this call.
        String strName = m_etEditName.getText().toString().trim();

        //修改防区设备名称
        HashMap<String, String> mapEdit = new HashMap<>();
        mapEdit.put("DevNo", XmlDevice.setS32Value(devNo));
        mapEdit.put("Name", XmlDevice.setStrValue(strName));
        // The device's current area number is sent, or 1 if the device is not listed with one.
        // The name is trimmed and may be empty.
        int s32AreaNo = 1;
        // The device is looked up in m_listAreaDev by DevNo. For example, DevNo 5 listed with
        // AreaNo 3 sends 3, and a DevNo 5 that is not listed sends 1.
        for (HashMap<String, Object> mapDev : m_listAreaDev) {
            if (XmlDevice.getS32Value((String) mapDev.get("DevNo")) == devNo && mapDev.get("AreaNo") != null) {
                s32AreaNo = XmlDevice.getS32Value((String) mapDev.get("AreaNo"));
                break;
            }
        }
        mapEdit.put("AreaNo", XmlDevice.setS32Value(s32AreaNo));

        // The reply reaches the handler as EditDev, which reloads the list on success.
        byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", mapEdit);
        NetManage.getSingleton().reqTap(bytes, 41222);
    }

    /**
     * Builds a new rename dialog on each call, replacing m_etEditName and m_dialogEditName. The
     * confirm button's tag is the device number, not a list position.
     */
    protected void showEditNameDialog(HashMap<String, Object> mapDev) {
        int s32DevNo = XmlDevice.getS32Value((String) mapDev.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView tvSure = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        tvSure.setTag(s32DevNo);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);

        String strName = XmlDevice.getStrValue((String) mapDev.get("Name"));
        if (!TextUtils.isEmpty(strName)) {
            m_etEditName.setText(strName);
        }

        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);

        m_dialogEditName = builder.create();
        // The view is set with zero spacing so the custom layout fills the dialog.
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

    /**
     * 显示添加设备popupWindow
     */
    private void showAddDevPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_list);

        List<String> listString = new ArrayList<>();
        listString.add(getResources().getString(R.string.wireless_auto_code));
        listString.add(getResources().getString(R.string.wireless_enter_code));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_simple_list, listString);
        listView.setAdapter(adapter);

        // Focusable popup sized to its content. It is dismissed after any item click.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens MaAddPeripheralDevActivity and position 1 opens
                // MaAddPeripheralDevEnterActivity, following the order of the two strings added
                // above.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(intent, 100);
                        break;
                    case 1:
                        Intent intentEnterCode = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevEnterActivity.class);
                        intentEnterCode.putExtra("IT_DEV_CH", m_s32DevChs);
                        intentEnterCode.putExtra("IT_DEV_ID", m_strDevId);
                        // Only the enter-code screen also gets the channel count. Both screens use
                        // request code 100, so a successful add reloads the list.
                        startActivityForResult(intentEnterCode, 100);
                        break;
                    default:
                        break;
                }

                popupWindow.dismiss();
            }
        });

        // A background drawable is set together with outside touch so the popup closes when the
        // user touches outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is anchored under m_ivMore, which exists only with settings permission; this
        // method is reached only from that button.
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            reqDeviceList(0);
        }
    }

    /**
     * Groups devices by DevType into one flat list in which each type gets a header row (type 0)
     * followed by device rows (type 1). A header and the first device row of its type share the
     * same map, and each device row records the device's index in listAreaDev through
     * setDeviceInfo.
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev) {
        List<StructDeviceClassify> listData = new ArrayList<>();
        for (int i = 0; i < listAreaDev.size(); i++) {
            HashMap<String, Object> mapSn = listAreaDev.get(i);

            int s32DevType = XmlDevice.getS32Value((String) mapSn.get("DevType"));
            // Searches for an existing device row, not a header row, with the same DevType, and
            // takes the first match in list order.
            boolean bFind = false;
            int s32Position = 0;
            for (int j = 0; j < listData.size(); j++) {
                StructDeviceClassify structExisting = listData.get(j);
                int s32ExistingType = XmlDevice.getS32Value((String) structExisting.getDevMap().get("DevType"));
                if (structExisting.getType() != 0 && s32ExistingType == s32DevType) {
                    bFind = true;
                    s32Position = j;
                    break;
                }
            }

            // A later device of a known type is inserted at the index of that first matching
            // device row, pushing that row down. For example, type A devices 0, 1 and 2 give
            // header A, device 2, device 1, device 0.
            if (bFind) {
                StructDeviceClassify structDevRow = new StructDeviceClassify();
                structDevRow.setType(1);
                structDevRow.setDevMap(mapSn);
                structDevRow.setDeviceInfo(i);
                listData.add(s32Position, structDevRow);
            } else {
                StructDeviceClassify structHeaderRow = new StructDeviceClassify();
                structHeaderRow.setType(0);
                structHeaderRow.setDevMap(mapSn);
                listData.add(structHeaderRow);

                StructDeviceClassify structDevRow = new StructDeviceClassify();
                structDevRow.setType(1);
                structDevRow.setDevMap(mapSn);
                structDevRow.setDeviceInfo(i);
                listData.add(structDevRow);
            }
        }
        return listData;
    }

    /**
     * 是否开锁弹出框
     *
     * @param position item索引
     */
    private void showDoorLockDialog(int position) {
        // position indexes m_listData. The row's map gives the device number, captured here for
        // the confirm button.
        StructDeviceClassify structDeviceClassify = m_listData.get(position);
        HashMap<String, Object> mapDevsCp = structDeviceClassify.getDevMap();

        final int s32DevNo = XmlDevice.getS32Value((String) mapDevsCp.get("DevNo"));
        // The entered text is trimmed and sent as the unlock password as it is, even when empty.
        final EditText editText = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否开锁").setView(editText);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strPwd = editText.getText().toString().trim();
                reqCtrlDevDoor(s32DevNo, strPwd);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog, so the user must press one of its buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Long-click menu with edit, delete and cancel. The edit and delete buttons both carry the row
     * position, and delete is hidden without settings permission.
     */
    private void showEditDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
        TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);

        if (!m_bIsSettings) {
            tvDeleteDev.setVisibility(View.GONE);
        }

        tvEditDev.setTag(position);
        tvDeleteDev.setTag(position);

        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        // The dialog is kept in m_editDevDialog so the shared click listener can dismiss it.
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * 显示删除设备弹出框
     *
     * @param s32Position item索引
     */
    private void showSureDialog(int s32Position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);

        HashMap<String, Object> mapDev = m_listData.get(s32Position).getDevMap();
        // The device number is captured before the dialog shows, so the request targets this
        // device even if the list is rebuilt while the dialog is open.
        final int s32DevNo = XmlDevice.getS32Value((String) mapDev.get("DevNo"));
        String strName = XmlDevice.getStrValue((String) mapDev.get("Name"));

        builder.setMessage(getString(R.string.all_del) + " " + strName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends DelDev and shows the wait dialog. The handler closes it on failure, or
                // reloads the list on success.
                dialog.cancel();
                //删除设备
                HashMap<String, String> mapDel = new HashMap<>();
                mapDel.put("DevNo", XmlDevice.setS32Value(s32DevNo));

                byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", mapDel);
                NetManage.getSingleton().reqTap(bytes, 41222);
                m_dialogWait.show();
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Reads Total from the DevList reply by XPath. Any exception while evaluating or reading it
     * gives 0, which stops paging.
     */
    private int getTotal(Document doc) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xPath.evaluate("/Root/Home/DevList/Total", doc, XPathConstants.NODE);
            return XmlDevice.getResultValue(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads Offset the same way. Any exception gives 0, which the handler treats as the first page
     * of a new load.
     */
    private int getOffset(Document doc) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xPath.evaluate("/Root/Home/DevList/Offset", doc, XPathConstants.NODE);
            return XmlDevice.getResultValue(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in initView. A wait dialog still showing is closed here,
        // because a dialog left open when the activity is destroyed leaks its window.
        if (m_broadcastReceiverNotice != null) {
            unregisterReceiver(m_broadcastReceiverNotice);
        }

        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Applies switch status pushed for this host. The JSON's Id must equal m_strDevId, and
     * Status.DevNo, when present, replaces m_s32CtrlDevNo before rows are matched.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_SUB_DEV_ALARM_JSON".equals(strAction)) {
                String strInfo = intent.getStringExtra("IT_ALARM_INFO");

                try {
                    JSONObject jsonObject = new JSONObject(strInfo);
                    String strDevId = jsonObject.getString("Id");
                    if (m_strDevId.equals(strDevId)) {
                        // Every row is checked, header rows included. Since a header shares its
                        // map with a device row, a matching map is updated once for each row
                        // holding it; the success toast shows only once because it needs the wait
                        // dialog still showing.
                        for (int i = 0; i < m_listData.size(); i++) {
                            StructDeviceClassify structDeviceClassify = m_listData.get(i);
                            HashMap<String, Object> mapSn = structDeviceClassify.getDevMap();

                            int s32DevNo = XmlDevice.getS32Value((String) mapSn.get("DevNo"));

                            JSONObject objectStatus = jsonObject.getJSONObject("Status");

                            if (!objectStatus.isNull("DevNo")) {
                                m_s32CtrlDevNo = objectStatus.getInt("DevNo");
                            }

                            if (s32DevNo == m_s32CtrlDevNo) {
                                if (m_dialogWait.isShowing()) {
                                    m_dialogWait.dismiss();
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                }
                                // Array entries are applied by index to the device's Sn list only
                                // when both have the same length. For example, a two-entry Array
                                // on a device with two Sn entries sets OnOffStatus of Sn 0 and 1.
                                // Lengths of 1 to 3 are written; longer lists are only redrawn.
                                JSONArray jsonArray = objectStatus.getJSONArray("Array");
                                List<HashMap<String, Object>> listSn = (List<HashMap<String, Object>>) mapSn.get("Sn");
                                if (jsonArray.length() == listSn.size()) {
                                    int s32Size = listSn.size();
                                    switch (s32Size) {
                                        case 1: {
                                            JSONObject object1 = (JSONObject) jsonArray.get(0);
                                            HashMap<String, Object> mapSn1 = listSn.get(0);
                                            mapSn1.put("OnOffStatus", XmlDevice.setS32Value(object1.getInt("OnOffStatus")));
                                            break;
                                        }
                                        case 2: {
                                            JSONObject object1 = (JSONObject) jsonArray.get(0);
                                            HashMap<String, Object> mapSn1 = listSn.get(0);
                                            mapSn1.put("OnOffStatus", XmlDevice.setS32Value(object1.getInt("OnOffStatus")));

                                            JSONObject object2 = (JSONObject) jsonArray.get(1);
                                            HashMap<String, Object> mapSn2 = listSn.get(1);
                                            mapSn2.put("OnOffStatus", XmlDevice.setS32Value(object2.getInt("OnOffStatus")));
                                            break;
                                        }
                                        case 3: {
                                            JSONObject object1 = (JSONObject) jsonArray.get(0);
                                            HashMap<String, Object> mapSn1 = listSn.get(0);
                                            mapSn1.put("OnOffStatus", XmlDevice.setS32Value(object1.getInt("OnOffStatus")));

                                            JSONObject object2 = (JSONObject) jsonArray.get(1);
                                            HashMap<String, Object> mapSn2 = listSn.get(1);
                                            mapSn2.put("OnOffStatus", XmlDevice.setS32Value(object2.getInt("OnOffStatus")));

                                            JSONObject object3 = (JSONObject) jsonArray.get(2);
                                            HashMap<String, Object> mapSn3 = listSn.get(2);
                                            mapSn3.put("OnOffStatus", XmlDevice.setS32Value(object3.getInt("OnOffStatus")));
                                            break;
                                        }
                                    }
                                    m_smartDeviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver, matching the action check in onReceive.
        filter.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiverNotice, filter);
    }

    /**
     * 发送开关命令
     *
     * @param s32DevNo  设备号
     * @param s32Camera 索引
     * @param s32OnOff  开关状态
     */
    private void reqCtrlDev(int s32DevNo, int s32Camera, int s32OnOff) {
        // The wait dialog shows before sending. It closes when the status broadcast for this
        // device arrives, or when the CtrlDev reply reports failure.
        m_dialogWait.show();

        HashMap<String, String> mapCmd = new HashMap<>();
        mapCmd.put("Index", XmlDevice.setS32Value(s32Camera));
        mapCmd.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapCmd.put("OnOffStatus", XmlDevice.setS32Value(s32OnOff));
        byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", mapCmd);
        NetManage.getSingleton().reqTap(bytes, 41222);
        // Recorded so the receiver can match the status broadcast for this device.
        m_s32CtrlDevNo = s32DevNo;
    }

    /**
     * Same as reqCtrlDev, except the value goes under Cmd instead of OnOffStatus; the adapter uses
     * it for light and curtain changes.
     */
    private void reqCtrlDevCmd(int s32DevNo, int s32Camera, int s32OnOff) {
        m_dialogWait.show();

        HashMap<String, String> mapCmd = new HashMap<>();
        mapCmd.put("Index", XmlDevice.setS32Value(s32Camera));
        mapCmd.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapCmd.put("Cmd", XmlDevice.setS32Value(s32OnOff));
        byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", mapCmd);
        NetManage.getSingleton().reqTap(bytes, 41222);
        m_s32CtrlDevNo = s32DevNo;
    }

    /**
     * 控制门禁
     *
     * @param s32DevNo 设备号
     * @param strPwd   开锁密码
     */
    private void reqCtrlDevDoor(final int s32DevNo, String strPwd) {
        // Sends CtrlDev with a fixed Index of 0 and Cmd of 1 plus the entered password. The reply
        // and status handling are the same as for the other control requests.
        m_dialogWait.show();

        HashMap<String, String> mapCmd = new HashMap<>();
        mapCmd.put("Index", XmlDevice.setS32Value(0));
        mapCmd.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapCmd.put("Cmd", XmlDevice.setS32Value(1));
        mapCmd.put("Pwd", XmlDevice.setStrValue(strPwd));

        byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", mapCmd);
        NetManage.getSingleton().reqTap(bytes, 41222);
        m_s32CtrlDevNo = s32DevNo;
    }

    /**
     * Requests one page of the sub-device list starting at s32Offset. It asks for the Total, Ln
     * and Offset fields that the handler uses for paging.
     */
    private void reqDeviceList(int s32Offset) {
        HashMap<String, String> mapOffset = new HashMap<>();
        mapOffset.put("Offset", XmlDevice.setS32Value(s32Offset));

        byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", mapOffset, new String[]{"Total", "Ln", "Offset"});
        // Every request in this screen is sent with the same code 41222.
        NetManage.getSingleton().reqTap(bytes, 41222);
    }
}
