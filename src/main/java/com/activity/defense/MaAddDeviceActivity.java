/*
 * Adds a device to the logged-in account. The user types a device id, password and alias, or fills
 * them from the result of MaLanSearchActivity. On commit, the id and alias are checked, and when a
 * device type is known and DeviceUtil.checkIsDorvoBex holds for it, a P2P password is asked for
 * first. reqAddNewDev then sends an AddNewDev request through NetManage and starts a 20-second
 * Timer. m_handler closes the wait dialog on the matching reply or on the TimeoutTask message, and
 * closing the dialog stops the timer.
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
import android.widget.Button;
import android.widget.EditText;

import com.MaApplication;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class MaAddDeviceActivity extends MaBaseActivity {
	
	private String m_strDevId;
	private EditText m_etDevId;
	private EditText m_etDevPwd;
	private EditText m_etDevAlias;
	/**
	 * Read once in onCreate; in reqAddNewDev, 8 and 9 select ReqType 3 and 2, and any other value
	 * sends no ReqType.
	 */
	private int m_s32UserType;			//用户权限
	/**
	 * Set only by a LAN search result; until then it is false and no DevType or P2pUserPwd is
	 * sent.
	 */
	private boolean m_bIsHaveDevType;	//设备信息是否有类型
	private long m_s64DevType;			//设备类型
	/**
	 * Filled by the P2P password dialog just before reqAddNewDev runs.
	 */
	private String m_strDidUserPwd;		//设备的P2P认证密码
	private String m_strDevAlias;		
	
	/**
	 * Created by each reqAddNewDev call and released by stopTimeTask.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;
	
	private LoadingDialog m_dialogWait;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		setContentView(R.layout.activity_ma_add_device);
		
		setTitle(R.string.title_add_device);
		setBackButton();
		
		Button btnRegister = ButtonUtil.setButtonListener(this, R.id.btn_right,m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_lan_search,m_onClickListener);
		
		btnRegister.setVisibility(View.VISIBLE);
		btnRegister.setText(R.string.all_commit);
		
		m_etDevId = (EditText) findViewById(R.id.et_dev_id);
		m_etDevPwd = (EditText) findViewById(R.id.et_dev_pwd);
		m_etDevAlias = (EditText) findViewById(R.id.et_dev_alias);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setCanceledOnTouchOutside(false);
		// Any cancel of the wait dialog, whether from the back key, a reply, the timeout or
		// onDestroy, runs this listener and stops the pending timeout.
		m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopTimeTask();
			}
		});
	
		m_s32UserType = SharedPreferencesUtil.getUserType();
		
		NetManage.getSingleton().registerHandler(m_handler);
	}
	
	
    @Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		
		super.onResume();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search result fills id, password and alias with the same string and marks the type as
		// known with a fixed value, so commit may route through the P2P password prompt.
		if (resultCode == RESULT_OK) {
			String strResultData = data.getStringExtra("IT_RESULT_DATA_KEY");
			if (!TextUtils.isEmpty(strResultData)) {
				m_etDevId.setText(strResultData);
				m_etDevPwd.setText(strResultData);
				m_etDevAlias.setText(strResultData);
				m_s64DevType = 3774873600L; 
				m_bIsHaveDevType = true;
			}
		}
	}
	
	
	/**
	 * 显示输入设备P2P密码的对话框
	 * 
	 */
	private void showInputPidUserPwd() {
		final EditText editText = new EditText(this);
		editText.setHint(R.string.add_device_p2p_pwd);
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAddDeviceActivity.this);
		builder.setTitle(R.string.add_device_input_p2p_pwd);
		builder.setView(editText);
		// The positive button gets no listener here; after show() a View listener replaces the
		// default one, so invalid input does not close the dialog.
		builder.setPositiveButton(R.string.all_sure, null);
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	
	        }
	    }).create();
		
	    final AlertDialog dialog = builder.create();
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new 
				View.OnClickListener() {  
					@Override
					public void onClick(View v) {  
						m_strDidUserPwd = editText.getText().toString().trim();
						
						// Accepts an empty password or letters and digits only; "ab12" passes,
						// while "ab-12" shows the format tip and keeps the dialog open.
						if (TextUtils.isEmpty(m_strDidUserPwd) || Pattern.matches("^[A-Za-z0-9]+$", m_strDidUserPwd)) {
							dialog.cancel();
							reqAddNewDev();
						} else {
							ToastUtil.showTips(R.string.all_set_format_err);
						}
					}
		});
	}
	
	
	/**
	 * 请求添加设备
	 * 
	 */
	private void reqAddNewDev() {
		// Shown before the request goes out; only a matching reply or the timeout message cancels
		// it.
		m_dialogWait.show();
		HashMap<String, String> itemMap = new HashMap<String, String>();
		
		// Both the requesting account and the owner are the current account.
		itemMap.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		itemMap.put("DevOwnerId", XmlDevice.setStrValue(MaApplication.getAccount()));
		if (m_s32UserType == 8) {
			itemMap.put("ReqType", XmlDevice.setS32Value(3));
		} 
		if (m_s32UserType == 9) {
			itemMap.put("ReqType", XmlDevice.setS32Value(2));
		}
		itemMap.put("DevId", XmlDevice.setStrValue(m_strDevId));
		// An empty password field sends the device id as the password.
		String strPwd = m_etDevPwd.getText().toString();
		itemMap.put("Psw", XmlDevice.setStrValue(TextUtils.isEmpty(strPwd) ? m_strDevId : strPwd));
		itemMap.put("Alias", XmlDevice.setStrValue(m_strDevAlias));
		itemMap.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
		if (m_bIsHaveDevType) {
			itemMap.put("DevType", XmlDevice.setS64Value(m_s64DevType));
			if (DeviceUtil.checkIsDorvoBex(m_s64DevType)) {
				// P2pUserPwd is sent only when the type is known and checkIsDorvoBex holds. It may be
				// an empty string.
				itemMap.put("P2pUserPwd", XmlDevice.setStrValue(m_strDidUserPwd));
			}
		}
		
		// Builds the request bytes from the map under the "Pat" and "AddNewDev" labels, together
		// with R.array.AddNewDev.
		byte[] abSimpleParaDes = XmlDevice.setSimplePara("Pat", "AddNewDev", itemMap, R.array.AddNewDev);
		NetManage.getSingleton().reqTap(abSimpleParaDes, 242);
		
		// If no reply arrives within 20 seconds, TimeoutTask posts 12287, the handler cancels the
		// dialog, and its cancel listener calls stopTimeTask.
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		m_timer.schedule(m_timeoutTask, 20 * 1000);
	}
	

	@Override
	protected void onDestroy() {
		// Cancelling here also runs the cancel listener, which stops any timer still pending.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.cancel();
		}
		
		super.onDestroy();
	}

	
	/**
	 * 停止定时器
	 * 
	 */
	private void stopTimeTask() {
		// Null checks and resets let this run more than once, for example when the dialog is
		// cancelled with no request pending.
		if (m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	

	/**
	 * The handler is bound to the thread that builds the activity, so the timer thread's message
	 * and network replies are handled on that thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();
				String[] astrArrayLabels = structDocument.getArrayLabels();
				// Only a reply whose last array label is AddNewDev is handled; other replies pass
				// through untouched.
				if ("AddNewDev".equals(astrArrayLabels[astrArrayLabels.length - 1])) {
					m_dialogWait.cancel();
					Map<String, String> itemMap = XmlDevice.parseThird(document);
					String strError = XmlDevice.getStrValue(itemMap.get("Err"));
					// On Err "00", the application flags for the area and device list are reset
					// and MaMainActivity is started; this screen is not finished here.
					if ("00".equals(strError)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						
						MaApplication.setIsUpdateAreaDevList(true);
						MaApplication.setAddDevType(0);
						MaApplication.setAddDevFeaturesType(MaCaptureActivity.ADDITIONAL_FEATURES_TYPE_NULL);
						
						startActivity(new Intent(MaAddDeviceActivity.this, MaMainActivity.class));
					} else {
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strError));
					}
				}
				break;

			case 12287:
				m_dialogWait.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
				
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_right:
				// Id and alias are read at commit and both are required; the password is optional
				// and is read later in reqAddNewDev.
				m_strDevId = m_etDevId.getText().toString();
				m_strDevAlias = m_etDevAlias.getText().toString();
				
				if (TextUtils.isEmpty(m_strDevId) || TextUtils.isEmpty(m_strDevAlias)) {
					ToastUtil.showTips(R.string.add_device_null_hint);
				} else if (m_bIsHaveDevType && DeviceUtil.checkIsDorvoBex(m_s64DevType)) {
					showInputPidUserPwd();
				} else {
					reqAddNewDev();
				}
				break;
			
			case R.id.btn_lan_search:
				Intent intent = new Intent(MaAddDeviceActivity.this, MaLanSearchActivity.class);
				// The result comes back to onActivityResult, which checks only the result code,
				// not this request code.
				startActivityForResult(intent, 0);
				break;
			}
		}
		
	};
	
	
	/**
	 * 定时器超时类
	 * 
	 */
	 class TimeoutTask extends TimerTask {
		/**
		 * Runs on the Timer thread; sending through m_handler moves the timeout handling to the
		 * handler's thread.
		 */
		public void run() {
			m_handler.sendEmptyMessage(12287);
		}
	}

}
