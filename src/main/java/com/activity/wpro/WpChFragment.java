/*
 * Shows a horizontal strip of video channels for the host video activity and reports channel taps.
 * The host sets the channel count and selection through setChs, setSelectCh and setSelectChView,
 * and registers a Handler; a tap sends that handler an empty message whose what is the tapped
 * zero-based position. The adapter draws one item per channel, labelled from 1, and highlights the
 * selected one. The replay button opens MaReplayActivity with the device id, channels and type
 * read from the host activity.
 */
package com.activity.wpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaReplayActivity;
import com.quarevex.MaBaseChFragment;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.view.HorizontalListView;

public class WpChFragment extends MaBaseChFragment {

    private HorizontalListViewAdapter m_horizontalListViewAdapterCh;
    /** 通道个数 */
    private int m_s32ChCnt;
    /** 通道选择 */
    private int m_s32ChSelect;

    /* Handler */
    private Handler m_handlerCh;
    /**
     * Set in onAttach only when the host is a WpBaseVideoActivity; the adapter inflates items with
     * it, and the replay button reads device data from it.
     */
    private WpBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof WpBaseVideoActivity) {
            m_videoActivity = (WpBaseVideoActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void registerHandler(Handler handlerCh) {
        // Channel taps are sent to this handler, so it needs to be set before the list is used.
        m_handlerCh = handlerCh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wp_ch, container, false);
        ButtonUtil.setButtonListener(view, R.id.btn_replay, m_onClickListener);
        HorizontalListView listView = (HorizontalListView) view.findViewById(R.id.hls_ch);
        m_horizontalListViewAdapterCh = new HorizontalListViewAdapter();
        listView.setAdapter(m_horizontalListViewAdapterCh);
        listView.setOnItemClickListener(m_onItemClickListenerCh);
        return view;
    }

    @Override
    public void setChs(int s32ChCnt) {
        // Only stores the count; the list redraws on onResume or when setSelectChView changes the
        // selection.
        this.m_s32ChCnt = s32ChCnt;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after setChs or setSelectCh, which do not redraw themselves; the adapter is
        // null until onCreateView has run.
        if (m_horizontalListViewAdapterCh != null) {
            m_horizontalListViewAdapterCh.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectCh(int s32ChSelect) {
        // Stores the selection without redrawing, unlike setSelectChView.
        this.m_s32ChSelect = s32ChSelect;
    }

    @Override
    public void setSelectChView(int s32ChSelect) {
        // Redraws only when the selection actually changes, so repeated calls with the same
        // channel leave the list alone.
        if (m_s32ChSelect != s32ChSelect) {
            m_s32ChSelect = s32ChSelect;
            if (m_horizontalListViewAdapterCh != null) {
                m_horizontalListViewAdapterCh.notifyDataSetChanged();
            }
        }
    }

    public class HorizontalListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_s32ChCnt;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = LayoutInflater.from(m_videoActivity).inflate(R.layout.item_ch, null);
            TextView tvName = (TextView) inflate.findViewById(R.id.item_name);
            // Labels are 1-based: position 0 shows "CH 1".
            tvName.setText("CH " + (position + 1));
            ImageView ivIcon = (ImageView) inflate.findViewById(R.id.item_icon);
            // Only the selected channel gets the fixed selected background; the others use the
            // selector drawable.
            if (position == m_s32ChSelect) {
                ivIcon.setBackgroundResource(R.drawable.video_page_sel);
            } else {
                ivIcon.setBackgroundResource(R.drawable.selector_video_page);
            }
            return inflate;
        }
    }

    AdapterView.OnItemClickListener m_onItemClickListenerCh = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The handler receives the zero-based position as the message's what; for example, the
            // third item sends 2.
            m_handlerCh.sendEmptyMessage(position);
        }
    };

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_replay:
                    Intent intent = new Intent(m_videoActivity, MaReplayActivity.class);
                    intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                    intent.putExtra("IT_DEV_CH", m_videoActivity.getVideoChs());
                    intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
