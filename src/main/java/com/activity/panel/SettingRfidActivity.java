/*
 * Lists RFID cards read from a device in pages and opens a detail screen for one card. onCreate
 * first requests GetRfidType pages. When no more type pages remain, the types are matched to local
 * names in m_arrayTypeSelectors and GetRfid paging starts. Every record is kept in
 * m_stMutilHashMapList, but only records with a Code become rows in m_list, so getStoredIndex
 * converts a row number into a record index. Up to eight follow-up pages are chained after each
 * start; more come through onLoad. m_bIsLoading blocks overlapping requests. A result from the
 * detail screen replaces both the record and its row text.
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
import com.util.StringUtil;
import com.view.PullAbleLoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * RFID设置
 */
public class SettingRfidActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener{
	
	private String[] m_arrayRfidTypeLocal;
	private String[] m_arrayRfidTypeLocalShort;
	private String[] m_arrayTypeSelectors;
	
	private List<StructXmlParam> m_list;
	
	private AdapterXmlParam m_simpleTextAdapter;
	
	private PullAbleLoadMoreListView m_lvList;
			
	/**
	 * True while a GetRfid or type request is outstanding; onLoad sends nothing while it is set.
	 */
	private boolean m_bIsLoading;
	/**
	 * Set once every record is stored; the next type reply then clears the rows.
	 */
	private boolean m_bIsRecvFinished;
	
	private StructSettingListString m_stSettingListString;
	private StructMutilList m_stMutilHashMapList;
	
