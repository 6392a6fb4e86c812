/*
 * Home screen that splits the control device list into panel and video lists, opens device screens
 * from icon taps, and refreshes the device list from the network. A refresh is a chain:
 * regGetAreaList sends GetAreaList; the handler stores the areas, clears the control list and
 * sends GetDevList; each GetDevList reply is appended, and another page is requested until the
 * stored count reaches the reported total. initData then rebuilds the split lists.
 * m_bIsUpdateDevList keeps a second chain from starting and is cleared when a chain ends in
 * success or an error result.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.MaApplication;
import com.activity.sms.MaIndexActivity;
import com.activity.wpro.slidingmenu.MainSlidingFragmentActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.database.MaDataBase;
import com.quarevex.MaSettingFragment;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @Description  主界面
 */
@SuppressLint("StaticFieldLeak")
public class WpMainActivity extends MainSlidingFragmentActivity implements View.OnClickListener {
    /* 设备列表标记 */
    private List<HashMap<String, Object>> m_listMapHostDev;
    /**
     * Filled by initData with every device that DeviceUtil.checkIsPanel rejects; onClick falls
     * back to its first entry when the remembered video selection is empty or not in the database.
     */
    private List<HashMap<String, Object>> m_listMapVideoDev;
    /**
     * Taken from MaApplication; initData iterates it and the GetDevList task appends to it, both
     * while synchronized on the list, and a refresh clears it before paging starts.
     */
    private List<HashMap<String, Object>> m_listMapCtrlDev;
    /**
     * True while a GetAreaList/GetDevList chain is running; regGetAreaList returns early while it
     * is set, so a repeated broadcast cannot clear the list in the middle of paging.
     */
    private boolean m_bIsUpdateDevList;
    /* 通用数据库对象 */
    private MaDataBase m_dataBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_main);

        // Lets NetManage pass replies to m_handler, whose callback drives the whole refresh chain.
        NetManage.getSingleton().registerHandler(m_handler);
        // Each icon and the alarm text route to onClick, which chooses the action by view id.
        ViewUtil.setViewListener(this, R.id.iv_dvr, this);
        ViewUtil.setViewListener(this, R.id.iv_host, this);
        ViewUtil.setViewListener(this, R.id.iv_sms, this);
        ViewUtil.setViewListener(this, R.id.iv_settings, this);
        ViewUtil.setViewListener(this, R.id.tv_alarm_info, this);
        ViewUtil.setViewListener(this, R.id.iv_back, this);
        /* 主机和视频设备列表 */
        m_listMapHostDev = new ArrayList<>();
        m_listMapVideoDev = new ArrayList<>();
        // Must be assigned before updateData and registerBroadcastReceiver, since initData locks
        // on and iterates this list at once.
        m_listMapCtrlDev = MaApplication.getCtrlDevList();
        m_dataBase = new MaDataBase();
        /* 左侧菜单 */
        initMenu();
        // Splits the cached list first, so the icons work before any reply, then refreshes only if
        // MaApplication reports a refresh is due.
        updateData();
        // Registered after the lists exist, because onReceive can call initData immediately.
        registerBroadcastReceiver();
        /* 在首页进行通知判断 */
        if (PushUtil.isNotificationBlockedMa()) {
            PushUtil.showNotificationDialog(this);
        }
    }

    @Override
    protected void onResume() {
        // Registered again on each return to the foreground so NetManage hands replies to this
        // screen's handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // The device-list action starts a network refresh, while the alarm-status action only
        // re-splits the cached list.
        filter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, which sends both actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiver, filter);
        }
    }

    /**
     * 初始化数据和更新
     */
    private void updateData() {
        // Runs every time, so the split lists match the cached control list even when no refresh
        // is sent.
        initData();
        // The due flag is cleared by the handler when a GetAreaList reply arrives, not here.
        if (MaApplication.isUpdateAreaDevList()) {
            reqUpdateDeviceList();
        }
    }

    /**
     * 重新初始化数据
     */
    private void initData() {
        // Both lists are rebuilt from nothing; without clearing, each call would add every device
        // again.
        m_listMapHostDev.clear();
        m_listMapVideoDev.clear();
        // Locked because the GetDevList background task appends to this list under the same lock.
        synchronized (m_listMapCtrlDev) {
            for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
                HashMap<String, Object> mapDevInfo = m_listMapCtrlDev.get(i);
                // The device type string is parsed to a long and checkIsPanel alone decides the
                // split: three devices of which one is a panel give one host entry and two video
                // entries.
                long s64DevType = XmlDevice.changeStrToS64((String) mapDevInfo.get("DevType"));
                if (DeviceUtil.checkIsPanel(s64DevType)) {   // 如果设备类型为主机
                    m_listMapHostDev.add(mapDevInfo);
                } else {  // 其他设备都是视频设备
                    m_listMapVideoDev.add(mapDevInfo);
                }
            }
        }
        // Both lists are handed to MaApplication after every rebuild so other screens read the
        // current split.
        MaApplication.setHostDevList(m_listMapHostDev);
        MaApplication.setVideoDevList(m_listMapVideoDev);
    }

    /**
     * 发送获取设备列表请求
     */
    public void reqUpdateDeviceList() {
        // m_s32ReqMarkMain is the request mark for every request in the chain, including each
        // GetDevList page.
        regGetAreaList(m_s32ReqMarkMain);
    }

    /**
     * 自定义广播接收
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Alarm status changes only re-split the cached list, with no server request.
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                initData();
            } else if ("ACTION_UPDATE_MAIN_DEV_LIST".equals(strAction)) {
                reqUpdateDeviceList();
            }
        }
    };

    /**
     * 获取区域列表
     *
     * @param s32ReqMark 请求标识
     */
    private void regGetAreaList(final int s32ReqMark) {
        // A refresh already running makes this call do nothing.
        if (m_bIsUpdateDevList) {
            return;
        }
        // Set before the task starts; it is cleared only by the handler, on success or on an error
        // result.
        m_bIsUpdateDevList = true;
        /* 异步封装 */
        new AsyncTask<Integer, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Integer... params) {
                /* 初始化XML字段数组 */
                HashMap<String, String> mapParameter = new HashMap<>();
                // The XML is built on a worker thread; the parameter map holds only the account
                // and the request mark.
                mapParameter.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
                /* 请求标识 */
                mapParameter.put("ReqMark", XmlDevice.setS32Value(params[0]));
                /* 通用XML赋值 */
                return XmlDevice.setSimplePara("Pat", "GetAreaList", mapParameter, R.array.GetAreaList);
            }

            @Override
            protected void onPostExecute(byte[] bytXmlSend) {
                super.onPostExecute(bytXmlSend);
                // The built bytes go to NetManage on the main thread; the handler branch for a
                // reply whose last label is GetAreaList continues the chain.
                NetManage.getSingleton().reqTap(bytXmlSend, 7);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s32ReqMark);
    }

    /**
     * 获取区域下的设备列表
     *
     * @param s32ReqMarkMain 请求标识
     */
    private void regGetDevList(final int s32ReqMarkMain) {
        /* 异步封装 */
        new AsyncTask<Integer, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Integer... params) {
                /* 初始化XML字段数组 */
                HashMap<String, String> mapParameter = new HashMap<>();
                mapParameter.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));
                /* 请求标识 */
                mapParameter.put("ReqMark", XmlDevice.setS32Value(params[0]));
                /* 增加偏移量判断 */
                int s32OffPos = m_listMapCtrlDev.size();
                // OffPos is the number of devices already received, so each page continues after
                // the last one: with 20 devices stored, the next request asks from offset 20, and
                // the first request asks from 0 because the list was just cleared.
                mapParameter.put("OffPos", XmlDevice.setS32Value(s32OffPos));
                /* 通用XML赋值 */
                return XmlDevice.setSimplePara("Pat", "GetDevList", mapParameter, R.array.GetDevList);
            }

            @Override
            protected void onPostExecute(byte[] bytXmlSend) {
                super.onPostExecute(bytXmlSend);
                // The handler branch for a reply whose last label is GetDevList appends the page
                // and decides whether to request another.
                NetManage.getSingleton().reqTap(bytXmlSend, 8);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s32ReqMarkMain);
    }

    /**
     * 初始化左侧菜单
     */
    private void initMenu() {
        MaSettingFragment leftMenuFragment = new MaSettingFragment();
        // The left menu shows MaSettingFragment inside the behind layout's frame, and the settings
        // icon opens it.
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_left_menu_frame, leftMenuFragment)
                .commit();
        SlidingMenu slidingMenu = getSlidingMenu();
        // With TOUCHMODE_MARGIN the menu can be dragged open only from the screen edge.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        /* 设置阴影宽度图片 */
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        /* 设置阴影图片 */
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        /* 设置需要留出的宽度 */
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        /* SlidingMenu滑动时的渐变程度 */
        slidingMenu.setFadeDegree(0.35f);
    }

    /**
     * 设置监听器
     *
     * @param v 点击View
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        String strDevId;
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                /* 将当前界面类压入栈底 */
                moveTaskToBack(false);
                break;
            // With no video devices the add-device screen opens; otherwise the remembered
            // selection is used, or the first video device when the selection is empty or not in
            // the database.
            case R.id.iv_dvr:
                strDevId = MaApplication.getSelectVideoDevId();
                if (m_listMapVideoDev.size() == 0) {
                    intent = new Intent(this, WpAddDevActivity.class);
                    startActivity(intent);
                    // Leaves the switch so WpVideoActivity is not also started.
                    break;
                } else if (TextUtils.isEmpty(strDevId) || !m_dataBase.isExistDevId(strDevId)) {
                    strDevId = (String) m_listMapVideoDev.get(0).get("DevId");
                    MaApplication.setSelectVideoDevId(strDevId);
                }
                intent = new Intent(this, WpVideoActivity.class);
                // IT_DEV_ID carries the chosen device id to the next screen.
                intent.putExtra("IT_DEV_ID", strDevId);
                startActivity(intent);
                break;
            // Same logic as the video icon, using the panel list, the host selection and
            // WpB2cIndexNewActivity.
            case R.id.iv_host:
                strDevId = MaApplication.getSelectHostDevId();
                if (m_listMapHostDev.size() == 0) {
                    intent = new Intent(this, WpAddDevActivity.class);
                    startActivity(intent);
                    break;
                } else if (TextUtils.isEmpty(strDevId) || !m_dataBase.isExistDevId(strDevId)) {
                    strDevId = (String) m_listMapHostDev.get(0).get("DevId");
                    MaApplication.setSelectHostDevId(strDevId);
                }
                intent = new Intent(this, WpB2cIndexNewActivity.class);
                intent.putExtra("IT_DEV_ID", strDevId);
                startActivity(intent);
                break;
            case R.id.iv_sms:
                intent = new Intent(this, MaIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_settings:
                getSlidingMenu().showMenu();
                break;
            case R.id.tv_alarm_info:
                intent = new Intent(this, WpAlarmInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 接收接口回调数据
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int msgType = message.what;
            // Only messages whose what is 4660 carry a StructDocument; the callback returns false
            // for all messages, so the Handler's own handleMessage still runs.
            if (msgType != 4660) {
                return false;
            }
            /* 获取返回数据 */
            StructDocument structDocument = (StructDocument) message.obj;
            String[] arrayLabels = structDocument.getArrayLabels();
            // The last label names the command the reply answers, GetAreaList or GetDevList here;
            // other labels are ignored.
            String strLable = arrayLabels[arrayLabels.length - 1];
            if ("GetAreaList".equals(strLable)) {
                // Cleared for any GetAreaList reply, even a failed one, so a later updateData does
                // not request again.
                MaApplication.setIsUpdateAreaDevList(false);
                /* 区域列表 */
                new AsyncTask<StructDocument, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(StructDocument... params) {
                        StructDocument structDocument = params[0];
                        Document retDocument = structDocument.getDocument();
                        String[] arrayLabels = structDocument.getArrayLabels();
                        // Parsing and database writes run on a worker thread; only the result code
                        // returns to the main thread.
                        HashMap<String, Object> mapResult = XmlDevice.parseLnListNoType(retDocument, arrayLabels);
                        String strErr = (String) mapResult.get("Err");
                        if ("00".equals(strErr)) {
                            int s32Total = XmlDevice.changeStrToS32((String) mapResult.get("Total"));
                            List<HashMap<String, Object>> listMapLnInfo;
                            listMapLnInfo = (List<HashMap<String, Object>>) mapResult.get("Ln");
                            // Areas are stored only when the reply holds every area; with Err 00
                            // but fewer entries than Total, the result is -1 and the chain stops.
                            if (listMapLnInfo.size() == s32Total) {
                                // When m_s32UserType is 8, the sub-area setter and table are used;
                                // any other value uses the main area ones.
                                if (m_s32UserType == 8) {
                                    MaApplication.setSubAreaList(listMapLnInfo);
                                    m_dataBase.insertSubAreaInfo(listMapLnInfo);
                                } else {
                                    MaApplication.setMainAreaList(listMapLnInfo);
                                    m_dataBase.insertAreaInfo(listMapLnInfo);
                                }
                                return 100;
                            }
                        }
                        return -1;
                    }

                    @Override
                    protected void onPostExecute(Integer s32Result) {
                        super.onPostExecute(s32Result);
                        switch (s32Result) {
                            case 100:
                                /* 获取设备列表之前要清除之前的所有数据，开始重新获取 */
                                m_listMapCtrlDev.clear();
                                regGetDevList(m_s32ReqMarkMain);
                                break;
                            default:
                                // Any failure ends the chain here, so a later broadcast can start
                                // a new refresh.
                                m_bIsUpdateDevList = false;
                                break;
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDocument);
            } else if ("GetDevList".equals(strLable)) {
                /* 区域下最底层设备列表 */
                new AsyncTask<StructDocument, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(StructDocument... params) {
                        StructDocument structDocument = params[0];
                        Document retDocument = structDocument.getDocument();
                        String[] arrayLabels = structDocument.getArrayLabels();
                        HashMap<String, Object> mapResult = XmlDevice.parseLnListNoType(retDocument, arrayLabels);
                        String strErr = (String) mapResult.get("Err");
                        if ("00".equals(strErr)) {
                            int s32Total = XmlDevice.changeStrToS32((String) mapResult.get("Total"));
                            List<HashMap<String, Object>> listMapLnInfo;
                            listMapLnInfo = (List<HashMap<String, Object>>) mapResult.get("Ln");
                            // Locked so initData cannot iterate the list while a page is being
                            // appended.
                            synchronized (m_listMapCtrlDev) {
                                m_listMapCtrlDev.addAll(listMapLnInfo);
                            }
                            // Compares the running total with Total: for Total 45 and pages of 20,
                            // 20 and 5 entries, the sizes are 20 and 40 (result 101, next page),
                            // then 45 (result 100).
                            if (m_listMapCtrlDev.size() >= s32Total) {
                                // When m_s32UserType is 8, the complete list goes to the
                                // sub-account setter and table; any other value uses the main
                                // ones.
                                if (m_s32UserType == 8) {
                                    /* 丰富子账号设备列表数据 */
                                    MaApplication.setSubDevList(m_listMapCtrlDev);
                                    /* 子账号设备列表存入数据库 */
                                    m_dataBase.insertSubDeviceInfo(m_listMapCtrlDev);
                                } else {
                                    /* 保存主账号设备列表 */
                                    MaApplication.setMainDevList(m_listMapCtrlDev);
                                    /* 设备列表存入数据库 */
                                    m_dataBase.insertDeviceInfo(m_listMapCtrlDev);
                                }
                                // With P2P set in preferences, NetProcess.initP2P runs; otherwise
                                // connection mode 5 is saved for every device by its DevId.
                                if (SharedPreferencesUtil.isHaveP2p()) {
                                    NetProcess.initP2P();
                                } else {
                                    for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
                                        HashMap<String, Object> mapDevInfo = m_listMapCtrlDev.get(i);
                                        String strDevId = (String) mapDevInfo.get("DevId");
                                        SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                                    }
                                }
                                return 100;
                            } else {
                                // 101 means more devices remain; onPostExecute requests the next
                                // page.
                                return 101;
                            }
                        }
                        // Reached when Err is not 00, and handled by the -1 branch below.
                        return -1;
                    }

                    @Override
                    protected void onPostExecute(Integer s32Result) {
                        super.onPostExecute(s32Result);
                        switch (s32Result) {
                            case 100:
                                /* 重新初始化数据列表 */
                                initData();
                                m_bIsUpdateDevList = false;
                                ToastUtil.showTips(R.string.setting_device_list_update_success);
                                break;
                            case 101:
                                // The flag stays set because the chain is still running.
                                regGetDevList(m_s32ReqMarkMain);
                                break;
                            case -1:
                                m_bIsUpdateDevList = false;
                                ToastUtil.showTips(R.string.login_fail);
                                break;
                            default:
                                m_bIsUpdateDevList = false;
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                break;
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDocument);
            }
            // Returns false for handled replies as well, so the Handler's handleMessage also runs
            // for them.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        if (m_broadcastReceiver != null) {
            // Removes the receiver registered in onCreate so it stops calling into this destroyed
            // activity.
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }
}
