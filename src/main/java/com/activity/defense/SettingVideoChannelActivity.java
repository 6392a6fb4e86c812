/*
 * Lists a device's video channels, fetched from the device one page at a time. onCreate, and any
 * RESULT_OK return from the IPC channel screen, requests GetChInfo from offset 0 and starts the
 * loading animation. m_handler stops the animation on each reply and passes GetChInfo replies to
 * processGetChannel. That method keeps rows that have a Ch value, asks for the next page while
 * fewer than Total entries have come in, and refreshes the list after the last page. Tapping a row
 * whose Mode is 1 opens SettingVideoChannelIpcActivity with that row's map.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingVideoChannelActivity extends MaBaseActivity
{
	private Context m_context;
	private ImageView m_ivLoading;

	private String m_strDevId;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Holds the raw map of each shown row in the same order as m_listStructXmlParam, so a clicked
	 * position finds its map; it also keeps the Total and Offset of the latest page.
	 */
	private StructMuxList m_stMuxList;

	private String m_strSecondLabel = "Client";
	/**
	 * Used both to build each request and to recognise its reply.
	 */
	private String m_strThirdLabelGet = "GetChInfo";
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_video_channel);
		setBackButton();
		NetManage.getSingleton().registerHandler(m_handler);
		m_context = this;

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		ListView m_listViewSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_stMuxList = new StructMuxList();
		m_adapterXmlParam = new AdapterXmlParam(SettingVideoChannelActivity.this, m_listStructXmlParam);
		m_adapterXmlParam.setIsNumberPage(true);
		m_listViewSystem.setAdapter(m_adapterXmlParam);
		m_listViewSystem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes m_stMuxList, which, like the adapter, only keeps entries with
				// Ch, so the two line up.
				@SuppressWarnings("unchecked")
				HashMap<String, String> mapData = m_stMuxList.getLabelData().get(position);
				// Only rows whose Mode parses to 1 open a screen; taps on other rows do nothing.
				boolean bModeIsIpc = false;
				if (mapData.containsKey("Mode") && mapData.get("Mode") != null && XmlDevice.getS32Value(mapData.get("Mode")) == 1)
				{
					bModeIsIpc = true;
				}
				if (bModeIsIpc)
				{
					Intent intent = new Intent(m_context, SettingVideoChannelIpcActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_HMDATA", mapData);
					// The position is used as the request code, but onActivityResult ignores it
					// and reloads the whole list on RESULT_OK.
					startActivityForResult(intent, position);
				}
			}
		});

		reqGetChInfo(0);
		changeState(1);
	}

	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private Handler m_handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String strThirdLabel = arrayLabels[arrayLabels.length - 1];
				// The indicator stops on every reply with this code, including the first page of a
				// multi-page load, so later pages load without it.
				changeState(2);
				if (m_strThirdLabelGet.equals(strThirdLabel))
				{
					processGetChannel(stDocument);
				}
				break;
			}
			return false;
		}
	});

	private void processGetChannel(StructDocument stDocument)
	{
		Document docXml = stDocument.getDocument();
		// If parsing returns null, nothing further happens: no next-page request and no list
		// refresh.
		StructMuxList stMuxInfo = XmlDevice.parseListDataFourLabel(docXml, "Client", m_strThirdLabelGet);
		if (stMuxInfo != null)
		{
			if (null != m_listStructXmlParam)
			{
				// A page at offset 0 is a fresh load, so it starts over instead of appending;
				// later pages keep the list growing.
				if (stMuxInfo.getOffset() == 0)
				{
					m_listStructXmlParam.clear();
					m_stMuxList.getLabelData().clear();
				}
			}
			for (int i = 0; i < stMuxInfo.getLabelData().size(); i++)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> mapChannel = stMuxInfo.getLabelData().get(i);
				StructXmlParam stXmlParam = new StructXmlParam();
				// Entries without Ch are left out of both lists, yet they still count toward the
				// next offset, because nCount uses the size of the received page.
				if (mapChannel.containsKey("Ch") && mapChannel.get("Ch") != null)
				{
					stXmlParam.setType(StructXmlParam.TYPE_VIDEO_CH);
					stXmlParam.setMapLabel(mapChannel);
					m_listStructXmlParam.add(stXmlParam);
					m_stMuxList.getLabelData().add(mapChannel);
				}
			}

			m_stMuxList.setTotal(stMuxInfo.getTotal());
			m_stMuxList.setOffset(stMuxInfo.getOffset());

			// Request the next page until all channels are received
			int nCount = stMuxInfo.getLabelData().size() + stMuxInfo.getOffset();
			// Example: Total 20 with pages of 8 gives 0+8=8, so request 8; then 8+8=16, so request
			// 16; then 16+4=20 is not below 20, so the adapter is refreshed.
			if (nCount < stMuxInfo.getTotal())
			{
				reqGetChInfo(nCount);
			}
			else
			{
				// The adapter is notified only after the final page, so the screen redraws once
				// per full load.
				m_adapterXmlParam.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			// Reloading from offset 0 makes processGetChannel clear both lists before refilling
			// them with fresh data.
			reqGetChInfo(0);
			changeState(1);
		}
	}

	private void reqGetChInfo(int nOffset)
	{
		HashMap<String, String> mapSettingValue = new HashMap<String, String>();
		// Only Offset gets a value; Total and Ln are passed by name alongside it, in the order
		// given by arySimpleElement.
		mapSettingValue.put("Offset", XmlDevice.setS32Value(nOffset));
		String[] arySimpleElement = new String[] { "Total", "Offset", "Ln" };
		byte[] btSend = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, mapSettingValue, arySimpleElement);
		NetManage.getSingleton().reqTap(btSend, 41222);
	}

	private void changeState(int nState)
	{
		// State 1 shows and starts the animation, state 2 stops and hides it, and any other value
		// is ignored.
		switch (nState)
		{
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
