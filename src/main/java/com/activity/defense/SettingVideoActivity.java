/*
 * Shows a three-row settings menu for the device whose id arrives in the IT_DEV_ID extra. The
 * first two rows open the video channel and channel mode screens and pass that id on. The third
 * row sends an IpcOneKeyConfig request through the NetManage singleton and starts the loading
 * animation. m_handler is registered with NetManage in onCreate and again in onResume; when a
 * reply's last label is IpcOneKeyConfig, it stops the animation and shows the result toast.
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

import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SettingVideoActivity extends MaBaseActivity
{
	private Context m_context;

	private List<StructEditItem> m_listEditItem;
	private AdapterSimpleEdit m_simpleTextAdapter;

	private String m_strDevId;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_video);
		setBackButton();
		// The handler is registered again in onResume, so it is registered anew each time this
		// screen returns to the front, for example after SettingVideoChannelActivity, which
		// registers its own handler.
		NetManage.getSingleton().registerHandler(m_handler);

		m_context = this;

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The image is cleared so the animated background shows through; changeState drives its
		// frames via m_loadAnim.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		ListView m_listViewSystem = (ListView) findViewById(R.id.lv_setting_system);
		// getStringExtra returns null when the extra is absent, and that null is then forwarded to
		// child screens and to the request.
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_listEditItem = new ArrayList<StructEditItem>();
		// Row order matters: onItemClick switches on position, so rows 0, 1 and 2 must stay in
		// this order.
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_video_channel), 7));
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_channel_mode), 7));
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_dev_one_key_set), 7));
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEditItem);
		m_listViewSystem.setAdapter(m_simpleTextAdapter);
		m_listViewSystem.setOnItemClickListener(m_onItemClickListener);
	}

	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			switch (position)
			{
			// 视频通道
			case 0:
				intent.setClass(m_context, SettingVideoChannelActivity.class);
				startActivity(intent);
				break;
			// 通道模式
			case 1:
				intent.setClass(m_context, SettingChModeActivity.class);
				startActivity(intent);
				break;
			// 一键设置
			case 2:
				ToastUtil.showTips(R.string.setting_start_key_settings);
				reqOneKeySetting(m_strDevId);
				// The indicator stays on until a reply labelled IpcOneKeyConfig reaches m_handler,
				// which is the only place that stops it.
				changeState(1);
				break;
			default:
				break;
			}
		}
	};

	private void reqOneKeySetting(String strDevId)
	{
		// The reply carries the same last label, IpcOneKeyConfig, which is how m_handler
		// recognises it.
		byte[] btSend = XmlDevice.setSimplePara(strDevId, "Client", "IpcOneKeyConfig");
		NetManage.getSingleton().reqTap(btSend, 41222);
	}

	private void changeState(int state)
	{
		// State 1 shows and starts the loading animation and state 2 stops and hides it; any other
		// value does nothing.
		switch (state)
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

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4660:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document docXml = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply identifies which request it answers, so replies to
				// other requests pass through untouched.
				String strThirdLabel = arrayLabels[arrayLabels.length - 1];
				if ("IpcOneKeyConfig".equals(strThirdLabel))
				{
					changeState(2);
					XmlDevice.showXmlResultToastTips(docXml, arrayLabels);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
