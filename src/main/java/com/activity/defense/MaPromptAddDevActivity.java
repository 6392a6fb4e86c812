/*
 * Shows a portrait-only prompt that offers to add a device. Creating it records in shared
 * preferences that the prompt was shown. The back button just closes it, while the add button
 * opens the capture screen in add-device mode and then closes the prompt.
 */
package com.activity.defense;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.SharedPreferencesUtil;

public class MaPromptAddDevActivity extends MaBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //只能为竖屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); // 注意，不同的手机，即使是相同版本的andriod系統，都有可能支持或者不支持导航栏，
        setContentView(R.layout.activity_ma_nrompt_add_dev);
        ButtonUtil.setButtonListener(this,R.id.btn_back, m_onClickListener);
        ButtonUtil.setButtonListener(this,R.id.btn_add_dev, m_onClickListener);
        // The flag is saved as soon as the screen is created, so it counts as shown even if the
        // user leaves without choosing.
        SharedPreferencesUtil.saveShowedPromptAddDev(true);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_add_dev:
                    Intent scanIntent = new Intent(MaPromptAddDevActivity.this, MaCaptureActivity.class);
                    scanIntent.putExtra("ACTIVITY_CLASS", MaCaptureActivity.ACTIVITY_ADD_DEVICE);
                    startActivity(scanIntent);
                    // Finishing after the capture screen starts takes the prompt off the back
                    // stack, so going back from capture does not return here.
                    finish();
                    break;
            }
        }
    };
}
