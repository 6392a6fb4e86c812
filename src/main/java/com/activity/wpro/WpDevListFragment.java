/*
 * Shows the devices of a shared application-level list in a ListView and lets the user switch the
 * host sliding-menu activity to another device. onAttach picks the list and keeps the host
 * activity, so it must run before onCreateView, where the adapter and click handler read both. A
 * row tap passes the row's map to the activity only when its DevId differs from the activity's
 * current one, then toggles the menu. updateListView redraws rows after the list changes,
 * getDevData looks a device up by DevId, and the add button opens WpAddDevActivity.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.wpro.slidingmenu.SlidingFragmentActivity;
import com.quarevex.MaBaseFragment;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class WpDevListFragment extends MaBaseFragment implements View.OnClickListener{
    private SlidingFragmentActivity m_activity;
    private DevAdapter m_devAdapter;
    private List<HashMap<String, Object>> m_listMapDev;

    @Override
    public void onAttach(Context context) {
        // The typed host reference is used later for the current device id, data updates, menu
        // toggling, inflation and color resources.
        if (context instanceof SlidingFragmentActivity)
              m_activity = (SlidingFragmentActivity) context;
        // ACTIVITY_TYPE 1 selects the host device list and any other value selects the video
        // device list; the adapter and getDevData both read whichever list is stored here.
        m_listMapDev = m_activity.ACTIVITY_TYPE == 1?
                MaApplication.getHostDevList():MaApplication.getVideoDevList();
        
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wp_dev_list,container,false);
        ViewUtil.setViewListener(view, R.id.tv_add_dev, this);
        ListView listView = (ListView) view.findViewById(R.id.lv_dev);
        m_devAdapter = new DevAdapter();
        listView.setAdapter(m_devAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the HashMap that DevAdapter.getItem returns for this row.
                HashMap<String, Object> mapData = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String devId = (String) mapData.get("DevId");
                // Tapping the device that is already current skips updateDevData and only toggles
                // the menu.
                if(!m_activity.getDevId().equals(devId)){
                    m_activity.updateDevData(mapData);
                }
                m_activity.toggle();
            }
        });

        // Runs on every view creation, after the list already has its adapter.
        m_activity.initDevDate();
        return view;
    }

    public void updateListView(){
        // Before onCreateView has run there is no adapter, and the call does nothing.
        if (m_devAdapter!= null) {
            m_devAdapter.notifyDataSetChanged();
        }
    }

    class DevAdapter extends BaseAdapter{
        /**
         * Compared with the parsed DevState value: 0 selects the offline look regardless of
         * AlarmState.
         */
        private final int ALARM_STATE_DEV_OFFLINE = 0;

        @Override
        public int getCount() {
            return m_listMapDev.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return m_listMapDev.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list order changes.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so findViewById runs only
            // once per inflated row.
            if (v == null) {
                v = View.inflate(m_activity,R.layout.item_wp_dev,null);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView)v.findViewById(R.id.iv_icon);
                holder.tvName = (TextView)v.findViewById(R.id.tv_name);
                holder.tvId = (TextView)v.findViewById(R.id.tv_id);
                holder.tvStatus = (TextView)v.findViewById(R.id.tv_status);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            HashMap<String, Object> mapData = getItem(position);
            int s32DevState = XmlDevice.changeStrToS32((String) mapData.get("DevState"));
            int s32AlarmState = XmlDevice.changeStrToS32((String) mapData.get("AlarmState"));
            String devAlias = (String) mapData.get("DevAlias");
            String devId = (String) mapData.get("DevId");


            // TextUtils.isEmpty covers both null and "", so an alias of "" with id "A1" shows "A1"
            // as the name and as the id.
            holder.tvName.setText(TextUtils.isEmpty(devAlias)?devId:devAlias);
            holder.tvId.setText(devId);
            // Offline wins over alarm state: DevState 0 with AlarmState 3 still shows the gray
            // icon and offline text.
            if(s32DevState == ALARM_STATE_DEV_OFFLINE){
                holder.ivIcon.setImageResource(R.drawable.wp_dev_list_gray);
                holder.tvStatus.setText(R.string.all_dev_offline);
                holder.tvStatus.setTextColor(m_activity.getResources().getColor(R.color.dev_wp_arm_off_line));
            }else{
                // AlarmState 1, 2 and 3 map to disarm, stay and arm; any other value, including a
                // parse result outside these, shows the gray unknown state.
                if (s32AlarmState == 1){
                    holder.ivIcon.setImageResource(R.drawable.wp_dev_list_disarm);
                    holder.tvStatus.setText(R.string.all_system_disarm);
                    holder.tvStatus.setTextColor(m_activity.getResources().getColor(R.color.bg_wp_disarm));
                }else if (s32AlarmState == 2){
                    holder.ivIcon.setImageResource(R.drawable.wp_dev_list_stay);
                    holder.tvStatus.setText(R.string.all_system_stay);
                    holder.tvStatus.setTextColor(m_activity.getResources().getColor(R.color.bg_wp_stay));
                }else if (s32AlarmState == 3){
                    holder.ivIcon.setImageResource(R.drawable.wp_dev_list_arm);
                    holder.tvStatus.setText(R.string.all_system_arm);
                    holder.tvStatus.setTextColor(m_activity.getResources().getColor(R.color.bg_wp_arm));
                }else{
                    holder.ivIcon.setImageResource(R.drawable.wp_dev_list_gray);
                    holder.tvStatus.setText(R.string.all_state_unknow);
                    holder.tvStatus.setTextColor(m_activity.getResources().getColor(R.color.dev_wp_arm_unknown));
                }
            }
            return v;
        }
    }

    class ViewHolder{
        ImageView ivIcon;
        TextView tvName;
        TextView tvId;
        TextView tvStatus;
    }

    /**
     * Linear scan returning the first map whose DevId equals strDevId, or null when none matches;
     * each map is expected to hold a String under DevId.
     */
    public HashMap<String, Object> getDevData(String strDevId){
        for(int i = 0; i<m_listMapDev.size();i++){
            HashMap<String, Object> map = m_listMapDev.get(i);
            if(((String)map.get("DevId")).equals(strDevId))
                return map;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the add-device view is given this fragment as its listener in onCreateView.
        if(v.getId() == R.id.tv_add_dev){
            Intent intent = new Intent(m_activity,WpAddDevActivity.class);
            startActivity(intent);
        }
    }
}
