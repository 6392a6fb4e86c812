/*
 * Lets the signed-in user change their account password on the server. onCreate registers
 * m_handler with NetManage and sends a GetAccountInfo request. The reply fills hmUserInfo and the
 * decoded current password m_strReqOldPass. Pressing commit runs verifyInput, which calls
 * regChangePass only after its local checks pass and the account record has arrived. regChangePass
 * sends ModifyAccountInfo, resending the fetched fields with the new password. When that reply
 * reports success, saveAccount rewrites the stored login entry and password, and the screen
 * closes.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Description:修改密码
 */
public class MaChangePasswordActivity extends MaBaseActivity {
    private EditText m_etOldPassword, m_etNewPassword, m_etAgainNewPassword;
    /**
     * Holds the first Ln record of the GetAccountInfo reply, keyed by field name. It stays null
     * until that reply succeeds, and verifyInput will not submit while it is null.
     */
    private HashMap<String, Object> hmUserInfo;
    private LoadingDialog m_dialogWait;
    /**
     * Holds the current password, read from the fetched record's Psw field after
     * XmlDevice.getStrValue. It is null until the reply arrives, so until then any typed old
     * password fails the comparison in verifyInput.
     */
    private String m_strReqOldPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_change_password);
        setBackButton();
        setTitle(R.string.forget_change_password);

        initView();
        // m_dialogWait must exist before any reply reaches m_handler, which dismisses it in the
        // ModifyAccountInfo branch, and onDestroy reads it without a null check.
        m_dialogWait = new LoadingDialog(this);
        NetManage.getSingleton().registerHandler(m_handler);
        // This request goes out after m_handler is registered; its reply is handled in the
        // GetAccountInfo branch of m_handler.
        getUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers m_handler again each time the activity returns to the foreground, not only at
        // creation.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    private void initView() {
        m_etOldPassword = (EditText) findViewById(R.id.et_old_password);
        m_etNewPassword = (EditText) findViewById(R.id.et_new_password);
        m_etAgainNewPassword = (EditText) findViewById(R.id.et_again_password);
        ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_commit) {
                verifyInput();
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The signed-in account fills both ReqAccount and AccountId. Every value is wrapped with
        // an XmlDevice setter before being packed under the Pat/GetAccountInfo labels.
        map.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("IsOnlyTotal", XmlDevice.setS32Value(0));
        map.put("ReqType", XmlDevice.setS32Value(5));
        map.put("AccountId", XmlDevice.setStrValue(MaApplication.getAccount()));
        byte[] data = XmlDevice.setSimplePara("Pat", "GetAccountInfo", map, R.array.GetAccountInfo);
        NetManage.getSingleton().reqTap(data, 14);
    }

    @SuppressWarnings("unchecked")
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only message code 4660 is acted on, and the last entry of the reply's label path
            // names the request it answers. Returning false lets Handler's own handleMessage run
            // as well, as Handler.Callback defines.
            switch (message.what) {
                case 4660:
                    StructDocument info = (StructDocument) message.obj;
                    Document document = info.getDocument();
                    String[] labels = info.getArrayLabels();
                    String strLastLabel = labels[labels.length - 1];
                    if ("GetAccountInfo".equals(strLastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            // Only the first record is used. An empty or missing Ln list shows the
                            // failure tip and leaves hmUserInfo and m_strReqOldPass as they were.
                            // A GetAccountInfo reply that reports failure shows nothing at all.
                            List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) XmlDevice.parseLnList(document, labels).get("Ln");
                            if (list != null && list.size() > 0) {
                                hmUserInfo = list.get(0);
                                m_strReqOldPass = (String) hmUserInfo.get("Psw");
                                m_strReqOldPass = XmlDevice.getStrValue(m_strReqOldPass);
                            } else {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                    } else if ("ModifyAccountInfo".equals(strLastLabel)) {
                        // The wait dialog closes on any ModifyAccountInfo reply, success or not,
                        // before the outcome is shown.
                        m_dialogWait.dismiss();
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            // Local credentials are updated before finish(), while the EditText
                            // fields still hold the old and new passwords that saveAccount reads.
                            saveAccount();
                            MaChangePasswordActivity.this.finish();
                            ToastUtil.showTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 修改账户密码
     */
    private void regChangePass() {
        m_dialogWait.show();
        HashMap<String, String> map = new HashMap<String, String>();
        // Every field except ReqAccount, Psw, Mode and IdentityId is copied from hmUserInfo as
        // received, without setStrValue. The request therefore resends the fetched record with
        // only the password replaced. This needs a non-null hmUserInfo, which verifyInput checks
        // first.
        map.put("AccountType", (String) (hmUserInfo.get("AccountType")));
        map.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
        map.put("AccountId", (String) (hmUserInfo.get("AccountId")));
        map.put("Alias", (String) (hmUserInfo.get("Alias")));
        map.put("Psw", XmlDevice.setStrValue(m_etNewPassword.getText().toString()));
        map.put("AreaId", (String) (hmUserInfo.get("AreaId")));
        map.put("Email", (String) (hmUserInfo.get("Email")));
        map.put("StartTime", (String) (hmUserInfo.get("StartTime")));
        map.put("EndTime", (String) (hmUserInfo.get("EndTime")));
        map.put("LinkMan1", (String) (hmUserInfo.get("LinkMan1")));
        map.put("LinkMan2", (String) (hmUserInfo.get("LinkMan2")));
        map.put("LinkMan1Tel", (String) (hmUserInfo.get("LinkMan1Tel")));
        map.put("LinkMan2Tel", (String) (hmUserInfo.get("LinkMan2Tel")));
        map.put("LinkMan1Mobile", (String) (hmUserInfo.get("LinkMan1Mobile")));
        map.put("LinkMan2Mobile", (String) (hmUserInfo.get("LinkMan2Mobile")));
        map.put("LinkMan1Addr", (String) (hmUserInfo.get("LinkMan1Addr")));
        map.put("LinkMan2Addr", (String) (hmUserInfo.get("LinkMan2Addr")));
        map.put("Remarks", (String) (hmUserInfo.get("Remarks")));
        map.put("Mode", XmlDevice.setS32Value(1));
        map.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        byte[] data = XmlDevice.setSimplePara("Pat", "ModifyAccountInfo", map, R.array.ModifyAccountInfo);
        NetManage.getSingleton().reqTap(data, 243);
    }

    /**
     * The checks run in order and stop at the first failure: an empty field, an old password that
     * differs from m_strReqOldPass, a new password equal to the old one, a confirmation that
     * differs from the new one, then an account record not yet loaded. For example, old 123, new
     * 456 and confirmation 456, with m_strReqOldPass 123 and hmUserInfo set, reaches
     * regChangePass.
     */
    protected void verifyInput() {
        String strOldPassword = m_etOldPassword.getText().toString();
        String strNewPassword = m_etNewPassword.getText().toString();
        String strAgainNewPassword = m_etAgainNewPassword.getText().toString();
        //判空
        if (TextUtils.isEmpty(strOldPassword) || TextUtils.isEmpty(strNewPassword) || TextUtils
                .isEmpty(strAgainNewPassword)) {
            ToastUtil.showTips(R.string.register_null_hint);
        } else if (!strOldPassword.equals(m_strReqOldPass)) {
            ToastUtil.showTips(R.string.setting_title_gesture_err);
        } else if (strOldPassword.equals(strNewPassword)) {
            ToastUtil.showTips(R.string.change_password_password_same);
        } else if (!strNewPassword.equals(strAgainNewPassword)) {
            ToastUtil.showTips(R.string.register_not_equal_hint);
        } else if (hmUserInfo != null) {
            regChangePass();
        } else {
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    }

    /**
     * Stored login entries take the form account/password/customId. With account acc1, old
     * password 123, new password 456 and custom id 2, the entry acc1/123/2 is removed and
     * acc1/456/2 is added. A null stored set starts out empty, and removing an absent entry
     * changes nothing.
     */
    private void saveAccount() {
        String strAccount, lastLoginAccountInfoTemp, lastLoginAccountInfoNew;
        strAccount = MaApplication.getAccount();
        String strPassTemp = m_etOldPassword.getText().toString();
        String strPass = m_etNewPassword.getText().toString();
        int loginCustomId = SharedPreferencesUtil.getLoginCustomId();

        lastLoginAccountInfoTemp = strAccount + "/" + strPassTemp + "/" + loginCustomId;
        lastLoginAccountInfoNew = strAccount + "/" + strPass + "/" + loginCustomId;
        Set<String> set = SharedPreferencesUtil.getAccountSetInfo();

        if (set == null) {
            set = new HashSet<>();
        }
        // An account saved without its password (remember-password off at login) stays so
        if (set.contains(strAccount + "//" + loginCustomId)) {
            // In that case the passwordless entry is added again, and a set keeps it only once, so
            // only the saved password below changes.
            lastLoginAccountInfoNew = strAccount + "//" + loginCustomId;
        }
        set.remove(lastLoginAccountInfoTemp);
        set.add(lastLoginAccountInfoNew);
        SharedPreferencesUtil.saveAccountSetInfo(set);

        //保存新密码
        SharedPreferencesUtil.savePassword(strPass);
    }

    @Override
    protected void onDestroy() {
        // Closes a wait dialog that is still showing, for example when the user leaves before the
        // ModifyAccountInfo reply, so its window is not left on a destroyed activity.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
}
