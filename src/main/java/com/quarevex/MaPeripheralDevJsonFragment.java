/*
 * Manages the areas of a remote host device and the peripheral devices in each area, exchanging
 * JSON commands through the NetManage singleton. Each request method shows the wait dialog and
 * sends a JSON object tagged with "Cmd", the device id and the account. Replies come back to
 * m_handler as message 0xa10a and are dispatched on the echoed Cmd. An area-list reply (1101)
 * rebuilds m_listArea and then asks for all devices (1201), whose reply groups devices by area
 * number and fills the visible device list for the selected area. Area add, delete and edit
 * replies restart that chain; a device delete reply reloads only the devices.
 */
package com.quarevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.MaApplication;
import com.activity.defense.MaAddPeripheralDevJsonActivity;
import com.activity.defense.MaBaseVideoActivity;
import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreateView builds its dialog and views from m_videoActivity, so this fragment has to be
 * attached to a MaBaseVideoActivity.
 */
public class MaPeripheralDevJsonFragment extends MaBaseFragment
{
    /** 撤防 **/
    private final int ARM_STATUS_DISARM = 1;
    /** 布防 **/
    private final int ARM_STATUS_ARM = 2;
    /** 在家 **/
    private final int ARM_STATUS_STAY = 3;
    /** 清除 **/
    private final int ARM_STATUS_CLEAR = 4;

    /**
     * Set only in onAttach. It supplies the device id for every request and the context for the
     * views and dialogs.
     */
    private MaBaseVideoActivity m_videoActivity;
    /**
     * Built in the constructor so that it already exists when onCreateView registers it with
     * NetManage and sends the first request.
     */
    private Handler m_handler;
    /**
     * Shown by every request method through changeState(1) and dismissed when any 0xa10a reply
     * arrives, whether or not that reply parses.
     */
    private LoadingDialog m_dialogWait;

    /** 编辑防区对话框 **/
    private AlertDialog m_editAreaDialog;
    /** 添加防区对话框 **/
    private AlertDialog m_addAreaDialog;

    /**
     * Keeps the highlighted position of the area strip, which is separate from m_s32SelectArea,
     * the selected area's number.
     */
    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    /**
     * After a successful 1101 reply this holds the n areas followed by one null, so its size is n
     * + 1. Both the adapter and the click listeners treat the last position as the add tile.
     */
    private ArrayList<AndroidHostAreaInfo> m_listArea;
    /**
     * Maps an area number to the devices from the latest 1201 reply. It is cleared and refilled on
     * every such reply.
     */
    private Map<Integer, List<AndroidHostAreaDev>> m_hmListAreaDev;
    private AreaDevAdapter m_areaDevAdapter;
    /**
     * Backs AreaDevAdapter. It holds a copy of the selected area's devices followed by one null
     * that acts as the add-device row.
     */
    private List<AndroidHostAreaDev> m_listAreaDevTemp;

    /**
     * Holds an area number, not a list position, so the selection survives reordering after a
     * reload. The value 0 makes the 1201 handler pick the first area.
     */
    private int m_s32SelectArea;

