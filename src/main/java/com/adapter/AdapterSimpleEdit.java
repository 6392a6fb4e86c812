/*
 * Renders a settings-style list in which each StructEditItem's numeric type picks the row layout:
 * title and content rows, title-only rows, selector rows, status-light rows, toggle rows and
 * numbered paired-text rows. The adapter keeps the caller's list and a cached count that only
 * notifyDataSetChanged refreshes, so callers change the list and then notify. Toggle rows write
 * the new state back into the item and report it through an optional CallBackListener with the row
 * position. Types 9, 10 and 14 recycle convertView through holders kept in its tag, while the
 * remaining handled types inflate a new row on each call.
 */
package com.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructEditItem;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class AdapterSimpleEdit extends BaseAdapter
{
	private LayoutInflater m_inflater;
	private Context m_context;
	/**
	 * Holds the list passed to the constructor by reference, so the caller's later edits are seen
	 * here. A null argument is replaced by an empty list, giving a count of 0.
	 */
	private List<StructEditItem> m_listEditItem;
	private int m_s32Size;//记录列表长度
	/**
	 * Stays null until setCallBackListener is called; the toggle listeners check it and skip
	 * reporting while it is null.
	 */
	private CallBackListener m_callBackListener;


	public AdapterSimpleEdit(Context context,List<StructEditItem> list)
	{

		this.m_context = context;
		this.m_inflater = LayoutInflater.from(m_context);
		if(list!=null)
		{
			m_listEditItem = list;
		}else
		{
			m_listEditItem = new ArrayList<>();
		}
		// The count is captured here, and adding or removing items later leaves getCount unchanged
		// until notifyDataSetChanged runs.
		m_s32Size = m_listEditItem.size();
	}

	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public StructEditItem getItem(int position) {
		// Reads the live list, so a position valid for the cached count can be out of range if
		// items were removed without notifying.
		return m_listEditItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The size is refreshed before the superclass call so that observers notified by it read
		// the new count.
		m_s32Size = m_listEditItem.size();
		super.notifyDataSetChanged();
	}

	/**
	 * May be set before or after rows are bound, because the toggle listeners read this field at
	 * the moment of each change.
	 */
	public void setCallBackListener(CallBackListener callBackListener)
	{
		this.m_callBackListener = callBackListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Unknown item types hand back the recycled view unchanged
		View view = convertView;
		// Types 1, 3 and 6 share the title-and-content row, and its arrow is hidden when the item
		// reports it is not editable.
		if(m_listEditItem.get(position).getType() == 1 ||
		    m_listEditItem.get(position).getType() == 3 ||
                m_listEditItem.get(position).getType() == 6)
		{
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvContent.setText(m_listEditItem.get(position).getContent());

            ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
            if(!m_listEditItem.get(position).isEdit()){
                ivNext.setVisibility(View.INVISIBLE);
            }
		}else if(m_listEditItem.get(position).getType() == 2)
		{
			view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView name = (TextView) view.findViewById(R.id.tv_item_title);
			name.setText(m_listEditItem.get(position).getTitle());
			SlipButton sbBypass = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
			sbBypass.setSelect(m_listEditItem.get(position).isEnable());
			//设置ZoneBypass开关状态监听
			sbBypass.setTag(position);
			// The position stored in the button's tag is read back here. A change sets the item's
			// enable flag first and then reports action 0, the position, and "T" for on or "F" for
			// off.
			sbBypass.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean CheckState) {

					int getPosition = (int) view.getTag();
					if(CheckState){
						m_listEditItem.get(getPosition).setEnable(true);
						if(m_callBackListener != null){
							m_callBackListener.onVideoCallBack(0,getPosition,"T");
						}
					}else{
						m_listEditItem.get(getPosition).setEnable(false);
						if(m_callBackListener != null){
							m_callBackListener.onVideoCallBack(0,getPosition,"F");
						}
					}
				}
			});
		}else if(m_listEditItem.get(position).getType()== 4)
		{
			view = m_inflater.inflate(R.layout.item_ma_empty, null);
		}else if(m_listEditItem.get(position).getType() == 8)
		{
			//条目形式分两种情况，一种是仅有左边的标题，或者有标题加选中图标，等另外的
			view = m_inflater.inflate(R.layout.item_ma_selector, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			ImageView ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
			if(m_listEditItem.get(position).isSelected())
			{
				ivSelected.setVisibility(View.VISIBLE);
			}else
			{
				ivSelected.setVisibility(View.INVISIBLE);
			}

		}else if(m_listEditItem.get(position).getType() == 7)
		{
			//只有左边标题的显示
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());

		}else  if(m_listEditItem.get(position).getType() == 5)
		{
			//左边图标和标题的显示
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			// An icon id of 0 is treated as no icon, leaving the icon view as the layout defines
			// it. Any other id is shown and made visible.
			int iconResId = m_listEditItem.get(position).getIconRes();
			if(iconResId != 0){
				ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
				ivIcon.setImageResource(iconResId);
				ivIcon.setVisibility(View.VISIBLE);
			}
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitleRes());

		}else if(m_listEditItem.get(position).getType() == 13)
		{
			//只有左边标题的显示，不带箭头
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			view.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);

		}else if(m_listEditItem.get(position).getType() == 15)
		{
			//整一行就是左边标题，右边内容
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			TextView content = (TextView) view.findViewById(R.id.tv_content);
			content.setText(m_listEditItem.get(position).getContent());

		}else if(m_listEditItem.get(position).getType() == 10)
		{
			ViewCache viewCache ;
			// Types 9 and 10 reuse convertView only when its tag is a ViewCache, that is, when the
			// row was built by one of these two branches.
			if(convertView == null || !(convertView.getTag() instanceof ViewCache))
			{
				convertView = m_inflater.inflate(R.layout.item_type_list, null);
				// The holder is kept in the tag for later binds.
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			}else
			{
				viewCache = (ViewCache) convertView.getTag();
			}
			// Title and content are set on every bind, new or reused, so a recycled row never
			// keeps the previous item's text.
			viewCache.getTitleView().setText(m_listEditItem.get(position).getTitle());
			viewCache.getContentView().setText(m_listEditItem.get(position).getContent());
			// The arrow is hidden on every bind, since the row may have been built for type 9.
			convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);

			view = convertView;

		}else if(m_listEditItem.get(position).getType() == 9)
		{

			ViewCache viewCache ;
			if(convertView == null || !(convertView.getTag() instanceof ViewCache))
			{
				convertView = m_inflater.inflate(R.layout.item_type_list, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);

			}else
			{
				viewCache = (ViewCache) convertView.getTag();
			}
			viewCache.getTitleView().setText(m_listEditItem.get(position).getTitle());
			viewCache.getContentView().setText(m_listEditItem.get(position).getContent());
			// The arrow is shown on every bind, undoing the hide that a type 10 bind may have left
			// on a shared recycled row.
			convertView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);

			view = convertView;

		}else if(m_listEditItem.get(position).getType() == 11)
		{
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			// This row uses the same layout as types 1, 3 and 6, but input type is set to
			// TYPE_NULL. The arrow's visibility is left as inflated rather than tied to isEdit.
			tvContent.setInputType(InputType.TYPE_NULL);
			tvContent.setText(m_listEditItem.get(position).getContent());

		}else if(m_listEditItem.get(position).getType() == 12)
		{
			//左边标题，右边图标+额外文字
			view = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);

			int iStatus = m_listEditItem.get(position).getStatus();
			ImageView iconLed = (ImageView) view.findViewById(R.id.iv_status);
			// Statuses 0, 1 and 2 pick the off, on and unknown lights and hide the text. Status 3
			// hides the light and shows the unregistered string. Any other value leaves both views
			// as inflated.
			switch (iStatus) {
				case 0:
					iconLed.setImageResource(R.drawable.device_colorlight_off);
					tvStatus.setVisibility(View.GONE);
					break;
				case 1:
					iconLed.setImageResource(R.drawable.device_colorlight_on);
					tvStatus.setVisibility(View.GONE);
					break;
				case 2:
					iconLed.setImageResource(R.drawable.device_colorlight_unknown);
					tvStatus.setVisibility(View.GONE);
					break;
				case 3:
					iconLed.setVisibility(View.GONE);
					tvStatus.setVisibility(View.VISIBLE);
					tvStatus.setText(m_context.getString(R.string.all_unregister));
					break;
			}
		}else if(m_listEditItem.get(position).getType() == 14)
        {
            SwitchViewCache viewCache ;
            // A reused convertView is kept only when its tag is a SwitchViewCache from a type
            // 14 row.
            if(convertView == null || !(convertView.getTag() instanceof SwitchViewCache))
            {
                convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);

                viewCache = new SwitchViewCache(convertView);
                convertView.setTag(viewCache);

            }else
            {
                viewCache = (SwitchViewCache) convertView.getTag();
            }
            viewCache.getTitleView().setText(m_listEditItem.get(position).getTitle());

			int iStatus = m_listEditItem.get(position).getStatus();
			ImageView iconLed = viewCache.getStatusView();
			// Unlike type 12, status 3 shows the off light rather than text. A value outside 0..3
			// leaves whatever image the recycled row last showed.
			switch (iStatus) {
				case 0:
					iconLed.setImageResource(R.drawable.device_colorlight_off);
					break;
				case 1:
					iconLed.setImageResource(R.drawable.device_colorlight_on);
					break;
				case 2:
					iconLed.setImageResource(R.drawable.device_colorlight_unknown);
					break;
				case 3:
					iconLed.setImageResource(R.drawable.device_colorlight_off);
					break;
			}

			SlipButton sbSwitch = viewCache.getButtonView();
			sbSwitch.setSelect(m_listEditItem.get(position).isEnable());
			//设置开关状态监听
			sbSwitch.setTag(position);
			// Tag and listener are replaced on every bind, so on a recycled row the callback
			// reports the position of the item now shown. It sends the same "T"/"F" report as the
			// type 2 toggle.
			sbSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View view, boolean CheckState) {

					int getPosition = (int) view.getTag();
					if(CheckState){
						m_listEditItem.get(getPosition).setEnable(true);
						if(m_callBackListener != null){
							m_callBackListener.onVideoCallBack(0,getPosition,"T");
						}
					}else{
						m_listEditItem.get(getPosition).setEnable(false);
						if(m_callBackListener != null){
							m_callBackListener.onVideoCallBack(0,getPosition,"F");
						}
					}
				}
			});

			view = convertView;

        }else if(m_listEditItem.get(position).getType() == 16)
		{
			view = m_inflater.inflate(R.layout.item_ma_pair_text, null);
			TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

			TextView tvTitleDownload = (TextView) view.findViewById(R.id.tv_title_download);
			TextView tvContentDownload = (TextView) view.findViewById(R.id.tv_content_sub);

			// Rows are numbered from 1 by list position, so the number counts every row before it
			// whatever its type; position 0 shows 1.
			tvNum.setText(String.valueOf(position+1));
			tvTitle.setText(m_listEditItem.get(position).getTitle());
			tvContent.setText(m_listEditItem.get(position).getContent());

			tvTitleDownload.setText(m_listEditItem.get(position).getTitleSub());
			tvContentDownload.setText(m_listEditItem.get(position).getContentSub());
		}

		return view;
	}


	/**
	 * Holder for the item_type_list rows of types 9 and 10. Each view is looked up on first access
	 * and then cached, so findViewById runs at most once per view for a row.
	 */
	private class ViewCache
	{
		private View viewBase;
		private TextView tvContent;
		private TextView tvTitle;

		private ViewCache(View view)
		{
			this.viewBase = view;
		}

		private TextView getTitleView()
		{
			if(tvTitle == null)
			{
				tvTitle = (TextView) viewBase.findViewById(R.id.tv_title);
			}
			return tvTitle;
		}

		private TextView getContentView()
		{
			if(tvContent == null)
			{
				tvContent = (TextView) viewBase.findViewById(R.id.tv_content);
			}
			return tvContent;
		}
	}

    /**
     * Holder for type 14 rows built from item_setting_smart_switch. It caches the name, status
     * light and switch on first access, and its title comes from tv_name rather than tv_title as
     * in ViewCache.
     */
    private class SwitchViewCache
    {
        private View viewBase;
		private TextView tvName;
		private ImageView ivStatus;
		private SlipButton sbEnable;

        private SwitchViewCache(View view)
        {
            this.viewBase = view;
        }

        private TextView getTitleView()
        {
            if(tvName == null)
            {
                tvName = (TextView) viewBase.findViewById(R.id.tv_name);
            }
            return tvName;
        }

		private ImageView getStatusView()
		{
			if(ivStatus == null)
			{
				ivStatus = (ImageView) viewBase.findViewById(R.id.iv_status);
			}
			return ivStatus;
		}

		private SlipButton getButtonView() {
			if(sbEnable == null){
				sbEnable = (SlipButton) viewBase.findViewById(R.id.sbtn_switch);
			}

			return sbEnable;
		}
    }

}
