/*
 * Backs a list of scene rows, each built from a StructImageTextSwitch holding a label, an optional
 * image resource, an enable flag and a type. getView inflates a fresh row on every call and shows
 * either an enable switch or, for type 2, a pair of open and close buttons. User actions on either
 * control reach OnItemSwitchListener as a position and a boolean. Only the switch also writes the
 * new flag back into the shared list. The text colour is read when a row is bound, and the
 * listener when a control is used.
 */
package com.activity.scene;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import java.util.List;

public class AdapterScene extends BaseAdapter
{
    private Context m_context;
    private LayoutInflater m_inflater;
    private OnItemSwitchListener m_onItemSwitchListener;

    private List<StructImageTextSwitch> m_listImageTextSwitch;
    /**
     * Starts as Color.TRANSPARENT, so row text stays invisible until setTextColor is called.
     */
    private int m_s32Color=Color.TRANSPARENT;

    AdapterScene(Context context,List<StructImageTextSwitch> listImageTextSwitch)
    {
        m_context=context;
        m_inflater=LayoutInflater.from(m_context);
        // The list is kept by reference, so switch toggles change the caller's objects, and the
        // caller's own edits show up after a refresh.
        m_listImageTextSwitch=listImageTextSwitch;
    }

    @Override
    public int getCount() {
        if(m_listImageTextSwitch!=null) {
            return m_listImageTextSwitch.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The recycled convertView is ignored, and every call inflates a new row, so nothing from
        // an earlier row carries over.
        convertView=m_inflater.inflate(R.layout.item_scene, null);
        final StructImageTextSwitch sits=m_listImageTextSwitch.get(position);

        TextView tvOption= (TextView) convertView.findViewById(R.id.tv_option);
        ImageView ivImage= (ImageView) convertView.findViewById(R.id.iv_image);
        Button btnOpen= (Button) convertView.findViewById(R.id.btn_open);
        Button btnClose= (Button) convertView.findViewById(R.id.btn_close);
        LinearLayout layoutManual= (LinearLayout) convertView.findViewById(R.id.layout_manual);
        Switch s=(Switch)convertView.findViewById(R.id.sw_enable);
        tvOption.setText(sits.getOption());
        tvOption.setTextColor(m_s32Color);
        // An image id of 0 means no image is set, leaving whatever the layout shows.
        if(sits.getImageId()!=0){
            ivImage.setImageResource(sits.getImageId());
        }

        s.setChecked(sits.isEnable());
        s.setTag(position);
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips changes not caused by a touch, such as the setChecked call above, so only
                // user toggles reach the listener and the list.
                if (!buttonView.isPressed())
                    return;
                int position = (Integer) buttonView.getTag();
                if (m_onItemSwitchListener != null) {
                    // The listener runs before the flag is stored, so during the callback the list
                    // still holds the old value.
                    m_onItemSwitchListener.onCheckedChanged(position, isChecked);
                }
                m_listImageTextSwitch.get(position).setEnable(isChecked);
            }
        });
        // Type 2 rows hide the switch and show the open and close buttons instead; any other type
        // shows only the switch.
        if(sits.getType()==2) {
            s.setVisibility(View.GONE);
            layoutManual.setVisibility(View.VISIBLE);
        }else{
            s.setVisibility(View.VISIBLE);
            layoutManual.setVisibility(View.GONE);
        }
        btnOpen.setTag(position);
        btnOpen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                int position=(Integer)v.getTag();
                if(m_onItemSwitchListener!=null){
                    // The buttons report true for open and false for close but, unlike the switch,
                    // leave the item's enable flag unchanged.
                    m_onItemSwitchListener.onCheckedChanged(position,true);
                }
            }
        });

        btnClose.setTag(position);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                int position=(Integer)v.getTag();
                if(m_onItemSwitchListener!=null){
                    m_onItemSwitchListener.onCheckedChanged(position,false);
                }
            }
        });

        return convertView;
    }

    public void setTextColor(int color){
        m_s32Color=color;
    }

    public void setOnItemSwitchListener(OnItemSwitchListener listener){
        m_onItemSwitchListener=listener;
    }

    public interface OnItemSwitchListener{
        void onCheckedChanged(int position,boolean isChecked);
    }

}
