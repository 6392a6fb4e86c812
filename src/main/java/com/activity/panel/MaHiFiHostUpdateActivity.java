/*
 * Lists two update targets for one device and runs a check-then-update exchange over NetManage. A
 * tap stores the list position as the mode, shows the loading dialog and sends CheckUpdate. The
 * handler closes the dialog and, when the reply reports an update, asks the user; confirming sends
 * Update with the same stored mode. The Update reply then shows either a notice or a failure
 * toast. The device id comes from the IT_DEV_ID extra, and the handler is registered with
 * NetManage in both onCreate and onResume.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 高清主机升级
 */
public class MaHiFiHostUpdateActivity extends MaBaseActivity {
	private String m_strDevId;
	private long m_s64DevType;
	private List<Class<?>> m_listClass;

	private int m_s32Mode;
	private LoadingDialog m_loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		NetManage.getSingleton().registerHandler(m_handler);
		setTitle(R.string.setting_dev_update);
		setBackButton();
		m_loadingDialog = new LoadingDialog(this);
		ListView lv_setting = (ListView) findViewById(R.id.lv_setting);
		Intent it = getIntent();
		m_strDevId = it.getStringExtra("IT_DEV_ID");
		m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);
		// Row order sets the Mode value sent to the device: row 0 is the alarm entry and row 1 the
		// HiFi entry. m_listClass gets one null per row, so it keeps the same length.
		List<StructEditItem> listTitle = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();
		listTitle.add(new StructEditItem(getString(R.string.setting_dev_update_alarm), 7));
		m_listClass.add(null);
		listTitle.add(new StructEditItem(getString(R.string.setting_dev_update_hifi), 7));
		m_listClass.add(null);
		lv_setting.setAdapter(new AdapterSimpleEdit(this, listTitle));
		lv_setting.setOnItemClickListener(m_onItemClickListener);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is passed on unchanged as the Mode, so tapping the second row sends
			// Mode 1.
			reqDetectDevUpdate(position);

		}

	};

	/**
	 * 检测设备升级
	 */
	private void reqDetectDevUpdate(int mode) {
		m_loadingDialog.show();
		// Kept so that reqDevUpdate, which is called later from the confirm dialog, targets the
		// same mode that was checked.
		m_s32Mode = mode;
		HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("Mode", XmlDevice.setS32Value(mode));
		byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Client", "CheckUpdate", hmData, new String[] { "Mode", "Update" });
		NetManage.getSingleton().reqTap(bytes, 41222);
	}

	/**
	 * 请求设备升级
	 */
	private void reqDevUpdate() {
		m_loadingDialog.show();
		HashMap<String, String> hmData = new HashMap<String, String>();
		hmData.put("Mode", XmlDevice.setS32Value(m_s32Mode));
		// Unlike the check, this request carries only Mode, and its reply is routed to the
		// handler's Update branch by its command label.
		byte[] bytes = XmlDevice.setSimplePara(m_strDevId, "Client", "Update", hmData);
		NetManage.getSingleton().reqTap(bytes, 41222);
	}

	/**
	 * 向用户提示正在升级
	 */
	private void showPromptDevUpdateDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.setting_prompt_dev_update);
		// Neither the back key nor a tap outside closes this notice; only the OK button does.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 监测到设备最新版本，询问用户是否立即升级
	 */
	private void showDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(R.string.setting_dev_detected_latest_version);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.setting_dev_update_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reqDevUpdate();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.setting_dev_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// A tap outside closes this dialog just as the later button does; only the positive button
		// leads to reqDevUpdate.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * Handler
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Other message codes are ignored and return false at once.
			if (msg.what != 0x1234) {
				return false;
			}
			StructDocument stDoc = (StructDocument) msg.obj;
			Document doc = stDoc.getDocument();
			String[] arrayString = stDoc.getArrayLabels();
			// The last label is the command name and selects the branch below; replies to any
			// other command pass through untouched.
			String strCommand = arrayString[arrayString.length - 1];
			if ("CheckUpdate".equals(strCommand)) {
				// 检测是否有升级
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.dismiss();
				}
				HashMap<String, String> hmThird = XmlDevice.parseThird(doc);
				String strErr = XmlDevice.getStrValue(hmThird.get("Err"));
				// Err 00 means the check ran. Then Update T offers the upgrade, F reports that the
				// device is already up to date, and any other value counts as a failure. Err 10
				// gets its own message, and every other Err shows the generic failure.
				if ("00".equals(strErr)) {
					String strUpdate = XmlDevice.getStrValue(hmThird.get("Update"));
					if ("T".equals(strUpdate)) {
						showDialog();
					} else if ("F".equals(strUpdate)) {
						ToastUtil.showTips(R.string.setting_dev_already_latest_version);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("10".equals(strErr)) {
					ToastUtil.showTips(R.string.hifi_host_error_10);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}

			} else if ("Update".equals(strCommand)) {
				if (m_loadingDialog.isShowing()) {
					m_loadingDialog.dismiss();
				}
				// When the reply parses as successful, the non-cancelable in-progress notice is
				// shown; otherwise a failure toast appears.
				boolean isSuccess = XmlDevice.parseReqIsSuccess(doc, arrayString);
				if (isSuccess) {
					showPromptDevUpdateDialog();
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}

			return false;
		}
	});
}
