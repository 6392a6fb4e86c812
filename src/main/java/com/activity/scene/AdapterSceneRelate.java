/*
 * Lists linked scene steps. Each row shows the step number, the getO text, the device id from getI
 * and a StatusView fed from the device map. Rows reuse a ViewHolder kept in the view tag. The row
 * count is cached, so list changes need notifyDataSetChanged before they show.
 */
package com.activity.scene;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import java.util.HashMap;
import java.util.List;

public class AdapterSceneRelate extends BaseAdapter
{
    private Context m_context;
    /**
     * Row count cached at construction; it is 0 for a null list.
     */
    private int m_s32Size;
    private List<ReqLocalSceneItemInfo.Item> m_listItem;
    private LayoutInflater m_inflater;
    private HashMap<String,ReqLocalDevInfo.Dev> m_hmDev;   //<id,info>

    public AdapterSceneRelate(Context context, List<ReqLocalSceneItemInfo.Item> listItem, HashMap<String,ReqLocalDevInfo.Dev> hmDev)
    {
        m_context=context;
        m_listItem=listItem;
        if(m_listItem==null){
            m_s32Size=0;
        }else {
            m_s32Size=m_listItem.size();
        }
        m_inflater= LayoutInflater.from(context);
        m_hmDev=hmDev;
    }

    @Override
    public int getCount() {
        return m_s32Size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder
    {
        TextView tvNum;
        TextView tvRelate;  //联动类型
        TextView tvAction;  //执行动作设备
        StatusView svStatus;   //执行指令
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if(convertView==null)
        {
            convertView=m_inflater.inflate(R.layout.item_scene_relate, parent, false);
            viewHolder=new ViewHolder();
            viewHolder.tvRelate=(TextView)convertView.findViewById(R.id.tv_relate);
            viewHolder.tvAction=(TextView)convertView.findViewById(R.id.tv_action);
            viewHolder.tvNum=(TextView)convertView.findViewById(R.id.tv_num);
            viewHolder.svStatus=(StatusView)convertView.findViewById(R.id.sv_status);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        ReqLocalSceneItemInfo.Item item=m_listItem.get(position);
        // Concatenation turns the number into text, since setText with an int would look up a
        // string resource.
        viewHolder.tvNum.setText((item.getY()+""));
        viewHolder.tvRelate.setText(item.getO());
        viewHolder.tvAction.setText(item.getI());
        // The item's device id must be a key in m_hmDev; the device's getU value and the item's
        // getD value set the status.
        viewHolder.svStatus.setData(m_hmDev.get(item.getI()).getU(),item.getD());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The size is refreshed before notifying, so getCount matches the list on redraw.
        m_s32Size=m_listItem.size();
        super.notifyDataSetChanged();
    }
}
