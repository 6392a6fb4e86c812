/*
 * Shows the account info screen, revealing optional rows by user type and account. The QR code row
 * appears only for user type 9 and the map row only for one fixed account value; this activity is
 * the click listener for both, but only the QR row opens a screen.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.MaApplication;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.SharedPreferencesUtil;

public class MaAccountInfoActivity extends MaBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_account_info);

        setTitle(R.string.account_info);
        setBackButton();

        if (SharedPreferencesUtil.getUserType() == 9) {
            ButtonUtil.setRelativeLayout(this, R.id.rl_qr_code, this).setVisibility(View.VISIBLE);
        }
        if ("20172017".equals(MaApplication.getAccount())) {
            ButtonUtil.setRelativeLayout(this, R.id.rl_map, this).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // The map row has no case here, so clicking it falls to default and starts nothing.
        switch (view.getId()) {
            case R.id.rl_qr_code:
                intent = new Intent(this, MaAccountInfoQrCodeActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
