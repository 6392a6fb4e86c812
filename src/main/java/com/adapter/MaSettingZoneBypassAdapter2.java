/*
 * Shows one compact cell per zone from the same kind of integer status word, reduced to a single
 * coloured bubble. getView derives an alarm flag from bits 0 and 1 and a fault flag from the low
 * byte and bit 0, then picks one of four images. updateData swaps the list and updateCheckStatus
 * edits it in place. Neither one redraws the view by itself.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import java.util.List;

public class MaSettingZoneBypassAdapter2 extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private List<Integer> m_listByway;
    private List<String> m_listName;


    public MaSettingZoneBypassAdapter2(Context context, List<Integer> listByway,
                                       List<String> listName) {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        this.m_listByway = listByway;
        this.m_listName = listName;
    }

    @Override
    public int getCount() {
        if (m_listByway != null) {
            return m_listByway.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Integer> getList() {
        return this.m_listByway;
    }

    public void updateData(List<Integer> listByway){
        // Only replaces the reference; rows redraw after notifyDataSetChanged is called.
        this.m_listByway = listByway;
    }
    public void updateCheckStatus(int iPosition, boolean isCheck) {
        if (isCheck) {
            // OR with 0x04 sets bit 2. AND with 0xFB clears it and also every bit above the low
            // byte, so 0x105 becomes 0x01.
            m_listByway.set(iPosition, ((m_listByway.get(iPosition)) | (0x01 << 2)));
        } else {
            m_listByway.set(iPosition, ((m_listByway.get(iPosition)) & 0xFB));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_bypass2, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else {
            viewCache = (ViewCache) convertView.getTag();
        }
        // No padding here, so the first cell shows "1" and the twelfth "12".
        viewCache.getIdView().setText(position + 1 + "");
        ImageView alarmView = viewCache.getAlarmView();
        boolean alarm = (m_listByway.get(position) & 0x03) == 0x03;
        boolean fault = ((m_listByway.get(position) & 0xff) > 8) &&
                (m_listByway.get(position) & 0x01) == 0x01;

        // Worked cases: 0x0B is both an alarm (low bits 0x03) and a fault (11 > 8 with bit 0 set),
        // so it shows red and yellow. 0x03 is red only, 0x09 is yellow only, and 0x00 or 0x05 is
        // green.
        if (alarm && fault) {
            alarmView.setImageResource(R.drawable.bubble_redandyellow);
        } else if (alarm) {
            alarmView.setImageResource(R.drawable.bubble_red);
        } else if (fault) {
            alarmView.setImageResource(R.drawable.bubble_yellow);
        } else {
            alarmView.setImageResource(R.drawable.bubble_green);
        }
        return convertView;
    }

    /**
     * Caches the number and bubble views of one cell, found on first access and kept in the cell's
     * tag.
     */
    public class ViewCache {
        private TextView idView;
        private ImageView alarmView;
        private View baseView;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getIdView() {
            if (idView == null) {
                idView = (TextView) baseView.findViewById(R.id.tv_id);
            }
            return idView;
        }

        public ImageView getAlarmView() {
            if (alarmView == null) {
                alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
            }
            return alarmView;
        }


    }
}
