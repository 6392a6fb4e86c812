/*
 * Binds one row per zone from an integer status word, using its low bits to decide what the row
 * shows. getView reads bits 0 and 1 for the alarm icon, the low byte and bit 0 for the fault icon,
 * and bit 2 for the bypass switch, which appears only when bit 0 is set. Flipping a switch only
 * reports the row index through the callback listener. updateCheckStatus is the one method here
 * that edits a stored word, and getList returns that same live list.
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
import com.tech.custom.CallBackListener;
import com.view.SlipButton;

import java.util.List;

public class MaSettingZoneBypassAdapter extends BaseAdapter {
    /**
     * One status word per zone; its size sets the row count, and getView reads the word at each
     * position.
     */
    private List<Integer> m_listByway;
    private List<String> m_listName;
    /**
     * When true and m_listName is non-empty, each row also shows the name at the same position, so
     * that list must then be at least as long as m_listByway.
     */
    private boolean    m_bIsEx;      //是不是扩展
    private CallBackListener m_callBackListener;
    private LayoutInflater m_inflater;


    public MaSettingZoneBypassAdapter(Context context, List<Integer> listByway,
                                      List<String> listName,boolean isEx) {
        m_bIsEx = isEx;
        m_inflater = LayoutInflater.from(context);
        this.m_listByway = listByway;
        this.m_listName = listName;
    }

    @Override
    public int getCount() {
        if (m_listByway != null) {
            return m_listByway.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the status word; the word itself is read through
        // getList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setCallBackListener(CallBackListener callBackListener){
        this.m_callBackListener = callBackListener;
    }
    public List<Integer> getList(){
        return this.m_listByway;
    }

    /**
     * Edits the word in place and does not call notifyDataSetChanged. Setting ORs in 0x04, so 0x01
     * becomes 0x05. Clearing ANDs with 0xFB, which also drops every bit above the low byte, so
     * 0x105 becomes 0x01.
     */
    public void updateCheckStatus(int iPosition, boolean isCheck){
        if(isCheck){
            m_listByway.set(iPosition,((m_listByway.get(iPosition))|(0x01<<2)));
        }else{
            m_listByway.set(iPosition,((m_listByway.get(iPosition))&0xFB));
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewCache viewCache;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_bypass, null);
            viewCache = new ViewCache(convertView);
            convertView.setTag(viewCache);
        } else{
            viewCache = (ViewCache) convertView.getTag();
        }

        // "%2d" pads to two characters, so position 0 shows " 1" and position 11 shows "12".
        viewCache.getIdView().setText(String.format("%2d", position + 1));
        View llLogName = convertView.findViewById(R.id.ll_log_name);
        if(m_bIsEx && (m_listName.size() > 0)){
            llLogName.setVisibility(View.VISIBLE);
            viewCache.getNameView().setText(m_listName.get(position));
        }else{
            llLogName.setVisibility(View.GONE);
        }

        ImageView alarmView = viewCache.getAlarmView();
        // Both bit 0 and bit 1 must be set, so 0x03 or 0x07 shows the alarm icon and 0x01 or 0x02
        // does not. INVISIBLE keeps the icon's space so rows stay aligned.
        if((m_listByway.get(position)&0x03) == 0x03){
            alarmView.setVisibility(View.VISIBLE);
        }else {
            alarmView.setVisibility(View.INVISIBLE);
        }
        ImageView faultView = viewCache.getFaultView();
        // Needs the low byte above 8 and bit 0 set. 0x09 shows the fault icon, 0x08 fails the
        // first test and 0x0A fails the second.
        if(((m_listByway.get(position)&0xFF) >8) && ((m_listByway.get(position)&0x01) == 0x01)){
            faultView.setVisibility(View.VISIBLE);
        }else{
            faultView.setVisibility(View.INVISIBLE);
        }
        TextView statusView = viewCache.getStatusView();
        SlipButton slipButton = viewCache.getButtonView();
        if((m_listByway.get(position)&0x01) == 0x01){
            slipButton.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
            // Bit 2 drives the switch state, so 0x05 shows it on and 0x01 shows it off; with bit 0
            // clear the status text replaces the switch instead.
            slipButton.setSelect(((m_listByway.get(position)&0x04) == 0x04));
            // The tag and the listener are rewritten on every bind, so a recycled row reports the
            // position it currently shows.
            slipButton.setTag(position);
            slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    // There is no null check here, so setCallBackListener must run before a
                    // visible switch can be flipped. The call passes 0, the row index and "T" or
                    // "F", and leaves the stored word unchanged.
                    int position = (Integer)v.getTag();
                    if (checkState)
                    {
                        m_callBackListener.onVideoCallBack(0,position,"T");
                    } else
                    {
                        m_callBackListener.onVideoCallBack(0,position,"F");
                    }
                }
            });
        }else{
            slipButton.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds one row's child views, each looked up on first access and kept in the row's tag so
     * recycled rows skip repeated findViewById calls.
     */
    public class ViewCache {
        private TextView idView;
        private TextView nameView;
        private ImageView alarmView;
        private ImageView faultView;
        private TextView statusView;
        private SlipButton slipBtn;
        private View baseView;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getIdView() {
            if (idView == null) {
                idView = (TextView) baseView.findViewById(R.id.tv_log_id);
            }
            return idView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_log_name);
            }
            return nameView;
        }

        public ImageView getAlarmView() {
            if (alarmView == null) {
                alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
            }
            return alarmView;
        }
        public ImageView getFaultView() {
            if (faultView == null) {
                faultView = (ImageView) baseView.findViewById(R.id.iv_fault);
            }
            return faultView;
        }

        public TextView getStatusView() {
            if (statusView == null) {
                statusView = (TextView) baseView.findViewById(R.id.tv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (slipBtn == null) {
                slipBtn = (SlipButton) baseView.findViewById(R.id.sbtn_zone_bypass);
            }
            return slipBtn;
        }
    }
}
