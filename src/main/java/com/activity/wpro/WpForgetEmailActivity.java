/*
 * Resets an account password by email in two round trips. The captcha button validates the address
 * and asks AppServerManager for server info; the result comes back as an ACTION_UPDATE_SERVER_INFO
 * broadcast, and on success or a saved fallback server a GetSecurityCode request is sent. The
 * commit button validates all three fields and sends a Register request with the new password.
 * Both replies reach m_handler as message 4660 and are told apart by their last label. A
 * successful code request starts a one-second countdown that blocks re-requesting, and a
 * successful Register replaces the saved account entry, stores the new login data and closes the
 * screen.
 */
package com.activity.wpro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class WpForgetEmailActivity extends Activity {
	private EditText m_etAccount;
	private EditText m_etCode;
	private EditText m_etPassword;
	private Button m_btnGetCaptcha;
	private Button m_btnCommit;
	private LoadingDialog m_dialogWait;
    private TextView m_tvGetCaptcha;
	
	private NetOtManage m_netOtManage;

	/**
	 * Read from preferences in onCreate; used for the server lookup, the fallback login server and
	 * the saved account entry.
	 */
	private int m_s32CustomId;
	private String m_strAccount;
	private String m_strCode;
	private String m_strPsw;
    /**
     * Entries have the form account/password/customId; the list is a copy of the set taken once in
     * onCreate and is used to find an entry's index.
     */
    private List<String> m_listAccountInfos;
    private Set<String> m_accountInfos;
    //描述：倒计时剩余时间，
    private int m_s32Time = 120;
    /**
     * A new instance is created on each successful code request and drives the countdown through
     * its own delayed messages.
     */
    private ResendHandler m_resendHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //锁定屏幕方向为竖屏

        Window window = getWindow();
        // Only on API 23 and later is the status bar made transparent with the layout drawn
        // beneath it; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int s32Vis = window.getDecorView().getSystemUiVisibility();
            s32Vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(s32Vis);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_wp_forget_password_email);
		setBackButton();
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(R.string.forget_change_password);
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
		initView();
		m_dialogWait = new LoadingDialog(this);
		m_listAccountInfos = new ArrayList<String>();
        m_accountInfos = SharedPreferencesUtil.getAccountSetInfo();
        // A missing saved set becomes an empty set so that clear, add and save after Register
        // still work.
        if(m_accountInfos == null){
        	m_accountInfos = new HashSet<String>();
        }
        m_listAccountInfos.addAll(m_accountInfos);
		m_netOtManage = new NetOtManage();
		// Registered before any click so the server-info broadcast requested by the captcha button
		// is received.
		registerServerInfoBroadcastReceiver();
		findViewById(R.id.ll_title_bar).setBackgroundResource(R.color.transparent);
	}

	protected void setBackButton()
	{
		ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				finish();
	        }
	    });
	}
	
	private void initView(){
		m_etAccount = (EditText) findViewById(R.id.et_email);
		m_etCode = (EditText) findViewById(R.id.et_captcha);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		//设置字体的样式
		m_etPassword.setTypeface(m_etAccount.getTypeface());
		m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
		m_btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
        m_tvGetCaptcha = (TextView) ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
        m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_commit) {
				// Each action checks connectivity first and stops with a toast when offline.
				if(!AppUtil.isNetworkConnected())
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				verifyInput();
			} else if (id == R.id.btn_get_captcha) {
				if(!AppUtil.isNetworkConnected())
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				String strInput = m_etAccount.getText().toString().trim();
				if (TextUtils.isEmpty(strInput)) {
					ToastUtil.showTips(R.string.register_number_is_null);
				}else if (!checkIsEmail(strInput)) {
					ToastUtil.showTips(R.string.register_email_format_error);
				}else {
					// The code request is not sent here; it waits for the server-info broadcast,
					// and the wait dialog stays up until the receiver or m_handler dismisses it.
					AppServerManager.getInstance().regServerInfo(m_s32CustomId);
					m_dialogWait.show();
				}
			}
		}
	};
	/**描述：判断是不是合法的邮箱格式**/
	private boolean checkIsEmail(String strEmail) {
		String check = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check, Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(strEmail);
		return matcher.matches();
	}
	
	protected void verifyInput() {
		m_strAccount = m_etAccount.getText().toString().trim();
	    // Only the account is trimmed, so spaces typed in the code or password are sent as part of
	    // them.
	    m_strCode = m_etCode.getText().toString();
		m_strPsw = m_etPassword.getText().toString();

		if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode) || TextUtils.isEmpty(m_strPsw)){
            ToastUtil.showTips(R.string.register_null_hint);
		}else if (!checkIsEmail(m_strAccount)) {
            ToastUtil.showTips(R.string.register_email_format_error);
		}else {
			// Dismissed again when the Register reply arrives in m_handler.
			m_dialogWait.show();
            register();
		}
	}
	
	/**描述：获取安全码**/
	private void regSecurityCode(){
        // The address and port come from preferences, which the broadcast fallback may have just
        // overwritten with the saved login server.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(stNetInfo);

		// Re-read at send time, so the address in the field when the broadcast arrives is the one
		// sent.
		m_strAccount = m_etAccount.getText().toString().trim();
		HashMap<String, String> argMap = new HashMap<String, String>();
		argMap.put("Account", XmlDevice.setStrValue(m_strAccount));
		argMap.put("Mode",XmlDevice.setS32Value(5));
		argMap.put("AreaId", XmlDevice.setS32Value(1));
		byte[] byMsg = XmlDevice.setSimplePara("Pat", "GetSecurityCode", argMap, R.array.GetSecurityCode);
		// The reply is posted to m_handler.
		m_netOtManage.reqXmlTap(m_handler, byMsg, 192);
	}
	/**描述：注册**/
	private void register(){
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("Account", XmlDevice.setStrValue(m_strAccount));
		mapData.put("Psw", XmlDevice.setPwdValue(m_strPsw));
		mapData.put("Mode", XmlDevice.setS32Value(1));
		mapData.put("SecurityCode", XmlDevice.setStrValue(m_strCode));
		byte[] sendData = XmlDevice.setSimplePara("Pat", "Register",mapData ,R.array.Register);
		// Uses the values captured by verifyInput, not the fields' current text.
		m_netOtManage.reqXmlTap(m_handler, sendData, 193);
	}
	
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Both replies share this message code; the last entry of the label array names the
			// request they answer.
			case 4660:
				StructDocument st = (StructDocument) msg.obj;
				Document respDoc = st.getDocument();
				String[] strLabels = st.getArrayLabels();
				String request = strLabels[strLabels.length - 1];
				if("GetSecurityCode".equals(request)){
					m_dialogWait.dismiss();
					HashMap<String, String> map = XmlDevice.parseThird(respDoc);
					String strErr = XmlDevice.getStrValue(map.get("Err"));
					// Only Err "00" counts as success; any other code is shown through
					// DeviceUtil.getCmdResultString.
					if(strErr.equals("00")){
						ToastUtil.showTips(R.string.forget_email_get_code);
                        m_resendHandler = new ResendHandler();
                        m_resendHandler.sendEmptyMessage(0);
					}else{
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					}
				}else if ("Register".equals(request)) {
					m_dialogWait.dismiss();
					HashMap<String, String> map = XmlDevice.parseThird(respDoc);
					String strErr = XmlDevice.getStrValue(map.get("Err"));
					if(strErr.equals("00")){
						ToastUtil.showTips(R.string.forget_relogin_tips);
						m_btnCommit.setText(R.string.register_back_login);
                        // The loop keeps the last index whose part before the first "/" equals the
                        // account, so at most one old entry is removed.
                        int index = -1;
                        for(int i = 0; i<m_listAccountInfos.size();i++){
                            String account = m_listAccountInfos.get(i).split("/")[0];
                            if(m_strAccount.equals(account)){
                                index = i;
                            }
                        }
                        if(index != -1){
                            m_listAccountInfos.remove(index);
                            // The set is rebuilt from the list so the removed entry drops out
                            // before the new one is added.
                            m_accountInfos.clear();
                            m_accountInfos.addAll(m_listAccountInfos);
                        }
                        String accountInfo = m_strAccount+"/"+m_strPsw+"/"+m_s32CustomId;
                        m_accountInfos.add(accountInfo);
                        SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);
						SharedPreferencesUtil.saveAccount(m_strAccount);
						SharedPreferencesUtil.savePassword(m_strPsw);
						SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
						finish();
					}else {
						// The code field is cleared so a failed attempt needs a fresh code to be
						// entered.
						m_etCode.setText("");
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					}
				}
				break;
			}
			return false;
		}
	});
	
	private void registerServerInfoBroadcastReceiver() {
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("ACTION_UPDATE_SERVER_INFO");
        registerReceiver(m_broadcastReceiverServerInfo, broadcastFilter);
	}
    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("ACTION_UPDATE_SERVER_INFO".equals(intent.getAction())){
				// A missing extra reads as -1 and so takes the same fallback path as -2.
				int s32Result = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
				switch (s32Result) {
				case 100:
					regSecurityCode();
					break;
				case -1:
				case -2:
					//直接根据自定义ID获取不到服务器信息时，若编辑框内没有输入正确的地址，
					//再根据保存的登录服务器信息获取
					if(!AppUtil.checkEditAddress()){
						String strServerInfo = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
						if(!TextUtils.isEmpty(strServerInfo)){
							// The saved login server must split on "_" into exactly four parts:
							// register address, register port, push address and push port; ports
							// are parsed with changeStrToS32.
							String[] strAry = strServerInfo.split("_");
							if(strAry.length == 4){
								SharedPreferencesUtil.saveRegAddress(strAry[0]);
								SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(strAry[1]));
								SharedPreferencesUtil.savePushIp(strAry[2]);
								SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(strAry[3]));
								// This break leaves the switch and skips the error toast below.
								regSecurityCode();
								break;
							}
						}
					}
					// Reached when the edit-box address check passes, no login server is saved, or
					// the saved value does not have four parts.
					m_dialogWait.dismiss();
		    		ToastUtil.showTips(R.string.register_custom_id_error);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog keeps it from outliving its activity window.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
        // The receiver field is always set, so this matches the registration made in onCreate.
        if(m_broadcastReceiverServerInfo != null){
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        if(m_resendHandler != null){
            // Drops pending countdown ticks so none touch the views after destroy.
            m_resendHandler.removeCallbacksAndMessages(null);
        }
		super.onDestroy();
	}

    //描述：延时获取验证码
    private class ResendHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The count runs 120 down to 0, one tick per second, so the button stays disabled
                // for about 121 seconds; the tick that sees -1 resets the count to 120 and
                // re-enables it.
                if (m_s32Time >= 0) {
                    String strTimer = getString(R.string.register_timer);
                    m_tvGetCaptcha.setText(String.format(strTimer,m_s32Time));
                    m_tvGetCaptcha.setTextColor(Color.LTGRAY);
                    m_btnGetCaptcha.setEnabled(false);
                    m_s32Time--;
                    // Posts to the current m_resendHandler, which is this instance unless a newer
                    // one has replaced it.
                    m_resendHandler.sendEmptyMessageDelayed(0, 1000);// 每隔1000毫秒发送消息一次
                } else {
                    m_s32Time = 120;
                    m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
                    m_tvGetCaptcha.setTextColor(Color.BLUE);
                    m_btnGetCaptcha.setEnabled(true);
                }
            }
        }
    }
}
