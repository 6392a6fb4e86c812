package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.util.WristbandUtil;

import java.util.List;

/**
 * 心率: shows the wristband's latest heart rate as the server keeps it; the button asks again
 * (WristbandUtil.reqGetSmartBraceletData, answered by ACTION_WRISTBAND_DATA_UPDATE).
 */
public class MaHeartRateTestActivity extends MaBaseBleActivity
{
    private TextView m_tvHeartRate;

    private BroadcastReceiver m_receiver = new BroadcastReceiver()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getIntExtra("IT_RESULT_DATA_KEY", 0) != WristbandUtil.REQ_ADD_HEART_RATE)
            {
                return;
            }
            List<int[]> listData = (List<int[]>) intent.getSerializableExtra("IT_RESULT_DATA_KEY_2");
            // The newest reading is the last one
            if (listData != null && !listData.isEmpty() && listData.get(0).length > 0)
            {
                int[] arrayValue = listData.get(0);
                m_tvHeartRate.setText(String.valueOf(arrayValue[arrayValue.length - 1]));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_heart_rate_test);
        setBackButton();
        setTitle(R.string.live_health_heart_rate);

        m_tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        m_tvHeartRate.setText("0");
        Button btnStart = (Button) findViewById(R.id.btn_start_measurement);
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WristbandUtil.reqGetSmartBraceletData(WristbandUtil.REQ_ADD_HEART_RATE);
            }
        });

        registerReceiver(m_receiver, new IntentFilter("ACTION_WRISTBAND_DATA_UPDATE"));
        WristbandUtil.reqGetSmartBraceletData(WristbandUtil.REQ_ADD_HEART_RATE);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(m_receiver);
        super.onDestroy();
    }
}