    public MaPeripheralDevJsonFragment()
    {
        // Handler(Callback) uses the looper of the thread that constructs the fragment. The
        // adapter updates, toasts and dialog calls inside the callback run on that thread.
        m_handler = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // Only what 0xa10a is handled. Any other message falls through to the return false
                // at the end.
                switch (msg.what)
                {
                case 0xa10a:
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    // The wait dialog is hidden before parsing, so a malformed reply still
                    // dismisses it.
                    changeState(2);

                    try
                    {
                        // msg.obj must be a JSON string holding integer "Cmd" and "Ack" keys. A
                        // missing key or a wrong type throws into the catch below, and the lists
                        // stay as they were.
                        JSONObject jo = new JSONObject((String) msg.obj);
                        int cmd = jo.getInt("Cmd");
                        int ack = jo.getInt("Ack");

                        switch (cmd)
                        {
                        case 1101:
                            // An Ack of 0 means success. Any other value becomes a toast through
                            // DeviceUtil.getCmdResultJson in the else branch.
                            if (ack == 0)
                            {
                                // The whole area list is replaced. Each entry's "N", "A", "S" and
                                // "T" values go into its name, number, status and type.
                                m_listArea.clear();
                                JSONArray ja = jo.getJSONArray("L");
                                for (int i = 0; i < ja.length(); i++)
                                {
                                    AndroidHostAreaInfo areaInfo = new AndroidHostAreaInfo();
                                    JSONObject data = ja.getJSONObject(i);
                                    areaInfo.setName(data.getString("N"));
                                    areaInfo.setNum(data.getInt("A"));
                                    areaInfo.setStatus(data.getInt("S"));
                                    areaInfo.setType(data.getInt("T"));
                                    m_listArea.add(areaInfo);
                                }

                                // 添加按钮
                                m_listArea.add(null);
                                // The loop below stops at size() - 1, so the trailing null is
                                // never dereferenced. Example: if the selected area 5 was at index
                                // 2 and now sits at index 1, the highlight moves to 1.
                                m_horizontalListViewAdapterArea.notifyDataSetChanged();

                                // 防区数量
                                for (int i = 0; i < m_listArea.size() - 1; i++)
                                {
                                    // 更新选择的防区
                                    if (m_listArea.get(i).getNum() == m_s32SelectArea)
                                    {
                                        // Maps the remembered area number back to its new position
                                        // after the rebuild. If that area is gone, the device
                                        // list reply below selects the first area.
                                        m_horizontalListViewAdapterArea.setSelectIndex(i);
                                    }
                                }

                                // Devices are requested only after a successful area list. The
                                // 1201 handler then resolves the selection against the freshly
                                // rebuilt m_listArea.
                                reqAllAreaDevList();
                            }
                            else
                            {
                                ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                            }
                            break;

                        // Add, delete and edit are all answered by reloading the area list. That
                        // reload in turn reloads the devices, so one success refreshes the whole
                        // screen.
                        case 1102:
                        case 1103:
                        case 1104:
                            if (ack == 0)
                            {
                                reqAreaList();
                            }
                            else
                            {
                                ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                            }
                            break;

                        case 1201:
                            if (ack == 0)
                            {
                                // Devices are regrouped from scratch. Areas missing from the reply
                                // end up with no map entry, and updateAreaDevList shows only the
                                // add row for them.
                                m_hmListAreaDev.clear();
                                JSONArray ja = jo.getJSONArray("L");
                                for (int i = 0; i < ja.length(); i++)
                                {
                                    AndroidHostAreaDev areaDev = new AndroidHostAreaDev();
                                    JSONObject data = ja.getJSONObject(i);
                                    areaDev.area = data.getInt("A");
                                    areaDev.id = data.getString("I");
                                    areaDev.name = data.getString("N");
                                    areaDev.en = data.getBoolean("E");
                                    areaDev.type = data.getInt("T");

                                    // Devices are grouped by their "A" value in reply order.
                                    // Example: devices with A = 3, 3, 7 give {3: [d0, d1], 7:
                                    // [d2]}.
                                    if (m_hmListAreaDev.containsKey(areaDev.area))
                                    {
                                        m_hmListAreaDev.get(areaDev.area).add(areaDev);
                                    }
                                    else
                                    {
                                        List<AndroidHostAreaDev> list = new ArrayList<AndroidHostAreaDev>();
                                        list.add(areaDev);
                                        m_hmListAreaDev.put(areaDev.area, list);
                                    }
                                }

                                // 定位到第一个防区
                                if (m_listArea.size() > 0)
                                {
                                    // m_s32SelectArea starts at 0, so on the first reply the first
                                    // tile's area number is taken and index 0 is highlighted.
                                    if (m_s32SelectArea == 0)
                                    {
                                        m_s32SelectArea = m_listArea.get(0).getNum();
                                        m_horizontalListViewAdapterArea.setSelectIndex(0);
                                    }
                                }

                                // 防区数量
                                boolean bFound = false;
                                // This loop also stops before the trailing null. It refreshes the
                                // device list only if the selected area number still exists.
                                for (int i = 0; i < m_listArea.size() - 1; i++)
                                {
                                    // 更新防区设备
                                    if (m_listArea.get(i).getNum() == m_s32SelectArea)
                                    {
                                        updateAreaDevList();
                                        bFound = true;
                                    }
                                }

                                // The selected area is gone, so the first area (if any) is picked.
                                if (!bFound)
                                {
                                    // A size greater than 1 means at least one real area precedes
                                    // the null. Example: if areas [3, 7, null] remain and the
                                    // selected area 9 was deleted, the selection becomes area 3 at
                                    // index 0. With only [null], it becomes 0 with index -1, and
                                    // the device list shows just the add row.
                                    m_s32SelectArea = m_listArea.size() > 1 ? m_listArea.get(0).getNum() : 0;
                                    m_horizontalListViewAdapterArea.setSelectIndex(m_listArea.size() > 1 ? 0 : -1);
                                    updateAreaDevList();
                                }
                            }
                            else
                            {
                                ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                            }
                            break;

                        // A device delete reloads only the device list, because the areas
                        // themselves are unchanged.
                        case 1203:
                            if (ack == 0)
                            {
                                reqAllAreaDevList();
                            }
                            else
                            {
                                ToastUtil.showTips(DeviceUtil.getCmdResultJson(ack));
                            }
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse errors are printed and swallowed. Nothing is reloaded, and the
                        // wait dialog was already dismissed above.
                        e.printStackTrace();
                    }
                    break;
                }

                // Returning false lets the Handler also run its own handleMessage, which is empty
                // here.
                return false;
            }
        });

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // For any other context the field stays null, and the later calls that use it would fail.
        if (context instanceof MaBaseVideoActivity)
        {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ma_peripheral_dev_json, container, false);
        // The wait dialog must exist before reqAreaList runs below, because every request shows
        // it.
        m_dialogWait = new LoadingDialog(m_videoActivity);

        // 防区
        HorizontalListView hlsArea = (HorizontalListView) view.findViewById(R.id.hls_area);
        // The list starts empty and gets no add tile until the first 1101 reply. Until then the
        // area strip shows nothing and the add dialog cannot be reached.
        m_listArea = new ArrayList<AndroidHostAreaInfo>();
        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        // 设备
        ListView lvDev = (ListView) view.findViewById(R.id.lv_dev);
        lvDev.setOnItemClickListener(m_onItemClickListenerAreaDev);
        lvDev.setOnItemLongClickListener(m_onItemLongClickListenerAreaDev);

        m_hmListAreaDev = new HashMap<Integer, List<AndroidHostAreaDev>>();
        m_listAreaDevTemp = new ArrayList<AndroidHostAreaDev>();
        m_areaDevAdapter = new AreaDevAdapter();
        lvDev.setAdapter(m_areaDevAdapter);

        // The device id is set and m_handler registered before the first request goes out. The
        // lists, map and adapters are created above this point because m_handler reads them as
        // soon as a reply arrives.
        NetManage.getSingleton().setDeviceId(m_videoActivity.getDevId());
        NetManage.getSingleton().registerHandler(m_handler);

        reqAreaList();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers the same handler again on every resume, in addition to the registration in
        // onCreateView.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Works from the cached map and sends no request. Example: if area 3 has devices [a, b], the
     * list becomes [a, b, null] and the adapter reports 3 rows. An area with no entry gives
     * [null].
     */
    private void updateAreaDevList()
    {
        if (m_hmListAreaDev.containsKey(m_s32SelectArea))
        {
            m_listAreaDevTemp.clear();
            m_listAreaDevTemp.addAll(m_hmListAreaDev.get(m_s32SelectArea));
        }
        else
        {
            m_listAreaDevTemp.clear();
        }

        m_listAreaDevTemp.add(null);
        m_areaDevAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. The only request this fragment starts is code 100 for the
        // add-device screen, and a successful return reloads the devices.
        switch (resultCode)
        {
        case Activity.RESULT_OK:
            reqAllAreaDevList();
            break;
        }
    }

    /**
     * 请求防区列表
     */
    private void reqAreaList()
    {
        // Each request method follows the same order: show the wait dialog, build the JSON, then
        // send it as bytes. getBytes() uses the platform default charset, which is UTF-8 on
        // Android.
        changeState(1);

        try
        {
            JSONObject jo = new JSONObject();

            jo.put("Cmd", 1101);
            jo.put("Id", m_videoActivity.getDevId());
            jo.put("User", MaApplication.getAccount());
            // The "Def" string travels alongside the numeric "Cmd". Replies are matched here only
            // by "Cmd".
            jo.put("Def", "JSON_AREA_LIST");

            String myJsonStr = jo.toString();
            byte[] u8JsonCmd = myJsonStr.getBytes();
            NetManage.getSingleton().reqDeviceJson(u8JsonCmd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加防区
     * 
     * @param areaName
     * @param areaType
     */
    private void reqAddArea(String areaName, int areaType)
    {
        changeState(1);

        try
        {
            JSONObject jo = new JSONObject();

            jo.put("Cmd", 1102);
            jo.put("Id", m_videoActivity.getDevId());
            jo.put("User", MaApplication.getAccount());
            jo.put("Def", "JSON_AREA_ADD");
            jo.put("N", areaName);
            // The area number and status are sent as 0. The area's actual values reach this screen
            // through the 1101 reload that a successful 1102 reply triggers.
            jo.put("A", 0);
            jo.put("S", 0);
            jo.put("T", areaType);

            String myJsonStr = jo.toString();
            byte[] u8JsonCmd = myJsonStr.getBytes();
            NetManage.getSingleton().reqDeviceJson(u8JsonCmd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 删除防区
     * 
     * @param areaInfo
     */
    private void reqDelArea(AndroidHostAreaInfo areaInfo)
    {
        changeState(1);

        try
        {
            JSONObject jo = new JSONObject();

            jo.put("Cmd", 1103);
            jo.put("Id", m_videoActivity.getDevId());
            jo.put("User", MaApplication.getAccount());
            jo.put("Def", "JSON_AREA_DEL");
            // The whole stored record is sent, taken from the m_listArea entry captured when the
            // confirmation dialog opened.
            jo.put("N", areaInfo.getName());
            jo.put("A", areaInfo.getNum());
            jo.put("S", areaInfo.getStatus());
            jo.put("T", areaInfo.getType());

            String myJsonStr = jo.toString();
            byte[] u8JsonCmd = myJsonStr.getBytes();
            NetManage.getSingleton().reqDeviceJson(u8JsonCmd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 编辑防区
     * 
     * @param areaInfo
     */
    private void reqEditArea(AndroidHostAreaInfo areaInfo)
    {
        changeState(1);

        try
        {
            JSONObject jo = new JSONObject();

            // Same layout as the delete command, differing only in Cmd and Def. The record comes
            // from showEditAreaInfoDialog and keeps the original number and status.
            jo.put("Cmd", 1104);
            jo.put("Id", m_videoActivity.getDevId());
            jo.put("User", MaApplication.getAccount());
            jo.put("Def", "JSON_AREA_EDIT");
            jo.put("N", areaInfo.getName());
            jo.put("A", areaInfo.getNum());
            jo.put("S", areaInfo.getStatus());
            jo.put("T", areaInfo.getType());

            String myJsonStr = jo.toString();
            byte[] u8JsonCmd = myJsonStr.getBytes();
            NetManage.getSingleton().reqDeviceJson(u8JsonCmd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 请求防区设备列表
     */
    private void reqAllAreaDevList()
    {
        changeState(1);

        try
        {
            JSONObject jo = new JSONObject();

            // Requests every device of every area at once. Filtering by area happens locally in
            // updateAreaDevList.
            jo.put("Cmd", 1201);
            jo.put("Id", m_videoActivity.getDevId());
            jo.put("User", MaApplication.getAccount());
            jo.put("Def", "JSON_DEV_LIST");

            String myJsonStr = jo.toString();
            byte[] u8JsonCmd = myJsonStr.getBytes();
            NetManage.getSingleton().reqDeviceJson(u8JsonCmd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 删除防区设备
     * 
     */
    private void reqDelAreaDev(String devId)
    {
        changeState(1);

        try
        {
            JSONObject jo = new JSONObject();

            jo.put("Cmd", 1203);
            jo.put("Id", m_videoActivity.getDevId());
            jo.put("User", MaApplication.getAccount());
            jo.put("Def", "JSON_DEV_DEL");
            // The device is named only by its "I" id. No area number is sent.
            jo.put("I", devId);

            String myJsonStr = jo.toString();
            byte[] u8JsonCmd = myJsonStr.getBytes();
            NetManage.getSingleton().reqDeviceJson(u8JsonCmd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 防区显示 **/
    public class HorizontalListViewAdapter extends BaseAdapter
    {
        /**
         * -1 means no tile is highlighted. The value is a list position and must be reset whenever
         * m_listArea is rebuilt, which the 1101 and 1201 handlers do.
         */
        private int m_s32SelectIndex = -1;

        @Override
        public int getCount()
        {
            // The count includes the trailing null, so n areas produce n + 1 tiles.
            return m_listArea.size();
        }

        @Override
        public AndroidHostAreaInfo getItem(int position)
        {
            return m_listArea.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public void setSelectIndex(int i)
        {
            // Calls notifyDataSetChanged so the old and new tiles swap their selected icon
            // immediately.
            m_s32SelectIndex = i;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null)
            {
                // 根据布局文件实例化一个view
                convertView = LayoutInflater.from(m_videoActivity).inflate(R.layout.item_area_android_host, null);
                // 实例化viewHolder
                viewHolder = new ViewHolder();
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }
            else
            {
                // 取出viewHolder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 得到区域对象
            final AndroidHostAreaInfo areaInfo = getItem(position);

            // The last position is the add tile, where areaInfo is null. This branch never reads
            // it, and it resets the visibility that a recycled area row may have set.
            if (m_listArea.size() == position + 1)
            {
                viewHolder.iv_icon.setImageResource(R.drawable.all_add);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.iv_arm.setVisibility(View.INVISIBLE);
            }
            else
            {
                // 防区icon
                if (m_s32SelectIndex == position)
                {
                    viewHolder.iv_icon.setImageResource(R.drawable.area_hall_sel);
                }
                else
                {
                    viewHolder.iv_icon.setImageResource(R.drawable.area_hall);
                }

                viewHolder.iv_arm.setVisibility(View.VISIBLE);

                // 布撤防状态显示
                switch (areaInfo.getStatus())
                {
                case ARM_STATUS_DISARM:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                    break;
                case ARM_STATUS_ARM:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                    break;
                case ARM_STATUS_STAY:
                    viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                    break;

                default:
                    viewHolder.iv_arm.setVisibility(View.INVISIBLE);
                    break;
                }

                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(areaInfo.getName());
            }
            return convertView;

        }

        /** 自定义的ViewHolder，减少findViewById调用次数 **/
        private class ViewHolder
        {
            private ImageView iv_icon;
            private ImageView iv_arm;
            private TextView tv_name;
        }
    }

    /** 防区点击事件 **/
    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // 显示add
            if (m_listArea.size() == position + 1)
            {
                // 添加防区
                showAddAreaDialog();
            }
            else
            {

                // The area number is stored rather than the position, so a later reload can find
                // the same area again even if its index changed.
                m_s32SelectArea = m_listArea.get(position).getNum();
                m_horizontalListViewAdapterArea.setSelectIndex(position);

                // 更新防区设备
                updateAreaDevList();
            }
        }
    };

    /** 防区长按事件 **/
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {

            // Long-pressing the add tile does nothing. Returning true consumes the long press, so
            // no ordinary click follows it.
            if (m_listArea.size() != position + 1)
            {
                // 编辑
                // 删除
                showEditAreaDialog(position);
            }

            return true;
        }
    };

    /** 防区设备点击事件 **/
    AdapterView.OnItemClickListener m_onItemClickListenerAreaDev = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // 显示add
            if (m_listAreaDevTemp.size() == position + 1)
            {
                Intent it = new Intent(m_videoActivity, MaAddPeripheralDevJsonActivity.class);
                it.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                // Passes the selected area number and the full area list, including its trailing
                // null, to the add-device screen.
                it.putExtra("IT_DEV_AREA", m_s32SelectArea);
                it.putExtra("IT_DATA_KEY", m_listArea);
                // Request code 100. A RESULT_OK return triggers reqAllAreaDevList in
                // onActivityResult.
                startActivityForResult(it, 100);
            }
        }
    };

    /** 防区设备长按事件 **/
    AdapterView.OnItemLongClickListener m_onItemLongClickListenerAreaDev = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {

            // The add row is excluded, so only real devices can be deleted. The dialog receives
            // the device's id string.
            if (m_listAreaDevTemp.size() != position + 1)
            {
                // 删除
                showSureDeleteAreaDevDialog(m_listAreaDevTemp.get(position).id);
            }

            return true;
        }
    };

    /**
     * 防区设备列表adapter
     * 
     */
    class AreaDevAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Includes the trailing null, so the add row is always present, even for an area with
            // no devices.
            return m_listAreaDevTemp.size();
        }

        @Override
        public AndroidHostAreaDev getItem(int position)
        {
            return m_listAreaDevTemp.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each call inflates a new row rather than reusing convertView.
            View view = View.inflate(m_videoActivity, R.layout.item_android_host_area_dev, null);

            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvDevId = (TextView) view.findViewById(R.id.tv_code);

            // The last row is the add row, and getItem is not read for it because that entry is
            // null.
            if (m_listAreaDevTemp.size() == position + 1)
            {
                ivIcon.setImageResource(R.drawable.all_add);
                tvDevId.setVisibility(View.GONE);
            }
            else
            {

                // 设备icon
                ivIcon.setImageResource(R.drawable.device_probe_on);
                tvDevId.setVisibility(View.VISIBLE);

                // Only the device id is shown. The name and the other fields are not displayed.
                AndroidHostAreaDev areaDev = getItem(position);
                tvDevId.setText(areaDev.id);
            }

            return view;
        }
    }

    /**
     * Filled from the 1201 reply. Only area, id, name, en and type are set; the remaining fields
     * keep their default of 0.
     */
    public class AndroidHostAreaDev
    {
        /** 防区 **/
        public int area;
        /** 设备ID **/
        public String id;
        /** 设备名称 **/
        public String name;
        public boolean en;
        public int type;
        public int subtype;
        public int switchtype;
        public int signal;
        public int status;
        public int arg;
        public int battery;
    }

    /** 改变状态 **/
    private void changeState(int flag)
    {
        // 1 shows and 2 hides the wait dialog; other values do nothing. Example: after an edit,
        // the 1104 reply hides the dialog, reqAreaList shows it again, the 1101 reply hides it and
        // reqAllAreaDevList shows it once more.
        switch (flag)
        {
        case 1:
            m_dialogWait.show();
            break;

        case 2:
            m_dialogWait.dismiss();
            break;

        }

    }

    /** 条状控件点击监听事件 **/
    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The edit and delete views carry the area's list position as their tag, set in
            // showEditAreaDialog. The action dialog is closed before the next dialog opens.
            switch (v.getId())
            {
            // 编辑防区
            case R.id.tv_edit_area:
                m_editAreaDialog.dismiss();
                // The tag is an Integer set from a position and is unboxed for m_listArea.get.
                showEditAreaInfoDialog((Integer) v.getTag());
                break;

            // 删除防区
            case R.id.tv_delete_area:
                m_editAreaDialog.dismiss();
                showSureDeleteAreaDialog((Integer) v.getTag());
                break;

            // 取消
            case R.id.tv_cancel:
                m_editAreaDialog.dismiss();
                break;
            }
        }
    };

    /** 长按item显示编辑防区对话框 **/
    private void showEditAreaDialog(int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        View view = View.inflate(m_videoActivity, R.layout.dialog_android_host_area_edit, null);

        // 编辑防区
        TextView tvEditArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        // 删除防区
        TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);

        // Both action views share one position tag, so m_onClickListener knows which area either
        // action applies to.
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);

        // 取消
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

        // The dialog is kept in a field so that m_onClickListener can dismiss it. Touching outside
        // does not cancel it, so only tv_cancel or an action closes it.
        m_editAreaDialog = builder.create();
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    /** 显示添加防区对话框 **/
    private void showAddAreaDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        View view = View.inflate(m_videoActivity, R.layout.dialog_android_host_area_add, null);

        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);

        builder.setTitle(R.string.android_host_add_area).setView(view);
        // 确定
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Both fields are trimmed before use. The name is sent as typed.
                String areaName = etAreaName.getText().toString().trim();
                String areaType = etAreaType.getText().toString().trim();

                // The type field is expected to hold a decimal integer; otherwise nothing is sent.
                int s32AreaType;
                try
                {
                    // Example: " 12 " becomes 12, while "abc" or an empty field shows a failure
                    // toast and sends nothing. In both cases the AlertDialog closes after its
                    // button is pressed.
                    s32AreaType = Integer.parseInt(areaType);
                }
                catch (NumberFormatException e)
                {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }
                reqAddArea(areaName, s32AreaType);
            }
        });
        // 取消
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // The same field also holds the edit dialog, since both dialogs use the same layout.
        m_addAreaDialog = builder.create();
        m_addAreaDialog.setCanceledOnTouchOutside(false);
        m_addAreaDialog.show();
    }

    /** 显示编辑对话框 **/
    private void showEditAreaInfoDialog(int position)
    {
        // The area is captured by position when the dialog opens, and the confirm button later
        // reads from this captured record.
        final AndroidHostAreaInfo areaInfo = m_listArea.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        View view = View.inflate(m_videoActivity, R.layout.dialog_android_host_area_add, null);

        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);
        etAreaName.setText(areaInfo.getName());
        // Prefills the type as decimal text so that it parses back with Integer.parseInt on
        // confirm.
        etAreaType.setText(areaInfo.getType() + "");

        builder.setTitle(R.string.android_host_edit_area).setView(view);
        // 确定
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // 重新赋值
                String areaName = etAreaName.getText().toString().trim();
                String areaType = etAreaType.getText().toString().trim();

                int s32AreaType;
                try
                {
                    s32AreaType = Integer.parseInt(areaType);
                }
                catch (NumberFormatException e)
                {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }

                // A new record is built, so the cached entry stays unchanged until the 1101
                // reload. Only the name and type come from the input; the number and status are
                // copied from the original.
                AndroidHostAreaInfo newAreaInfo = new AndroidHostAreaInfo();
                newAreaInfo.setName(areaName);
                newAreaInfo.setNum(areaInfo.getNum());
                newAreaInfo.setType(s32AreaType);
                newAreaInfo.setStatus(areaInfo.getStatus());

                reqEditArea(newAreaInfo);
            }
        });
        // 取消
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        m_addAreaDialog = builder.create();
        m_addAreaDialog.setCanceledOnTouchOutside(false);
        m_addAreaDialog.show();
    }

    /** 删除防区确认 **/
    private void showSureDeleteAreaDialog(int position)
    {
        // The record is captured now, so the confirm button sends the area that was shown, even if
        // m_listArea is replaced while the dialog is open.
        final AndroidHostAreaInfo areaInfo = m_listArea.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        builder.setTitle(R.string.all_tips);
        // The message is the localized delete prompt followed by the area's name.
        builder.setMessage(getString(R.string.android_host_delete) + areaInfo.getName());
        // 确定
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Sends the delete and closes the dialog. The screen refreshes when the 1103 reply
                // triggers reqAreaList.
                reqDelArea(areaInfo);
                dialog.dismiss();
            }
        });
        // 取消
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** 删除防区设备确认 **/
    private void showSureDeleteAreaDevDialog(final String devId)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        builder.setTitle(R.string.all_tips);
        // The prompt shows the device id, the only device detail this screen displays.
        builder.setMessage(getString(R.string.android_host_delete) + devId);
        // 确定
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletes by id. A successful 1203 reply reloads all devices and redraws the
                // selected area's list.
                reqDelAreaDev(devId);
                dialog.dismiss();
            }
        });
        // 取消
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
