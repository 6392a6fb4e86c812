/*
 * Offers two ways to add a device, each a row that opens another screen: the manual row starts
 * MaAddDeviceActivity, and the scan row starts MaCaptureActivity with an extra that marks its
 * add-device purpose. The activity is its own click listener for both rows and chooses what to do
 * from the clicked view's id.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.activity.defense.MaAddDeviceActivity;
import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaCaptureActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;

public class WpAddDevActivity extends MaBaseActivity implements View.OnClickListener
{
    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_wp_add_dev);
        
        setBackButton();
        // Both rows route to onClick below; any other id reaching it falls to the default case and
        // does nothing.
        ViewUtil.setViewListener(this, R.id.ll_manual, this);
        ViewUtil.setViewListener(this, R.id.ll_scan, this);
    }
    
    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        switch (viewId)
        {
            case R.id.ll_manual:
                startActivity(new Intent(this, MaAddDeviceActivity.class));
                break;
                
            case R.id.ll_scan:
                Intent intent = new Intent(this, MaCaptureActivity.class);
                // The scan screen is started with ACTIVITY_CLASS set to ACTIVITY_ADD_DEVICE; the
                // manual path starts its activity with no extras.
                intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_DEVICE);
                startActivity(intent);
                break;
                
            default:
                break;
        }
    }
}
