/*
 * Runs the email-based password reset screen. "Get captcha" checks the email and asks
 * AppServerManager to refresh server info, and the resulting broadcast triggers the security-code
 * request. "Commit" sends account, code and new password. Both replies come back to m_handler,
 * keyed by the last XML label. A successful code request starts a countdown in ResendHandler that
 * shares m_s32Time. A successful reset replaces the saved login entry for the account, stores the
 * new credentials and closes the screen.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class MaForgetEmailActivity extends Activity
{
	private TextView m_tvGetCaptcha;
	private Button m_btnCommit;
	private Button m_btnGetCaptcha;
	private EditText m_etAccount;
	private EditText m_etCode;
	private EditText m_etPassword;
	private LoadingDialog m_dialogWait;
	private NetOtManage m_netOtManage;
	private ResendHandler m_resendHandler;
	/**
	 * Loaded in onCreate from the saved login custom id. It selects the server in regServerInfo
	 * and getLoginServer, and it is stored as the last field of the saved account entry.
	 */
	private int m_s32CustomId;
	/**
	 * Countdown seconds for resending the code. ResendHandler shows 120 down to 0, then resets it
	 * to 120.
	 */
	private int m_s32Time = 120;
	/**
	 * Set by verifyInput and overwritten with the same trimmed text by regSecurityCode, so it
	 * always reflects the latest request.
	 */
	private String m_strAccount;
	private String m_strCode;
	private String m_strPsw;
	/**
	 * Saved "account/password/customId" entries, kept both as a set for saving and as a list for
	 * index lookups. The two must be resynchronised after any removal.
	 */
	private Set<String> m_accountInfos;
	private List<String> m_listAccountInfos;
	
	/**
	 * Receives the result of regServerInfo started by the get-captcha button. Only value 100 goes
	 * straight on to request the code.
	 */
	private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			if ("ACTION_UPDATE_SERVER_INFO".equals(strAction))
			{
				int s32AckVal = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
				switch (s32AckVal)
				{
				case 100:
					regSecurityCode();
					break;
				// -1 is also what arrives when the extra is missing. If checkEditAddress returns
				// false, the saved login server string is tried: "host_port_pushHost_pushPort"
				// splits into exactly four parts that fill the register and push settings before
				// retrying.
				case -1:
				case -2:
					if (!AppUtil.checkEditAddress())
					{
						String strServer = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
						if (!TextUtils.isEmpty(strServer))
						{
							String[] strSplit = strServer.split("_");
							if (4 == strSplit.length)
							{
								SharedPreferencesUtil.saveRegAddress(strSplit[0]);
								SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(strSplit[1]));
								SharedPreferencesUtil.savePushIp(strSplit[2]);
								SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(strSplit[3]));
								regSecurityCode();
								return;
							}
						}
					}
					// Any other outcome ends the wait opened by the button click and reports a
					// custom id error.
					m_dialogWait.dismiss();
					ToastUtil.showTips(R.string.register_custom_id_error);
					break;
				}
			}
		}
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			// No request is sent here directly. The wait dialog stays up until the broadcast leads
			// to regSecurityCode and its reply, or to the error branch.
			case R.id.btn_get_captcha:
				if (!AppUtil.isNetworkConnected())
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				String strAccount = m_etAccount.getText().toString().trim();
				if (TextUtils.isEmpty(strAccount))
				{
					ToastUtil.showTips(R.string.register_number_is_null);
				}
				else
				{
					if (checkIsEmail(strAccount))
					{
						AppServerManager.getInstance().regServerInfo(m_s32CustomId);
						m_dialogWait.show();
					}
					else
					{
						ToastUtil.showTips(R.string.register_email_format_error);
					}
				}
				break;
			case R.id.btn_commit:
				if (!AppUtil.isNetworkConnected())
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}
				// verifyInput shows its own tips and only sends when all fields are valid.
				verifyInput();
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives replies from both reqXmlTap calls. The last entry of getArrayLabels names which
	 * request answered, "GetSecurityCode" or "Register".
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4660:
				StructDocument structDoc = (StructDocument)msg.obj;				
				Document doc = structDoc.getDocument();
				String strLabels[] = structDoc.getArrayLabels();
				String strNode = strLabels[strLabels.length - 1];

				if ("GetSecurityCode".equals(strNode))
				{
					m_dialogWait.dismiss();
					Map<String, String> listContent = XmlDevice.parseThird(doc);
					String strValue = listContent.get("Err");
					strValue = XmlDevice.getStrValue(strValue);
					// "00" means success. A new ResendHandler starts counting from the current
					// m_s32Time.
					if (strValue.equals("00"))
					{
						ToastUtil.showTips(R.string.forget_email_get_code);
						
						m_resendHandler = new ResendHandler();
						m_resendHandler.sendEmptyMessage(0);
					}
					else
					{
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strValue));
					}
				}
				else if ("Register".equals(strNode))
				{
					m_dialogWait.dismiss();
					Map<String, String> listContent = XmlDevice.parseThird(doc);
					String strValue = listContent.get("Err");
					strValue = XmlDevice.getStrValue(strValue);
					if (strValue.equals("00"))
					{
						ToastUtil.showTips(R.string.forget_relogin_tips);
						m_btnCommit.setText(R.string.register_back_login);
						
						// 将原登录信息删除
						int s32Index = -1;
						for (int i = 0; i < m_listAccountInfos.size(); i++)
						{
							String strTmpAccount = m_listAccountInfos.get(i).split("/")[0];
							if (m_strAccount.equals(strTmpAccount))
							{
								s32Index = i;
							}
						}
						if (-1 != s32Index)
						{
							m_listAccountInfos.remove(s32Index);
							m_accountInfos.clear();
							m_accountInfos.addAll(m_listAccountInfos);
						}
						
						String strAccountInfo = m_strAccount + "/" + m_strPsw + "/" + m_s32CustomId;
						m_accountInfos.add(strAccountInfo);
						SharedPreferencesUtil.saveAccountSetInfo(m_accountInfos);
						SharedPreferencesUtil.saveAccount(m_strAccount);
						SharedPreferencesUtil.savePassword(m_strPsw);
						SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
						
						finish();
					}
					else
					{	
						// Clearing the code makes the user type it again before the next commit.
						m_etCode.setText("");
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strValue));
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
	 * initView must run before the dialog and the account data are used. A null saved set becomes
	 * empty so the reply handler can always iterate it. The receiver is registered last, after
	 * everything it touches exists.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// From Android M the layout draws under a transparent status bar with dark icons. onResume
		// hides the placeholder bar view on older versions instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			
			// 状态栏字体和图标变深色
			int uiOption = window.getDecorView().getSystemUiVisibility();
			uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			window.getDecorView().setSystemUiVisibility(uiOption);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_ma_forget_password_email);
		setBackButton();
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(R.string.forget_change_password);
		
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
		initView();
		m_dialogWait = new LoadingDialog(this);
		
		// 获取登录信息
		m_listAccountInfos = new ArrayList<String>();
		m_accountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if (m_accountInfos == null)
		{
			m_accountInfos = new HashSet<String>();
		}
		m_listAccountInfos.addAll(m_accountInfos);
		
		m_netOtManage = new NetOtManage();
		registerServerInfoBroadcastReceiver();
	}
	
	protected void onResume()
	{		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			findViewById(R.id.view_status_bar).setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	protected void setBackButton()
	{
		ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView()
	{
		m_etAccount = (EditText)findViewById(R.id.et_email);
		m_etCode = (EditText)findViewById(R.id.et_captcha);
		m_etPassword = (EditText)findViewById(R.id.et_password);
		// Gives the password field the same typeface as the account field.
		m_etPassword.setTypeface(m_etAccount.getTypeface());
		m_btnGetCaptcha = ButtonUtil.setButtonListener(this, R.id.btn_get_captcha, m_onClickListener);
		m_btnCommit = ButtonUtil.setButtonListener(this, R.id.btn_commit, m_onClickListener);
		// No click listener is attached. The view only shows the countdown text, underlined.
		m_tvGetCaptcha = (TextView)ViewUtil.setViewListener(this, R.id.tv_get_captcha, null);
		m_tvGetCaptcha.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void registerServerInfoBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
		// From Android 13 a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED stops
		// other apps from sending it this action.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(m_broadcastReceiverServerInfo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
		}
	}
	
	private boolean checkIsEmail(String strAccount)
	{
		String strPattern = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(strAccount);

		return matcher.matches();
	}
	
	/**
	 * The account is trimmed but the code and password are used exactly as typed. All three must
	 * be non-empty and the account must pass checkIsEmail before register is called.
	 */
	protected void verifyInput()
	{
		m_strAccount = m_etAccount.getText().toString().trim();
		m_strCode = m_etCode.getText().toString();
		m_strPsw = m_etPassword.getText().toString();
		if (TextUtils.isEmpty(m_strAccount) || TextUtils.isEmpty(m_strCode)
				|| TextUtils.isEmpty(m_strPsw))
		{
			ToastUtil.showTips(R.string.register_null_hint);
		}
		else
		{
			if (checkIsEmail(m_strAccount))
			{
				m_dialogWait.show();
				register();
			}
			else
			{
				ToastUtil.showTips(R.string.register_email_format_error);
			}
		}
	}
	
	/**
	 * Points m_netOtManage at the saved register address and port. register sends through the same
	 * object without setting an address, so it uses what this method last set.
	 */
	private void regSecurityCode()
	{
		StructNetInfo structNetInfo = new StructNetInfo();	
		structNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		structNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		
		m_netOtManage.setNetInfo(structNetInfo);
		
		m_strAccount = m_etAccount.getText().toString().trim();
		HashMap<String, String> hashParas = new HashMap<String, String>();
		hashParas.put("Account", XmlDevice.setStrValue(m_strAccount));
		hashParas.put("Mode", XmlDevice.setS32Value(5));
		hashParas.put("AreaId", XmlDevice.setS32Value(1)); 
		byte[] strConf = XmlDevice.setSimplePara("Pat", "GetSecurityCode", hashParas, R.array.GetSecurityCode);
		m_netOtManage.reqXmlTap(m_handler, strConf, 192);
	}
	
	/**
	 * Uses the fields captured by verifyInput. The password goes through setPwdValue rather than
	 * setStrValue.
	 */
	private void register()
	{			
		HashMap<String, String> hashParas = new HashMap<String, String>();
		hashParas.put("Account", XmlDevice.setStrValue(m_strAccount));
		hashParas.put("Psw", XmlDevice.setPwdValue(m_strPsw));
		hashParas.put("Mode", XmlDevice.setS32Value(1));
		hashParas.put("SecurityCode", XmlDevice.setStrValue(m_strCode)); 
		byte[] strConf = XmlDevice.setSimplePara("Pat", "Register", hashParas, R.array.Register);
		m_netOtManage.reqXmlTap(m_handler, strConf, 193);
	}
	
	/**
	 * The dialog is dismissed before the activity is torn down. The receiver is unregistered, the
	 * network manager closed and pending countdown ticks removed so no callback touches destroyed
	 * views.
	 */
	protected void onDestroy()
	{
		if (m_dialogWait.isShowing())
		{
			m_dialogWait.dismiss();
		}
		if (m_broadcastReceiverServerInfo != null)
		{
			unregisterReceiver(m_broadcastReceiverServerInfo);
		}
		m_netOtManage.close();
		if (m_resendHandler != null)
		{
			m_resendHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Each tick with m_s32Time at 0 or more shows the remaining seconds, disables the button and
	 * reschedules itself one second later through m_resendHandler. At -1 it resets to 120 and
	 * re-enables the button, about 121 seconds after the start.
	 */
	private class ResendHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				if (m_s32Time >= 0)
				{
					String strCurStatusTip = getString(R.string.register_timer);
					m_tvGetCaptcha.setText(String.format(strCurStatusTip, m_s32Time));
					m_tvGetCaptcha.setTextColor(Color.LTGRAY);
					m_btnGetCaptcha.setEnabled(false);
					m_s32Time--;
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				}
				else
				{
					m_s32Time = 120;
					m_tvGetCaptcha.setText(R.string.register_again_get_security_code);
					m_tvGetCaptcha.setTextColor(Color.BLUE);
					m_btnGetCaptcha.setEnabled(true);
				}
				break;
			}
		}
	}
}
