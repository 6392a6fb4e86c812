/*
 * Login screen that takes an account and password, finds the server address, logs in, and
 * downloads the user's areas and devices before it opens the main screen. Pressing login asks
 * AppServerManager for server info. The result arrives as an ACTION_UPDATE_SERVER_INFO broadcast,
 * and that broadcast starts the Login request. Replies come back through m_handler and drive a set
 * chain: Login (with an optional security code step), then P2p, then GetAreaList and paged
 * GetDevList for the main lists, and the same two again for sub lists when the user type has them.
 * The loading dialog acts as the in-progress flag, and cancelling it tears down pending work,
 * which is how most failures and the 30-second timeout end.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.sms.MaIndexActivity;
import com.activity.wpro.WpRegisterEmailActivity;
import com.database.MaDataBase;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetProcess;
import com.seldeto.manage.TaskDispatcher;
import com.sdspyalarmv2.AppDefined;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTask;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.LongTouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

@SuppressLint("StaticFieldLeak")
public class MaLoginActivity extends Activity {
    private EditText m_etName;
    private EditText m_etPwd;
    private RelativeLayout m_rlName;
    private LayoutInflater m_inflater;
    private AccountsAdapter m_accountsAdapter;
    /**
     * Copy of m_setAccountInfos that can be read by index, for the popup adapter. Entries are
     * "account/password/customId" strings, kept in whatever order the stored set iterates.
     */
    private List<String> m_listAccountInfos;
    /**
     * Saved account records as read from preferences in onResume. Deleting an account updates this
     * set and writes it back.
     */
    private Set<String> m_setAccountInfos;
    private Dialog m_editIpDialog;
    private LoadingDialog m_waitDialog;
    private MaDataBase m_dataBase;

    /**
     * Area and device records gathered from paged replies. The Main lists are filled first, and
     * the Sub lists only for user types that have a sub list. All four lists are cleared on each
     * login press.
     */
    private List<HashMap<String, Object>> m_listMapMainArea;
    private List<HashMap<String, Object>> m_listMapMainDev;
    private List<HashMap<String, Object>> m_listMapSubArea;
    private List<HashMap<String, Object>> m_listMapSubDev;

    /**
     * User details taken from the Login reply and saved by saveUserInfo.
     */
    private int m_s32UserType;
    private int m_s32UserDbId;
    private int m_s32AreaId;
    /**
     * ReqMark values sent with the area and device list requests for the main and sub lists,
     * chosen from the user type by setMarksByUserType.
     */
    private int m_s32MarkMain;
    private int m_s32MarkSub;
    /**
     * Server customer code. It is loaded in onResume and changed by the address dialog, then
     * passed to regServerInfo and stored in each saved account record.
     */
    private int m_s32CustomId;
    private String m_strUserAlias;

    /**
     * True while the main lists are being fetched. It turns false once the main devices are
     * complete and a sub list follows, and it decides which lists the replies are added to.
     */
    private boolean m_bIsMainList;
    /**
     * Set to true only by setMarksByUserType for user types 2 and 8, and reset to false at each
     * login press.
     */
    private boolean m_bIsHaveSubList;
    /**
     * Device total from the latest GetDevList reply. It is compared with the size of whichever
     * device list is being filled.
     */
    private int m_s32Total;

    /**
     * Set just before leaving for the main screen, so that cancelling the loading dialog
     * afterwards leaves the local network handle running.
     */
    private boolean m_bIsLoginSuccess;

    /**
     * One-shot 30-second login timeout. A new timer is made by regLogin and by the security code
     * dialog, and stopTimeTask cancels it.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    private Dialog m_codeDialog;
    private EditText m_etWeChatCode;

    /**
     * Handles the result of regServerInfo. It acts only while the loading dialog is showing, so a
     * result that arrives after the user cancelled is ignored.
     */
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (m_waitDialog.isShowing()) {
                if ("ACTION_UPDATE_SERVER_INFO".equals(intent.getAction())) {
                    // -1 is the default when the extra is missing, so a broadcast without a result
                    // falls into the failure branch.
                    int s32Result = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
                    switch (s32Result) {
                        case 100:
                            // The login press clears the encryption preference before the
                            // server-info request. NetManage switches to encrypted mode only if
                            // the preference is set again at this point.
                            if (SharedPreferencesUtil.isSetEncrypt()) {
                                NetManage.getSingleton().setEncrypt(true);
                            }
                            regLogin(SharedPreferencesUtil.getRegAddress(),
                                    SharedPreferencesUtil.getRegPort());
                            break;
                        case -2:
                        case -1:
                            // When checkEditAddress returns false, the code falls back to a server
                            // string cached for this customer code. The string must split on '_'
                            // into exactly four fields: register address, register port, push
                            // address and push port. For example, "a_8000_b_9000" saves ports 8000
                            // and 9000 and logs in to a at port 8000. Any other field count counts
                            // as a failure.
                            if (!AppUtil.checkEditAddress()) {
                                String strServerInfo = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                                if (!TextUtils.isEmpty(strServerInfo)) {
                                    String[] strings = strServerInfo.split("_");
                                    if (4 == strings.length) {
                                        SharedPreferencesUtil.saveRegAddress(strings[0]);
                                        SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(strings[1]));
                                        SharedPreferencesUtil.savePushIp(strings[2]);
                                        SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(strings[3]));
                                        regLogin(strings[0],
                                                XmlDevice.changeStrToS32(strings[1]));
                                        return;
                                    }
                                }
                            }
                            // No usable fallback was found. Message 12289 makes m_handler cancel
                            // the loading dialog and show the login-failed tip.
                            m_handler.sendEmptyMessage(12289);
                            break;
                    }
                }
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Pan the window instead of resizing it when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 设置全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, content is laid out behind a transparent status bar with
            // dark status icons.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemUiVisibility |= flags;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_ma_login);

        m_etName = findViewById(R.id.et_name);
        m_etPwd = findViewById(R.id.et_pwd);
        ButtonUtil.setButtonListener(this, R.id.btn_login, m_onClickListener);

        ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
        TextView tvAccountManager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);
        m_listAccountInfos = new ArrayList<>();
        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView ivSpinner = findViewById(R.id.iv_spinner);
        m_rlName = findViewById(R.id.rl_name);

        // The account manager link is hidden, though its click case is still wired in
        // m_onClickListener.
        tvAccountManager.setVisibility(View.INVISIBLE);
        m_etName.setFocusable(true);
        ivSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        ((LongTouchImageView) findViewById(R.id.iv_logo)).setMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener() {
            @Override
            public void onMyLongTouch() {
                // Long-pressing the logo opens the dialog for changing the login address and
                // customer code.
                showEditAddressDialog();
            }
        });

        // initData must run before registerServerInfoBroadcastReceiver, because the receiver reads
        // m_waitDialog.
        initData();

        ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener).setVisibility(View.VISIBLE);

        SharedPreferencesUtil.saveFirstStartApp(false);
        // The HMS update check runs only on EMUI, and its result is only logged.
        if (AppUtil.isEmuiSystem()) {
            HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
                @Override
                public void onResult(int rst) {
                    LogUtil.e("HMS check app update end:" + rst);
                }
            });
        }

        // The receiver is registered here and unregistered in onDestroy.
        registerServerInfoBroadcastReceiver();
    }

    private void initData() {
        m_dataBase = new MaDataBase();
        m_listMapMainArea = new ArrayList<>();
        m_listMapMainDev = new ArrayList<>();
        m_listMapSubArea = new ArrayList<>();
        m_listMapSubDev = new ArrayList<>();

        m_waitDialog = new LoadingDialog(this);
        m_waitDialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog is the shared teardown step: each m_waitDialog.cancel() in
        // this class, and a back press on the dialog, runs this listener. It closes the
        // server-info lookup, stops the timeout and drops queued tasks. Unless login has already
        // succeeded, it also stops the local network handle.
        m_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消登录
                AppServerManager.getInstance().close();
                stopTimeTask();
                TaskDispatcher.getInstance().clear();
                if (!m_bIsLoginSuccess) {
                    stopLocalNet();
                }
            }
        });

        // This runs in onCreate, so stored app data is set up before the preference reads in
        // onResume.
        SharedPreferencesUtil.initAppData();
    }

    // 注册服务器信息更新广播
    private void registerServerInfoBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_SERVER_INFO");
        registerReceiver(m_broadcastReceiverServerInfo, filter);
    }

    // 改变服务器IP
    private void showEditAddressDialog() {
        // The fields are prefilled from the stored login address and customer code.
        View viewDialog = m_inflater.inflate(R.layout.dialog_edit_address, null);
        final EditText etIp = viewDialog.findViewById(R.id.et_ip);
        final EditText etCode = viewDialog.findViewById(R.id.et_code);
        etIp.setText(SharedPreferencesUtil.getLoginAddress());
        etCode.setText(String.valueOf(SharedPreferencesUtil.getLoginCustomId()));

        Button btnSave = viewDialog.findViewById(R.id.btn_save);
        Button btnInit = viewDialog.findViewById(R.id.btn_init);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int s32CustomId;
                // A code that is not a number, or is empty, returns early: nothing is saved and
                // the dialog stays open.
                try {
                    s32CustomId = Integer.parseInt(etCode.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                SharedPreferencesUtil.saveLoginAddress(etIp.getText().toString().trim());
                SharedPreferencesUtil.saveLoginCustomId(s32CustomId);
                // The in-memory code is updated too, so the next login press uses it without
                // waiting for onResume.
                m_s32CustomId = s32CustomId;

                m_editIpDialog.cancel();
                ToastUtil.showTips(R.string.all_save_success);
            }
        });

        btnInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only refills the fields with the default address and code 11. Nothing is
                // stored until Save is pressed.
                etIp.setText(AppDefined.LOGIN_ADDRESS[0]);
                etCode.setText(String.valueOf(11));
            }
        });

        // A new dialog is built on every long press, replacing the reference that onDestroy
        // checks.
        m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_editIpDialog.setContentView(viewDialog);
        m_editIpDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // m_handler is registered on each resume so that replies from NetManage reach this screen
        // whenever it is in front.
        NetManage.getSingleton().registerHandler(m_handler);
        NetManage.getSingleton().registerAreaHandler(m_handler);

        // The popup list is rebuilt from preferences on every resume, so records stored while away
        // are shown.
        m_listAccountInfos.clear();
        m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (m_setAccountInfos == null) {
            m_setAccountInfos = new HashSet<>();
        }
        m_listAccountInfos.addAll(m_setAccountInfos);

        String account = SharedPreferencesUtil.getAccount();
        // The fields are filled from the last used account only when the name field is empty, so
        // text the user typed survives a trip to another screen.
        if (!TextUtils.isEmpty(account) && TextUtils.isEmpty(m_etName.getText().toString().trim())) {
            String password = SharedPreferencesUtil.getPassword();
            m_etName.setText(account);
            m_etPwd.setText(password);
            m_etPwd.setSelection(password.length());
        }
        // The code is reread here so that a value saved while away is used by the next login.
        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here runs the teardown listener, which ends any login still in progress.
        if (m_waitDialog.isShowing()) {
            m_waitDialog.cancel();
        }
        if (m_editIpDialog != null && m_editIpDialog.isShowing()) {
            m_editIpDialog.cancel();
        }
        if (m_codeDialog != null && m_codeDialog.isShowing()) {
            m_codeDialog.cancel();
        }
        if (m_broadcastReceiverServerInfo != null) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        super.onDestroy();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:    // 登录
                    // Without a connection no request is sent and the loading dialog is not shown.
                    if (!AppUtil.isNetworkConnected()) {
                        ToastUtil.showTips(R.string.alert_network_connect_fail);
                        return;
                    }

                    // Showing the dialog marks a login as in progress, which the server-info
                    // receiver checks. The flags and lists are reset so that each attempt starts
                    // on the main list with no sub list.
                    m_waitDialog.show();
                    m_bIsMainList = true;
                    m_bIsHaveSubList = false;

                    // Each attempt starts with encryption off. The receiver enables it only if the
                    // preference is set again by the time the result arrives.
                    SharedPreferencesUtil.saveSetEncrypt(false);

                    m_listMapMainArea.clear();
                    m_listMapMainDev.clear();
                    m_listMapSubArea.clear();
                    m_listMapSubDev.clear();

                    // This call is asynchronous. Its result comes back as the
                    // ACTION_UPDATE_SERVER_INFO broadcast handled by
                    // m_broadcastReceiverServerInfo.
                    AppServerManager.getInstance().regServerInfo(m_s32CustomId);
                    break;
                case R.id.tv_account_manager:    // 账号管理
                    gotoClass(MaAccountManagerActivity.class);
                    break;
                case R.id.tv_regist:    // 注册
                    gotoClass(WpRegisterEmailActivity.class);
                    break;
                case R.id.tv_forget:    // 忘记密码
                    gotoClass(MaForgetEmailActivity.class);
                    break;
                case R.id.tv_sms:       // 短信防区
                    gotoClass(MaIndexActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    private void showPopupWindow() {
        // A new adapter and popup are built each time. The popup is anchored under the name row
        // and matches its width.
        View viewAccount = m_inflater.inflate(R.layout.layout_popup_account, null);
        int s32Size = m_listAccountInfos.size();
        m_accountsAdapter = new AccountsAdapter();

        ListView lvAccount = viewAccount.findViewById(R.id.lv_account);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first, then the chosen record is copied into the fields.
                // The name is the text before the first '/', so "bob/pw/11" fills in "bob".
                m_popupAccount.dismiss();
                String strInfo = m_listAccountInfos.get(position);
                String account = strInfo.split("/")[0];
                String password = MaAccountManagerActivity.getAccountPassword(strInfo);
                m_etName.setText(account);
                m_etPwd.setText(password);
                m_etPwd.setSelection(password.length());
            }
        });

        lvAccount.setAdapter(m_accountsAdapter);
        // More than four accounts caps the list at 200dp so it scrolls; otherwise the list wraps
        // its rows. The true argument makes the popup focusable, and with outside touches enabled
        // and a background set, tapping elsewhere closes it.
        if (m_listAccountInfos.size() > 4) {
            m_popupAccount = new PopupWindow(viewAccount, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
        } else {
            m_popupAccount = new PopupWindow(viewAccount, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        m_popupAccount.setOutsideTouchable(true);
        m_popupAccount.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        m_popupAccount.showAsDropDown(m_rlName, 0, 0);
    }

    /**
     * Current account popup. It is replaced by each showPopupWindow call and dismissed by a row
     * click or by AccountManagerClickListener.
     */
    PopupWindow m_popupAccount;

    /**
     * Shows the saved records by account name only. Each row has a delete button that asks for
     * confirmation for that row's position.
     */
    class AccountsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listAccountInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listAccountInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int s32Position, View convertView, ViewGroup parent) {
            View view = m_inflater.inflate(R.layout.item_account, null);
            TextView textView = view.findViewById(R.id.tv_account);

            textView.setText(m_listAccountInfos.get(s32Position).split("/")[0]);

            ImageButton imageButton = view.findViewById(R.id.ibtn_delete);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position stays valid because a deletion calls
                    // notifyDataSetChanged, which rebinds every row with its new position.
                    showTipDialog(s32Position);
                }
            });

            return view;
        }
    }

    private void showTipDialog(final int s32Position) {
        // Confirms deletion of the saved record at the given position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.account_del_account);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //noinspection SuspiciousMethodCalls
                m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
                // The set entry is removed first, while the list still holds the string at this
                // position. The list, the popup and the stored set are updated after it.
                m_listAccountInfos.remove(s32Position);
                m_accountsAdapter.notifyDataSetChanged();
                SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);

                // After a deletion, the fields and the stored last account switch to the first
                // remaining record, or are cleared when none remain.
                if (m_listAccountInfos.size() > 0) {
                    String strInfo = m_listAccountInfos.get(0);
                    String account = strInfo.split("/")[0];
                    String password = MaAccountManagerActivity.getAccountPassword(strInfo);
                    SharedPreferencesUtil.saveAccount(account);
                    SharedPreferencesUtil.savePassword(password);
                    m_etName.setText(account);
                    m_etPwd.setText(password);
                    m_etPwd.setSelection(password.length());
                } else {
                    SharedPreferencesUtil.saveAccount("");
                    SharedPreferencesUtil.savePassword("");
                    m_etName.setText("");
                    m_etPwd.setText("");
                    m_etPwd.setSelection(0);
                }

                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 停止PAT服务，释放资源
     */
    private void stopLocalNet() {
        // A zero handle means there is no local network instance to stop. Otherwise NetManage
        // drops the handle before it is stopped and closed.
        long netHandle = NetManage.getSingleton().getManageEx();
        if (netHandle != 0) {
            NetManage.getSingleton().resetManage();
            NetCore.NMStopRun(netHandle);
            NetCore.NMCloseHandle(netHandle);
        }
    }

    /**
     * 注册选择 手机注册 或 邮箱注册
     */
    private void showSelectRegisterDialog() {
        final String[] items = new String[]{
                getString(R.string.register_select_phone),
                getString(R.string.register_select_email),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens phone registration and index 1 opens email registration, matching
                // the order of items.
                switch (which) {
                    case 0:
                        startActivity(new Intent(MaLoginActivity.this, MaRegisterActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MaLoginActivity.this, WpRegisterEmailActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 忘记密码 选择 手机 或 邮箱 操作
     */
    private void showSelectForgetDialog() {
        final String[] items = new String[]{
                getString(R.string.register_select_phone),
                getString(R.string.register_select_email),
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_forget);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens phone recovery and index 1 opens email recovery, matching the
                // order of items.
                switch (which) {
                    case 0:
                        startActivity(new Intent(MaLoginActivity.this, MaForgetActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MaLoginActivity.this, MaForgetEmailActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Public so that AccountManagerClickListener can navigate. It goes through the overridden
     * startActivity, so the slide animation applies.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 获取区域列表
     *
     * @param s32Mark：区域列表请求标志
     */
    private void regGetAreaList(int s32Mark) {
        // Queues a GetAreaList request for the typed account with the given ReqMark. m_handler
        // adds the reply to the main or sub area list depending on m_bIsMainList.
        HashMap<String, String> mapLabels = new HashMap<>();
        String strAccount = m_etName.getText().toString().trim();
        mapLabels.put("Account", XmlDevice.setStrValue(strAccount));
        mapLabels.put("ReqMark", XmlDevice.setS32Value(s32Mark));

        StructTask structTask = new StructTask();
        structTask.setCmd(TaskDispatcher.CMD_TAP);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("GetAreaList");
        structTask.setMapLabel(mapLabels);
        structTask.setResId(R.array.GetAreaList);
        structTask.setTapDef(7);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    /**
     * 获取防区列表
     */
    private void regGetDevList(int s32Mark) {
        HashMap<String, String> mapLabels = new HashMap<>();
        String strAccount = m_etName.getText().toString().trim();
        mapLabels.put("Account", XmlDevice.setStrValue(strAccount));
        mapLabels.put("ReqMark", XmlDevice.setS32Value(s32Mark));
        // OffPos is the number of devices already received for the current list, so each request
        // asks for the next page. It is 0 on the first request for each list.
        mapLabels.put("OffPos", XmlDevice.setS32Value((m_bIsMainList ? m_listMapMainDev : m_listMapSubDev).size()));

        StructTask structTask = new StructTask();
        structTask.setCmd(TaskDispatcher.CMD_TAP);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("GetDevList");
        structTask.setMapLabel(mapLabels);
        structTask.setResId(R.array.GetDevList);
        structTask.setTapDef(8);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    /**
     * 分批获取防区列表
     */
    private Handler m_handlerDevList = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (m_bIsMainList) {
                if (m_listMapMainDev.size() < m_s32Total) {
                    regGetDevList(m_s32MarkMain);
                } else {
                    // 主账号防区信息获取：成功
                    MaApplication.setMainDevList(m_listMapMainDev);

                    // 将主账号设备信息保存在本地数据库中
                    m_dataBase.insertDeviceInfo(m_listMapMainDev);

                    // m_bIsMainList is switched before the request, so the following area and
                    // device replies fill the sub lists.
                    if (m_bIsHaveSubList) {
                        m_bIsMainList = false;
                        regGetAreaList(m_s32MarkSub);
                    } else {
                        // Without a P2P address from the P2p reply, each device is stored with
                        // connection mode 5.
                        if (!SharedPreferencesUtil.isHaveP2p()) {
                            for (int i = 0; i < m_listMapMainDev.size(); i++) {
                                String strDevId = (String) m_listMapMainDev.get(i).get("DevId");
                                SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                            }
                        }
                        gotoMainActivity();
                    }
                }
            } else {
                if (m_listMapSubDev.size() < m_s32Total) {
                    regGetDevList(m_s32MarkSub);
                } else {
                    // 子账号防区信息获取：成功
                    MaApplication.setSubDevList(m_listMapSubDev);

                    // 将子账号设备信息保存在本地数据库中
                    m_dataBase.insertSubDeviceInfo(m_listMapSubDev);

                    if (!SharedPreferencesUtil.isHaveP2p()) {
                        for (int i = 0; i < m_listMapSubDev.size(); i++) {
                            String strDevId = (String) m_listMapSubDev.get(i).get("DevId");
                            SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                        }
                    }
                    gotoMainActivity();
                }
            }
            return false;
        }
    });

    /**
     * Built while the activity is constructed on the main thread, so Timer messages and network
     * replies are handled on the UI thread. Returning false leaves the message to the Handler's
     * own handleMessage.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:// PAT返回命令
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document document = structDocument.getDocument();
                    String[] strNames = structDocument.getArrayLabels();
                    // The last label of each reply names the request it answers, and that name
                    // selects the branch below.
                    String strThirdName = strNames[strNames.length - 1];

                    if ("Login".equals(strThirdName)) {
                        HashMap<String, String> mapLabels = XmlDevice.parseThird(document);
                        String strErr = XmlDevice.getStrValue(mapLabels.get("Err"));
                        // Err "00" is the success code throughout this handler. On success the
                        // user fields are stored, the marks are chosen, and the P2p request is
                        // sent next.
                        if ("00".equals(strErr)) {
                            m_s32UserType = XmlDevice.getS32Value(mapLabels.get("UserType"));
                            m_s32UserDbId = XmlDevice.getS32Value(mapLabels.get("UserDbId"));
                            m_strUserAlias = XmlDevice.getStrValue(mapLabels.get("UserAlias"));
                            m_s32AreaId = XmlDevice.getS32Value(mapLabels.get("AreaId"));
                            setMarksByUserType();

                            saveUserInfo();
                            SharedPreferencesUtil.saveServerVersion(XmlDevice.getS32Value(mapLabels.get("Version")));
                            regP2p();
                        } else if ("98".equals(strErr)) {
                            m_s32UserType = XmlDevice.getS32Value(mapLabels.get("UserType"));
                            m_s32UserDbId = XmlDevice.getS32Value(mapLabels.get("UserDbId"));
                            m_s32AreaId = XmlDevice.getS32Value(mapLabels.get("AreaId"));
                            setMarksByUserType();

                            saveUserInfo();
                            stopTimeTask();
                            showCodeDialog();
                        } else {
                            // Any other code ends the attempt, and cancelling the dialog runs the
                            // teardown.
                            m_waitDialog.cancel();
                            String errorInfo = DeviceUtil.getCmdResultString(strErr);
                            ToastUtil.showTips(errorInfo);
                        }
                    } else if ("P2p".equals(strThirdName)) {
                        HashMap<String, String> mapLabels = XmlDevice.parseThird(document);
                        String strErr = XmlDevice.getStrValue(mapLabels.get("Err"));
                        if ("00".equals(strErr)) {
                            String strAddr = XmlDevice.getStrValue(mapLabels.get("Addr"));
                            // An empty Addr records that there is no P2P server. The device lists
                            // then get connection mode 5 when they complete.
                            if (!TextUtils.isEmpty(strAddr)) {
                                SharedPreferencesUtil.saveHaveP2p(true);
                                SharedPreferencesUtil.saveP2pAddress(strAddr);
                                SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrValue(mapLabels.get("Flag")));
                            } else {
                                SharedPreferencesUtil.saveHaveP2p(false);
                            }
                            // A successful P2p reply is followed by the main area list request.
                            regGetAreaList(m_s32MarkMain);
                        } else {
                            m_waitDialog.cancel();
                            String errorInfo = DeviceUtil.getCmdResultString(strErr);
                            ToastUtil.showTips(errorInfo);
                        }
                    } else if ("GetAreaList".equals(strThirdName)) {
                        HashMap<String, Object> mapValues = structDocument.getHmData();
                        String strErr = (String) mapValues.get("Err");
                        if ("00".equals(strErr)) {
                            // Pages are added until the count equals Total exactly, and only then
                            // is the list published, saved, and the device list requested. A reply
                            // that leaves the count short sends no further request from this
                            // branch.
                            int s32Total = XmlDevice.changeStrToS32((String) mapValues.get("Total"));
                            List<HashMap<String, Object>> listHashMaps = (List<HashMap<String, Object>>) mapValues.get("Ln");
                            if (m_bIsMainList) {
                                m_listMapMainArea.addAll(listHashMaps);
                                if (m_listMapMainArea.size() == s32Total) {
                                    // 主账号区域信息获取：成功
                                    MaApplication.setMainAreaList(m_listMapMainArea);

                                    // 将主账号区域信息保存在本地数据库中
                                    m_dataBase.insertAreaInfo(m_listMapMainArea);
                                    regGetDevList(m_s32MarkMain);
                                }
                            } else {
                                m_listMapSubArea.addAll(listHashMaps);
                                if (m_listMapSubArea.size() == s32Total) {
                                    // 子账号区域信息获取：成功
                                    MaApplication.setSubAreaList(m_listMapSubArea);

                                    // 将子账号区域信息保存在本地数据库中
                                    m_dataBase.insertSubAreaInfo(m_listMapSubArea);
                                    regGetDevList(m_s32MarkSub);
                                }
                            }
                        } else {
                            m_waitDialog.cancel();
                            ToastUtil.showTips(R.string.login_fail);
                        }
                    } else if ("GetDevList".equals(strThirdName)) {
                        HashMap<String, Object> mapValues = structDocument.getHmData();
                        String strErr = (String) mapValues.get("Err");
                        if ("00".equals(strErr)) {
                            // Total is reread from every device page and kept in m_s32Total for
                            // the paging handler.
                            m_s32Total = XmlDevice.changeStrToS32((String) mapValues.get("Total"));
                            List<HashMap<String, Object>> listHashMaps = (List<HashMap<String, Object>>) mapValues.get("Ln");

                            List<HashMap<String, Object>> listMapDev;
                            if (m_bIsMainList) {
                                listMapDev = m_listMapMainDev;
                            } else {
                                listMapDev = m_listMapSubDev;
                            }
                            listMapDev.addAll(listHashMaps);
                            // Only one paging step is kept pending. The step waits 600 ms while
                            // the list is short, or runs at once when it is complete.
                            m_handlerDevList.removeMessages(0);
                            m_handlerDevList.sendEmptyMessageDelayed(0,
                                    (listMapDev.size() < m_s32Total) ? 600 : 0);
                        } else {
                            m_waitDialog.cancel();
                            ToastUtil.showTips(R.string.login_fail);
                        }
                    } else if ("WeChatSecurityCode".equals(strThirdName)) {
                        // On success the prompt is closed if needed and the chain resumes at P2p.
                        // On failure the timeout stops and the same prompt is shown again, keeping
                        // the entered text.
                        if (XmlDevice.parseReqIsSuccess(document, strNames)) {
                            if (m_codeDialog != null) {
                                m_codeDialog.cancel();
                            }
                            regP2p();
                        } else {
                            stopTimeTask();
                            m_codeDialog.show();
                            ToastUtil.showTips(R.string.register_security_code_error);
                        }
                    }
                    break;
                // Posted by TimeoutTask when 30 seconds pass before the timer is stopped.
                case 12287:// 网络超时
                    m_waitDialog.cancel();
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                // Sent by the server-info receiver when no server address could be found.
                case 12289:// 登录失败
                    m_waitDialog.cancel();
                    ToastUtil.showTips(R.string.login_fail);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves the UI work to
     * m_handler.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // 向主线程发送信息
            m_handler.sendEmptyMessage(12287);
        }
    }

    // 微信验证码
    private void regWeChatSecurityCode(String strSecurityCode) {
        // Sends the entered code with the account and this device's UUID. Unlike the other
        // requests it uses CMD_TAP_EX and sets no resource array.
        HashMap<String, String> mapLabels = new HashMap<>();
        String strAccount = m_etName.getText().toString().trim();
        mapLabels.put("ReqAccount", XmlDevice.setStrValue(strAccount));
        mapLabels.put("SecurityCode", XmlDevice.setStrValue(strSecurityCode));

        String strDeviceUuid = DeviceUuidFactory.getDeviceUuid();
        String identityId = XmlDevice.setStrValue(strDeviceUuid);
        mapLabels.put("IdentityId", identityId);

        StructTask structTask = new StructTask();
        structTask.setCmd(TaskDispatcher.CMD_TAP_EX);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("WeChatSecurityCode");
        structTask.setMapLabel(mapLabels);
        structTask.setTapDef(3345);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    // 微信登录验证码对话框
    private void showCodeDialog() {
        // A new prompt is built each time the Login reply asks for a code. Back presses and
        // outside touches cannot dismiss it, so the user must submit or cancel.
        View viewDialog = m_inflater.inflate(R.layout.dialog_code, null);
        m_etWeChatCode = viewDialog.findViewById(R.id.et_code);

        viewDialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSecurityCode = m_etWeChatCode.getText().toString();
                // Submitting starts a new 30-second timeout around the code request and closes the
                // prompt, while the loading dialog keeps showing.
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                m_timer.schedule(m_timeoutTask, 30 * 1000);
                regWeChatSecurityCode(strSecurityCode);
                m_codeDialog.cancel();
            }
        });

        viewDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the prompt also cancels the loading dialog, which abandons the login
                // through its teardown listener.
                m_codeDialog.cancel();
                m_waitDialog.cancel();
            }
        });

        m_codeDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_codeDialog.setContentView(viewDialog);
        m_codeDialog.setCanceledOnTouchOutside(false);
        m_codeDialog.setCancelable(false);
        m_codeDialog.show();
    }

    // 进入系统
    private void gotoMainActivity() {
        // Set first, so the teardown that runs when onDestroy cancels the still-showing loading
        // dialog leaves the local network running.
        m_bIsLoginSuccess = true;
        NetCore.NCSdkInit();
        saveUserInfo();
        PushUtil.reqPushEnable(true);
        SharedPreferencesUtil.saveAreaId(m_s32AreaId);
        SharedPreferencesUtil.saveAutoLogin(true);
        MaApplication.setIsAppForeground(true);
        MaApplication.setIsUpdateAreaDevList(false);

        // 开启推送服务
        PushUtil.setupPushService();

        NetProcess.initP2P();
        gotoClass(MaMainActivity.class);
        // finish removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    /**
     * Maps the user type from the Login reply to ReqMark values. Only types 2 and 8 have a sub
     * list, with sub marks 3 and 4. Types not listed get main mark 1, like type 9. For the other
     * types m_s32MarkSub is left as it was, keeping any earlier value.
     */
    private void setMarksByUserType() {
        switch (m_s32UserType) {
            case 1:
                m_s32MarkMain = 2;
                break;
            case 2:
                m_s32MarkMain = 0;
                m_s32MarkSub = 3;
                m_bIsHaveSubList = true;
                break;
            case 3:
                m_s32MarkMain = 2;
                break;
            case 4:
                m_s32MarkMain = 0;
                break;
            case 5:
                m_s32MarkMain = 2;
                break;
            case 6:
                m_s32MarkMain = 0;
                break;
            case 7:
                m_s32MarkMain = 0;
                break;
            case 8:
                m_s32MarkMain = 0;
                m_s32MarkSub = 4;
                m_bIsHaveSubList = true;
                break;
            case 9:
                m_s32MarkMain = 1;
                break;
            default:
                m_s32MarkMain = 1;
                break;
        }
    }

    /**
     * Stores the current login as an "account/password/customId" record, for example "bob/pw/11".
     * The set ignores an identical record, but the same account with a different password or code
     * becomes a separate entry. It also stores the last account, password, code, user type, marks,
     * id and alias.
     */
    private void saveUserInfo() {
        String account = m_etName.getText().toString().trim();
        String password = m_etPwd.getText().toString().trim();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(account).append("/").append(password)
                .append("/").append(m_s32CustomId);
        Set<String> accountSetInfo = SharedPreferencesUtil.getAccountSetInfo();
        if (accountSetInfo == null) {
            accountSetInfo = new HashSet<>();
        }
        accountSetInfo.add(stringBuilder.toString());
        SharedPreferencesUtil.saveAccountSetInfo(accountSetInfo);
        SharedPreferencesUtil.saveAccount(account);
        SharedPreferencesUtil.savePassword(password);
        SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
        SharedPreferencesUtil.saveUserType(m_s32UserType);
        SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
        SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
        SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
        SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
    }

    /**
     * 启动App登录系统
     *
     * @param strDomain：PAT服务器地址
     * @param s32Port：PAT服务器端口
     */
    private void regLogin(String strDomain, int s32Port) {
        // The 30-second timeout starts before the request is queued, so a lost reply still ends
        // the attempt.
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 30 * 1000);

        StructNetInfo structNetInfo = new StructNetInfo();
        structNetInfo.setDomain(strDomain);
        structNetInfo.setPort(s32Port);
        // Points NetManage at the server address chosen by the receiver before the Login task is
        // queued.
        NetManage.getSingleton().setNetInfo(structNetInfo);

        String account = m_etName.getText().toString().trim();
        String password = m_etPwd.getText().toString().trim();
        // The typed credentials are saved as the last account before the server answers.
        SharedPreferencesUtil.saveAccount(account);
        SharedPreferencesUtil.savePassword(password);

        String strDeviceUuid = DeviceUuidFactory.getDeviceUuid();
        String identityId = XmlDevice.setStrValue(strDeviceUuid);

        // The Login labels carry the account, the encoded password, the platform, the device UUID,
        // the push settings and the language code. The reply is handled in the Login branch of
        // m_handler.
        HashMap<String, String> mapLabels = new HashMap<>();
        mapLabels.put("Account", XmlDevice.setStrValue(account));
        mapLabels.put("Psw", XmlDevice.setPwdValue(password));
        mapLabels.put("RegType", XmlDevice.setStrValue("android"));
        mapLabels.put("IdentityId", identityId);
        mapLabels.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
        mapLabels.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
        mapLabels.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
        mapLabels.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));

        StructTask structTask = new StructTask();
        structTask.setCmd(TaskDispatcher.CMD_LOGIN);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("Login");
        structTask.setMapLabel(mapLabels);
        structTask.setResId(R.array.Login);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    /**
     * 获取P2p地址
     */
    private void regP2p() {
        // Requests the P2P server address for the account. The reply is handled in the P2p branch
        // of m_handler.
        HashMap<String, String> mapLabels = new HashMap<>();
        mapLabels.put("Token", XmlDevice.setStrValue("APP"));
        String strAccount = m_etName.getText().toString();
        mapLabels.put("ReqAccount", XmlDevice.setStrValue(strAccount));

        StructTask structTask = new StructTask();
        structTask.setCmd(TaskDispatcher.CMD_TAP);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("P2p");
        structTask.setMapLabel(mapLabels);
        structTask.setResId(R.array.P2p);
        structTask.setTapDef(2561);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press shuts down the network layer and finishes this screen, and repeats
        // from a held key are ignored. Other keys return false, reporting the event as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            NetProcess.destroy();
            NetManage.getSingleton().close();
            finish();
            return true;
        }
        return false;
    }

    /**
     * 进入新界面后退出动画
     */
    @Override
    public void startActivity(Intent intent) {
        // Every navigation from this screen, including gotoClass and the choice dialogs, goes
        // through here and gets the slide animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Can be called when no timeout is active. Both references are set to null, so a later call
     * does nothing.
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
}
