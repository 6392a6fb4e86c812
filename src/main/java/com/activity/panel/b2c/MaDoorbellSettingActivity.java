/*
 * Reads and edits the doorbell code stored on one device. onCreate asks the device for its current
 * code and keeps the loader up until the GetDoorBell reply fills the text field. The save button
 * sends the trimmed field text as SetDoorBell, and the reply to that only shows a result tip. Both
 * requests target the id from IT_DEV_ID, and replies arrive through m_handler, registered in
 * onCreate and again in onResume.
 */
package com.activity.panel.b2c;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaDoorbellSettingActivity extends MaBaseActivity
{
	/** 保存按钮 */
	private Button m_btnSave;
	/** 设备ID */
	private String m_strDevId;
	/** 加载动画控件 */
	private ImageView m_ivLoading;
	/** 加载动画 */
	private AnimationDrawable m_loadAnim;
	/** 门铃编码输入框 */
	private EditText m_etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_doorbell_setting);

		setBackButton();
		setTitle(R.string.setting_doorbell_setting);

		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_btnSave = ButtonUtil.setButtonListener(MaDoorbellSettingActivity.this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);

		m_etCode = (EditText) findViewById(R.id.et_code);

		// Only the Code field is requested; the reply is handled under GetDoorBell in m_handler.
		byte[] cmdData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetDoorBell", new String[]
			{ "Code" });
		NetManage.getSingleton().reqTap(cmdData, 41222);

		// The loader stays up and save stays hidden until that reply arrives, so the code cannot
		// be saved before it is shown.
		changeState(1);
	}

	/**
	 * 按键点击监听事件
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			if(id == R.id.btn_right)
			{
				// Surrounding whitespace is dropped; an empty field is still sent, as an empty
				// code.
				String strCode = m_etCode.getText().toString().trim();

				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("Code", XmlDevice.setStrValue(strCode));

				byte[] cmdData = XmlDevice.setSimplePara(m_strDevId, "Host", "SetDoorBell", dataMap);
				NetManage.getSingleton().reqTap(cmdData, 41222);

				changeState(1);
			}
		}
	};

	/**
	 * 接收数据的Handler
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 4660:
				{
					StructDocument structDoc = (StructDocument) msg.obj;
					Document doc = structDoc.getDocument();
					String labels[] = structDoc.getArrayLabels();
					String cmdKeyWord = labels[labels.length - 1];

					// Replies for any other command are ignored and leave the loading state as it
					// is.
					if("GetDoorBell".equals(cmdKeyWord))
					{
						changeState(2);

						HashMap<String, String> dataMap = XmlDevice.parseThird(doc);
						String strCode = XmlDevice.getStrValue(dataMap.get("Code"));
						m_etCode.setText(strCode);
					}
					else if("SetDoorBell".equals(cmdKeyWord))
					{
						changeState(2);

						// The tip reflects whether the device accepted the code; the field keeps
						// what the user typed.
						XmlDevice.showXmlResultToastTips(doc, labels);
					}
				}
					break;
			}

			return false;
		}
	});

	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * 功能描述: 切换加载动画与保存按钮的显示状态
	 */
	private void changeState(int state)
	{
		// State 1 marks a pending request and state 2 the idle screen; any other value changes
		// nothing.
		if(state == 1)
		{
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
		}
		else if(state == 2)
		{
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
		}
	}
}
