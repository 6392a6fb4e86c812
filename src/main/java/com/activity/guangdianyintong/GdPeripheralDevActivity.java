/*
 * Shows the peripheral devices attached to one panel, named by the IT_DEV_ID extra, as a list
 * grouped by device type, and lets the user add, rename, edit, delete and control them. Each
 * request is an XML body built by XmlDevice.setSimplePara and sent through the NetManage singleton
 * with request code 41222. The replies this screen acts on arrive at m_handler as message 4660,
 * which picks a branch by the reply's last label. The list loads page by page:
 * reqDeviceList(offset) leads to a DevList reply, which adds to m_listAreaDev, rebuilds m_listData
 * and asks for the next offset until Total is reached. Successful edits and deletes, RESULT_OK
 * from child screens and matching alarm broadcasts all reload from offset 0.
 */
package com.activity.guangdianyintong;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaAddPeripheralDevEnterActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaDevColorLedActivity;
import com.activity.defense.MaDevColorTempLedActivity;
import com.activity.defense.MaEditPeripheralDevInfoFishEyeActivity;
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
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GdPeripheralDevActivity extends MaBaseActivity {
    private String m_strDevId;
    private long m_s64DevType;
    private int m_s32DevChs;
    private LoadingDialog m_dialogWait;
    /**
     * Set each time the matching dialog is shown; m_onClickListener dismisses them and reads
     * m_etEditName, so its handlers assume the dialog was created first.
     */
    private AlertDialog m_dialogEditName;
    private AlertDialog m_editDevDialog;
    private EditText m_etEditName;
    private ImageView m_ivMore;
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    /**
     * Raw device maps collected from every DevList page since the last reply with offset 0; the
     * visible rows are rebuilt from this whole list on each page.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    /**
     * Rows shown by the adapter, header rows (type 0) and device rows (type 1) mixed; the
     * positions the adapter reports and the dialogs store in their tags index this list.
     */
    private List<StructDeviceClassify> m_listData;
    /**
     * Read once in onCreate; types 5 and 9 keep the add button hidden, get no delete option and
     * only a rename dialog when editing.
     */
    private int m_s32UserType;
    /**
     * Devices left out of the list for CtlType 10 since the last reply with offset 0; reset and
     * incremented in m_handler.
     */
    private int m_s32DeviceCtrlTypeGpioNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev);
        setBackButton();
        setTitle(R.string.peripheral_dev_add_device);
        // Registered before any request is sent, so the first DevList reply can reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        Intent iIntent = getIntent();
        m_strDevId = iIntent.getStringExtra("IT_DEV_ID");
        // Missing extras default to channel count 1 and panel type 0; the panel type is used only
        // to choose between the fish-eye and standard edit screens.
        m_s32DevChs = iIntent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = iIntent.getLongExtra("IT_DEV_TYPE", 0);
        m_s32UserType = SharedPreferencesUtil.getUserType();
        m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
        // Only user types other than 5 and 9 make the add button visible here.
        if (m_s32UserType != 5 && m_s32UserType != 9) {
            m_ivMore.setVisibility(View.VISIBLE);
        }
        m_dialogWait = new LoadingDialog(this);
        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);

        // The receiver reloads the list on alarms for this panel and is unregistered in onDestroy;
        // the first page is then requested from offset 0.
        registerBroadcastReceiver();
        reqDeviceList(0);
    }

    @Override
    protected void onResume() {
        // Registered again whenever the screen returns to the front, as onActivityResult also
        // does, so replies after a child screen are handled here.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    protected void showEditNameDialog(HashMap<String, Object> mapDev) {
        // The device number is read now and carried on the confirm button's tag, so tv_sure can
        // pass it to reqEditDevName after the dialog closes.
        final int dev_num = XmlDevice.getS32Value((String) mapDev.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView tvTitle = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        tvTitle.setTag(dev_num);
        // Kept in a field because reqEditDevName reads the typed name from it; opening a new
        // rename dialog replaces it.
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        String devName = XmlDevice.getStrValue((String) mapDev.get("Name"));
        if (!TextUtils.isEmpty(devName)) {
            m_etEditName.setText(devName);
        }
        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        m_dialogEditName = builder.create();
        // Zero spacing lets the custom layout fill the dialog without the default padding.
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

    /**
     * Shared by the add button, the edit menu from showEditDialog and the rename dialog from
     * showEditNameDialog; the menu buttons carry a row position in their tag, while tv_sure
     * carries a device number.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    showAddDevPopupWindow();
                    break;
                case R.id.tv_edit_dev:
                    m_editDevDialog.dismiss();
                    // The tag is the m_listData position set in showEditDialog.
                    int position = (Integer) v.getTag();
                    StructDeviceClassify devInfo = m_listData.get(position);
                    final HashMap<String, Object> edit_dev_map = devInfo.getDevMap();
                    int s32Type = XmlDevice.getS32Value((String) edit_dev_map.get("DevType"));
                    // DevType 7, 8, 19, 20 and 21 only allow renaming; other types open a full
                    // edit screen unless the user type is 5 or 9, which also get only the rename
                    // dialog.
                    switch (s32Type) {
                        case 7:
                        case 8:
                        case 19:
                        case 20:
                        case 21:
                            showEditNameDialog(edit_dev_map);
                            break;
                        default:
                            if (m_s32UserType == 5 || m_s32UserType == 9) {
                                showEditNameDialog(edit_dev_map);
                            } else {
                                // Each field is converted to a plain int or string and passed as
                                // an intent extra, together with the panel id and channel count.
                                String name = XmlDevice.getStrValue((String) edit_dev_map.get("Name"));
                                int dev_no = XmlDevice.getS32Value((String) edit_dev_map.get("DevNo"));
                                int alarm_type = XmlDevice.getS32Value((String) edit_dev_map.get("AlarmType"));
                                int alarm_tone = XmlDevice.getS32Value((String) edit_dev_map.get("AlarmTone"));
                                int up_load = XmlDevice.getS32Value((String) edit_dev_map.get("UploadRd"));
                                int rd_ch = XmlDevice.getS32Value((String) edit_dev_map.get("RecordCh"));
                                int linkDevNo = XmlDevice.getS32Value((String) edit_dev_map.get("LinkDevNo"));
                                int linkDevIndex = XmlDevice.getS32Value((String) edit_dev_map.get("LinkDevIndex"));
                                int linkStatus = XmlDevice.getS32Value((String) edit_dev_map.get("LinkStatus"));
                                Intent iEditDev = new Intent();
                                iEditDev.putExtra("Name", name);
                                iEditDev.putExtra("DevNo", dev_no);
                                iEditDev.putExtra("AlarmType", alarm_type);
                                iEditDev.putExtra("AlarmTone", alarm_tone);
                                iEditDev.putExtra("UploadRd", up_load);
                                iEditDev.putExtra("RecordCh", rd_ch);
                                iEditDev.putExtra("LinkDevNo", linkDevNo);
                                iEditDev.putExtra("LinkDevIndex", linkDevIndex);
                                iEditDev.putExtra("LinkStatus", linkStatus);
                                iEditDev.putExtra("IT_DEV_CH", m_s32DevChs);
                                iEditDev.putExtra("IT_DEV_ID", m_strDevId);
                                // The panel's type, not the peripheral's DevType, picks the edit
                                // screen.
                                if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
                                    iEditDev.setClass(GdPeripheralDevActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
                                } else {
                                    iEditDev.setClass(GdPeripheralDevActivity.this, GdEditPeripheralDevInfoActivity.class);
                                }
                                // Request code 100 is shared with the add screens;
                                // onActivityResult reloads the list when any of them returns
                                // RESULT_OK.
                                startActivityForResult(iEditDev, 100);
                            }
                            break;
                    }
                    break;
                case R.id.tv_delete_dev:
                    m_editDevDialog.dismiss();
                    // The tag holds the row position from showEditDialog, which showSureDialog
                    // turns into a device number.
                    int delete_dev_num = (Integer) v.getTag();
                    showSureDialog(delete_dev_num);
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    // The tag here is the device number stored by showEditNameDialog.
                    reqEditDevName((Integer) v.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editDevDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends an EditDev request with the trimmed text of m_etEditName as the new name and the area
     * number fixed at 1; an empty field is sent as it is. The EditDev branch of m_handler toasts
     * the result and reloads the list on success.
     */
    private void reqEditDevName(int dev_num) {
        HashMap<String, String> mapDev = new HashMap<>();
        mapDev.put("DevNo", XmlDevice.setS32Value(dev_num));
        mapDev.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
        mapDev.put("AreaNo", XmlDevice.setS32Value(1));
        byte[] xmlParaCfg = XmlDevice.setSimplePara(m_strDevId, "Home",
                "EditDev", mapDev);
        NetManage.getSingleton().reqTap(xmlParaCfg, 41222);
    }

    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int method, int position, int value, int index) {
            // position is a row of m_listData, header rows included. The device number sent to
            // the panel is read from the row's DevNo. CMD_ONCLICK opens a screen chosen by
            // DevType, CMD_ONLONG_CLICK opens the edit menu, CMD_ONCHANGE_SWITCH sends an on/off
            // state, and CMD_ONCHANGE_LIGHT and CMD_ONCHANGE_CURTAIN send a command value.
            StructDeviceClassify devInfo = m_listData.get(position);
            // Header rows also hold a device map (that of the first device of their group), so
            // DevNo and DevType can be read for any row.
            int ctrlDevNo = 0;
            final HashMap<String, Object> mapDev = devInfo.getDevMap();
            ctrlDevNo = XmlDevice.getS32Value((String) mapDev.get("DevNo"));
            switch (method) {
                case AdapterSmartDeviceClassifyEx.CMD_ONCLICK:
                    Intent iDev = new Intent();
                    iDev.putExtra("IT_DEV_ID", m_strDevId);
                    iDev.putExtra("IT_DEV_NUM", ctrlDevNo);
                    iDev.putExtra("IT_TITLE", XmlDevice.getStrValue((String) mapDev.get("Name")));
                    // Only DevType 19, 21 and 12 react to a tap: 19 and 21 start
                    // MaDevColorLedActivity and MaDevColorTempLedActivity with the panel id,
                    // device number and name, 12 asks for a password, and other types are only
                    // logged.
                    switch (XmlDevice.getS32Value((String) mapDev.get("DevType"))) {
                        case 19:
                            iDev.setClass(GdPeripheralDevActivity.this, MaDevColorLedActivity.class);
                            startActivity(iDev);
                            break;
                        case 21:
                            iDev.setClass(GdPeripheralDevActivity.this, MaDevColorTempLedActivity.class);
                            startActivity(iDev);
                            break;
                        case 12:
                            showDoorLockDialog(position);
                            break;
                        default:
                            LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String) mapDev.get("DevType")));
                            break;
                    }
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONLONG_CLICK:
                    showEditDialog(position);
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_SWITCH:
                    reqCtrlDev(ctrlDevNo, index, value);
                    break;
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_LIGHT:
                case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_CURTAIN:
                    reqCtrlDevCmd(ctrlDevNo, index, value);
                    break;
                default:
                    LogUtil.d("m_dapterCallBackListener callback cmd = " + method);
                    break;
            }
        }
    };

    /**
     * Shows a drop-down under the add button whose entries 0 and 1 start
     * MaAddPeripheralDevActivity (panel id only) and MaAddPeripheralDevEnterActivity (panel id and
     * channel count). Both are started for result, so a RESULT_OK return reloads the list.
     */
    private void showAddDevPopupWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.layout_popup_simple_list, null);
        ListView lvPopWin = (ListView) layout.findViewById(R.id.lv_list);
        List<String> listData = new ArrayList<>();
        listData.add(getResources().getString(R.string.wireless_auto_code));
        listData.add(getResources().getString(R.string.wireless_enter_code));
        lvPopWin.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list, listData));
        // The last argument makes the popup focusable, so it takes touches and key presses while
        // open.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lvPopWin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent iAutoDevId = new Intent(GdPeripheralDevActivity.this, MaAddPeripheralDevActivity.class);
                        iAutoDevId.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(iAutoDevId, 100);
                        break;
                    case 1:
                        Intent iEnterDevId = new Intent(GdPeripheralDevActivity.this, MaAddPeripheralDevEnterActivity.class);
                        iEnterDevId.putExtra("IT_DEV_CH", m_s32DevChs);
                        iEnterDevId.putExtra("IT_DEV_ID", m_strDevId);
                        startActivityForResult(iEnterDevId, 100);
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });
        // Touches outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NetManage.getSingleton().registerHandler(m_handler);
        // Any request code counts; only RESULT_OK triggers a reload from offset 0, so backing out
        // of a child screen leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            reqDeviceList(0);
        }
    }

    /**
     * Groups devices by DevType into header and device rows. For each device it looks for the
     * first device row with the same DevType; if one exists the new row is inserted at that index,
     * otherwise a header row holding this device's map and then the device row are appended.
     * Example: types 7, 7, 8 in that order give header 7, second device, first device, header 8,
     * third device, so a group lists its devices in reverse input order. Device rows keep their
     * input index via setDeviceInfo; header rows get none.
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> list) {
        List<StructDeviceClassify> listData = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            HashMap<String, Object> hashMap = list.get(index);
            int type = XmlDevice.getS32Value((String) hashMap.get("DevType"));
            boolean bHaveTitle = false;
            int insertIndex = 0;
            int size = listData.size();
            for (int i = 0; i < size; i++) {
                StructDeviceClassify ele = listData.get(i);
                int topType = XmlDevice.getS32Value((String) ele.getDevMap().get("DevType"));
                // Header rows are skipped, so a match is always the first device row of its group
                // and the insert lands directly after the header.
                if (ele.getType() != 0) {
                    if (topType == type) {
                        bHaveTitle = true;
                        insertIndex = i;
                        break;
                    }
                }
            }
            if (bHaveTitle) {
                StructDeviceClassify classifyItem = new StructDeviceClassify();
                classifyItem.setType(1);
                classifyItem.setDevMap(hashMap);
                classifyItem.setDeviceInfo(index);
                listData.add(insertIndex, classifyItem);
            } else {
                StructDeviceClassify classifyItemH = new StructDeviceClassify();
                classifyItemH.setType(0);
                classifyItemH.setDevMap(hashMap);
                listData.add(classifyItemH);
                StructDeviceClassify classifyItem = new StructDeviceClassify();
                classifyItem.setType(1);
                classifyItem.setDevMap(hashMap);
                classifyItem.setDeviceInfo(index);
                listData.add(classifyItem);
            }
        }
        return listData;
    }

    /**
     * 控制门锁
     *
     * @param position
     */
    private void showDoorLockDialog(int position) {
        // Reads the device number from the tapped row when the dialog opens; this final copy is
        // what the OK button sends.
        final int devNum = XmlDevice.getS32Value((String) m_listData.get(position).getDevMap().get(("DevNo")));
        final EditText editText = new EditText(GdPeripheralDevActivity.this);
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(GdPeripheralDevActivity.this);
        inputDialog.setTitle("是否开锁").setView(editText);
        inputDialog.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is trimmed and sent as the password even when empty; the
                        // cancel button sends nothing.
                        String newPwd = editText.getText().toString().trim();
                        reqCtrlDevDoor(devNum, newPwd);
                    }
                });
        inputDialog.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = inputDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 设备编辑
     *
     * @param position
     */
    private void showEditDialog(int position) {
        final TextView tvEditDev;
        final TextView tvDeleteDev;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
        tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
        if (m_s32UserType == 5 || m_s32UserType == 9) {
            tvDeleteDev.setVisibility(View.GONE);
        }
        // Both buttons carry the row position, which m_onClickListener reads back from the tag.
        tvEditDev.setTag(position);
        tvDeleteDev.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        // Outside touches don't close the menu; it closes through tv_edit_dev, tv_delete_dev or
        // tv_cancel, each of which dismisses m_editDevDialog.
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * Takes a row position of m_listData and asks for confirmation showing the device's name. On
     * OK it sends a DelDev request for that device number and shows the wait dialog, which the
     * next 4660 reply cancels; the DelDev branch of m_handler reloads the list on success.
     */
    private void showSureDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        final HashMap<String, Object> mapDelete = m_listData.get(position).getDevMap();
        final int tempDevNo = XmlDevice.getS32Value((String) mapDelete.get("DevNo"));
        String tempName = XmlDevice.getStrValue((String) mapDelete.get("Name"));
        builder.setMessage(getString(R.string.all_del) + " " + tempName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                HashMap<String, String> mapDel = new HashMap<>();
                mapDel.put("DevNo", XmlDevice.setS32Value(tempDevNo));
                byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home",
                        "DelDev", mapDel);
                NetManage.getSingleton().reqTap(data, 41222);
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
     * Reads DevList/Total from the reply; a missing node or bad expression gives 0, which stops
     * further page requests in m_handler.
     */
    private int getTotal(Document doc) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xpath.evaluate("/Root/Home/DevList/Total", doc, XPathConstants.NODE);
            if (node != null) return XmlDevice.getResultValue(node);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads DevList/Offset from the reply; a missing node gives 0, so such a reply is handled as a
     * first page and resets the collected devices.
     */
    private int getOffset(Document doc) {
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            Node node = (Node) xpath.evaluate("/Root/Home/DevList/Offset", doc, XPathConstants.NODE);
            if (node != null) return XmlDevice.getResultValue(node);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate and cancels a still-open wait dialog before
        // the window goes away.
        if (m_broadcastReceiverNotice != null) {
            unregisterReceiver(m_broadcastReceiverNotice);
        }
        if (m_dialogWait.isShowing()) {
            m_dialogWait.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each message 4660 first cancels the wait dialog, then the reply's last label picks the
     * branch; the callback returns false in every case.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    if (m_dialogWait.isShowing()) {
                        m_dialogWait.cancel();
                    }
                    StructDocument stDocment = (StructDocument) msg.obj;
                    Document doc = stDocment.getDocument();
                    String[] arrayLabel = stDocment.getArrayLabels();
                    // The last label matches the name of the request being answered, such as
                    // DevList or CtrlDev.
                    String lastTag = arrayLabel[arrayLabel.length - 1];
                    // An AreaList reply starts a fresh device load from offset 0.
                    if ("AreaList".equals(lastTag)) {
                        reqDeviceList(0);
                    } else if ("DevList".equals(lastTag)) {
                        // Rows are rebuilt in full from m_listAreaDev on every page, so the old
                        // rows are cleared first.
                        m_listData.clear();
                        int offset = 0;
                        offset = getOffset(doc);
                        // Offset 0 marks a first page: the collected devices and the skip count
                        // restart, while later pages add to them.
                        if (offset == 0) {
                            m_listAreaDev.clear();
                            m_s32DeviceCtrlTypeGpioNumber = 0;
                        }
                        // Devices are keyed by DevNo; a null map ends handling of this reply.
                        HashMap<String, Object> map = XmlDevice.parseLnSnList(doc, arrayLabel, "DevNo");
                        if (map == null) return false;
                        List<HashMap<String, Object>> list = new ArrayList<>();
                        int ctrlType = 0;
                        for (Map.Entry<String, Object> od : map.entrySet()) {
                            HashMap<String, Object> mapDev = (HashMap<String, Object>) od.getValue();
                            try {
                                ctrlType = Integer.parseInt(XmlDevice.getStrValue(
                                        (String) mapDev.get("CtlType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                ctrlType = 0;
                            }
                            if (ctrlType == 10) {
                                // skipped devices still count towards the next request offset
                                m_s32DeviceCtrlTypeGpioNumber++;
                                continue;
                            }
                            list.add(mapDev);
                        }

                        // The new page is appended, then every collected device is regrouped,
                        // which can move rows from earlier pages.
                        m_listAreaDev.addAll(list);
                        m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
                        m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
                        // The next offset is the number of devices received so far, shown or
                        // skipped. Example: Total 25 and a first page of 10 devices, 2 of them
                        // CtlType 10, gives 8 listed devices, a skip count of 2 and a request at
                        // offset 10; paging stops once the count reaches 25, or at once if it is
                        // still 0.
                        int dev_number = m_listAreaDev.size() + m_s32DeviceCtrlTypeGpioNumber;
                        if (dev_number > 0 && dev_number < getTotal(doc)) {
                            reqDeviceList(dev_number);
                        }
                    } else if ("DelDev".equals(lastTag) || "EditDev".equals(lastTag)) {
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabel)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            reqDeviceList(0);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if ("CtrlDev".equals(lastTag)) {
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabel)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else {
                        LogUtil.d("lastLabel is " + lastTag);
                    }
                    return false;
                default:
                    return false;
            }
        }
    });

    /**
     * Reloads the list when an alarm JSON broadcast carries this panel's id in its Id field; an
     * empty action is ignored, and missing or malformed JSON is caught and printed.
     */
    private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (TextUtils.isEmpty(strAction)) return;
            if (strAction.equals("ACTION_SUB_DEV_ALARM_JSON")) {
                String strMsg = intent.getStringExtra("IT_ALARM_INFO");
                try {
                    JSONObject jObj = new JSONObject(strMsg);
                    String strDevId = jObj.getString("Id");
                    if (m_strDevId.equals(strDevId)) {
                        reqDeviceList(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter filterNotice = new IntentFilter();
        filterNotice.addAction("ACTION_SUB_DEV_ALARM_JSON");
        registerReceiver(m_broadcastReceiverNotice, filterNotice);
    }

    /**
     * Sends a CtrlDev request that sets OnOffStatus to value for the given device and index; the
     * CtrlDev branch of m_handler toasts the outcome and the reply cancels the wait dialog.
     */
    private void reqCtrlDev(int devNo, int index, int value) {
        m_dialogWait.show();
        HashMap<String, String> mapCtrl = new HashMap<>();
        mapCtrl.put("Index", XmlDevice.setS32Value(index));
        mapCtrl.put("DevNo", XmlDevice.setS32Value(devNo));
        mapCtrl.put("OnOffStatus", XmlDevice.setS32Value(value));
        byte[] xmlParaCtrlDev = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", mapCtrl);
        NetManage.getSingleton().reqTap(xmlParaCtrlDev, 41222);
    }

    /**
     * Same request as reqCtrlDev, but the value goes out as Cmd; used for light and curtain
     * changes.
     */
    private void reqCtrlDevCmd(int devNo, int index, int value) {
        m_dialogWait.show();
        HashMap<String, String> mapCtrl = new HashMap<>();
        mapCtrl.put("Index", XmlDevice.setS32Value(index));
        mapCtrl.put("DevNo", XmlDevice.setS32Value(devNo));
        mapCtrl.put("Cmd", XmlDevice.setS32Value(value));
        byte[] xmlParaCtrlDev = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", mapCtrl);
        NetManage.getSingleton().reqTap(xmlParaCtrlDev, 41222);
    }

    /**
     * Request sent by the door dialog: index 0, Cmd 1 and the typed text as Pwd.
     */
    private void reqCtrlDevDoor(int devNo, String pwd) {
        m_dialogWait.show();
        HashMap<String, String> mapCtrl = new HashMap<>();
        mapCtrl.put("Index", XmlDevice.setS32Value(0));
        mapCtrl.put("DevNo", XmlDevice.setS32Value(devNo));
        mapCtrl.put("Cmd", XmlDevice.setS32Value(1));
        mapCtrl.put("Pwd", XmlDevice.setStrValue(pwd));
        byte[] xmlParaCtrlDev = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", mapCtrl);
        NetManage.getSingleton().reqTap(xmlParaCtrlDev, 41222);
    }

    private void reqAreaList() {
        m_dialogWait.show();
        HashMap<String, String> mapAreaList = new HashMap<>();
        mapAreaList.put("Offset", XmlDevice.setS32Value(0));
        byte[] xmlParaBody = XmlDevice.setSimplePara(m_strDevId, "Home",
                "AreaList", mapAreaList, new String[]{"Total",
                        "Ln", "Offset"});
        NetManage.getSingleton().reqTap(xmlParaBody, 41222);
    }

    /**
     * Requests one page of the device list starting at offset. Offset 0 begins a full reload,
     * since the DevList branch of m_handler resets the collected devices when the reply's Offset
     * is 0; the wait dialog stays up until the next 4660 reply.
     */
    private void reqDeviceList(int offset) {
        m_dialogWait.show();
        HashMap<String, String> mapDevList = new HashMap<>();
        mapDevList.put("Offset", XmlDevice.setS32Value(offset));
        byte[] xmlParaBody = XmlDevice.setSimplePara(m_strDevId, "Home",
                "DevList", mapDevList, new String[]{"Total",
                        "Ln", "Offset"});
        NetManage.getSingleton().reqTap(xmlParaBody, 41222);
    }
}
