/*
 * Builds a settings list from StructEditItem entries, choosing each row's layout and binding from
 * the item's numeric type. Most types inflate a fresh row and fill in a title, content, selector
 * tick, status icon or switch. Types 9, 10 and 14 reuse recycled rows through two tag caches.
 * Switch rows write the new enable state back into the item and then, when a listener is set,
 * report the position through CallBackListener. The list is held by reference, so item changes
 * made elsewhere appear on the next redraw.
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

import java.util.List;

//清单界面
public class MaSimpleEditAdapter extends BaseAdapter {
    /**
     * Read on every bind and written by the switch listeners. It must not be null, since getCount
     * reads its size without a check.
     */
    private List<StructEditItem> m_list;
    private LayoutInflater m_inflater;
    /**
     * Used by the type 12 row to load the unregistered label from resources.
     */
    private Context m_context;
    /**
     * Optional: the switch listeners skip the call while it is null.
     */
    private CallBackListener m_callBackListener;

    public MaSimpleEditAdapter(Context context, List<StructEditItem> list) {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        this.m_list = list;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public StructEditItem getItem(int position) {
        // Returns the item object itself, so changes made through it reach the list the adapter
        // shows.
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setCallBackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    /**
     * The row layout depends on each item's type, and one list can mix types. Only types 9, 10 and
     * 14 reuse convertView, and only when its tag holds their own cache; the other types never
     * set a tag. All other types inflate a fresh row on every call, so nothing from a previous
     * bind carries over. An unlisted type returns convertView as passed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Types 1, 3 and 6 share one title-and-content layout and differ only in their item data.
        if ((m_list.get(position).getType() == 1) ||
                (m_list.get(position).getType() == 3) ||
                (m_list.get(position).getType() == 6)) {
            view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
            ((TextView) view.findViewById(R.id.tv_content)).setText(m_list.get(position).getContent());
        } else if (m_list.get(position).getType() == 9) {
            ViewCache viewCache;
            if (convertView == null || !(convertView.getTag() instanceof ViewCache)) {
                convertView = m_inflater.inflate(R.layout.item_type_list, null);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            // Types 9 and 10 share this layout and cache, so each sets the arrow's visibility on
            // every bind; here it is made visible.
            convertView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            viewCache.getTitleView().setText(m_list.get(position).getTitle());
            viewCache.getContentView().setText(m_list.get(position).getContent());
            return convertView;
        } else if (m_list.get(position).getType() == 10) {
            ViewCache viewCache;
            if (convertView == null || !(convertView.getTag() instanceof ViewCache)) {
                convertView = m_inflater.inflate(R.layout.item_type_list, null);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            // The arrow is hidden on every bind, so a reused row does not keep it.
            convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
            viewCache.getTitleView().setText(m_list.get(position).getTitle());
            viewCache.getContentView().setText(m_list.get(position).getContent());
            return convertView;
        } else if (m_list.get(position).getType() == 11) {
            view = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
            TextView contentView = (TextView) view.findViewById(R.id.tv_content);
            // TYPE_NULL is the platform's input type for non-editable text, so the content field
            // shows the value without taking typed input.
            contentView.setInputType(InputType.TYPE_NULL);
            contentView.setText(m_list.get(position).getContent());
        } else if (m_list.get(position).getType() == 8) {
            view = m_inflater.inflate(R.layout.item_ma_selector, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_selected);
            // The tick marks an enabled item. INVISIBLE keeps its space so titles stay aligned.
            if (m_list.get(position).isEnable()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }


        } else if (m_list.get(position).getType() == 2) {    //滑动
            view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
            ((TextView) view.findViewById(R.id.tv_item_title)).setText(m_list.get(position).getTitle());
            SlipButton slipButton = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
            // The switch starts from the item's enable flag. The listener below keeps that flag
            // current, so a row built later shows the last toggled state.
            slipButton.setSelect(m_list.get(position).isEnable());
            // The listener reads the position back from this tag rather than capturing it, the
            // same pattern the reused type 14 row needs.
            slipButton.setTag(position);
            slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int iPosition = (Integer) v.getTag();
                    if (checkState) {
                        // The flag is written before the callback, so a listener that reads the
                        // item sees the new state.
                        m_list.get(iPosition).setEnable(true);
                        if (m_callBackListener != null)
                            m_callBackListener.onVideoCallBack(0, iPosition, "T");
                    } else {
                        m_list.get(iPosition).setEnable(false);
                        if (m_callBackListener != null)
                            m_callBackListener.onVideoCallBack(0, iPosition, "F");
                    }
                }
            });
        } else if (m_list.get(position).getType() == 4) {     //空
            // A spacer row with no data bound.
            view = m_inflater.inflate(R.layout.item_ma_empty, null);
        } else if (m_list.get(position).getType() == 7) {
            // Types 7 and 13 share the title-only layout; type 13 differs only by hiding the
            // arrow.
            view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
        } else if (m_list.get(position).getType() == 13) {     //不显示
            view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
            view.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
        } else if (m_list.get(position).getType() == 15) {
            // Type 15 fills title and content in its own full-display layout.
            view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
            ((TextView) view.findViewById(R.id.tv_content)).setText(m_list.get(position).getContent());
        }else if(m_list.get(position).getType() == 12){
            view = m_inflater.inflate(R.layout.item_ma_simple_status_icon,null);
            ((TextView)view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
            TextView tvStatus = (TextView)view.findViewById(R.id.tv_status);
            // Status 0, 1 and 2 pick the off, on and unknown icon and hide the text. Status 3
            // hides the icon and shows the unregistered label instead. Any other value leaves both
            // views as the layout defines them, because this row is inflated fresh on each call.
            int status = m_list.get(position).getStatus();
            ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_status);
            switch (status){
                case 0:
                    ivIcon.setImageResource(R.drawable.device_colorlight_off);
                    tvStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    ivIcon.setImageResource(R.drawable.device_colorlight_on);
                    tvStatus.setVisibility(View.GONE);
                    break;
                case 2:
                    ivIcon.setImageResource(R.drawable.device_colorlight_unknown);
                    tvStatus.setVisibility(View.GONE);
                    break;
                // Case 3 falls through into default, which only breaks, so nothing further
                // happens.
                case 3:  //未注册
                    ivIcon.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(m_context.getString(R.string.all_unregister));
                default:
                    break;
            }
        }else if(m_list.get(position).getType() == 14){
            SwitchViewCache viewCache;
            // Rows of types 9 and 10 carry a ViewCache tag, so they fail this test and a new
            // switch row is inflated.
            if (convertView == null || !(convertView.getTag() instanceof SwitchViewCache)) {
                convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
                viewCache = new SwitchViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (SwitchViewCache) convertView.getTag();
            }
            viewCache.getTitleView().setText(m_list.get(position).getTitle());
            int status = m_list.get(position).getStatus();
            ImageView statusView = viewCache.getStatusView();
            // Unlike the type 12 row, status 3 here shows the same off icon as 0 and keeps the
            // icon visible. Values outside 0 to 3 set no image.
            switch (status){
                case 0:
                    statusView.setImageResource(R.drawable.device_colorlight_off);
                    break;
                case 1:
                    statusView.setImageResource(R.drawable.device_colorlight_on);
                    break;
                case 2:
                    statusView.setImageResource(R.drawable.device_colorlight_unknown);
                    break;
                case 3:
                    statusView.setImageResource(R.drawable.device_colorlight_off);
                    break;
                default:
                    break;
            }
            SlipButton slipButton = viewCache.getButtonView();
            slipButton.setSelect(m_list.get(position).isEnable());
            // The tag and listener are reset on every bind, so a recycled switch row updates and
            // reports the item it currently shows, not the one it was built for.
            slipButton.setTag(position);
            slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int iPosition = (Integer) v.getTag();
                    if (checkState) {
                        m_list.get(iPosition).setEnable(true);
                        if (m_callBackListener != null)
                            m_callBackListener.onVideoCallBack(0, iPosition, "T");
                    } else {
                        m_list.get(iPosition).setEnable(false);
                        if (m_callBackListener != null)
                            m_callBackListener.onVideoCallBack(0, iPosition, "F");
                    }
                }
            });
            // Returning convertView here matters because view still holds the row passed in, which
            // may be null or a row that was just replaced above.
            return convertView;
        } else if(m_list.get(position).getType() == 16){
            // Type 16 shows a 1-based number and two title/content pairs; getTitleSub is bound to
            // the view with id tv_title_download.
            view = m_inflater.inflate(R.layout.item_ma_pair_text, null);
            TextView reTextView   =( TextView)view.findViewById(R.id.tv_num);
            TextView retitleView  = (TextView)view.findViewById(R.id.tv_title);
            TextView recontentView = (TextView)view.findViewById(R.id.tv_content);
            TextView tvTitleSub   = (TextView)view.findViewById(R.id.tv_title_download);
            TextView tvContentSub = (TextView)view.findViewById(R.id.tv_content_sub);

            // Position 0 is labelled "1".
            reTextView.setText(String.valueOf(position+1));
            retitleView.setText(m_list.get(position).getTitle());
            recontentView.setText(m_list.get(position).getContent());
            tvTitleSub.setText(m_list.get(position).getTitleSub());
            tvContentSub.setText(m_list.get(position).getContentSub());
        }
        return view;
    }

    /**
     * Holds the title and content views for type 9 and 10 rows.
     */
    public class ViewCache {
        private TextView titleView;
        private TextView contentView;
        private View baseView;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) baseView.findViewById(R.id.tv_title);
            }
            return titleView;
        }

        public TextView getContentView() {
            if (contentView == null) {
                contentView = (TextView) baseView.findViewById(R.id.tv_content);
            }
            return contentView;
        }

    }

    /**
     * Caches the name, status icon and switch of a type 14 row, each found on first access and
     * kept in the row's tag. getTitleView reads the view with id tv_name.
     */
    public class SwitchViewCache {
        private TextView nameView;
        private ImageView statusView;
        private SlipButton buttonView;
        private View baseView;
        public SwitchViewCache(View baseView) {
            this.baseView = baseView;
        }
        public TextView getTitleView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_name);
            }
            return nameView;
        }
        public ImageView getStatusView(){
            if(statusView == null){
                statusView = (ImageView) baseView.findViewById(R.id.iv_status);
            }
            return statusView;
        }
        public SlipButton getButtonView(){
            if(buttonView == null){
                buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
            }
            return  buttonView;
        }
    }

}
