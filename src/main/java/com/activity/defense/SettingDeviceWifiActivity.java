/*
 * Loads a device's Wi-Fi parameters, shows them as editable rows and writes the edited set back.
 * onCreate sends a GetWiFiPara request. Its reply on m_handler fills m_hmLabel with the device
 * values, m_hmLabelSave with the values to send, and the row list from m_arrayLabelShow. Row taps,
 * the adapter's toggle and network-picker callbacks, and onActivityResult update both maps. The
 * save button fills gaps in m_hmLabelSave from m_hmLabel before sending SetWiFiPara, and
 * changeState swaps the spinner and the save button around each request.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 设置设备Wifi
 *
 */
public class SettingDeviceWifiActivity extends MaBaseActivity {

	private ListView m_lvSettingCenter;                     //参数列表
	private AdapterXmlParam m_adapterXmlParam;
	private HashMap<String, String> m_hmLabel;              //dispatch过来的设备信息
	/**
	 * Values sent on save. Edited rows store their PARA_SAVE or toggle value here, so this value
	 * can differ from the one shown.
	 */
	private HashMap<String, String> m_hmLabelSave;
	private List<StructXmlParam> m_listStructXmlParam;

	/**
	 * The second and third labels form each request path. A reply's last label is compared with
	 * the two third labels to find which request it answers.
	 */
	private static String m_strSecondLabel = "Client";

