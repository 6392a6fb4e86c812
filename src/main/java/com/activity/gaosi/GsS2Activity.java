/*
 * Shows a device's camera channels as a list of snapshot tiles and lets the user arm, stay or
 * disarm the alarm, rename a channel, refresh a snapshot, or open per-channel video and settings
 * screens. onCreate reads the device record from the intent, then builds or reuses one
 * SingleShotScreen per channel in the ShotScreenManage singleton, and CameraAdapter reads that
 * singleton for each row. Requests go out through NetManage.reqTap, and their replies come back to
 * m_handler, which picks the action from the reply's last label. An alarm change shows a wait
 * dialog guarded by a 15-second timer that posts message 12287 if no reply comes. The requested
 * alarm state waits in m_s32AlarmStateTemp until a successful reply copies it into
 * m_s32AlarmState.
 */
package com.activity.gaosi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaSettingIpcActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Implementing PermissionInterface lets PermissionHelper ask this activity for the permission list
 * and request code, and call back with the result.
 */
public class GsS2Activity extends MaBaseActivity implements PermissionInterface {
    private String m_strDevId;
    /**
     * Device record passed under "IT_HMDATA"; DevAlias, DevId, Channels, ChannelInfo, ChnStatus,
     * AlarmState and DevType are read from it, and a missing ChannelInfo or ChnStatus makes
     * initData throw a NullPointerException.
     */
    private HashMap<String, Object> m_hmData;

    private CameraAdapter m_cameraAdapter;

    // region edit dialog
    private AlertDialog m_editDialog;
    private EditText m_etChName;
    /**
     * Labels of the last rename request, replaced on each modifyChnName call; the ModifyChnName
     * reply handler reads the name and channel back from here rather than from the reply, so a
     * reply is applied with whatever labels were set last.
     */
    private HashMap<String, String> m_editMapLabel;
    /**
     * Separator between channel names inside the ChannelInfo string; splitting uses limit -1 so
     * empty names keep their slot, and the rename handler rejoins with it only between names.
     */
    private final String CH_NAME_SPLIT = "`'~0";
    // endregion

