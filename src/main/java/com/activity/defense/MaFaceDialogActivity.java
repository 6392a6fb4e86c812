/*
 * Shows a small prompt for a face alarm, holding the device id and FaceInfo list from the latest
 * intent. Its buttons forward that data to MaFaceDetailsActivity, close the prompt, or turn off
 * face push prompts through SharedPreferencesUtil before closing. Each button path closes through
 * finish, which applies a zoom animation.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bean.FaceInfo;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class MaFaceDialogActivity extends Activity implements View.OnClickListener{
    private String              m_strDevId;
    private ArrayList<FaceInfo> m_listFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face);
        ViewUtil.setViewListener(this,R.id.tv_to_view,this);
        ViewUtil.setViewListener(this,R.id.tv_know,this);
        ViewUtil.setViewListener(this,R.id.tv_no_prompt,this);

        initFaceInfo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the stored data, so "view" always opens the latest list.
        initFaceInfo(intent);
    }

    private void initFaceInfo(Intent intent){
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_listFace = (ArrayList) intent.getSerializableExtra("IT_DATA_KEY");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_to_view:
                // The extras use the same keys that MaFaceDetailsActivity reads in initFaceInfo.
                Intent intent = new Intent(MaFaceDialogActivity.this,MaFaceDetailsActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DATA_KEY", m_listFace);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_know:
                finish();
                break;
            case R.id.tv_no_prompt:
                // Saves the face push switch as off before closing.
                SharedPreferencesUtil.savePushSwitchFace(false);
                finish();
                break;
        }
    }
    @Override
    public void finish() {
        // The transition is set before super.finish, and every button path goes through this
        // method.
        overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);
        super.finish();
    }
}
