/*
 * Closes the login screen's account popup, then opens the account management screen on that
 * screen's behalf.
 */
package com.activity.defense;

import android.view.View;

class AccountManagerClickListener implements View.OnClickListener {
    final MaLoginActivity loginActivity;

    AccountManagerClickListener(MaLoginActivity activity){
        loginActivity = activity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.m_popupAccount.dismiss();
        loginActivity.gotoClass(MaAccountManagerActivity.class);
    }
}
