/*
 * Shows the main list of areas and devices, plus, for user type 9, two more trees of shared
 * devices. It handles opening, renaming, deleting and sharing devices from those lists. Requests
 * are built as labelled maps and queued on TaskDispatcher, and m_handler branches on each reply's
 * last label to update the cached lists, the database and the tree adapters. An area refresh is a
 * chain: GetAreaList, then GetDevList pages driven by m_handlerDevList until m_s32Total devices
 * are held, then initData and updateList rebuild the rows. m_bIsDevListUpdating keeps refreshes
 * from overlapping, and m_bIsPullDownRefresh ties replies and a 10 s fallback back to the swipe
 * spinners. Broadcasts, onResume flags in MaApplication and long-press dialogs start the other
 * requests, and a location callback chain fetches a place name and then weather text.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaAlarmPushSwitchActivity;
import com.activity.defense.MaAndroidHostMainActivity;
import com.activity.defense.MaApConfigActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaApConfigFishEye265Activity;
import com.activity.defense.MaCaptureActivity;
import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaHiFiHostCtrlNewActivity;
import com.activity.defense.MaHiFiHostCtrlNewVfdActivity;
import com.activity.defense.MaHiFiMiniHostCtrlNewActivity;
import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaPolicyInformationJsonActivity;
import com.activity.defense.MaPolicyUploadPicturesActivity;
import com.activity.defense.MaSmartAccessActivity;
import com.activity.defense.MaSmartGatewayActivity;
import com.activity.defense.MaSmartRemoteActivity;
import com.activity.defense.MaSplashActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.defense.MaVideoHomeActivity;
import com.activity.gaosi.GsS2Activity;
import com.activity.guangdianyintong.GdMainActivity;
import com.activity.hebi.HbB2cIndexNewActivity;
import com.activity.panel.MaWifiSmartConfigActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.activity.panel.b2c.MaB2cIndex7688NewActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.adapter.ShareTreeListViewAdapter;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageDorvoBex;
import com.seldeto.manage.NetProcess;
import com.seldeto.manage.TaskDispatcher;
import com.sdspyalarmv2.R;
import com.tech.custom.TreeBean;
import com.tech.custom.TreeListViewAdapter;
import com.tech.custom.TreeNode;
import com.tech.struct.StructDocument;
import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.util.WeatherUtil;
import com.view.CustomSliderView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implements LocationListener so that a position fix can start the place-name and weather
 * requests; of the four callbacks, only onLocationChanged does any work.
 */
public class MaAreaDevFragment extends MaBaseFragment implements LocationListener{
    
    /**
     * Host activity, cast in onAttach. It supplies the account, user type and main request mark
     * used by the server requests, so the fragment must be attached to a MaMainActivity.
     */
    MaMainActivity m_context;

    /**
     * One swipe container per tab. Only m_srlAreaDev is set up for every user type; the other two
     * are found only when the user type is 9 and stay null otherwise.
     */
    private SwipeRefreshLayout m_srlAreaDev, m_srlOthersShareDev, m_srlShareDev;
    /**
     * Same split as the swipe containers: the two share list views exist only for user type 9.
     */
    private ListView m_lvAreaDev, m_lvOthersShareDev, m_lvShareDev;
    /**
     * Weather widgets that analysisWeatherData and reqWeatherData write into.
     */
    private TextView m_tvTemperature, m_tvAddress, m_tvWeather;
    /**
     * Image slider that parseData fills with URLs; it is hidden as soon as the view is created.
     */
    private CustomSliderView m_customSliderView;

    /**
     * Adapters are rebuilt rather than updated whenever their row list changes: the area one in
     * updateList, the others-share one in the GetShareDevList branch of m_handler.
     */
    private TreeListViewAdapter<TreeBean> m_adapterAreaTree;
    private TreeListViewAdapter<TreeBean> m_adapterOthersShareTree;

    /**
     * Adapter for the share tab. While it is null, selecting that tab requests the share list.
     */
    private ShareTreeListViewAdapter<TreeBean> m_adapterShareTree;

    /**
     * Collects the GetDevList pages of one refresh. Its size is sent as the next page's OffPos and
     * compared with m_s32Total to decide whether to page again; the GetAreaList reply clears it
     * before the first page.
     */
    private List<HashMap<String, Object>> m_listMapCtrlDev;

    /**
     * First row of the last GetAccountInfo reply. ModifyAccountInfo reuses it as its label map, so
     * it must be set before the name dialog opens; reqGetDevInfo resets it to null when a new
     * lookup starts.
     */
    private HashMap<String, String> m_hmCurrentDevInfo;
    /**
     * Data map of the last long-pressed area-tree row. The edit dialog's actions read DevId,
     * NodeId and DevType from it, so it is null after a long press on an area row.
     */
    private HashMap<String, Object> m_hmSelectDev;
    
    /**
     * Flat row lists handed to the tree adapters; each one is cleared and refilled before its
     * adapter is rebuilt.
     */
    private List<TreeBean> m_listAreaData, m_listOthersShareData, m_listShareData;

    /**
     * Dialog handles are kept so that the shared m_onClickListener can dismiss the dialog a click
     * came from. The three setup dialogs share m_dialogConfigureWifi, so only the one shown last
     * is reachable through it.
     */
    private AlertDialog m_dialogConfigureWifi,
                        m_dialogEditDev,
                        m_dialogEditOthersShareDev,
                        m_dialogEditShareDev,
                        m_dialogEditName;

    /**
     * Shown by the write requests. m_handler dismisses it when any labelled reply arrives,
     * whatever its label.
     */
    private LoadingDialog m_loadingDialog;

    /**
     * Receives the area, device and shared-device id lists once their replies succeed.
     */
    private MaDataBase m_dataBase;

    /**
     * m_etToAccount outlives its dialog so that onResume can write a scanned account into it.
     */
    private EditText m_etEditName, m_etToAccount;

    /**
     * m_bIsDevListUpdating blocks a second area refresh while one is running. m_bIsPullDownRefresh
     * is a single flag shared by all three spinners: a pull sets it, and the first reply or
     * timeout that stops a spinner clears it.
     */
    private boolean m_bIsDevListUpdating, m_bIsPullDownRefresh;
    
    /**
     * m_strAlias holds the name sent with ModifyAccountInfo so the reply can write it into the
     * local device data. m_strDevIdDel is the id of the device whose deletion is pending.
     */
    private String m_strAlias, m_strDevIdDel;
    
    /**
     * m_s32Total is the device count from the latest GetDevList reply. The two root ids hold the
     * NodeId of the first cached area, which serves as each share tree's root row and as the base
     * for numbering its inner rows.
     */
    private int m_s32Total, m_s32ShareRootId, m_s32OthersShareRootId, m_s32AdditionalFeaturesType;

    /**
     * Type of the device whose deletion is pending; it is checked once the DelDev reply succeeds.
     */
    private long m_s64DevTypeDel;

    private LocationManager m_locationManager; // 定位

    // 标识分享设备
    private final int REQ_MARK_OTHERS_SHARE = 1;
    // 标识共享设备
    private final int REQ_MARK_SHARE = 2;

    /**
     * Stores the host as MaMainActivity; any other host throws ClassCastException on this cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        m_context = (MaMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before inflation so that area replies reach m_handler. registerHandler
        // registers it again, together with the general handler list.
        NetManage.getSingleton().registerAreaHandler(m_handler);
        View v = inflater.inflate(R.layout.fragment_area, container, false);

        m_lvAreaDev = (ListView) v.findViewById(R.id.lv_area_dev);
        m_srlAreaDev = (SwipeRefreshLayout) v.findViewById(R.id.srl_area_dev);
        m_srlAreaDev.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        m_dataBase = new MaDataBase();
        m_listAreaData = new ArrayList<>();

        m_loadingDialog = new LoadingDialog(m_context);

        // User type 9 gets the tabbed layout. The two share lists, their swipe containers and the
        // radio group are looked up and wired only here.
        if (m_context.getUserType() == 9) {
            m_lvOthersShareDev = (ListView) v.findViewById(R.id.lv_others_share_dev);
            m_srlOthersShareDev = (SwipeRefreshLayout) v.findViewById(R.id.srl_others_share_dev);
            m_srlOthersShareDev.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);

            m_lvShareDev = (ListView) v.findViewById(R.id.lv_share_dev);
            m_srlShareDev = (SwipeRefreshLayout) v.findViewById(R.id.srl_share_dev);
            m_srlShareDev.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);

            RadioGroup rg = (RadioGroup) v.findViewById(R.id.rg);
            rg.setVisibility(View.VISIBLE);
            rg.setOnCheckedChangeListener(m_onCheckedChangeListener);

            m_listShareData = new ArrayList<>();
            m_listOthersShareData = new ArrayList<>();

            // Pulling a share list queues the 10 s fallback and refetches that tree. The
            // GetShareDevList reply branch stops the spinner sooner if it arrives first.
            m_srlOthersShareDev.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    m_bIsPullDownRefresh = true;
                    m_handlerUi.sendEmptyMessageDelayed(0, 10000);
                    reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                }
            });

            m_srlShareDev.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    m_bIsPullDownRefresh = true;
                    m_handlerUi.sendEmptyMessageDelayed(0, 10000);
                    reqGetShareDevList(REQ_MARK_SHARE);
                }
            });

            // Restores the last tab. The index saved by m_onCheckedChangeListener (0, 1 or 2) is
            // used as the child position in the group. Checking that button runs the group
            // listener when its state changes, which shows the list and may fetch it.
            RadioButton rb = (RadioButton) rg.getChildAt(SharedPreferencesUtil.getMainListViewSelect());
            rb.setChecked(true);
        }

        // A pull on the area list starts a refresh. If one is already running, regGetAreaList
        // returns early, but the queued 10 s message still stops the spinner and clears the guard.
        m_srlAreaDev.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                regGetAreaList();
                m_handlerUi.sendEmptyMessageDelayed(0, 10000);
            }
        });

        // Saves the first visible row once scrolling settles, so updateList can restore it after
        // the adapter is replaced.
        m_lvAreaDev.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        MaApplication.setMainListViewPosition(m_lvAreaDev.getFirstVisiblePosition());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        m_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);

        m_customSliderView = (CustomSliderView) v.findViewById(R.id.custom_slider_view);
        // The slider starts hidden.
        m_customSliderView.setVisibility(View.GONE);

        // Created before updateData, whose refresh replies page devices into it.
        m_listMapCtrlDev = new ArrayList<>();

        // Registered here and unregistered in onDestroy.
        registerBroadcastReceiver();
        // Shows the cached lists first, then asks for fresh data.
        updateData();
        return v;
    }

    /**
     * The null check covers calls made before onCreateView has found the slider.
     */
    public void setSliderViewGone() {
        if (m_customSliderView != null) {
            m_customSliderView.setVisibility(View.GONE);
        }
    }

