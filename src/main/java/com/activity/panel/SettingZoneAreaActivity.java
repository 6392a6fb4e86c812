/*
 * Lists a device's zones page by page, opens an editor for a tapped zone, and writes edited values
 * back on return. Loading runs as a chain through the registered handler: onCreate requests
 * GetZoneType, that reply requests GetVoiceType, and that reply requests the first GetZone page.
 * Because of this order, the zone and alarm type selector arrays are built before any zone row
 * exists. Each GetZone reply appends every raw map to m_stMutilHashMapList but adds rows to
 * m_listXmlParam only for named zones, so getDataIndex maps row positions to raw indexes.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.StringUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
	private PullAbleLoadMoreListView m_lvList;

	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_listXmlParam;
	private StructMutilList m_stMutilHashMapList;

	/**
	 * Set while a GetZone page request is outstanding. It is cleared only when a page arrives and
	 * more entries remain.
	 */
	private boolean m_bIsLoading;

	private long m_s64DevType;

	private String m_strDevId;

	private final String GET_NAME = "GetZone";

	/**
	 * Localized full and short label arrays that StringUtil.matchLocalStr uses to turn
	 * device-reported type lists into selector strings.
	 */
	private String[] m_arrayZoneTypeLocal;
	private String[] m_arrayAlarmTypeLocal;
	private String[] m_arrayZoneTypeLocalShort;
	private String[] m_arrayAlarmTypeLocalShort;
	/**
	 * These stay null until a GetZoneType or GetVoiceType reply carries a non-empty list, and they
	 * are passed as they are to the editor.
	 */
	private String[] m_arrayZoneTypeSelectors;
	private String[] m_arrayAlarmTypeSelectors;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument st = (StructDocument) msg.obj;
				Document document = st.getDocument();

				String[] arrayLabels = st.getArrayLabels();
				// Replies are routed by their last label; any other label is ignored.
				String strLastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetZoneType".equals(strLastLabel)) {
					processZoneType(document);
				} else if ("GetVoiceType".equals(strLastLabel)) {
					processVoiceType(document);
				} else if (GET_NAME.equals(strLastLabel)) {
					processZone(document);
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_zone);

		// Registered before the first request is sent, so the GetZoneType reply can reach
		// m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);

		m_arrayZoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
		m_arrayAlarmTypeLocal = getResources().getStringArray(R.array.AlarmType);
		m_arrayZoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
		m_arrayAlarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);

		m_stMutilHashMapList = new StructMutilList();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);

		m_lvList.setAdapter(m_simpleTextAdapter);
		m_lvList.setOnLoadListener(this);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=null;
				if (DeviceUtil.checkIsHiFiPanel(m_s64DevType) ||
						DeviceUtil.checkIsHiFiMiniPanel(m_s64DevType) ||
						DeviceUtil.checkIsHiFiVfdPanel(m_s64DevType)) {
					intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaHifiActivity.class);
				} else {
					intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaHifiActivity.class);
				}
				intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				// The tapped row counts only named zones, so it is converted to the index in the
				// full raw list that the extras refer to.
				int s32DataIndex = getDataIndex(position);
				intent.putExtra("POSITION", s32DataIndex);
				intent.putExtra("IT_HMDATA",
						(Serializable) m_stMutilHashMapList.getList().get(s32DataIndex));
				intent.putExtra("ZONE_TYPES", m_arrayZoneTypeSelectors);
				intent.putExtra("ALARM_TYPES", m_arrayAlarmTypeSelectors);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				// The request code is the row position, so onActivityResult can map it back to the
				// data index when the result has no POSITION extra.
				SettingZoneAreaActivity.this.startActivityForResult(intent, position);
			}
		});

		// Starts the request chain. GetZone is requested only after both type replies have been
		// handled.
		byte[] msg = XmlDevice.getList(m_strDevId, 0, "GetZoneType");
		NetManage.getSingleton().reqTap(msg, 41222);

		m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
		// Set now so a pull-to-load before the first zone page arrives sends no request.
		m_bIsLoading = true;
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// An explicit POSITION extra wins. Otherwise the request code, which is a row
			// position, is mapped to a data index.
			int position = data.getIntExtra("POSITION", getDataIndex(requestCode));
			HashMap<String, String> mapItem = (HashMap<String, String>) data
					.getSerializableExtra("IT_HMDATA");
			if (mapItem == null) {
				return;
			}
			// The raw map is replaced at the data index, while the row label is updated at the row
			// index given by the request code.
			m_stMutilHashMapList.getList().set(position, mapItem);
			m_listXmlParam.get(requestCode).setXmlVal(mapItem.get("Name"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts entries with a non-null Name in order and returns the raw index of the s32Row-th one,
	 * counting from zero. If there are fewer named entries, the row number itself is returned.
	 * Example: for raw list [named, unnamed, named] and row 1, the count reaches 1 at i = 2, so it
	 * returns 2.
	 */
	private int getDataIndex(int s32Row) {
		List<HashMap<String, String>> list = m_stMutilHashMapList.getList();
		int s32Count = -1;
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> map = list.get(i);
			// Short-circuit evaluation means s32Count increases only for named entries.
			if (map.containsKey("Name") && map.get("Name") != null && ++s32Count == s32Row) {
				return i;
			}
		}
		return s32Row;
	}

	@SuppressWarnings("unchecked")
	private void processZone(Document document) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(document, GET_NAME);

		if (stMutilList == null) {
			m_lvList.finishAllLoading();
			return;
		}

		for (int i = 0; i < stMutilList.getList().size(); i++) {
			HashMap<String, String> map = stMutilList.getList().get(i);
			if (map.containsKey("Name") && map.get("Name") != null) { // 过滤掉空防区
				StructXmlParam stXmlParam = new StructXmlParam();
				stXmlParam.setXmlVal(map.get("Name"));
				// The number is a raw position across all pages, including filtered entries. With
				// 20 maps already held and i = 3, the label ends in 24, so the numbering skips
				// past empty zones.
				stXmlParam.setOptionName(getString(R.string.all_zone) + " "
						+ (m_stMutilHashMapList.getList().size() + (1 + i)));
				stXmlParam.setLabel("Name");
				m_listXmlParam.add(stXmlParam);
			}
		}

		// Every map, named or not, is appended, so the list size can serve as the next request
		// offset in onLoad.
		m_stMutilHashMapList.getList().addAll(stMutilList.getList());
		m_stMutilHashMapList.setTotal(stMutilList.getTotal());
		m_stMutilHashMapList.setOffset(stMutilList.getOffset());

		m_simpleTextAdapter.notifyDataSetChanged();

		// While fewer entries are held than the reported total, the list is re-enabled for another
		// pull. Otherwise loading is marked complete and m_bIsLoading stays set, which also blocks
		// onLoad.
		if(m_stMutilHashMapList.getList().size() < m_stMutilHashMapList.getTotal()) {
			m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
			m_bIsLoading = false;
		} else {
			m_lvList.finishAllLoading();
		}
	}

	private void processZoneType(Document document) {
		StructSettingListString stList = XmlDevice.parseGetListType(document, "GetZoneType");
		// A null parse ends loading without requesting GetVoiceType, so GetZone is not requested
		// either.
		if (stList == null) {
			m_lvList.finishAllLoading();
			return;
		}

		// An empty type list leaves the selector array unchanged but still continues the chain.
		if (stList.getList().size() > 0) {
			List<String> list = StringUtil.matchLocalStr(stList.getList(), // 适配防区类型
					m_arrayZoneTypeLocalShort, m_arrayZoneTypeLocal, m_s64DevType);
			m_arrayZoneTypeSelectors = new String[list.size()];
			list.toArray(m_arrayZoneTypeSelectors);
		}

		byte[] msg = XmlDevice.getList(m_strDevId, 0, "GetVoiceType");
		NetManage.getSingleton().reqTap(msg, 41222);
	}

	private void processVoiceType(Document document) {
		StructSettingListString stList = XmlDevice.parseGetListType(document, "GetVoiceType");

		if (stList == null) {
			m_lvList.finishAllLoading();
			return;
		}
		if (stList.getList().size() > 0) {
			List<String> list = StringUtil.matchLocalStr(stList.getList(), // 适配声音类型
					m_arrayAlarmTypeLocalShort, m_arrayAlarmTypeLocal, m_s64DevType);
			m_arrayAlarmTypeSelectors = new String[list.size()];
			list.toArray(m_arrayAlarmTypeSelectors);
		}

		byte[] msg = XmlDevice.getList(m_strDevId, 0, "GetZone");
		NetManage.getSingleton().reqTap(msg, 41222);
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView view) {
		// The offset is the number of raw maps held, including filtered entries.
		int s32Offset = m_stMutilHashMapList.getList().size();
		if (!m_bIsLoading && s32Offset < m_stMutilHashMapList.getTotal()) {
			byte[] array = XmlDevice.getList(m_strDevId, s32Offset, "GetZone");
			NetManage.getSingleton().reqTap(array, 41222);
			m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
			m_bIsLoading = true;
		}
	}
}
