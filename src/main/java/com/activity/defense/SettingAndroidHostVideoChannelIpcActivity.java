/*
 * Shows one video channel's name, IP, account and password from the AndroidHostVideoInfo passed in
 * the intent, and lets the user edit each field, pick an IP from a search screen, save the channel
 * or unbind it. Edits go through MaEditParaActivity. Results come back in onActivityResult and are
 * written into the text views, or into the info object for the search result. Saving sends a JSON
 * request with Cmd 84 and unbinding sends Cmd 83, each after changeState(1) sets the NetManage
 * device id and shows the wait dialog. The reply arrives on m_handler as message 41226. An Ack of
 * 0 for either command returns RESULT_OK and closes the screen.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AndroidHostVideoInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import org.json.JSONObject;

/**
 * Android主机视频通道IPC设置界面
 */
public class SettingAndroidHostVideoChannelIpcActivity extends MaBaseActivity {
	private TextView m_tvName;
	private TextView m_tvIp;
	private TextView m_tvAccount;
	private TextView m_tvPsw;
	private LoadingDialog m_dialogWait;
	/**
	 * Device id from the IT_DEV_ID extra. It is set on NetManage before each request and passed on
	 * to the search screen.
	 */
	private String m_strDevId;
	private Context m_context;
	/**
	 * Channel data from the IT_DATA_KEY extra. It supplies Ch, Path and Url, which are never shown
	 * on screen, and takes the IP and path chosen in the search screen.
	 */
	private AndroidHostVideoInfo m_androidHostVideoInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_android_host_video_channel_ipc);
		setTitle(R.string.setting_video_channel);
		setBackButton();
		// Registers the reply handler; onResume registers it again each time the screen comes back
		// to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		m_context = this;
		Intent it = getIntent();
		// The intent must carry this extra, because its fields are read below with no null check.
		m_androidHostVideoInfo = (AndroidHostVideoInfo) it
				.getSerializableExtra("IT_DATA_KEY");
		m_strDevId = it.getStringExtra("IT_DEV_ID");

		m_tvName = (TextView) findViewById(R.id.tv_name);
		m_tvIp = (TextView) findViewById(R.id.tv_ip);
		m_tvAccount = (TextView) findViewById(R.id.tv_account);
		m_tvPsw = (TextView) findViewById(R.id.tv_psw);
		ViewUtil.setViewListener(this, R.id.ll_name, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_ip, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_account, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_psw, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_sure, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_unbind, m_onClickListener);
		// The iv_more image view serves as the search button: it is made visible with the search
		// icon and opens MaAndroidHostSearchVideoActivity.
		ImageView iv = (ImageView)ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.all_search);
		m_dialogWait = new LoadingDialog(this);

		m_tvName.setText(m_androidHostVideoInfo.getName());
		m_tvIp.setText(m_androidHostVideoInfo.getIp());
		m_tvAccount.setText(m_androidHostVideoInfo.getUser());
		m_tvPsw.setText(m_androidHostVideoInfo.getPwd());
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes a still-open wait dialog so it is not left attached to a window that is being
		// destroyed.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 41226: {
				// The wait dialog is closed first for any 41226 message, whatever its content.
				changeState(2);
				try {
					// msg.obj is a JSON string. Parse errors are caught and printed, leaving the
					// screen open.
					JSONObject json = new JSONObject((String) msg.obj);
					int s32Cmd = json.getInt("Cmd");
					switch (s32Cmd) {
					case 83:
					case 84: {
						int s32Ack = json.getInt("Ack");
						// Ack 0 gives a success toast, RESULT_OK for the caller and finish(). Any
						// other Ack only shows a failure toast, so the user can try again.
						if (0 == s32Ack) {
							ToastUtil.showTips(R.string.all_ctrl_success);
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
						break;
					}
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
			// Returning false also lets the Handler's own handleMessage run, which does nothing on
			// a plain Handler.
			return false;
		}
	});

	/** 点击事件监听 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it;
			switch (v.getId()) {
			case R.id.ll_name:
				it = new Intent(SettingAndroidHostVideoChannelIpcActivity.this,
						MaEditParaActivity.class);
				it.putExtra("TITLE", getString(R.string.all_edit));
				// The current trimmed text is sent with the "STR,32|" prefix. The row id doubles
				// as the request code, so onActivityResult knows which field to update.
				it.putExtra("PARA",
						"STR,32|"
								+ m_tvName.getText().toString().trim());
				startActivityForResult(it, R.id.ll_name);
				break;
			case R.id.ll_ip:
				it = new Intent(SettingAndroidHostVideoChannelIpcActivity.this,
						MaEditParaActivity.class);
				it.putExtra("TITLE", getString(R.string.all_edit));
				it.putExtra("PARA",
						"STR,32|"
								+ m_tvIp.getText().toString().trim());
				startActivityForResult(it, R.id.ll_ip);
				break;
			case R.id.ll_account:
				it = new Intent(SettingAndroidHostVideoChannelIpcActivity.this,
						MaEditParaActivity.class);
				it.putExtra("TITLE", getString(R.string.all_edit));
				it.putExtra("PARA",
						"STR,32|"
								+ m_tvAccount.getText().toString().trim());
				startActivityForResult(it, R.id.ll_account);
				break;
			case R.id.ll_psw:
				it = new Intent(SettingAndroidHostVideoChannelIpcActivity.this,
						MaEditParaActivity.class);
				it.putExtra("TITLE", getString(R.string.all_edit));
				it.putExtra("PARA",
						"STR,32|"
								+ m_tvPsw.getText().toString().trim());
				startActivityForResult(it, R.id.ll_psw);
				break;
			case R.id.tv_sure:
				editVideoCh();
				break;
			case R.id.tv_unbind:
				unbindVideoCh();
				break;
			// The search screen gets the device id; its result is handled under the R.id.iv_more
			// request code.
			case R.id.iv_more:
				it = new Intent(m_context,
						MaAndroidHostSearchVideoActivity.class);
				it.putExtra("IT_DEV_ID", m_strDevId);
				startActivityForResult(it, R.id.iv_more);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits leave every field as it was. On RESULT_OK, data is assumed to be
		// non-null.
		if (RESULT_OK == resultCode) {
			String strResult;
			switch (requestCode) {
			case R.id.ll_name:
				strResult = data.getStringExtra("PARA");
				// The returned PARA value goes through XmlDevice.getStrValue before it is shown.
				strResult = XmlDevice.getStrValue(strResult);
				m_tvName.setText(strResult);
				break;
			case R.id.ll_ip:
				strResult = data.getStringExtra("PARA");
				strResult = XmlDevice.getStrValue(strResult);
				m_tvIp.setText(strResult);
				break;
			case R.id.ll_account:
				strResult = data.getStringExtra("PARA");
				strResult = XmlDevice.getStrValue(strResult);
				m_tvAccount.setText(strResult);
				break;
			case R.id.ll_psw:
				strResult = data.getStringExtra("PARA");
				strResult = XmlDevice.getStrValue(strResult);
				m_tvPsw.setText(strResult);
				break;
			case R.id.iv_more:
				strResult = data.getStringExtra("IT_RESULT_DATA_KEY");
				String strPath = data.getStringExtra("IT_RESULT_DATA_KEY_2");
				// Both IP and path are stored in the info object so that editVideoCh sends the
				// found path. The IP is also shown, and editVideoCh reads it from the text view.
				m_androidHostVideoInfo.setIp(strResult);
				m_androidHostVideoInfo.setPath(strPath);
				m_tvIp.setText(strResult);
				break;
			default:
				break;
			}
		}
	}

	/** 编辑通道 */
	private void editVideoCh() {
		// Sets the device id and shows the wait dialog before sending; the 41226 reply closes the
		// dialog.
		changeState(1);
		try {
			JSONObject json = new JSONObject();
			json.put("Cmd", 84);
			json.put("Ch", m_androidHostVideoInfo.getCh());
			// The visible fields are sent trimmed from their text views, while Ch, Path and Url
			// come from the info object.
			json.put("Ip", m_tvIp.getText().toString().trim());
			json.put("Name", m_tvName.getText().toString().trim());
			json.put("Path", m_androidHostVideoInfo.getPath());
			json.put("Url", m_androidHostVideoInfo.getUrl());
			json.put("User", m_tvAccount.getText().toString().trim());
			json.put("Pwd", m_tvPsw.getText().toString().trim());

			// String.getBytes() uses the platform default charset, which is UTF-8 on Android.
			byte[] data = json.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 解绑通道 */
	private void unbindVideoCh() {
		changeState(1);
		try {
			JSONObject json = new JSONObject();
			json.put("Cmd", 83);
			// Unbinding needs only the command and the channel number.
			json.put("Ch", m_androidHostVideoInfo.getCh());

			byte[] data = json.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 改变状态
	 * 
	 * @param state
	 *            1:显示等待对话框 2:关闭等待对话框
	 */
	private void changeState(int state) {
		switch (state) {
		case 1: {
			// The device id is set on NetManage before the request is sent.
			NetManage.getSingleton().setDeviceId(m_strDevId);
			m_dialogWait.show();
		}
			break;
		case 2:
			m_dialogWait.cancel();
			break;
		// Values other than 1 and 2 change nothing.
		default:
			break;
		}
	}
}
