package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.AppHost;
import com.activity.defense.MaLoginActivity;
import com.sdspyalarmv2.R;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WpRegisterEmailActivityTest {
    private static Activity register(String strEmail, String strPassword) {
        AppHost.launch().findViewById(R.id.tv_regist).performClick();
        Activity screen = AppHost.run(300);
        assertTrue(screen.getClass().getName(), screen instanceof WpRegisterEmailActivity);
        ((EditText) screen.findViewById(R.id.et_email)).setText(strEmail);
        ((EditText) screen.findViewById(R.id.et_password)).setText(strPassword);
        screen.findViewById(R.id.btn_register).performClick();
        AppHost.run(1000);
        return screen;
    }

    @Test
    public void newAccountByEmailLogsIn() {
        Activity screen = register("new@example.com", "222222");
        assertEquals(screen.getString(R.string.register_succeed), ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.run(300) instanceof MaLoginActivity);

        // the next start offers the new account, which the server takes
        Activity login = AppHost.launch();
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        Activity top = AppHost.run(8000);
        assertTrue(top.getClass().getName(), !(top instanceof MaLoginActivity));
    }

    @Test
    public void emailWithLongTopLevelDomainRegisters() {
        Activity screen = register("new@example.online", "222222");
        assertEquals(screen.getString(R.string.register_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existingAccountIsRefused() {
        Activity screen = register("mail@example.com", "222222");
        assertEquals(DeviceUtil.getCmdResultString("05"), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.top() == screen);
    }
}
