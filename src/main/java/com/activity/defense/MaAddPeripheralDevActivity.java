/*
 * Runs a pairing search for peripherals of the host device whose ID and area arrive in the intent,
 * and lets the user add the devices it finds. Tapping the config control toggles the search: it
 * sends a DevSearch start or stop request through NetManage and starts or stops the radar
 * animation, with m_bIsSearching tracking which state applies. Replies reach m_handler and are
 * routed by their last XML label. A NewDev reply appends an unlisted device to m_listData, a
 * failed DevSearch reply resets the search controls, and a successful AddDev reply marks the
 * matching row. Choosing add on a row opens a naming dialog that sends AddDev, and finish stops a
 * running search and returns RESULT_OK once any add has succeeded.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
* @ClassName: MaAddPeripheralDevActivity
* @Description: 手机正在添加设备(对码，网络)
*/
public class MaAddPeripheralDevActivity extends MaBaseActivity{

    //按钮相应点击监听器
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // One control both starts and stops the search, and m_bIsSearching decides which.
                // Starting clears the rows left by any earlier search and refreshes the adapter
                // before the start request goes out, so only devices reported by the new search
                // are listed.
                case R.id.layout_config:
                    //如果当前正在搜索
                    if(m_bIsSearching){
                        //停止雷达
                        m_radiationView.stopRadiate();
                        //更改状态信息
                        m_tvStart.setText(R.string.all_start);
                        //停止配置
                        stopDevSearch();
                    }else{
                        //开启雷达
                        m_radiationView.startRadiate();
                        //更改状态信息
                        m_tvStart.setText(R.string.all_stop);
                        //消除列表数据
                        m_listData.clear();
                        //界面更新
                        m_adapter.notifyDataSetChanged();
                        //开始配置
                        startDevSearch();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //调用父类操作
        super.onCreate(savedInstanceState);

        //设置内容布局
        setContentView(R.layout.activity_ma_peripheral_dev_add);

        //设置返回按钮
        setBackButton();

        //设置内容标题名称
        setTitle(R.string.peripheral_dev_code);

        //申请布局
        ListView listView = (ListView)findViewById(R.id.lv_setting_system);

        //申请数据链表
        m_listData = new ArrayList<StructAddDevice>();
        //申请数据适配器
        m_adapter = new AdapterAddSmartDeviceEx(this, m_listData, m_adapterCallBackListener);
        //设置适配器
        listView.setAdapter(m_adapter);

        //获取意图中的值
        Intent intent = getIntent();

        //获取设备ID号
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        //获取设备区域号
        m_s32AreaNum = intent.getIntExtra("IT_DEV_AREA", 1);

        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
        //雷达视图组件
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        // The radar look is set once here. startRadiate and stopRadiate are called only from the
        // click handler and from a failed DevSearch reply.
        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(5);
        //对码状态信息
        m_tvStart = (TextView) findViewById(R.id.tv_start);

        //设备名称列表
        m_arrayDeviceName = getResources().getStringArray(R.array.SmartDeviceText);


        //注册数据回调函数
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Registers m_handler with NetManage again on every resume, not only in onCreate, so the
     * registration is repeated whenever the activity returns to the front.
     */
    @Override
    protected void onResume() {
        //注册数据回调函数
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }


    /**
     * 开始配置设备
     */
    private void startDevSearch() {
        //申请数据MAP
        HashMap<String, String> map = new HashMap<String, String>();
        //设置需要发送的数据内容实体
        map.put("Status", "TYP,START|0");
        // The start request carries status START, access type ASK and the area number from the
        // intent, which is 1 when the extra is absent. The flag is set as soon as the request is
        // sent, without waiting for a reply, and a failed DevSearch reply in m_handler clears it
        // again.
        map.put("WlType", "TYP,ASK|0");
        map.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
        //设置发送参数
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "DevSearch", map);
        //发送配对命令
        NetManage.getSingleton().reqTap(data, 41222);
        //更新状态
        m_bIsSearching = true;
    }

    /**
     * 停止配对设备
     */
    private void stopDevSearch(){
        //申请数据MAP
        HashMap<String, String> map = new HashMap<String, String>();
        // Mirrors the start request with status STOP and clears the flag at once. finish also
        // calls this, so leaving the screen during a search sends a stop request.
        map.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
        map.put("WlType", "TYP,ASK|0");
        map.put("Status", "TYP,STOP|1");
        //设置发送参数
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home", "DevSearch", map);
        //发送配对命令
        NetManage.getSingleton().reqTap(data, 41222);
        //更新状态
        m_bIsSearching = false;
    }