	private String m_strDevId;
	// 请求次数
	private int m_s32ReqCnt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_rfid);

		// 注册handler
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		
		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_lvList.setOnLoadListener(this);
		
		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvList.setAdapter(m_simpleTextAdapter);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(SettingRfidActivity.this, SettingSingleRfidActivity.class);
				intent.putExtra("TITLE", m_list.get(position).getOptionName());
				// The row is converted to a record index, because records without a Code have no
				// row.
				int s32Index = getStoredIndex(position);
				intent.putExtra("POSITION", s32Index);
				intent.putExtra("IT_HMDATA",(Serializable)m_stMutilHashMapList.getList().get(s32Index));
				intent.putExtra("FNC_TYPES",m_arrayTypeSelectors);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				// The row position is the request code, so onActivityResult knows which row to
				// update.
				startActivityForResult(intent, position);
			}
		});
		
		// 获取列表类型
		byte[] pXmlOutput = XmlDevice.getList(m_strDevId, 0, "GetRfidType");
		NetManage.getSingleton().reqTap(pXmlOutput, 41222);
		
		m_stSettingListString = new StructSettingListString();
		m_stMutilHashMapList = new StructMutilList();
		m_arrayRfidTypeLocal = getResources().getStringArray(R.array.RfidCarFunction);
		m_arrayRfidTypeLocalShort = getResources().getStringArray(R.array.RfidCarFunctionShort);
		m_bIsLoading = true;
	
		m_s32ReqCnt = 0;
		
		m_bIsRecvFinished = false;
	}

	/**
	 * 异步接收
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
			{
		    	StructDocument structDocument = (StructDocument)msg.obj;
		    	Document document = structDocument.getDocument();
		    	String[] arrayXmls = structDocument.getArrayLabels();
		    	
				String thirdLab = arrayXmls[arrayXmls.length - 1];
				if ("GetRfidType".equals(thirdLab)) {
					StructSettingListString stList = XmlDevice.parseGetListType(document, thirdLab);
					if(stList == null) {
						return false;
					}
					
					// When more types remain and the collected list is already longer than the
					// reply's offset, this reply's entries are not added and the request is
					// repeated at that offset.
					if(stList.isM_bReqContinue() && m_stSettingListString.getList().size() > stList.getOffset()) {
						byte[] pXmlOutput = XmlDevice.getList(m_strDevId, stList.getOffset(), "GetRfidType");
						NetManage.getSingleton().reqTap(pXmlOutput, 41222);
						return false;
					} else if(m_bIsRecvFinished) {
						m_list.clear();
						m_bIsRecvFinished = false;
						m_simpleTextAdapter.notifyDataSetChanged();
					}
					
					m_stSettingListString.getList().addAll(stList.getList());
					
					if(stList.isM_bReqContinue()) {
						// 获取剩余列表
						byte[] pXmlOutput = XmlDevice.getList(m_strDevId, stList.getOffset(), "GetRfidType");
						NetManage.getSingleton().reqTap(pXmlOutput, 41222);
					} else {
						
						// With no types, the record list is never requested.
						if (m_stSettingListString.getList().size() <= 0)
							return false;
						
						// 匹配本地类型名称
						List<String> list = StringUtil.matchLocalStr(m_stSettingListString.getList(), m_arrayRfidTypeLocalShort, m_arrayRfidTypeLocal, 0l);
						// This array is passed to the detail screen as FNC_TYPES.
						m_arrayTypeSelectors = new String[list.size()];
		     			list.toArray(m_arrayTypeSelectors);
						
						byte[] pXmlOutput = XmlDevice.getList(m_strDevId, 0, "GetRfid");
						NetManage.getSingleton().reqTap(pXmlOutput, 41222);
						
						m_bIsLoading = true;
					}
				} else if("GetRfid".equals(thirdLab)) {
					StructMutilList stList = XmlDevice.parseMultilList(document, thirdLab);
					if(stList == null) {
						m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
						return false;
					}
					
					for(int i = 0; i < stList.getList().size(); i++) {
						HashMap<String, String> map = stList.getList().get(i);
						// Records without a Code are still stored below but get no row.
						if(map.containsKey("Code") && map.get("Code") != null) {
							StructXmlParam structXmlParam = new StructXmlParam();
							structXmlParam.setXmlVal(map.get("Code"));
							// Numbers continue from the records already stored: with 10 stored,
							// the entry at i = 0 is labelled 11. Because i counts skipped records
							// too, some numbers can be missing.
							structXmlParam.setOptionName(SettingRfidActivity.this.getString(R.string.setting_rfid_card) + " " + String.valueOf(m_stMutilHashMapList.getList().size() + 1 + i));
							structXmlParam.setLabel("Code");
							m_list.add(structXmlParam);
						}
					}
					
					m_stMutilHashMapList.getList().addAll(stList.getList());
					m_stMutilHashMapList.setTotal(stList.getTotal());
					m_stMutilHashMapList.setOffset(stList.getOffset());
					// Next start position: a reply at offset 0 carrying 10 records gives 10.
					int offset = stList.getList().size() + stList.getOffset();
					
					// 是否获取下一个列表信息
					if(m_s32ReqCnt < 8 && offset < stList.getTotal()) {
						// 获取剩余列表
						byte[] pXmlOutput = XmlDevice.getList(m_strDevId, offset, "GetRfid");
						NetManage.getSingleton().reqTap(pXmlOutput, 41222);
						m_s32ReqCnt++;
						
						m_bIsLoading = true;
						m_simpleTextAdapter.notifyDataSetChanged();
					} else {
						m_simpleTextAdapter.notifyDataSetChanged();
						m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
						m_bIsLoading = false;
						
						// 刷新完成，已经没有更多数据
						if (m_stMutilHashMapList.getTotal() == m_stMutilHashMapList.getList().size()) {
							m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
							m_bIsRecvFinished = true;
						}
					}
				}
				
				break;
			}
			default:
			{
				break;
			}
			}
			return false;
		}
	});

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(resultCode) {
		case RESULT_OK:
		{
			// Falls back to the stored index of the request code row if the detail screen did not return POSITION.
			int s32Position = data.getIntExtra("POSITION", getStoredIndex(requestCode));
			HashMap<String, String> hm = (HashMap<String, String>)data.getSerializableExtra("IT_HMDATA");
			// The record is replaced at its stored index, which can differ from the row index.
			m_stMutilHashMapList.getList().set(s32Position, hm);
			
			// The request code is the row, so the row's text is updated directly.
			m_list.get(requestCode).setXmlVal(hm.get("Code"));
			m_simpleTextAdapter.notifyDataSetChanged();
			break;
		}
		}
	}
	
	
	/**
	 * Walks the records and counts only those whose Code is not null. For example, with records
	 * [A, no code, B], row 1 maps to index 2. A row past the last coded record is returned
	 * unchanged.
	 */
	private int getStoredIndex(int s32Row) {
		int s32Remain = s32Row;
		for (int i = 0; i < m_stMutilHashMapList.getList().size(); i++) {
			HashMap<String, String> map = m_stMutilHashMapList.getList().get(i);
			if (map.get("Code") != null && s32Remain-- == 0) {
				return i;
			}
		}
		return s32Row;
	}
	
	public void onLoad(PullAbleLoadMoreListView pullAbleLoadMoreListView) {
		// 判断是否加载完毕
		int s32ItemCnt = m_stMutilHashMapList.getList().size();
		// Requests the next page only when idle and when fewer records are stored than the total.
		// While a request is pending it just shows the loading state; otherwise the list is marked
		// finished.
		if(!m_bIsLoading && s32ItemCnt < m_stMutilHashMapList.getTotal()) {
			// 获取剩余列表
			byte[] pXmlOutput = XmlDevice.getList(m_strDevId, s32ItemCnt, "GetRfid");
			NetManage.getSingleton().reqTap(pXmlOutput, 41222);
			m_bIsLoading = true;
			
			// Resetting the counter lets this pull start a new chain of up to eight follow-ups.
			m_s32ReqCnt = 0;
		} else if(m_bIsLoading) {
			m_lvList.changeState(PullAbleLoadMoreListView.LOADING);
		}else {
			m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
			m_bIsLoading = false;
		}
	}
}
