/*
 * Lists the user's access-control devices and their doors, and lets a door be opened after
 * confirmation. onCreate sends AccessUtil.reqGetAppGrantInfo with m_handler and shows the wait
 * dialog. The reply arrives as a JSON string in a message with what 4661, and on ret 0 m_handler
 * rebuilds m_accessInfos and refreshes AccessAdapter. AccessAdapter draws device and door rows
 * from that shared list, picking the layout from each entry's type. A door's open action goes
 * through showDoorLockDialog to reqAppOpenDoor, whose reply lands on m_handlerCtrl and is reported
 * only as a toast; tapping a device row opens its video screen.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.AccessUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门禁
 */
public class MaSmartAccessActivity extends MaBaseActivity {
	/**
	 * Flat list in display order: each TYPE_DEV row is followed directly by its TYPE_DOOR rows.
	 */
	private ListView mListView;
	/**
	 * Reads m_accessInfos directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private AccessAdapter m_accessAdapter;
	private LoadingDialog m_dialogWait;
	private List<AccessInfo> m_accessInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_access);

		setBackButton();
		setTitle(R.string.all_access_control);

		m_dialogWait = new LoadingDialog(this);
		m_accessInfos = new ArrayList<>();
		mListView = (ListView) findViewById(R.id.lv_access);
		m_accessAdapter = new AccessAdapter();
		mListView.setAdapter(m_accessAdapter);
		mListView.setOnItemClickListener(m_onItemClickListener);

		// The request is handed m_handler, and the dialog is shown right after; m_handler
		// dismisses it on the first message of any kind.
		AccessUtil.getSingleton().reqGetAppGrantInfo(m_handler);
		m_dialogWait.show();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Dismissed before msg.what is checked, so any message ends the wait, even one that is
			// not the grant-info reply.
			m_dialogWait.dismiss();
			String response = (String) msg.obj;
			LogUtil.e("handleMessage result:" + response);
			switch (msg.what) {
			case 4661:
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject result = new JSONObject(response);
						// Expected shape: a top-level "response" object holding "ret", with the
						// device array under "data" beside it at the top level.
						JSONObject json_result = result.getJSONObject("response");
						int ret = json_result.getInt("ret");
						switch (ret) {
						// Only ret 0 rebuilds the list; any other ret keeps the previous rows and
						// shows nothing to the user.
						case 0:
							// Cleared first so a repeated reply replaces the rows instead of
							// appending to them. A missing key or wrong type throws JSONException,
							// which is caught below and only printed.
							m_accessInfos.clear();
							JSONArray json_all_dev = result.getJSONArray("data");
							for (int i = 0; i < json_all_dev.length(); i++) {
								JSONObject json_dev = json_all_dev.getJSONObject(i);

								AccessInfo accessInfo = new AccessInfo();
								accessInfo.type = AccessAdapter.TYPE_DEV;
								accessInfo.id = json_dev.getString("devId");
								// The three name parts are joined with no separator, e.g. "A" +
								// "B" + "C" gives "ABC".
								accessInfo.name = json_dev.getString("cName") + json_dev.getString("bName")
										+ json_dev.getString("uName");
								accessInfo.status = json_dev.getString("status");
								accessInfo.unitId = json_dev.getString("unitId");
								m_accessInfos.add(accessInfo);

								JSONArray json_all_door = json_dev.getJSONArray("doorInfo");
								for (int j = 0; j < json_all_door.length(); j++) {
									JSONObject json_door = json_all_door.getJSONObject(j);

									AccessInfo accessInfo_door = new AccessInfo();
									// Each door keeps its parent's id and name, so the door
									// screens can open the parent device's video and show its
									// name.
									accessInfo_door.devId = accessInfo.id;
									accessInfo_door.devName = accessInfo.name;
									accessInfo_door.type = AccessAdapter.TYPE_DOOR;
									accessInfo_door.id = json_door.getString("dId");
									accessInfo_door.name = json_door.getString("dName");
									// Door rows take the device's "status", not a door field, so a
									// door's row colour and open action follow its device.
									accessInfo_door.status = json_dev.getString("status");
									accessInfo_door.enable = json_door.getString("enable");
									accessInfo_door.beginTime = json_door.getString("beginDt");
									accessInfo_door.endTime = json_door.getString("endDt");
									m_accessInfos.add(accessInfo_door);
								}
							}
							// Reached only after the whole array parsed; an exception skips the
							// refresh.
							m_accessAdapter.notifyDataSetChanged();
							break;
						}
					} catch (Exception e) {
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
	protected void onResume() {
		// m_handler is registered with NetManage on every resume, before super.onResume runs.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Asks for confirmation before sending the open request for door id; the result arrives on
	 * m_handlerCtrl, not m_handler.
	 */
	private void showDoorLockDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否开门?");
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AccessUtil.getSingleton().reqAppOpenDoor(m_handlerCtrl, id);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dlg = builder.create();
		// Touching outside does not dismiss the dialog, so the user has to pick confirm or cancel.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	/**
	 * Unlike m_handler, this one leaves the wait dialog alone and only reports the outcome as a
	 * toast.
	 */
	private Handler m_handlerCtrl = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String response = (String) msg.obj;
			LogUtil.e("handleMessage result:" + response);
			switch (msg.what) {
			case 4661:
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject result = new JSONObject(response);
						JSONObject json_result = result.getJSONObject("response");
						int ret = json_result.getInt("ret");
						// ret -1 means no permission to open, 0 means success, and any other value
						// is shown as a generic failure.
						switch (ret) {
						case -1:
							ToastUtil.showTips("您没有开门权限");
							break;
						case 0:
							ToastUtil.showTips(R.string.all_ctrl_success);
							break;
						default:
							ToastUtil.showTips(R.string.all_ctrl_fail);
							break;
						}
					} catch (Exception e) {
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

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only device rows respond to a row tap; door rows act through the buttons inside
			// them.
			if (m_accessAdapter.getItemViewType(position) == AccessAdapter.TYPE_DEV) {
				Intent intent = new Intent(MaSmartAccessActivity.this, MaSmartAccessVideoActivity.class);
				// position indexes m_accessInfos directly, because the adapter is backed by that
				// same list in the same order.
				intent.putExtra("IT_DEV_ID", m_accessInfos.get(position).id);
				intent.putExtra("IT_DEV_ALIAS", m_accessInfos.get(position).name);
				intent.putExtra("IT_DEV_CH", 6);
				startActivity(intent);
			}
		}
	};

	/**
	 * Binds m_accessInfos to two row layouts: item_access for devices and item_access_door for
	 * doors.
	 */
	class AccessAdapter extends BaseAdapter {
		/**
		 * These values are stored in AccessInfo.type by m_handler and also serve as the ListView
		 * view-type ids.
		 */
		public static final int TYPE_DEV = 1;
		public static final int TYPE_DOOR = 2;

		class DevViewHolder {
			LinearLayout llRoot;
			TextView tvId;
			TextView tvName;
			ImageView ivStatus;
			TextView tvDoNotDisturb;
		}

		class DoorViewHolder {
			LinearLayout llRoot;
			TextView tvName;
			TextView tvOpenDoor;
			TextView tvMore;
		}

		@Override
		public int getCount() {
			return m_accessInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return m_accessInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the stored type makes the ListView hand back only a convertView of the
			// same type, which keeps the getTag casts below matching.
			return m_accessInfos.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			// view types are TYPE_DEV and TYPE_DOOR, so they must stay below this count
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			DevViewHolder devHolder = null;
			DoorViewHolder doorHolder = null;
			// A new row inflates its layout and caches the views in a holder on its tag; a
			// recycled row reuses that holder and skips findViewById.
			if (convertView == null) {
				switch (type) {
				case TYPE_DEV:
					convertView = View.inflate(MaSmartAccessActivity.this, R.layout.item_access, null);
					devHolder = new DevViewHolder();
					devHolder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
					devHolder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
					devHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					devHolder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
					devHolder.tvDoNotDisturb = (TextView) convertView.findViewById(R.id.tv_do_not_disturb);
					convertView.setTag(devHolder);
					break;
				case TYPE_DOOR:
					convertView = View.inflate(MaSmartAccessActivity.this, R.layout.item_access_door, null);
					doorHolder = new DoorViewHolder();
					doorHolder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
					doorHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					doorHolder.tvOpenDoor = (TextView) convertView.findViewById(R.id.tv_open_door);
					doorHolder.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
					convertView.setTag(doorHolder);
					break;
				}
			} else {
				switch (type) {
				case TYPE_DEV:
					devHolder = (DevViewHolder) convertView.getTag();
					break;
				case TYPE_DOOR:
					doorHolder = (DoorViewHolder) convertView.getTag();
					break;
				}
			}

			final AccessInfo accessInfo = m_accessInfos.get(position);
			switch (type) {
			case TYPE_DEV:
				devHolder.tvId.setText(accessInfo.id);
				devHolder.tvName.setText(accessInfo.name);
				// Status "1" shows a white row and the selected video icon; any other value,
				// including null, shows a gray row.
				if ("1".equals(accessInfo.status)) {
					devHolder.llRoot.setBackgroundResource(R.color.white);
					devHolder.ivStatus.setImageResource(R.drawable.ic_door_video_select);
				} else {
					devHolder.llRoot.setBackgroundResource(R.color.base_gray);
					devHolder.ivStatus.setImageResource(R.drawable.ic_door_video);
				}
				// The listener is set again on every bind so it captures this position's
				// accessInfo rather than that of the row it was recycled from.
				devHolder.tvDoNotDisturb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("IT_DATA_KEY", accessInfo);
						Intent intent = new Intent(MaSmartAccessActivity.this,
								MaSmartAccessNoDisturbingActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				break;
			case TYPE_DOOR:
				// Falls back to the door id when the name is empty or the literal text "null".
				doorHolder.tvName.setText(
						(TextUtils.isEmpty(accessInfo.name) || "null".equals(accessInfo.name)) ? accessInfo.id : accessInfo.name);
				// The open-door button works only when status is "1"; otherwise it is cleared.
				if ("1".equals(accessInfo.status)) {
					doorHolder.llRoot.setBackgroundResource(R.color.white);
					doorHolder.tvOpenDoor.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDoorLockDialog(accessInfo.id);
						}
					});
				} else {
					doorHolder.llRoot.setBackgroundResource(R.color.base_gray);
					// a recycled row must not keep the open-door action of another door
					doorHolder.tvOpenDoor.setOnClickListener(null);
				}
				// The "more" button stays active whatever the status, passing the door's
				// AccessInfo on.
				doorHolder.tvMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("IT_DATA_KEY", accessInfo);
						Intent intent = new Intent(MaSmartAccessActivity.this, MaSmartAccessDoorMoreActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	@Override
	public void onDestroy() {
		// Dismissed here in case the activity closes before any reply arrives, so the dialog
		// window is not left attached.
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}
}
