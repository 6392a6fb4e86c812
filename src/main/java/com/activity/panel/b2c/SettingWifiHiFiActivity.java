/*
 * Shows a device host's wifi access-point settings and lets the user edit and save them. onCreate
 * sends a GetWifiAp request through NetManage, and m_handler builds the rows from the reply into
 * m_listXmlParam and the label-to-value map m_mapLabel, then turns on editing. Tapping a row opens
 * a child activity, and onActivityResult writes the result into both the row and the map. Save
 * sends the whole map as SetWifiAp. A successful save offers a host reboot. The loading animation
 * and the Save button swap visibility while each request is outstanding.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Wifi设置
 */
public class SettingWifiHiFiActivity extends MaBaseActivity {
	// 请求码
	private final int REQUEST_CODE_SSID = 1;
	private final int REQUEST_CODE_SECURE = 2;
	private final int REQUEST_CODE_PWD = 3;

	// 弹出警告框类型
	private final int CODE_DIALOG_WIFI_PSW_NULL = 3;
	private final int CODE_DIALOG_REBOOT = 4;

	private String m_strDevId;
	/**
	 * Filled only by password or SSID edit results, never by the GetWifiAp reply, so it stays null
	 * until such an edit returns, and Save then shows the empty-password warning.
	 */
	private String m_strPassword;
	private Button m_btnSave;
	/**
	 * Each of these arrays is read by index i alongside m_arrayLabel, so an option name and its
	 * selector entries belong to the label at the same index.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private String[] m_wifiEncodeTypeArray;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Set true only after the first successful GetWifiAp reply. Row taps are ignored until then,
	 * and later GetWifiAp replies no longer rebuild the list.
	 */
	private boolean m_bIsEdit;// 是否在编辑状态
	/**
	 * Stays null until a GetWifiAp reply is parsed, and Save does nothing while it is null.
	 */
	private HashMap<String, String> m_mapLabel;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		setBackButton();
		setTitle(R.string.setting_network_wifi);
		// Registration is repeated in onResume, so replies reach m_handler again after the screen
		// comes back.
		NetManage.getSingleton().registerHandler(m_handler);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so that only the animated background drawable shows. That drawable
		// is kept in m_loadAnim for changeState.
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);
		m_wifiEncodeTypeArray = getResources().getStringArray(R.array.WifiEncodeType);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		
		ListView listSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		listSetting.setAdapter(m_adapterSetting);
		listSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bIsEdit == false) {
					return;
				}
				// position indexes m_listXmlParam directly, which matches the adapter order. It is
				// also sent as POSITION so onActivityResult can find the same row.
				StructXmlParam structXmlParam = m_listXmlParam.get(position);
				String label = structXmlParam.getLabel();
				Intent intent = new Intent();
				intent.putExtra("TITLE", structXmlParam.getOptionName());
				intent.putExtra("POSITION", position);
				if ("Secure".equals(label)) {
					intent.setClass(SettingWifiHiFiActivity.this,
							SettingSimpleListActivity.class);
					intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
					intent.putExtra("SEL_ITEM_POS", structXmlParam.getSelPosition());
					SettingWifiHiFiActivity.this.startActivityForResult(intent,
							REQUEST_CODE_SECURE);
				} else if ("Ssid".equals(label) || "Pwd".equals(label)) {
					// Both SSID and password rows use REQUEST_CODE_PWD, and the current value is
					// passed as PARA to prefill the editor.
					intent.setClass(SettingWifiHiFiActivity.this,
							MaEditParaActivity.class);
					intent.putExtra("PARA", structXmlParam.getXmlVal());
					SettingWifiHiFiActivity.this.startActivityForResult(intent,
							REQUEST_CODE_PWD);
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_mapLabel != null) {
					// An empty or missing password does not block saving. The warning dialog can
					// still send SetWifiAp if the user confirms.
					if (null == m_strPassword || TextUtils.isEmpty(m_strPassword)) {
						showCodeDialog(CODE_DIALOG_WIFI_PSW_NULL);	
					} else {
						// The Err entry that the GetWifiAp parse may have put into the map is
						// dropped so it is not sent back in the request.
						if (m_mapLabel.containsKey("Err")) {
							m_mapLabel.remove("Err");
						}
						byte[] bytes = XmlDevice
								.setSimpleParaOrderly(m_strDevId, "Host",
										"SetWifiAp", m_mapLabel, m_arrayLabel);
						NetManage.getSingleton().reqTap(bytes, 41222);
						// State 1 hides Save until m_handler receives the reply and calls
						// changeState(2).
						changeState(1);	
					}
				}
			}
		});

		// Request the current wifi settings.
		byte[] bytes = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
				"GetWifiAp", R.array.GetWifiSettingLabel);
		NetManage.getSingleton().reqTap(bytes, 41222);
		changeState(1);
		// Created after the request is sent. It is only shown from the reboot dialog, which needs
		// a SetWifiAp reply first, so it exists before any reply arrives.
		m_dialogWait = new LoadingDialog(this);
		
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			int position = data.getIntExtra("POSITION", 0);
			String label = m_listXmlParam.get(position).getLabel();
			String para = data.getExtras().getString("PARA");
			// PARA is split on the literal pipe. For example, "abc|2" gives two parts, and index
			// becomes 2. If the second part is not a number, index stays -1.
			String[] partsArr = para.split("\\|");
			int index = -1;
			if (partsArr.length == 2) {
				try {
					index = Integer.parseInt(partsArr[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			switch (requestCode) {
			// REQUEST_CODE_SSID has no body and falls through to the password handling.
			case REQUEST_CODE_SSID:
				
			case REQUEST_CODE_PWD:
				// A one-part value sets the password to empty. A two-part value takes the text
				// after the pipe as the password. Either way the row and the map get the full PARA
				// string.
				if (partsArr.length == 1) {
					// An empty value clears the password. The row and m_mapLabel take the empty
					// value.
					m_strPassword = "";
					m_listXmlParam.get(position).setXmlVal(para);
					m_mapLabel.put(label, para);
				} else if (partsArr.length == 2) {
					m_strPassword = partsArr[1];
					m_listXmlParam.get(position).setXmlVal(para);				
					m_mapLabel.put(label, para);
				}
				break;
			case REQUEST_CODE_SECURE:
				// A missing or out-of-range index leaves the row and the map unchanged. For
				// example, index 1 stores "TYP,WEP|1". Indexes from 3 up to the array length fall
				// back to the open type.
				if (-1 != index && index < m_wifiEncodeTypeArray.length) {
					String strCodeType;// 密码类型
					if (index == 0) {
						strCodeType = "TYP,OPEN|0";
					} else if (index == 1) {
						strCodeType = "TYP,WEP|1";
					} else if (index == 2) {
						strCodeType = "TYP,WAP|2";
					} else {
						strCodeType = "TYP,OPEN|0";// 默认仍然是开放密码
					}
					m_listXmlParam.get(position).setXmlVal(strCodeType);
					m_mapLabel.put(label, strCodeType);
				}
				break;
			default:
				break;
			}
			// Runs for every successful result, so the list shows the new value even when the
			// switch changed nothing.
			m_adapterSetting.notifyDataSetChanged();
		}

	}

	// state 1隐藏保存按钮并播放加载动画，等待结果  2停止动画，显示保存按钮
	private void changeState(int state) {
		// Any value other than 1 or 2 leaves the views as they are.
		switch (state) {
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出警告框
	 */
	public void showCodeDialog(final int nType) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.all_tips);
		switch (nType) {
		case CODE_DIALOG_WIFI_PSW_NULL:
			dialogBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
			dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// The confirm path repeats the Save button's send, so the request goes
							// out with whatever password value is in the map.
							if (m_mapLabel.containsKey("Err")) {
								m_mapLabel.remove("Err");
							}
							byte[] bytes = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
									"SetWifiAp", m_mapLabel, m_arrayLabel);
							NetManage.getSingleton().reqTap(bytes, 41222);
							changeState(1);
						}
					});
			dialogBuilder.setNegativeButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			break;
		case CODE_DIALOG_REBOOT:
			dialogBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
			dialogBuilder.setPositiveButton(R.string.all_sure,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// The wait dialog stays up until a reply whose last label is Reset
							// arrives in m_handler.
							byte[] bytes = XmlDevice.reqRebootHost(m_strDevId);
							NetManage.getSingleton().reqTap(bytes, 41222);
							m_dialogWait.setText(getString(R.string.all_please_wait));
							m_dialogWait.show();
						}
					});
			dialogBuilder.setNegativeButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			break;
		default:
			break;
		}
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Returns false for every message, so the message is also passed on to the Handler's own
	 * handleMessage.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// changeState(2) runs for every reply of this kind, whatever the action, so Save comes
			// back even after a failure.
			case 4660:// tcp接受消息
				changeState(2);
				StructDocument data = (StructDocument) msg.obj;
				Document doc = data.getDocument();
				String[] paramsArr = data.getArrayLabels();
				// The last entry of the reply's label array names the request action, which
				// selects the branch below.
				String action = paramsArr[paramsArr.length - 1];
				if ("GetWifiAp".equals(action)) {
					if (XmlDevice.parseReqIsSuccess(doc, paramsArr)) {
						if (m_bIsEdit == false) {
							m_listXmlParam.clear();
							m_mapLabel = XmlDevice.parseThird(doc);
							for (int i = 0; i < m_arrayLabel.length; i++) {
								// Rows are added in m_arrayLabel order, skipping labels that are
								// missing or empty. So row positions can differ from label
								// indexes, and code uses getLabel rather than position to identify
								// a row.
								if (m_mapLabel.containsKey(m_arrayLabel[i]) && !TextUtils.isEmpty(m_mapLabel.get(m_arrayLabel[i]))) {
									StructXmlParam param = new StructXmlParam();
									param.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									param.setOptionName(m_arrayOption[i]);
									param.setLabel(m_arrayLabel[i]);
									if (m_arrayLabel[i].equals("Secure")) {
										param.setSelectorNames(m_wifiEncodeTypeArray);
									}
									m_listXmlParam.add(param);
								} 
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						} 
					} else {
						// A failed read keeps Save hidden, because m_mapLabel is still null and
						// saving would do nothing.
						m_btnSave.setVisibility(View.INVISIBLE);
					}
				} else if ("SetWifiAp".equals(action)) {
					if (XmlDevice.parseReqIsSuccess(doc, paramsArr)) {
						// The reboot prompt appears only after the host confirms the new settings.
						showCodeDialog(CODE_DIALOG_REBOOT);
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("Reset".equals(action)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					if (!XmlDevice.parseReqIsSuccess(doc, paramsArr)) {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			// Case 4660 has no break and falls into default, which only breaks.
			default:
				break;
			}
			return false;
		}
	});
}
