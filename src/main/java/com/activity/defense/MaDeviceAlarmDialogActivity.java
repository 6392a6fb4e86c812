/*
 * Shows a dialog-style screen for one device alarm and fills its two text views from intent
 * extras, both on creation and when a new intent reaches the open screen. The positive button
 * stores the device id and a go-to flag in MaApplication, then opens MaMainActivity if the main
 * process is on the foreground or MaSplashActivity if not. The negative button clears both values.
 * Each close runs the zoom transition set in finish.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.MaApplication;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.AppUtil;

public class MaDeviceAlarmDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Device id from the latest intent. It reaches MaApplication only when the positive button is
     * pressed.
     */
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_alarm);

        ButtonUtil.setButtonListener(this, R.id.btn_positive, this);
        ButtonUtil.setButtonListener(this, R.id.btn_negative, this);

        setMessageText(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setMessageText(intent);
    }

    private void setMessageText(Intent intent) {
        TextView tvName = (TextView)findViewById(R.id.tv_message_name);
        TextView tvCode = (TextView)findViewById(R.id.tv_message_code);

        // A missing extra comes back as null. In the code line it then appears as the text null
        // inside the concatenation.
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        String strDevName = intent.getStringExtra("ALARM_DEV_ALIAS");
        String strCodeName = intent.getStringExtra("ALARM_CODE_NAME");
        String strSubDevName = intent.getStringExtra("ALARM_SUB_DEV_NAME");

        tvName.setText(strDevName);
        tvCode.setText(strSubDevName + "  " + strCodeName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                MaApplication.setAlarmDevId(m_strDevId);
                MaApplication.setIsGoToAlarmDevActivity(true);

                if (AppUtil.isAppMainProcessOnForeground()) {
                    Intent intent = new Intent(MaDeviceAlarmDialogActivity.this, MaMainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MaDeviceAlarmDialogActivity.this, MaSplashActivity.class);
                    startActivity(intent);
                }

                finish();
                break;
            case R.id.btn_negative:
                MaApplication.setAlarmDevId("");
                MaApplication.setIsGoToAlarmDevActivity(false);
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // The transition is set before super.finish(), so both buttons close with the zoom
        // animation instead of the default one.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        super.finish();
    }
}
