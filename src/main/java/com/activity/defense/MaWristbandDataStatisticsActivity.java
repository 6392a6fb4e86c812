package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.WristbandUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据统计 of the wristband: the last readings of steps, heart rate and blood pressure that the
 * server keeps, asked one type after the other with WristbandUtil.reqGetSmartBraceletData.
 */
public class MaWristbandDataStatisticsActivity extends MaBaseActivity
{
    private List<StructEditItem> m_listEditItem;
    private AdapterSimpleEdit m_adapterSimpleEdit;

    private BroadcastReceiver m_receiver = new BroadcastReceiver()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int s32Type = intent.getIntExtra("IT_RESULT_DATA_KEY", 0);
            List<int[]> listData = (List<int[]>) intent.getSerializableExtra("IT_RESULT_DATA_KEY_2");
            if (listData == null || listData.isEmpty())
            {
                return;
            }
            String strTitle;
            if (s32Type == WristbandUtil.REQ_ADD_STEP)
            {
                strTitle = getString(R.string.live_health_step);
            }
            else if (s32Type == WristbandUtil.REQ_ADD_HEART_RATE)
            {
                strTitle = getString(R.string.live_health_heart_rate);
            }
            else
            {
                strTitle = getString(R.string.live_health_blood_pressure);
            }
            m_listEditItem.add(new StructEditItem(strTitle, 7));
            int[] arrayValue = listData.get(0);
            for (int i = 0; i < arrayValue.length; i++)
            {
                // Blood pressure shows systolic/diastolic
                String strValue = listData.size() > 1 ? arrayValue[i] + "/" + listData.get(1)[i] : String.valueOf(arrayValue[i]);
                m_listEditItem.add(new StructEditItem(String.valueOf(i + 1), strValue, 1));
            }
            m_adapterSimpleEdit.notifyDataSetChanged();
            // Next type
            if (s32Type < WristbandUtil.REQ_ADD_BLOOD_PRESSURE)
            {
                WristbandUtil.reqGetSmartBraceletData(s32Type + 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_wristband_data_statistics);
        setBackButton();
        setTitle(R.string.live_health_statistics);

        m_listEditItem = new ArrayList<StructEditItem>();
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterSimpleEdit);

        registerReceiver(m_receiver, new IntentFilter("ACTION_WRISTBAND_DATA_UPDATE"));
        WristbandUtil.reqGetSmartBraceletData(WristbandUtil.REQ_ADD_STEP);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(m_receiver);
        super.onDestroy();
    }
}
