/*
 * Shows a device's info settings as a list whose rows open the disk info screen, the version info
 * screen and, when JurisdictionUtil.checkJurisdictionCode(66) passes, a device update flow.
 * Tapping the update row sends a CheckUpdate request through NetManage. The reply comes back to
 * m_handler, and the last label of its path picks the branch. A "T" answer offers a dialog whose
 * confirm button sends an Update request, and a successful Update reply shows a final prompt.
 * changeState(1) before each request and changeState(2) on each reply keep the spinner and
 * m_bIsLoading in step.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.JurisdictionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 设备设置--设备信息设置
 *
 */

public class SettingDeviceInfoActivity extends MaBaseActivity {

	private List<StructEditItem> m_listEditItem;
	private ListView m_lvSetting;
	private AdapterSimpleEdit m_simpleTextAdapter;

	private String m_strDevId;				// 设备ID
	/**
	 * True from a request until its reply is handled. Only the update row checks it, so tapping
	 * that row during a request shows a busy tip instead of sending a second request.
	 */
	private boolean m_bIsLoading;
	private ImageView m_ivLoading;          // 刷新
	private AnimationDrawable m_loadAnim;	// 刷新动画
	private Context m_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_module_list_para);
		this.setTitle(R.string.setting_dev_info);
		this.setBackButton();

		// Replies from NetManage reach this activity only through m_handler, so it is registered
		// before any request can be sent.
		NetManage.getSingleton().registerHandler(m_handler);

		m_context = this;

		m_ivLoading = (ImageView) this.findViewById(R.id.iv_more);
		// The image is cleared so only the animated background shows. changeState starts and stops
		// that background as an AnimationDrawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		Intent intent = getIntent();
		// Passed on to both sub-screens and to both update requests. getStringExtra gives null
		// when the extra is absent.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");


		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		m_listEditItem = new ArrayList<StructEditItem>();

		// Row order matters: the click listener maps position 0 to disk info, 1 to version info
		// and 2 to update, so the update row must stay third.
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_save_info), 7));
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_version_info), 7));

		// If the check fails, the list has only two rows, so position 2 can never be clicked.
		if (JurisdictionUtil.checkJurisdictionCode(66)) {
			m_listEditItem.add(new StructEditItem(getString(R.string.setting_dev_update), 7));
		}

		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(mItemClickListener);
	}


	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every target gets the same IT_DEV_ID extra. The update branch uses m_strDevId
			// directly instead.
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			switch (position) {
				case 0:
				{
					// 硬盘信息
					intent.setClass(m_context, SettingHddActivity.class);
					startActivity(intent);
				}
				break;

				case 1:
				{
					// 设备版本信息
					intent.setClass(m_context, MaDeviceInfoActivity.class);
					startActivity(intent);
				}
				break;

			case 2: {
				// 设备更新
				if (m_bIsLoading) {
					ToastUtil.showTips(R.string.all_loading);
				} else {
					reqDetectDevUpdate(m_strDevId);
				}
			}
			break;
				default:
					break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 4660 marks a parsed reply, and the last entry of its label path names the
				// request it answers. For example, a path ending in CheckUpdate goes to the first
				// branch.
				case 4660:
					StructDocument body = (StructDocument) msg.obj;
					Document document = body.getDocument();
					String[] arrayLabels = body.getArrayLabels();

					String thirdLabel = arrayLabels[arrayLabels.length - 1];
					if ("CheckUpdate".equals(thirdLabel)) //检测更新
					{
						// The spinner stops before parsing, so every outcome, failure included,
						// ends the loading state.
						changeState(2);
						boolean isSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
						if(isSuccess) {
							HashMap<String, String> vals = XmlDevice.parseThird(document);
							// The Update value decides the result: T offers the update dialog, F
							// reports that the device is current, and any other value counts as
							// failure.
							String chkResult = XmlDevice.getStrValue(vals.get("Update"));
							if (chkResult.equals("T")) {   //可以更新
								showDialog();
							} else if (chkResult.equals("F")) {
								ToastUtil.showTips(R.string.setting_dev_already_latest_version);
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						}else{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if ("Update".equals(thirdLabel)) //更新操作
					{
						changeState(2);
						boolean isSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
						if (isSuccess) {
							showPromptDevUpdateDialog();
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if ("IpcOneKeyConfig".equals(thirdLabel)) {
						// Replies to IpcOneKeyConfig only stop the spinner and show the generic
						// result tip.
						changeState(2);
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
					}
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onResume() {
		// Registered again on resume, so replies still reach this handler after returning from the
		// disk or version screens.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqDetectDevUpdate(String devId) {
		// The reply's CheckUpdate branch clears this loading state.
		changeState(1);
		// Asks only for the Update label, which the reply handler reads as T or F.
		byte[] arrTap = XmlDevice.setSimpleParaOrderly(devId, "Client","CheckUpdate", new String[]{"Update"});
		NetManage.getSingleton().reqTap(arrTap, 41222);
	}

	private void reqDevUpdate(String devId) {
		// Sent only from the confirm button of showDialog. Its reply goes to the Update branch of
		// m_handler.
		changeState(1);
		byte[] arrTap = XmlDevice.setSimplePara(devId, "Client","Update");
		NetManage.getSingleton().reqTap(arrTap, 41222);
	}

	// 检测到服务器上有最新版本
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_dev_detected_latest_version)
				.setCancelable(false)
				.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						reqDevUpdate(m_strDevId);
					}
				})
				.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// setCanceledOnTouchOutside(true) makes the dialog cancelable again, so a tap outside
		// dismisses it like the later button, and no request is sent.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	// 提示将触发设备的自动更新。
	private void showPromptDevUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update)
				.setCancelable(false)
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		// Unlike the update offer, this prompt closes only through its button.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}


	/**
	 * State 1 starts the spinner and marks loading, state 2 stops both, and any other value does
	 * nothing.
	 */
	private void changeState(int state) {
		switch (state) {
			case 1:
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				m_bIsLoading = true;
				break;
			case 2:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_bIsLoading = false;
				break;
		}
	}
}
