/*
 * Shows and edits a device's network settings, exchanging JSON commands through NetManage.
 * onCreate sets the device id, registers m_handler and calls reqGetData, which sends Cmd 7001. The
 * reply arrives as message 41226 and is parsed into NetworkInfo. Seven rows are built from it by
 * fixed index, so each row position matches one NetworkInfo field. Row edits update both the row
 * and the NetworkInfo field. Save sends Cmd 7002 with every field, and asks for a reboot
 * confirmation first when DHCP is on.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaSettingNetJsonActivity extends MaBaseActivity
{

	private String[] m_arrayOption;
	private String[] m_arrayLabel;

	/** JSON部分 **/

	// 设备ID
	private String m_strDevId;

	private Button m_btnSave;
	private boolean m_bIsEdit;

	// 界面参数内容
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;

	/**
	 * Holds the device's network settings; its field names are the same keys that saveSetData
	 * writes into the set request.
	 */
	class NetworkInfo
	{
		// DHCP开关
		boolean Dhcp;
		// IP地址
		String Ip;
		// 子网掩码
		String SubNetMask;
		// 网关
		String Gateway;
		// DNS1
		String Dns1;
		// DNS2
		String Dns2;
		// MAC
		String Mac;
		// Dhcp模式下设备IP
		String DhcpIp;
	}

	/**
	 * Stays null until a 7001 reply with Ack 0 arrives, so Save does nothing before then.
	 */
	private NetworkInfo m_networkInfo;

	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				// 保存按钮
				case R.id.btn_right:
					if (m_networkInfo != null)
					{
						// With DHCP off the settings are saved at once; with DHCP on the user must
						// first confirm the reboot warning.
						if (!m_networkInfo.Dhcp)
						{
							saveSetData();
						}
						else
						{
							showDhcpTipsDialog();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 41226:
					LogUtil.d("CMD_JSON=" + msg.obj);
					// The spinner stops before parsing, so it also stops when the message is not
					// valid JSON.
					changeState(2);
					try
					{
						JSONObject jsonMsg = new JSONObject((String) msg.obj);
						int iCmd = jsonMsg.getInt("Cmd");
						int iAck = jsonMsg.getInt("Ack");
						switch (iCmd)
						{
							// 获取网络参数
							case 7001:
								if (iAck == 0)
								{
									// The whole reply string is turned into a NetworkInfo; DhcpIp
									// is kept here but never shown as a row.
									m_networkInfo = JsonUtil.stringToClass((String) msg.obj, NetworkInfo.class);

									m_listStructXmlParam.clear();
									// 更新Adapter中的数据集合
									for (int j = 0; j < m_arrayLabel.length; j++)
									{
										// Each label gets a row, and labels beyond index 6 get an
										// empty value, so row position j always equals label index
										// j. For example, j = 2 holds SubNetMask wrapped by
										// setStrValue.
										String strXmlVal = "";
										switch (j)
										{
											case 0:
												strXmlVal = XmlDevice.setBolValue(m_networkInfo.Dhcp);
												break;
											case 1:
												strXmlVal = XmlDevice.setStrValue(m_networkInfo.Ip);
												break;
											case 2:
												strXmlVal = XmlDevice.setStrValue(m_networkInfo.SubNetMask);
												break;
											case 3:
												strXmlVal = XmlDevice.setStrValue(m_networkInfo.Gateway);
												break;
											case 4:
												strXmlVal = XmlDevice.setStrValue(m_networkInfo.Dns1);
												break;
											case 5:
												strXmlVal = XmlDevice.setStrValue(m_networkInfo.Dns2);
												break;
											case 6: 
												strXmlVal = XmlDevice.setStrValue(m_networkInfo.Mac);
												break;
										}

										StructXmlParam structParam = new StructXmlParam();
										structParam.setXmlVal(strXmlVal);
										structParam.setOptionName(m_arrayOption[j]);
										structParam.setLabel(m_arrayLabel[j]);
										m_listStructXmlParam.add(structParam);
									}
									m_adapterXmlParam.notifyDataSetChanged();
									m_bIsEdit = true;
								}
								else
								{
									// A nonzero Ack leaves the list and m_bIsEdit unchanged and
									// shows the message that DeviceUtil gives for that Ack code.
									ToastUtil.showTips(DeviceUtil.getCmdResultJson(iAck));
								}
								break;
							// 设置网络参数
							case 7002:
								if (iAck == 0)
								{
									// Apart from the toast, a successful 7002 reply changes
									// nothing; the values shown were already updated locally.
									ToastUtil.showTips(R.string.all_ctrl_success);
								}
								else
								{
									ToastUtil.showTips(DeviceUtil.getCmdResultJson(iAck));
								}
								break;
							default:
								break;
						}
					}
					catch (Exception ex)
					{
						// A reply without Cmd or Ack, or one that fails to parse, is logged and
						// dropped.
						ex.printStackTrace();
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_net_basic);
		setBackButton();

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// 获取设备编号
		Intent itIntent = getIntent();
		m_strDevId = itIntent.getStringExtra("IT_DEV_ID");

		// 设置右上方保存按钮
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

		// 设置适配器
		m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(MaSettingNetJsonActivity.this, m_listStructXmlParam);
		lvSetting.setAdapter(m_adapterXmlParam);

		// 设置列表监听器
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// 获取设备详细信息后才能进入编辑界面
				if (m_bIsEdit)
				{
					if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT)
					{
						Intent intent = new Intent(MaSettingNetJsonActivity.this, MaEditParaActivity.class);
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						MaSettingNetJsonActivity.this.startActivityForResult(intent, position);
					}
				}
			}
		});

		// 自定义适配器回调监听
		m_adapterXmlParam.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int s32Type, int pos, String strTxt)
			{
				// 用于判断DHCP是否为打开
				if (s32Type == 0)
				{
					// The DHCP choice updates both NetworkInfo and the row value, so Save and the
					// confirmation check both see it; the adapter is not refreshed here.
					m_networkInfo.Dhcp = XmlDevice.getBolValue(strTxt);
					m_listStructXmlParam.get(pos).setXmlVal(strTxt);
				}
			}
		});

		// Sets the device id on the shared NetManage before registering and requesting, so the
		// request goes to this device.
		NetManage.getSingleton().setDeviceId(m_strDevId);
		NetManage.getSingleton().registerHandler(m_handler);
		reqGetData();
	}

	@Override
	protected void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/** 请求获取数据 **/
	private void reqGetData()
	{
		// Shows the spinner before the request is built; if building it throws, the spinner keeps
		// running.
		changeState(1);

		try
		{
			JSONObject jsonMsg = new JSONObject();
			jsonMsg.put("Cmd", 7001);
			jsonMsg.put("Id", m_strDevId);
			jsonMsg.put("User", MaApplication.getAccount());
			jsonMsg.put("Def", "JSON_DEV_GET_NETWORK");

			// The JSON text is encoded with the platform's default charset.
			byte[] sendBuffer = jsonMsg.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(sendBuffer);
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
			JSONObject jsonMsg = new JSONObject();
			jsonMsg.put("Cmd", 7002);
			jsonMsg.put("Id", m_strDevId);
			jsonMsg.put("User", MaApplication.getAccount());
			jsonMsg.put("Def", "JSON_DEV_SET_NETWORK");

			// The set request resends every field, including DhcpIp, which passes through
			// unchanged from the last get reply.
			jsonMsg.put("Ip", m_networkInfo.Ip);
			jsonMsg.put("SubNetMask", m_networkInfo.SubNetMask);
			jsonMsg.put("Gateway", m_networkInfo.Gateway);
			jsonMsg.put("Dns1", m_networkInfo.Dns1);
			jsonMsg.put("Dns2", m_networkInfo.Dns2);
			jsonMsg.put("Mac", m_networkInfo.Mac);
			jsonMsg.put("Dhcp", m_networkInfo.Dhcp);
			jsonMsg.put("DhcpIp", m_networkInfo.DhcpIp);

			byte[] sendBuffer = jsonMsg.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(sendBuffer);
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
			Bundle bundle = data.getExtras();
			String strValue = bundle.getString("PARA");
			// requestCode is the row position, which equals the label index, so the switch below
			// updates the matching field.
			m_listStructXmlParam.get(requestCode).setXmlVal(strValue);
			m_adapterXmlParam.notifyDataSetChanged();

			switch (requestCode)
			{
				case 0:
					// Row 0 is DHCP and is read as a boolean; rows 1 to 6 are unwrapped as
					// strings. For example, request code 3 sets Gateway.
					m_networkInfo.Dhcp = XmlDevice.getBolValue(strValue);
					break;
				case 1:
					m_networkInfo.Ip = XmlDevice.getStrValue(strValue);
					break;
				case 2:
					m_networkInfo.SubNetMask = XmlDevice.getStrValue(strValue);
					break;
				case 3:
					m_networkInfo.Gateway = XmlDevice.getStrValue(strValue);
					break;
				case 4:
					m_networkInfo.Dns1 = XmlDevice.getStrValue(strValue);
					break;
				case 5:
					m_networkInfo.Dns2 = XmlDevice.getStrValue(strValue);
					break;
				case 6:
					m_networkInfo.Mac = XmlDevice.getStrValue(strValue);
					break;
				default:
					break;
			}
		}
	}

	private void showDhcpTipsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
		// The save runs only from the button labelled all_sure, which is set as the negative
		// button; all_cancel only closes the dialog.
		builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				saveSetData();
			}
		});
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * State 1 shows the loading animation and hides Save while a request is pending; state 2
	 * reverses this.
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
}