    // region animState
    private LoadingDialog m_waitDialog;
    /**
     * Created by setAnimState(1) and cancelled and cleared by stopTimeTask, so at most the newest
     * timer and task are referenced.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    // endregion

    private PermissionHelper m_permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs_s2);

        // Registers m_handler with NetManage so replies to reqTap calls reach this activity;
        // onResume registers it again when the activity comes back.
        NetManage.getSingleton().registerHandler(m_handler);

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        setTitle((String) m_hmData.get("DevAlias"));

        setBackButton();
        m_strDevId = (String) m_hmData.get("DevId");

        Button button = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.all_setting);

        ListView lvCamera = (ListView) findViewById(R.id.lv_setting_system);

        m_cameraAdapter = new CameraAdapter();
        lvCamera.setAdapter(m_cameraAdapter);

        // Passes the list position, not the device channel number, as IT_DATA_KEY.
        lvCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GsS2Activity.this, GsVideoActivity.class);
                intent.putExtra("IT_DATA_KEY", position);
                startActivity(intent);
            }
        });

        m_ivArm = (ImageView) findViewById(R.id.iv_arm);
        m_ivDisarm = (ImageView) findViewById(R.id.iv_disarm);
        m_ivStay = (ImageView) findViewById(R.id.iv_stay);

        // All three alarm rows share one listener, which tells them apart by view id.
        ViewUtil.setViewListener(this, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(this, R.id.ll_disarm, m_onClickListenerArm);

        m_waitDialog = new LoadingDialog(this);

        // Sets both the current and the pending state from the stored AlarmState before any
        // request is sent.
        setAlarmState(XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState")));
        initData();

        // Permission results come back through onRequestPermissionsResult, which hands them to
        // this helper first.
        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume so replies that arrive while resuming are delivered
        // here.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void initData() {
        // Channels gives how many shots to set up; each shot is stored under devId plus "_" and
        // the channel number, so channel 2 of device X is "X_2".
        int nch = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        String[] chInfo = ((String) m_hmData.get("ChannelInfo")).split(CH_NAME_SPLIT, -1);
        String strChStatus = (String) m_hmData.get("ChnStatus");

        for (int ch = 0; ch < nch; ch++) {
            String key = m_strDevId + String.format("_%d", ch);
            // A shot that is already registered keeps its data and only has its handler pointed at
            // this activity's m_handlerVideo.
            if (ShotScreenManage.getSingleton().isExist(key)) {
                ShotScreenManage.getSingleton().get(key).setHandler(m_handlerVideo);
            } else {
                SingleShotScreen shotScreen = new SingleShotScreen();

                StructNetInfo netInfo = new StructNetInfo();
                netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
                netInfo.setPort(SharedPreferencesUtil.getRegPort());
                netInfo.setName(MaApplication.getAccount());
                netInfo.setId(m_strDevId);
                netInfo.setCh(ch);

                String status = "0";

                // Channel status characters are stored from the end of the string (channel 0 is the last one)
                if (strChStatus.length() >= ch + 1) {
                    // Example: ChnStatus "012" gives channel 0 substring(2,3) = "2" and channel 2
                    // "0"; channel 3 fails the length check (3 < 4) and keeps the default "0".
                    status = strChStatus.substring(strChStatus.length() - 1 - ch, strChStatus.length() - ch);
                }

                StructChInfo chInfoP = new StructChInfo();
                chInfoP.setNetInfo(netInfo);
                chInfoP.setStatus(status);
                // split keeps trailing empty names. A channel past the stored names gets an empty
                // name.
                chInfoP.setName(ch < chInfo.length ? chInfo[ch] : "");

                shotScreen.setChInfo(chInfoP);
                shotScreen.setHandler(m_handlerVideo);
                shotScreen.setStatus(status);

                ShotScreenManage.getSingleton().add(key, shotScreen);
            }
        }

        // The adapter's count comes from the registry, so it must be told after shots are added.
        m_cameraAdapter.notifyDataSetChanged();
    }

    /**
     * Every message other than the timeout must carry a StructDocument in obj; replies whose last
     * label is neither ModifyChnName nor SetAlarmState are ignored.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Timeout message carries no document
            if (msg.what == 12287) {
                setAnimState(2);
                return false;
            }

            StructDocument structDocument = (StructDocument) msg.obj;
            Document document = structDocument.getDocument();
            String[] label = structDocument.getArrayLabels();
            // The action is the last label of the reply, for example a label array ending in
            // "SetAlarmState".
            String functionName = label[label.length - 1];

            if (functionName.equals("ModifyChnName")) {
                if (XmlDevice.parseReqIsSuccess(document, label)) {
                    // Name and channel come from the labels this activity sent in modifyChnName,
                    // not from the reply document.
                    String chName = XmlDevice.getStrValue(m_editMapLabel.get("ChnName"));
                    int ch = XmlDevice.getS32Value(m_editMapLabel.get("Channel"));

                    List<HashMap<String, Object>> devList = MaApplication.getMainDevList();
                    for (int i = 0; i < devList.size(); i++) {
                        HashMap<String, Object> item = devList.get(i);
                        String devId = (String) item.get("DevId");
                        if (m_strDevId.equals(devId)) {
                            // Rebuilds ChannelInfo with only slot ch replaced: "a`'~0b" with ch 1
                            // and name "x" becomes "a`'~0x"; a channel at or past the number of
                            // stored names leaves the rejoined string as it was.
                            String[] channelInfo = ((String) item.get("ChannelInfo")).split(CH_NAME_SPLIT, -1);
                            String newChannelInfo = "";
                            for (int j = 0; j < channelInfo.length; j++) {
                                if (ch == j) {
                                    newChannelInfo += chName;
                                } else {
                                    newChannelInfo += channelInfo[j];
                                }

                                if (j != channelInfo.length - 1) {
                                    newChannelInfo += CH_NAME_SPLIT;
                                }
                            }
                            item.put("ChannelInfo", newChannelInfo);

                            // The new string is written both to the in-memory device list and to
                            // the database, so the name survives a restart.
                            MaDataBase maDataBase = new MaDataBase();
                            maDataBase.updateDevChannelInfo(m_strDevId, newChannelInfo);
                            break;
                        }
                    }

                    // Updates the first registered shot whose channel number matches, so the list
                    // shows the new name without a reload.
                    for (int i = 0; i < ShotScreenManage.getSingleton().size(); i++) {
                        StructChInfo chInfoTemp = ShotScreenManage.getSingleton().get(i).getChInfo();
                        if (chInfoTemp.getNetInfo().getCh() == ch) {
                            chInfoTemp.setName(chName);
                            break;
                        }
                    }

                    m_cameraAdapter.notifyDataSetChanged();
                    ToastUtil.showTips(R.string.all_ctrl_success);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            } else if ("SetAlarmState".equals(functionName)) {
                // The wait dialog and timer are closed before the result is checked, so they also
                // close on failure.
                setAnimState(2);
                if (XmlDevice.parseReqIsSuccess(document, label)) {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                    // Only success commits the pending state; on failure the current state and
                    // icons stay as they were.
                    m_s32AlarmState = m_s32AlarmStateTemp;
                    setAlarmStateView(m_s32AlarmState);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            }

            return false;
        }
    });

    /**
     * Used for the initial state; sets current and pending together and redraws the icons.
     */
    private void setAlarmState(int s32AlarmState) {
        m_s32AlarmState = s32AlarmState;
        m_s32AlarmStateTemp = s32AlarmState;

        setAlarmStateView(m_s32AlarmState);
    }

