/*
 * Shows the on/off rules of one sub-device under a device, and lets the user add and delete them
 * by sending JSON requests through the NetManage singleton. Replies arrive in m_handler, which
 * ignores other device ids and dispatches on the reply's type. Once loaded, the rule list shared
 * by the adapter and the click listeners ends with a null entry that is drawn as the "add" row.
 * Add and delete go through dialogs, and a successful reply triggers a fresh list request instead
 * of editing the list locally.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspOnfRuleAddInfo;
import com.bean.RspOnfRuleDelInfo;
import com.bean.RspOnfRuleLstInfo;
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

public class MaSmartRemoteSubSwitchRuleActivity extends MaBaseFragmentActivity {

    /**
     * Shown before each request and cancelled when the next reply message arrives, whatever its
     * device id or type.
     */
    private LoadingDialog m_loadingDialog;
    /**
     * Device id and sub-device id from the launching intent; the device id goes at the top level
     * of each request and the sub-device id inside each command object.
     */
    private String m_strDevId, m_strSubDevId;
    /**
     * Rules from the last list reply followed by one trailing null, so size() - 1 is the real rule
     * count and the last position is the add row.
     */
    private List<RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule> m_listSwitchRule;
    private SwitchAdapter m_ruleAdapter;
    /**
     * Each dialog field holds the most recently created instance, so the click handlers dismiss
     * the one currently on screen.
     */
    private AlertDialog m_editSwitchRuleDialog;
    private AlertDialog m_addSwitchRuleDialog;

    /**
     * Spinner choices for the add dialog, where -1 means nothing chosen; the control value is
     * already mapped to the 0/1 sent as OnOff.
     */
    private int m_s32AddRuleSelectSwitch;
    private int m_s32AddRuleSelectCtrl;
    /**
     * Limit from the list reply; it stays 0 until the first reply, but the list is empty until
     * then, so the add row cannot be clicked before it is set.
     */
    private int m_s32MaxRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_remote_key_rule);
        setBackButton();
        setTitle("规则");
        // m_handler is a field initializer, so it already exists here even though it is declared
        // below onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        ListView lv_rules = (ListView) findViewById(R.id.lv_rules);
        m_loadingDialog = new LoadingDialog(this);
        m_listSwitchRule = new ArrayList<>();
        m_ruleAdapter = new SwitchAdapter();
        lv_rules.setAdapter(m_ruleAdapter);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");

        lv_rules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the trailing add row reacts to a tap. With a limit of 4 and four rules, the
                // size is 5, and 5 - 1 >= 4 shows the limit toast instead of the dialog.
                if (m_listSwitchRule.size() == position + 1) {
                    if (m_listSwitchRule.size() - 1 >= m_s32MaxRule) {
                        ToastUtil.showTips("添加的规则已到达上限,请删除后再添加");
                    } else {
                        showAddSwitchRuleDialog();
                    }
                }
            }
        });

        lv_rules.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The add row is skipped. Returning true consumes the long press so it is not also
                // delivered as a tap.
                if (m_listSwitchRule.size() != position + 1) {
                    editSwitchRuleDialog(m_listSwitchRule.get(position));
                }
                return true;
            }
        });

        // Runs after the ids are read from the intent, because the request embeds both.
        getSwitchRuleList();
    }

    @Override
    protected void onResume() {
        // Registers again on resume so replies keep reaching this screen after another screen has
        // registered its own handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 获取规则列表
     */
    private void getSwitchRuleList() {
        // Builds {"Id": device, "Data": [{"Type": ..., "CmdOnfRuleLst": {"Id": sub-device,
        // "Index": 255}}]}. The reply is recognised in m_handler by its own type constant.
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray arr = new JSONArray();

            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 34734084);
            JSONObject jsonOnfRuleLst = new JSONObject();
            jsonOnfRuleLst.put("Id", m_strSubDevId);
            jsonOnfRuleLst.put("Index", 255);
            jsonData.put("CmdOnfRuleLst", jsonOnfRuleLst);
            arr.put(jsonData);
            obj.put("Data", arr);
            // String.getBytes() with no argument encodes with the platform default charset.
            byte[] ps8MsgPkt = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(ps8MsgPkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 编辑/删除规则
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The rule comes from the tag set in editSwitchRuleDialog. The edit dialog is
                // closed before the confirmation dialog opens.
                case R.id.tv_delete_rule:
                    m_editSwitchRuleDialog.dismiss();
                    RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule = (RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule) v.getTag();
                    showSureDeleteDialog(rule);
                    break;
                case R.id.tv_cancel:
                    m_editSwitchRuleDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Offers delete or cancel for one rule; the rule travels to the delete button through its view
     * tag.
     */
    protected void editSwitchRuleDialog(RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View editView = View.inflate(this, R.layout.dialog_remote_key_rule_edit, null);
        TextView tv_delete = (TextView) ViewUtil.setViewListener(editView, R.id.tv_delete_rule, m_onClickListener);
        tv_delete.setTag(rule);
        ViewUtil.setViewListener(editView, R.id.tv_cancel, m_onClickListener);
        m_editSwitchRuleDialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog frame.
        m_editSwitchRuleDialog.setView(editView, 0, 0, 0, 0);
        m_editSwitchRuleDialog.setCanceledOnTouchOutside(false);
        m_editSwitchRuleDialog.show();
    }

    /**
     * 添加规则弹框
     */
    private void showAddSwitchRuleDialog() {
        // Reset on every opening so choices from an earlier dialog do not carry over.
        m_s32AddRuleSelectSwitch = -1;
        m_s32AddRuleSelectCtrl = -1;
        View addView = View.inflate(this, R.layout.dialog_remote_switch_rule_add, null);
        final EditText et_delay = (EditText) addView.findViewById(R.id.et_delay);

        final Spinner spinner_switch = (Spinner) addView.findViewById(R.id.spinner_switch);
        String[] kaiguanNum = new String[]{"未选择", "开关1"};
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kaiguanNum);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        spinner_switch.setAdapter(adapter);
        // Passing false selects "not selected" without animation. If the spinner later reports
        // position 0, the listener maps it back to -1.
        spinner_switch.setSelection(0, false);
        spinner_switch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The only entry offered is "Switch 1" at position 1, so a chosen switch is
                    // stored as 1.
                    m_s32AddRuleSelectSwitch = position;
                } else {
                    m_s32AddRuleSelectSwitch = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner spinner_switch_ctrl = (Spinner) addView.findViewById(R.id.spinner_switch_ctrl);
        String[] kaiguanCtrl = new String[]{"未选择", "关", "开"};
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter_switch_ctrl = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kaiguanCtrl);
        //设置下拉列表的风格
        adapter_switch_ctrl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        spinner_switch_ctrl.setAdapter(adapter_switch_ctrl);
        spinner_switch_ctrl.setSelection(0, false);
        spinner_switch_ctrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Position 1 ("off") becomes 0 and position 2 ("on") becomes 1, which matches
                    // the adapter showing "on" when getOnOff() == 1.
                    m_s32AddRuleSelectCtrl = position - 1;
                } else {
                    m_s32AddRuleSelectCtrl = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(addView);
        // The positive button gets a null listener here; its real handler is attached after
        // show().
        builder.setPositiveButton(R.string.all_sure, null);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        m_addSwitchRuleDialog = builder.create();
        m_addSwitchRuleDialog.setCanceledOnTouchOutside(false);
        m_addSwitchRuleDialog.show();

        // getButton only returns the button once the dialog is shown. A listener set here replaces
        // the default one that would auto-dismiss, so the dialog stays open on a validation error
        // and is closed only by a successful add reply.
        m_addSwitchRuleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_s32AddRuleSelectSwitch == -1) {
                    ToastUtil.showTips("请选择开关");
                } else {
                    if (m_s32AddRuleSelectCtrl == -1) {
                        ToastUtil.showTips("请选择开关操作类型");
                    } else {
                        String strDelay = et_delay.getText().toString().trim();
                        if (TextUtils.isEmpty(strDelay)) {
                            ToastUtil.showTips("请输入控制延时时间");
                        } else {
                            // parseInt accepts only decimal text within int range.
                            addSwitchRule(Integer.parseInt(strDelay));
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加规则
     */
    private void addSwitchRule(int delaySencond) {
        // Sends the chosen OnOff and delay with Valid fixed at 1 and Name fixed to the switch
        // label offered in the spinner. The chosen switch position itself is not part of the
        // request.
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray arr = new JSONArray();

            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 34734082);
            JSONObject jsonOnfRuleAdd = new JSONObject();
            jsonOnfRuleAdd.put("Id", m_strSubDevId);
            jsonOnfRuleAdd.put("OnOff", m_s32AddRuleSelectCtrl);
            jsonOnfRuleAdd.put("Valid", 1);
            jsonOnfRuleAdd.put("Sec", delaySencond);
            jsonOnfRuleAdd.put("Name", "开关1");
            jsonData.put("CmdOnfRuleAdd", jsonOnfRuleAdd);
            arr.put(jsonData);
            obj.put("Data", arr);

            byte[] ps8MsgPkt = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(ps8MsgPkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示删除提示弹框
     *
     * @param rule
     */
    private void showSureDeleteDialog(final RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule rule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        // The message reads "Delete?:" followed by the rule's name.
        builder.setMessage("是否要删除:" + rule.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the rule's own index from the device, not its position in the list.
                deleteSwitchRule(rule.getIndex());
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 删除规则
     *
     * @param index
     */
    private void deleteSwitchRule(int index) {
        // Same envelope as the list request, with a delete command naming the sub-device and the
        // rule index. Success triggers a full list refresh in m_handler.
        m_loadingDialog.show();
        try {
            JSONObject obj = new JSONObject();
            obj.put("Id", m_strDevId);
            JSONArray arr = new JSONArray();

            JSONObject jsonData = new JSONObject();
            jsonData.put("Type", 34734086);
            JSONObject jsonOnfRuleDel = new JSONObject();
            jsonOnfRuleDel.put("Id", m_strSubDevId);
            jsonOnfRuleDel.put("Index", index);
            jsonData.put("CmdOnfRuleDel", jsonOnfRuleDel);
            arr.put(jsonData);
            obj.put("Data", arr);

            byte[] ps8MsgPkt = obj.toString().getBytes();
            NetManage.getSingleton().reqJson(ps8MsgPkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders m_listSwitchRule. The last position is always drawn as the add row, and every other
     * position as a rule.
     */
    class SwitchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the trailing null, so a loaded list with no rules still shows one add row.
            return m_listSwitchRule.size();
        }

        @Override
        public RspOnfRuleLstInfo.DataBean.RspOnfRuleLstBean.Rule getItem(int position) {
            // Returns null for the add row, which getView never reads through getItem.
            return m_listSwitchRule.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View item = View.inflate(MaSmartRemoteSubSwitchRuleActivity.this, R.layout.item_ma_remotel_switch_rule, null);
            if (m_listSwitchRule.size() == position + 1) {
                LinearLayout ll_rule = (LinearLayout) item.findViewById(R.id.ll_rule);
                ImageView iv_add = (ImageView) item.findViewById(R.id.iv_icon);
                // Hides the rule text block and shows the add icon in its place.
                ll_rule.setVisibility(View.GONE);
                iv_add.setImageResource(R.drawable.all_add_smart_remote);
            } else {
                TextView tv_index = (TextView) item.findViewById(R.id.tv_index);
                TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                TextView tv_ctrl = (TextView) item.findViewById(R.id.tv_ctrl);
                TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
                tv_index.setText("" + getItem(position).getIndex());
                tv_name.setText(getItem(position).getName());
                // Any OnOff other than 1 is shown as "off".
                if (getItem(position).getOnOff() == 1) {
                    tv_ctrl.setText("开");
                } else {
                    tv_ctrl.setText("关");
                }
                tv_time.setText("" + getItem(position).getSec());
            }
            return item;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("handleMessage");
            switch (msg.what) {
                // Only this message id is handled; any other message falls through and returns
                // false.
                case 4661:
                    // Cancelled before parsing, so a malformed or unrelated reply still clears the
                    // spinner.
                    if (m_loadingDialog.isShowing()) {
                        m_loadingDialog.cancel();
                    }
                    String strMsg = (String) msg.obj;
                    try {
                        // The first parse only reads the id and the type of the first Data
                        // element. The same string is then parsed again into the class for that
                        // type.
                        RspInfo rspInfo = JsonUtil.stringToClass(strMsg, RspInfo.class);
                        LogUtil.d("rsp=" + rspInfo.getId());
                        // Replies for other devices are ignored after the loading dialog has
                        // already been cancelled.
                        if (m_strDevId.equals(rspInfo.getId())) {
                            // Only Data[0] is examined. An empty Data array throws, and the catch
                            // below absorbs it.
                            long s64Type = rspInfo.getData().get(0).getType();
                            if (s64Type == 2147483648L) {
                                RspDefInfo def = JsonUtil.stringToClass(strMsg, RspDefInfo.class);
                                // For this generic reply, status 0 counts as success and any other
                                // value as failure.
                                if (def.getData().get(0).getRspDef().getStatus() == 0) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            } else if (s64Type == 2182217732L) {//获取规则列表
                                // The old list is cleared before parsing, so if parsing throws the
                                // screen redraws with no rows, not even the add row.
                                m_listSwitchRule.clear();
                                RspOnfRuleLstInfo ruleLstInfo = JsonUtil.stringToClass(strMsg, RspOnfRuleLstInfo.class);
                                RspOnfRuleLstInfo.DataBean data = ruleLstInfo.getData().get(0);
                                m_listSwitchRule.addAll(data.getRspOnfRuleLst().getRules());
                                // Re-appends the sentinel that the adapter and the click listeners
                                // treat as the add row.
                                m_listSwitchRule.add(null);
                                m_s32MaxRule = data.getOnOffRuleMax();
                                m_ruleAdapter.notifyDataSetChanged();
                            } else if (s64Type == 2182217730L) {//添加规则
                                RspOnfRuleAddInfo ruleAddInfo = JsonUtil.stringToClass(strMsg, RspOnfRuleAddInfo.class);
                                RspOnfRuleAddInfo.DataBean data = ruleAddInfo.getData().get(0);
                                if (data.getRspOnfRuleAdd().isStatus()) {
                                    // The add dialog is closed only here, after the device
                                    // confirms; a failure keeps it open so the user can retry.
                                    m_addSwitchRuleDialog.dismiss();
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    // A new list request, rather than a local insert, picks up the
                                    // index the device assigned to the rule.
                                    getSwitchRuleList();
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                            } else if (s64Type == 2182217734L) {//删除规则
                                RspOnfRuleDelInfo ruleDelInfo = JsonUtil.stringToClass(strMsg, RspOnfRuleDelInfo.class);
                                RspOnfRuleDelInfo.DataBean data = ruleDelInfo.getData().get(0);
                                if (data.getRspOnfRuleDel().isStatus()) {
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                    // A refresh, rather than a local removal, keeps indexes and
                                    // the add row consistent with the device.
                                    getSwitchRuleList();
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
            // Returning false also lets Handler.handleMessage run, which does nothing for this
            // plain Handler.
            return false;
        }
    });
}
