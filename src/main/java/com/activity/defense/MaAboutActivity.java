/*
 * Shows the about screen and a hidden debug path. A long touch on the logo opens a small dialog
 * whose three rows share one click listener: one shows push registration details, one opens
 * LogcatActivity and one just closes it. The text below the logo reports the NAT type read from
 * NetManageAll's singleton.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.util.AppUtil;
import com.view.LongTouchImageView;

public class MaAboutActivity extends MaBaseActivity {
    private AlertDialog m_dialogAppInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_about);
        setBackButton();
        setTitle(R.string.setting_about_us);
        LongTouchImageView imageViewLogo = (LongTouchImageView) findViewById(R.id.iv_logo);
        final TextView tv = (TextView) findViewById(R.id.tv_p2p_status);
        // The long-touch listener is what opens the app-info dialog.
        imageViewLogo.setClickTime(30 * 1000);
        imageViewLogo.setMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener() {
            @Override
            public void onMyLongTouch() {
                showAppInfoDialog();
            }
        });
        int natType = NetManageAll.getSingleton().getNatType();
        // Values 0 to 3 map to a label; any other value leaves the view's text as the layout set
        // it.
        switch (natType){
            case 0:
                tv.setText("P2P unknown");
                break;
            case 1:
                tv.setText("P2P IP-Restricted Cone type");
                break;
            case 2:
                tv.setText("P2P Port-Restricted Cone type");
                break;
            case 3:
                tv.setText("P2P Symmetric  Cone type");
                break;
        }
    }

    /**
     * Asks for confirmation, then opens the dialer with a fixed number filled in; ACTION_DIAL only
     * prefills, the user still places the call.
     */
    private void showTechnicalSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(R.string.dialog_call_technical_support);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse("tel:" + "5550100");
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The dialog is kept in m_dialogAppInfo so the shared listener and onDestroy can dismiss it;
     * each call builds a fresh one and replaces the field.
     */
    private void showAppInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewAppInfo = View.inflate(this, R.layout.dialog_app_info, null);
        ViewUtil.setViewListener(viewAppInfo, R.id.tv_push_info, m_onClickListener);
        ViewUtil.setViewListener(viewAppInfo, R.id.tv_log_info, m_onClickListener);
        ViewUtil.setViewListener(viewAppInfo, R.id.tv_cancel, m_onClickListener);
        m_dialogAppInfo = builder.create();
        m_dialogAppInfo.setView(viewAppInfo, 0, 0, 0, 0);
        m_dialogAppInfo.show();
    }

    private void showPushInfoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("PushToken = " + AppUtil.getPushToken() + "\nPem = " + AppUtil
                .getPushNum());
        builder.setTitle(R.string.all_tips);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Every handled row first dismisses the app-info dialog; ids other than the three rows are
     * ignored.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_push_info:
                    m_dialogAppInfo.dismiss();
                    showPushInfoDialog();
                    break;
                case R.id.tv_log_info:
                    m_dialogAppInfo.dismiss();
                    startActivity(new Intent(MaAboutActivity.this, LogcatActivity.class));
                    break;
                case R.id.tv_cancel:
                    m_dialogAppInfo.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing a dialog still on screen before the activity is destroyed keeps its window
        // from leaking.
        if (m_dialogAppInfo != null && m_dialogAppInfo.isShowing()) {
            m_dialogAppInfo.dismiss();
        }
        super.onDestroy();
    }
}
