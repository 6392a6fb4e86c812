/*
 * Lists alarm records for a video screen. When its view is created, it copies the host activity's
 * alarm infos into its own list, and setAlarmInfos later replaces that list's contents and
 * refreshes the adapter. AdapterAlarmVideoInfo reads from the same list and fills recycled rows
 * through ViewHolder. It hides the sub-device and zone rows when a record has no value for them.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseVideoActivity;
import com.sdspyalarmv2.R;
import com.tech.struct.StructAlarmInfo;

import java.util.ArrayList;

public class MaAlarmVideoInfoFragment extends MaBaseFragment
{
    private MaBaseVideoActivity m_videoActivity;
    private AdapterAlarmVideoInfo m_adapterAlarmVideoInfo;
    private ArrayList<StructAlarmInfo> m_listArrayInfos;

    public static MaAlarmVideoInfoFragment newInstance() {
        return new MaAlarmVideoInfoFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the host only if it is a MaBaseVideoActivity; onCreateView reads the alarm infos
        // from it, so that host type is required.
        if (context instanceof MaBaseVideoActivity)
            m_videoActivity = (MaBaseVideoActivity)context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_alarm_video_info, container, false);
        ListView listView = (ListView)view.findViewById(R.id.lv_alarm_video_info);
        // Copies the infos into a new list owned by the fragment, so later updates arrive only
        // through setAlarmInfos.
        m_listArrayInfos = new ArrayList<>();
        m_listArrayInfos.addAll(m_videoActivity.getAlarmInfos());
        m_adapterAlarmVideoInfo = new AdapterAlarmVideoInfo();
        listView.setAdapter(m_adapterAlarmVideoInfo);
        return view;
    }

    public void setAlarmInfos(ArrayList<StructAlarmInfo> listInfos)
    {
        // Both fields are null before onCreateView, so earlier calls are ignored; the first view
        // picks up the activity's infos instead.
        if (m_listArrayInfos != null && m_adapterAlarmVideoInfo != null)
        {
            m_listArrayInfos.clear();
            m_listArrayInfos.addAll(listInfos);
            m_adapterAlarmVideoInfo.notifyDataSetChanged();
        }
    }

    public class AdapterAlarmVideoInfo extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listArrayInfos.size();
        }

        @Override
        public StructAlarmInfo getItem(int i) {
            return m_listArrayInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the row position as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused; the holder caches the child views so later binds
            // skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_alarm_video_info, null);
                viewHolder = new ViewHolder();
                viewHolder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
                viewHolder.tvAlarmDevAlias = (TextView) convertView.findViewById(R.id.tv_alarm_dev_alias);
                viewHolder.tvAlarmSubDevAlias = (TextView) convertView.findViewById(R.id.tv_alarm_sub_dev_alias);
                viewHolder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarm_type);
                viewHolder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
                viewHolder.tvZoneNum = (TextView) convertView.findViewById(R.id.tv_alarm_zone_num);
                viewHolder.llAlarmSubDevAlias = (LinearLayout)convertView.findViewById(R.id.ll_sub_dev_alias);
                viewHolder.llAlarmZoneNum = (LinearLayout)convertView.findViewById(R.id.ll_alarm_zone_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            StructAlarmInfo info = getItem(position);
            viewHolder.tvDevId.setText(info.getAlarmDevId());
            viewHolder.tvAlarmDevAlias.setText(info.getAlarmDevAlias());
            viewHolder.tvAlarmType.setText(info.getAlarmCodeName());
            viewHolder.tvAlarmTime.setText(info.getAlarmTime());
            String szSubDevAlias = info.getAlarmSubDevAlias();
            // Visibility is set in both branches because a recycled row may still carry the state
            // of the record it showed before.
            if (TextUtils.isEmpty(szSubDevAlias))
                viewHolder.llAlarmSubDevAlias.setVisibility(View.GONE);
            else {
                viewHolder.llAlarmSubDevAlias.setVisibility(View.VISIBLE);
                viewHolder.tvAlarmSubDevAlias.setText(szSubDevAlias);
            }
            int s32ZoneNum = info.getZoneNum();
            // -1 hides the zone row; any other number, including 0, is shown.
            if (s32ZoneNum == -1)
                viewHolder.llAlarmZoneNum.setVisibility(View.GONE);
            else {
                viewHolder.llAlarmZoneNum.setVisibility(View.VISIBLE);
                // Concatenating with an empty string passes text, because setText with a bare int
                // would be read as a string resource id.
                viewHolder.tvZoneNum.setText(""+s32ZoneNum);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView tvDevId;
        public TextView tvAlarmDevAlias;
        public TextView tvAlarmSubDevAlias;
        public TextView tvAlarmType;
        public TextView tvAlarmTime;
        public TextView tvZoneNum;
        public LinearLayout llAlarmSubDevAlias;
        public LinearLayout llAlarmZoneNum;
    }

}
