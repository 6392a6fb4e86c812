package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.AppHost;
import com.activity.wpro.WpLoginActivity;
import com.sdspyalarmv2.R;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MaChangePasswordActivityTest {
    private static Activity open(Activity main) {
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(300);
        Activity screen = AppHost.tap(main.findViewById(R.id.rl_change_pwd));
        assertTrue(screen.getClass().getName(), screen instanceof MaChangePasswordActivity);
        return screen;
    }

    private static void commit(Activity screen, String strOld, String strNew, String strAgain) {
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(strOld);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(strNew);
        ((EditText) screen.findViewById(R.id.et_again_password)).setText(strAgain);
        screen.findViewById(R.id.btn_commit).performClick();
        AppHost.run(1000);
    }

    @Test
    public void newPasswordReplacesTheOldOneOnTheServerAndInTheSavedAccount() {
        Activity main = AppHost.login("demo", "123456");
        Activity screen = open(main);
        commit(screen, "123456", "abcdef", "abcdef");
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("abcdef", SharedPreferencesUtil.getPassword());
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().toString(),
                SharedPreferencesUtil.getAccountSetInfo().contains("demo/abcdef/11")
                        && !SharedPreferencesUtil.getAccountSetInfo().contains("demo/123456/11"));

        // the server now holds the new password: the old one no longer passes
        screen = open(main);
        commit(screen, "123456", "zzzzzz", "zzzzzz");
        assertEquals(screen.getString(R.string.setting_title_gesture_err), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void inputIsCheckedBeforeSending() {
        Activity screen = open(AppHost.login("demo", "123456"));
        commit(screen, "123456", "", "");
        assertEquals(screen.getString(R.string.register_null_hint), ShadowToast.getTextOfLatestToast());
        commit(screen, "123456", "123456", "123456");
        assertEquals(screen.getString(R.string.change_password_password_same), ShadowToast.getTextOfLatestToast());
        commit(screen, "123456", "abcdef", "abcdeg");
        assertEquals(screen.getString(R.string.register_not_equal_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void anAccountSavedWithoutItsPasswordStaysSoAfterAChange() {
        Activity first = AppHost.launch();
        first.startActivity(new Intent(first, WpLoginActivity.class));
        first.finish();
        Activity login = AppHost.run(1000);
        AppHost.tap(login.findViewById(R.id.sbtn_remember_pwd));
        ((EditText) login.findViewById(R.id.et_name)).setText("mail@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        Activity main = AppHost.run(8000);
        main.findViewById(R.id.rl_change_pwd).performClick();
        Activity screen = AppHost.run(1000);
        assertTrue(screen.getClass().getName(), screen instanceof MaChangePasswordActivity);
        commit(screen, "111111", "abcdef", "abcdef");
        assertTrue(screen.isFinishing());
        assertEquals("abcdef", SharedPreferencesUtil.getPassword());
        assertEquals("[mail@example.com//11]", SharedPreferencesUtil.getAccountSetInfo().toString());
    }
}
