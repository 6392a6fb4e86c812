/*
 * Shows a list of IPCs for one panel, with a long-press popup menu and a confirmation dialog for
 * deleting an IPC. The popup offers edit, delete and cancel, and a mask view is shown while it is
 * open; tapping the mask closes it. Confirming the dialog sends an IpcDel request through
 * NetManage and shows a wait dialog. The handler closes that dialog when a timeout arrives or when
 * an IpcDel reply comes back, and then refreshes the list. m_strDevId, taken from the intent,
 * addresses every request.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * IPC更多列表
 */
public class MaIpcListActivity extends MaBaseActivity {

	private String m_strDevId;
	private ListView m_lvIpc;
	private View m_viewMask;
	private ImageView m_ivMore;
	private PopupView m_popupView;
	private ListView m_popupListView;
	private AdapterIpc m_adapterIpc;
	private LinearLayout m_layoutPopup;
	private LoadingDialog m_dialogWait;
	/**
	 * Holds the row position of the last long press, for use by the popup actions.
	 */
	private int m_s32OperateIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.all_ipc);
		NetManage.getSingleton().registerHandler(m_handler);
		// 获取IntentValue
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_ivMore = (ImageView) findViewById(R.id.iv_more);

		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
		m_ivMore.setOnClickListener(m_onClickListener);
		m_lvIpc = (ListView) findViewById(R.id.lv_setting_system);
		initPopupView();
		m_adapterIpc = new AdapterIpc(this);
		m_lvIpc.setAdapter(m_adapterIpc);
		m_lvIpc.setOnItemClickListener(m_onItenClickListener);
		m_lvIpc.setOnItemLongClickListener(m_onItemLongClickListener);
		m_dialogWait = new LoadingDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetManage.getSingleton().registerHandler(m_handler);
		// The list is redrawn on each resume, after the handler is registered again.
		m_adapterIpc.notifyDataSetChanged();
	}


	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// A timeout shows a tip and closes the wait dialog.
				case 12287: {
					dismissDialogWait();
					ToastUtil.showTips(R.string.all_network_timeout);
				}
				break;
				case 41222: {
					StructDocument structDocument = (StructDocument) msg.obj;
					// Replies with no document or no labels are dropped before the last label is
					// read.
					if (structDocument == null) {
						return false;
					}
					String strLabels[] = structDocument.getArrayLabels();
					if (strLabels == null || strLabels.length == 0) {
						return false;
					}
					String strLastLabel = strLabels[strLabels.length - 1];
					// Only IpcDel replies are handled. Replies to other requests sent with the
					// same code fall through with no effect.
					if (strLastLabel.equals("IpcDel")) {
						dismissDialogWait();
						processIpcDel(structDocument);
					}
				}
				break;
				default:
					LogUtil.d("CMD = " + msg.what);
					break;
			}
			return false;
		}

	});

	// 处理单个设备删除的结果
	private void processIpcDel(StructDocument document) {
		// The reply content is not inspected: any IpcDel reply just closes the wait dialog and
		// redraws the list.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		m_adapterIpc.notifyDataSetChanged();
	}

	public class AdapterIpc extends BaseAdapter {
		private Context m_context;
		private LayoutInflater m_inflater;
		private String[] m_arrayMoudle;
		private int[] m_arrayIconIds;
		private String[] m_arrayMoudleDescription;

		public AdapterIpc(Context context) {
			super();
			m_context = context;
			m_inflater = LayoutInflater.from(m_context);
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			View rowView = m_inflater.inflate(R.layout.item_common_h, null);
			ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
			ivIcon.setBackgroundResource(R.drawable.index_module_ipc);
			return rowView;
		}
	}


	private void deleteItem(String strDid) {
		// A null or empty DID sends nothing.
		if (strDid == null || strDid.equals("")) {
			return;
		}
		// An IpcList request starting at index 0 is sent before the delete request.
		byte[] aucSend = XmlDevice.getList(m_strDevId, 0, "IpcList");
		NetManage.getSingleton().reqTap(aucSend, 41222);
		HashMap<String, String> hmPara = new HashMap<String, String>();
		// The DID is sent as its byte length and value. For example, the DID ab12 becomes
		// STR,4|ab12. getBytes uses the platform default charset, so non-ASCII characters count as
		// more than one byte each.
		hmPara.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
		// 发送命令
		aucSend = XmlDevice.setSimplePara(m_strDevId, "Host", "IpcDel", hmPara, null);
		NetManage.getSingleton().reqTap(aucSend, 41222);
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Tapping the mask closes the popup if it is open.
				case R.id.view_mask: {
					if (m_popupView.isShow()) {
						m_popupView.dismiss();
					}
				}
				break;
				default:
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener m_onItenClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}


	};

	private AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
			// A long press toggles the popup and records the row.
			if (m_popupView.isShow()) {
				m_popupView.dismiss();
			} else {
				m_popupView.show();
			}
			m_s32OperateIndex = i;
			// Returning true consumes the long press, so no plain item click follows it.
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 确认删除IPC的对话框
	 *
	 * @param strDid 要删除的IPC的DID
	 */
	public void showUserDialog(final String strDid) {
		// strDid is final so the positive-button listener can read it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.dialog_message_delete_dev));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				HashMap<String, String> hmPara = new HashMap<String, String>();
				// Uses the same STR,<byte length>|<DID> form as deleteItem, but sends only IpcDel.
				hmPara.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
				byte[] aucSend = XmlDevice.setSimplePara(m_strDevId, "Host", "IpcDel", hmPara, null);
				NetManage.getSingleton().reqTap(aucSend, 41222);
				// The wait dialog stays open until the handler receives an IpcDel reply or a
				// timeout.
				m_dialogWait.show();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void initPopupView() {
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		m_popupView = new PopupView(this, R.layout.layout_popup_listview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(params);
		// The popup is placed in the layout_popup container at full width, with its height set to
		// wrap its contents.
		m_layoutPopup.addView(m_popupView);
		ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);
		m_popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);

		HashMap<String, Object> hmMap = null;
		List<HashMap<String, Object>> lsData = new ArrayList<HashMap<String, Object>>();
		hmMap = new HashMap<String, Object>();
		hmMap.put("name", getString(R.string.all_edit));
		lsData.add(hmMap);
		hmMap = new HashMap<String, Object>();
		hmMap.put("name", getString(R.string.all_del));
		lsData.add(hmMap);
		hmMap = new HashMap<String, Object>();
		hmMap.put("name", getString(R.string.all_cancel));
		lsData.add(hmMap);
		// Three rows map the name key onto tv_name, in the order edit, delete, cancel.
		SimpleAdapter adapter = new SimpleAdapter(this, lsData, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
		m_popupListView.setAdapter(adapter);
		m_popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on any menu row only closes the popup.
				m_popupView.dismiss();
			}
		});
		m_popupView.setOnStatusListener(new PopupView.onStatusListener() {
			@Override
			public void onShow() {
				// The mask is shown and hidden in step with the popup. GONE also keeps the hidden
				// mask from taking space or receiving taps.
				m_viewMask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}

	private void dismissDialogWait() {
		// The dialog is dismissed only if it exists and is showing, so this can be called on any
		// reply or timeout.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
	}

}
