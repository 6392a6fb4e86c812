/*
 * Shows a device's keyboard zone entries as a paged list fetched from the device through the
 * shared network manager, and lets the user edit them one at a time. A pull-to-load calls onLoad,
 * which sends a GetKeyboard request using the current entry count as the offset. The registered
 * handler parses each reply and appends one list row and one data map per entry. It keeps
 * requesting further pages until the total is reached or five follow-up requests have been sent.
 * Tapping a row opens a parameter editor, and its result updates the stored map and sends a
 * SetKeyboard request, so m_list and the parsed list must stay index-aligned.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/*
 * 键盘防区设置
 */
public class SettingZoneKeyboardActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener
{

	private String m_strDevId;
	private long m_s64DevType;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Loading indicator state kept by changeState: 1 while a request is outstanding, 2 after a
	 * reply arrives, 0 before either.
	 */
	private int m_s32State;
	private PullAbleLoadMoreListView m_lvKeyboard;
	private StructMutilList m_stSettingZoneKeyboard;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	/**
	 * Stays false until onLoad sends its first request; until then onLoad sends regardless of the
	 * loading flag or the total.
	 */
	private boolean m_isFirstLoad;
	private boolean m_bIsLoading;
	/**
	 * Counts page requests chained by the handler; it is never reset, so at most five follow-ups
	 * are sent over the screen's lifetime.
	 */
	private int m_s32ReqCnt;
	private String m_thirdLabelGet="GetKeyboard"; //获取键盘防区
	private String m_thirdLabelSet="SetKeyboard"; //设置键盘防区

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_keyboard_area);
		NetManage.getSingleton().registerHandler(m_handler);
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_lvKeyboard = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_list = new ArrayList<StructEditItem>();
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this,m_list);
		m_lvKeyboard.setAdapter(m_simpleTextAdapter);
		m_lvKeyboard.setOnLoadListener(this);
		m_lvKeyboard.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Every row built by the handler has type 9, so any fetched row opens the editor;
				// the position doubles as request code so onActivityResult can find the same
				// entry.
				if (m_list.get(position).getType() == 9)
				{
					Intent intent = new Intent(SettingZoneKeyboardActivity.this,
							MaEditParaActivity.class);
					intent.putExtra("TITLE", m_list.get(position).getTitle());
					intent.putExtra("PARA", m_stSettingZoneKeyboard.getList().get(position).get("Area"));
					startActivityForResult(intent, position);
				}
			}
		});
		m_stSettingZoneKeyboard=new StructMutilList();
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
			StructDocument stDoc = (StructDocument) msg.obj;
			Document doc = stDoc.getDocument();
			String[] labels = stDoc.getArrayLabels();
			// The last label of the reply's label path tells which request, get or set, this reply
			// answers.
			String label = labels[labels.length - 1];

			if (m_thirdLabelGet.equals(label))
			{
				changeState(2);
				StructMutilList tmp = null;
				tmp = XmlDevice.parseMultilList(doc, m_thirdLabelGet);
				// A reply that cannot be parsed stops the list from offering more loads; the
				// indicator has already been stopped above.
				if (tmp == null)
				{
					m_lvKeyboard.finishAllLoading();
					return false;
				}
				for(int i=0;i<tmp.getList().size();i++)
				{
					// Row numbers continue from entries already held: with 10 stored and 3 new,
					// the rows are labelled 11, 12 and 13.
					StructEditItem item=new StructEditItem(getString(R.string.setting_keyboard_address)+String.valueOf(m_stSettingZoneKeyboard.getList().size()+1+i)+":","",9);
					m_list.add(item);
				}
				// Rows are added before the data so the numbering above uses the old size; both
				// lists grow by the same count, keeping positions aligned.
				m_stSettingZoneKeyboard.getList().addAll(tmp.getList());
				m_stSettingZoneKeyboard.setOffset(tmp.getOffset());
				m_stSettingZoneKeyboard.setTotal(tmp.getTotal());
				// Another page is requested at once while fewer entries than the total are held;
				// the adapter is refreshed only when this chaining stops.
				if(m_s32ReqCnt<5 
						&& m_stSettingZoneKeyboard.getList().size()<m_stSettingZoneKeyboard.getTotal())
				{
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("Offset", XmlDevice.setS32Value(m_stSettingZoneKeyboard.getList().size()));
					byte[] sendBuff = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet,
							hashmap, R.array.DefaultListLabel);
					NetManage.getSingleton().reqTap(sendBuff, 41222);
					m_lvKeyboard.changeState(PullAbleLoadMoreListView.LOADING);
					changeState(1);
					m_bIsLoading = true;
					m_s32ReqCnt++;
				}
				else
				{
					if(m_stSettingZoneKeyboard.getList().size()>0)
					{
						m_simpleTextAdapter.notifyDataSetChanged();
						m_lvKeyboard.changeState(PullAbleLoadMoreListView.FINISH);
						m_bIsLoading = false;
						// Once every entry is held, the list stops offering to load more.
						if ((m_stSettingZoneKeyboard.getTotal() == m_stSettingZoneKeyboard.getList().size()))
						{
							m_lvKeyboard.finishAllLoading();
						}
					}
				}
			}
			else if(m_thirdLabelSet.equals(label))
			{
				changeState(2);
				XmlDevice.showXmlResultToastTips(doc, labels);
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// requestCode is the tapped row position, so the edited value updates the matching map
			// and is sent to the device with that position as Pos.
			String str = data.getExtras().getString("PARA");
			m_stSettingZoneKeyboard.getList().get(requestCode).put("Area", str);
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("Pos", XmlDevice.setS32Value(requestCode));
			hashmap.put("Area", str);
			byte[] sendBuff = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet,
					hashmap,new String[]{"Pos","Area"});
			NetManage.getSingleton().reqTap(sendBuff, 41222);
			changeState(1);
		}
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullAbleLoadMoreListView)
	{
		int offset = m_stSettingZoneKeyboard.getList().size();
		// The first call always sends; later calls send only when no request is in flight and
		// fewer entries than the total are held.
		if (!(m_isFirstLoad && (m_bIsLoading || offset >= m_stSettingZoneKeyboard
				.getTotal())))
		{
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("Offset", XmlDevice.setS32Value(offset));
			byte[] sendBuff = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet,
					hashmap, R.array.DefaultListLabel);
			NetManage.getSingleton().reqTap(sendBuff, 41222);
			m_lvKeyboard.changeState(PullAbleLoadMoreListView.LOADING);
			changeState(1);
			m_bIsLoading = true;
			m_isFirstLoad=true;
		}
	}
	
	/*
	 * 加载状态：1 加载中，2 加载完成
	 */
	private void changeState(int state)
	{
		switch (state)
		{
		case 1:
		{
			// Repeated start requests are ignored so a running animation is not restarted; the
			// stop case applies unconditionally.
			if (m_s32State == 1)
			{
				return;
			}
			m_s32State = 1;
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
		case 2:
		{
			m_s32State = 2;
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		}
		}
	}
	
}