	private static String m_strThirdLabelGet = "GetWiFiPara";
	private static String m_strThirdLabelSet = "SetWiFiPara";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_module_list_para);
		this.setTitle(R.string.setting_dev_net_wifi);
		this.setBackButton();

		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) this.findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_context = this;

		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		m_hmLabelSave = new HashMap<String, String>();
		m_arrayOption = getResources().getStringArray(
				R.array.GetWifiParaOption);
		m_arrayLabel = getResources().getStringArray(
				R.array.GetWiFiParamLabel);
		// Device type only chooses which label set is shown. Requests always use m_arrayLabel.
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_arrayLabelShow = getResources().getStringArray(
					R.array.GetIpcWiFiParamLabelShow);
		} else {
			m_arrayLabelShow = getResources().getStringArray(
					R.array.GetWiFiParamLabelShow);
		}
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterXmlParam);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if(m_bIsEdit){
					// TYPE_TEXT and TYPE_EDIT_AND_SELECTOR rows open the text editor, and TYPE_ENUM
					// rows open a choice list. The row position is the request code, so the result
					// can find its row.
					if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT
							|| m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_EDIT_AND_SELECTOR) {
						Intent intent = new Intent(m_context,
								MaEditParaActivity.class);
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						startActivityForResult(intent, position);
					} else if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_ENUM) {
						Intent intent = new Intent(m_context,
								SimpleEnuActivity.class);
						intent.putExtra("POSITION", position);
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						startActivityForResult(intent, position);
					}
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32Cmd, int position,
										String mStrResult) {
				switch (s32Cmd) {
					// Command 0 is a toggle. "BOL|T" reduces the list to Ssid, Pwd, AuthMode and
					// Dhcp, and any other value shows every row.
					case 0:
						// A null result leaves both maps and the rows unchanged.
						if (mStrResult != null) {
							m_hmLabel.put(
									m_listStructXmlParam.get(position).getLabel(),
									mStrResult);
							m_hmLabelSave.put(
									m_listStructXmlParam.get(position).getLabel(),
									mStrResult);
							if(mStrResult.equals("BOL|T")){
								displaySpecialItem(false);
							}else{
								displaySpecialItem(true);
							}
						}
						break;
					case 4:
						// Only the first row offers a network picker. Its result comes back under
						// ACT_SELECT_WIFI, which onActivityResult maps back to row 0.
						if(position == 0){
							Intent intent = new Intent(m_context,
									MaWifiListActivity.class);
							intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
							startActivityForResult(intent, ACT_SELECT_WIFI);
						}
						break;
				}
			}
		});

		// The initial request asks for every label in m_arrayLabel, and the spinner runs until the
		// reply arrives.
		byte[] arrTap = XmlDevice.setSimpleParaOrderly(m_strDevId,
				m_strSecondLabel, m_strThirdLabelGet, m_arrayLabel);
		NetManage.getSingleton().reqTap(arrTap, 41222);

		changeState(1);
	}

	@Override
	protected void onResume() {                 // 随时获取最新的wifi列表数据并缓存起来
		super.onResume();

		NetManage.getSingleton().registerHandler(m_handler);

		// Scan results are read on each resume, so returning from the network list refreshes the
		// cached SSIDs.
		m_listLocal = m_wifiManager.getScanResults();
		int listSize = m_listLocal.size();
		if(listSize > 0) {
			m_arraySsid = new String[listSize];
			ScanResult savedResult;
			for (int i = 0; i < listSize; i++) {
				savedResult = m_listLocal.get(i);
				m_arraySsid[i] = savedResult.SSID;
			}
		}
	}

	private Context m_context;
	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set only after a successful GetWiFiPara reply. Until then, row taps are ignored.
	 */
	private boolean m_bIsEdit;
	private long m_s64DevType;
	/**
	 * Labels requested and saved, in this order. m_arrayOption and m_arrayLabelShow are read with
	 * the same index, so the three arrays must stay aligned.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayLabelShow;
	private String[] m_arrayOption;
	/**
	 * SSIDs from the last non-empty scan. An empty scan keeps the previous array.
	 */
	private String[] m_arraySsid;
	private WifiManager m_wifiManager;
	private List<ScanResult> m_listLocal;
	private String m_strDevId;
	/**
	 * Request code for the network list. It must differ from every row position, because row
	 * positions are also used as request codes.
	 */
	private final int ACT_SELECT_WIFI = 99;

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_right:
					// m_hmLabel stays null until a successful load, so pressing save before then
					// sends nothing.
					if (m_hmLabel == null) {
						break;
					}
					// Labels not yet in the save map are filled from the device values, so the
					// request carries every label, and values already present are kept. For
					// example, with only Pwd edited, Pwd keeps its edited value while Ssid,
					// AuthMode and the rest come from m_hmLabel.
					for (int i = 0; i < m_arrayLabel.length; i++){
						if(!m_hmLabelSave.containsKey(m_arrayLabel[i])){
							m_hmLabelSave.put(m_arrayLabel[i],
									m_hmLabel.get(m_arrayLabel[i]));
						}
					}

					// Values are sent in m_arrayLabel order.
					byte[] arrTap = XmlDevice.setSimpleParaOrderly(m_strDevId,
							m_strSecondLabel, m_strThirdLabelSet, m_hmLabelSave, m_arrayLabel);
					NetManage.getSingleton().reqTap(arrTap, 41222);
					changeState(1);
					break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4660:
					StructDocument body = (StructDocument) msg.obj;
					Document document = body.getDocument();

					String[] arrayLabels = body.getArrayLabels();

					String thirdLabel = arrayLabels[arrayLabels.length - 1];
					// Every reply, success or not, ends the loading state.
					changeState(2);
					if (m_strThirdLabelGet.equals(thirdLabel)) {// 获取Wifi信息
						boolean isSuccess = XmlDevice.parseReqIsSuccess(document,
								arrayLabels);
						if (isSuccess) {
							m_hmLabel = XmlDevice.parseThird(document);

							m_listStructXmlParam.clear();

							m_hmLabelSave.clear();
							// The save map starts again from the trimmed device values, so edits
							// made before a reload are dropped.
							m_hmLabelSave = XmlDevice.trimXmlData(m_hmLabel, m_arrayLabel);

							// Rows are built from the show labels, and labels that are absent or
							// hold null are skipped. The option name and the Ssid test read
							// m_arrayOption and m_arrayLabel at the same index i, so position i of
							// the show array must match position i in those arrays.
							int len = m_arrayLabelShow.length;
							for (int i = 0; i < len; i++) {
								if (m_hmLabel.containsKey(m_arrayLabelShow[i])) {
									if (m_hmLabel.get(m_arrayLabelShow[i]) != null) {
										StructXmlParam structXmlParam = new StructXmlParam();
										structXmlParam.setXmlVal(m_hmLabel
												.get(m_arrayLabelShow[i]));
										structXmlParam.setOptionName(m_arrayOption[i]);
										structXmlParam.setLabel(m_arrayLabelShow[i]);
										if(m_arrayLabel[i].equals("Ssid")){
											// TYPE_EDIT_AND_SELECTOR lets the Ssid row open the text
											// editor, and through the adapter it also opens the
											// network list.
											structXmlParam.setType(StructXmlParam.TYPE_EDIT_AND_SELECTOR);
										}
										m_listStructXmlParam.add(structXmlParam);
									}
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();

							m_bIsEdit = true;
						}
						// The button returns even after a failed load. Saving then does nothing
						// until m_hmLabel has been filled once.
						m_btnSave.setVisibility(View.VISIBLE);
					} else if (m_strThirdLabelSet.equals(thirdLabel)) {// 配置Wifi
						// A set reply only shows its result, and the rows are not reloaded.
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
					}

				default:
					break;
			}
			return false;
		}
	});

	/**
	 * State 1 hides save while a request runs so it cannot be sent twice, and state 2 restores it.
	 * Other values do nothing.
	 */
	private void changeState(int state) {
		switch (state) {
			case 1:
				m_ivLoading.setVisibility(View.VISIBLE);
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadAnim.start();
				break;
			case 2:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result changes nothing.
		if(resultCode == RESULT_OK){
			// Wifi列表选择的结果对应第一项(Ssid)
			int position = requestCode == ACT_SELECT_WIFI ? 0 : requestCode;
			// PARA is shown and kept in m_hmLabel. PARA_SAVE, when non-empty, replaces the value
			// to send, so the shown value and the saved value can differ.
			String mStrPara = data.getExtras().getString("PARA");
			String mStrParaSave = data.getExtras().getString("PARA_SAVE");
			m_listStructXmlParam.get(position).setXmlVal(mStrPara);
			m_hmLabel.put(m_listStructXmlParam.get(position).getLabel(), mStrPara);
			if(!TextUtils.isEmpty(mStrParaSave)){
				m_hmLabelSave.put(m_listStructXmlParam.get(position).getLabel(), mStrParaSave);
			}

			if(requestCode == ACT_SELECT_WIFI){
				// A network pick may also return an auth mode. It is written to the row at index 2
				// for both display and save, but m_hmLabel is not updated with it.
				String mStrLastPara = data.getExtras().getString("AUTH_MODE");
				if(!TextUtils.isEmpty(mStrLastPara)) {
					m_hmLabelSave.put(m_listStructXmlParam.get(2).getLabel(), mStrLastPara);
					m_listStructXmlParam.get(2).setXmlVal(mStrLastPara);
				}
			}
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	// 根据Err值选择性显示配置项
	private void displaySpecialItem(boolean isShow){	// 高级选项isShow = true显示
		// Acts only when the loaded Err label's result is 00. Otherwise the rows stay as they are.
		if(m_hmLabel != null && XmlDevice.getLabelResult(m_hmLabel.get("Err"))!=null && XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")){
			m_listStructXmlParam.clear();

			// Unlike the load path, this rebuild walks m_arrayLabel instead of m_arrayLabelShow.
			// In compact mode the kept rows follow m_arrayLabel order, so later row positions, and
			// the request codes taken from them, shift.
			int len = m_arrayLabel.length;
			for (int i = 0; i < len; i++) {
				if (m_hmLabel.containsKey(m_arrayLabel[i])) {
					if (m_hmLabel.get(m_arrayLabel[i]) != null) {
						StructXmlParam structXmlParam = new StructXmlParam();
						if(isShow){
							structXmlParam.setXmlVal(m_hmLabel
									.get(m_arrayLabel[i]));
							structXmlParam.setOptionName(m_arrayOption[i]);
							structXmlParam.setLabel(m_arrayLabel[i]);
							if(m_arrayLabel[i].equals("Ssid")){
								structXmlParam.setType(StructXmlParam.TYPE_EDIT_AND_SELECTOR);
							}
							m_listStructXmlParam.add(structXmlParam);
						}else{
							if( m_arrayLabel[i].equals("Ssid")
									|| m_arrayLabel[i].equals("Pwd")
									|| m_arrayLabel[i].equals("AuthMode")
									|| m_arrayLabel[i].equals("Dhcp")){
								structXmlParam.setXmlVal(m_hmLabel
										.get(m_arrayLabel[i]));
								structXmlParam.setOptionName(m_arrayOption[i]);
								structXmlParam.setLabel(m_arrayLabel[i]);
								if(m_arrayLabel[i].equals("Ssid")){
									structXmlParam.setType(StructXmlParam.TYPE_EDIT_AND_SELECTOR);
								}
								m_listStructXmlParam.add(structXmlParam);
							}
						}
					}
				}
			}
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

}
