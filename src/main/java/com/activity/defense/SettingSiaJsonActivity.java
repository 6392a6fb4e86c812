/*
 * Fetches a device's SIA settings as JSON, shows them as editable rows and sends the edited values
 * back, all through the NetManage singleton. onCreate registers the handler, builds empty rows
 * from two string arrays and sends command 7011. The handler turns a successful reply into SiaInfo
 * and fills one XML-encoded row per label. Tapping a row opens MaEditParaActivity, and
 * onActivityResult writes the edited value into both the row and SiaInfo. Save sends command 7012
 * with every SiaInfo field, and changeState switches between the loading animation and the save
 * button around each request.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingSiaJsonActivity extends MaBaseActivity
{
	/**
	 * Set true only after a successful 7011 reply, so row taps do nothing until the settings have
	 * loaded.
	 */
	private boolean m_bIsEdit;
	private String m_strDevId;
	/**
	 * Both arrays run parallel to the list rows, and their index order must match the switch cases
	 * here and in onActivityResult: 0 Enable, 1 Domain, 2 Account, 3 Port, 4 Beat.
	 */
	private String[] m_arrayOption, m_arrayLabel;
	private AnimationDrawable m_loadAnim;
	private List<StructXmlParam> m_listXmlParam;

	private ImageView m_ivLoading;
	private Button m_btnSave;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Stays null until a successful 7011 reply, which is why the save click checks it first.
	 */
	private SiaInfo m_siaInfo;

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// msg.obj holds the reply JSON text, and the loading state is cleared for any reply
			// before parsing, so a failed parse still restores the save button.
			case 41226:
			{
				LogUtil.d("CMD_JSON=" + msg.obj);
				changeState(2);
				try
				{
					JSONObject jObject = new JSONObject((String) msg.obj);
					int iCmd = jObject.getInt("Cmd");
					int iAck = jObject.getInt("Ack");
					switch (iCmd)
					{
					case 7011:
					{
						if (iAck == 0)
						{
							// The whole reply text is mapped onto SiaInfo, so its field names must
							// match the reply keys such as "Enable" and "Port".
							m_siaInfo = JsonUtil.stringToClass((String) msg.obj, SiaInfo.class);
							// Clearing first keeps a repeated 7011 reply from appending a second
							// set of rows.
							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++)
							{
								// Labels past index 4 keep this empty string as their value.
								String strXml = "";
								switch (i)
								{
								case 0:
									strXml = XmlDevice.setBolValue(m_siaInfo.Enable);
									break;
								case 1:
									strXml = XmlDevice.setStrValue(m_siaInfo.Domain);
									break;
								case 2:
									strXml = XmlDevice.setStrValue(m_siaInfo.Account);
									break;
								case 3:
									strXml = XmlDevice.setS32Value(m_siaInfo.Port);
									break;
								case 4:
									strXml = XmlDevice.setS32Value(m_siaInfo.Beat);
									break;
								default:
									break;
								}
								StructXmlParam xmlParam = new StructXmlParam();
								xmlParam.setXmlVal(strXml);
								xmlParam.setOptionName(m_arrayOption[i]);
								xmlParam.setLabel(m_arrayLabel[i]);
								m_listXmlParam.add(xmlParam);
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
						else
						{
							// A nonzero Ack shows the matching error text and leaves the rows and
							// the edit flag as they were.
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(iAck));
						}
						break;
					}
					case 7012:
					{
						if (iAck == 0)
						{
							ToastUtil.showTips(R.string.all_ctrl_success);
						}
						else
						{
							ToastUtil.showTips(DeviceUtil.getCmdResultJson(iAck));
						}
						break;
					}
					default:
						break;
					}
				}
				catch (Exception e)
				{
					// Malformed JSON, a missing Cmd or Ack key, or a failed mapping ends up here,
					// with no message to the user.
					e.printStackTrace();
				}
				break;
			}
			default:
				// Returning false lets the Handler's own handleMessage see the message as well.
				return false;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		setBackButton();
		setTitle(R.string.setting_dev_sia);
		NetManage.getSingleton().registerHandler(m_handler);
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(R.array.GetSiaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSiaLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		ListView listParam = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		listParam.setAdapter(m_adapterXmlParam);
		listParam.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// TYPE_TEXT marks an editable parameter
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT)
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSiaJsonActivity.this, MaEditParaActivity.class);
					// The row position doubles as the request code, so onActivityResult knows
					// which field changed; for example, tapping row 3 returns code 3 and updates
					// Port.
					startActivityForResult(intent, position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int s32Cmd, int s32Position, String strValue)
			{
				switch (s32Cmd)
				{
				case 0:
					// A change made inside the row itself (command 0) updates Enable at once.
					// s32Position is the list index of that row.
					m_siaInfo.Enable = XmlDevice.getBolValue(strValue);
					m_listXmlParam.get(s32Position).setXmlVal(strValue);
					m_adapterXmlParam.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Prevents a save before any settings have been fetched.
				if (m_siaInfo != null)
				{
					saveSetData();
				}
			}
		});

		// The device id is set before reqGetData sends the first request.
		NetManage.getSingleton().setDeviceId(m_strDevId);
		reqGetData();
	}

	@Override
	protected void onResume()
	{
		// Registers again on every resume, including on return from the editor, so replies keep
		// reaching this handler.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqGetData()
	{
		changeState(1);
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("Cmd", 7011);
			jObject.put("Id", m_strDevId);
			jObject.put("User", MaApplication.getAccount());
			jObject.put("Def", "JSON_CMD_GET_SIA");
			// getBytes() uses the platform default charset.
			byte[] bytes = jObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(bytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void saveSetData()
	{
		changeState(1);
		try
		{
			JSONObject jObject = new JSONObject();
			jObject.put("Cmd", 7012);
			jObject.put("Id", m_strDevId);
			jObject.put("User", MaApplication.getAccount());
			jObject.put("Def", "JSON_CMD_SET_SIA");
			jObject.put("Enable", m_siaInfo.Enable);
			jObject.put("Domain", m_siaInfo.Domain);
			jObject.put("Port", m_siaInfo.Port);
			jObject.put("Account", m_siaInfo.Account);
			// Pwd has no row of its own, so the value from the last 7011 reply is sent back
			// unchanged.
			jObject.put("Pwd", m_siaInfo.Pwd);
			jObject.put("Beat", m_siaInfo.Beat);
			byte[] bytes = jObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(bytes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// PARA holds the edited value in the same XML form the row uses, and it is decoded
			// below according to the row index.
			String strVpXml = data.getStringExtra("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(strVpXml);
			m_adapterXmlParam.notifyDataSetChanged();
			switch (requestCode)
			{
			case 0:
				m_siaInfo.Enable = XmlDevice.getBolValue(strVpXml);
				break;
			case 1:
				m_siaInfo.Domain = XmlDevice.getStrValue(strVpXml);
				break;
			case 2:
				m_siaInfo.Account = XmlDevice.getStrValue(strVpXml);
				break;
			case 3:
				m_siaInfo.Port = XmlDevice.getS32Value(strVpXml);
				break;
			case 4:
				m_siaInfo.Beat = XmlDevice.getS32Value(strVpXml);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * State 1 marks a request in flight and hides the save button so a second request can't start.
	 * State 2 marks a reply and reverses this. Other values change nothing.
	 */
	private void changeState(int state)
	{
		switch (state)
		{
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
	 * Field names must match the JSON keys for both the reply mapping and saveSetData.
	 */
	class SiaInfo
	{
		boolean Enable;
		int Port;
		int Beat;
		String Domain;
		String Account;
		String Pwd;
	}

}
