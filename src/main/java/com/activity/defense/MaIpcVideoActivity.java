package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sdspyalarmv2.R;

/**
 * Live video of an IP camera: the generic video screen, whose settings button opens the camera
 * settings (MaSettingIpcActivity) instead of the recorder settings.
 */
public class MaIpcVideoActivity extends MaVideoActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MaIpcVideoActivity.this, MaSettingIpcActivity.class);
                intent.putExtra("IT_DEV_ID", getDevId());
                intent.putExtra("IT_DEV_CH", getVideoChs());
                intent.putExtra("IT_DEV_TYPE", getDevType());
                intent.putExtra("IT_DEV_SOURCE", getSourceType());
                intent.putExtra("IT_DEV_DID", getP2pId());
                intent.putExtra("IT_DEV_IS_SHARE", isShareDev());
                startActivityForResult(intent, 0);
            }
        });
    }
}
