/*
 * Lets the user list, add and delete the key rules of one remote-control sub-device, sending JSON
 * requests through the NetManage singleton and handling the replies in one Handler. On start the
 * device list is requested, and its reply triggers the rule-list request, so device names are
 * loaded before the rules are drawn. Adding a rule takes a second round trip: picking a remote in
 * the add dialog requests that remote's keys, and the key spinner is filled from the reply. Add
 * and delete replies both end by asking for the rule list again, so the ListView always shows what
 * the device reports. The chosen remote and key live in shared fields, with -1 meaning no choice
 * yet.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrRuleAddInfo;
import com.bean.RspIrRuleDelInfo;
import com.bean.RspIrRuleLstInfo;
import com.bean.RspIrStyKeyLstInfo;
import com.bean.RspIrStyLstInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteSubRemoteKeyRuleActivity extends MaBaseFragmentActivity {
    /**
     * Handles every reply for this screen, choosing the branch by the numeric type of the first
     * Data entry; returning false leaves the message to no other handling here.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("handleMessage");
            switch (msg.what) {
                // Only message code 4661 is handled, and its obj is taken to be the raw JSON reply
                // string.
                case 4661: {
                    // The loading dialog is closed for any 4661 message, before the device id is
                    // checked, so a reply for another device also closes it.
                    if(m_loadingDialog.isShowing()) {
                        m_loadingDialog.cancel();
                    }
                    String rsp = (String) msg.obj;
                    try {
                        RspInfo info = JsonUtil.stringToClass(rsp, RspInfo.class);
                        LogUtil.d("rsp=" + info.getId());
                        // Replies whose top-level Id differs from the device this screen was
                        // opened for are ignored.
                        if (m_strDevId.equals(info.getId())) {
                            // Each reply is parsed first as the generic RspInfo only to read this
                            // type, then parsed again into the bean class that matches the branch.
                            long s64Type = info.getData().get(0).getType();

                            // Generic status reply: a status of 0 shows the success tip and any
                            // other value shows the failure tip.
                            if (s64Type == 2147483648L) {
                                RspDefInfo defInfo = JsonUtil.stringToClass(rsp, RspDefInfo.class);
                                RspDefInfo.DataBean bean = defInfo.getData().get(0);
                                if (bean.getRspDef().getStatus() == 0) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            } else if(s64Type == 2182086697L) {
                                // Rule-list reply: the list is rebuilt from scratch, so rules
                                // removed on the device disappear here too.
                                m_listKeyRule.clear();
                                RspIrRuleLstInfo irRuleLstInfo = JsonUtil.stringToClass(rsp,RspIrRuleLstInfo.class);
                                RspIrRuleLstInfo.DataBean dataBean = irRuleLstInfo.getData().get(0);
                                m_listKeyRule.addAll(dataBean.getRspIrRuleLst().getRules());
                                // Trailing null entry is shown as the "add rule" item
                                m_listKeyRule.add(null);
                                // Upper bound on the number of real rules, checked when the
                                // trailing add row is tapped.
                                m_s32MaxRule = dataBean.getIrRuleMax();
                                m_ruleAdapter.notifyDataSetChanged();
                            } else if (s64Type == 2182086672L) {
                                // Device-list reply: the remotes are stored for the add dialog's
                                // spinner and for turning a rule's number into a name in
                                // KeyAdapter.
                                m_listDev.clear();
                                RspIrStyLstInfo irStyLstInfo = JsonUtil.stringToClass(rsp,RspIrStyLstInfo.class);
                                RspIrStyLstInfo.DataBean irStyLstInfoData = irStyLstInfo.getData().get(0);
                                m_listDev.addAll(irStyLstInfoData.getRspIrStyLst().getDevs());
                                // Requesting the rules only after the devices arrive means the
                                // rule rows can already look up their remote names.
                                getSubDevKeyRuleList();
                            } else if (s64Type == 2182086675L) {
                                // Key-list reply for the remote picked in the add dialog; the
                                // previous key choice is cleared because it belonged to the old
                                // key list.
                                m_s32AddRuleSelectKey = -1;
                                m_listSelectDevKey.clear();
                                RspIrStyKeyLstInfo irStyKeyLstInfo = JsonUtil.stringToClass(rsp,RspIrStyKeyLstInfo.class);
                                RspIrStyKeyLstInfo.DataBean irStyKeyLstInfoData = irStyKeyLstInfo.getData().get(0);
                                m_listSelectDevKey.addAll(irStyKeyLstInfoData.getRspIrStyKeyLst().getKeys());
                                // The key spinner only exists once showAddKeyRuleDialog has run,
                                // so a key list that arrives before any add dialog was opened only
                                // updates the stored list.
                                if(m_spinnerRemoteKey != null) {
                                    // One slot more than the keys, because slot 0 is the
                                    // placeholder; with 3 keys the array has 4 entries and key i
                                    // goes to slot i+1.
                                    String [] strKeys = new String[m_listSelectDevKey.size()+1];
                                    strKeys[0] = "未选择";
                                    for (int s32Index = 0; s32Index < m_listSelectDevKey.size(); s32Index ++) {
                                        strKeys[s32Index+1] = m_listSelectDevKey.get(s32Index).getName();
                                    }
                                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyRuleActivity.this,
                                            android.R.layout.simple_spinner_item,strKeys);
                                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    m_spinnerRemoteKey.setAdapter(spinnerAdapter);
                                    m_spinnerRemoteKey.setSelection(0,false);
                                    m_spinnerRemoteKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // Spinner position p maps to key p-1, so position 2
                                            // selects the second key and stores its key code, not
                                            // its position; position 0 means no key.
                                            if (position > 0) {
                                                m_s32AddRuleSelectKey = m_listSelectDevKey.get(position-1).getKey();
                                            } else {
                                                m_s32AddRuleSelectKey = -1;
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                }
                            } else if (s64Type == 2182086695L) {
                                // Add-rule reply: the add dialog is closed only on success, so on
                                // failure the user keeps the entered choices and can retry.
                                RspIrRuleAddInfo irRuleAddInfo = JsonUtil.stringToClass(rsp,RspIrRuleAddInfo.class);
                                RspIrRuleAddInfo.DataBean irRuleAddInfoData = irRuleAddInfo.getData().get(0);
                                if (irRuleAddInfoData.getRspIrRuleAdd().isStatus()) {
                                    m_addKeyRuleDialog.dismiss();
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    // Reloads the rules so the new rule and the add row appear in
                                    // their current order.
                                    getSubDevKeyRuleList();
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            } else if (s64Type == 2182086699L) {
                                // Delete-rule reply: on success the rule list is requested again
                                // rather than removing the row locally.
                                RspIrRuleDelInfo irRuleDelInfo = JsonUtil.stringToClass(rsp,RspIrRuleDelInfo.class);
                                RspIrRuleDelInfo.DataBean irRuleDelInfoData = irRuleDelInfo.getData().get(0);
                                if (irRuleDelInfoData.getRspIrRuleDel().isStatus()) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    getSubDevKeyRuleList();
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }

                            } else {
                                LogUtil.d("s64Type" + s64Type);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
            return false;
        }
    });
    /**
     * Id of the device all requests go to, from the IT_DEV_ID extra, and the id each reply is
     * matched against.
     */
    private String m_strDevId;
    /**
     * Rules shown in the list, always followed by one null entry after a rule-list reply, so its
     * size is the rule count plus one.
     */
    private List<RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule> m_listKeyRule;
    private KeyAdapter m_ruleAdapter;
    private LoadingDialog m_loadingDialog;
    /**
     * Sub-device id sent as Id inside every request body.
     */
    private String m_strSubDevId;
    /**
     * Remotes of the sub-device; each one's index is what rules store as their number.
     */
    private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean> m_listDev;
    /**
     * Edit dialog opened by a long press, kept so the delete and cancel clicks can dismiss it.
     */
    private AlertDialog m_editKeyRuleDialog;
    /**
     * Add dialog, kept so the add-rule reply can close it on success.
     */
    private AlertDialog m_addKeyRuleDialog;
    /**
     * Keys of the remote currently picked in the add dialog, in the order the reply gave them.
     */
    private List<RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean> m_listSelectDevKey;
    /**
     * Index of the remote picked in the add dialog, or -1 when none is picked.
     */
    private int m_s32AddRuleSelectDev;
    /**
     * Key spinner of the most recent add dialog; null until that dialog has been shown once.
     */
    private Spinner m_spinnerRemoteKey;
    /**
     * Key code picked in the add dialog, or -1 when none is picked.
     */
    private int m_s32AddRuleSelectKey;
    /**
     * Rule limit from the last rule-list reply; 0 until that reply arrives.
     */
    private int m_s32MaxRule;
    /**
     * Sub-device type from the SUB_DEV_TYPE extra, 0 when absent, sent as Type when a rule is
     * added.
     */
    private int m_s32DevType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_rule);
        setBackButton();
        setTitle("规则");
        // The handler must be registered before the first request goes out so its reply is
        // delivered here.
        NetManage.getSingleton().registerHandler(m_handler);
        ListView lvKeyRules = (ListView) findViewById(R.id.lv_rules);
        m_loadingDialog = new LoadingDialog(this);
        m_listKeyRule = new ArrayList<>();
        m_listDev = new ArrayList<>();
        m_listSelectDevKey = new ArrayList<>();
        m_ruleAdapter = new KeyAdapter();
        lvKeyRules.setAdapter(m_ruleAdapter);
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
        m_s32DevType = intent.getIntExtra("SUB_DEV_TYPE",0);
        // Starts the chain devices, then rules, described in the handler branches.
        getSubDevList();
        lvKeyRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add row is the last position: with 3 rules plus the null entry the size is
                // 4, so only position 3 opens the add path.
                if (m_listKeyRule.size() == position+1) {
                    // Real rules are size minus one; with 3 rules and a limit of 3 the limit tip
                    // is shown instead of the dialog.
                    if ((m_listKeyRule.size()-1) >= m_s32MaxRule) {
                        ToastUtil.showTips("添加的规则已到达上限,请删除后再添加");
                    } else {
                        showAddKeyRuleDialog();
                    }

                }
            }
        });

        lvKeyRules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses on the add row are ignored, because its entry is null and has no
                // rule to edit.
                if (m_listKeyRule.size() != position+1) {
                    editKeyRuleDialog(m_listKeyRule.get(position));
                }
                // Returning true consumes the long press so the item click listener does not also
                // run.
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        // Registers the handler again on each resume.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds {"Id": device, "Data": [{"Type": ..., "CmdIrStyLst": {...}}]}; the add, key-list,
     * rule-list and delete requests use the same shape with their own type and inner object.
     */
    private void getSubDevList() {
        m_loadingDialog.show();
        try {
            JSONObject info = new JSONObject();
            info.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            dataObject.put("Type",34603024);
            JSONObject reqCmdIrStyLstInfoObj = new JSONObject();
            reqCmdIrStyLstInfoObj.put("Id",m_strSubDevId);
            reqCmdIrStyLstInfoObj.put("Type",255);
            dataObject.put("CmdIrStyLst",reqCmdIrStyLstInfoObj);
            jsonArray.put(dataObject);
            info.put("Data", jsonArray);
            // The JSON text is sent as bytes in the platform default charset.
            byte[] reqBytes = info.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the edit dialog for one rule; its only actions are delete and cancel, both routed to
     * m_onClickListener.
     */
    protected void editKeyRuleDialog(RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_remote_key_rule_edit, null);
        TextView tvDeleteRule = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_rule, m_onClickListener);
        // The rule rides on the delete view's tag so the shared click listener knows which rule to
        // delete.
        tvDeleteRule.setTag(rule);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editKeyRuleDialog = builder.create();
        m_editKeyRuleDialog.setView(view, 0, 0, 0, 0);
        m_editKeyRuleDialog.setCanceledOnTouchOutside(false);
        m_editKeyRuleDialog.show();
    }

    /**
     * Shared by the edit dialog's two views; both branches rely on m_editKeyRuleDialog having been
     * set by editKeyRuleDialog.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_delete_rule: {
                    m_editKeyRuleDialog.dismiss();
                    // The edit dialog is closed before the confirmation opens, so only one dialog
                    // is on screen.
                    RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule rule = (RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule)view.getTag();
                    showSureDeleteDialog(rule);
                    break;
                }

                case R.id.tv_cancel: {
                    m_editKeyRuleDialog.dismiss();
                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Builds the add dialog: a remote spinner, a key spinner filled later from the key-list reply,
     * and a delay field.
     */
    private void showAddKeyRuleDialog() {
        // Both choices start empty for each new dialog, so choices from an earlier dialog are
        // never sent.
        m_s32AddRuleSelectDev = -1;
        m_s32AddRuleSelectKey = -1;
        View view = View.inflate(this, R.layout.dialog_remote_key_rule_add, null);
        Spinner spinnerRemote = (Spinner) view.findViewById(R.id.spinner_remote);
        m_spinnerRemoteKey = (Spinner) view.findViewById(R.id.spinner_remote_key);
        EditText etTime = (EditText) view.findViewById(R.id.et_delay);
        // Slot 0 is the placeholder and remote i sits at slot i+1, matching the position-1 lookup
        // in the listener below.
        String [] strDevs = new String[m_listDev.size() + 1];
        strDevs[0] = "未选择";
        for (int s32Index = 0; s32Index < m_listDev.size(); s32Index ++) {
            strDevs[s32Index + 1] = m_listDev.get(s32Index).getName();
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,strDevs);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRemote.setAdapter(spinnerAdapter);
        // Passing false as the animate flag only moves the selection to the placeholder; the
        // listener is attached afterwards.
        spinnerRemote.setSelection(0,false);
        spinnerRemote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Choosing the same remote again does nothing, so its key list is not
                    // requested twice.
                    if (m_s32AddRuleSelectDev != m_listDev.get(position-1).getIndex()) {
                        m_s32AddRuleSelectDev = m_listDev.get(position-1).getIndex();
                        // A new remote invalidates the old key; the key spinner falls back to the
                        // placeholder until the key-list reply replaces it.
                        m_s32AddRuleSelectKey = -1;
                        String [] strRemoteKeys = {"未选择"};
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyRuleActivity.this,
                                android.R.layout.simple_spinner_item,strRemoteKeys);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        m_spinnerRemoteKey.setAdapter(spinnerAdapter);
                        getSubDevKeyList();
                    }

                } else {
                    // Going back to the placeholder clears the remote and empties the key spinner;
                    // m_s32AddRuleSelectKey keeps its value here.
                    m_s32AddRuleSelectDev = -1;
                    String [] strRemoteKeys = {"未选择"};
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(MaSmartRemoteSubRemoteKeyRuleActivity.this,
                            android.R.layout.simple_spinner_item,strRemoteKeys);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_spinnerRemoteKey.setAdapter(spinnerAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The key spinner starts with only the placeholder, because no remote is chosen yet.
        String [] strRemoteKeys = {"未选择"};
        ArrayAdapter<String> spinnerRemoteKeyAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,strRemoteKeys);
        spinnerRemoteKeyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinnerRemoteKey.setAdapter(spinnerRemoteKeyAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The positive button gets a null listener here and its real listener after show(),
        // because getButton returns the button only once the dialog is shown.
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        m_addKeyRuleDialog = builder.create();
        m_addKeyRuleDialog.setCanceledOnTouchOutside(false);
        m_addKeyRuleDialog.show();
        // Own click listener so the dialog stays open when the input is incomplete
        Button btnAddKeyRule = m_addKeyRuleDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnAddKeyRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Checks run in order remote, key, delay, and each failure shows a tip and returns
               // with the dialog still open.
               if (m_s32AddRuleSelectDev == -1) {
                   ToastUtil.showTips("请选择遥控器,假如为空,请先添加");
                   return;
               }
               if (m_s32AddRuleSelectKey == -1) {
                   ToastUtil.showTips("请选择遥控器按键,假如为空,请先添加");
                   return;
               }
               String strTime = etTime.getText().toString().trim();
               if (TextUtils.isEmpty(strTime)) {
                   ToastUtil.showTips("请输入控制延时时间");
                   return;
               }
               int s32Time;
               try {
                   // Any integer text passes, including a signed value such as -5; text too large
                   // for an int, such as 99999999999, throws and shows the delay tip again.
                   s32Time = Integer.parseInt(strTime);
               } catch (NumberFormatException e) {
                   ToastUtil.showTips("请输入控制延时时间");
                   return;
               }
               addKeyRule(s32Time);
            }
        });
    }

    /**
     * Requests the keys of the remote picked in the add dialog; its reply fills m_listSelectDevKey
     * and the key spinner.
     */
    private void getSubDevKeyList() {
        m_loadingDialog.show();
        try {
            JSONObject info = new JSONObject();
            info.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            dataObject.put("Type",34603027);
            JSONObject reqCmdIrStyKeyLstInfoBean = new JSONObject();
            reqCmdIrStyKeyLstInfoBean.put("Id",m_strSubDevId);
            // The remote index picked in the add dialog, which showAddKeyRuleDialog sets before
            // calling this method.
            reqCmdIrStyKeyLstInfoBean.put("Index",m_s32AddRuleSelectDev);
            dataObject.put("CmdIrStyKeyLst",reqCmdIrStyKeyLstInfoBean);
            jsonArray.put(dataObject);
            info.put("Data", jsonArray);
            byte[] reqBytes = info.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new rule with the remote index, the key code, the valid flag set to 1 and the
     * parsed delay.
     */
    private void addKeyRule(int s32Time) {
        m_loadingDialog.show();
        try {
            JSONObject info = new JSONObject();
            info.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            dataObject.put("Type",34603047);
            JSONObject reqCmdIrRuleAddInfoBean = new JSONObject();
            reqCmdIrRuleAddInfoBean.put("Id",m_strSubDevId);
            // The sub-device type read from the intent, not the remote's own type.
            reqCmdIrRuleAddInfoBean.put("Type",m_s32DevType);
            reqCmdIrRuleAddInfoBean.put("Number",m_s32AddRuleSelectDev);
            reqCmdIrRuleAddInfoBean.put("Key",m_s32AddRuleSelectKey);
            reqCmdIrRuleAddInfoBean.put("Valid",1);
            reqCmdIrRuleAddInfoBean.put("Sec",s32Time);
            // the key code is not its list position: the name is looked up by key code
            String strName = "";
            // The loop has no break, so if two keys share the code the name of the last one is
            // sent.
            for (RspIrStyKeyLstInfo.DataBean.RspIrStyKeyLstBean.KeyBean keyBean : m_listSelectDevKey) {
                if (keyBean.getKey() == m_s32AddRuleSelectKey) {
                    strName = keyBean.getName();
                }
            }
            reqCmdIrRuleAddInfoBean.put("Name",strName);
            dataObject.put("CmdIrRuleAdd",reqCmdIrRuleAddInfoBean);
            jsonArray.put(dataObject);
            info.put("Data", jsonArray);
            byte[] reqBytes = info.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the rule list; its reply rebuilds m_listKeyRule and updates the limit.
     */
    private  void getSubDevKeyRuleList() {
        m_loadingDialog.show();
        try {
            JSONObject info = new JSONObject();
            info.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            dataObject.put("Type",34603049);
            JSONObject reqCmdIrRuleLstInfoBean = new JSONObject();
            reqCmdIrRuleLstInfoBean.put("Id",m_strSubDevId);
            // The same Index value, 255, is sent on every rule-list request.
            reqCmdIrRuleLstInfoBean.put("Index",255);
            dataObject.put("CmdIrRuleLst",reqCmdIrRuleLstInfoBean);
            jsonArray.put(dataObject);
            info.put("Data", jsonArray);
            byte[] reqBytes = info.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation step before deletion; the rule is final so the button callback can read its
     * index.
     */
    private void showSureDeleteDialog(final RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage("是否要删除:"+rule.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The rule's own index from the device, not its position in the list, identifies
                // it in the delete request.
                deleteKeyRule(rule.getIndex());
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Deletes one rule by its device index; the reply then triggers a rule-list reload.
     */
    private void deleteKeyRule(int index) {
        m_loadingDialog.show();
        try {
            JSONObject info = new JSONObject();
            info.put("Id", m_strDevId);
            JSONArray jsonArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            dataObject.put("Type",34603051);
            JSONObject reqCmdIrRuleDelInfoBean = new JSONObject();
            reqCmdIrRuleDelInfoBean.put("Id",m_strSubDevId);
            reqCmdIrRuleDelInfoBean.put("Index",index);
            dataObject.put("CmdIrRuleDel",reqCmdIrRuleDelInfoBean);
            jsonArray.put(dataObject);
            info.put("Data", jsonArray);
            byte[] reqBytes = info.toString().getBytes();
            NetManage.getSingleton().reqJson(reqBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws m_listKeyRule, showing the trailing null entry as the add row.
     */
    class KeyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Includes the trailing null entry, so the add row is counted as an item.
            return m_listKeyRule.size();
        }

        @Override
        public RspIrRuleLstInfo.DataBean.RspIrRuleLstBean.Rule getItem(int position) {

            // Returns null for the add row.
            return m_listKeyRule.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; convertView is not used.
            View view = View.inflate(MaSmartRemoteSubRemoteKeyRuleActivity.this,
                    R.layout.item_ma_remotel_key_rule, null);
            // Every row but the last is a rule; the last is the add row, whose item is null.
            if (m_listKeyRule.size() != position+1) {
                TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
                TextView tvType = (TextView) view.findViewById(R.id.tv_type);
                TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
                TextView tvKey = (TextView) view.findViewById(R.id.tv_key);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvIndex.setText(""+getItem(position).getIndex());
                // Type 0 gets the first fixed label and every other value gets the second.
                if (getItem(position).getType() == 0) {
                    tvType.setText("学习型");
                } else {
                    tvType.setText("云码型");
                }
                // The remote name is found by matching its index to the rule's number; with no
                // match the text stays as the layout defines it.
                for (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean bean:m_listDev) {
                    if (bean.getIndex() == getItem(position).getNumber()) {
                        tvNum.setText(bean.getName());
                        break;
                    }
                }

                tvKey.setText(getItem(position).getName());
                tvTime.setText(""+getItem(position).getSec());
            } else {
                // The add row hides the rule fields and shows only the add icon.
                LinearLayout llRle = (LinearLayout) view.findViewById(R.id.ll_rule);
                ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_icon);
                llRle.setVisibility(View.GONE);
                ivAdd.setImageResource(R.drawable.all_add_smart_remote);
            }
            return view;
        }
    }
}
