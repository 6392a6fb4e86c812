/*
 * Lets the user read and change a device's video stream mode through a spinner and a save button.
 * onCreate registers m_handler with the NetManage singleton and then sends a GetStreamType request
 * for the device id from the intent. Each request shows the loading animation with changeState(1).
 * When the reply comes back, m_handler calls changeState(2), and for a read it moves the spinner
 * to the returned mode. The spinner listener keeps m_s32Mode equal to the selected position, and
 * the save button sends that value back in a SetStreamType request.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingStreamModeActivity extends MaBaseActivity
{
	/**
	 * The animation comes from the loading_anim background on m_ivLoading; changeState starts and
	 * stops it.
	 */
	private AnimationDrawable m_loadAnim;
	private ImageView m_ivLoading;
	private Spinner m_spinner;
	private Button m_btnSave;
	private String m_strDevId;
	/**
	 * Holds the spinner position, which is sent as the mode value, so spinner entry 0 matches
	 * STREAM_MODE_264 and entry 1 matches STREAM_MODE_265.
	 */
	private int m_s32Mode;
	
	private final int STREAM_MODE_264 = 0;
	private final int STREAM_MODE_265 = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_setting_stream_mode);
        
		setBackButton();
		setTitle(R.string.setting_video_stream_mode);
        
		// Registers before any request goes out, so no reply is missed. onResume registers again
		// when the activity comes back.
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		// Clears the foreground image so only the animated background shows.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
		
		// 保存数据
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HashMap<String, String> hmPara = new HashMap<String, String>();
				hmPara.put("StreamType", XmlDevice.setS32Value(m_s32Mode));
				
				byte[] pSndData = XmlDevice.setSimplePara(m_strDevId, "Client", "SetStreamType", hmPara);
				
				// Both requests in this activity use the same code, 41222. The replies are told
				// apart by the last label in m_handler.
				NetManage.getSingleton().reqTap(pSndData, 41222);
				
				changeState(1);
			}
		});
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_spinner = (Spinner)findViewById(R.id.spinner);
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// This also fires when the handler calls setSelection, so a loaded mode becomes
				// the value that save will send.
				m_s32Mode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});

		// The read asks only for the StreamType field; its reply is handled in the GetStreamType
		// branch of m_handler.
		byte[] pSndData = XmlDevice.setSimplePara(m_strDevId, "Client", "GetStreamType", new String[]{"StreamType"});
		NetManage.getSingleton().reqTap(pSndData, 41222);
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
				// Only message 4660 carries a StructDocument reply; other codes are ignored.
				case 4660:
				{
					StructDocument rsp = (StructDocument)msg.obj;
					
					Document doc = rsp.getDocument();
					String[] strLabels = rsp.getArrayLabels();
					// The last label names the command, which picks the branch below.
					String strSubLabel = strLabels[strLabels.length - 1];
					
					if ("GetStreamType".equals(strSubLabel))
					{
						// The animation stops before the success check, so a failed read still
						// brings back the save button.
						changeState(2);
						
						if (!XmlDevice.parseReqIsSuccess(doc, strLabels))
						{
							break;
						}
						
						HashMap<String, String> hmData = XmlDevice.parseThird(doc);
						int s32Mode = XmlDevice.getS32Value(hmData.get("StreamType"));
						
						// Any other value leaves the spinner and m_s32Mode as they were, so a mode
						// outside 0 and 1 is never shown or saved.
						if (s32Mode == STREAM_MODE_264 || s32Mode == STREAM_MODE_265)
						{
							m_spinner.setSelection(s32Mode);
						}
					}
					else if ("SetStreamType".equals(strSubLabel))
					{
						changeState(2);
						
						XmlDevice.showXmlResultToastTips(doc, strLabels);
					}
				}
				break;
			}
			
			// Returning false lets the Handler carry on with its own message handling.
			return false;
		}
	});
	
	/**
	 * State 1 means a request is in flight, and state 2 means it has finished. Any other value
	 * does nothing.
	 */
	private void changeState(int state)
	{
		switch (state)
		{
			case 1:	// 显示加载动画，隐藏保存按钮
			{
				m_ivLoading.setVisibility(View.VISIBLE);
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadAnim.start();
			}
			break;
		
			case 2:	// 隐藏加载动画，显示保存按钮
			{
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
