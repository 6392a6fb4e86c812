/*
 * Runs an ONVIF device search on the device and lists each distinct IP that it reports. onCreate
 * reads the device id and net type, then onvifSearch(true) shows a loading dialog and sends
 * OnvifSearch with a START status and a Mode taken from the net type. onDestroy sends the STOP
 * status. Each reply labelled OnvifNewDevice closes the dialog and goes to processNewDev, which
 * keeps the row list and m_listData aligned by index. Choosing a row returns that IP, the net type
 * and the raw result map to the caller.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * 设置界面 onvif搜索设备
 */
public class SettingChOnvifSearchActivity extends MaBaseActivity {
	/** 设备ID */
	private String m_strDevId;
	/**
	 * Taken from the NetType extra, defaulting to 0. It is sent as the search Mode and returned to
	 * the caller.
	 */
	private int m_s32NetType;

	/**
	 * Rows shown in the list. Index i matches entry i of m_listData.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	/**
	 * IPs already listed, used to ignore repeat reports of the same device.
	 */
	private Set<String> m_setIps;
	private List<HashMap<String, String>> m_listData;
	private AdapterXmlParam m_adapterXmlParam;

	private final String THIRD_LABEL = "OnvifSearch";
	private LoadingDialog m_loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();
		NetManage.getSingleton().registerHandler(m_handler);

		Intent it = getIntent();
		m_strDevId = it.getStringExtra("IT_DEV_ID");
		m_s32NetType = it.getIntExtra("NetType", 0);

		ListView lvSearchDev = (ListView) findViewById(R.id.lv_setting_system);
		m_setIps = new HashSet<String>();
		m_listData = new ArrayList<HashMap<String, String>>();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		lvSearchDev.setAdapter(m_adapterXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int cmd, int position, String msg) {
                // cmd 2 from the adapter selects a row. The IP is returned with the "IPA,19|"
                // prefix, together with that row's full result map.
                if (cmd == 2) {
                    String strIP = m_listStructXmlParam.get(position).getContent();
                    Intent it = new Intent();
                    it.putExtra("PARA", "IPA,19|" + strIP);
                    it.putExtra("NetType", m_s32NetType);
                    it.putExtra("IT_HMDATA", m_listData.get(position));
                    setResult(RESULT_OK, it);
                    finish();
                }
            }
        });

		m_loadingDialog = new LoadingDialog(this);
		onvifSearch(true);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660: {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] keys = stDocument.getArrayLabels();
				String strLastLabel = keys[keys.length - 1];

				// Replies with other labels are ignored, so the dialog stays up until the first
				// device is reported.
				if ("OnvifNewDevice".equals(strLastLabel)) {
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					processNewDev(document);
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
	 * @param start
	 *            true 搜索 false 关闭
	 */
	private void onvifSearch(boolean start) {
		m_loadingDialog.show();
		HashMap<String, String> m_hmParam = new HashMap<String, String>();
		if (start) {
			m_loadingDialog.show();
			m_hmParam.put("Status", "TYP,START|0");
		} else {
			m_loadingDialog.dismiss();
			m_hmParam.put("Status", "TYP,STOP|1");
		}
		// The net type is converted by XmlDevice.setTypValue and sent as the search Mode.
		m_hmParam.put("Mode", XmlDevice.setTypValue(m_s32NetType));
		byte[] data = XmlDevice.setSimplePara(m_strDevId, "Client",
				THIRD_LABEL, m_hmParam);
		NetManage.getSingleton().reqTap(data, 41222);
	}

	private void processNewDev(Document document) {
		HashMap<String, String> result = XmlDevice.parseThird(document);
		// Replies that give no parsed result, or no Ip value, add nothing.
		if (result == null) {
			return;
		}
		if (result.containsKey("Ip")) {
			if (result.get("Ip") != null) {
				String strItem = result.get("Ip");
				strItem = XmlDevice.getStrValue(strItem);
				// A repeated IP is ignored: a second report of the same address adds no row.
				if (!m_setIps.contains(strItem)) {
					m_setIps.add(strItem);
					StructXmlParam struct = new StructXmlParam();
					struct.setType(StructXmlParam.TYPE_STR_WITH_ADD);
					struct.setContent(strItem);
					m_listStructXmlParam.add(struct);
					m_adapterXmlParam.notifyDataSetChanged();
					// The result map is appended to m_listData in step with the row, so the
					// callback's position finds it.
					m_listData.add(result);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Sends the stop request before the activity is torn down.
		onvifSearch(false);
		super.onDestroy();
	}
}
