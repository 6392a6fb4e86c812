/*
 * Shows the areas of one host device in a horizontal strip and the peripherals of the selected
 * area in a list below it, and lets the user add, edit or delete areas, delete peripherals and
 * change an area's arm mode. Every action builds a small JSON command, shows the loading dialog
 * and sends the command through the NetManage singleton. Replies arrive in m_handler, which
 * dismisses the dialog and then either rebuilds state or sends a follow-up request. Loading starts
 * with reqAreaList, whose reply rebuilds the area list and then calls reqAllAreaDevList; that
 * reply groups peripherals by area number, and updateAreaDevList copies the selected area's group
 * into the visible list. Both lists end with a null placeholder that the adapters and click
 * listeners treat as the "add" row.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds shared state for the whole screen: the area list, the per-area device map, the selected
 * area number and the two adapters that render them.
 */
public class MaAndroidHostSmartHomeActivity extends Activity {
    /**
     * These three values are sent as "Status" in the arm command and are read back from each
     * area's status to pick its arm icon.
     */
    public static final int ARM_STATUS_DISARM = 1;
    public static final int ARM_STATUS_ARM = 2;
    public static final int ARM_STATUS_STAY = 3;
    private final int LOADING_ANIM_DISMISS = 0;
    private final int LOADING_ANIM_SHOW = 1;
    /**
     * Sent as "Status" by the clear button; the area adapter draws no arm icon for this value.
     */
    private final int ARM_STATUS_CLEAR = 4;
    //当前选中区域
    private int m_s32SelectArea;
    //当前区域的设备列表
    private List<AndroidHostAreaDev> m_listAreaDevTemp;
    /**
     * Keys are area numbers from the "Area" field of the 0x31 reply; the map is cleared and
     * refilled on each such reply.
     */
    private Map<Integer, List<AndroidHostAreaDev>> m_hmListAreaDev;
    /**
     * Comes from the "IT_HMDATA" intent extra; only its "DevId" entry is read here.
     */
    private HashMap<String, Object> m_hmData;
    /**
     * Set on NetManage before each request and passed to the add-peripheral screen.
     */
    private String m_strDevId;
    private LoadingDialog m_dialogWait;
    //区域适配器
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    //外设适配器
    private AreaDevAdapter m_areaDevAdapter;
    //所有区域列表
    private ArrayList<AndroidHostAreaInfo> m_listArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host);
        // Without this extra there is no device to talk to, so the activity closes before any view
        // or listener is wired up.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) m_hmData.get("DevId");
        m_dialogWait = new LoadingDialog(this);
        //设防模式
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListenerArm);
        // The stay, disarm and clear buttons share the arm listener, which tells them apart by
        // view id.
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_clear, m_onClickListenerArm);

        //area可滑动列表
        HorizontalListView hlsArea = (HorizontalListView) findViewById(R.id.hls_area);
        // Starts empty, so the strip shows nothing, not even the add item, until the first 0x21
        // reply appends the placeholder.
        m_listArea = new ArrayList<>();
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        //外设列表
        ListView lvDev = (ListView) findViewById(R.id.lv_dev);
        lvDev.setOnItemClickListener(m_onItemClickListenerAreaDev);
        lvDev.setOnItemLongClickListener(m_onItemLongClickListenerAreaDev);
        // The device map and visible device list start empty and are filled only by the 0x31 reply
        // and updateAreaDevList.
        m_hmListAreaDev = new HashMap<>();
        m_listAreaDevTemp = new ArrayList<>();
        m_areaDevAdapter = new AreaDevAdapter();
        lvDev.setAdapter(m_areaDevAdapter);

        // The handler is registered before the first request so that its reply reaches this
        // activity.
        NetManage.getSingleton().registerHandler(m_handler);
        reqAreaList();
    }

    @Override
    protected void onResume() {
        // Registers again on every resume, so this activity's handler is registered whenever it
        // returns to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 marks a view id that matches none of the four buttons; such a click falls through
            // to the failure toast.
            int s32Arm = -1;
            switch (v.getId()) {
                case R.id.ll_arm:
                    s32Arm = ARM_STATUS_ARM;
                    break;
                case R.id.ll_stay:
                    s32Arm = ARM_STATUS_STAY;
                    break;
                case R.id.ll_disarm:
                    s32Arm = ARM_STATUS_DISARM;
                    break;
                case R.id.ll_clear:
                    s32Arm = ARM_STATUS_CLEAR;
                    break;
            }

            if (s32Arm != -1) {
                // Sends the command only when the selected number belongs to a listed area; if no
                // area was tapped, the number is still 0 and matches only an area whose Num is 0.
                for (AndroidHostAreaInfo tmpInfo : m_listArea) {
                    // the list ends with a null placeholder for the "add" item
                    if (tmpInfo != null && tmpInfo.getNum() == m_s32SelectArea) {
                        reqSetAreaAlarmState(m_s32SelectArea, s32Arm);
                        return;
                    }
                }
            }
            // Reached for an unknown button or when no listed area has the selected number.
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    };

    private void updateAreaDevList() {
        // Rebuilds the visible list from the cached map without a network call; an area with no
        // devices gets an empty list.
        if (m_hmListAreaDev.containsKey(m_s32SelectArea)) {
            m_listAreaDevTemp.clear();
            m_listAreaDevTemp.addAll(m_hmListAreaDev.get(m_s32SelectArea));
        } else {
            m_listAreaDevTemp.clear();
        }
        // The trailing null is the add row: if area 3 has two devices the list holds three
        // entries, and position 2 opens the add-peripheral screen.
        m_listAreaDevTemp.add(null);
        m_areaDevAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code of RESULT_OK reloads every peripheral; request code 100 comes from the
        // add-peripheral screen.
        if (resultCode == RESULT_OK) {
            reqAllAreaDevList();
        }
    }

    //请求区域
    private void reqAreaList() {
        // Shows the loading dialog and points NetManage at this device, then sends {"Cmd":0x21};
        // the 0x21 branch of m_handler parses the reply.
        changeState(LOADING_ANIM_SHOW);

        try {
            JSONObject pJSReq = new JSONObject();
            pJSReq.put("Cmd", 0x21);
            // Encodes with the platform default charset; a JSON error is only printed, and no
            // request is sent.
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置区域模式
    private void reqSetAreaAlarmState(int s32Area, int s32Arm) {
        changeState(LOADING_ANIM_SHOW);
        try {
            JSONObject pJSReq = new JSONObject();
            // "Num" is the area number and "Status" is one of the ARM_STATUS values; an
            // acknowledged 0x24 reply reloads the areas so the new arm icon shows.
            pJSReq.put("Cmd", 0x24);
            pJSReq.put("Num", s32Area);
            pJSReq.put("Status", s32Arm);
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加区域
    private void reqAddArea(String strName, int s32Type) {
        changeState(LOADING_ANIM_SHOW);
        try {
            JSONObject pJSReq = new JSONObject();
            // "Type" arrives already parsed to an int by the add dialog, and the name may be
            // empty; an acknowledged 0x22 reply reloads the areas.
            pJSReq.put("Cmd", 0x22);
            pJSReq.put("Name", strName);
            pJSReq.put("Type", s32Type);
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除区域
    private void reqRemoreArea(int s32Area) {
        changeState(LOADING_ANIM_SHOW);
        try {
            JSONObject pJSReq = new JSONObject();
            // Deletes by area number; an acknowledged 0x23 reply reloads the areas, and if the
            // deleted area was selected, its device list is cleared.
            pJSReq.put("Cmd", 0x23);
            pJSReq.put("Num", s32Area);
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改区域
    private void reqEditArea(int s32Area, String strName, int s32Type) {
        changeState(LOADING_ANIM_SHOW);
        try {
            JSONObject pJSReq = new JSONObject();
            // Uses the same command code as reqSetAreaAlarmState but carries "Name" and "Type"
            // instead of "Status"; both replies land in the shared 0x24 branch, which reloads the
            // areas.
            pJSReq.put("Cmd", 0x24);
            pJSReq.put("Num", s32Area);
            pJSReq.put("Name", strName);
            pJSReq.put("Type", s32Type);
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求所有报警器
    private void reqAllAreaDevList() {
        changeState(LOADING_ANIM_SHOW);
        try {
            JSONObject pJSReq = new JSONObject();
            // Asks for the peripherals of every area at once; the 0x31 reply is grouped by area on
            // the client.
            pJSReq.put("Cmd", 0x31);
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除外设
    private void reqRemoreAreaDev(String strDevId) {
        changeState(LOADING_ANIM_SHOW);
        try {
            JSONObject pJSReq = new JSONObject();
            // "Id" is the peripheral's id string from the 0x31 reply; an acknowledged 0x33 reply
            // reloads every peripheral.
            pJSReq.put("Cmd", 0x33);
            pJSReq.put("Id", strDevId);
            byte[] JsonStr = pJSReq.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(JsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //区域编辑对话框
    private AlertDialog m_editAreaDialog;
    /**
     * Serves the three buttons of the edit-area dialog, closing that dialog first; the follow-up
     * dialogs read the area's list position from the tapped view's tag.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    m_editAreaDialog.dismiss();
                    break;
                case R.id.tv_delete_area:
                    m_editAreaDialog.dismiss();
                    // The tag is a position in m_listArea, not an area number, set in
                    // showEditAreaDialog.
                    final int tmpPosition = (Integer) v.getTag();
                    showSureDeleteAreaDialog(tmpPosition);
                    break;

                case R.id.tv_edit_area:
                    m_editAreaDialog.dismiss();
                    final int tmpPosition2 = (Integer) v.getTag();
                    showEditAreaInfoDialog(tmpPosition2);
                    break;

            }
        }

    };

    /**
     * 展示编辑区域对话框
     */
    private void showEditAreaDialog(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_android_host_area_edit, null);
        // setViewListener returns the view it wired, which is cast here so the position can be
        // attached as its tag.
        TextView tvEditArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        // Both action buttons carry the same position, so whichever one is tapped opens its next
        // dialog for the same area.
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);


        // The dialog has no builder buttons; the inflated view provides cancel, edit and delete,
        // and setView with zero spacing lets it fill the dialog.
        m_editAreaDialog = builder.create();
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        // Only the buttons in the view or the back key close it.
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    /**
     * 添加区域的对话框
     */
    private void showAddAreaDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_android_host_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);

        builder.setTitle(R.string.android_host_add_area).setView(view);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields are trimmed, so a type of " 2 " parses as 2.
                String strAreaName = etAreaName.getText().toString().trim();
                String strAreaType = etAreaType.getText().toString().trim();
                try {
                    // An empty or non-numeric type such as "abc" throws NumberFormatException,
                    // which shows the failure toast and sends nothing.
                    reqAddArea(strAreaName, Integer.parseInt(strAreaType));
                } catch (NumberFormatException e) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Stored in the same field as the edit dialog, so the field holds whichever of the two was
        // shown last.
        m_addAreaDialog = builder.create();
        m_addAreaDialog.setCanceledOnTouchOutside(false);
        m_addAreaDialog.show();
    }

    /**
     * Shared by showAddAreaDialog and showEditAreaInfoDialog.
     */
    private AlertDialog m_addAreaDialog;

    /**
     * 展示修改对话框
     */
    private void showEditAreaInfoDialog(final int position) {
        // The position comes from a long click that skips the placeholder, so the entry here is a
        // real area.
        final AndroidHostAreaInfo area = m_listArea.get(position);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reuses the add layout, prefilled with the area's current name and type.
        final View view = View.inflate(this, R.layout.dialog_android_host_area_add, null);
        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);
        etAreaName.setText(area.getName());
        // Appending "" turns the int type into text for the field.
        etAreaType.setText(area.getType() + "");
        builder.setTitle(R.string.android_host_edit_area).setView(view);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strAreaName = etAreaName.getText().toString().trim();
                String strAreaType = etAreaType.getText().toString().trim();
                try {
                    // Edits by the number of the area captured when the dialog opened, not by the
                    // current selection.
                    reqEditArea(area.getNum(), strAreaName, Integer.parseInt(strAreaType));
                } catch (NumberFormatException e) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        m_addAreaDialog = builder.create();
        m_addAreaDialog.setCanceledOnTouchOutside(false);
        m_addAreaDialog.show();
    }


    //展示删除区域的对话框
    private void showSureDeleteAreaDialog(final int position) {
        // The position is one that was tagged in showEditAreaDialog; the area object is captured
        // for the confirm button.
        final AndroidHostAreaInfo area = m_listArea.get(position);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        // The confirmation text is the delete prompt followed by the area's name.
        builder.setMessage(getString(R.string.android_host_delete) + area.getName());

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the area number; the reply reloads the areas.
                reqRemoreArea(area.getNum());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 展示删除外设的对话框
     */
    private void showSureDeleteAreaDevDialog(final String strDevId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        // Shows the peripheral's id rather than its name in the prompt.
        builder.setMessage(getString(R.string.android_host_delete) + strDevId);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqRemoreAreaDev(strDevId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 改变当前状态
     */
    private void changeState(int s32State) {
        // 1 (LOADING_ANIM_SHOW) sets the device id on NetManage and shows the dialog; the literal
        // 2, passed by m_handler on each reply, dismisses it; any other value does nothing.
        switch (s32State) {
            case LOADING_ANIM_SHOW:
                // Each request method calls this right before sending, so NetManage holds this
                // activity's device id when the command goes out.
                NetManage.getSingleton().setDeviceId(m_strDevId);
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
            default:
                break;
        }
    }

    //区域列表点击
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last position is the placeholder: with three areas the size is 4, so tapping
            // position 3 opens the add dialog; any other tap stores that area's number, highlights
            // it and rebuilds the device list from the cache.
            if (m_listArea.size() == (position + 1)) {
                showAddAreaDialog();
            } else {
                m_s32SelectArea = m_listArea.get(position).getNum();
                m_horizontalListViewAdapterArea.setSelectIndex(position);
                updateAreaDevList();
            }
        }
    };
    android.widget.AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long press on a real area opens the edit/delete menu; returning true consumes the
            // event even on the placeholder.
            if (m_listArea.size() != (position + 1)) {
                showEditAreaDialog(position);
            }
            return true;
        }
    };

    //外设列表相关事件
    AdapterView.OnItemClickListener m_onItemClickListenerAreaDev = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the trailing add row reacts; it opens the add-peripheral screen with the device
            // id and the area list, including its null placeholder, under request code 100.
            if (m_listAreaDevTemp.size() == (position + 1)) {
                Intent intent = new Intent(MaAndroidHostSmartHomeActivity.this, MaAndroidHostAddPeripheralDevActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DATA_KEY", m_listArea);
                startActivityForResult(intent, 100);
            }
        }
    };
    android.widget.AdapterView.OnItemLongClickListener m_onItemLongClickListenerAreaDev = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long press on a real peripheral asks to delete it by id; the add row is ignored, but
            // the event is still consumed.
            if (m_listAreaDevTemp.size() != (position + 1)) {
                showSureDeleteAreaDevDialog(m_listAreaDevTemp.get(position).id);
            }
            return true;
        }
    };


    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * activity and runs the callbacks there.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 41226 is handled, and its obj is cast to the JSON reply text.
            switch (msg.what) {
                // JSON reply from the device
                case 41226: {
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // The loading dialog is dismissed for every reply, before parsing, so a reply
                    // with a non-zero "Ack" just ends loading without changing anything.
                    changeState(2);

                    try {
                        JSONObject pJSON = new JSONObject((String) msg.obj);
                        switch (pJSON.getInt("Cmd")) {
                            case 0x21: {
                                if (pJSON.getInt("Ack") == 0) {
                                    // The area list is emptied and refilled in reply order; each
                                    // entry reads Name, Num, Status and Type.
                                    m_listArea.clear();
                                    JSONArray jarrTemp = pJSON.getJSONArray("Array");
                                    for (int i = 0; i < jarrTemp.length(); i++) {
                                        AndroidHostAreaInfo tmpInfo = new AndroidHostAreaInfo();
                                        JSONObject jsonTemp = jarrTemp.getJSONObject(i);
                                        tmpInfo.setName(jsonTemp.getString("Name"));
                                        tmpInfo.setNum(jsonTemp.getInt("Num"));
                                        tmpInfo.setStatus(jsonTemp.getInt("Status"));
                                        tmpInfo.setType(jsonTemp.getInt("Type"));
                                        m_listArea.add(tmpInfo);
                                    }
                                    // Appends the add placeholder as the last item, the position
                                    // that the adapter and listeners check.
                                    m_listArea.add(null);
                                    m_horizontalListViewAdapterArea.notifyDataSetChanged();
                                    // Clears the highlight, then restores it at the index whose
                                    // number equals the stored selection; if the selected Num 5 is
                                    // now at index 2, index 2 is highlighted.
                                    m_horizontalListViewAdapterArea.setSelectIndex(-1);
                                    boolean bSelectFound = false;
                                    // Stops one short of the end to skip the null placeholder.
                                    for (int i = 0; i < m_listArea.size() - 1; i++) {
                                        if (m_listArea.get(i).getNum() == m_s32SelectArea) {
                                            m_horizontalListViewAdapterArea.setSelectIndex(i);
                                            bSelectFound = true;
                                        }
                                    }
                                    // When the selected area no longer exists, the device list is
                                    // emptied without a placeholder, so no add row shows until an
                                    // area is tapped.
                                    if (!bSelectFound) {
                                        m_listAreaDevTemp.clear();
                                        m_areaDevAdapter.notifyDataSetChanged();
                                    }
                                    // Each successful area load chains a full peripheral reload,
                                    // which shows the loading dialog again.
                                    reqAllAreaDevList();
                                }
                            }
                            break;
                            case 0x22:
                            case 0x23:
                            // Add, delete, edit and arm acknowledgements all lead to a full reload
                            // of areas, and then of peripherals.
                            case 0x24: {
                                if (pJSON.getInt("Ack") == 0) {
                                    reqAreaList();
                                }
                            }
                            break;
                            case 0x31: {
                                //所有区域报警器列表返回
                                if (pJSON.getInt("Ack") == 0) {
                                    // Groups peripherals by their "Area" field; areas 1, 1, 2 give
                                    // {1:[a,b], 2:[c]}. Only Area, Id, Name, En and Type are read.
                                    m_hmListAreaDev.clear();
                                    JSONArray jarrTemp = pJSON.getJSONArray("Array");
                                    for (int i = 0; i < jarrTemp.length(); i++) {
                                        AndroidHostAreaDev tmpInfo = new AndroidHostAreaDev();
                                        JSONObject jsonTmpObj = jarrTemp.getJSONObject(i);
                                        final int tmpKey = jsonTmpObj.getInt("Area");
                                        tmpInfo.area = tmpKey;
                                        tmpInfo.id = jsonTmpObj.getString("Id");
                                        tmpInfo.name = jsonTmpObj.getString("Name");
                                        tmpInfo.en = jsonTmpObj.getBoolean("En");
                                        tmpInfo.type = jsonTmpObj.getInt("Type");

                                        if (m_hmListAreaDev.containsKey(tmpKey)) {
                                            List<AndroidHostAreaDev> tmpList = m_hmListAreaDev.get(tmpKey);
                                            tmpList.add(tmpInfo);
                                        } else {
                                            List<AndroidHostAreaDev> tmpList = new ArrayList<>();
                                            tmpList.add(tmpInfo);
                                            m_hmListAreaDev.put(tmpKey, tmpList);
                                        }

                                    }
                                    // Refreshes the visible list only if the selected number still
                                    // belongs to a listed area; updateAreaDevList runs once for
                                    // each matching area.
                                    for (int i = 0; i < m_listArea.size() - 1; i++) {
                                        if (m_listArea.get(i).getNum() == m_s32SelectArea) {
                                            updateAreaDevList();
                                        }
                                    }
                                }
                            }
                            break;
                            case 0x33: {
                                //删除外设返回
                                if (pJSON.getInt("Ack") == 0) {
                                    // A deleted peripheral is removed from view by reloading all
                                    // peripherals.
                                    reqAllAreaDevList();
                                }
                            }
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Returning false leaves the message unmarked, so Handler's own handleMessage also
            // runs.
            return false;
        }
    });

    //区域列表适配器
    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * A position in m_listArea, not an area number; -1 means no area is highlighted.
         */
        private int m_s32SelectIndex = -1;

        @Override
        public int getCount() {
            // The count includes the trailing placeholder.
            return m_listArea.size();
        }

        @Override
        public AndroidHostAreaInfo getItem(int position) {
            return m_listArea.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Notifies the list at once so the highlight redraws.
         */
        public void setSelectIndex(final int s32Index) {
            m_s32SelectIndex = s32Index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered, and keeps its child views in a
            // holder on the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(MaAndroidHostSmartHomeActivity.this).inflate(R.layout.item_area_android_host, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Returns null for the placeholder position, which the branch below handles without
            // touching it.
            AndroidHostAreaInfo areaInfo = getItem(position);

            // The placeholder shows the add icon; the arm icon is made invisible rather than gone,
            // so it still takes up its space.
            if (m_listArea.size() == position + 1) {
                holder.iv_icon.setImageResource(R.drawable.all_add);
                holder.tv_name.setVisibility(View.GONE);
                holder.iv_arm.setVisibility(View.INVISIBLE);
            } else {
                // The highlighted position gets the selected icon; every other real area gets the
                // plain one.
                if (m_s32SelectIndex == position) {
                    holder.iv_icon.setImageResource(R.drawable.area_hall_sel);
                } else {
                    holder.iv_icon.setImageResource(R.drawable.area_hall);
                }
                // Any other value, such as ARM_STATUS_CLEAR, hides the icon.
                switch (areaInfo.getStatus()) {
                    case ARM_STATUS_ARM:
                        holder.iv_arm.setVisibility(View.VISIBLE);
                        holder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                        break;
                    case ARM_STATUS_DISARM:
                        holder.iv_arm.setVisibility(View.VISIBLE);
                        holder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                        break;
                    case ARM_STATUS_STAY:
                        holder.iv_arm.setVisibility(View.VISIBLE);
                        holder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                        break;

                    default:
                        holder.iv_arm.setVisibility(View.INVISIBLE);
                        break;
                }

                // Visibility is set again here because a recycled row may have been the
                // placeholder, whose name was hidden.
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(areaInfo.getName());
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_icon;
            private ImageView iv_arm;
            private TextView tv_name;
        }
    }

    /**
     * Renders m_listAreaDevTemp, whose last entry is the add row after updateAreaDevList.
     */
    class AreaDevAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listAreaDevTemp.size();
        }

        @Override
        public AndroidHostAreaDev getItem(int position) {
            return m_listAreaDevTemp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing convertView, so no visibility
            // state carries over.
            View view = View.inflate(MaAndroidHostSmartHomeActivity.this, R.layout.item_android_host_area_dev, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
            // The last row shows only the add icon; every other row shows the probe icon and the
            // peripheral's id.
            if (m_listAreaDevTemp.size() == position + 1) {
                ivIcon.setImageResource(R.drawable.all_add);
                tvCode.setVisibility(View.GONE);
            } else {
                ivIcon.setImageResource(R.drawable.device_probe_on);
                tvCode.setVisibility(View.VISIBLE);
                AndroidHostAreaDev areaDev = getItem(position);
                tvCode.setText(areaDev.id);
            }
            return view;
        }
    }

    /**
     * Filled from the 0x31 reply, which sets only area, id, name, en and type; the other fields
     * keep their defaults.
     */
    public class AndroidHostAreaDev {
        public String id;         //设备ID
        public String name;    //设备名字
        public int type;         //设备类型
        public int status;        //设备状态
        public int subtype;      //设备子类型
        public int battery;      //设备电池
        public int signal;       //设备信号
        public int arg;            //设备参数
        public int area;          //设备区域
        public int switchtype; //开关类型
        /**
         * Read from the reply's "En" boolean; nothing on this screen displays it.
         */
        public boolean en;
    }
}
