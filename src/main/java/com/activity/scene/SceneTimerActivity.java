/*
 * Lets the user build or edit a timed scene for one device: a name plus a list of actions, each
 * firing at a time of day on chosen weekdays and either putting a set of areas into disarm, stay
 * or arm, or setting a switch device's status. Requests go to the device through NetManage as
 * JSON, and the replies come back to m_handler, which chains the loads. In edit mode that chain is
 * the scene (1310), then the area list (1101), then the device list (1201); a new scene starts at
 * the area list. The action form is one layout shown in place of the scene list: m_bIsModifyAction
 * and m_s32ModifyPositionAction decide whether Finish changes an existing entry or appends a new
 * one, and m_bIsEditSwitch decides whether the form works on areas or on a switch device. The
 * right title button sends the whole scene with 1320 for a new scene or 1330 for an edit, and an
 * Ack of 0 closes the screen with RESULT_OK.
 */
package com.activity.scene;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SceneTimerActivity extends MaBaseActivity {
    private LoadingDialog m_dialogWait;
    private AdapterSceneTimer m_adapterSceneEdit;
    private Context m_context;
    /**
     * Scene number passed in as IT_ID in edit mode and sent as B with command 1310 to load that
     * scene; it is left unset for a new scene.
     */
    private int m_s32Num;
    private String m_strDevId;
    /**
     * True while the form edits an action opened from the list. Finish then writes into that entry
     * instead of appending, and cancel, delete or a successful finish set it back to false.
     */
    private boolean m_bIsModifyAction;
    /**
     * Index into the scene's action list of the entry opened for editing; delete uses it, and
     * Finish uses it while m_bIsModifyAction is true.
     */
    private int m_s32ModifyPositionAction;

    private LinearLayout m_layoutScene;
    private LinearLayout m_layoutAdd;
    private LinearLayout m_llEvent;
    private EditText m_etName;
    private CheckBox m_cbWeek[];
    private TextView m_tvOption;
    private WheelTimeView m_wvTime;
    private RadioGroup m_group;
    private RadioButton m_rbDisarm;
    private RadioButton m_rbStay;
    private RadioButton m_rbArm;
    private ListView m_lvList;
    /**
     * Delete button view, shown only when an existing action is opened, since a new action has no
     * list entry to remove.
     */
    private View m_viewDelete;
    private StatusView m_svStatus;
    private SwitchView m_svSwitch;

    private ReqLocalAreaInfo m_reqLocalAreaInfo;
    /**
     * The scene that is built up and sent on save. In add mode onCreate creates it empty; in edit
     * mode the parsed 1310 reply replaces it. Its L list backs the scene list adapter.
     */
    private ReqLocalSceneItemInfo m_reqLocalSceneItemInfo;
    /**
     * Area A value to area name, filled from the 1101 reply and used to label area actions.
     */
    private HashMap<Integer, String> m_hmArea;
    private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev;
    /**
     * Only the devices whose type is 14, in reply order; the device picker lists these, and
     * m_s32DevSelect indexes into this list.
     */
    private List<ReqLocalDevInfo.Dev> m_listDev;

    /**
     * Index into m_listDev of the device chosen for the current switch action. The device picker
     * sets it, and so does opening a switch action; it is -1 when that action's device is not in
     * m_listDev.
     */
    private int m_s32DevSelect;
    /**
     * True when the activity was started with IT_CTRL equal to IT_EDIT; on save it selects command
     * 1330 over 1320.
     */
    private boolean m_bIsEdit;
    /**
     * True while the form edits a switch action rather than an area action; it decides which
     * picker the option text opens and which branch Finish takes.
     */
    private boolean m_bIsEditSwitch;

    private AlertDialog m_dialogDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        setContentView(R.layout.activity_scene_timer);
        setTitle("定时场景");
        setBackButton();
        init();
        // The wait dialog must exist before reqSceneTimerList or reqAreaList below runs, because
        // both show it through changeState.
        m_dialogWait = new LoadingDialog(m_context);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        // The device id is set on NetManage and the handler is registered before any request goes
        // out, so the JSON replies reach m_handler.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().registerHandler(m_handler);

        Button buttonRight = (Button) findViewById(R.id.btn_right);
        buttonRight.setText(R.string.all_save);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save shows the wait dialog, copies the name field into the scene as N, and sends
                // the whole scene. The 1320/1330 branch of m_handler ends the wait and closes the
                // screen.
                changeState(1);
                m_reqLocalSceneItemInfo.setN(m_etName.getText().toString());
                if (m_bIsEdit) {
                    m_reqLocalSceneItemInfo.setCmd(1330);
                    m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_EDIT_TIMER");
                } else {
                    m_reqLocalSceneItemInfo.setCmd(1320);
                    m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_ADD_TIMER");
                }
                byte[] sendArray = JsonUtil.objectToString(m_reqLocalSceneItemInfo).getBytes();
                NetManage.getSingleton().reqDeviceJson(sendArray);
            }
        });

        // The maps and device list are created before any request is sent, because the reply
        // handlers fill them. In add mode the two maps are also passed to the adapter while still
        // empty.
        m_hmArea = new HashMap<>();
        m_listDev = new ArrayList<>();
        m_hmDev = new HashMap<>();
        Intent it = getIntent();
        String strCtrl = it.getStringExtra("IT_CTRL");
        // Edit mode loads the scene first and requests the areas only after its reply. Any other
        // IT_CTRL builds an empty scene tied to this device and account, binds the adapter to its
        // empty action list, and goes straight to the area list.
        if (strCtrl.equals("IT_EDIT")) {
            m_bIsEdit = true;
            m_s32Num = it.getIntExtra("IT_ID", 0);
            reqSceneTimerList();
        } else {
            m_bIsEdit = false;
            m_reqLocalSceneItemInfo = new ReqLocalSceneItemInfo();
            m_reqLocalSceneItemInfo.setId(m_strDevId);
            m_reqLocalSceneItemInfo.setUser(MaApplication.getAccount());
            m_reqLocalSceneItemInfo.setL(new ArrayList<ReqLocalSceneItemInfo.Item>());
            m_adapterSceneEdit = new AdapterSceneTimer(m_context, m_reqLocalSceneItemInfo.getL(), m_hmArea, m_hmDev);
            m_lvList.setAdapter(m_adapterSceneEdit);
            reqAreaList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume, so NetManage is handed this activity's
        // handler whenever it returns to the front.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Requests the scene numbered m_s32Num with command 1310. The wait dialog shown here stays up
     * through the area and device loads that the reply starts.
     */
    private void reqSceneTimerList() {
        changeState(1);
        ReqLocalCmdScene reqLocalCmdScene = new ReqLocalCmdScene();
        reqLocalCmdScene.setId(m_strDevId);
        reqLocalCmdScene.setUser(MaApplication.getAccount());
        reqLocalCmdScene.setDef("JSON_SCENE_ITEM_LIST_TIMER");
        reqLocalCmdScene.setCmd(1310);
        reqLocalCmdScene.setB(m_s32Num);
        byte[] sendArray = JsonUtil.objectToString(reqLocalCmdScene).getBytes();
        NetManage.getSingleton().reqDeviceJson(sendArray);
    }

    /**
     * Asks for the device's areas with command 1101. The reply fills m_hmArea and
     * m_reqLocalAreaInfo and then calls reqAllAreaDevList.
     */
    private void reqAreaList() {
        changeState(1);
        try {
            JSONObject sendData = new JSONObject();
            sendData.put("Cmd", 1101);
            sendData.put("Id", m_strDevId);
            sendData.put("User", MaApplication.getAccount());
            sendData.put("Def", "JSON_AREA_LIST");
            byte[] sendArray = sendData.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(sendArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for all devices with command 1201. This method does not show the wait dialog, because
     * it runs only from the 1101 reply while the dialog is still up; the 1201 reply dismisses it.
     */
    private void reqAllAreaDevList() {
        try {
            JSONObject sendData = new JSONObject();
            sendData.put("Cmd", 1201);
            sendData.put("Id", m_strDevId);
            sendData.put("User", MaApplication.getAccount());
            sendData.put("Def", "JSON_DEV_LIST");
            byte[] sendArray = sendData.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(sendArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the two add buttons and the buttons of the action form. Each branch that opens or
     * closes the form swaps its visibility with the scene list.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // New area action: the form opens with all seven weekdays checked, disarm
                // selected, the placeholder text and no delete button. Every area's S flag is
                // cleared so the area picker starts empty.
                case R.id.btn_addArm:
                    m_layoutScene.setVisibility(View.GONE);
                    m_svStatus.setVisibility(View.GONE);
                    m_llEvent.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.VISIBLE);
                    m_rbDisarm.setChecked(true);
                    for (int i = 0; i < 7; i++) {
                        m_cbWeek[i].setChecked(true);
                    }
                    m_viewDelete.setVisibility(View.GONE);
                    m_tvOption.setText(getString(R.string.all_please_select_area));
                    m_bIsEditSwitch = false;
                    // m_reqLocalAreaInfo stays null until the 1101 reply arrives, hence the check.
                    if (m_reqLocalAreaInfo != null) {
                        for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                            m_reqLocalAreaInfo.getL().get(i).setS(0);
                        }
                    }
                    break;
                // New switch action: the status view replaces the arm choices. Finish checks for
                // the placeholder text set here to make sure a device has been picked.
                case R.id.btn_addSwitch:
                    m_bIsEditSwitch = true;
                    m_layoutScene.setVisibility(View.GONE);
                    m_svStatus.setVisibility(View.VISIBLE);
                    m_llEvent.setVisibility(View.GONE);
                    m_layoutAdd.setVisibility(View.VISIBLE);
                    for (int i = 0; i < 7; i++) {
                        m_cbWeek[i].setChecked(true);
                    }
                    m_viewDelete.setVisibility(View.GONE);
                    m_tvOption.setText(getString(R.string.all_please_select_dev));
                    break;
                // Cancel closes the form without changing any entry of the scene's action list.
                case R.id.btn_cancel:
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                    m_bIsModifyAction = false;
                    break;
                // Delete can only be reached on an opened entry, because the delete button is
                // hidden for new actions. It removes the entry at m_s32ModifyPositionAction and
                // refreshes the list.
                case R.id.btn_delete:
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                    m_reqLocalSceneItemInfo.getL().remove(m_s32ModifyPositionAction);
                    m_adapterSceneEdit.notifyDataSetChanged();
                    m_bIsModifyAction = false;
                    break;
                // Finish gathers the form into an action. When modifying, it uses the opened entry
                // itself, so edits land in place; otherwise it uses a new Item that is appended
                // only after it passes the checks below.
                case R.id.btn_finish:
                    ReqLocalSceneItemInfo.Item infoItem;
                    if (m_bIsModifyAction) {
                        infoItem = m_reqLocalSceneItemInfo.getL().get(m_s32ModifyPositionAction);
                    } else {
                        infoItem = m_reqLocalSceneItemInfo.new Item();
                    }
                    // One character per weekday box, in array order; for example, checking only
                    // boxes 0 and 6 gives "1000001".
                    String strWeek = "";
                    for (int i = 0; i < 7; i++) {
                        if (m_cbWeek[i].isChecked()) {
                            strWeek += "1";
                        } else {
                            strWeek += "0";
                        }
                    }
                    infoItem.setW(strWeek);
                    infoItem.setT(m_wvTime.getTime());

                    // Area action: each area whose S flag is 1 becomes a Where entry holding that
                    // area's A. If none is selected, a tip is shown and the form stays open. D
                    // records the radio choice as 1 for disarm, 2 for stay or 3 for arm, and M is
                    // 0.
                    if (!m_bIsEditSwitch) {
                        List<ReqLocalSceneItemInfo.Item.Where> listWhere = new ArrayList<>();
                        for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                            if (m_reqLocalAreaInfo.getL().get(i).getS() == 1) {
                                ReqLocalSceneItemInfo.Item.Where infoWhere = infoItem.new Where();
                                infoWhere.setA(m_reqLocalAreaInfo.getL().get(i).getA());
                                listWhere.add(infoWhere);
                            }
                        }
                        if (listWhere.size() > 0) {
                            infoItem.setL(listWhere);
                            int s32CheckId = m_group.getCheckedRadioButtonId();
                            if (s32CheckId == R.id.rb_disarm) {
                                infoItem.setD(1);
                            } else if (s32CheckId == R.id.rb_stay) {
                                infoItem.setD(2);
                            } else if (s32CheckId == R.id.rb_arm) {
                                infoItem.setD(3);
                            }
                            infoItem.setM(0);
                            if (!m_bIsModifyAction) {
                                m_reqLocalSceneItemInfo.getL().add(infoItem);
                            }
                            m_adapterSceneEdit.notifyDataSetChanged();

                            m_layoutAdd.setVisibility(View.GONE);
                            m_layoutScene.setVisibility(View.VISIBLE);
                            m_bIsModifyAction = false;
                        } else {
                            ToastUtil.showTips(R.string.all_please_select_area);
                        }
                    } else {
                        // The option text still equal to the placeholder is the only check that a
                        // device was picked. m_s32DevSelect is set when the device dialog sets that
                        // text or an item is opened, and is -1 for a device not in m_listDev.
                        if (!m_tvOption.getText().toString().equals(getString(R.string.all_please_select_dev))
                                && m_s32DevSelect >= 0) {
                            infoItem.setM(1);
                            infoItem.setI(m_listDev.get(m_s32DevSelect).getI());
                            infoItem.setD(m_listDev.get(m_s32DevSelect).getS());
                            if (!m_bIsModifyAction) {
                                m_reqLocalSceneItemInfo.getL().add(infoItem);
                            }
                            m_adapterSceneEdit.notifyDataSetChanged();

                            m_layoutAdd.setVisibility(View.GONE);
                            m_layoutScene.setVisibility(View.VISIBLE);
                            m_bIsModifyAction = false;
                        } else {
                            ToastUtil.showTips(R.string.all_please_select_dev);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Replies handled here arrive as message 41226 with the JSON text in obj. Cmd picks the
     * branch; an Ack of 0 means success, and any other Ack is turned into a tip by DeviceUtil.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226:
                    String strJson = (String) msg.obj;
                    LogUtil.d("CMD_JSON=" + strJson);
                    // Parse errors and missing fields are caught here, so a bad reply leaves the
                    // current data as it is and only ends the wait.
                    try {
                        JSONObject jsonReceive = new JSONObject(strJson);
                        int s32Cmd = jsonReceive.getInt("Cmd");
                        int s32Ack = jsonReceive.getInt("Ack");
                        switch (s32Cmd) {
                            // Area list: each area's S flag is cleared and its name is stored in
                            // m_hmArea under its A value, then the device list is requested. The
                            // wait dialog stays up until the 1201 reply.
                            case 1101:
                                if (s32Ack == 0) {
                                    m_reqLocalAreaInfo = JsonUtil.stringToClass(strJson, ReqLocalAreaInfo.class);
                                    for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                                        m_reqLocalAreaInfo.getL().get(i).setS(0);
                                        m_hmArea.put(m_reqLocalAreaInfo.getL().get(i).getA(),
                                                m_reqLocalAreaInfo.getL().get(i).getN());
                                    }
                                    reqAllAreaDevList();
                                } else {
                                    changeState(2);
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            case 1201:
                                // The wait is dismissed on either outcome, because this is the
                                // last step of the load chain.
                                changeState(2);
                                if (s32Ack == 0) {
                                    ReqLocalDevInfo reqLocalDevInfo = 
                                            JsonUtil.stringToClass(strJson, ReqLocalDevInfo.class);
                                    // Every device goes into m_hmDev so that switch actions can be
                                    // named, but only type-14 devices go into m_listDev for the
                                    // picker. For example, T 78 gives 78 & 0x3f = 14 and is
                                    // listed, while T 64 gives 0 and is not.
                                    for (int i = 0; i < reqLocalDevInfo.getL().size(); i++) {
                                        // Lower 6 bits hold the device type; 14 marks a switch device
                                        int s32DevType = reqLocalDevInfo.getL().get(i).getT() & 0x3f;
                                        if (s32DevType == 14) {
                                            m_listDev.add(reqLocalDevInfo.getL().get(i));
                                        }
                                        m_hmDev.put(reqLocalDevInfo.getL().get(i).getI(), reqLocalDevInfo.getL().get(i));
                                    }
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            // Scene load: the parsed scene replaces m_reqLocalSceneItemInfo, a new
                            // adapter is built on its action list, and the name field shows its N;
                            // the areas are requested next. A failed load ends the screen, since
                            // there is nothing to edit.
                            case 1310:
                                if (s32Ack == 0) {
                                    m_reqLocalSceneItemInfo = 
                                            JsonUtil.stringToClass(strJson, ReqLocalSceneItemInfo.class);
                                    m_adapterSceneEdit = new AdapterSceneTimer(m_context, m_reqLocalSceneItemInfo.getL(),
                                            m_hmArea, m_hmDev);
                                    m_etName.setText(m_reqLocalSceneItemInfo.getN());
                                    m_lvList.setAdapter(m_adapterSceneEdit);
                                    reqAreaList();
                                } else {
                                    changeState(2);
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                    finish();
                                }
                                break;
                            // Save reply for either add or edit. Success reports RESULT_OK to the
                            // caller and closes the screen; failure leaves the screen open with
                            // the scene unchanged, so it can be saved again.
                            case 1330:
                            case 1320:
                                changeState(2);
                                if (s32Ack == 0) {
                                    ToastUtil.showTips(R.string.all_save_success);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        changeState(2);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which this
            // anonymous Handler leaves as the default.
            return false;
        }
    });

    /**
     * Binds the form's views and listeners; onCreate calls it right after setContentView, before
     * any of these fields are read. The default name set below is replaced by the scene's N when
     * an edit load succeeds.
     */
    public void init() {
        ViewUtil.setViewListener(this, R.id.btn_addArm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_addSwitch, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_cancel, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_finish, m_onClickListener);
        // The value returned for the delete button is kept so its visibility can be switched for
        // each action.
        m_viewDelete = ViewUtil.setViewListener(this, R.id.btn_delete, m_onClickListener);

        m_layoutScene = (LinearLayout) findViewById(R.id.layout_scene);
        m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        m_llEvent = (LinearLayout) findViewById(R.id.ll_event);
        m_etName = (EditText) findViewById(R.id.et_name);
        // Seven weekday boxes, indexed in the same order as the characters of an action's W
        // string.
        m_cbWeek = new CheckBox[7];
        m_cbWeek[0] = (CheckBox) findViewById(R.id.cb_w0);
        m_cbWeek[1] = (CheckBox) findViewById(R.id.cb_w1);
        m_cbWeek[2] = (CheckBox) findViewById(R.id.cb_w2);
        m_cbWeek[3] = (CheckBox) findViewById(R.id.cb_w3);
        m_cbWeek[4] = (CheckBox) findViewById(R.id.cb_w4);
        m_cbWeek[5] = (CheckBox) findViewById(R.id.cb_w5);
        m_cbWeek[6] = (CheckBox) findViewById(R.id.cb_w6);
        m_tvOption = (TextView) findViewById(R.id.tv_option);
        m_wvTime = (WheelTimeView) findViewById(R.id.wv_time);
        m_group = (RadioGroup) findViewById(R.id.rg_arm);
        m_rbDisarm = (RadioButton) findViewById(R.id.rb_disarm);
        m_rbStay = (RadioButton) findViewById(R.id.rb_stay);
        m_rbArm = (RadioButton) findViewById(R.id.rb_arm);
        m_lvList = (ListView) findViewById(R.id.lv_list);
        m_svStatus = (StatusView) findViewById(R.id.sv_status);

        m_etName.setText(getString(R.string.all_scene));

        // Opening an entry fills the form from it and marks it as being modified, so Finish writes
        // into the same Item.
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_layoutScene.setVisibility(View.GONE);
                m_layoutAdd.setVisibility(View.VISIBLE);
                m_viewDelete.setVisibility(View.VISIBLE);

                ReqLocalSceneItemInfo.Item infoItem = m_reqLocalSceneItemInfo.getL().get(position);
                String strWeek = infoItem.getW();
                // W characters map to boxes by index: "1" checks a box and any other character
                // clears it. A W shorter than seven leaves the remaining boxes as they were.
                for (int i = 0; i < strWeek.length(); i++) {
                    if (strWeek.substring(i, i + 1).equals("1")) {
                        m_cbWeek[i].setChecked(true);
                    } else {
                        m_cbWeek[i].setChecked(false);
                    }
                }
                // T is read as hour and minute separated by a colon; for example, "07:30" sets
                // hour 7 and minute 30.
                String strTimes[] = infoItem.getT().split(":");
                m_wvTime.setCurrentHour(Integer.parseInt(strTimes[0]));
                m_wvTime.setCurrentMinute(Integer.parseInt(strTimes[1]));
                int s32SubType = infoItem.getD();
                // M 0 is an area action. Each area's S flag is reset and then set to 1 only if the
                // action's Where list holds its A, so the area picker opens with exactly the saved
                // areas checked. This step is skipped while the area list has not loaded.
                if (infoItem.getM() == 0) {
                    m_bIsEditSwitch = false;
                    if (m_reqLocalAreaInfo != null) {
                        for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                            ReqLocalAreaInfo.Area area = m_reqLocalAreaInfo.getL().get(i);
                            area.setS(0);
                            for (int j = 0; j < infoItem.getL().size(); j++) {
                                if (infoItem.getL().get(j).getA() == area.getA()) {
                                    area.setS(1);
                                }
                            }
                        }
                    }
                    m_svStatus.setVisibility(View.GONE);
                    m_llEvent.setVisibility(View.VISIBLE);
                    if (s32SubType == 1) {
                        m_rbDisarm.setChecked(true);
                    } else if (s32SubType == 2) {
                        m_rbStay.setChecked(true);
                    } else if (s32SubType == 3) {
                        m_rbArm.setChecked(true);
                    }
                    // Area names are joined with ", ", so areas named Hall and Door give "Hall,
                    // Door". An empty Where list falls back to the placeholder.
                    String strArea = "";
                    for (int i = 0; i < infoItem.getL().size(); i++) {
                        strArea = strArea + m_hmArea.get(infoItem.getL().get(i).getA());
                        if (i != infoItem.getL().size() - 1) {
                            strArea = strArea + ", ";
                        }
                    }
                    if (strArea.length() > 0) {
                        m_tvOption.setText(strArea);
                    } else {
                        m_tvOption.setText(getString(R.string.all_please_select_area));
                    }
                } else {
                    // Any other M is a switch action: the text shows name(I) from m_hmDev, and the
                    // status view shows the saved D.
                    m_bIsEditSwitch = true;
                    m_svStatus.setVisibility(View.VISIBLE);
                    m_llEvent.setVisibility(View.GONE);
                    m_tvOption.setText(m_hmDev.get(infoItem.getI()).getN() + "(" + infoItem.getI() + ")");
                    m_svStatus.setData(m_hmDev.get(infoItem.getI()).getU(), infoItem.getD());
                    // indexOf looks up the m_hmDev entry in m_listDev, and both hold objects from
                    // the same 1201 reply. When the device is found, its S is overwritten with the
                    // saved D so that dialogSwitch starts from the saved status.
                    m_s32DevSelect = m_listDev.indexOf(m_hmDev.get(infoItem.getI()));
                    if (m_s32DevSelect >= 0) {
                        m_listDev.get(m_s32DevSelect).setS(infoItem.getD());
                    }
                }

                m_bIsModifyAction = true;
                m_s32ModifyPositionAction = position;
            }
        });

        // The option text doubles as the picker button; m_bIsEditSwitch decides which picker it
        // opens.
        m_tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_bIsEditSwitch) {
                    dialogArea();
                } else {
                    dialogDev();
                }
            }
        });

        // Tapping the status view opens dialogSwitch on the device at m_s32DevSelect.
        m_svStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogSwitch();
            }
        });
    }

    /**
     * 1 shows the wait dialog and 2 dismisses it; other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
        }
    }

    /**
     * The multi-select adapter edits the S flags of m_reqLocalAreaInfo's areas directly, so each
     * check takes effect as it is made; the buttons only decide the label.
     */
    private void dialogArea() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle("");
        View v = LayoutInflater.from(m_context).inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) v.findViewById(R.id.listview);
        AdapterAreaMultiSelect adapterAreaSelect = new AdapterAreaMultiSelect(m_context, m_reqLocalAreaInfo.getL());
        listView.setAdapter(adapterAreaSelect);
        adapterAreaSelect.notifyDataSetChanged();
        builder.setView(v);
        builder.setNegativeButton(m_context.getString(R.string.all_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears every area's S flag, not just the ones changed in this dialog, and
                // puts the placeholder back.
                for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                    m_reqLocalAreaInfo.getL().get(i).setS(0);
                }
                m_tvOption.setText(getString(R.string.all_please_select_area));
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(m_context.getString(R.string.all_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm joins the names of the flagged areas with ", " in list order, or shows
                // the placeholder when none is flagged. Finish reads the flags again itself.
                String strArea = "";
                for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                    if (m_reqLocalAreaInfo.getL().get(i).getS() == 1) {
                        if (strArea.length() > 0) {
                            strArea = strArea + ", ";
                        }
                        strArea += m_reqLocalAreaInfo.getL().get(i).getN();
                    }
                }
                if (strArea.length() > 0) {
                    m_tvOption.setText(strArea);
                } else {
                    m_tvOption.setText(getString(R.string.all_please_select_area));
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The picker lists m_listDev in order, so the clicked position is also the index stored in
     * m_s32DevSelect.
     */
    private void dialogDev() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle("");
        View v = LayoutInflater.from(m_context).inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) v.findViewById(R.id.listview);
        AdapterDevSelect adapter = new AdapterDevSelect(m_context, m_listDev);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_s32DevSelect = position;
                m_tvOption.setText(m_listDev.get(position).getN() + "(" + m_listDev.get(position).getI() + ")");
                m_svStatus.setData(m_listDev.get(position).getU(), m_listDev.get(position).getS());

                // m_dialogDev holds the dialog so that the item listener, created before the
                // dialog, can dismiss it.
                m_dialogDev.dismiss();
            }
        });

        adapter.notifyDataSetChanged();
        builder.setView(v);
        m_dialogDev = builder.create();
        m_dialogDev.show();
    }

    /**
     * Edits the status bits of the device at m_s32DevSelect. Each tap changes that device's S at
     * once, and Finish later copies that S into the action as D.
     */
    private void dialogSwitch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle("");
        View v = LayoutInflater.from(m_context).inflate(R.layout.dialog_switch, null);
        m_svSwitch = (SwitchView) v.findViewById(R.id.sv_switch);
        m_svSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            public void onSwitch(int s32Num) {
                // Toggle bit s32Num of the selected device's switch status
                int s32Status = m_listDev.get(m_s32DevSelect).getS();
                int s32Bit = (s32Status >> s32Num) & 1;
                if (s32Bit == 1) {
                    s32Status = s32Status & (~(1 << s32Num));
                } else {
                    s32Status = s32Status | (1 << s32Num);
                }
                m_listDev.get(m_s32DevSelect).setS(s32Status);
                // Both views are refreshed from the device, so the dialog and the form show the
                // same bits.
                m_svStatus.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
                m_svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
            }
        });
        m_svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
        builder.setView(v);
        AlertDialog dialogSwitch = builder.create();
        dialogSwitch.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialogSwitch.show();
    }

    /**
     * Rows for the device picker; the count is fixed at the list's size when the adapter is built,
     * and each row shows name(I).
     */
    public class AdapterDevSelect extends BaseAdapter {
        private List<ReqLocalDevInfo.Dev> m_listDev;
        private int m_s32Size = 0;
        private LayoutInflater m_inflater;

        AdapterDevSelect(Context context, List<ReqLocalDevInfo.Dev> listDev) {
            m_inflater = LayoutInflater.from(context);
            m_listDev = listDev;
            if (m_listDev != null) {
                m_s32Size += m_listDev.size();
            } else {
                m_s32Size = 0;
            }
        }

        public void update() {
            m_s32Size = 1;
            if (m_listDev != null) {
                m_s32Size += m_listDev.size();
            }
        }

        public int getCount() {
            return m_s32Size;
        }

        /**
         * getItem returns the position rather than the device.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View v = m_inflater.inflate(R.layout.item_label, null);
            ReqLocalDevInfo.Dev dev = m_listDev.get(position);
            TextView tvOption = (TextView) v.findViewById(R.id.tv_option);
            String strPro = dev.getN() + "(" + dev.getI() + ")";
            tvOption.setText(strPro);
            return v;
        }
    }

    /**
     * Rows for the area picker, one check box per area, bound to the area objects themselves, so a
     * check changes the activity's shared area list.
     */
    public class AdapterAreaMultiSelect extends BaseAdapter {
        private List<ReqLocalAreaInfo.Area> m_listArea;
        private int m_s32Size = 0;
        private LayoutInflater m_inflater;

        AdapterAreaMultiSelect(Context context, List<ReqLocalAreaInfo.Area> listArea) {
            m_inflater = LayoutInflater.from(context);
            m_listArea = listArea;
            if (m_listArea != null) {
                m_s32Size += m_listArea.size();
            } else {
                m_s32Size = 0;
            }
        }

        public void update() {
            m_s32Size = 1;
            if (m_listArea != null) {
                m_s32Size += m_listArea.size();
            }
        }

        public int getCount() {
            return m_s32Size;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = m_inflater.inflate(R.layout.item_area_multi_select, null);
            final ReqLocalAreaInfo.Area area = m_listArea.get(position);
            CheckBox cb = (CheckBox) v.findViewById(R.id.cb_area);
            int s32State = area.getS();
            // The box's state is set before the listener is attached to the freshly inflated view,
            // so setting it does not write back into the area.
            cb.setText(area.getN());
            if (s32State == 0) {
                cb.setChecked(false);
            } else {
                cb.setChecked(true);
            }
            // The position travels in the tag so the listener can find its area: checking writes S
            // 1 and unchecking writes S 0.
            cb.setTag(position);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int s32Position = (Integer) buttonView.getTag();
                    ReqLocalAreaInfo.Area tempArea = m_listArea.get(s32Position);
                    if (isChecked) {
                        tempArea.setS(1);
                    } else {
                        tempArea.setS(0);
                    }
                }
            });
            return v;
        }
    }
}