    /**
     * @Title: markDeviceAdded
     * @Description: 添加成功后，设备列表中已添加的设备做标识
     */
    private void markDeviceAdded(HashMap<String, String> map){
        // Finds the listed row for a device named in a successful AddDev reply. The address field
        // compared depends on WlType: 0, 3 and any unlisted type use WlId, 1 uses ZgbAddr, 2 and 8
        // use Mac, and 6, 7 and 9 use WiredAddr. For example, a reply with WlType 8 is matched on
        // Mac. addListViewDev uses the same mapping, and the two must agree, or a reply would be
        // compared on a field the row was never keyed by.
        String strWlId = "WlId";
        int s32WlType = XmlDevice.getS32Value(map.get("WlType"));
        //根据接入类型选择设备地址字段
        switch (s32WlType) {
            case 0:
            case 3:
                strWlId = "WlId";
                break;
            case 1:
                strWlId = "ZgbAddr";
                break;
            case 2:
            case 8:
                strWlId = "Mac";
                break;
            case 6:
            case 7:
            case 9:
                strWlId = "WiredAddr";
                break;
            default:
                strWlId = "WlId";
                break;
        }
        String strNewDevNo = XmlDevice.getStrValue(map.get(strWlId));
        // A reply with no value in the chosen address field marks nothing.
        if (TextUtils.isEmpty(strNewDevNo)) {
            return;
        }
        //遍历数据表中设备进行查找相同设备
        for(int i=0; i<m_listData.size(); i++){
            HashMap<String, String> mapTemp = m_listData.get(i).getMapData();
            String strDevNo = XmlDevice.getStrValue(mapTemp.get(strWlId));
            // Only the first row with the same address is marked. The Name from the reply is
            // stored in its raw reply form, the same form as the row's other values, so the list
            // shows the name carried by the reply.
            if(strNewDevNo.equals(strDevNo)){
                //状态标记为已添加
                m_listData.get(i).setAdd(true);
                //已经改变名称则按新名称操作
                m_listData.get(i).getMapData().put("Name", map.get("Name"));
                //刷新界面
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * @Title: addListViewDev
     * @Description: 添加列表中的设备链表
     */
    private void addListViewDev(Document doc) {
        // Parses a NewDev reply into a map and appends it as a new row unless a row with the same
        // address is already listed. The address field is chosen from WlType exactly as in
        // markDeviceAdded.
        HashMap<String, String> mapTemp = XmlDevice.parseThird(doc);
        String strWlId = "WlId";
        int s32WlType = XmlDevice.getS32Value(mapTemp.get("WlType"));
        //根据接入类型选择设备地址字段
        switch (s32WlType) {
            case 0:
            case 3:
                strWlId = "WlId";
                break;
            case 1:
                strWlId = "ZgbAddr";
                break;
            case 2:
            case 8:
                strWlId = "Mac";
                break;
            case 6:
            case 7:
            case 9:
                strWlId = "WiredAddr";
                break;
            default:
                strWlId = "WlId";
                break;
        }
        String strNewDevNo = XmlDevice.getStrValue(mapTemp.get(strWlId));
        //遍历数据表中设备是否已被添加到列表
        for(int i=0; i<m_listData.size(); i++){
            HashMap<String, String> mapListDate = m_listData.get(i).getMapData();
            // Rows that lack the chosen field, or hold null for it, are skipped, so a row of
            // another access type never blocks a new device.
            if (mapListDate.containsKey(strWlId)) {
                String strWlIdTemp = mapListDate.get(strWlId);
                if (strWlIdTemp == null) {
                    continue;
                }
                String strDevNo = XmlDevice.getStrValue(strWlIdTemp);
                // A repeated report of a listed device returns here without adding a row or
                // refreshing the list.
                if(strNewDevNo.equals(strDevNo)){
                    //已添加则不能再添加
                    return;
                }
            }
        }
        //不存在列表中则添加设备至列表
        //去掉错误值
        if (mapTemp.containsKey("Err")) {
            // Err is dropped because dialogAddDevice later sends this map back whole as the body
            // of the AddDev request.
            mapTemp.remove("Err");
        }
        //根据设备ID封装设备属性类
        StructAddDevice structAddDev = new StructAddDevice();

        // The parsed map itself becomes the row's data, so dialogAddDevice and markDeviceAdded
        // later edit it in place.
        structAddDev.setMapData(mapTemp);
        //增加设备到设备列表
        m_listData.add(structAddDev);
        //刷新数据列表
        m_adapter.notifyDataSetChanged();
    }

    /**
     * 添加设备
     * @param index
     */
    private void dialogAddDevice(final int index){
        //申请布局解析器
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //获取布局转换器
        LayoutInflater inflater = LayoutInflater.from(this);
        //从资源文件中获取关联
        final View view = inflater.inflate(R.layout.dialog_device, null);
        //设备名称输入编辑文本
        final EditText etDevice  = (EditText) view.findViewById(R.id.edt_deviceName);
        // DevType picks the default name from SmartDeviceText by index. A row with DevType 2 gets
        // the third entry when the array has at least three entries, and a type at or past the end
        // of the array gets the generic sensor name.
        HashMap<String,String> map = m_listData.get(index).getMapData();
        int s32DevType = XmlDevice.getS32Value(map.get("DevType"));
        //若在设备类型范围内
        if (s32DevType<m_arrayDeviceName.length) {
            //更新设备名称
            etDevice.setText(m_arrayDeviceName[s32DevType]);
        }else {
            //其他显示传感器（默认）
            etDevice.setText(getString(R.string.all_sensor));
        }
        //设置弹窗标题
        builder.setTitle(R.string.all_input);
        builder.setView(view);
        //设置确定相应事件
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()  {
            // index was captured when the dialog opened and is read again here to reach the same
            // row in m_listData.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭弹窗
                dialog.cancel();
                //设置设备名称输入编辑文本
                String strDevName = etDevice.getText().toString().trim();
                // A blank name sends nothing, and the dialog has already closed. Otherwise the
                // name and area are written into the row's map before sending, so they stay there
                // even if the AddDev reply reports failure.
                if (TextUtils.isEmpty(strDevName)) {
                    return;
                }
                //申请数据MAP
                HashMap<String, String> map = m_listData.get(index).getMapData();
                //修改名称
                map.put("Name", XmlDevice.setStrValue(strDevName));
                //修改区域
                map.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
                //设置添加报文
                byte[] data = XmlDevice.setSimplePara(m_strDevId, "Home",
                        "AddDev", map, R.array.AddDevLabel);
                //发送添加设备命令
                NetManage.getSingleton().reqTap(data, 41222);
            }
        });
        //设置取消相应事件
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭弹窗
                dialog.cancel();
            }
        });
        //弹出弹窗
        builder.create().show();
    }

    /**
     * 数据处理
     */
    private Handler m_handler  = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            //判断消息类型
            switch (msg.what)
            {
                // Network replies arrive with code 4660 as a StructDocument. The last of its
                // labels names the transaction, which decides the branch below.
                case 4660:
                    //获取数据xml文档
                    StructDocument strDoc = (StructDocument) msg.obj;
                    //xml文档
                    Document doc = strDoc.getDocument();
                    //XML标签列表
                    String[] arrayLables = strDoc.getArrayLabels();
                    //获取传输类型
                    String strTransType = arrayLables[arrayLables.length-1];
                    //判断传输内容
                    if ("NewDev".equals(strTransType)) {
                        //添加列表中的显示设备
                        addListViewDev(doc);
                    }else if ("DevSearch".equals(strTransType)) {
                        //判断是否为请求成功
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLables)) {
                            // A successful DevSearch reply shows a tip only when its Status reads
                            // 0. A failed one shows an error and resets the radar, the start text
                            // and m_bIsSearching without sending a stop request.
                            HashMap<String, String> mapTemp = XmlDevice.parseThird(doc);
                            //获取配置状态
                            int s32State = XmlDevice.getS32Value(mapTemp.get("Status"));
                            if (s32State == 0) {
                                ToastUtil.showTips(R.string.peripheral_dev_start_config);
                            }
                        }else {
                            //显示控制操作失败提示
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            //停止雷达
                            m_radiationView.stopRadiate();
                            //更改状态信息
                            m_tvStart.setText(R.string.all_start);
                            //更新状态
                            m_bIsSearching = false;
                        }
                    }else if ("AddDev".equals(strTransType)) {
                        //是否添加成功
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLables)) {
                            //更改状态
                            m_bIsAdded = true;
                            // m_bIsAdded is set before the row is marked, so finish reports
                            // RESULT_OK even when no listed row matches the reply's address.
                            HashMap<String, String> mapTemp = XmlDevice.parseThird(doc);
                            //设备添加成功标识
                            markDeviceAdded(mapTemp);
                        }else {
                            //显示操作失败提示
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run afterwards. That method is
            // not overridden here, so nothing more happens.
            return false;
        }
    });

    //适配器回调监听器
    AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {

        // CMD_ADD from the adapter asks to add the row at position. Other commands are ignored.
        @Override
        public void onListenerCallBack(int type, int position, int value, int index) {
            switch (type) {
                // dialogAddDevice uses position as an index into m_listData, so it must refer to a
                // current row.
                case AdapterAddSmartDeviceEx.CMD_ADD:
                    //添加设备
                    dialogAddDevice(position);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A running search is stopped before closing. RESULT_OK is set only if at least one AddDev
     * request succeeded; otherwise no result is set here.
     */
    @Override
    public void finish() {
        //判断是否正在搜索设备
        if(m_bIsSearching){
            //停止对设备
            stopDevSearch();
        }
        //判断是否添加成功
        if (m_bIsAdded) {
            //设置返回数据
            setResult(RESULT_OK);
        }
        super.finish();
    }

    //设备数据适配器
    private AdapterAddSmartDeviceEx m_adapter;
    //设备数据链表
    private List<StructAddDevice> m_listData;
    //设备名称列表
    private String[] m_arrayDeviceName;

    //对码功能按钮
    private TextView m_tvStart;
    //雷达视图组件
    private RadiationView m_radiationView;
    //设备ID号
    private String m_strDevId;
    //设备区域号
    private int m_s32AreaNum;
    //是否正在搜索设备标志
    private boolean m_bIsSearching;
    //是否已成功添加设备
    private boolean m_bIsAdded;

}
