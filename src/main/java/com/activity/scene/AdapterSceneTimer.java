/*
 * Lists timed scene steps, each a ReqLocalSceneItemInfo.Item with a time text, a week pattern and
 * either a whole-system action or a device action. Rows use the item_scene_edit layout and reuse a
 * ViewHolder kept in the view tag, which holds seven week checkboxes. Area names come from an
 * area-number map and device data from a device-id map, both kept by reference. The row count is
 * cached and is only refreshed by notifyDataSetChanged.
 */
package com.activity.scene;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import java.util.HashMap;
import java.util.List;

public class AdapterSceneTimer extends BaseAdapter
{
    private Context m_context;
    /**
     * Cached row count: 0 for a null list, updated in notifyDataSetChanged.
     */
    private int m_s32Size;
    private List<ReqLocalSceneItemInfo.Item> m_listItem;
    private LayoutInflater m_inflater;
    private HashMap<Integer,String> m_hmArea;
    private HashMap<String,ReqLocalDevInfo.Dev> m_hmDev;

    AdapterSceneTimer(Context context, List<ReqLocalSceneItemInfo.Item> listItem, HashMap<Integer,String> hmArea,HashMap<String,ReqLocalDevInfo.Dev> hmDev)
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
        TextView tvName;
        TextView tvTime;
        CheckBox[] cbWeek;
        TextView tvArea;
        StatusView svStatus;
        public ViewHolder(){
            // One checkbox per weekday, indexed 0 to 6 in the order cb_w0 to cb_w6.
            cbWeek=new CheckBox[7];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if(convertView==null)
        {
            convertView=m_inflater.inflate(R.layout.item_scene_edit, parent, false);
            viewHolder=new ViewHolder();
            viewHolder.tvName=(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.cbWeek[0]=(CheckBox)convertView.findViewById(R.id.cb_w0);
            viewHolder.cbWeek[1]=(CheckBox)convertView.findViewById(R.id.cb_w1);
            viewHolder.cbWeek[2]=(CheckBox)convertView.findViewById(R.id.cb_w2);
            viewHolder.cbWeek[3]=(CheckBox)convertView.findViewById(R.id.cb_w3);
            viewHolder.cbWeek[4]=(CheckBox)convertView.findViewById(R.id.cb_w4);
            viewHolder.cbWeek[5]=(CheckBox)convertView.findViewById(R.id.cb_w5);
            viewHolder.cbWeek[6]=(CheckBox)convertView.findViewById(R.id.cb_w6);
            viewHolder.tvArea=(TextView)convertView.findViewById(R.id.tv_area);
            viewHolder.svStatus=(StatusView)convertView.findViewById(R.id.sv_status);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        ReqLocalSceneItemInfo.Item item=m_listItem.get(position);

        viewHolder.tvTime.setText(item.getT());

        String week=item.getW();
        // Each character of the week string sets the checkbox at the same index: "1" checks it and
        // any other character unchecks it. For example, "1000001" checks boxes 0 and 6 and clears
        // the rest. Each covered box is set either way, so a recycled row keeps no old ticks at
        // those indexes.
        for(int i=0;i<week.length();i++){
            String w=week.substring(i,i+1);
            if(w.equals("1")){
                viewHolder.cbWeek[i].setChecked(true);
            }else {
                viewHolder.cbWeek[i].setChecked(false);
            }
        }

        // Mode 0 is a whole-system action over the listed areas. Only action values 1 to 3 have a
        // name; any other value clears it.
        if(item.getM()==0)
        {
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
            // Builds a comma-separated list of area names; a number missing from the map appears
            // as "null".
            for(int i=0;i<item.getL().size();i++){
                str+=m_hmArea.get(item.getL().get(i).getA());
                if(i!=item.getL().size()-1){
                    str+=", ";
                }
            }
            viewHolder.tvArea.setText(str);
            // INVISIBLE rather than GONE, so the row keeps the space of the status view.
            viewHolder.svStatus.setVisibility(View.INVISIBLE);
        }else{
            String id=item.getI();
            viewHolder.tvName.setText(("("+id+")"));
            viewHolder.tvArea.setText("");
            // The id must be a key of m_hmDev; its getU value and the action from getD decide what
            // the status view shows.
            int use=m_hmDev.get(id).getU();
            viewHolder.svStatus.setData(use,item.getD());
            // Visibility is set in both branches because a recycled row may have been hidden by a
            // mode 0 item.
            viewHolder.svStatus.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        m_s32Size=m_listItem.size();
        super.notifyDataSetChanged();
    }
}
