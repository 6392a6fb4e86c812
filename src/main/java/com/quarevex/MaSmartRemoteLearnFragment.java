/*
 * Shows the sub-devices of one remote-control device in a grid and lets the user add, rename and
 * delete them through NetManage. Each action sends a JSON request built by one of four
 * near-identical methods. The device id goes in the outer Id and the sub-device id goes inside the
 * command body. Replies come back asynchronously to m_handler, which picks a parser by the reply's
 * Type. A successful add, rename or delete reply calls getSubDevList again, and the list reply
 * rebuilds m_listDev with a trailing null that the grid draws as an add tile. setDevId and
 * setSubDevId must be called before the view is created, since onCreateView already sends the
 * first list request.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaSmartRemoteSubRemoteInfoActivity;
import com.bean.RspDefInfo;
import com.bean.RspInfo;
import com.bean.RspIrStyDelInfo;
import com.bean.RspIrStyLstInfo;
import com.bean.RspIrStyNameInfo;
import com.bean.RspIrStyNewInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.JsonUtil;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaSmartRemoteLearnFragment extends MaBaseFragment
{
	/**
	 * Sub-devices from the last list reply, followed by one null entry. The null is always the
	 * final element and stands for the add tile, so the real device count is size() - 1. The list
	 * is empty until the first list reply arrives.
	 */
	private List<RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean>	m_listDev;
	private DevAdapter												m_devAdapter;
	/**
	 * Modes for showEditNameDialog. In add mode its select argument is the chosen type position;
	 * in rename mode it is the device's Index from the list reply.
	 */
	private final int												MODE_ADD_SUB_DEV			= 1;
	private final int												MODE_EDIT_SUB_DEV_NAME		= 2;
	/**
	 * Outer Id of every request; m_handler ignores replies whose Id differs from it.
	 */
	private String													m_strDevId;
	/**
	 * Sent as Id inside each command body and forwarded to the sub-device screen.
	 */
	private String													m_strSubDevId;
	/**
	 * Parallel arrays: row i of the type list pairs arrayDevType[i] with arrayDevIcom[i], and the
	 * type sent to the server is i + 1. Both arrays must keep the same order and length.
	 */
	private String[]												arrayDevType;
	private int[]													arrayDevIcom;
	/**
	 * Kept as fields so the click handlers can dismiss them. Each show call replaces the previous
	 * instance.
	 */
	private AlertDialog	m_editDeviceDialog;
	private AlertDialog	m_selectTypeDialog;
	/**
	 * Device limit taken from the list reply; it is zero until that reply arrives.
	 */
	private int								m_s32MaxDev;
	private LoadingDialog					m_loadingDialog;

	/**
	 * Receives NetManage replies, with the body as a JSON string in msg.obj. Returning false
	 * leaves the message to Handler's own handleMessage as well.
	 */
	private Handler							m_handler					= new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("handleMessage");
			switch (msg.what)
			{
				// Only this message code is handled. The loading dialog is closed first for every
				// reply with this code, even one whose Id belongs to another device.
				case 4661:
				{
					if (m_loadingDialog.isShowing())
					{
						m_loadingDialog.cancel();
					}

					String strBody = (String) msg.obj;

					try
					{
						RspInfo info = JsonUtil.stringToClass(strBody, RspInfo.class);
						LogUtil.d("rsp=" + info.getId());

						if (m_strDevId.equals(info.getId()))
						{
							// Only the first Data element's Type is read to choose a parser; the
							// body is then parsed a second time into the bean for that reply.
							long s64Type = info.getData().get(0).getType();
							if (s64Type == 0x80000000L)
							{// 通用的
								RspDefInfo defInfo = JsonUtil.stringToClass(strBody, RspDefInfo.class);
								int s32State = defInfo.getData().get(0).getRspDef().getStatus();

								// A status of 0 in the shared reply form shows the success toast;
								// any other value shows the failure toast.
								if (s32State == 0)
								{
									ToastUtil.showTips(R.string.all_ctrl_success);
								}
								else
								{
									ToastUtil.showTips(R.string.all_ctrl_fail);
								}
							}
							else if (s64Type == 0x82100010L)
							{
								// The list is rebuilt in place because the adapter reads m_listDev
								// directly. The trailing null adds the add tile. Example: three
								// devices in the reply give size 4, with position 3 as the add
								// tile.
								m_listDev.clear();
								RspIrStyLstInfo rspIrStyLstInfo = JsonUtil.stringToClass(strBody, RspIrStyLstInfo.class);
								RspIrStyLstInfo.DataBean dataBean = rspIrStyLstInfo.getData().get(0);

								m_listDev.addAll(dataBean.getRspIrStyLst().getDevs());
								m_listDev.add(null);

								m_s32MaxDev = dataBean.getRspIrStyLst().getMaxStyDevs();
								m_devAdapter.notifyDataSetChanged();
							}
							else if (s64Type == 0x82100011L)
							{
								RspIrStyNewInfo rspIrStyNewInfo = JsonUtil.stringToClass(strBody, RspIrStyNewInfo.class);
								RspIrStyNewInfo.DataBean dataBean = rspIrStyNewInfo.getData().get(0);

								// On success, this branch and the next two reload the list. The
								// reload shows the loading dialog again until the list reply
								// arrives.
								if (dataBean.getRspIrStyNew().isStatus())
								{
									ToastUtil.showTips(R.string.all_ctrl_success);

									//刷新列表
									getSubDevList();
								}
								else
								{
									ToastUtil.showTips(R.string.all_ctrl_fail);
								}
							}
							else if (s64Type == 0x8210001AL)
							{
								RspIrStyNameInfo rspIrStyNameInfo = JsonUtil.stringToClass(strBody, RspIrStyNameInfo.class);
								RspIrStyNameInfo.DataBean dataBean = rspIrStyNameInfo.getData().get(0);

								if (dataBean.getRspIrStyName().isStatus())
								{
									ToastUtil.showTips(R.string.all_ctrl_success);

									//刷新列表
									getSubDevList();
								}
								else
								{
									ToastUtil.showTips(R.string.all_ctrl_fail);
								}
							}
							else if (s64Type == 0x82100012L)
							{
								RspIrStyDelInfo rspIrStyDelInfo = JsonUtil.stringToClass(strBody, RspIrStyDelInfo.class);
								RspIrStyDelInfo.DataBean dataBean = rspIrStyDelInfo.getData().get(0);

								if (dataBean.getRspIrStyDel().isStatus())
								{
									ToastUtil.showTips(R.string.all_ctrl_success);
									
									//刷新列表
									getSubDevList();
								}
								else
								{
									ToastUtil.showTips(R.string.all_ctrl_fail);
								}
							}
							else
							{
								// Reply types not handled above are only logged.
								LogUtil.d("s64Type" + s64Type);
							}
						}

					}
					catch (Exception e)
					{
						// Parse errors or missing elements are printed and otherwise ignored; the
						// loading dialog has already been closed.
						e.printStackTrace();
					}
				}
				break;

				default:
				break;
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_ma_smart_remote_learn, container, false);
		// The handler is registered before the first list request at the end of this method, so
		// that request's reply has somewhere to go.
		NetManage.getSingleton().registerHandler(m_handler);
		GridView gv_dev = view.findViewById(R.id.gv_dev);
		m_listDev = new ArrayList<>();
		m_devAdapter = new DevAdapter();
		m_loadingDialog=new LoadingDialog(getContext());
		gv_dev.setAdapter(m_devAdapter);

		gv_dev.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The last position is always the add tile. Example: with m_s32MaxDev 8 and eight
				// devices, the list has nine entries. Tapping position 8 gives 9 == 9 and 8 >= 8,
				// so the limit toast shows instead of the type dialog.
				if (m_listDev.size() == position + 1)
				{
					if(m_listDev.size()-1>=m_s32MaxDev)
					{
						ToastUtil.showTips("添加设备已到达上限,请删除后再添加");
					}
					else
					{
						showSelectTypeDialog();
					}
				}
				else
				{
					// Any other tile opens the sub-device screen with both ids and the tapped
					// bean, passed through a Serializable cast.
					Intent itent = new Intent(getContext(), MaSmartRemoteSubRemoteInfoActivity.class);
					itent.putExtra("IT_DEV_ID",m_strDevId);
					itent.putExtra("SUB_DEV_ID", m_strSubDevId);
					Bundle bt = new Bundle();
					bt.putSerializable("SUB_DEV_INFO",(Serializable) m_listDev.get(position));
					itent.putExtras(bt);
					startActivity(itent);
				}
			}
		});

		gv_dev.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A long press on the add tile does nothing. Returning true consumes the press so
				// onItemClick does not also fire.
				if(m_listDev.size()!=position+1)
				{
					editDeviceDialog(m_listDev.get(position));
				}
				return true;
			}
		});

		// The grid stays empty until the list reply, so no tile reads these arrays before they are
		// filled.
		arrayDevType = new String[] { "空调", "电视", "机顶盒", "IPTV", "DVD", "音响", "风扇", "灯具" };


		arrayDevIcom = new int[] { R.drawable.remote_device_air, R.drawable.remote_device_tv,
								   R.drawable.remote_device_stb, R.drawable.remote_device_iptv,
								   R.drawable.remote_device_dvd, R.drawable.remote_device_sound,
								   R.drawable.remote_device_fans, R.drawable.remote_device_light};

		getSubDevList();

		return view;
	}

	public void setDevId(String id)
	{
		m_strDevId = id;
	}

	public void setSubDevId(String id)
	{
		m_strSubDevId = id;
	}

	// 获取智能遥控的列表
	private void getSubDevList()
	{
		// Each request shows the loading dialog; m_handler closes it on the next reply with the
		// handled code.
		m_loadingDialog.show();
		try
		{
			// Request shape shared by all four senders: {Id: device id, Data: [{Type: command
			// code, <command key>: {Id: sub-device id, ...}}]}.
			JSONObject object = new JSONObject();

			object.put("Id", m_strDevId);

			JSONArray dataArrays = new JSONArray();
			{
				JSONObject jsonDataItem = new JSONObject();
				jsonDataItem.put("Type", 0x02100010);
				JSONObject jsonCmdBody = new JSONObject();
				jsonCmdBody.put("Id", m_strSubDevId);
				jsonCmdBody.put("Type", 255);
				jsonDataItem.put("CmdIrStyLst", jsonCmdBody);
				dataArrays.put(jsonDataItem);
			}

			object.put("Data", dataArrays);

			// Encoded with the platform default charset before being handed to NetManage.
			byte[] bytes = object.toString().getBytes();

			NetManage.getSingleton().reqJson(bytes);

		}
		catch (Exception e)
		{
			// If the exception comes before reqJson, no request goes out and the loading dialog
			// stays open.
			e.printStackTrace();
		}
	}

	//添加智能遥控
	private void addSubDev(int type,String name)
	{
		m_loadingDialog.show();
		try
		{
			JSONObject object = new JSONObject();

			object.put("Id", m_strDevId);

			JSONArray dataArrays = new JSONArray();
			{
				JSONObject jsonDataItem = new JSONObject();
				jsonDataItem.put("Type", 0x02100011);
				JSONObject jsonCmdBody = new JSONObject();
				jsonCmdBody.put("Id", m_strSubDevId);
				// type is the 0-based row from the type list, so the server receives 1 to 8.
				// Example: the third row gives 3, which DevAdapter maps back to arrayDevIcom[2].
				jsonCmdBody.put("Type", type + 1);
				jsonCmdBody.put("Name",name);
				jsonDataItem.put("CmdIrStyNew", jsonCmdBody);
				dataArrays.put(jsonDataItem);
			}

			object.put("Data", dataArrays);

			byte[] bytes = object.toString().getBytes();

			NetManage.getSingleton().reqJson(bytes);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//删除智能遥控
	private void deleteSubDev(int index)
	{
		m_loadingDialog.show();
		try
		{
			JSONObject object = new JSONObject();

			object.put("Id", m_strDevId);

			JSONArray dataArrays = new JSONArray();
			{
				JSONObject jsonDataItem = new JSONObject();
				jsonDataItem.put("Type", 0x02100012);
				JSONObject jsonCmdBody = new JSONObject();
				jsonCmdBody.put("Id", m_strSubDevId);
				// Devices are addressed by the Index from the list reply, not by their grid
				// position.
				jsonCmdBody.put("Index", index);
				jsonDataItem.put("CmdIrStyDel", jsonCmdBody);
				dataArrays.put(jsonDataItem);
			}

			object.put("Data", dataArrays);

			byte[] bytes = object.toString().getBytes();

			NetManage.getSingleton().reqJson(bytes);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//修改智能遥控名称
	private void editSubDevName(int index,String name)
	{
		m_loadingDialog.show();
		try
		{
			JSONObject object = new JSONObject();

			object.put("Id", m_strDevId);

			JSONArray dataArrays = new JSONArray();
			{
				JSONObject jsonDataItem = new JSONObject();
				jsonDataItem.put("Type", 0x0210001A);
				JSONObject jsonCmdBody = new JSONObject();
				jsonCmdBody.put("Id", m_strSubDevId);
				jsonCmdBody.put("Index", index);
				jsonCmdBody.put("Name", name);
				jsonDataItem.put("CmdIrStyName", jsonCmdBody);
				dataArrays.put(jsonDataItem);
			}

			object.put("Data", dataArrays);

			byte[] bytes = object.toString().getBytes();

			NetManage.getSingleton().reqJson(bytes);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showSelectTypeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("请选择遥控器类型:");
		View view = View.inflate(getActivity(), R.layout.dialog_list, null);

		ListView lv_options = (ListView) view.findViewById(R.id.listview);

		lv_options.setAdapter(new AddDevAdapter());

		lv_options.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// m_selectTypeDialog is assigned below before show(), so it is already set when
				// any row can be tapped.
				m_selectTypeDialog.dismiss();
				showEditNameDialog(MODE_ADD_SUB_DEV,position,"");
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.setView(view);
		m_selectTypeDialog = builder.create();
		m_selectTypeDialog.setCanceledOnTouchOutside(false);
		m_selectTypeDialog.show();
	}

	private void showEditNameDialog(int mode,int select,String name)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final EditText editText = new EditText(getContext());

		// An empty name leaves the field blank for adding; renaming pre-fills the current name.
		if(!TextUtils.isEmpty(name))
		{
			editText.setText(name);
		}
		
		builder.setTitle("请输入遥控器的名称:").setView(editText);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				// select is a type row when adding and a device Index when renaming. The name is
				// sent trimmed and may be empty, since no check is made here.
				if(mode==MODE_ADD_SUB_DEV)
				{
					addSubDev(select,editText.getText().toString().trim());
				}
				else
				{
					editSubDevName(select,editText.getText().toString().trim());
				}
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog editNameDialog = builder.create();
		editNameDialog.setCanceledOnTouchOutside(false);
		editNameDialog.show();
	}

	protected void editDeviceDialog(RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean bean)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dialog_remote_edit, null);

		// Both action views carry the tapped bean as their tag, and the shared m_onClickListener
		// reads it back from there.
		TextView tvDelDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);

		tvDelDev.setTag(bean);
		tvEditDev.setTag(bean);

		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

		m_editDeviceDialog = builder.create();
		m_editDeviceDialog.setView(view, 0, 0, 0, 0);
		m_editDeviceDialog.setCanceledOnTouchOutside(false);
		m_editDeviceDialog.show();

	}

	private void showSureDeleteDialog(RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.all_tips);
		builder.setMessage("是否要删除:" + dev.getName());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The delete request uses the bean's Index.
				deleteSubDev(dev.getIndex());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog deleteDialog = builder.create();
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
	}

	/**
	 * Handles the three views of the edit dialog. Each case dismisses m_editDeviceDialog before
	 * opening the next dialog, if any.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_delete_dev:
				{
					m_editDeviceDialog.dismiss();
					RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev = (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean) v.getTag();
					showSureDeleteDialog(dev);
				}
				break;

				case R.id.tv_edit_dev:
				{
					RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean dev = (RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean) v.getTag();
					m_editDeviceDialog.dismiss();
					showEditNameDialog(MODE_EDIT_SUB_DEV_NAME,dev.getIndex(),dev.getName());
				}
				break;


				case R.id.tv_cancel:
				{
					m_editDeviceDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Renders m_listDev directly and inflates a new view on every call. The last position is drawn
	 * as the add tile and is never read through getItem.
	 */
	class DevAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_listDev.size();
		}

		@Override
		public RspIrStyLstInfo.DataBean.RspIrStyLstBean.DevBean getItem(int position)
		{
			return m_listDev.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = View.inflate(getActivity(), R.layout.item_ma_remotel, null);

			if (m_listDev.size() == position + 1)
			{
				TextView tvNameSel = (TextView) view.findViewById(R.id.tv_name);
				ImageView ivIconSel = (ImageView) view.findViewById(R.id.iv_icon);

				tvNameSel.setText("添加设备");
				ivIconSel.setImageResource(R.drawable.all_add_smart_remote);
			}
			else
			{
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				tvName.setText(getItem(position).getName());
				int s32Type=getItem(position).getType();

				// Types from 1 to arrayDevIcom.length use icon type - 1. Any other value, such as
				// 0 or 9, gets the generic icon.
				if((s32Type>arrayDevIcom.length)||(s32Type<1))
				{
					ivIcon.setImageResource(R.drawable.remote_learn);
				}
				else
				{
					ivIcon.setImageResource(arrayDevIcom[s32Type - 1]);
				}
			}
			return view;
		}
	}

	@Override
	public void onResume()
	{
		// Registered again on every resume: a screen opened from here registers its own handler,
		// so replies to this page come here again only once it is back on top.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Closes the loading dialog so its window does not outlive the fragment.
		if(m_loadingDialog.isShowing())
		{
			m_loadingDialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Lists the eight type choices. A row's position is what addSubDev receives as type.
	 */
	class AddDevAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return arrayDevType.length;
		}

		@Override
		public String getItem(int position)
		{
			return arrayDevType[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = View.inflate(getActivity(), R.layout.item_ma_remotel_select_type, null);

			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

			tvName.setText(arrayDevType[position]);
			ivIcon.setImageResource(arrayDevIcom[position]);

			return view;
		}
	}

}
