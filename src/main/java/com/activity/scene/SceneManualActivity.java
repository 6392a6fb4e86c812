/*
 * Lets a user build or edit a manual scene on a remote device. A scene is a name plus a list of
 * items, and each item has a number Y. An item is either an area arm-state action (M=0, with area
 * numbers and D of 1, 2 or 3) or a switch-device action (M=1, with the device id and its state
 * bits in D). Requests go out as JSON through the NetManage singleton, and m_handler chains the
 * replies: an edit first fetches the scene (1312), then both paths fetch areas (1101) and then
 * devices (1201), and the item list is attached only after the device reply. The list and an
 * add/edit form share one screen, toggled by visibility, and the save button sends the whole scene
 * object as an add (1322) or edit (1332) command. Area and device selections live as flags and
 * bits on the fetched area and device objects, which the dialogs and the form all read and write.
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

public class SceneManualActivity extends MaBaseActivity {
    private Context m_context = null;
    private LoadingDialog m_dialogWait = null;
    private EditText m_etName = null;
    private EditText m_etNum = null;
    private TextView m_tvOption = null;
    private RadioGroup m_group = null;
    private RadioButton m_rbDisarm = null;
    private RadioButton m_rbStay = null;
    private RadioButton m_rbArm = null;
    private AdapterSceneManual m_adapterSceneManual = null;
    /**
     * Devices whose type masks to 14. The device dialog's row positions and m_s32DevSelect index
     * this list, so they stay valid only while its order is unchanged.
     */
    private List<ReqLocalDevInfo.Dev> m_listDev = null;
    /**
     * Every device from the device-list reply, keyed by its id string. It holds the same Dev
     * objects as m_listDev, so a state written through one is seen through the other.
     */
    private HashMap<String, ReqLocalDevInfo.Dev> m_hmDev = null;
    private LinearLayout m_layoutScene = null;
    private LinearLayout m_layoutAdd = null;
    private LinearLayout m_llEvent = null;
    private View m_viewDelete = null;
    private ListView m_lvList = null;
    private StatusView m_svStatus = null;
    private SwitchView m_svSwitch = null;
    /**
     * Kept in a field so the device list's item listener, which gets no dialog reference, can
     * dismiss it.
     */
    private AlertDialog m_dialogDev = null;

    /**
     * True while the form shows an item opened from the list. Finish then changes that item in
     * place instead of appending, and finish, cancel and delete reset it.
     */
    private boolean m_bIsModifyAction = false;
    private int m_s32ModifyPositionAction = 0;
    /**
     * Index into m_listDev of the device the switch form and switch dialog work on.
     */
    private int m_s32DevSelect = 0;
    /**
     * Scene number from IT_ID, sent as B when fetching the scene to edit.
     */
    private int m_s32Num = 0;
    /**
     * Chooses the save command: 1332 for an existing scene, 1322 for a new one.
     */
    private boolean m_bIsEdit = false;
    /**
     * Form mode: true for a switch item, false for an arm-state item. It also decides whether the
     * option text opens the device or the area dialog.
     */
    private boolean m_bIsEditSwitch = false;
    private String m_strDevId = null;
    /**
     * The scene being built. In edit mode it stays null until the 1312 reply replaces it.
     */
    private ReqLocalSceneItemInfo m_reqLocalSceneItemInfo = null;
    /**
     * Null until the area reply. Each area's S serves as its selection flag, where 1 means
     * selected.
     */
    private ReqLocalAreaInfo m_reqLocalAreaInfo = null;
    /**
     * Maps area number A to area name, for the rows and the form's option text.
     */
    private HashMap<Integer, String> m_hmArea = null;

    /**
     * Handles the five form buttons wired in init.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens a blank arm-state form with disarm preselected, number 0 and no delete
                // button. setAreaSelect(null) clears every area flag so the area dialog starts
                // empty.
                case R.id.btn_addArm:
                    m_layoutScene.setVisibility(View.GONE);
                    m_svStatus.setVisibility(View.GONE);
                    m_llEvent.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.VISIBLE);
                    m_rbDisarm.setChecked(true);
                    m_etNum.setText("0");
                    m_viewDelete.setVisibility(View.GONE);
                    m_tvOption.setText(getString(R.string.all_please_select_area));
                    setAreaSelect(null);

                    m_bIsEditSwitch = false;
                    break;
                // Opens a blank switch form. The option text is set to the device prompt, and
                // finish compares against that exact string to tell that no device was picked.
                // m_s32DevSelect keeps the last index it held.
                case R.id.btn_addSwitch:
                    m_layoutScene.setVisibility(View.GONE);
                    m_bIsEditSwitch = true;
                    m_svStatus.setVisibility(View.VISIBLE);
                    m_llEvent.setVisibility(View.GONE);
                    m_layoutAdd.setVisibility(View.VISIBLE);
                    m_etNum.setText("0");
                    m_viewDelete.setVisibility(View.GONE);
                    m_tvOption.setText(getString(R.string.all_please_select_dev));
                    break;
                // In modify mode the existing item at the stored position is changed in place.
                // Otherwise a new Item of the scene is made, and it is appended only after
                // validation passes.
                case R.id.btn_finish:
                    ReqLocalSceneItemInfo.Item item = null;
                    if (m_bIsModifyAction) {
                        item = m_reqLocalSceneItemInfo.getL().get(m_s32ModifyPositionAction);
                    } else {
                        item = m_reqLocalSceneItemInfo.new Item();
                    }
                    // Y is taken from the number field. Text that does not parse as an int counts
                    // as 0.
                    try {
                        item.setY(Integer.parseInt(m_etNum.getText().toString()));
                    } catch (NumberFormatException e) {
                        item.setY(0);
                    }

                    // Arm-state item: a Where entry is built for every area whose flag is 1. For
                    // example, areas 1, 2 and 3 with flags 0, 1, 1 give Where entries 2 and 3.
                    if (!m_bIsEditSwitch) {
                        List<ReqLocalSceneItemInfo.Item.Where> listWhere = new ArrayList<ReqLocalSceneItemInfo.Item.Where>();
                        for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                            if (m_reqLocalAreaInfo.getL().get(i).getS() == 1) {
                                ReqLocalSceneItemInfo.Item.Where whereData = item.new Where();
                                whereData.setA(m_reqLocalAreaInfo.getL().get(i).getA());
                                listWhere.add(whereData);
                            }
                        }
                        // With no area selected the toast shows, the form stays open and nothing
                        // is appended.
                        if (listWhere.size() > 0) {
                            item.setL(listWhere);
                        } else {
                            ToastUtil.showTips(R.string.all_please_select_area);
                            return;
                        }
                        // Disarm, stay and arm map to D of 1, 2 and 3. If no button is checked, D
                        // keeps whatever value the item already had.
                        int checkRadioButtonId = m_group.getCheckedRadioButtonId();
                        if (checkRadioButtonId == R.id.rb_disarm) {
                            item.setD(1);
                        } else if (checkRadioButtonId == R.id.rb_stay) {
                            item.setD(2);
                        } else if (checkRadioButtonId == R.id.rb_arm) {
                            item.setD(3);
                        }
                        item.setM(0);
                        // A modified item is already in the list, so only a new one is appended.
                        // notifyDataSetChanged then refreshes the rows from the list that was
                        // handed to the adapter.
                        if (!m_bIsModifyAction) {
                            m_reqLocalSceneItemInfo.getL().add(item);
                        }
                        m_adapterSceneManual.notifyDataSetChanged();
                        m_layoutAdd.setVisibility(View.GONE);
                        m_layoutScene.setVisibility(View.VISIBLE);
                        m_bIsModifyAction = false;
                    } else {
                        // The prompt text still showing means no device has been chosen, so the
                        // form stays open.
                        if (m_tvOption.getText().toString().equals(getString(R.string.all_please_select_dev))) {
                            ToastUtil.showTips(R.string.all_please_select_dev);
                            return;
                        }
                        item.setM(1);
                        // m_s32DevSelect indexes m_listDev. D stores the device's state bits (the
                        // item's own when opened from the list), which dialogSwitch may have changed.
                        item.setI(m_listDev.get(m_s32DevSelect).getI());
                        item.setD(m_listDev.get(m_s32DevSelect).getS());
                        if (!m_bIsModifyAction) {
                            m_reqLocalSceneItemInfo.getL().add(item);
                        }
                        m_adapterSceneManual.notifyDataSetChanged();
                        m_layoutAdd.setVisibility(View.GONE);
                        m_layoutScene.setVisibility(View.VISIBLE);
                        m_bIsModifyAction = false;
                    }

                    break;
                // The item itself is untouched, since its fields are written only on finish. Area
                // flags or device state bits changed through the dialogs stay on those shared
                // objects.
                case R.id.btn_cancel:
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                    m_bIsModifyAction = false;
                    break;
                // The delete view is shown only when a row is opened, so this removes the item at
                // the stored modify position.
                case R.id.btn_delete:
                    m_layoutScene.setVisibility(View.VISIBLE);
                    m_layoutAdd.setVisibility(View.GONE);
                    m_reqLocalSceneItemInfo.getL().remove(m_s32ModifyPositionAction);
                    m_adapterSceneManual.notifyDataSetChanged();
                    m_bIsModifyAction = false;
                    break;
            }
        }
    };

    /**
     * Order matters here. init wires the views, and the loading dialog is built before any request
     * calls changeState. The handler is registered before the first request so that it is in place
     * for the reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        setContentView(R.layout.activity_scene_manual);
        setTitle("手动场景");
        setBackButton();
        init();
        m_dialogWait = new LoadingDialog(m_context);
        Intent intent = getIntent();
        // The device id is given to NetManage and also sent as Id in every request this screen
        // makes.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().registerHandler(m_handler);
        // Looked up after init; init's listeners use it only when the user clicks.
        m_etNum = (EditText) findViewById(R.id.et_num);
        Button save = (Button) findViewById(R.id.btn_right);
        save.setText(getString(R.string.all_save));
        save.setVisibility(View.VISIBLE);
        // Shows the loading dialog and sends the whole scene, named from the name field, as JSON.
        // The 1322 or 1332 reply in m_handler hides the dialog and closes the screen on success.
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeState(1);
                m_reqLocalSceneItemInfo.setN(m_etName.getText().toString());
                if (m_bIsEdit) {
                    m_reqLocalSceneItemInfo.setCmd(1332);
                    m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_EDIT_MANUAL");
                } else {
                    m_reqLocalSceneItemInfo.setCmd(1322);
                    m_reqLocalSceneItemInfo.setDef("JSON_SCENE_ITEM_ADD_MANUAL");
                }
                byte[] buffer = JsonUtil.objectToString(m_reqLocalSceneItemInfo).getBytes();
                NetManage.getSingleton().reqDeviceJson(buffer);
            }
        });
        m_hmArea = new HashMap<Integer, String>();
        m_listDev = new ArrayList<ReqLocalDevInfo.Dev>();
        m_hmDev = new HashMap<String, ReqLocalDevInfo.Dev>();
        Intent intentFrom = getIntent();
        // Any IT_CTRL value other than IT_EDIT starts a new scene. In edit mode the scene object
        // and its adapter come from the 1312 reply, which then starts the area request.
        if (intentFrom.getStringExtra("IT_CTRL").equals("IT_EDIT")) {
            m_bIsEdit = true;
            m_s32Num = intentFrom.getIntExtra("IT_ID", 0);

            reqSceneManualList();
        } else {
            m_bIsEdit = false;
            // A new scene starts with an empty item list shared with the adapter, the user
            // account, K of 2 and a number field of 0. The area request follows.
            m_reqLocalSceneItemInfo = new ReqLocalSceneItemInfo();
            m_reqLocalSceneItemInfo.setId(m_strDevId);
            m_reqLocalSceneItemInfo.setUser(MaApplication.getAccount());
            m_reqLocalSceneItemInfo.setL(new ArrayList<ReqLocalSceneItemInfo.Item>());
            m_reqLocalSceneItemInfo.setK(2);
            m_etNum.setText("0");
            m_adapterSceneManual = new AdapterSceneManual(m_context, m_reqLocalSceneItemInfo.getL(), m_hmArea, m_hmDev);

            reqAreaList();
        }
    }

    /**
     * Shows the loading dialog and asks for the scene numbered m_s32Num. The dialog stays up
     * through the area and device requests that the reply starts.
     */
    private void reqSceneManualList() {
        changeState(1);
        ReqLocalCmdScene reqLocalCmdScene = new ReqLocalCmdScene();
        reqLocalCmdScene.setId(m_strDevId);
        reqLocalCmdScene.setUser(MaApplication.getAccount());
        reqLocalCmdScene.setDef("JSON_SCENE_ITEM_LIST_MANUAL");
        reqLocalCmdScene.setCmd(1312);
        reqLocalCmdScene.setB(m_s32Num);
        byte[] buff = JsonUtil.objectToString(reqLocalCmdScene).getBytes();
        NetManage.getSingleton().reqDeviceJson(buff);
    }

    /**
     * Shows the loading dialog, which stays up until the device-list reply or an error reply
     * closes it.
     */
    private void reqAreaList() {
        changeState(1);
        try {
            JSONObject reqCmd = new JSONObject();
            reqCmd.put("Cmd", 1101);
            reqCmd.put("Id", m_strDevId);
            reqCmd.put("User", MaApplication.getAccount());
            reqCmd.put("Def", "JSON_AREA_LIST");
            byte[] buffer = reqCmd.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent only from a successful area reply. It leaves the loading dialog alone; the 1201 reply
     * closes it.
     */
    private void reqAllAreaDevList() {
        try {
            JSONObject reqCmd = new JSONObject();
            reqCmd.put("Cmd", 1201);
            reqCmd.put("Id", m_strDevId);
            reqCmd.put("User", MaApplication.getAccount());
            reqCmd.put("Def", "JSON_DEV_LIST");
            byte[] buffer = reqCmd.toString().getBytes();

            NetManage.getSingleton().reqDeviceJson(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the form buttons, the row clicks, the option text and the status view. The default
     * scene name set here is replaced by the stored name in edit mode.
     */
    public void init() {
        ViewUtil.setViewListener(this, R.id.btn_addArm, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_addSwitch, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_cancel, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_finish, m_onClickListener);
        // The returned view is kept so delete can be hidden for new items and shown for opened
        // ones.
        m_viewDelete = ViewUtil.setViewListener(this, R.id.btn_delete, m_onClickListener);

        m_layoutScene = (LinearLayout) findViewById(R.id.layout_scene);
        m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        m_llEvent = (LinearLayout) findViewById(R.id.ll_event);
        m_etName = (EditText) findViewById(R.id.et_name);
        m_tvOption = (TextView) findViewById(R.id.tv_option);
        m_group = (RadioGroup) findViewById(R.id.rg_arm);
        m_rbDisarm = (RadioButton) findViewById(R.id.rb_disarm);
        m_rbStay = (RadioButton) findViewById(R.id.rb_stay);
        m_rbArm = (RadioButton) findViewById(R.id.rb_arm);
        m_lvList = (ListView) findViewById(R.id.lv_list);
        m_svStatus = (StatusView) findViewById(R.id.sv_status);
        m_etName.setText(getString(R.string.all_scene));
        // Loads the tapped item into the form and remembers its position for finish and delete.
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_layoutScene.setVisibility(View.GONE);
                m_layoutAdd.setVisibility(View.VISIBLE);
                m_viewDelete.setVisibility(View.VISIBLE);
                ReqLocalSceneItemInfo.Item item = m_reqLocalSceneItemInfo.getL().get(position);
                int y = item.getY();
                m_etNum.setText(y + "");
                int d = item.getD();
                // Arm-state item: the radio button is restored from D, then the area flags and
                // names.
                if (item.getM() == 0) {
                    m_bIsEditSwitch = false;
                    m_svStatus.setVisibility(View.GONE);
                    m_llEvent.setVisibility(View.VISIBLE);
                    if (d == 1) {
                        m_rbDisarm.setChecked(true);
                    } else if (d == 2) {
                        m_rbStay.setChecked(true);
                    } else if (d == 3) {
                        m_rbArm.setChecked(true);
                    }
                    // Marks the item's areas in the shared area flags, then joins their names. For
                    // example, A values 1 and 3 named Hall and Yard give "Hall, Yard".
                    setAreaSelect(item.getL());
                    String strArea = "";
                    for (int i = 0; i < item.getL().size(); i++) {
                        strArea += m_hmArea.get(item.getL().get(i).getA());
                        if (i != item.getL().size() - 1) {
                            strArea += ", ";
                        }
                    }
                    if (strArea.length() > 0) {
                        m_tvOption.setText(strArea);
                    } else {
                        m_tvOption.setText(getString(R.string.all_please_select_area));
                    }
                } else {
                    // Switch item: the form shows the device's name and id, and the status view is
                    // drawn from the item's bits.
                    m_bIsEditSwitch = true;
                    m_svStatus.setVisibility(View.VISIBLE);
                    m_llEvent.setVisibility(View.GONE);
                    m_tvOption.setText(m_hmDev.get(item.getI()).getN() + "(" + item.getI() + ")");
                    // Copies the item's D into the device's state, so the status view, the switch
                    // dialog and finish all start from the item's bits.
                    m_hmDev.get(item.getI()).setS(item.getD());
                    m_svStatus.setData(m_hmDev.get(item.getI()).getU(), item.getD());
                    // the switch dialog and btn_finish then take the item's own device
                    m_s32DevSelect = m_listDev.indexOf(m_hmDev.get(item.getI()));
                }
                m_bIsModifyAction = true;
                m_s32ModifyPositionAction = position;
            }
        });
        // Opens the area dialog for an arm-state form or the device dialog for a switch form.
        m_tvOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!m_bIsEditSwitch) {
                    dialogArea();
                } else {
                    dialogDev();
                }
            }
        });
        // Tapping the status view opens the switch dialog for the selected device.
        m_svStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSwitch();
            }
        });
    }

    /**
     * Replies come as what 41226 with a JSON string in msg.obj, where Cmd names the request and
     * Ack 0 means success. Any parse or lookup error is caught and printed, and the callback
     * returns false.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226: // CMD_JSON
                    String strJson = (String) msg.obj;
                    LogUtil.d("CMD_JSON=" + strJson);
                    try {
                        JSONObject json = new JSONObject(strJson);
                        int nCmd = json.getInt("Cmd");
                        int nAck = json.getInt("Ack");
                        switch (nCmd) {
                            case 1101://AREA LIST
                                if (nAck == 0) {
                                    // Each area's S is cleared to 0 so selections start empty, and
                                    // each name is stored by number. The device request follows
                                    // with the loading dialog still shown.
                                    m_reqLocalAreaInfo = JsonUtil.stringToClass(strJson, ReqLocalAreaInfo.class);
                                    for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                                        m_reqLocalAreaInfo.getL().get(i).setS(0);
                                        m_hmArea.put(m_reqLocalAreaInfo.getL().get(i).getA(), m_reqLocalAreaInfo.getL().get(i).getN());
                                    }
                                    reqAllAreaDevList();
                                } else {
                                    changeState(2);
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }
                                break;
                            case 1201://JSON_DEV_LIST
                                // Closes the loading dialog whether or not the device list
                                // succeeded.
                                changeState(2);
                                if (nAck == 0) {
                                    ReqLocalDevInfo info = JsonUtil.stringToClass(strJson, ReqLocalDevInfo.class);
                                    // For example, a T of 78 masks to 78 & 63 = 14 and is listed,
                                    // while 15 is not. Every device, whatever its type, goes into
                                    // m_hmDev.
                                    for (int i = 0; i < info.getL().size(); i++) {
                                        // only devices of type 14 go into the selectable switch list
                                        if ((info.getL().get(i).getT() & 0x3f)== 14) {
                                            m_listDev.add(info.getL().get(i));
                                        }
                                        m_hmDev.put(info.getL().get(i).getI(), info.getL().get(i));
                                    }
                                    // the rows look their devices up in m_hmDev, so the list shows now
                                    m_lvList.setAdapter(m_adapterSceneManual);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }
                                break;
                            case 1312:
                                if (nAck == 0) {
                                    // The parsed scene replaces the placeholder, and a new adapter
                                    // is made for its item list (shown once the devices have come).
                                    // The area request follows so that names can be resolved.
                                    m_reqLocalSceneItemInfo = JsonUtil.stringToClass(strJson, ReqLocalSceneItemInfo.class);
                                    m_etName.setText(m_reqLocalSceneItemInfo.getN());
                                    m_adapterSceneManual = new AdapterSceneManual(m_context, m_reqLocalSceneItemInfo.getL(), m_hmArea, m_hmDev);
                                    reqAreaList();
                                } else {
                                    // A failed fetch closes the screen, since there is no scene to
                                    // edit.
                                    changeState(2);
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                    finish();
                                }
                                break;
                            // RESULT_OK is set before finish so the calling screen learns the
                            // scene was saved. On failure the screen stays open so the user can
                            // save again.
                            case 1322: //  增加手动场景
                            case 1332: //编辑手动场景
                                changeState(2);
                                if (nAck == 0) {
                                    ToastUtil.showTips(R.string.all_save_success);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(nAck));
                                }

                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 1 shows and 2 hides the loading dialog; any other value does nothing.
     */
    private void changeState(int nState) {
        switch (nState) {
            case 1:
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;

        }
    }

    /**
     * Clears every area flag, then sets it to 1 where the area's number appears in listWhere. For
     * example, areas 1, 2, 3 with a Where list of 2 end up with flags 0, 1, 0. A null list clears
     * all flags, and a null area info does nothing.
     */
    private void setAreaSelect(List<ReqLocalSceneItemInfo.Item.Where> listWhere) {
        for (int i = 0; m_reqLocalAreaInfo != null && i < m_reqLocalAreaInfo.getL().size(); i++) {
            ReqLocalAreaInfo.Area area = m_reqLocalAreaInfo.getL().get(i);
            area.setS(0);
            for (int j = 0; listWhere != null && j < listWhere.size(); j++) {
                if (listWhere.get(j).getA() == area.getA()) {
                    area.setS(1);
                }
            }
        }
    }

    /**
     * Shows checkboxes over the area objects themselves, so checking a box sets that area's S at
     * once. The buttons then only settle the flags and the option text.
     */
    private void dialogArea() {
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(m_context);
        inputDialog.setTitle("");
        View viewDialog = LayoutInflater.from(m_context).inflate(R.layout.dialog_list, null);
        ListView lvList = (ListView) viewDialog.findViewById(R.id.listview);
        AdapterAreaMultiSelect adapterAreaMultiSelect = new AdapterAreaMultiSelect(m_context, m_reqLocalAreaInfo.getL());
        lvList.setAdapter(adapterAreaMultiSelect);
        adapterAreaMultiSelect.notifyDataSetChanged();
        inputDialog.setView(viewDialog);

        inputDialog.setNegativeButton(m_context.getString(R.string.all_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears every flag, including selections made before this dialog opened,
                // and restores the prompt.
                for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                    m_reqLocalAreaInfo.getL().get(i).setS(0);
                }
                m_tvOption.setText(getString(R.string.all_please_select_area));
                dialog.dismiss();
            }

        });
        inputDialog.setPositiveButton(m_context.getString(R.string.all_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm joins the selected names in list order. For example, Hall and Yard
                // checked give "Hall, Yard"; with none checked, the prompt returns.
                String strOption = "";
                for (int i = 0; i < m_reqLocalAreaInfo.getL().size(); i++) {
                    if (m_reqLocalAreaInfo.getL().get(i).getS() == 1) {
                        if (strOption.length() > 0) {
                            strOption += ", ";
                        }
                        strOption += m_reqLocalAreaInfo.getL().get(i).getN();
                    }
                }
                if (strOption.length() > 0) {
                    m_tvOption.setText(strOption);
                } else {
                    m_tvOption.setText(getString(R.string.all_please_select_area));
                }
                dialog.dismiss();
            }

        });
        inputDialog.create().show();
    }

    /**
     * Lists m_listDev. Picking a row makes it the selected device, shows its name and id, and
     * loads its U and state bits into the status view.
     */
    private void dialogDev() {
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(m_context);
        inputDialog.setTitle("");
        View viewDialog = LayoutInflater.from(m_context).inflate(R.layout.dialog_list, null);
        ListView lvList = (ListView) viewDialog.findViewById(R.id.listview);
        AdapterDevSelect adapterDevSelect = new AdapterDevSelect(m_context, m_listDev);
        lvList.setAdapter(adapterDevSelect);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_s32DevSelect = position;
                m_tvOption.setText(m_listDev.get(position).getN() + "(" + m_listDev.get(position).getI() + ")");
                m_svStatus.setData(m_listDev.get(position).getU(), m_listDev.get(position).getS());
                m_dialogDev.dismiss();
            }
        });
        adapterDevSelect.notifyDataSetChanged();
        inputDialog.setView(viewDialog);

        m_dialogDev = inputDialog.create();
        m_dialogDev.show();

    }

    /**
     * The row count is fixed to the list size when the adapter is built, and getView inflates a
     * new row each time instead of reusing convertView.
     */
    public class AdapterAreaMultiSelect extends BaseAdapter {

        private LayoutInflater m_inflater = null;
        private int m_s32Size = 0;
        private List<ReqLocalAreaInfo.Area> m_listArea = null;

        AdapterAreaMultiSelect(Context context, List<ReqLocalAreaInfo.Area> listArea) {
            m_inflater = LayoutInflater.from(context);
            m_listArea = listArea;
            if (m_listArea != null) {
                m_s32Size += m_listArea.size();
            }

        }

        public void update() {
            m_s32Size = 1;
            if (m_listArea != null) {
                m_s32Size += m_listArea.size();
            }
        }

        @Override
        public int getCount() {
            return m_s32Size;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = m_inflater.inflate(R.layout.item_area_multi_select, null);
            ReqLocalAreaInfo.Area area = m_listArea.get(position);
            CheckBox cbArea = (CheckBox) convertView.findViewById(R.id.cb_area);
            int nState = area.getS();
            cbArea.setText(area.getN());
            if (nState == 0) {
                cbArea.setChecked(false);
            } else {
                cbArea.setChecked(true);
            }
            // The tag carries the row position so the listener can find its area. The listener is
            // attached after setChecked, so restoring the box does not write a flag.
            cbArea.setTag(position);
            cbArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int nPos = (Integer) buttonView.getTag();
                    ReqLocalAreaInfo.Area area = m_listArea.get(nPos);
                    if (isChecked) {
                        area.setS(1);
                    } else {
                        area.setS(0);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Like the area adapter: the count is fixed at construction, and each row is inflated fresh
     * and shows one device's name and id.
     */
    public class AdapterDevSelect extends BaseAdapter {

        private LayoutInflater m_inflater = null;
        private int m_s32Size = 0;
        private List<ReqLocalDevInfo.Dev> m_listDev = null;

        AdapterDevSelect(Context context, List<ReqLocalDevInfo.Dev> listDev) {
            m_inflater = LayoutInflater.from(context);
            m_listDev = listDev;
            if (m_listDev != null) {
                m_s32Size += m_listDev.size();
            }

        }

        public void update() {
            m_s32Size = 1;
            if (m_listDev != null) {
                m_s32Size += m_listDev.size();
            }
        }

        @Override
        public int getCount() {
            return m_s32Size;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = m_inflater.inflate(R.layout.item_label, null);
            ReqLocalDevInfo.Dev dev = m_listDev.get(position);
            TextView tvOption = (TextView) convertView.findViewById(R.id.tv_option);
            tvOption.setText(dev.getN() + "(" + dev.getI());

            return convertView;
        }
    }

    /**
     * Shows a SwitchView for the selected device's U and state bits. Each switch flips one bit of
     * the device's S, and both this view and the form's status view are redrawn from the new
     * value.
     */
    private void dialogSwitch() {
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(m_context);
        inputDialog.setTitle("");
        View viewDialog = LayoutInflater.from(m_context).inflate(R.layout.dialog_switch, null);
        m_svSwitch = (SwitchView) viewDialog.findViewById(R.id.sv_switch);
        m_svSwitch.setOnSwitchListener(new SwitchView.OnSwitchListener() {

            @Override
            public void onSwitch(int s32Id) {
                // toggle bit s32Id of the selected device's state
                int n = m_listDev.get(m_s32DevSelect).getS();
                // For example, with n = 5 (binary 101) and s32Id 2, the bit is 1, so the new value
                // is ~4 & 5 = 1. With s32Id 1 the bit is 0, so the new value is 2 | 5 = 7.
                int nValue = (n >> s32Id) & (0x01 & 0xff);
                if (nValue == 1) {
                    nValue = ~(0x0001 << s32Id) & n;
                } else {
                    nValue = (0x0001 << s32Id) | n;
                }
                m_listDev.get(m_s32DevSelect).setS(nValue);
                m_svStatus.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
                m_svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
            }
        });
        // The dialog opens showing the device's current bits, which for an opened item were copied
        // from its D.
        m_svSwitch.setData(m_listDev.get(m_s32DevSelect).getU(), m_listDev.get(m_s32DevSelect).getS());
        inputDialog.setView(viewDialog);

        AlertDialog dialog = inputDialog.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

}
