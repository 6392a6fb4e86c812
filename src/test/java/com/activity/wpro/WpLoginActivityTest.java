package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Wp build's launcher screen (started here in place of the default launcher's login). */
@RunWith(RobolectricTestRunner.class)
public class WpLoginActivityTest {

    @Test
    public void accountWithoutDevicesReachesWpMainAndItsAddDevice() {
        Activity first = AppHost.launch();
        // a Wp build has WpLoginActivity in place of the default login screen
        first.startActivity(new Intent(first, WpLoginActivity.class));
        first.finish();
        Activity login = AppHost.run(1000);
        assertTrue(login.getClass().getName(), login instanceof WpLoginActivity);
        // the saved-accounts button beside the name shows its word
        assertTrue(AppHost.texts(login).contains("Accounts"));
        ((EditText) login.findViewById(R.id.et_name)).setText("mail@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = AppHost.run(8000);
        assertTrue(main.getClass().getName(), main instanceof WpMainActivity);
        assertEquals("Home", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // no panel in the account: the host button offers adding one
        main.findViewById(R.id.iv_host).performClick();
        Activity add = AppHost.run(1000);
        assertTrue(add.getClass().getName(), add instanceof WpAddDevActivity);
        assertEquals("Add device", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
    }

    private static Activity openLogin() {
        Activity first = AppHost.launch();
        first.startActivity(new Intent(first, WpLoginActivity.class));
        first.finish();
        return AppHost.run(1000);
    }

    @Test
    public void rememberPasswordOffKeepsThePasswordForTheSessionOnly() {
        Activity login = openLogin();
        SlipButton sbtnRemember = login.findViewById(R.id.sbtn_remember_pwd);
        assertTrue(sbtnRemember.isSelect());
        AppHost.tap(sbtnRemember);
        assertTrue(!sbtnRemember.isSelect());
        ((EditText) login.findViewById(R.id.et_name)).setText("mail@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = AppHost.run(8000);
        assertTrue(main.getClass().getName(), main instanceof WpMainActivity);
        // the session's push login still has it; the saved account list does not
        assertEquals("111111", SharedPreferencesUtil.getPassword());
        assertEquals("[mail@example.com//11]", SharedPreferencesUtil.getAccountSetInfo().toString());

        main.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);
        // the next start fills in the account, not the password
        login = openLogin();
        assertEquals("mail@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }
}