    public void setSliderViewVisible() {
        m_customSliderView.setVisibility(View.GONE);
    }

    // -----------------------------------------------
    // req & parse
    // -----------------------------------------------
    private void reqGetJurisdiction() {
        // Asks for the account's jurisdiction string, which the GetJurisdiction branch of
        // m_handler stores in preferences. The same account goes into both ReqAccount and UserId,
        // and the device UUID is the token.
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("UserId", XmlDevice.setStrValue(m_context.getAccount()));

        StructTask taskUi = new StructTask();
        // Requests in this class share one shape: a command, the second label Pat, a third label
        // naming the operation, the label map and a tap definition number.
        taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("GetJurisdiction");
        taskUi.setMapLabel(mapLabel);
        taskUi.setTapDef(200);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // -----------------------------------------------
    // util
    // -----------------------------------------------
    private void showLocationDialog() {
        // Tells the user that location is not available; its only button just cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.recorder_no_location);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void reqSliderAdver() {
        AppUtil.getAdverPath();
    }

    /**
     * Reads slider image URLs from JSON shaped as ListData[0].PicUrlData[].PicUrl. Only the first
     * ListData element is read, and blank URLs are skipped. For example, PicUrl values "a.jpg", ""
     * and "b.jpg" give a two-item list. Empty input returns before parsing, and any missing key or
     * malformed JSON is caught and logged.
     */
    final void parseData(String res) {
        try {
            if (TextUtils.isEmpty(res)) {
                return;
            }
            List<String> listUrl = new ArrayList<>();
            JSONObject jsonRoot = new JSONObject(res);
            // getJSONArray and getJSONObject throw on a missing key or an empty array. The catch
            // below turns that into leaving the slider unchanged.
            JSONArray jsArrayListData = jsonRoot.getJSONArray("ListData");
            JSONObject jsObjListData = jsArrayListData.getJSONObject(0);

            JSONArray jsArrayAdverData = jsObjListData.getJSONArray("PicUrlData");

            for (int i = 0; i < jsArrayAdverData.length(); i++) {
                JSONObject jsObjAdverData = jsArrayAdverData.getJSONObject(i);
                String strPicUrl = jsObjAdverData.getString("PicUrl");
                if (!TextUtils.isEmpty(strPicUrl)) {
                    listUrl.add(strPicUrl);
                }
            }

            // An empty result keeps the slider's current images instead of clearing them.
            if (listUrl.size() > 0) {
                m_customSliderView.setImagesUrl(listUrl, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows up on flags set in MaApplication by other screens. When the area-list update flag is
     * set, it refreshes and then uses the stored add-device type and features type to choose a
     * Wi-Fi setup dialog, the acoustic setup screen or nothing. Otherwise it applies a pending
     * scanned share account. Either way, a pending alarm device is then looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MaApplication.isUpdateAreaDevList()) {
            regGetAreaList();
            long type = MaApplication.getAddDevType();
            int featuresType = MaApplication.getAddDevFeaturesType();
            // Wi-Fi panels get the full setup dialog with the stored features type; the setup
            // options reset it afterwards.
            if (DeviceUtil.checkIsWiFiPanel(type)) {
                showConfigureWifiDialog(featuresType);
            } else {
                // ADDITIONAL_FEATURES_TYPE_IPC_ACOUSTIC goes straight to
                // MaIpcAcousticCommunicationExActivity instead of a dialog.
                if (featuresType == MaCaptureActivity.ADDITIONAL_FEATURES_TYPE_IPC_ACOUSTIC) {
                    Intent intent = new Intent(m_context, MaIpcAcousticCommunicationExActivity.class);
                    startActivity(intent);
                } else {
                    // With no special feature, only types that pass checkIsDoorBellH265 get the
                    // door-bell dialog; any other type gets only the refresh.
                    if (DeviceUtil.checkIsDoorBellH265(type)) {
                        showDoorBellConfigureWifiDialog();
                    }
                }
            }
        } else {
            // The flag is cleared before reading so the account is applied once.
            // setShareDevDialogAccount drops it if no share dialog has been opened yet.
            if (MaApplication.isUpdateShareAccount()) {
                MaApplication.setIsUpdateShareAccount(false);
                String strAccount = MaApplication.getShareAccount();
                if (!TextUtils.isEmpty(strAccount)) {
                    setShareDevDialogAccount(strAccount);
                }
            }
        }
        // Runs on every resume, so an alarm device flagged while the fragment was away opens once
        // it is in the cached list.
        gotoAlarmDevActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Searches MaApplication's control device list for the pending alarm device id on a pool
     * thread and opens the match on the main thread. A match clears both the id and the flag, so
     * the device opens once. Without a match both stay set, and the next call from onResume or
     * updateList tries again. For example, if id A1 is not yet listed, this call returns null, and
     * A1 opens after the refresh that adds it.
     */
    @SuppressLint("StaticFieldLeak")
    public void gotoAlarmDevActivity() {
        new AsyncTask<Integer, Void, HashMap<String, Object>>() {
            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                String strDevId = MaApplication.getAlarmDevId();
                if (MaApplication.isGoToAlarmDevActivity() && !TextUtils.isEmpty(strDevId)) {
                    List<HashMap<String, Object>> listCtrlDev = MaApplication.getCtrlDevList();
                    if (listCtrlDev != null) {
                        for (int i = 0; i < listCtrlDev.size(); i++) {
                            HashMap<String, Object> hmDev = listCtrlDev.get(i);
                            if (hmDev != null) {
                                String str = (String) hmDev.get("DevId");
                                if (!TextUtils.isEmpty(str)) {
                                    if (str.equals(strDevId)) {
                                        MaApplication.setAlarmDevId("");
                                        MaApplication.setIsGoToAlarmDevActivity(false);
                                        return hmDev;
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> hmDev) {
                super.onPostExecute(hmDev);
                if (hmDev != null) {
                    gotoDevActivity(hmDev);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the area tree rows from MaApplication's cached area and device lists. For user
     * types other than 9 and 5, each area becomes a row with its NodeId and ParentId. Every device
     * becomes a row with id -1, its ParentId as parent, its DevId as name and its map as data, so
     * a click can open it. For example, area NodeId 3 and device D1 with ParentId 3 give a row
     * with id 3 and a row (-1, 3, "D1").
     */
    private void initData() {
        m_listAreaData.clear();
        List<HashMap<String, Object>> listCtrlArea = MaApplication.getCtrlAreaList();
        List<HashMap<String, Object>> listCtrlDev = MaApplication.getCtrlDevList();
        if (m_context.getUserType() != 9 && m_context.getUserType() != 5) {
            for (int i = 0; i < listCtrlArea.size(); i++) {
                HashMap<String, Object> hmArea = listCtrlArea.get(i);
                int s32Id = XmlDevice.changeStrToS32((String) hmArea.get("NodeId"));
                int s32ParentId = XmlDevice.changeStrToS32((String) hmArea.get("ParentId"));
                // Each area id is written to preferences in list order as the loop runs.
                SharedPreferencesUtil.saveAreaId(s32Id);

                // 分组
                String strAreaName = (String) hmArea.get("NodeName");
                m_listAreaData.add(new TreeBean(s32Id, s32ParentId, strAreaName, null));
            }
        }

        for (int i = 0; i < listCtrlDev.size(); i++) {
            // 主设备
            HashMap<String, Object> hmDev = listCtrlDev.get(i);
            int s32ParentId = XmlDevice.changeStrToS32((String) hmDev.get("ParentId"));
            String strDevId = (String) hmDev.get("DevId");
            m_listAreaData.add(new TreeBean(-1, s32ParentId, strDevId, hmDev));
        }
    }

    /**
     * Replaces the area tree adapter with one built from m_listAreaData and attaches the click
     * handlers. If the constructor throws, the old adapter stays, and no handlers, position
     * restore or alarm lookup run.
     */
    private void updateList() {
        try {
            m_adapterAreaTree = new TreeListViewAdapter<>(
                    m_lvAreaDev, m_context, m_listAreaData, 10);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        m_lvAreaDev.setAdapter(m_adapterAreaTree);

        // Clicks within 1000 ms of the last accepted click are ignored, and the time is updated
        // only on accepted clicks. For example, after a click accepted at 5000 ms, a click at 5800
        // is dropped and one at 6100 goes through, because 1100 > 1000. Area rows carry no data,
        // so clicking them does nothing.
        m_adapterAreaTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            // 1000ms延迟
            private final int MIN_CLICK_DELAY_TIME = 1000;
            private long s64LastClickTime = 0;

            @Override
            public void onClick(TreeNode node, int position) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if ((currentTime - s64LastClickTime) > MIN_CLICK_DELAY_TIME) {
                    s64LastClickTime = currentTime;
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }

                    HashMap<String, Object> hmData = node.getHmData();
                    if (hmData != null) {
                        gotoDevActivity(hmData);
                    }
                }
            }
        });

        // Only device rows carry data, so a long press on an area row stores null and opens no
        // dialog.
        m_adapterAreaTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
            @Override
            public void onLongClick(TreeNode node, int position) {
                m_hmSelectDev = node.getHmData();
                if (m_hmSelectDev != null) {
                    showEditDeviceDialog();
                }
            }
        });
        // Restores the position saved by the scroll listener when the row list is at least that
        // long, and resets it otherwise. For example, a saved 12 with 8 rows resets to 0, while a
        // saved 5 with 8 rows scrolls to row 5.
        int s32Position = MaApplication.getMainListViewPosition();
        if (m_listAreaData.size() >= s32Position) {
            m_lvAreaDev.setSelection(s32Position);
        } else {
            MaApplication.setMainListViewPosition(0);
        }
        // Called again here because the alarm device may only now be in the cached list.
        gotoAlarmDevActivity();
    }

    // -----------------------------------------------
    // goto
    // -----------------------------------------------
    private void gotoDevActivity(HashMap<String, Object> hmData) {
        // Opens the screen for a device row's data map. With DevState 0, only setup dialogs or an
        // offline toast follow. Otherwise the type checks run in order and the first one that
        // passes picks the activity, so a type passing two checks opens the earlier one's screen.
        // Types that pass none open MaVideoActivity.
        int nOnlineState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
        long s64Type = XmlDevice.changeStrToS64((String) hmData.get("DevType"));
        Intent intent;
        if (nOnlineState == 0) {
            // 离线情况
            if (DeviceUtil.checkIsWiFiPanel(s64Type)) {
                // Offline Wi-Fi panels open the full setup dialog with no additional feature.
                showConfigureWifiDialog(MaCaptureActivity.ADDITIONAL_FEATURES_TYPE_NULL);
            } else {
                if (DeviceUtil.checkIsHiFiPanel(s64Type)
                        || DeviceUtil.checkIsHiFiMiniPanel(s64Type)
                        || DeviceUtil.checkIsWiFiGsm65Panel(s64Type)
                        || DeviceUtil.checkIsHiFiVfdPanel(s64Type)) {
                    showHiFiConfigureWifiDialog();
                } else if (DeviceUtil.checkIsDoorBellH265(s64Type)) {
                    showDoorBellConfigureWifiDialog();
                } else {
                    ToastUtil.showTips(R.string.all_dev_offline);
                }
            }
        } else {
            // The selected device id is stored in MaApplication before the screen starts.
            MaApplication.setCtrlDevId((String)hmData.get("DevId"));
            // checkIsMaxPanel splits panels between the two index screens.
            if (DeviceUtil.checkIsPanel(s64Type)) {
                // 进入申防面板
                if (DeviceUtil.checkIsMaxPanel(s64Type)) {
                    intent = new Intent(m_context, MaB2cIndex7688NewActivity.class);
                } else {
                    intent = new Intent(m_context, MaB2cIndexNewActivity.class);
                }
            } else if (DeviceUtil.checkIsGsS2(s64Type)) {
                intent = new Intent(m_context, GsS2Activity.class);
            } else if (DeviceUtil.checkIsFishEye(s64Type)) {
                // 鱼眼摄像头
                intent = new Intent(m_context, MaFishEyeExActivity.class);
            } else if (DeviceUtil.checkIsIpc(s64Type)) {
                intent = new Intent(m_context, MaIpcVideoActivity.class);
            } else if (DeviceUtil.checkIsSmartRemote(s64Type)) {
                // 智能遥控
                intent = new Intent(m_context, MaSmartRemoteActivity.class);
            } else if (DeviceUtil.checkIsSmartGateway(s64Type)) {
                // 智能网关
                intent = new Intent(m_context, MaSmartGatewayActivity.class);
            } else if (DeviceUtil.checkIsSmartAccess(s64Type)) {
                // 智能门禁
                intent = new Intent(m_context, MaSmartAccessActivity.class);
            } else if (DeviceUtil.checkIsAndroidHost(s64Type)) {
                // 安卓主机
                intent = new Intent(m_context, MaAndroidHostMainActivity.class);
            } else if (DeviceUtil.checkIsDvrGd(s64Type)) {
                intent = new Intent(m_context, GdMainActivity.class);
            } else if (DeviceUtil.checkIsHiFiPanel(s64Type)) {
                // hifi智能面板
                intent = new Intent(m_context, MaHiFiHostCtrlNewActivity.class);
            } else if (DeviceUtil.checkIsHiFiMiniPanel(s64Type)) {
                intent = new Intent(m_context, MaHiFiMiniHostCtrlNewActivity.class);
            } else if (DeviceUtil.checkIsWiFiGdHostPanel(s64Type)) {
                // 光电新面板
                intent = new Intent(m_context, HbB2cIndexNewActivity.class);
            } else if (DeviceUtil.checkIs99H265(s64Type)) {
                intent = new Intent(m_context, MaIpcVideoActivity.class);
            } else if (DeviceUtil.checkIsGlnk(s64Type)) {
                intent = new Intent(m_context, MaIpcVideoActivity.class);
            } else if (DeviceUtil.checkIsDorvoBex(s64Type)) {
                intent = new Intent(m_context, MaIpcVideoActivity.class);
            } else if (DeviceUtil.checkIsHiFiVfdPanel(s64Type)) {
                intent = new Intent(m_context, MaHiFiHostCtrlNewVfdActivity.class);
            } else if (DeviceUtil.checkIsDvrJsonB0(s64Type)
                    || DeviceUtil.checkIsDvrJsonB1(s64Type)) {
                intent = new Intent(m_context, MaVideoHomeActivity.class);
            } else {
                intent = new Intent(m_context, MaVideoActivity.class);
            }
            // The whole row map goes to the opened screen as the IT_HMDATA extra.
            intent.putExtra("IT_HMDATA", hmData);
            startActivity(intent);
        }
    }

    /**
     * Offers AP setup, smart setup or skipping. All three buttons go through m_onClickListener,
     * which dismisses m_dialogConfigureWifi.
     */
    private void showConfigureWifiDialog(int s32AdditionalFeaturesType) {
        // Kept for the option handlers, which reset it to ADDITIONAL_FEATURES_TYPE_NULL after
        // starting setup.
        m_s32AdditionalFeaturesType = s32AdditionalFeaturesType;
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_configure_wifi, null);
        ViewUtil.setViewListener(layout, R.id.tv_ap, m_onClickListener);
        ViewUtil.setViewListener(layout, R.id.tv_smart, m_onClickListener);
        ViewUtil.setViewListener(layout, R.id.tv_no_configure, m_onClickListener);
        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(layout, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /**
     * Variant with only smart setup and skip. It reuses m_dialogConfigureWifi and replaces any
     * earlier reference held there.
     */
    private void showHiFiConfigureWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_configure_wifi_hifi, null);
        ViewUtil.setViewListener(layout, R.id.tv_smart, m_onClickListener);
        ViewUtil.setViewListener(layout, R.id.tv_no_configure, m_onClickListener);
        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(layout, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /**
     * Door-bell variant whose AP option opens MaApConfigFishEye265Activity through the
     * tv_fish_eye_ap case.
     */
    private void showDoorBellConfigureWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_configure_wifi_door_bell_265, null);
        ViewUtil.setViewListener(layout, R.id.tv_fish_eye_ap, m_onClickListener);
        ViewUtil.setViewListener(layout, R.id.tv_no_configure, m_onClickListener);
        m_dialogConfigureWifi = builder.create();
        m_dialogConfigureWifi.setView(layout, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /**
     * Action menu for the long-pressed device: delete, rename and cancel for every user type, plus
     * assign for user type 8 or share for user type 9. The actions read the device from
     * m_hmSelectDev, which the long-click handler sets just before this call.
     */
    private void showEditDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_area_dev_edit, null);
        ViewUtil.setViewListener(layout, R.id.tv_delete_dev, m_onClickListener);
        ViewUtil.setViewListener(layout, R.id.tv_edit_dev, m_onClickListener);

        switch (m_context.getUserType()) {
            case 8:
                TextView tvAssignDev = (TextView) ViewUtil.setViewListener(layout, R.id.tv_assign_dev, m_onClickListener);
                tvAssignDev.setVisibility(View.VISIBLE);
                break;
            case 9:
                TextView tvShareDev = (TextView) ViewUtil.setViewListener(layout, R.id.tv_share_dev, m_onClickListener);
                tvShareDev.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        ViewUtil.setViewListener(layout, R.id.tv_cancel_edit_dev, m_onClickListener);

        m_dialogEditDev = builder.create();
        m_dialogEditDev.setView(layout, 0, 0, 0, 0);
        m_dialogEditDev.show();
    }

    /**
     * Long-press menu of the share tree. A row with id -1 is an account under a device, so only
     * single unshare shows. Any other non-root row is a device, so the option that unshares every
     * account under it shows instead. The node is stored as the view's tag for the click handler.
     */
    private void showEditShareDeviceDialog(TreeNode node) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_share_dev_edit, null);

        if (node.getId() == -1) {
            TextView tvUnShareSingle = (TextView) ViewUtil.setViewListener(layout, R.id.tv_unshare_single,m_onClickListener);
            tvUnShareSingle.setTag(node);
        } else {
            // 获得改取消分享设备下面所有已授权的人
            layout.findViewById(R.id.tv_unshare_single).setVisibility(View.GONE);

            TextView tvUnSharedMultiple = (TextView) ViewUtil.setViewListener(layout,R.id.tv_unshare_multiple, m_onClickListener);
            tvUnSharedMultiple.setVisibility(View.VISIBLE);
            tvUnSharedMultiple.setTag(node);
        }
        ViewUtil.setViewListener(layout, R.id.tv_cancel_unshare, m_onClickListener);

        m_dialogEditShareDev = builder.create();
        m_dialogEditShareDev.setCanceledOnTouchOutside(false);
        m_dialogEditShareDev.setView(layout, 0, 0, 0, 0);
        m_dialogEditShareDev.show();
    }

    /**
     * Long-press menu of the others-share tree, where accounts are inner rows and devices are id
     * -1 rows. A device row offers removing that one share, and an account row offers removing all
     * of that account's shares. The node travels in the view's tag.
     */
    private void showEditOthersShareDeviceDialog(TreeNode node) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_others_share_dev_edit, null);

        if (node.getId() == -1) {
            TextView tvDeleteSharedSingle = (TextView) ViewUtil.setViewListener(layout, R.id.tv_delete_shared_single,m_onClickListener);
            tvDeleteSharedSingle.setTag(node);
        } else {
            // 删除此人下的所有他分享的设备
            layout.findViewById(R.id.tv_delete_shared_single).setVisibility(View.GONE);

            TextView tvDeleteSharedMultiple = (TextView) ViewUtil.setViewListener(layout,R.id.tv_delete_shared_multiple, m_onClickListener);
            tvDeleteSharedMultiple.setVisibility(View.VISIBLE);
            tvDeleteSharedMultiple.setTag(node);
        }
        ViewUtil.setViewListener(layout, R.id.tv_cancel_delete_shared, m_onClickListener);

        m_dialogEditOthersShareDev = builder.create();
        m_dialogEditOthersShareDev.setCanceledOnTouchOutside(false);
        m_dialogEditOthersShareDev.setView(layout, 0, 0, 0, 0);
        m_dialogEditOthersShareDev.show();
    }

    /**
     * Prefills the name field with the Alias from the fetched info and puts the cursor at the end.
     * It needs m_hmCurrentDevInfo, which the GetAccountInfo branch sets just before calling this.
     */
    private void showEditNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_device_edit_name, null);
        ViewUtil.setViewListener(layout, R.id.tv_sure, m_onClickListener);
        m_etEditName = (EditText) layout.findViewById(R.id.et_edit_name);
        String strAlias = XmlDevice.getStrValue(m_hmCurrentDevInfo.get("Alias"));
        if (!TextUtils.isEmpty(strAlias)) {
            m_etEditName.setText(strAlias);
            m_etEditName.setSelection(strAlias.length());
        }

        ViewUtil.setViewListener(layout, R.id.tv_cancel_edit_name, m_onClickListener);

        m_dialogEditName = builder.create();
        m_dialogEditName.setCanceledOnTouchOutside(false);
        m_dialogEditName.setView(layout, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

    /**
     * Writes a scanned account into the share dialog's field. A null field means no share dialog
     * has been opened yet, and the account is dropped.
     */
    private void setShareDevDialogAccount(String strAccount) {
        if (m_etToAccount != null) {
            m_etToAccount.setText(strAccount);
            m_etToAccount.setSelection(strAccount.length());
        }
    }

    /**
     * Asks which account should receive the device. The scan icon opens the capture screen in
     * add-share mode, and its result comes back through onResume. The positive button gets its
     * listener only after show(), because getButton returns it only then, and a listener set this
     * way keeps the dialog open on empty input.
     */
    private void showShareDevDialog(final String strDevId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        View layout = View.inflate(m_context, R.layout.dialog_device_share, null);
        m_etToAccount = (EditText) layout.findViewById(R.id.et_to_account);
        ViewUtil.setViewListener(layout, R.id.iv_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_context, MaCaptureActivity.class);
                intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_SHARE_DEVICE);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.all_sure, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed, so input made only of spaces counts as empty and shows
                // the hint.
                String strAccount = m_etToAccount.getText().toString().trim();
                if (TextUtils.isEmpty(strAccount)) {
                    ToastUtil.showTips(R.string.register_null_hint);
                } else {
                    alertDialog.dismiss();
                    reqShareDevice(strDevId, strAccount);
                }
            }
        });
    }

