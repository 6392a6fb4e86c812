/*
 * Lets the user pick which non-panel device, and which channel of it, is linked to one zone of the
 * current device, then sends that choice and returns it to the caller. onCreate reads the current
 * id, the zone and the existing binding from the intent. It fills the rows from the device
 * database plus a trailing unbind row and checks the row already bound. Row clicks and the channel
 * dialog record the chosen channel by appending a "-CHn" suffix to that row's DevId, so the list
 * itself carries the selection. Save splits the suffix back off in reqSetRelateIpc, and the
 * handler finishes with RESULT_OK once the device confirms.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaBindDevActivity extends MaBaseActivity
{
	/** 当前设备ID */
	private String m_strDevId;
	/** 当前设备类型 */
	private long m_s64DevType;
	/** 绑定的设备ID */
	private String m_strBindDevId;
	/** 绑定的防区 */
	private int m_s32BindDevZone;
	/** 绑定的通道 */
	private int m_s32BindDevCh;
	/** 列表控件实例 */
	private ListView m_lvBindDev;
	/** 适配器实例 */
	private AdapterBindDev m_adapter;
	/** 设备列表实体 */
	private List<HashMap<String, Object>> m_listMapDev;
	/** 已绑定设备在列表中的位置 */
	private int m_s32BindPosition;
	/** 保存按钮 */
	private Button m_btnSave;
	/** 加载动画控件 */
	private ImageView m_ivLoading;
	/** 加载动画 */
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_bind_dev);

		setBackButton();
		setTitle(R.string.setting_bind_dev);

		// Registered before any request is sent so that the SetRelateIpc reply delivered by
		// NetManage reaches m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		// The animation frames come from the background drawable, and the transparent image keeps
		// the foreground from covering them; changeState starts and stops this drawable.
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvBindDev = (ListView) findViewById(R.id.lv_bind_dev);

		Intent it = getIntent();
		m_strDevId = it.getStringExtra("IT_DEV_ID");
		m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);
		m_strBindDevId = it.getStringExtra("BIND_DEV_ID");
		m_s32BindDevZone = it.getIntExtra("BIND_DEV_ZONE", -1);
		m_s32BindDevCh = it.getIntExtra("BIND_DEV_CH", -1);

		// Without a zone the request has nothing to address, so the screen shows a tip and is
		// finished.
		if(m_s32BindDevZone == -1)
		{
			ToastUtil.showTips(R.string.all_unknown_data);
			finish();
		}

		// Reset before initSelectData so that nothing is checked below when no row matches
		// BIND_DEV_ID.
		m_s32BindPosition = -1;
		m_listMapDev = new ArrayList<HashMap<String, Object>>();
		initDevData();
		// Must follow initDevData, since it searches the rows that call just added.
		initSelectData();
		m_adapter = new AdapterBindDev(MaBindDevActivity.this, m_listMapDev);
		m_lvBindDev.setAdapter(m_adapter);
		if(m_s32BindPosition != -1)
			m_lvBindDev.setItemChecked(m_s32BindPosition, true);

		m_lvBindDev.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The trailing unbind row has an empty DevId, so it takes the else branch and
					// clears the channel to -1.
					String strDevId = (String) m_listMapDev.get(position).get("DevId");
					if(!TextUtils.isEmpty(strDevId))
					{
						long s64DevType = XmlDevice.changeStrToS64((String) m_listMapDev.get(position).get("DevType"));
						int s32Channel = XmlDevice.changeStrToS32((String) m_listMapDev.get(position).get("Channels"));

						// These camera types are bound on channel 1 without asking; other devices
						// get the channel dialog, with the row's Channels value as the number of
						// choices.
						if(DeviceUtil.checkIsIpc(s64DevType) || DeviceUtil.checkIsGlnk(s64DevType) || DeviceUtil.checkIsDorvoBex(s64DevType))
						{
							m_s32BindDevCh = 1;
							// 已带通道后缀时不再重复追加
							if(!strDevId.contains("-"))
							{
								strDevId += "-CH" + m_s32BindDevCh;
								m_listMapDev.get(position).put("DevId", strDevId);
							}
						}
						else
							showSelectChDialog(position, s32Channel);
					}
					else
						m_s32BindDevCh = -1;
				}
			});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					reqSetRelateIpc();
				}
			});

		// Starts idle, with the loader hidden and the save button shown.
		changeState(2);
	}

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
				// Only 4660 is handled; its obj is a StructDocument whose last label names the
				// command the reply answers.
				case 4660:
				{
					StructDocument structDoc = (StructDocument) msg.obj;
					Document doc = structDoc.getDocument();
					String labels[] = structDoc.getArrayLabels();
					String cmdKeyWord = labels[labels.length - 1];

					// Any such reply ends the loading state, even one for another command, so the
					// save button comes back.
					changeState(2);

					if("SetRelateIpc".equals(cmdKeyWord))
					{
						if(XmlDevice.parseReqIsSuccess(doc, labels))
						{
							ToastUtil.showTips(R.string.all_ctrl_success);

							HashMap<String, String> dataMap = XmlDevice.parseThird(doc);
							String strIpcId = XmlDevice.getStrValue(dataMap.get("IpcId"));
							// The device counts channels from 0 and the list from 1, so 1 is added
							// back: a reply of IpcId ABC and Channel 2 returns "ABC-CH3".
							int channel = XmlDevice.getS32Value(dataMap.get("Channel")) + 1;

							Intent it = new Intent();
							// An empty IpcId means the zone is now unbound, and the caller then
							// gets an empty PARA.
							if(TextUtils.isEmpty(strIpcId))
								it.putExtra("PARA", XmlDevice.setStrValue(""));
							else
								it.putExtra("PARA", XmlDevice.setStrValue(strIpcId + "-CH" + channel));
							setResult(RESULT_OK, it);
							finish();
						}
						else
							ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
					break;
			}

			// Returning false lets the Handler's own handleMessage run as well.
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
	 * 弹出通道选择对话框
	 */
	protected void showSelectChDialog(final int position, final int s32MaxChannel)
	{
		// Defaults to channel 1 to match the pre-selected first choice, so confirming without
		// touching the list binds CH1.
		m_s32BindDevCh = 1;

		// Labels are 1-based: a maximum of 4 gives CH1 through CH4.
		final String strChls[] = new String[s32MaxChannel];
		for(int i = 0; i < s32MaxChannel; i++)
			strChls[i] = "CH" + (i + 1);

		AlertDialog selectChDialog = new AlertDialog
			.Builder(MaBindDevActivity.this).setTitle(R.string.setting_bind_device_ch)
			.setSingleChoiceItems(strChls, 0, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// which is 0-based, so picking the third label stores channel 3.
					m_s32BindDevCh = which + 1;
				}
			}).setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Reloading from the database drops any "-CHn" suffix added earlier to other
					// rows, so only the confirmed row carries one; position is reused afterwards,
					// so the reload must yield the same row order.
					m_listMapDev.clear();
					initDevData();

					String strDevId = String.valueOf(m_listMapDev.get(position).get("DevId"));
					// For row ABC and channel 3 this takes strChls[2] = "CH3" and sets the DevId
					// to ABC-CH3.
					String strChannel = strChls[m_s32BindDevCh - 1];
					strDevId += "-" + strChannel;

					m_listMapDev.get(position).put("DevId", strDevId);

					m_adapter.notifyDataSetChanged();

					dialog.dismiss();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Backing out picks no channel, so the row does not stay checked.
					m_lvBindDev.setItemChecked(position, false);
				}
			}).create();

		// Outside touches cannot dismiss the dialog; it closes through the positive button, or
		// through back, which reaches onCancel.
		selectChDialog.setCanceledOnTouchOutside(false);
		selectChDialog.show();
	}

	/**
	 * 加载非主机设备列表，末尾追加“不绑定”项
	 */
	private void initDevData()
	{
		// Panels are left out; every other stored device becomes one row.
		List<HashMap<String, Object>> listDevice = new MaDataBase().fetchDeviceAllData();
		for(HashMap<String, Object> map : listDevice)
		{
			long s64DevType = XmlDevice.changeStrToS64((String) map.get("DevType"));
			if(!DeviceUtil.checkIsPanel(s64DevType))
				m_listMapDev.add(map);
		}

		// The unbind row always sits last, with an empty DevId and Channels -1; the adapter and
		// the click handler recognise it by its empty id.
		HashMap<String, Object> mapDev = new HashMap<String, Object>();
		mapDev.put("DevState", "");
		mapDev.put("DevId", "");
		mapDev.put("DevType", "");
		mapDev.put("Channels", "-1");
		m_listMapDev.add(mapDev);
	}

	/**
	 * 定位已绑定的设备并为其追加通道后缀
	 */
	private void initSelectData()
	{
		// Stops at the first row whose DevId equals BIND_DEV_ID and appends the bound channel, so
		// ABC with channel 2 becomes ABC-CH2; an empty BIND_DEV_ID matches no row.
		for(int i = 0; i < m_listMapDev.size(); i++)
		{
			String strDevId = (String) m_listMapDev.get(i).get("DevId");
			if(!TextUtils.isEmpty(m_strBindDevId) && m_strBindDevId.equals(strDevId))
			{
				m_s32BindPosition = i;

				String strNewId = strDevId + "-CH" + m_s32BindDevCh;
				m_listMapDev.get(m_s32BindPosition).put("DevId", strNewId);

				return;
			}
		}
	}

	/** 数据适配器 */
	public class AdapterBindDev extends BaseAdapter
	{
		/** 上下文对象 */
		private Context m_context;
		/** 设备列表数据 */
		private List<HashMap<String, Object>> m_listMapDev;
		/** 设备在线 */
		private final int DEV_STATE_ONLINE = 1;

		/**
		 * 适配器的构造方法
		 */
		AdapterBindDev(Context context, List<HashMap<String, Object>> listMapDev)
		{
			m_context = context;
			m_listMapDev = listMapDev;
		}

		@Override
		public int getCount()
		{
			return m_listMapDev.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position)
		{
			return m_listMapDev.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row view is built on every call, and convertView is not reused.
			CheckableLinearLayout ll = new CheckableLinearLayout(m_context);
			HashMap<String, Object> mapDev = getItem(position);

			String strDevId = (String) mapDev.get("DevId");
			String strAlias = (String) mapDev.get("DevAlias");
			// The unbind row shows only the unbind label, the close icon and the off-line
			// background.
			if(TextUtils.isEmpty(strDevId))
			{
				ll.setBindDevIdGone();
				ll.setBindDevAlias(getResources().getString(R.string.setting_unbind_dev));
				ll.setImageResource(R.drawable.all_close_big);
				ll.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
				return ll;
			}

			ll.setBindDevId(strDevId);
			if(!TextUtils.isEmpty(strAlias))
				ll.setBindDevAlias(strAlias);

			int s32State = XmlDevice.changeStrToS32((String) mapDev.get("DevState"));
			long s64Type = XmlDevice.changeStrToS64((String) mapDev.get("DevType"));
			// Camera types get the camera icon, and every other type gets the other device icon.
			if(DeviceUtil.checkIsFishEye(s64Type) || DeviceUtil.checkIsIpc(s64Type) || DeviceUtil.checkIsGlnk(s64Type) || DeviceUtil.checkIsDorvoBex(s64Type))
				ll.setImageResource(R.drawable.ic_ipc);
			else
				ll.setImageResource(R.drawable.ic_evas);

			// Glnk and DorvoBex devices are always drawn online, whatever DevState says.
			s32State = (DeviceUtil.checkIsGlnk(s64Type) || DeviceUtil.checkIsDorvoBex(s64Type)) ? DEV_STATE_ONLINE : s32State;

			// Online rows get the disarmed background, all others the off-line one.
			if(s32State == DEV_STATE_ONLINE)
				ll.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
			else
				ll.setBackgroundResource(R.drawable.bg_dev_arm_off_line);

			return ll;
		}
	}

	/**
	 * 功能描述: 请求设置防区关联的IPC
	 */
	private void reqSetRelateIpc()
	{
		// Nothing is sent unless a row is checked; cancelling the channel dialog unchecks its row,
		// so that row sends nothing.
		int position = m_lvBindDev.getCheckedItemPosition();
		if(position == ListView.INVALID_POSITION)
			return;

		changeState(1);
		String strDevId = (String) m_listMapDev.get(position).get("DevId");

		// A suffixed id such as ABC-CH3 splits into ABC and channel 3; the unbind row's empty id
		// splits into one part and is sent as an empty IpcId with channel 0xFF.
		String[] arrayIdParts = strDevId.split("-");
		if(arrayIdParts.length == 2)
		{
			m_strBindDevId = arrayIdParts[0];
			m_s32BindDevCh = Integer.parseInt(arrayIdParts[1].replace("CH", ""));
		}
		else
		{
			m_strBindDevId = "";
			m_s32BindDevCh = 0xFF;
		}

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("Token", XmlDevice.setStrValue("APP"));
		dataMap.put("ReqAccount", XmlDevice.setStrValue(MaApplication.getAccount()));
		dataMap.put("DevId", XmlDevice.setStrValue(m_strDevId));
		dataMap.put("Zone", XmlDevice.setS32Value(m_s32BindDevZone));
		dataMap.put("IpcId", XmlDevice.setStrValue(m_strBindDevId));
		// The device takes a 0-based channel, so channel 3 is sent as 2, while -1 and 0xFF (no
		// binding) are both sent as 0.
		int channel = (m_s32BindDevCh == -1 || m_s32BindDevCh == 0xFF) ? 0 : m_s32BindDevCh - 1;
		dataMap.put("Channel", XmlDevice.setS32Value(channel));
		byte[] cmdData = XmlDevice.setSimplePara("Pat", "SetRelateIpc", dataMap);
		NetManage.getSingleton().reqTap(cmdData, 205);
	}

	/**
	 * 功能描述: 切换加载动画与保存按钮的显示状态
	 */
	private void changeState(int state)
	{
		// State 1 shows the running loader and hides save while a request is pending; state 2
		// reverses this; any other value changes nothing.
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
