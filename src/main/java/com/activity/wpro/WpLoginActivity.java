/*
 * Drives the account login screen: the login button requests server information, and
 * m_broadcastReceiverServerInfo then sends the Login request, whose replies come back through
 * m_handler as message 4660. Each reply, picked by its last label, queues the next request: Login,
 * then P2p (with a security-code exchange first when Err is 98), then GetAreaList, then GetDevList
 * pages for the main list and, for user types with a sub list, for the sub list. When every device
 * page has arrived, gotoMainActivity stores the session and opens the main screen. A 30-second
 * Timer posts 12287 if a step stalls, and cancelling m_waitDialog stops the timer, clears queued
 * tasks and, unless login succeeded, closes the local network. Saved accounts live in preferences
 * as "account/password/customId" strings, listed in a drop-down that can delete them.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.activity.defense.MaAccountManagerActivity;
import com.activity.defense.MaMainActivity;
import com.activity.sms.MaIndexActivity;
import com.database.MaDataBase;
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
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

@SuppressLint("StaticFieldLeak")
public class WpLoginActivity extends Activity
{
	/**
	 * The entered account and password; every request and saveUserInfo read them from these fields
	 * at the moment of the call, so an edit made while a login runs goes into the later requests.
	 */
	private EditText m_etName;
	private EditText m_etPwd;
	
	/**
	 * Shown for the whole login chain; its cancel listener, set in initData, is the teardown for
	 * failures, the timeout and user cancels, and the broadcast receiver ignores server info while
	 * it is hidden.
	 */
	private LoadingDialog m_waitDialog;
	/**
	 * Remember-password switch; it starts selected in onCreate and decides whether the password is
	 * stored inside the account entry.
	 */
	private SlipButton m_sbtnRememberPwd;
	
	/**
	 * Timer and task for the 30-second step timeout; regLogin and the code dialog's Sure button
	 * create fresh ones, and stopTimeTask cancels and nulls both.
	 */
	private TimeoutTask m_timeoutTask;
	private Timer m_timer;
	
	private MaDataBase m_dataBase;
	
	/**
	 * Area id from the Login reply, written to preferences only in gotoMainActivity.
	 */
	private int m_s32AreaId;
	/**
	 * Drop-down rows, rebuilt from m_setAccountInfos in onResume; the adapter and the delete
	 * dialog index into it by position, while removal from the set goes by string value.
	 */
	private List<String> m_listAccountInfos ;
	PopupWindow m_popupAccount;
	private LayoutInflater m_inflater;
	private RelativeLayout m_rlName;
	
	private Set<String> m_setAccountInfos;
	
	/**
	 * Area and device rows gathered page by page for the main and sub lists; the login button
	 * clears all four so a retry does not append to an earlier attempt's rows, and a list goes to
	 * MaApplication and the database once its size reaches the reply's Total.
	 */
	private List<HashMap<String, Object>> m_listMapMainArea;
	private List<HashMap<String, Object>> m_listMapSubArea;
	private List<HashMap<String, Object>> m_listMapMainDev;
	private List<HashMap<String, Object>> m_listMapSubDev;
	
	/**
	 * ReqMark values for the main and sub list requests, set by setUserType; they lie in 0..4, so
	 * the results -1 and 100 used by the list tasks never clash with a mark.
	 */
	private int m_s32MarkMain;
	private int m_s32MarkSub;
	/**
	 * Whether the user type has a sub list to load after the main one, and which list incoming
	 * pages belong to; m_bIsMainList is set true on each login click and turns false only when the
	 * main device list is complete and a sub list exists.
	 */
	private boolean m_bIsHaveSubList;
	private boolean m_bIsMainList;
	private Dialog m_editIpDialog;
	private AccountsAdapter m_accountsAdapter;
	private EditText m_etWeChatCode;
	private Dialog m_codeDialog;
	private String m_strUserAlias;
	/**
	 * Set in gotoMainActivity before finish, so the wait dialog's cancel during onDestroy keeps
	 * the local network running for the next screen.
	 */
	private boolean m_bIsLoginSuccess;
	private int m_s32UserDbId;
	/**
	 * Customer id passed to regServerInfo and stored in each account entry; reloaded from
	 * preferences in onResume and changed by the address dialog.
	 */
	private int m_s32CustomId;
	private int m_s32UserType;
	
	/**
	 * Builds the screen: from Android M on, the status bar is made transparent with dark icons and
	 * the layout is drawn under it; then the buttons are wired to m_onClickListener, the spinner
	 * arrow to the account drop-down and a long press on the logo to the address dialog. The
	 * handler is registered here and again in onResume.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = this.getWindow();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{ 
			//按照Android M对状态栏进行设置
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
			int flags = window.getDecorView().getSystemUiVisibility();
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			window.getDecorView().setSystemUiVisibility(flags);
			window.setStatusBarColor(Color.TRANSPARENT); 
		}
		// ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_wp_login);
		
		NetManage.getSingleton().registerHandler(m_handler);
		m_etName = (EditText) findViewById(R.id.et_name);
		m_etPwd = (EditText) findViewById(R.id.et_pwd);
		
		ButtonUtil.setButtonListener(this, R.id.btn_login, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
		TextView tv_account_manager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);
		
		m_listAccountInfos = new ArrayList<String>();
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView ivSpinner = (ImageView) findViewById(R.id.iv_spinner);
		m_rlName = (RelativeLayout) findViewById(R.id.rl_name);
		
		// INVISIBLE keeps the link's space in the layout although its click listener is still set.
		tv_account_manager.setVisibility(View.INVISIBLE);
		
		m_etName.setFocusable(true);
		//显示下拉列表
		ivSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showPopupWindow();
			}
		});
		LongTouchImageView ltivLogo = (LongTouchImageView) findViewById(R.id.iv_logo);
		ltivLogo.setMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener() {
			@Override
			public void onMyLongTouch()
			{//长按修改登录地址
				showEditAddressDialog();
			}
		});
		// initData must run before any login, because the click listener, the handler and the
		// broadcast receiver all use m_waitDialog and the row lists it creates.
		initData();
		View tv = ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener);
		tv.setVisibility(View.VISIBLE);
		
		SharedPreferencesUtil.saveFirstStartApp(false);
		// Registered for the activity's whole life and unregistered in onDestroy.
		registerServerInfoBroadcastReceiver();
		m_sbtnRememberPwd = (SlipButton) findViewById(R.id.sbtn_remember_pwd);
		// Remember-password is switched on each time the screen is created.
		m_sbtnRememberPwd.setSelect(true);
		
		//可见密码
		findViewById(R.id.iv_pwd_visible).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Toggles between the visible and hidden password input types; any input type
				// other than the visible one counts as hidden and is switched to visible.
				if(m_etPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD))
				{
					m_etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else
				{
					m_etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
	}
	
	/**
	 * Creates the database helper, the four row lists and the wait dialog, then loads app data
	 * from preferences.
	 */
	private void initData()
	{	
		m_dataBase = new MaDataBase();
		
		m_listMapMainArea = new ArrayList<HashMap<String,Object>>();
		m_listMapMainDev = new ArrayList<HashMap<String,Object>>();
		m_listMapSubArea = new ArrayList<HashMap<String,Object>>();
		m_listMapSubDev = new ArrayList<HashMap<String,Object>>();
		
		m_waitDialog = new LoadingDialog(this);
		m_waitDialog.setCanceledOnTouchOutside(false);
		// Cancelling the wait dialog, whether from a failure branch, the timeout, the code
		// dialog's Cancel button or onDestroy, closes the server-info request, stops the timeout,
		// empties the task queue and, only when login has not succeeded, stops and closes the
		// native network handle.
		m_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				AppServerManager.getInstance().close();
				stopTimeTask();
				TaskDispatcher.getInstance().clear();
				if(!m_bIsLoginSuccess)
					stopLocalNet();
			}
		});
		
		SharedPreferencesUtil.initAppData();
	}
	
	/**
	 * Listens for ACTION_UPDATE_SERVER_INFO, whose IT_SERVER_INFO_UPDATE extra
	 * m_broadcastReceiverServerInfo reads to continue the login.
	 */
	private void registerServerInfoBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
		registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
	}

	//修改登录ip
		private void showEditAddressDialog()
		{
			// Pre-fills the saved login address and customer id; nothing is stored until Save is
			// pressed.
			View view = m_inflater.inflate(R.layout.dialog_edit_address, null);
			final EditText etIp = (EditText) view.findViewById(R.id.et_ip);
			final EditText etCode = (EditText) view.findViewById(R.id.et_code);
			
			etIp.setText(SharedPreferencesUtil.getLoginAddress());
			etCode.setText(String.valueOf(SharedPreferencesUtil.getLoginCustomId()));
			
			Button btnSave = (Button) view.findViewById(R.id.btn_save);
			Button btnInit = (Button) view.findViewById(R.id.btn_init);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					int s32CustomId;
					// A customer id that is not a whole number makes Save do nothing and leaves
					// the dialog open; the address is saved only together with a valid id.
					try
					{
						s32CustomId = Integer.parseInt(etCode.getText().toString().trim());
					}
					catch (NumberFormatException e)
					{
						return;
					}
					SharedPreferencesUtil.saveLoginAddress(etIp.getText().toString().trim());
					SharedPreferencesUtil.saveLoginCustomId(s32CustomId);
					// Updating the field too means the next login uses the new id without waiting
					// for onResume.
					m_s32CustomId = s32CustomId;
					
					m_editIpDialog.cancel();
					ToastUtil.showTips(R.string.all_save_success);
				}
			});
			btnInit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Reset only fills the fields with the first built-in address and a default
					// id; Save must still be pressed to store them.
					etIp.setText(AppDefined.LOGIN_ADDRESS[0]);
					etCode.setText(String.valueOf(11));
				}
			});
			
			// A new dialog is made on each long press; m_editIpDialog keeps the latest so Save and
			// onDestroy can close it.
			m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
			m_editIpDialog.setContentView(view);
			m_editIpDialog.show();
		}
	
	/**
	 * Runs each time the screen returns: re-registers the handler, rebuilds the drop-down from the
	 * saved account set and fills the fields with the last account only when the name field is
	 * empty, so text the user typed survives a trip to another screen.
	 */
	@Override
	protected void onResume()
	{	
		super.onResume();
		NetManage.getSingleton().registerHandler(m_handler);
		// GetAreaList/GetDevList replies go only to the area handler
		NetManage.getSingleton().registerAreaHandler(m_handler);
		
		m_listAccountInfos.clear();
		m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if(m_setAccountInfos == null)
		{
			m_setAccountInfos = new HashSet<String>();
		}
		m_listAccountInfos.addAll(m_setAccountInfos);
		String strAccount = SharedPreferencesUtil.getAccount();
		if(!TextUtils.isEmpty(strAccount) && TextUtils.isEmpty(m_etName.getText().toString().trim()))
		{
			// The saved password is used only when the set holds no passwordless entry for this
			// account and customer id; e.g. with "user1//7" in the set and customer id 7, the
			// password field is left empty.
			String strPwd = m_setAccountInfos.contains(strAccount + "//" + SharedPreferencesUtil.getLoginCustomId()) ? "" : SharedPreferencesUtil.getPassword();
			m_etName.setText(strAccount);
			m_etPwd.setText(strPwd);
			m_etPwd.setSelection(strPwd.length());
		}
		
		// Read last, so a value saved by the address dialog or another screen is picked up.
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
	}

	/**
	 * Closes any open dialog before unregistering the receiver; cancelling a showing wait dialog
	 * runs its teardown, which after a successful login leaves the local network open.
	 */
	@Override
	protected void onDestroy()
	{	
		if(m_waitDialog.isShowing())
		{
			m_waitDialog.cancel();
		}
		if(m_editIpDialog != null && m_editIpDialog.isShowing())
		{
			m_editIpDialog.cancel();
		}
		if(m_codeDialog != null && m_codeDialog.isShowing())
		{
			m_codeDialog.cancel();
		}
		if(m_broadcastReceiverServerInfo != null)
		{
			unregisterReceiver(m_broadcastReceiverServerInfo);
		}
		super.onDestroy();
	}

	private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Server info is acted on only while a login is in progress; once the dialog is
			// cancelled by the timeout or by the user, a late result starts no login.
			if(!m_waitDialog.isShowing())
				return;
			
			String action = intent.getAction();
			if("ACTION_UPDATE_SERVER_INFO".equals(action))
			{
				// A missing extra reads as -1 and is treated like a failed configuration; values
				// other than 100, -1 and -2 match no case and do nothing here.
				int s32UpdateRet = intent.getIntExtra("IT_SERVER_INFO_UPDATE", -1);
				switch (s32UpdateRet)
				{
				case 100:	//配置成功
					// Encryption is turned on only if the flag, cleared when the login button was
					// pressed, has been set again since.
					if(SharedPreferencesUtil.isSetEncrypt())
					{//设置了加密
						NetManage.getSingleton().setEncrypt(true);
					}
					regLogin(SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort());
					break;
				case -1:	// 配置失败
				case -2:
					// When the login address was not edited, the last server cached for this
					// customer id is tried instead; the entry reads address_port_pushIp_pushPort,
					// and its four parts are saved before logging in to the first two.
					if(!AppUtil.checkEditAddress())	// 不是修改地址，从缓存获取服务器信息连接
					{
						String strLoginServer = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
						if(!TextUtils.isEmpty(strLoginServer))
						{
							String[] straInfo = strLoginServer.split("_");
							if(straInfo.length == 4)
							{
								SharedPreferencesUtil.saveRegAddress(straInfo[0]);
								SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(straInfo[1]));
								SharedPreferencesUtil.savePushIp(straInfo[2]);
								SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(straInfo[3]));
								regLogin(straInfo[0], XmlDevice.changeStrToS32(straInfo[1]));
								// This break leaves the switch and skips the failure message; a
								// cache that is empty or does not split into exactly four parts
								// falls through to it.
								break;
							}
						}
					}
					
					// 12289 makes the handler cancel the wait dialog and show the login-failed
					// tip.
					m_handler.sendEmptyMessage(12289);
					break;
				}
			}
		}
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Starts a login only when a network is connected: shows the wait dialog, resets the
			// main-list and encryption flags, clears rows from any earlier attempt and requests
			// server info for the current customer id; the Login request itself is sent later from
			// the broadcast receiver.
			case R.id.btn_login:	//登录
				if (AppUtil.isNetworkConnected()) 
				{
					m_waitDialog.show();
					m_bIsMainList = true;
					SharedPreferencesUtil.saveSetEncrypt(false);
					m_listMapMainArea.clear();
					m_listMapMainDev.clear();
					m_listMapSubArea.clear();
					m_listMapSubDev.clear();
					
					AppServerManager.getInstance().regServerInfo(m_s32CustomId);
				} 
				else 
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
				}
				break;
			
			//管理账号
			case R.id.tv_account_manager:
				gotoClass(MaAccountManagerActivity.class);
				break;
				
			case R.id.tv_regist:	//注册
				gotoClass(WpRegisterEmailActivity.class);
				break;

			case R.id.tv_forget:	//忘记密码
				gotoClass(WpForgetEmailActivity.class);
				break;
				
			case R.id.tv_sms:	//短信平台
				gotoClass(MaIndexActivity.class);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the main thread for replies (4660), the timeout (12287, posted by TimeoutTask) and
	 * the server-info failure (12289, posted by the receiver). Returning false lets the Handler's
	 * own handleMessage run as well.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4660:	//收到回复
				StructDocument structDocument = (StructDocument) msg.obj;
				Document doc = structDocument.getDocument();
				String[] straLabels = structDocument.getArrayLabels();
				// The last label names the command a reply answers and selects the branch below.
				int s32NowLevel = (straLabels.length - 1);
				String strCurLabel = straLabels[s32NowLevel];
				
				if("Login".equals(strCurLabel))
				{
					HashMap<String, String> map = XmlDevice.parseThird(doc);
					String strErr = XmlDevice.getStrValue(map.get("Err"));
					// The user type sets the ReqMark values through setUserType before
					// saveUserInfo stores them, and the chain goes on with the P2p request.
					if("00".equals(strErr))	//登录成功
					{
						m_s32UserType = XmlDevice.getS32Value(map.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(map.get("UserDbId"));
						m_strUserAlias = XmlDevice.getStrValue(map.get("UserAlias"));
						m_s32AreaId = XmlDevice.getS32Value(map.get("AreaId"));
						setUserType();
						saveUserInfo();
						//保存服务器版本号
						SharedPreferencesUtil.saveServerVersion(XmlDevice.getS32Value(map.get("Version")));
						
						regP2p();
					}
					else if("98".equals(strErr))
					{//需要输入验证码
						// Err 98 asks for a security code: user data is stored as on success,
						// except that UserAlias is not read, and the timeout is stopped while the
						// code dialog waits for input.
						m_s32UserType = XmlDevice.getS32Value(map.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(map.get("UserDbId"));
						m_s32AreaId = XmlDevice.getS32Value(map.get("AreaId"));
						setUserType();
						saveUserInfo();
						stopTimeTask();
						showCodeDialog();
					}	
					else
					{
						// Any other error ends the login; cancelling the dialog runs its teardown
						// before the error text is shown.
						m_waitDialog.cancel();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					}
				}
				else if("P2p".equals(strCurLabel))
				{
					HashMap<String, String> map = XmlDevice.parseThird(doc);
					String strErr = XmlDevice.getStrValue(map.get("Err"));
					// An empty Addr records that there is no P2p, which later makes every loaded
					// device get the default connection mode; either way the area list for the
					// main mark is requested next.
					if("00".equals(strErr))
					{
						String strP2pAddress = XmlDevice.getStrValue(map.get("Addr"));
						if(!TextUtils.isEmpty(strP2pAddress))
						{
							SharedPreferencesUtil.saveHaveP2p(true);
							SharedPreferencesUtil.saveP2pAddress(strP2pAddress);
							SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrValue(map.get("Flag")));
						}
						else
							SharedPreferencesUtil.saveHaveP2p(false);
						regGetAreaList(m_s32MarkMain);
					}
					else
					{
						m_waitDialog.cancel();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
					}
				}
				else if("GetAreaList".equals(strCurLabel))
				{
					// Parsing and database inserts run on the thread pool; the result is the mark
					// for the next device-list request, or -1 for failure.
					new AsyncTask<StructDocument, Void, Integer>() {
						@Override
						protected Integer doInBackground(StructDocument... params)
						{
							StructDocument structDocument = params[0];
							Document doc = structDocument.getDocument();
							String[] straLabels = structDocument.getArrayLabels();
							
							HashMap<String, Object> map = XmlDevice.parseLnListNoType(doc, straLabels);
							String strErr = (String) map.get("Err");
							if("00".equals(strErr))
							{
								int s32Total = XmlDevice.changeStrToS32((String) map.get("Total"));
								List<HashMap<String, Object>> listMaps = (List<HashMap<String, Object>>) map.get("Ln");
								if(m_bIsMainList)
								{
									m_listMapMainArea.addAll(listMaps);
									// Completion needs the rows received so far to equal Total
									// exactly; with fewer or more rows the task returns -1 and the
									// login ends with a failure tip instead of asking for another
									// page.
									if(m_listMapMainArea.size() == s32Total)
									{
										MaApplication.setMainAreaList(m_listMapMainArea);
										m_dataBase.insertAreaInfo(m_listMapMainArea);
										return m_s32MarkMain;
									}
								}
								else
								{
									m_listMapSubArea.addAll(listMaps);
									if(m_listMapSubArea.size() == s32Total)
									{
										MaApplication.setSubAreaList(m_listMapSubArea);
										m_dataBase.insertSubAreaInfo(m_listMapSubArea);
										return m_s32MarkSub;
									}
								}
								
							}
							return -1;
						}
						@Override
						protected void onPostExecute(Integer result)
						{
							super.onPostExecute(result);
							if(result != -1)
							{
								regGetDevList(result);
							}
							else
							{
								m_waitDialog.cancel();
								ToastUtil.showTips(R.string.login_fail);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDocument);
				}
				else if("GetDevList".equals(strCurLabel))
				{
					// Handles one device-list page and returns the mark of the next page, 100 when
					// every list is complete, or -1 on error. Paging works by offset: with Total
					// 45 and pages of 20, OffPos goes 0, 20, 40, and the third page of 5 brings
					// the count to 45, which ends the main list.
					new AsyncTask<StructDocument, Void, Integer>() {
						@Override
						protected Integer doInBackground(StructDocument... params)
						{
							StructDocument structDocument = params[0];
							Document doc = structDocument.getDocument();
							String[] straLabels = structDocument.getArrayLabels();
							
							HashMap<String, Object> map = XmlDevice.parseLnListNoType(doc, straLabels); 
							String strErr = (String) map.get("Err");
							if("00".equals(strErr))
							{
								int s32Total = XmlDevice.changeStrToS32((String) map.get("Total"));
								List<HashMap<String, Object>> listMaps = (List<HashMap<String, Object>>) map.get("Ln");
								
								if(m_bIsMainList)
								{
									m_listMapMainDev.addAll(listMaps);
									if(m_listMapMainDev.size() >= s32Total)
									{
										MaApplication.setMainDevList(m_listMapMainDev);
										m_dataBase.insertDeviceInfo(m_listMapMainDev);
										if(m_bIsHaveSubList)
										{	//包含子用户
											// The flag flips before the sub mark is returned, so
											// regGetDevList sends OffPos from the sub device list,
											// which the login button emptied.
											m_bIsMainList = false;
											return m_s32MarkSub;
										}
										else
										{
											// Without P2p every main device id gets connection
											// mode 5 saved before the main screen opens.
											if(!SharedPreferencesUtil.isHaveP2p())
											{	//没启动P2p，设置默认连接方式
												for (int i = 0; i < m_listMapMainDev.size(); i++) 
												{
													String strDevId = (String) m_listMapMainDev.get(i).get("DevId");
													SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
												}
											}
											// 100 is a finish value, not a mark; onPostExecute
											// then calls gotoMainActivity.
											return 100;
										}
									}
									//继续获取剩余设备
									return m_s32MarkMain;
								}
								else
								{
									m_listMapSubDev.addAll(listMaps);
									// The sub list ends the chain the same way as a main list
									// without sub users.
									if(m_listMapSubDev.size() >= s32Total)
									{
										MaApplication.setSubDevList(m_listMapSubDev);
										m_dataBase.insertSubDeviceInfo(m_listMapSubDev);
										if(!SharedPreferencesUtil.isHaveP2p())
										{	//没启动P2p，设置默认连接方式
											for (int i = 0; i < m_listMapSubDev.size(); i++) 
											{
												String strDevId = (String) m_listMapSubDev.get(i).get("DevId");
												SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
											}
										}
										return 100;
									}
									return m_s32MarkSub;
								}
							}
							return -1;
						}
						@Override
						protected void onPostExecute(Integer result)
						{
							super.onPostExecute(result);
							if(result != -1)
							{
								if(result != 100)
								{
									regGetDevList(result);
								}
								else
								{
									gotoMainActivity();
								}
							}
							else
							{
								m_waitDialog.cancel();
								ToastUtil.showTips(R.string.login_fail);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, structDocument);
				}
				else if("WeChatSecurityCode".equals(strCurLabel))
				{
					// A successful code check closes the code dialog and resumes at the P2p step,
					// where a normal Login success also goes; on failure the timeout started by
					// Sure is stopped and the same dialog, with its input kept, is shown again for
					// another try.
					if (XmlDevice.parseReqIsSuccess(doc, straLabels)) 
					{
						if(m_codeDialog != null)
							m_codeDialog.cancel();
						
						regP2p();
					}
					else 
					{
						stopTimeTask();
						m_codeDialog.show();
						ToastUtil.showTips(R.string.register_security_code_error);
					}
				}
				break;
			// Posted by TimeoutTask 30 seconds after regLogin or a code submit; the cancel
			// listener then also stops the timer and the network.
			case 12287:	//超时
				m_waitDialog.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			case 12289:	//登录失败
				m_waitDialog.cancel();
				ToastUtil.showTips(R.string.login_fail);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Queues the P2p request for the typed account; the handler's P2p branch processes the reply
	 * carrying that label.
	 */
	private void regP2p()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Token", XmlDevice.setStrValue("APP"));
		map.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));
		
		StructTask task = new StructTask();
		task.setCmd(TaskDispatcher.CMD_TAP);
		task.setSecondLabel("Pat");
		task.setThirdLabel("P2p");
		task.setMapLabel(map);
		task.setResId(R.array.P2p);
		task.setTapDef(2561);
		TaskDispatcher.getInstance().addTask(task);
	}

	/**
	 * Requests one device-list page for the given mark; OffPos is the number of rows already held
	 * for the list m_bIsMainList selects, so each call asks for the rows after those received.
	 */
	private void regGetDevList(int s32Mark)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
		map.put("ReqMark", XmlDevice.setS32Value(s32Mark));
		if(m_bIsMainList)
			map.put("OffPos", XmlDevice.setS32Value(m_listMapMainDev.size()));
		else
			map.put("OffPos", XmlDevice.setS32Value(m_listMapSubDev.size()));
		
		StructTask task = new StructTask();
		task.setCmd(TaskDispatcher.CMD_TAP);
		task.setSecondLabel("Pat");
		task.setThirdLabel("GetDevList");
		task.setMapLabel(map);
		task.setResId(R.array.GetDevList);
		task.setTapDef(8);
		TaskDispatcher.getInstance().addTask(task);
	}
	
	/**
	 * Requests the area list for the given mark; unlike the device list it sends no offset.
	 */
	private void regGetAreaList(int s32Mark)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
		map.put("ReqMark", XmlDevice.setS32Value(s32Mark));
		
		StructTask task = new StructTask();
		task.setCmd(TaskDispatcher.CMD_TAP);
		task.setSecondLabel("Pat");
		task.setThirdLabel("GetAreaList");
		task.setMapLabel(map);
		task.setResId(R.array.GetAreaList);
		task.setTapDef(7);
		TaskDispatcher.getInstance().addTask(task);
	}
	
	/**
	 * Starts the 30-second timeout, points NetManage at the given server, stores the account and
	 * queues the Login request with the device UUID, push settings and language code.
	 */
	private void regLogin(String strServer, int port)
	{
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		m_timer.schedule(m_timeoutTask, 30000L);
		
		StructNetInfo info = new StructNetInfo();
		info.setDomain(strServer);
		info.setPort(port);
		NetManage.getSingleton().setNetInfo(info);
		
		String strAccount = m_etName.getText().toString().trim();
		String strPwd = m_etPwd.getText().toString().trim();
		SharedPreferencesUtil.saveAccount(strAccount);
		// With remember-password off no password is kept unless the login succeeds (saveUserInfo)
		SharedPreferencesUtil.savePassword(m_sbtnRememberPwd.isSelect() ? strPwd : "");
		
		String strIdentityId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", XmlDevice.setStrValue(strAccount));
		map.put("Psw", XmlDevice.setPwdValue(strPwd));
		map.put("RegType", XmlDevice.setStrValue("android"));
		map.put("IdentityId", strIdentityId);
		map.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
		map.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
		map.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
		map.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));
		
		StructTask task = new StructTask();
		task.setCmd(TaskDispatcher.CMD_LOGIN);
		task.setSecondLabel("Pat");
		task.setThirdLabel("Login");
		task.setMapLabel(map);
		task.setResId(R.array.Login);
		TaskDispatcher.getInstance().addTask(task);
	}
	
	/**
	 * Builds a new code dialog that neither outside touches nor the back key can close, so it ends
	 * only through Sure or Cancel. Sure restarts the 30-second timeout before sending the code;
	 * Cancel also cancels the wait dialog, which tears down the login.
	 */
	private void showCodeDialog()
	{
		View view = m_inflater.inflate(R.layout.dialog_code, null);
		m_etWeChatCode = (EditText) view.findViewById(R.id.et_code);
		view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String strSecurityCode = m_etWeChatCode.getText().toString();
				m_timer = new Timer();
				m_timeoutTask = new TimeoutTask();
				m_timer.schedule(m_timeoutTask, 30000L);
				regWeChatSecurityCode(strSecurityCode);
				m_codeDialog.cancel();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_codeDialog.cancel();
				m_waitDialog.cancel();
			}
		});
		m_codeDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_codeDialog.setContentView(view);
		m_codeDialog.setCanceledOnTouchOutside(false);
		m_codeDialog.setCancelable(false);
		m_codeDialog.show();
	}
	
	/**
	 * Sends the entered code, as typed, with the account and device UUID as an extended tap
	 * request handled by the WeChatSecurityCode branch.
	 */
	private void regWeChatSecurityCode(String strSecurityCode)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
		map.put("SecurityCode", XmlDevice.setStrValue(strSecurityCode));
		String strIdentityId = DeviceUuidFactory.getDeviceUuid();
		map.put("IdentityId", XmlDevice.setStrValue(strIdentityId));
		
		StructTask task = new StructTask();
		task.setCmd(TaskDispatcher.CMD_TAP_EX);
		task.setSecondLabel("Pat");
		task.setThirdLabel("WeChatSecurityCode");
		task.setMapLabel(map);
		task.setTapDef(3345);
		TaskDispatcher.getInstance().addTask(task);
	}
	
	/**
	 * Completes a successful login: the success flag is set first so the wait-dialog teardown in
	 * onDestroy leaves the network running, user data is saved again, push and P2P are started,
	 * and the next screen is MaMainActivity when MaApplication holds any control devices,
	 * otherwise WpMainActivity.
	 */
	private void gotoMainActivity()
	{
		m_bIsLoginSuccess = true;
		NetCore.NCSdkInit();
		saveUserInfo();
		PushUtil.reqPushEnable(true);
		SharedPreferencesUtil.saveAreaId(m_s32AreaId);
		SharedPreferencesUtil.saveAutoLogin(true);
		MaApplication.setIsAppForeground(true);
		MaApplication.setIsUpdateAreaDevList(false);
		
		//启动推送服务
		PushUtil.setupPushService();
		NetProcess.initP2P();
		
		Class<?> clazz = MaApplication.getCtrlDevList().size() > 0 ? MaMainActivity.class : WpMainActivity.class;
		gotoClass(clazz);
		finish();
	}
	
	/**
	 * Maps the Login reply's user type to ReqMark values: types 1, 3 and 5 use main mark 2; 4, 6
	 * and 7 use 0; 9 and any unknown type use 1; types 2 and 8 use main mark 0 plus sub mark 3 or
	 * 4 and load a sub list. The sub values are reset first so a previous login's sub list does
	 * not carry over.
	 */
	private void setUserType()
	{
		m_s32MarkSub = 0;
		m_bIsHaveSubList = false;
		switch (m_s32UserType)
		{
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
	 * Stores the account entry and session data in preferences; called after the Login reply and
	 * again from gotoMainActivity.
	 */
	private void saveUserInfo()
	{
		String strAccount = m_etName.getText().toString().trim();
		String strPwd = m_etPwd.getText().toString().trim();
		StringBuilder strBuilder = new StringBuilder();
		// With remember-password off the account is listed without its password (its entry with
		// this password is dropped); with it on, an entry without the password is dropped
		boolean bIsRemember = m_sbtnRememberPwd.isSelect();
		// For account user1, password p and customer id 7 with remember on, "user1/p/7" is added
		// and "user1//7" removed; with remember off, "user1//7" is added and "user1/p/7" removed.
		// Entries for the same account with another password or customer id are left as they are.
		strBuilder.append(strAccount).append("/").append(bIsRemember ? strPwd : "").append("/").append(m_s32CustomId);
		Set<String> setAccountInfo = SharedPreferencesUtil.getAccountSetInfo();
		if(setAccountInfo == null)
			setAccountInfo = new HashSet<String>();
		setAccountInfo.remove(strAccount + "/" + (bIsRemember ? "" : strPwd) + "/" + m_s32CustomId);
		setAccountInfo.add(strBuilder.toString());
		
		SharedPreferencesUtil.saveAccountSetInfo(setAccountInfo);
		SharedPreferencesUtil.saveAccount(strAccount);
		// The session (push service, authorization) logs in with it; onResume does not fill it in
		// for an account listed without its password
		SharedPreferencesUtil.savePassword(strPwd);
		SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
		
		SharedPreferencesUtil.saveUserType(m_s32UserType);
		SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
		SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
		SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
		SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
	}

	
	//账号下拉列表
	class AccountsAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_listAccountInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_listAccountInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView; the row shows the text
		 * before the first slash, and its delete button opens the confirmation for this position.
		 */
		@Override
		public View getView(final int s32Position, View convertView, ViewGroup parent)
		{
			View view = m_inflater.inflate(R.layout.item_account, null);
			((TextView) view.findViewById(R.id.tv_account)).setText(m_listAccountInfos.get(s32Position).split("/")[0]);
			ImageButton ibtnDel = (ImageButton) view.findViewById(R.id.ibtn_delete);
			ibtnDel.setVisibility(View.VISIBLE);
			ibtnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					showTipDialog(s32Position);
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Builds a new drop-down each time the arrow is tapped, as wide as the name row; picking an
	 * entry fills the account and the password taken from that entry.
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow() 
	{
		View contentView = m_inflater.inflate(R.layout.layout_popup_account, null);
		m_listAccountInfos.size();
		m_accountsAdapter = new AccountsAdapter();
		ListView lvAccount = (ListView) contentView.findViewById(R.id.lv_account);
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				m_popupAccount.dismiss();
				String strInfo = m_listAccountInfos.get(position);
				String strTempAccount = strInfo.split("/")[0];
				String strTempPwd = MaAccountManagerActivity.getAccountPassword(strInfo);
				m_etName.setText(strTempAccount);
				m_etPwd.setText(strTempPwd);
				m_etPwd.setSelection(strTempPwd.length());
			}
		});
		lvAccount.setAdapter(m_accountsAdapter);
		
		// With more than four entries the height is fixed at 200 dp so the list scrolls; otherwise
		// the popup wraps its rows.
		if(m_listAccountInfos.size() > 4)
			m_popupAccount = new PopupWindow(contentView, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
		else
			m_popupAccount = new PopupWindow(contentView,m_rlName.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so outside touches can dismiss the popup; the focusable
		// flag given to the constructor lets it take input first.
		m_popupAccount.setOutsideTouchable(true);
		m_popupAccount.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		m_popupAccount.showAsDropDown(m_rlName, 0, 0);
	}
	
	/**
	 * Asks before deleting the account entry at this position.
	 */
	private void showTipDialog(final int s32Position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.account_del_account);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The set is changed by value and the list by index, both before saving, so the
				// drop-down and preferences stay matched; the first remaining entry then becomes
				// the saved current account, and with none left the fields and saved account are
				// cleared.
				m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
				m_listAccountInfos.remove(s32Position);
				m_accountsAdapter.notifyDataSetChanged();
				SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
				if(m_listAccountInfos.size() > 0)
				{
					String strInfo = m_listAccountInfos.get(0);
					String strAccount = strInfo.split("/")[0];
					String strPwd = MaAccountManagerActivity.getAccountPassword(strInfo);
					SharedPreferencesUtil.saveAccount(strAccount);
					SharedPreferencesUtil.savePassword(strPwd);
					m_etName.setText(strAccount);
					m_etPwd.setText(strPwd);
					m_etPwd.setSelection(strPwd.length());
				}
				else
				{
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
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Back on its first press shuts down NetProcess and NetManage before finishing, so leaving
	 * from here closes the network; repeats and other keys return false without calling the base
	 * implementation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			NetProcess.destroy();
			NetManage.getSingleton().close();
			finish();
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Every start from this screen, gotoClass included, gets the slide-in-from-right transition.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * Cancels and drops the timeout; the null checks make repeat calls do nothing, as when the
	 * cancel listener runs after a branch has already stopped it.
	 */
	private void stopTimeTask()
	{
		if(m_timeoutTask != null)
		{
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if(m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * A manage handle of 0 means no native network is open; otherwise NetManage is reset first,
	 * then NMStopRun and NMCloseHandle are called on the handle.
	 */
	private void stopLocalNet()
	{
		long s64ManageEx = NetManage.getSingleton().getManageEx();
		if(s64ManageEx != 0)
		{
			NetManage.getSingleton().resetManage();
			NetCore.NMStopRun(s64ManageEx);
			NetCore.NMCloseHandle(s64ManageEx);
		}
	}
	
	public void gotoClass(Class<?> clz)
	{
		Intent intent = new Intent(this, clz);
		startActivity(intent);
	}
	
	/**
	 * Fires on the Timer's background thread, so it only posts 12287 and leaves the UI work to
	 * m_handler, which was created on the main thread.
	 */
	class TimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			m_handler.sendEmptyMessage(12287);
		}
	}
	
}
