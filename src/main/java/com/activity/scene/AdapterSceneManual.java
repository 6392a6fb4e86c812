/*
 * Lists manual scene steps, each a ReqLocalSceneItemInfo.Item, with area names looked up by area
 * number and devices looked up by id. Rows are recycled through a ViewHolder stored in the view
 * tag. An item with mode 0 shows a whole-system action name and its area list. Any other mode
 * shows the device id in brackets and a StatusView driven by the device's getU value and the
 * item's getD value. The row count is cached, so list changes need a call to notifyDataSetChanged
 * before they show.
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

public class AdapterSceneManual extends BaseAdapter
{
    private Context m_context;
    /**
     * Cached row count; it is 0 for a null list and only catches up with the list in
     * notifyDataSetChanged.
     */
    private int m_s32Size;
    private List<ReqLocalSceneItemInfo.Item> m_listItem;
    private LayoutInflater m_inflater;
    private HashMap<Integer,String> m_hmArea;
    private HashMap<String,ReqLocalDevInfo.Dev> m_hmDev;

    public AdapterSceneManual(Context context,List<ReqLocalSceneItemInfo.Item> listItem, HashMap<Integer,String> hmArea,HashMap<String,ReqLocalDevInfo.Dev> hmDev)
    {
        m_context=context;
        m_listItem=listItem;
        if(m_listItem==null){
            m_s32Size=0;
        }else {
            m_s32Size=m_listItem.size();
        }
        m_inflater= LayoutInflater.from(context);
        m_hmArea=hmArea;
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
        TextView tvName;
        TextView tvArea;
        StatusView svStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if(convertView==null)
        {
            convertView=m_inflater.inflate(R.layout.item_scene_manual, parent, false);
            viewHolder=new ViewHolder();
            viewHolder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tvNum=(TextView)convertView.findViewById(R.id.tv_num);
            viewHolder.tvArea=(TextView)convertView.findViewById(R.id.tv_area);
            viewHolder.svStatus=(StatusView)convertView.findViewById(R.id.sv_status);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        ReqLocalSceneItemInfo.Item item=m_listItem.get(position);
        // Concatenation turns the number into text, since setText with an int would be read as a
        // string resource id.
        viewHolder.tvNum.setText((item.getY()+""));

        if(item.getM()==0)
        {
            // Clears the status view, which mode 0 rows do not use.
            viewHolder.svStatus.setData(0,0);
            // Only action values 1 to 3 have a name here; any other value clears it.
            if(item.getD()==1){
                viewHolder.tvName.setText(m_context.getString(R.string.all_system_disarm));
            }else if(item.getD()==2){
                viewHolder.tvName.setText(m_context.getString(R.string.all_system_stay));
            }else if(item.getD()==3){
                viewHolder.tvName.setText(m_context.getString(R.string.all_system_arm));
            }else{
                viewHolder.tvName.setText("");
            }
            String str="";
            // Joins the listed area names with ", ", so areas named A and C give "A, C"; a number
            // missing from the map adds the text "null".
            for(int i=0;i<item.getL().size();i++){
                str+=m_hmArea.get(item.getL().get(i).getA());
                if(i!=item.getL().size()-1){
                    str+=", ";
                }
            }
            viewHolder.tvArea.setText(str);
        }else{
            viewHolder.tvName.setText(("("+item.getI()+")"));
            viewHolder.tvArea.setText("");
            viewHolder.svStatus.setData(0,0);
            // The item's device id must be a key of m_hmDev; the device's getU value and the
            // item's action decide what is shown.
            viewHolder.svStatus.setData(m_hmDev.get(item.getI()).getU(),item.getD());
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the size before the base class notifies observers, so getCount matches the list
        // when it redraws.
        m_s32Size=m_listItem.size();
        super.notifyDataSetChanged();
    }
}
