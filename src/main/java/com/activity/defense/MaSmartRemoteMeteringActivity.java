/*
 * Metering screen for one channel: it sets its layout and title, then reads the host id from
 * IT_DEV_ID and the channel id from SUB_DEV_ID of the launching intent, which the main
 * smart-remote screen fills in.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sdspyalarmv2.R;

//智能遥控计量
public class MaSmartRemoteMeteringActivity extends MaBaseFragmentActivity {

    private String m_strDevId;                      //主机设备id
    private String m_strSubDevId;                   //计量通道id


    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch(v.getId())
            {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_metering);

        setBackButton();
        setTitle("计量");

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Either field is null if the caller left that extra out.
        m_strSubDevId = intent.getStringExtra("SUB_DEV_ID");
    }

}
