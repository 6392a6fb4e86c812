/*
 * Lets the user pick a video device found by a network search for one device id. On create it
 * registers a handler with NetManage and sends a JSON command with Cmd 85 while a loading dialog
 * shows. Each handler message with what 41226 closes the dialog; when its JSON has Cmd 87 and a
 * non-null Ip, the screen appends an (Ip, Path) entry and refreshes the list. Tapping a row's add
 * button sends Cmd 86, returns that row's Ip and Path with RESULT_OK, and finishes, and the Back
 * key also sends Cmd 86.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostVideoInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频主机搜索页面
 */

public class MaAndroidHostSearchVideoActivity extends MaBaseActivity {

	/**
	 * Written to NetManage before each command through changeState(1).
	 */
	private String m_strDevId;
	private LoadingDialog m_loadingDialog;
	/**
	 * Only grows while the screen is open, and nothing filters duplicates, so an Ip reported twice
	 * appears twice.
	 */
	private List<AndroidHostVideoInfo> m_listSearchVideo;
	private AdapterSearchVideo m_adapterSearchVideo;
	private ListView m_lvSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		/* 初始化列表、适配器 */
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_listSearchVideo = new ArrayList<AndroidHostVideoInfo>();
		m_adapterSearchVideo = new AdapterSearchVideo();
		m_lvSetting.setAdapter(m_adapterSearchVideo);
		m_loadingDialog = new LoadingDialog(this);
		NetManage.getSingleton().registerHandler(m_handler);
		searchVideo(true);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog if it is still up, so it is not left attached to a destroyed
		// activity.
		if (m_loadingDialog != null) {
			m_loadingDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 搜索显示屏
	 * @param openSearch 如果为真则打开 为假则关闭
	 */
	private void searchVideo(boolean openSearch) {
		// Each send sets the target device and shows the dialog. Only the next 41226 message
		// closes it, so a stop command shows it as well.
		changeState(1);
		try {
			JSONObject jCmd = new JSONObject();
			// openSearch true sends {"Cmd":85} and false sends {"Cmd":86}; the JSON text is
			// encoded with the platform default charset.
			int Cmd = 85;
			if (!openSearch) {
				Cmd = 86;
			}

			jCmd.put("Cmd", Cmd);
			byte[] sendData = jCmd.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(sendData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Any message of this kind cancels the dialog before parsing, even when the payload is
			// not valid JSON or carries another Cmd.
			case 41226:
				LogUtil.d("CMD_JSON=" + msg.obj);
				changeState(2);
				try {
					JSONObject jCmd = new JSONObject((String) msg.obj);
					int Cmd = jCmd.getInt("Cmd");
					switch (Cmd) {
					case 87:
						// Replies without an Ip are skipped. Path is read with getString, so a
						// reply with an Ip but no Path throws a JSONException that is caught
						// below, and nothing is added.
						if (!jCmd.isNull("Ip")) {
							AndroidHostVideoInfo videoModel = new AndroidHostVideoInfo();
							videoModel.setIp(jCmd.getString("Ip"));
							videoModel.setPath(jCmd.getString("Path"));
							m_listSearchVideo.add(videoModel);
							m_adapterSearchVideo.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				return false;
			}
			return false;
		}
	});

	private void changeState(int state) {
		switch (state) {
		case 1:// 获取数据时
			NetManage.getSingleton().setDeviceId(m_strDevId);
			m_loadingDialog.show();
			break;
		case 2:// 加载成功时
			m_loadingDialog.cancel();
			break;
		}
	}

	/**
	 * Rows are inflated fresh on every call and convertView is not reused.
	 */
	public class AdapterSearchVideo extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listSearchVideo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(MaAndroidHostSearchVideoActivity.this);
			View rowView = inflater.inflate(R.layout.item_ma_string_with_add, null);
			final AndroidHostVideoInfo searchVideoInfo = m_listSearchVideo.get(position);
			TextView tvContent = (TextView) rowView.findViewById(R.id.tv_ip);
			tvContent.setText(searchVideoInfo.getIp());
			ButtonUtil.setButtonListener(rowView, R.id.btn_add,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stops the search before the chosen Ip and Path are returned as
							// IT_RESULT_DATA_KEY and IT_RESULT_DATA_KEY_2.
							searchVideo(false);
							Intent intent = new Intent();
							intent.putExtra("IT_RESULT_DATA_KEY",searchVideoInfo.getIp());
							intent.putExtra("IT_RESULT_DATA_KEY_2",searchVideoInfo.getPath());
							setResult(Activity.RESULT_OK,intent);
							finish();
						}
					});
			return rowView;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the first press (repeat count 0) sends the stop command; super then handles
            // Back as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
            	searchVideo(false);
            }
            return super.onKeyDown(keyCode, event);
    }
}