    // -----------------------------------------------
    // req & parse
    // -----------------------------------------------
    // 删设备
    private void reqDeleteDevice(String strDevId, int s32AreaId) {
        // Deletes a device from an area. The caller sets m_strDevIdDel and m_s64DevTypeDel first
        // so that the reply can act on them. The loading dialog stays up until a labelled reply
        // arrives.
        m_loadingDialog.show();
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        mapLabel.put("AreaId", XmlDevice.setS32Value(s32AreaId));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("DelDev");
        taskUi.setMapLabel(mapLabel);
        taskUi.setTapDef(245);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // 共享设备
    private void reqShareDevice(String strDevId, String strToAccountId) {
        // Shares the device with ToAccount; on success the reply branch refetches the share tree.
        m_loadingDialog.show();
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        mapLabel.put("ToAccount", XmlDevice.setStrValue(strToAccountId));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("ShareTo");
        taskUi.setMapLabel(mapLabel);
        taskUi.setTapDef(513);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // 取消共享设备
    private void reqUnShareTo(String strDevId, String strToAccountId) {
        // ToAccount here is a comma-wrapped list built by the click handler, such as ",u1," or
        // ",u1,u2,". On success the share tree is refetched.
        m_loadingDialog.show();
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        mapLabel.put("ToAccount", XmlDevice.setStrValue(strToAccountId));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("UnShareTo");
        taskUi.setMapLabel(mapLabel);
        taskUi.setTapDef(514);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // 删除他(或她)人分享的设备
    private void reqDelShare(String strDevId, String strFromAccount) {
        // Removes shares received from FromAccount. The click handler passes an empty DevId when
        // an account row was chosen. On success the others-share tree is refetched.
        m_loadingDialog.show();
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Token", XmlDevice.setStrValue("APP"));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("FromAccount", XmlDevice.setStrValue(strFromAccount));
        mapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        mapLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("DelShare");
        taskUi.setMapLabel(mapLabel);
        taskUi.setTapDef(515);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // 修改设备信息
    private void reqEditDeviceInfo(String strAlias) {
        // Sends back the whole fetched info map with ReqAccount and Alias overwritten, so every
        // other fetched field is echoed unchanged. Without fetched info, it closes the name dialog
        // and shows a failure toast instead.
        if (m_hmCurrentDevInfo != null) {
            m_loadingDialog.show();
            m_hmCurrentDevInfo.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
            m_hmCurrentDevInfo.put("Alias", XmlDevice.setStrValue(strAlias));

            StructTask taskUi = new StructTask();
            taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
            taskUi.setSecondLabel("Pat");
            taskUi.setThirdLabel("ModifyAccountInfo");
            taskUi.setMapLabel(m_hmCurrentDevInfo);
            taskUi.setTapDef(243);
            TaskDispatcher.getInstance().addTask(taskUi);
        } else {
            m_dialogEditName.dismiss();
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    // 获取主设备区域列表
    private void regGetAreaList() {
        // Guards against overlapping refreshes. It is cleared when device paging ends, on a
        // GetDevList error, by an area list reply with an error code or a short list, or by the
        // pull-down timeout.
        if (m_bIsDevListUpdating) {
            return;
        }
        m_bIsDevListUpdating = true;

        // Carries the account and the host's main request mark. It is sent as CMD_TAP with a
        // resource array, and m_handler reads the reply through getHmData.
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Account", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("ReqMark", XmlDevice.setS32Value(m_context.getReqMarkMain()));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("GetAreaList");
        taskUi.setMapLabel(mapLabel);
        taskUi.setResId(R.array.GetAreaList);
        taskUi.setTapDef(7);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    /**
     * Requests the next page of devices. OffPos is the number of devices already held, so the
     * pages follow on without gaps: with 25 devices arriving 10 at a time, the offsets are 0, 10
     * and 20.
     */
    private void regGetDevList() {
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("Account", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("ReqMark", XmlDevice.setS32Value(m_context.getReqMarkMain()));
        mapLabel.put("OffPos", XmlDevice.setS32Value(m_listMapCtrlDev.size()));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("GetDevList");
        taskUi.setMapLabel(mapLabel);
        taskUi.setResId(R.array.GetDevList);
        taskUi.setTapDef(8);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // 获取分享或共享设备列表
    private void reqGetShareDevList(int s32ReqMark) {
        // Fetches one of the two share trees. ReqMark carries REQ_MARK_OTHERS_SHARE or
        // REQ_MARK_SHARE, and getReqMark reads it back from the reply to decide which tree to
        // rebuild. Each call sends offset 0 and GetNum -1, and no paging follows.
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        mapLabel.put("Filter", XmlDevice.setS32Value(0));
        mapLabel.put("OffPos", XmlDevice.setS32Value(0));
        mapLabel.put("GetNum", XmlDevice.setS32Value(-1));
        mapLabel.put("ReqType", XmlDevice.setS32Value(0));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("GetShareDevList");
        taskUi.setMapLabel(mapLabel);
        taskUi.setResId(R.array.GetShareDevList);
        taskUi.setTapDef(516);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    /**
     * Fetches a device's stored info before renaming. The previous info is dropped first, so
     * reqEditDeviceInfo sees null rather than another device's map until this reply is parsed. The
     * GetAccountInfo branch keeps the reply's first row.
     */
    private void reqGetDevInfo(String strAccountId) {
        if (m_hmCurrentDevInfo != null) {
            m_hmCurrentDevInfo.clear();
            m_hmCurrentDevInfo = null;
        }
        HashMap<String, String> mapLabel = new HashMap<>();
        mapLabel.put("ReqAccount", XmlDevice.setStrValue(m_context.getAccount()));
        // IsOnlyTotal is written as the raw string "BOL|F" instead of through an XmlDevice setter.
        mapLabel.put("IsOnlyTotal", "BOL|F");
        mapLabel.put("ReqType", XmlDevice.setS32Value(6));
        mapLabel.put("AccountId", XmlDevice.setStrValue(strAccountId));

        StructTask taskUi = new StructTask();
        taskUi.setCmd(TaskDispatcher.CMD_TAP_EX);
        taskUi.setSecondLabel("Pat");
        taskUi.setThirdLabel("GetAccountInfo");
        taskUi.setMapLabel(mapLabel);
        taskUi.setTapDef(14);
        TaskDispatcher.getInstance().addTask(taskUi);
    }

    // 选择主机类型后进入智能配网
    private void showSelectWifiConfigDialog() {
        // Items map to setup screens by position: index 0 is the first string in arrayItems, index
        // 1 the second.
        String[] arrayItems = {getString(R.string.smartconfig_blue_host), getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.smartconfig_dialog_select_title);
        builder.setItems(arrayItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaWifiSmartConfigActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // 选择主机类型后进入AP配网
    private void showSelectWifiApDialog() {
        // Same position mapping as the smart-setup chooser, but both items lead to AP setup
        // screens.
        String[] arrayItems = {getString(R.string.smartconfig_blue_host), getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.smartconfig_dialog_select_title);
        builder.setItems(arrayItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(m_context, MaApConfigActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // -----------------------------------------------
    // ui
    // -----------------------------------------------
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Shows one swipe container and hides the other two with INVISIBLE, then saves the tab
        // index (0, 1 or 2) that onCreateView reads back. A share tab requests its list when its
        // adapter has never been built or the preference flag checked for that tab is set. The
        // reply branches clear those flags.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_area_dev:
                    m_srlAreaDev.setVisibility(View.VISIBLE);
                    m_srlOthersShareDev.setVisibility(View.INVISIBLE);
                    m_srlShareDev.setVisibility(View.INVISIBLE);
                    SharedPreferencesUtil.saveMainListViewSelect(0);
                    break;
                case R.id.rb_others_shared_device:
                    m_srlAreaDev.setVisibility(View.INVISIBLE);
                    m_srlOthersShareDev.setVisibility(View.VISIBLE);
                    m_srlShareDev.setVisibility(View.INVISIBLE);
                    if (m_adapterOthersShareTree == null
                        || SharedPreferencesUtil.isUpdateShareNotification()) {
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                    }
                    SharedPreferencesUtil.saveMainListViewSelect(1);
                    break;
                case R.id.rb_shared_device:
                    m_srlAreaDev.setVisibility(View.INVISIBLE);
                    m_srlOthersShareDev.setVisibility(View.INVISIBLE);
                    m_srlShareDev.setVisibility(View.VISIBLE);
                    if (m_adapterShareTree == null
                        || SharedPreferencesUtil.isUpdateOthersShareNotification()) {
                        reqGetShareDevList(REQ_MARK_SHARE);
                    }
                    SharedPreferencesUtil.saveMainListViewSelect(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Click router, keyed by view id, for the dialogs wired with m_onClickListener. Each case
     * dismisses the dialog the click came from.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_ap:
                    startActivity(new Intent(m_context, MaApConfigColorHostActivity.class));
                    // Reset so the next setup dialog starts from ADDITIONAL_FEATURES_TYPE_NULL.
                    m_s32AdditionalFeaturesType = MaCaptureActivity.ADDITIONAL_FEATURES_TYPE_NULL;
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_smart:
                    startActivity(new Intent(m_context, MaWifiSmartConfigEsptouchActivity.class));
                    m_s32AdditionalFeaturesType = MaCaptureActivity.ADDITIONAL_FEATURES_TYPE_NULL;
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_fish_eye_ap:
                    // The door-bell AP path leaves m_s32AdditionalFeaturesType as it was.
                    startActivity(new Intent(m_context, MaApConfigFishEye265Activity.class));
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_no_configure:
                    m_dialogConfigureWifi.dismiss();
                    break;
                case R.id.tv_delete_dev:
                    m_dialogEditDev.dismiss();
                    // 删除设备
                    String strDevIdDelete = (String) m_hmSelectDev.get("DevId");
                    // The device map's NodeId is sent as AreaId. The id and type are kept for the
                    // DelDev reply, which carries no device data.
                    int s32AreaId = XmlDevice.changeStrToS32((String) m_hmSelectDev.get("NodeId"));
                    m_strDevIdDel = strDevIdDelete;
                    m_s64DevTypeDel = XmlDevice.changeStrToS64((String) m_hmSelectDev.get("DevType"));
                    reqDeleteDevice(strDevIdDelete, s32AreaId);
                    break;
                case R.id.tv_alarm_switch:
                    m_dialogEditDev.dismiss();
                    // 打开防区告警推送
                    String strDevIdAlarmPush = (String) m_hmSelectDev.get("DevId");
                    Intent intentAlarmPush = new Intent(m_context, MaAlarmPushSwitchActivity.class);
                    intentAlarmPush.putExtra("IT_DEV_ID", strDevIdAlarmPush);
                    startActivity(intentAlarmPush);
                    break;
                case R.id.tv_policy:
                    m_dialogEditDev.dismiss();
                    // 保单信息
                    String strDevIdPolicy = (String) m_hmSelectDev.get("DevId");
                    Intent intentPolicy = new Intent(m_context, MaPolicyInformationJsonActivity.class);
                    intentPolicy.putExtra("IT_DEV_ID", strDevIdPolicy);
                    startActivity(intentPolicy);
                    break;
                case R.id.tv_upload_pictures:
                    m_dialogEditDev.dismiss();
                    // 上报图片
                    String strDevIdUploadPictures = (String) m_hmSelectDev.get("DevId");
                    Intent intentUploadPictures = new Intent(m_context, MaPolicyUploadPicturesActivity.class);
                    intentUploadPictures.putExtra("IT_DEV_ID", strDevIdUploadPictures);
                    startActivity(intentUploadPictures);
                    break;
                case R.id.tv_edit_dev:
                    m_dialogEditDev.dismiss();
                    // 请求设备信息，然后修改名称
                    String strDevIdEdit = (String) m_hmSelectDev.get("DevId");
                    // Renaming takes two steps: this lookup, then the name dialog opened from the
                    // GetAccountInfo reply.
                    reqGetDevInfo(strDevIdEdit);
                    break;
                case R.id.tv_share_dev:
                    m_dialogEditDev.dismiss();
                    // 共享设备
                    String strDevIdShare = (String) m_hmSelectDev.get("DevId");
                    showShareDevDialog(strDevIdShare);
                    break;
                case R.id.tv_cancel_edit_dev:
                    m_dialogEditDev.dismiss();
                    break;
                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    // The alias is kept in m_strAlias because the ModifyAccountInfo reply writes
                    // it into the local device data.
                    m_strAlias = m_etEditName.getText().toString();
                    reqEditDeviceInfo(m_strAlias);
                    break;
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;
                case R.id.tv_unshare_single:
                    // 取消已分享的设备
                    m_dialogEditShareDev.dismiss();
                    // The tagged node is an account row, and its parent row's name is the device
                    // id. For example, account u1 under D1 sends DevId D1 and ToAccount ",u1,".
                    TreeNode tnAccountUnShareSingle = (TreeNode) v.getTag();
                    String strDevIdUnShareSingle = tnAccountUnShareSingle.getParent().getName();
                    String strToAccountUnShareSingle = tnAccountUnShareSingle.getName();
                    if (!TextUtils.isEmpty(strDevIdUnShareSingle) && !TextUtils.isEmpty(strToAccountUnShareSingle)) {
                        reqUnShareTo(strDevIdUnShareSingle, "," + strToAccountUnShareSingle + ",");
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.tv_unshare_multiple:
                    // 取消已分享的设备
                    m_dialogEditShareDev.dismiss();
                    // The tagged node is a device row, and each child account is appended with a
                    // trailing comma. For example, D1 with u1 and u2 gives ",u1,u2,", and a device
                    // with no children sends just ",".
                    TreeNode tnDevIdMultiple = (TreeNode) v.getTag();
                    String strDevIdUnShareMuliple = tnDevIdMultiple.getName();
                    StringBuilder builderToAccount = new StringBuilder();
                    builderToAccount.append(",");
                    List<TreeNode> listTreeNodes = tnDevIdMultiple.getChildren();
                    if (listTreeNodes != null && listTreeNodes.size() > 0) {
                        for (int i = 0; i < listTreeNodes.size(); i++) {
                            TreeNode treeNode = listTreeNodes.get(i);
                            String strChildToAccount = treeNode.getName();
                            builderToAccount.append(strChildToAccount);
                            builderToAccount.append(",");
                        }
                    }
                    if (!TextUtils.isEmpty(strDevIdUnShareMuliple)) {
                        reqUnShareTo(strDevIdUnShareMuliple, builderToAccount.toString());
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.tv_cancel_unshare:
                    m_dialogEditShareDev.dismiss();
                    break;
                case R.id.tv_delete_shared_single:
                    // 删除已分享的设备
                    m_dialogEditOthersShareDev.dismiss();
                    // The tagged node is a device row whose parent is the sharing account, so D1
                    // under account a sends DevId D1 and FromAccount a.
                    TreeNode tnDevIdDeleteSharedSingle = (TreeNode) v.getTag();
                    String strDevIdDeleteSharedSingle = tnDevIdDeleteSharedSingle.getName();
                    String strFromAccountDeleteSharedSingle = tnDevIdDeleteSharedSingle.getParent().getName();
                    if (!TextUtils.isEmpty(strDevIdDeleteSharedSingle) && !TextUtils.isEmpty(strFromAccountDeleteSharedSingle)) {
                        reqDelShare(strDevIdDeleteSharedSingle, strFromAccountDeleteSharedSingle);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.tv_delete_shared_multiple:
                    // 删除已分享的设备
                    m_dialogEditOthersShareDev.dismiss();
                    // For an account row, only FromAccount is filled and DevId is left empty.
                    TreeNode tnAccountDeleteSharedMuliple = (TreeNode) v.getTag();
                    String strFromAccountDeleteSharedMuliple = tnAccountDeleteSharedMuliple.getName();
                    if (!TextUtils.isEmpty(strFromAccountDeleteSharedMuliple)) {
                        reqDelShare("", strFromAccountDeleteSharedMuliple);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    break;
                case R.id.tv_cancel_delete_shared:
                    m_dialogEditOthersShareDev.dismiss();
                    break;
                case R.id.tv_others_share_dev_alarm_switch:
                    // 打开防区告警推送
                    m_dialogEditOthersShareDev.dismiss();
                    // Reads the device id from the tagged node's name and opens the push switch
                    // screen for it.
                    TreeNode tnDevIdOthersShareAlarmPush = (TreeNode) v.getTag();
                    String strDevIdOthersShareAlarmPush = tnDevIdOthersShareAlarmPush.getName();
                    if (!TextUtils.isEmpty(strDevIdOthersShareAlarmPush)) {
                        Intent intentOthersSharedAlarmPush = new Intent(m_context, MaAlarmPushSwitchActivity.class);
                        intentOthersSharedAlarmPush.putExtra("IT_DEV_ID", strDevIdOthersShareAlarmPush);
                        startActivity(intentOthersSharedAlarmPush);
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    // -----------------------------------------------
    // handler
    // -----------------------------------------------
    @Override
    public void registerHandler() {
        // Adds m_handler to both NetManage handler lists; onCreateView has already added it to the
        // area list.
        NetManage.getSingleton().registerAreaHandler(m_handler);
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Continues or finishes device paging after each GetDevList reply. While fewer than m_s32Total
     * devices are held, it asks for the next page. Otherwise it stores the list in MaApplication
     * and the database, sets up connections, rebuilds the rows, clears the guard and spinner, and
     * replaces the adapter.
     */
    private Handler m_handlerDevList = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With Total 25 and 20 held, another page is requested; with 25 held, the refresh
            // finishes.
            if (m_listMapCtrlDev.size() < m_s32Total) {
                // 还有设备
                regGetDevList();
            } else {
                // 获取设备结束
                // 保存设备信息
                if (m_context.getUserType() == 8) {
                    // User type 8 stores into the sub lists; every other type stores into the main
                    // lists.
                    MaApplication.setSubDevList(m_listMapCtrlDev);
                    m_dataBase.insertSubDeviceInfo(m_listMapCtrlDev);
                } else {
                    MaApplication.setMainDevList(m_listMapCtrlDev);
                    m_dataBase.insertDeviceInfo(m_listMapCtrlDev);
                }
                
                // Without P2P, every device is saved with connection mode 5 in preferences.
                if (SharedPreferencesUtil.isHaveP2p()) {
                    NetProcess.initP2P();
                } else {
                    for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
                        HashMap<String, Object> hmData = m_listMapCtrlDev.get(i);
                        String strDevId = (String) hmData.get("DevId");
                        SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                    }
                }

                initData();
                // Cleared only here on the success path, so no new refresh can start while pages
                // are still arriving.
                m_bIsDevListUpdating = false;
                if (m_bIsPullDownRefresh) {
                    m_bIsPullDownRefresh = false;
                    m_srlAreaDev.setRefreshing(false);
                }
                ToastUtil.showTips(R.string.setting_device_list_update_success);
                updateList();
            }
            return false;
        }
    });

    /**
     * Handles labelled replies (message 4660). The last entry of the label array names the
     * operation, and the nested branches below act on it. Every such reply first closes the
     * loading dialog, whether or not its request opened it.
     */
    @SuppressLint("StaticFieldLeak")
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument docData = (StructDocument) msg.obj;
                    Document doc = docData.getDocument();
                    String[] arrayLabels = docData.getArrayLabels();
                    // Label arrays end with the third label set on the request, such as
                    // GetAreaList or DelDev.
                    String strThirdLabel = arrayLabels[arrayLabels.length - 1];
                    if (m_loadingDialog.isShowing()) {
                        m_loadingDialog.dismiss();
                    }

                    if ("DelDev".equals(strThirdLabel)) {
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                            // The reply carries no device data, so the id and type saved when
                            // delete was tapped decide whether the DorvoBex manager must also drop
                            // the device.
                            if (DeviceUtil.checkIsDorvoBex(m_s64DevTypeDel)) {
                                NetManageDorvoBex.getSingleton().delDevice(m_strDevIdDel);
                            }
                            // Refreshes the area tree so the deleted device goes away; the guard
                            // turns this into a no-op while a refresh is already running.
                            regGetAreaList();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else {
                        if ("GetAreaList".equals(strThirdLabel)) {
                            // The update flag is cleared on every GetAreaList reply, even a failed
                            // one.
                            MaApplication.setIsUpdateAreaDevList(false);
                            HashMap<String, Object> hmData = docData.getHmData();
                            String strErr = (String) hmData.get("Err");
                            // The refresh ends with this reply unless the device request below
                            // follows, which sets the guard again.
                            m_bIsDevListUpdating = false;
                            // Any Err other than "00" ends the refresh without a toast; a pulled
                            // spinner is then stopped by the 10 s fallback.
                            if ("00".equals(strErr)) {
                                int s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                List<HashMap<String, Object>> listAreaData = (List<HashMap<String, Object>>) hmData.get("Ln");

                                // Devices are paged only when the area list is complete, meaning
                                // its length equals Total. For example, Total 4 with 3 rows leaves
                                // the guard clear and the old device list in place.
                                if (listAreaData != null && listAreaData.size() == s32Total) {
                                    if (m_context.getUserType() == 8) {
                                        // 存储区域列表
                                        MaApplication.setSubAreaList(listAreaData);
                                        m_dataBase.insertSubAreaInfo(listAreaData);
                                    } else {
                                        // 存储区域列表
                                        MaApplication.setMainAreaList(listAreaData);
                                        m_dataBase.insertAreaInfo(listAreaData);
                                    }

                                    // Cleared before the first page because OffPos is taken from
                                    // this list's size.
                                    m_listMapCtrlDev.clear();

                                    m_bIsDevListUpdating = true;
                                    regGetDevList();
                                }
                            }
                        } else {
                            if ("GetDevList".equals(strThirdLabel)) {
                                HashMap<String, Object> hmData = docData.getHmData();
                                String strErr = (String) hmData.get("Err");
                                if ("00".equals(strErr)) {
                                    // Total is read from every page, so the latest reply's count
                                    // bounds the paging.
                                    m_s32Total = XmlDevice.changeStrToS32((String) hmData.get("Total"));
                                    List<HashMap<String, Object>> listSubMapCtrlDev = (List<HashMap<String, Object>>) hmData.get("Ln");
                                    if (listSubMapCtrlDev != null) {
                                        m_listMapCtrlDev.addAll(listSubMapCtrlDev);
                                    }

                                    // Removing pending messages keeps only one continuation queued
                                    // even when replies arrive close together. More pages wait 600
                                    // ms, and the last page finishes at once. For example, Total
                                    // 25 with 20 held gives 600 ms, and 25 held gives 0.
                                    m_handlerDevList.removeMessages(0);
                                    long delay = m_listMapCtrlDev.size() < m_s32Total ? 600 : 0;
                                    m_handlerDevList.sendEmptyMessageDelayed(0, delay);
                                } else {
                                    // A failed page ends the refresh: the guard is cleared, the
                                    // spinner stops, and the pages already received stay in
                                    // m_listMapCtrlDev until the next area reply clears them.
                                    m_bIsDevListUpdating = false;
                                    if (m_bIsPullDownRefresh) {
                                        m_bIsPullDownRefresh = false;
                                        m_srlAreaDev.setRefreshing(false);
                                    }

                                    ToastUtil.showTips(R.string.login_fail);
                                }
                            } else {
                                if ("GetAccountInfo".equals(strThirdLabel)) {
                                    // Parsing runs on a pool thread. 100 and -1 are this task's
                                    // own success and failure codes, and the dialog or toast
                                    // follows on the main thread.
                                    new AsyncTask<StructDocument, Void, Integer>() {
                                        @Override
                                        protected Integer doInBackground(StructDocument... params) {
                                            StructDocument docData = params[0];
                                            Document doc = docData.getDocument();
                                            String[] arrayLabels = docData.getArrayLabels();
                                            HashMap<String, Object> hmData
                                                    = XmlDevice.parseLnList(doc, arrayLabels);
                                            String strErr = (String) hmData.get("Err");
                                            if ("00".equals(XmlDevice.getStrValue(strErr))) {
                                                List<HashMap<String, Object>> listDevInfo = (List<HashMap<String, Object>>) hmData.get("Ln");
                                                if (listDevInfo != null && !listDevInfo.isEmpty()) {
                                                    // Only the first row of the reply is kept as the
                                                    // info to edit; a reply without rows fails.
                                                    m_hmCurrentDevInfo = (HashMap) listDevInfo.get(0);
                                                    return 100;
                                                }
                                            }
                                            return -1;
                                        }

                                        @Override
                                        protected void onPostExecute(Integer integer) {
                                            super.onPostExecute(integer);
                                            if (integer == 100) {
                                                showEditNameDialog();
                                            } else {
                                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docData);
                                } else {
                                    if ("ModifyAccountInfo".equals(strThirdLabel)) {
                                        // On success, the alias is written into the local device
                                        // data under the fetched AccountId, the rows are rebuilt
                                        // in the background, and the adapter is replaced on the
                                        // main thread.
                                        new AsyncTask<StructDocument, Void, Integer>() {
                                            @Override
                                            protected Integer doInBackground(StructDocument... params) {
                                                // parseThird reads Err from the reply, and
                                                // getStrValue unwraps it before the comparison with
                                                // "00".
                                                if ("00".equals(XmlDevice.getStrValue(XmlDevice.parseThird(params[0].getDocument()).get("Err")))) {
                                                    DeviceUtil.updateDevAlias(
                                                            XmlDevice.getStrValue(m_hmCurrentDevInfo.get("AccountId")), m_strAlias);
                                                    initData();
                                                    return 100;
                                                }
                                                return -1;
                                            }

                                            @Override
                                            protected void onPostExecute(Integer integer) {
                                                super.onPostExecute(integer);
                                                if (integer == 100) {
                                                    updateList();
                                                } else {
                                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, docData);
                                    } else {
                                        // Both share lists come back under this label. getReqMark
                                        // tells them apart by the echoed ReqMark, and a mark of 0
                                        // (not found) rebuilds neither tree.
                                        if ("GetShareDevList".equals(strThirdLabel)) {
                                            if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                                                int s32ReqMark = getReqMark(doc);
                                                if (s32ReqMark == REQ_MARK_SHARE) {
                                                    SharedPreferencesUtil.saveUpdateShareNotification(false);
                                                    // 复位下拉刷新
                                                    if (m_bIsPullDownRefresh) {
                                                        m_bIsPullDownRefresh = false;
                                                        m_srlShareDev.setRefreshing(false);
                                                    }

                                                    // Share tree layout: the first cached area is the
                                                    // root, each device takes the next id after the
                                                    // root, and its accounts hang under it as id -1
                                                    // rows. For example, root NodeId 5 with devices D1
                                                    // (u1, u2) and D2 (u3) gives D1=6 and D2=7, with u1
                                                    // and u2 under 6 and u3 under 7.
                                                    m_listShareData.clear();
                                                    List<HashMap<String, Object>> listAreaData = MaApplication.getMainAreaList();
                                                    // With no cached area, no root row is added and
                                                    // m_s32ShareRootId keeps its earlier value.
                                                    if (listAreaData != null && listAreaData.size() > 0) {
                                                        HashMap<String, Object> hmAreaData = listAreaData.get(0);
                                                        m_s32ShareRootId = XmlDevice.changeStrToS32(
                                                                (String) hmAreaData.get("NodeId"));
                                                        int s32ParentId = XmlDevice.changeStrToS32(
                                                                (String) hmAreaData.get("ParentId"));
                                                        String strNodeName = (String) hmAreaData.get("NodeName");
                                                        m_listShareData.add(new TreeBean(
                                                                m_s32ShareRootId, s32ParentId, strNodeName, new HashMap<>()));
                                                    }

                                                    // Device rows follow the iteration order of the
                                                    // returned map, keyed by DevId, so their order need
                                                    // not match the reply.
                                                    HashMap<String, Object> hmShareData
                                                            = XmlDevice.parseLnSnList(doc, arrayLabels, "DevId");
                                                    Iterator iterator = hmShareData.entrySet().iterator();
                                                    int s32DevId = m_s32ShareRootId + 1;
                                                    while (iterator.hasNext()) {
                                                        Map.Entry entry = (Map.Entry) iterator.next();
                                                        HashMap<String, Object> hmDevData
                                                                = (HashMap<String, Object>) entry.getValue();
                                                        // 添加设备节点
                                                        String strDevId = XmlDevice.getStrValue((String) hmDevData.get("DevId"));
                                                        m_listShareData.add(new TreeBean(s32DevId, m_s32ShareRootId, strDevId, hmDevData));
                                                        // 添加分享的人的节点
                                                        List<HashMap<String, String>> listShareData
                                                                = (List<HashMap<String, String>>) hmDevData.get("Sn");
                                                        if (listShareData != null) {
                                                            for (HashMap<String, String> hmShareAccountId : listShareData) {
                                                                String strToAccount = XmlDevice.getStrValue(hmShareAccountId.get("ToAccount"));
                                                                m_listShareData.add(new TreeBean(-1, s32DevId, strToAccount, null));
                                                            }
                                                        }
                                                        s32DevId = s32DevId + 1;
                                                    }

                                                    // If the adapter cannot be built, the handler
                                                    // returns at once; the flags, spinner and rows
                                                    // already updated above stay as they are.
                                                    try {
                                                        m_adapterShareTree = new ShareTreeListViewAdapter<>(
                                                                m_lvShareDev, m_context, m_listShareData, 10);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        return false;
                                                    }

                                                    m_lvShareDev.setAdapter(m_adapterShareTree);
                                                    m_adapterShareTree.setOnShareTreeNodeLongClickListener(new ShareTreeListViewAdapter.OnShareTreeNodeLongClickListener() {
                                                        @Override
                                                        public void onLongClick(TreeNode node, int position) {
                                                            // A long press on the root row is ignored; any other
                                                            // row opens the unshare menu.
                                                            if (node.getId() != m_s32ShareRootId) {
                                                                showEditShareDeviceDialog(node);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // The others-share tree is rebuilt only for mark 1;
                                                    // any other mark on a successful reply rebuilds
                                                    // nothing.
                                                    if (s32ReqMark == REQ_MARK_OTHERS_SHARE) {
                                                        SharedPreferencesUtil.saveUpdateOthersShareNotification(false);
                                                        m_listOthersShareData.clear();
                                                        // 复位下拉刷新
                                                        if (m_bIsPullDownRefresh) {
                                                            m_bIsPullDownRefresh = false;
                                                            m_srlOthersShareDev.setRefreshing(false);
                                                        }

                                                        // Others-share tree layout: the root is again the
                                                        // first cached area, each distinct FromAccount takes
                                                        // the next id when first seen, and its devices hang
                                                        // under it as id -1 rows. For example, root 5 with
                                                        // rows (a,D1), (b,D2), (a,D3) gives a=6 and b=7,
                                                        // with D1 and D3 under 6 and D2 under 7.
                                                        HashMap<String, Object> hmOthersShareData = XmlDevice.parseLnListNoType(doc, arrayLabels);
                                                        List<HashMap<String, Object>> listOthersShareData = (List<HashMap<String, Object>>) hmOthersShareData.get("Ln");

                                                        List<HashMap<String, Object>> listAreaData = MaApplication.getMainAreaList();
                                                        if (listAreaData != null && listAreaData.size() > 0) {
                                                            HashMap<String, Object> hmAreaData = listAreaData.get(0);
                                                            m_s32OthersShareRootId = XmlDevice.changeStrToS32(
                                                                    (String) hmAreaData.get("NodeId"));
                                                            int s32ParentId = XmlDevice.changeStrToS32(
                                                                    (String) hmAreaData.get("ParentId"));
                                                            String strNodeName = (String) hmAreaData.get("NodeName");
                                                            m_listOthersShareData.add(new TreeBean(
                                                                    m_s32OthersShareRootId, s32ParentId, strNodeName, null));
                                                        }

                                                        int s32Id = m_s32OthersShareRootId + 1;

                                                        if (listOthersShareData != null) {
                                                            HashMap<String, Integer> hmAccountId = new HashMap<>();
                                                            List<String> listDevIds = new ArrayList<>();
                                                            for (int i = 0; i < listOthersShareData.size(); i++) {
                                                                HashMap<String, Object> hmData = listOthersShareData.get(i);
                                                                String strFromAccount = (String) hmData.get("FromAccount");
                                                                // hmAccountId maps each account name to its row id,
                                                                // so later devices from the same account join that
                                                                // row instead of adding a new one.
                                                                if (!hmAccountId.containsKey(strFromAccount)) {
                                                                    m_listOthersShareData.add(new TreeBean(
                                                                            s32Id, m_s32OthersShareRootId, strFromAccount, null));
                                                                    hmAccountId.put(strFromAccount, s32Id);
                                                                    s32Id++;
                                                                }
                                                                String strDevId = (String) hmData.get("DevId");
                                                                listDevIds.add(strDevId);

                                                                int s32FromAccount = hmAccountId.get(strFromAccount);
                                                                m_listOthersShareData.add(new TreeBean(-1, s32FromAccount, strDevId, hmData));
                                                            }
                                                            // Every received device id goes to the database in
                                                            // reply order.
                                                            m_dataBase.insertShareDeviceId(listDevIds);
                                                        }

                                                        try {
                                                            m_adapterOthersShareTree = new TreeListViewAdapter<>(
                                                                    m_lvOthersShareDev, m_context, m_listOthersShareData, 10);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            return false;
                                                        }

                                                        m_lvOthersShareDev.setAdapter(m_adapterOthersShareTree);

                                                        // Uses the same 1000 ms click filter as the area
                                                        // tree; shared devices open through gotoDevActivity
                                                        // just like owned ones.
                                                        m_adapterOthersShareTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                                                            // 1000ms延迟
                                                            private final int MIN_CLICK_DELAY_TIME = 1000;
                                                            private long s64LastClickTime = 0;

                                                            @Override
                                                            public void onClick(TreeNode node, int position) {
                                                                long currentTime = Calendar.getInstance().getTimeInMillis();
                                                                if ((currentTime - s64LastClickTime) > MIN_CLICK_DELAY_TIME) {
                                                                    s64LastClickTime = currentTime;
                                                                    if (!AppUtil.isNetworkConnected()) {
                                                                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                                                                        return;
                                                                    }

                                                                    HashMap<String, Object> hmData = node.getHmData();
                                                                    if (hmData != null) {
                                                                        gotoDevActivity(hmData);
                                                                    }
                                                                }
                                                            }
                                                        });

                                                        m_adapterOthersShareTree.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                                                            @Override
                                                            public void onLongClick(TreeNode node, int position) {
                                                                // A long press on the root row is ignored.
                                                                if (node.getId() != m_s32OthersShareRootId) {
                                                                    showEditOthersShareDeviceDialog(node);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            } else {
                                                // On failure, only flags and spinners are reset. The
                                                // others-share row list is cleared, while the share
                                                // row list is left as it was.
                                                int s32ReqMark = getReqMark(doc);
                                                if (s32ReqMark == REQ_MARK_SHARE) {
                                                    SharedPreferencesUtil.saveUpdateShareNotification(false);
                                                    if (m_bIsPullDownRefresh) {
                                                        m_bIsPullDownRefresh = false;
                                                        m_srlShareDev.setRefreshing(false);
                                                    }
                                                } else if (s32ReqMark == REQ_MARK_OTHERS_SHARE) {
                                                    SharedPreferencesUtil.saveUpdateOthersShareNotification(false);
                                                    m_listOthersShareData.clear();
                                                    if (m_bIsPullDownRefresh) {
                                                        m_bIsPullDownRefresh = false;
                                                        m_srlOthersShareDev.setRefreshing(false);
                                                    }
                                                }
                                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                            }
                                        } else {
                                            // ShareTo and UnShareTo both change the outgoing
                                            // shares, so a success refetches the share tree.
                                            if ("ShareTo".equals(strThirdLabel) || "UnShareTo".equals(strThirdLabel)) {
                                                if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                                    reqGetShareDevList(REQ_MARK_SHARE);
                                                } else {
                                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                                }
                                            } else {
                                                // 删除已被分享者
                                                if ("DelShare".equals(strThirdLabel)) {
                                                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                                                        ToastUtil.showTips(R.string.all_ctrl_success);
                                                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                                                    } else {
                                                        ToastUtil.showTips(R.string.all_ctrl_fail);
                                                    }
                                                } else {
                                                    // The jurisdiction string is saved only when it is
                                                    // longer than 65 characters; shorter or empty values
                                                    // leave the stored one unchanged.
                                                    if ("GetJurisdiction".equals(strThirdLabel)) {
                                                        new AsyncTask<StructDocument, Void, String>() {
                                                            @Override
                                                            protected String doInBackground(StructDocument... structDocuments) {
                                                                HashMap<String, String> hmData = XmlDevice
                                                                        .parseThird(structDocuments[0].getDocument());
                                                                String strErr = hmData.get("Err");
                                                                if ("00".equals(XmlDevice.getStrValue(strErr))) {
                                                                    String strHexJurisdiction = XmlDevice
                                                                            .getStrValue(hmData.get("Jurisdiction"));
                                                                    if (!TextUtils.isEmpty(strHexJurisdiction)
                                                                            && strHexJurisdiction.length() > 65) {
                                                                        SharedPreferencesUtil.saveJurisdictionData(
                                                                                strHexJurisdiction);
                                                                    }
                                                                }
                                                                return "";
                                                            }
                                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                docData);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Reads ReqMark from a GetShareDevList reply with XPath. A missing node or a bad expression
     * returns 0, which matches neither share mark.
     */
    private int getReqMark(Document doc) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            Node nodeReqMark = (Node) xPath.evaluate("/Root/Pat/GetShareDevList/ReqMark", doc, XPathConstants.NODE);

            if (nodeReqMark != null) {
                return XmlDevice.getResultValue(nodeReqMark);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // --------------------------------
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        // Handles the app's broadcasts: list refreshes, alarm redraws, share notifications, server
        // updates and forced logout. Share notification types 0 and 1 mark both share trees stale
        // and refetch both, types 2 and 3 refresh the area tree, and type 4 refetches only the
        // others-share tree.
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_MAIN_DEV_LIST".equals(strAction)) {
                regGetAreaList();
            } else if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                // Redraws rows without refetching; the area adapter must already exist.
                m_adapterAreaTree.myNotifyDataSetChanged();
            } else if ("ACTION_SHARE_NOTIFICATION".equals(strAction)) {
                // -1 is the value when the extra is absent, and it falls through to the ignored
                // default case.
                int s32NotificationType = intent.getIntExtra("IT_SHARE_NOTIFICATION_TYPE", -1);
                switch (s32NotificationType) {
                    case 0:
                    case 1:
                        SharedPreferencesUtil.saveUpdateShareNotification(true);
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        reqGetShareDevList(REQ_MARK_SHARE);
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                        break;
                    case 2:
                    case 3:
                        regGetAreaList();
                        break;
                    case 4:
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        reqGetShareDevList(REQ_MARK_OTHERS_SHARE);
                        break;
                    default:
                        break;
                }
            } else if ("ACTION_UPDATE_SERVER_INFO".equals(strAction)) {
                // Only state 100 triggers an area refresh; every other value is ignored.
                int nState = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                switch (nState) {
                    case 100:
                        regGetAreaList();
                        break;
                    default:
                        break;
                }
            } else if ("ACTION_APP_LOGOUT".equals(strAction)) {
                // IT_DATA_KEY carries the string resource id of the logout message; -1 means the
                // extra is absent, and then no dialog is shown.
                int s32StrId = intent.getIntExtra("IT_DATA_KEY", -1);
                if (s32StrId != -1) {
                    showLogoutDialog(s32StrId);
                }
            }
        }
    };

    /**
     * Fallback that runs 10 s after a pull. If a pull is still marked, it stops whichever spinners
     * are still running and clears the mark. Each pull queues its own message, and they are all
     * handled the same way.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (m_bIsPullDownRefresh) {
                // The area guard is cleared only while the area spinner still runs, so a stuck
                // refresh cannot block later ones.
                if (m_srlAreaDev.isRefreshing()) {
                    m_bIsDevListUpdating = false;
                    m_srlAreaDev.setRefreshing(false);
                }
                // The share spinners exist only for user type 9, hence the check.
                if (m_context.getUserType() == 9) {
                    if (m_srlShareDev.isRefreshing()) {
                        m_srlShareDev.setRefreshing(false);
                    }
                    if (m_srlOthersShareDev.isRefreshing()) {
                        m_srlOthersShareDev.setRefreshing(false);
                    }
                }
                m_bIsPullDownRefresh = false;
            }
            return false;
        }
    });

    /**
     * Registers for the five actions handled by m_broadcastReceiver on the host's context;
     * onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        filter.addAction("ACTION_SHARE_NOTIFICATION");
        filter.addAction("ACTION_UPDATE_SERVER_INFO");
        filter.addAction("ACTION_APP_LOGOUT");
        // From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, which sends all of these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            m_context.registerReceiver(m_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(m_broadcastReceiver, filter);
        }
    }

    /**
     * Draws the cached lists at once, asks for the jurisdiction string, and refreshes areas and
     * devices only when MaApplication's update flag marks them stale.
     */
    private void updateData() {
        initData();
        updateList();
        reqGetJurisdiction();
        // 更新区域和设备列表
        if (MaApplication.isUpdateAreaDevList()) {
            regGetAreaList();
        }
    }

    /**
     * Disables push before telling the user the session has ended. Cancelling the dialog, by its
     * button or the back key, exits the app, starts the splash screen and tears down networking;
     * touches outside the dialog do not cancel it.
     */
    private void showLogoutDialog(int resId) {
        PushUtil.reqPushEnable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(resId));
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppUtil.exitApp(getActivity());
                startActivity(new Intent(m_context, MaSplashActivity.class));
                NetProcess.destroy();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the city name at once, then fetches weather on a pool thread with 3 s connect and read
     * timeouts. A non-200 status or any exception yields null, and only a non-empty body is parsed
     * on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void reqWeatherData(final String strCityName) {
        m_tvAddress.setText(strCityName);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", 3 * 1000);
                    httpClient.getParams().setParameter("http.socket.timeout", 3 * 1000);
                    HttpPost httpPost = new HttpPost(WeatherUtil.createGetWeatherUri(strCityName));
                    HttpResponse response = httpClient.execute(httpPost);
                    LogUtil.d("reqWeatherData Req:" + WeatherUtil.createGetWeatherUri(strCityName));
                    int s32Code = response.getStatusLine().getStatusCode();
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("s32Code:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtil.d("reqWeatherData Response:" + s);
                if (!TextUtils.isEmpty(s)) {
                    analysisWeatherData(s);
                }

                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns coordinates into a place description over HTTP with the same 3 s limits. A non-empty
     * body goes to analysisLocationData, which may then call reqWeatherData.
     */
    @SuppressLint("StaticFieldLeak")
    private void reqLocationData(final Location location) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter("http.connection.timeout", 3 * 1000);
                    httpClient.getParams().setParameter("http.socket.timeout", 3 * 1000);
                    HttpPost httpPost = new HttpPost(WeatherUtil.createGetLocationUri(location.getLatitude(), location.getLongitude()));
                    HttpResponse response = httpClient.execute(httpPost);
                    LogUtil.d("reqLocationData Req:" + WeatherUtil.createGetLocationUri(location.getLatitude(), location.getLongitude()));
                    int s32Code = response.getStatusLine().getStatusCode();
                    if (s32Code == HttpStatus.SC_OK) {
                        return EntityUtils.toString(response.getEntity(), "utf-8");
                    } else {
                        LogUtil.d("s32Code:" + s32Code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtil.d("reqLocationData Response:" + s);
                if (!TextUtils.isEmpty(s)) {
                    analysisLocationData(s);
                }

                super.onPostExecute(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts the place lookup only until weather has loaded once; analysisWeatherData sets that
     * flag, and later fixes are then ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!MaApplication.isLoadWeather()) {
            if (location != null) {
                reqLocationData(location);
            }
        }
    }

    /**
     * Provider status changes need no handling here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Picks the first address component whose types array has exactly two entries, each either
     * locality or political, and passes its long_name with spaces removed to reqWeatherData. For
     * example, types [locality, political] with long_name "New York" sends "NewYork", while a
     * component with three types is skipped. Any other status, or no match, does nothing, and
     * parse errors are logged.
     */
    private void analysisLocationData(String s) {
        try {
            JSONObject jsObjRoot = new JSONObject(s);
            String strStutus = jsObjRoot.getString("status");
            if ("ok".equalsIgnoreCase(strStutus)) {
                JSONArray jsArrayResult = jsObjRoot.getJSONArray("results");
                for (int i = 0; i < jsArrayResult.length(); i++) {
                    JSONObject jsObjResult = jsArrayResult.getJSONObject(i);
                    JSONArray jsArrayAddress = jsObjResult.getJSONArray("address_components");
                    for (int j = 0; j < jsArrayAddress.length(); j++) {
                        JSONObject jsOnbAddress = jsArrayAddress.getJSONObject(j);
                        JSONArray jsArrayTypesName = jsOnbAddress.getJSONArray("types");
                        if (jsArrayTypesName.length() != 2) {
                            continue;
                        }
                        if (("locality".equals(jsArrayTypesName.getString(0)) ||
                                "political".equals(jsArrayTypesName.getString(0)))
                                && ("locality".equals(jsArrayTypesName.getString(1)) ||
                                "political".equals(jsArrayTypesName.getString(1)))) {
                            String strCityName = jsOnbAddress.getString("long_name").replace(" ", "");
                            if (!TextUtils.isEmpty(strCityName)) {
                                reqWeatherData(strCityName);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads current conditions from result.HeWeather5[0].now when code is "10000" and that entry's
     * status is ok. The loaded flag is set as soon as the code matches, before the inner checks.
     * Condition and temperature sit in separate try blocks, so a missing field does not block the
     * other: a reply with tmp 21 but no cond still shows 21℃.
     */
    private void analysisWeatherData(String s) {
        try {
            JSONObject jsObjRoot = new JSONObject(s);
            String strCode = jsObjRoot.getString("code");
            if ("10000".equals(strCode)) {
                MaApplication.setIsLoadWeather(true);
                JSONObject jsObjResult = jsObjRoot.getJSONObject("result");
                JSONArray jsArrayWeather = jsObjResult.getJSONArray("HeWeather5");
                if (jsArrayWeather.length() > 0) {
                    JSONObject jsObjLive = jsArrayWeather.getJSONObject(0);
                    String strStatus = jsObjLive.getString("status");
                    if ("ok".equalsIgnoreCase(strStatus)) {
                        JSONObject jsObjNow = jsObjLive.getJSONObject("now");
                        try {
                            JSONObject jsObjWeather = jsObjNow.getJSONObject("cond");
                            String strCondCode = jsObjWeather.getString("code");
                            String strWeather = WeatherUtil.getResultString(strCondCode);
                            m_tvWeather.setText(strWeather);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            String strTemperature = jsObjNow.getString("tmp");
                            m_tvTemperature.setText(strTemperature + "℃");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver before the superclass call, pairing with registerBroadcastReceiver
     * in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (m_broadcastReceiver != null) {
            m_context.unregisterReceiver(m_broadcastReceiver);
        }

        super.onDestroy();
    }
}
