/*
 * Plays back a stored recording for the slot passed in the intent. The layout is shared with the
 * download and upload screens, so the time and action texts are hidden and the single button is
 * relabelled as play. Each click calls UploadRecordUtil's startPlay and then startPlayWithFileData
 * with the slot index, in that order.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.UploadRecordUtil;

public class MaDeviceRecordPlayActivity extends MaBaseActivity {
    private int m_s32SelectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_recording);
        setBackButton();
        setTitle(R.string.setting_recording_play);

        TextView tvTime = (TextView)findViewById(R.id.tv_time);
        TextView tvAction = (TextView)findViewById(R.id.tv_action);
        tvTime.setVisibility(View.INVISIBLE);
        tvAction.setVisibility(View.INVISIBLE);
        Button btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
        btnCtrl.setText(R.string.setting_recording_play);

        Intent intent = getIntent();
        // Becomes -1 when the extra is missing. The value is passed unchanged to the player.
        m_s32SelectIndex = intent.getIntExtra("IT_DATA_KEY", -1);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ctrl:
                    UploadRecordUtil.getSingleton().startPlay();
                    UploadRecordUtil.getSingleton().startPlayWithFileData(m_s32SelectIndex);
                    break;
            }
        }
    };
}
