/*
 * Shows a device's radio area names as a single-choice list and saves the chosen index back to the
 * device. onCreate registers m_handler with NetManage, then sends a GetRadioArea request with
 * Offset 0. The handler's GetRadioArea branch rebuilds m_list and sets m_s32Select from the
 * reply's Pos. Taps change m_s32Select, and Save sends it as Pos in a SetRadioArea request.
 * changeState hides the Save button while a request is outstanding and shows it again when either
 * reply arrives.
 */
package com.activity.panel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 无线区域设置
 */
public class SettingRadioAreaActivity extends MaBaseActivity {

	private AreaNameListViewAdapter m_adapterListView;
	private List<AreaName> m_list;
	
	/**
	 * Index of the checked row. It is set from the reply's Pos and by taps, and sent on save; the
	 * adapter marks a row only when this is below the list size, so an out-of-range Pos shows no
	 * check.
	 */
	private int m_s32Select;
	
	private String m_strDevId;
	
	private ImageView m_ivLoading;
	private Button m_btnSave;
	private AnimationDrawable m_loadAnim;
	
	private final String THIRD_LABEL_GET = "GetRadioArea";
	private final String THIRD_LABEL_SET = "SetRadioArea";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sys_language);
		setBackButton();
		setTitle(R.string.setting_radio_area);

		// Registered before the request below is sent, so the reply can reach m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so that the loading animation, set as the background, is what
		// shows; the cast on the next lines needs loading_anim to be an AnimationDrawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = ((AnimationDrawable) m_ivLoading.getBackground());
		
		ListView mLv = (ListView) findViewById(R.id.lv_settings);
		
		// 保存按钮
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The row index is sent as the device position, the same index the GetRadioArea
				// reply used for Pos.
				hashMap.put("Pos",XmlDevice.setS32Value(m_s32Select));
				byte[] pXmlOutput = XmlDevice.setSimplePara(m_strDevId,
						"Host",
						THIRD_LABEL_SET,
						hashMap);
				
				NetManage.getSingleton().reqTap(pXmlOutput, 41222);
				// Save is hidden until the SetRadioArea reply arrives, so it cannot be pressed
				// again meanwhile.
				changeState(1);
			}

		});
		
		// 获取列表
		m_list = new ArrayList<AreaName>();
		m_adapterListView  = new AreaNameListViewAdapter();
		mLv.setAdapter(m_adapterListView);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the local selection changes; nothing reaches the device until Save is
				// pressed.
				m_s32Select = position;
				m_adapterListView.notifyDataSetChanged();
			}
		});
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Offset", XmlDevice.setS32Value(0));
		// Only the page at Offset 0 is requested; this screen never asks for later pages.
		byte[] pByte = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",THIRD_LABEL_GET, hashMap,new String[]{"Total", "Offset", "Ln", "Pos"});
		NetManage.getSingleton().reqTap(pByte, 41222);
		changeState(1);
	}

	@Override
	protected void onResume() {
		// Registers again on resume so replies keep reaching this screen after another screen was
		// in front.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * 设置加载状态
	 * @param state
	 */
	private void changeState(int state) {
		// State 1 means busy (spinner on, Save hidden) and state 2 means idle; any other value
		// changes nothing.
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
		default:
			break;
		}
	}

	/**
	 * 异步接收对象
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660: {
		    	StructDocument structDocument = (StructDocument) msg.obj;
		    	Document document = structDocument.getDocument();
		    	String[] arrayXmls = structDocument.getArrayLabels();
		    	
				// The last label names the request that this reply answers, which selects the
				// branch below.
				String thirdLab = arrayXmls[arrayXmls.length - 1];
				if (THIRD_LABEL_GET.equals(thirdLab)) {
					// Called before the success check, so a failed reply still restores the Save
					// button.
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(document, arrayXmls)) {
						AreaName areaName;
						HashMap<String, Object> hashMap = XmlDevice.parseLnListLabel(document, arrayXmls);
						List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) hashMap.get("Ln");
						// An empty list keeps the previous rows and selection.
						if (list.size() > 0) {
							// For example, Pos "2" with three names checks the third row.
							m_s32Select = XmlDevice.getS32Value((String) hashMap.get("Pos"));
							m_list.clear();
							for (int i = 0; i < list.size(); i++) {
								areaName = new AreaName();
								HashMap<String, Object> hashChild = list.get(i);
								areaName.pos = i;
								areaName.name = XmlDevice.getStrValue((String) hashChild.get("Name"));
								m_list.add(areaName);
							}
							
							m_adapterListView.notifyDataSetChanged();
						}
					}
				} else if (THIRD_LABEL_SET.equals(thirdLab)) {
					// A save reply only restores the button and shows the result toast; the list
					// is not reloaded.
					changeState(2);
					XmlDevice.showXmlResultToastTips(document, arrayXmls);
				}
				break;
			}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * 适配器
	 */
	public class AreaNameListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public AreaName getItem(int position) {
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingRadioAreaActivity.this).inflate(R.layout.item_settings_sys_language, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AreaName areaName = getItem(position);
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_name.setText(areaName.name);

			// The bound check keeps a stale index from marking any row.
			if(m_s32Select < getCount() && m_s32Select == position) {
				holder.iv_select.setVisibility(View.VISIBLE);
			} else {
				holder.iv_select.setVisibility(View.GONE);
			}
		
			return convertView;
		}

		private class ViewHolder {

			private TextView tv_name;
			private ImageView iv_select;
		}
	}
	
	class AreaName {
		/**
		 * 位置索引
		 */
		int pos;
		String name;
	}

}
