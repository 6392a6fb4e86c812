/*
 * Shows a device's network settings as an editable list and writes them back to the device, using
 * XML requests over the shared NetManage connection. onCreate registers m_handler and sends a
 * GetNetPara request. The reply, message 4660, fills m_hmLabel and the row list in the order of
 * the label resource. Row edits, from the edit screen or the adapter callback, are written into
 * m_hmLabel, and Save sends the whole map as SetNetPara. changeState swaps the loading animation
 * and the Save button around each request.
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

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingNetActivity extends MaBaseActivity
{

	/**非JSON方式**/

	// 设备ID
	private String m_strDevId;
	/**
	 * Display names, read from a resource array; index j names the setting whose key is
	 * m_arrayLabel[j].
	 */
	private String[] m_arrayOption;
	/**
	 * Keys used both to order the request fields and to pick which values from the reply become
	 * rows.
	 */
	private String[] m_arrayLabel;
	// 界面参数内容
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Label-to-value map from the last successful GetNetPara reply; it stays null until then, so
	 * Save does nothing before data has loaded.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * Stays false until the first successful GetNetPara reply, which keeps rows from being opened
	 * while the list is still empty.
	 */
	private boolean m_bIsEdit;
	private Button m_btnSave;

	private ListView m_lvSetting;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				// 保存按钮
				case R.id.btn_right:
					// Only a Dhcp value of exactly "BOL|F" sends at once; any other value,
					// including a missing one, shows the reboot prompt first.
					if (m_hmLabel != null)
					{
						// DHCP关闭时直接保存，否则先提示重启
						if (m_hmLabel.get("Dhcp") != null && m_hmLabel.get("Dhcp").equals("BOL|F"))
						{
							// Sends every entry of the edited map, ordered by m_arrayLabel.
							byte[] bySend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetNetPara", m_hmLabel, m_arrayLabel);
							NetManage.getSingleton().reqTap(bySend, 41222);
							// Hides Save until the reply arrives, so a second request cannot be
							// sent while one is pending.
							changeState(1);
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
		/**
		 * 
		 * 说明：非JSON部分
		 **/

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// 用于获取服务器相应信息
				case 4660:

					// Every 4660 message is expected to carry a StructDocument; the last entry of
					// its label array names the command it answers.
					StructDocument structDoc = (StructDocument) msg.obj;
					// 由相应信息提取的Document对象
					Document document = structDoc.getDocument();
					// 分析XML文件使用数组
					String[] arrayXMLName = structDoc.getArrayLabels();
					// 区分命令型号值
					String strCmdLabel = arrayXMLName[arrayXMLName.length - 1];
					// The spinner stops for any 4660 reply, whichever command it answers and
					// whether or not it succeeded.
					changeState(2);
					if ("GetNetPara".equals(strCmdLabel))
					{
						if (XmlDevice.parseReqIsSuccess(document, arrayXMLName))
						{
							m_hmLabel = XmlDevice.parseThird(document);
							m_listStructXmlParam.clear();
							// 更新Adapter中的数据集合
							for (int j = 0; j < m_arrayLabel.length; j++)
							{

								// A row is added only for labels that are present with a non-null
								// value, so list positions can run ahead of label indexes: if
								// label 2 is missing, row 2 holds label 3.
								if (m_hmLabel.containsKey(m_arrayLabel[j]))
								{
									if (m_hmLabel.get(m_arrayLabel[j]) != null)
									{
										StructXmlParam structParam = new StructXmlParam();
										structParam.setXmlVal(m_hmLabel.get(m_arrayLabel[j]));
										structParam.setOptionName(m_arrayOption[j]);
										structParam.setLabel(m_arrayLabel[j]);
										m_listStructXmlParam.add(structParam);
									}
								}
							}
							// Editing is enabled only after a successful parse; a failed
							// GetNetPara leaves the list empty and the rows locked.
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
					else if ("SetNetPara".equals(strCmdLabel))
					{
						XmlDevice.showXmlResultToastTips(document, arrayXMLName);
					}
					break;
			}
			return false;
		}
	});

	/**
	 * 
	 * 覆写：MaBaseActivity类中的onCreate() 获取设备编号 设置上方管理按钮 设置按键监听器 为设置选项列表构造填充适配器
	 **/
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
		// The cast holds because the loading_anim drawable was set as the background on the line
		// above.
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		// 获取设备编号
		Intent itIntent = getIntent();
		m_strDevId = itIntent.getStringExtra("IT_DEV_ID");

		// 设置右上方保存按钮
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);

		// 设置适配器
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(MaSettingNetActivity.this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);
		// 设置列表监听器
		m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// 获取设备详细信息后才能进入编辑界面
				if (m_bIsEdit)
				{
					// Only text rows open the editor; the row position is the request code, which
					// onActivityResult uses to find the row again.
					if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT)
					{
						Intent intent = new Intent(MaSettingNetActivity.this, MaEditParaActivity.class);
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						MaSettingNetActivity.this.startActivityForResult(intent, position);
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
					// Type 0 callbacks write the new text into m_hmLabel under that row's label,
					// so the DHCP choice is sent on the next Save.
					m_hmLabel.put(m_listStructXmlParam.get(pos).getLabel(), strTxt);
				}
			}
		});
		
		// The handler is registered before the request is sent, so the reply is delivered here.
		NetManage.getSingleton().registerHandler(m_handler);
		// 获取网络参数
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// The request carries only an Offset field of value 0.
		hmLabel.put("Offset", XmlDevice.setS32Value(0));
		byte[] bySend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetNetPara", hmLabel, m_arrayLabel);
		NetManage.getSingleton().reqTap(bySend, 41222);
		changeState(1);
	}

	/**
	 * 
	 * 覆写：Activity类中的onResume() 重新注册监听器
	 **/
	@Override
	protected void onResume()
	{
		// Registers again each time the screen returns to the foreground, so replies keep coming
		// to this handler.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * 
	 * 覆写：Activity中的onActivityResult() 当返回RESULT_OK后获取数据并更新适配器
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			String strValue = bundle.getString("PARA");
			// Both the row shown on screen and the map that Save sends are updated.
			m_listStructXmlParam.get(requestCode).setXmlVal(strValue);
			m_hmLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), strValue);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	private void showDhcpTipsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_tips_reboot_after_set));
		// The send happens only from the button labelled all_sure, which is set as the negative
		// button; the all_cancel button just closes the dialog.
		builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				byte[] bySend = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetNetPara", m_hmLabel, m_arrayLabel);
				NetManage.getSingleton().reqTap(bySend, 41222);
				changeState(1);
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
	 * State 1 marks a request as pending and state 2 marks it as finished; any other value changes
	 * nothing.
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