    // region animState
    private void setAnimState(int nOperateType) {
        // Type 1 shows the dialog and starts a 15000 ms timeout; type 2 dismisses it and cancels
        // the timer; other values do nothing.
        switch (nOperateType) {
            case 1:
                m_waitDialog.show();
                // 启动超时定时器
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 15000);
                break;
            case 2:
                m_waitDialog.dismiss();
                stopTimeTask();
                break;
            default:
                break;
        }
    }

    /**
     * Each reference is nulled after cancel, so calling this again from the reply, the timeout or
     * onDestroy does nothing.
     */
    private void stopTimeTask() {
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }

        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts 12287 to m_handler, whose callback then closes
     * the dialog on the handler's thread.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            m_handler.sendEmptyMessage(12287);
        }
    }
    // endregion

    /**
     * 截取指定通道的屏幕
     *
     * @param nPosition 指定通道
     */
    private void freshShotScreen(int nPosition) {
        // nPosition is the list position, used as an index into the registry.
        ShotScreenManage.getSingleton().get(nPosition).refresh();
    }

    private int m_s32AlarmState;
    private int m_s32AlarmStateTemp;
    private ImageView m_ivArm;
    private ImageView m_ivDisarm;
    private ImageView m_ivStay;

    /**
     * Set as the handler of every shot in initData; any message on it redraws the whole list with
     * the shots' current bitmaps and names.
     */
    private android.os.Handler m_handlerVideo = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_cameraAdapter.notifyDataSetChanged();
            return false;
        }
    });

    /**
     * Prefills the field with the shot's current name; m_etChName is kept in a field because
     * modifyChnName reads the typed text from it on confirm.
     */
    private void showEditDevDialog(final int s32Position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GsS2Activity.this);
        View view = View.inflate(GsS2Activity.this, R.layout.dialog_edit_channel, null);
        m_etChName = (EditText) view.findViewById(R.id.et_ch_name);

        // s32Position is the list position taken from the edit button's tag. The device channel
        // number is read in modifyChnName.
        final SingleShotScreen shotScreen = ShotScreenManage.getSingleton().get(s32Position);
        m_etChName.setText(shotScreen.getChInfo().getName());

        Button buttonConfirm = (Button) view.findViewById(R.id.btn_ok);
        Button buttonCancle = (Button) view.findViewById(R.id.btn_cancel);

        buttonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_editDialog.dismiss();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_editDialog.dismiss();
                // The dialog is dismissed before sending, and rename requests start no wait dialog
                // or timeout.
                modifyChnName(s32Position);
            }
        });

        m_editDialog = builder.create();
        m_editDialog.setView(view, 0, 0, 0, 0);
        m_editDialog.show();
    }

    /**
     * The channel sent is taken from the shot's net info, so a list position and a channel number
     * may differ without breaking the request.
     */
    private void modifyChnName(int s32Position) {
        SingleShotScreen shotScreen = ShotScreenManage.getSingleton().get(s32Position);

        m_editMapLabel = new HashMap<>();
        m_editMapLabel.put("Token", XmlDevice.setStrValue(""));
        m_editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        m_editMapLabel.put("Channel", XmlDevice.setS32Value(shotScreen.getChInfo().getNetInfo().getCh()));
        m_editMapLabel.put("ChnName", XmlDevice.setStrValue(m_etChName.getText().toString()));
        m_editMapLabel.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));


        byte[] msg = XmlDevice.setSimplePara("Pat", "ModifyChnName", m_editMapLabel);
        NetManage.getSingleton().reqTap(msg, 2464);
    }

    /**
     * Arm asks for State 0 and expects state 3, stay asks for 1 and expects 2, disarm asks for 2
     * and expects 1; the request code and the displayed state code use different numbers.
     */
    private View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int s32Type = -1;

            switch (v.getId()) {
                case R.id.ll_arm:
                    s32Type = 0;                    // 布防
                    m_s32AlarmStateTemp = 3;
                    break;
                case R.id.ll_stay:
                    // Stay is refused while the committed state is 3, so the user must disarm
                    // first; the pending state is not changed in that case.
                    if (m_s32AlarmState != 3) {
                        s32Type = 1;                // 在家
                        m_s32AlarmStateTemp = 2;
                    } else {
                        ToastUtil.showTips("请先撤防");
                        return;
                    }
                    break;
                case R.id.ll_disarm:
                    s32Type = 2;                    // 撤防
                    m_s32AlarmStateTemp = 1;
                    break;
            }

            // An id outside the three rows leaves -1, and nothing is sent and no dialog is shown.
            if (s32Type == -1) return;
            setAnimState(1);

            HashMap<String, String> labels = new HashMap<>();
            labels.put("DevId", XmlDevice.setStrValue(m_strDevId));
            labels.put("Area", XmlDevice.setS32Value(0));
            labels.put("State", XmlDevice.setS32Value(s32Type));

            byte[] msg = XmlDevice.setSimplePara("Pat", "SetAlarmState", labels);
            NetManage.getSingleton().reqTap(msg, 3850);
        }
    };

    /**
     * Also resets the pending state to the shown one; states 1, 2 and 3 enlarge the matching icon,
     * while 9 and any other value show all three icons small.
     */
    private void setAlarmStateView(int s32AlarmState) {
        m_s32AlarmStateTemp = s32AlarmState;

        switch (s32AlarmState) {
            case 1:                 // 撤防
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel_big);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 2:                 // 在家
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay_big);
                break;
            case 3:                 // 布防
                m_ivArm.setImageResource(R.drawable.index_safety_defense_big);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
            case 9:
            default:
                m_ivArm.setImageResource(R.drawable.index_safety_defense);
                m_ivDisarm.setImageResource(R.drawable.index_safety_cancel);
                m_ivStay.setImageResource(R.drawable.index_safety_stay);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Closes the dialog and timer first so no timeout is posted after destroy, then clears the
        // registry so the next open rebuilds every shot in initData.
        setAnimState(2);
        ShotScreenManage.getSingleton().clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper consumes results for its own request code; anything else falls through to
        // super.
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public String[] getPermissions() {
        // Requested from onCreate through PermissionHelper under request code 10000; the success
        // and failure callbacks above take no action.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Shared by the title-bar button and every row's edit button; the edit case reads the list
     * position from the tag that getView sets.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_edit:
                    int s32Position = (int) v.getTag();
                    showEditDevDialog(s32Position);
                    break;
                case R.id.btn_right:
                    Intent intent = new Intent(GsS2Activity.this, GsS2SettingsActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    // Channels and DevType are parsed from the device record's strings before
                    // being passed to the settings screen.
                    intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
                    intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String) m_hmData.get("DevType")));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        public LinearLayout layoutCamera;
        public ImageButton ivFresh;
        public ImageButton ivSettings;
        public ImageView ivSegmentation;
        public ImageButton ivEdit;
        public TextView tvIsOnline;
        public TextView tvChannelName;
    }

    /**
     * Has no data of its own: count and rows come from the ShotScreenManage singleton, and holder
     * is only used within a single getView call.
     */
    class CameraAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return ShotScreenManage.getSingleton().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int s32Position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(GsS2Activity.this, R.layout.item_camera, null);

                holder = new ViewHolder();

                holder.layoutCamera = (LinearLayout) convertView.findViewById(R.id.ssv_camera);
                holder.ivFresh = (ImageButton) convertView.findViewById(R.id.iv_fresh);

                holder.ivSettings = (ImageButton) convertView.findViewById(R.id.iv_settings);

                holder.ivSegmentation = (ImageView) convertView.findViewById(R.id.iv_segmentation5);
                holder.ivEdit = (ImageButton) convertView.findViewById(R.id.iv_edit);
                holder.tvIsOnline = (TextView) convertView.findViewById(R.id.tv_isOnline);
                holder.tvChannelName = (TextView) convertView.findViewById(R.id.tv_channel_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SingleShotScreen shotScreen = ShotScreenManage.getSingleton().get(s32Position);

            holder.tvChannelName.setText(shotScreen.getChInfo().getName());

            // A new drawable is built from the shot's bitmap on each bind, so a refreshed snapshot
            // shows after m_handlerVideo redraws the list.
            BitmapDrawable bitDra = new BitmapDrawable(shotScreen.getBitmap());
            holder.layoutCamera.setBackground(bitDra);

            // Tags are set on every bind because a recycled row still carries the previous row's
            // position; the click reads the tag at click time.
            holder.ivFresh.setTag(s32Position);
            holder.ivFresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int s32CurrentItem = (int) v.getTag();
                    freshShotScreen(s32CurrentItem);
                }
            });

            // This listener captures the position of this bind and sends the shot's channel
            // number, not the position.
            holder.ivSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleShotScreen shotScreen = ShotScreenManage.getSingleton().get(s32Position);
                    Intent intent = new Intent(GsS2Activity.this, MaSettingIpcActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", shotScreen.getChInfo().getNetInfo().getCh());
                    startActivity(intent);
                }
            });

            holder.ivEdit.setTag(s32Position);
            holder.ivEdit.setOnClickListener(m_onClickListener);


            // Status comes from ChnStatus in initData; "0" and "1" show as offline, and any other
            // value shows as online.
            if (shotScreen.getStatus().equals("0") || shotScreen.getStatus().equals("1")) {
                // 离线
                holder.tvIsOnline.setText(R.string.all_dev_offline);
                holder.tvIsOnline.setBackground(getResources().getDrawable(R.drawable.bg_gray));
            } else {
                holder.tvIsOnline.setText(R.string.all_dev_online);
                holder.tvIsOnline.setBackground(getResources().getDrawable(R.drawable.bg_voide_ctrl));
            }

            return convertView;
        }
    }
}
