/*
 * Email registration screen that checks the entered address and password, asks AppServerManager
 * for server info, and sends GetSecurityCode when an ACTION_UPDATE_SERVER_INFO broadcast reports
 * success. If the broadcast reports failure and the address is not set by hand, a saved login
 * server string supplies the registration and push address and port before sending. The reply
 * comes through NetOtManage to m_handler, which chooses between a toast, saving the credentials
 * with a confirmation dialog, or saving and closing. regSecurityCode and registerSuccess read the
 * text fields when they run, not when the button is pressed.
 */
package com.activity.wpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.seldeto.manage.NetOtManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * @Description  邮箱注册
 */
public class WpRegisterEmailActivity extends Activity {
    private EditText m_etEmail;
    private EditText m_etPassword;
    /**
     * Shown after a valid tap and dismissed by a GetSecurityCode reply, by the server-info failure
     * path, or in onDestroy.
     */
    private LoadingDialog m_dialogWait;
    /**
     * Its target server is set from preferences in regSecurityCode each time a request is sent.
     */
    private NetOtManage m_netOtManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        // From API 23 the layout draws under a transparent status bar; the title bar is also made
        // transparent at the end of onCreate to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            /* 布局延伸到状态栏 */
            int option = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // ADJUST_PAN moves the window when the keyboard opens instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_wp_register_email);
        setBackButton();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.register_register);
        initView();
        // Created before the receiver is registered, because the receiver uses the dialog directly
        // and NetOtManage through regSecurityCode.
        m_dialogWait = new LoadingDialog(this);
        m_netOtManage = new NetOtManage();
        registerServerInfoBroadcastReceiver();
        findViewById(R.id.ll_title_bar).setBackgroundResource(R.color.transparent);
    }

    /**
     * 设置关闭返回按钮
     */
    private void setBackButton() {
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        m_etEmail = (EditText) findViewById(R.id.et_email);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        /* 密码强制使用于账号相同的字体，保证字体一致性 */
        m_etPassword.setTypeface(m_etEmail.getTypeface());
        ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
    }

    /**
     * 注册服务器信息广播接收
     */
    private void registerServerInfoBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_SERVER_INFO");
        registerReceiver(m_broadcastReceiverServerInfo, filter);
    }

    /**
     * 接收更新服务器地址信息广播
     */
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_SERVER_INFO".equals(strAction)) {
                /* 获取是否获取成功 */
                int s32ServerInfo = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                switch (s32ServerInfo) {
                    case 100: /* 获取服务器信息成功 */
                        regSecurityCode();
                        break;
                    case -2:
                    case -1:
                        // With a manually set address the saved fallback is skipped and the error
                        // is shown.
                        boolean bEditAddressMode = AppUtil.checkEditAddress();
                        /* 非手动模式才使用默认地址 */
                        if (!bEditAddressMode) {
                            int s32CustomId = SharedPreferencesUtil.getLoginCustomId();
                            String strServerInfo = SharedPreferencesUtil.getLoginServer(s32CustomId);
                            if (!TextUtils.isEmpty(strServerInfo)) {
                                // The saved string must have exactly four underscore-separated
                                // parts: registration address, registration port, push address and
                                // push port; any other count falls through to the error toast.
                                String[] arrServerInfo = strServerInfo.split("_");
                                if (arrServerInfo.length == 4) {
                                    SharedPreferencesUtil.saveRegAddress(arrServerInfo[0]);
                                    SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(arrServerInfo[1]));
                                    SharedPreferencesUtil.savePushIp(arrServerInfo[2]);
                                    SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(arrServerInfo[3]));
                                    regSecurityCode();
                                    // This break skips the error toast only when the fallback was
                                    // applied and the request sent.
                                    break;
                                }
                            }
                        }
                        // Reached in manual address mode, when no server string is saved, or when
                        // it does not split into four parts.
                        m_dialogWait.dismiss();
                        ToastUtil.showTips(R.string.register_custom_id_error);
                        break;
                }
            }
        }
    };

    /**
     * 设置监听器
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_register:
                    String strAccount = m_etEmail.getText().toString().trim();
                    String strPassword = m_etPassword.getText().toString().trim();
                    // Empty fields are checked before the email format; only input passing both
                    // starts the server lookup.
                    if (TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strPassword)) {
                        ToastUtil.showTips(R.string.register_null_hint);
                    } else if (!checkIsEmail(strAccount)) {
                        ToastUtil.showTips(R.string.register_email_format_error);
                    } else {
                        int s32CustomId = SharedPreferencesUtil.getLoginCustomId();
                        // The registration request is not sent here; regSecurityCode is called
                        // later from the server-info receiver.
                        AppServerManager.getInstance().regServerInfo(s32CustomId);
                        m_dialogWait.show();
                    }
                    break;
            }
        }
    };

    /**
     * 接收接口回调数据
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int msgType = message.what;
            if (msgType != 4660) {
                return false;
            }
            /* 获取返回数据 */
            StructDocument structDocument = (StructDocument) message.obj;
            Document document = structDocument.getDocument();
            String[] arrayLabels = structDocument.getArrayLabels();
            String strLable = arrayLabels[arrayLabels.length - 1];
            // Only GetSecurityCode replies are handled, and the wait dialog is dismissed for each
            // of them.
            if ("GetSecurityCode".equals(strLable)) {
                m_dialogWait.dismiss();
                HashMap<String, String> mapResult = XmlDevice.parseThird(document);
                String strErr = mapResult.get("Err");
                // Err is unwrapped with getStrValue before it is compared.
                strErr = XmlDevice.getStrValue(strErr);
                // 00 saves the credentials and shows the dialog that closes the screen, 32 shows a
                // toast only, 34 saves and closes at once, and any other code becomes a message
                // from DeviceUtil.
                if (strErr.equals("00")) {
                    registerSuccess();
                    showTipDialog();
                } else if (strErr.equals("32")) {
                    ToastUtil.showTips(R.string.register_email_verification_finish);
                } else if (strErr.equals("34")) {
                    registerSuccess();
                    finish();
                } else {
                    ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
                }
            }
            return false;
        }
    });

    /**
     * 判断是否邮箱
     *
     * @param strEditText 邮箱地址
     * @return 是否邮箱
     */
    private boolean checkIsEmail(String strEditText) {
        String strExp = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(strExp, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(strEditText).matches();
    }

    /**
     * 发送注册请求
     */
    private void regSecurityCode() {
        StructNetInfo structNetInfo = new StructNetInfo();
        // Address and port are read from preferences when the request is sent, so values saved by
        // the fallback path take effect.
        structNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        structNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(structNetInfo);
        /* 初始化XML字段数组 */
        HashMap<String, String> mapParameter = new HashMap<>();
        String strAccount = m_etEmail.getText().toString().trim();
        mapParameter.put("Account", XmlDevice.setStrValue(strAccount));
        String strPassword = m_etPassword.getText().toString().trim();
        mapParameter.put("Psw", XmlDevice.setPwdValue(strPassword));
        /* 注册模式：邮箱 */
        mapParameter.put("Mode", XmlDevice.setS32Value(2));
        // AreaId is always sent as 1.
        mapParameter.put("AreaId", XmlDevice.setS32Value(1));
        byte[] bytXmlSend = XmlDevice.setSimplePara("Pat", "GetSecurityCode",
                mapParameter, R.array.GetSecurityCode);
        // m_handler is passed so the reply reaches its GetSecurityCode branch; 192 is passed
        // through unchanged.
        m_netOtManage.reqXmlTap(m_handler, bytXmlSend, 192);
    }

    /**
     * 注册成功
     */
    private void registerSuccess() {
        ToastUtil.showTips(R.string.register_succeed);
        /* 保存账号信息 */
        Set<String> setAccount = SharedPreferencesUtil.getAccountSetInfo();
        String strAccount = m_etEmail.getText().toString().trim();
        String strPassword = m_etPassword.getText().toString().trim();
        // The stored set can be null when no account has been saved yet, so a new set is started.
        if (setAccount == null) {
            setAccount = new HashSet<String>();
        }
        // Each entry is account/password/customId; an identical entry leaves the set unchanged,
        // but a new password for the same account adds a second entry.
        setAccount.add(strAccount + "/" + strPassword + "/" + SharedPreferencesUtil.getLoginCustomId());
        SharedPreferencesUtil.saveAccountSetInfo(setAccount);
        // The new credentials also become the current account and password.
        SharedPreferencesUtil.saveAccount(strAccount);
        SharedPreferencesUtil.savePassword(strPassword);
    }

    /**
     * 显示提示对话框
     */
    private void showTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.register_email_verification);
        // Confirming closes the screen as well as the dialog.
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        if (m_broadcastReceiverServerInfo != null) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        super.onDestroy();
    }
}
