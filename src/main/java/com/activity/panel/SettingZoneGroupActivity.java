/*
 * Shows a device's overlapping-zone groups, opens an editor for a tapped group, and replaces the
 * stored map with the edited one on return. Fetching is started only by onLoad. The first call
 * always sends a GetOverlapZone request, and each reply handled by m_handler appends one row per
 * entry and, while entries remain, requests the next page itself. m_s32ReqCnt caps these chained
 * requests per onLoad call, and m_bIsFirstLoad switches onLoad into its guarded mode after the
 * first call.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingZoneGroupActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
	private PullAbleLoadMoreListView m_lvList;

	private AdapterSimpleEdit m_adapterSimpleEdit;
	private List<StructEditItem> m_listEditItem;
	private StructMutilList m_stMutilList;

	private boolean m_bIsLoading;
	/**
	 * False until the first onLoad call. Until then, onLoad skips its busy and all-loaded checks.
	 */
	private boolean m_bIsFirstLoad;

	private String m_strDevId;

	/**
	 * Counts the follow-up page requests sent from the handler since the last onLoad request,
	 * which resets it to 0.
	 */
	private int m_s32ReqCnt;

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument st = (StructDocument) msg.obj;
				Document document = st.getDocument();

				String[] arrayLabels =st.getArrayLabels();
				if("GetOverlapZone".equals(arrayLabels[arrayLabels.length -1])){ //xml解析
					StructMutilList stSettingList=XmlDevice.parseMultilList(document, "GetOverlapZone");
					// A reply that fails to parse leaves the list in FINISH_ALL, the same state
					// used once every entry is loaded, and m_bIsLoading stays set.
					if(stSettingList==null){
						m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
						return false;
					}
					for(int i=0;i<stSettingList.getList().size();i++){
						// Rows are numbered from the count already held: with 10 entries stored
						// and i = 2, the label number is 13.
						StructEditItem stEditItem = new StructEditItem(getString(R.string.setting_zone_relation_zone) + String.valueOf(m_stMutilList.getList().size() + 1 + i) + ":", "", 9);
						m_listEditItem.add(stEditItem);
					}
					// Rows and maps are appended in step, so a row position is also the index into
					// m_stMutilList.
					m_stMutilList.getList().addAll(stSettingList.getList()); //防区列表（数据）
					m_stMutilList.setOffset(stSettingList.getOffset());
					m_stMutilList.setTotal(stSettingList.getTotal());

					// After each onLoad request, the handler chains up to five follow-up requests
					// before showing rows. With the counter at 0, replies raise it to 1 through 5,
					// so six pages arrive before the adapter is refreshed while entries remain.
					if (m_s32ReqCnt < 5 &&
							m_stMutilList.getList().size() < m_stMutilList.getTotal()) {
						byte[] bReq = XmlDevice.getList(m_strDevId, m_stMutilList.getList().size(), "GetOverlapZone");
						NetManage.getSingleton().reqTap(bReq, 41222);
						m_s32ReqCnt ++;
						m_bIsLoading = true;
					} else if(m_stMutilList.getList().size()>0){
						m_adapterSimpleEdit.notifyDataSetChanged();

						m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
						m_bIsLoading = false;
						// FINISH is applied first and then replaced by FINISH_ALL when every
						// reported entry is held.
						if(m_stMutilList.getTotal() == m_stMutilList.getList().size()){
							m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
						}
					}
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
		setTitle(R.string.setting_zone_relation_zone);

		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);

		m_listEditItem = new ArrayList<StructEditItem>();
		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		m_stMutilList = new StructMutilList();

		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnLoadListener(this);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row added here has type 9, so each tap opens the group editor with that
				// row's map and position.
				if (m_listEditItem.get(position).getType() == 9) {
					Intent intent = new Intent(SettingZoneGroupActivity.this, SettingSingleZoneGroupActivity.class);
					intent.putExtra("TITLE", m_listEditItem.get(position).getTitle());
					intent.putExtra("POSITION", position);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_HMDATA",
							(Serializable) m_stMutilList.getList().get(position));
					SettingZoneGroupActivity.this.startActivityForResult(intent, position);
				}
			}
		});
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
			// The POSITION extra wins, with the request code (the row position) as the fallback.
			// Only the map is replaced, and the row title stays as built.
			int position = data.getIntExtra("POSITION", requestCode);
			HashMap<String, String> mapItem = (HashMap<String, String>) data
					.getSerializableExtra("IT_HMDATA");
			if (mapItem == null) {
				return;
			}
			m_stMutilList.getList().set(position, mapItem);
			m_adapterSimpleEdit.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView view) {
		// After the first call, a request is sent only when none is pending and fewer entries are
		// held than the total. Otherwise only the list state is refreshed.
		if (m_bIsFirstLoad) {
			if (m_bIsLoading || m_stMutilList.getList().size() >= m_stMutilList.getTotal()) {
				if (m_bIsLoading) {
					m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
				} else {
					m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
					m_bIsLoading = false;
				}
				return;
			}
		}

		// Requests the page starting at the current entry count and resets the follow-up counter,
		// so the handler may chain up to five more requests.
		byte[] msg = XmlDevice.getList(m_strDevId, m_stMutilList.getList().size(), "GetOverlapZone");
		NetManage.getSingleton().reqTap(msg, 41222);
		m_bIsLoading = true;
		m_s32ReqCnt = 0;

		m_bIsFirstLoad = true;
	}
}
