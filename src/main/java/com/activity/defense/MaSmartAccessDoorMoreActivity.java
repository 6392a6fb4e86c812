/*
 * Shows a grid of nine actions for one door, given the AccessInfo passed under "IT_DATA_KEY" by
 * the door list. The title is the door's name, or its id when the name is empty or "null". The
 * authorisation period is shown only when a begin time exists. Parallel label and icon arrays are
 * zipped into ItemInfo entries for ItemAdapter. A grid tap switches on position, and each opened
 * screen receives the same AccessInfo bundle.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AccessInfo;
import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */
public class MaSmartAccessDoorMoreActivity extends MaBaseActivity {
	/**
	 * Set from the intent in onCreate and reused by the click handler. It must be a door entry,
	 * because the video action reads devId and devName.
	 */
	private AccessInfo m_accessInfo;

	private ItemAdapter m_itemAdapter;
	private List<ItemInfo> m_listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_access_door_more);

		setBackButton();

		m_accessInfo = (AccessInfo) getIntent().getSerializableExtra("IT_DATA_KEY");
		setTitle(
				(TextUtils.isEmpty(m_accessInfo.name) || "null".equals(m_accessInfo.name)) ? m_accessInfo.id : m_accessInfo.name);

		GridView gvDev = (GridView) findViewById(R.id.gv_dev);
		TextView tvTime = (TextView) findViewById(R.id.tv_time);

		// Without a begin time, the time line keeps its layout default; a missing end time reads
		// as "永久".
		if (!TextUtils.isEmpty(m_accessInfo.beginTime)) {
			tvTime.setText("授权时间:" + m_accessInfo.beginTime + "--"
					+ ((!TextUtils.isEmpty(m_accessInfo.endTime) && !"null".equals(m_accessInfo.endTime)) ? m_accessInfo.endTime
							: "永久"));
		}

		m_listItem = new ArrayList<>();

		// listName and listImage are parallel: index i holds one entry's label and icon. Their
		// order fixes the positions handled in the click switch below.
		int[] listName = new int[] { R.string.access_password_opening, R.string.access_visitor_photo,
				R.string.access_contact_property, R.string.access_authorization_management, R.string.access_app_key_management,
				R.string.access_call_transfer, R.string.access_entity_key_management, R.string.access_community_management,
				R.string.access_access_control_video };
		int[] listImage = new int[] { R.drawable.access_password_opening, R.drawable.access_visitor_photo,
				R.drawable.access_contact_property, R.drawable.access_authorization_management,
				R.drawable.access_app_key_management, R.drawable.access_call_transfer, R.drawable.access_entity_key_management,
				R.drawable.access_community_management, R.drawable.access_access_control_video };
		// Bounded by listName, so listImage must be at least as long.
		for (int i = 0; i < listName.length; i++) {
			ItemInfo itemInfo = new ItemInfo();
			itemInfo.resName = listName[i];
			itemInfo.resImage = listImage[i];
			m_listItem.add(itemInfo);
		}
		m_itemAdapter = new ItemAdapter();
		gvDev.setAdapter(m_itemAdapter);

		gvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("IT_DATA_KEY", m_accessInfo);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// Each case matches an array index, e.g. position 1 (visitor photo) opens
				// MaSmartAccessRecordActivity. Reordering the arrays means changing these cases
				// too.
				switch (position) {
				case 0:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessOpenDoorPasswordActivity.class);
					break;
				case 1:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessRecordActivity.class);
					break;
				case 2:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessContactPropertyActivity.class);
					break;
				case 3:
					// Authorisation management never opens a screen: it shows a toast and returns
					// before startActivity.
					ToastUtil.showTips("仅业主能进入授权管理");
					return;
				case 4:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessAppKeyManagementActivity.class);
					break;
				case 5:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessCallTransferActivity.class);
					break;
				case 6:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessEntityKeyManagementActivity.class);
					break;
				case 7:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessCommunityManagementActivity.class);
					break;
				// Video opens the door's parent device, using the devId and devName copied in the
				// list screen, with the same extras a device-row tap sends there.
				case 8:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaSmartAccessVideoActivity.class);
					intent.putExtra("IT_DEV_ID", m_accessInfo.devId);
					intent.putExtra("IT_DEV_ALIAS", m_accessInfo.devName);
					intent.putExtra("IT_DEV_CH", 6);
					break;
				// Only a position beyond 8 lands here, which the nine-entry grid does not produce.
				default:
					intent.setClass(MaSmartAccessDoorMoreActivity.this, MaAboutActivity.class);
					break;
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Holds a string resource id and a drawable resource id for one grid cell.
	 */
	class ItemInfo {
		int resName;
		int resImage;
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listItem.size();
		}

		@Override
		public ItemInfo getItem(int position) {
			return m_listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, which stays small
			// with nine fixed entries.
			View view = View.inflate(MaSmartAccessDoorMoreActivity.this, R.layout.item_ma_smart_access_door_more, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageView ivImage = (ImageView) view.findViewById(R.id.iv_icon);

			ItemInfo info = getItem(position);

			tvName.setText(info.resName);
			ivImage.setImageResource(info.resImage);
			return view;
		}
	}

}
