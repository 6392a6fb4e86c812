package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaForgetEmailActivityTest {
    /** The code the server "mailed" (the stand-in keeps it by account). */
    private static String mailedCode(String strAccount) throws Exception {
        Class<?> cls = Class.forName("com.seldeto.api.NcServer");
        Method getInstance = cls.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Field field = cls.getDeclaredField("m_mapSecurityCode");
        field.setAccessible(true);
        return (String) ((Map<?, ?>) field.get(getInstance.invoke(null))).get(strAccount);
    }

    private static void type(Activity screen, int s32Id, String strText) {
        ((EditText) screen.findViewById(s32Id)).setText(strText);
    }

    @Test
    public void mailedCodeSetsANewPasswordToLogInWith() throws Exception {
        AppHost.launch().findViewById(R.id.tv_forget).performClick();
        Activity screen = AppHost.run(300);
        assertTrue(screen.getClass().getName(), screen instanceof MaForgetEmailActivity);

        type(screen, R.id.et_email, "mail@example.com");
        screen.findViewById(R.id.btn_get_captcha).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.forget_email_get_code), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.findViewById(R.id.btn_get_captcha).isEnabled());

        // a wrong code is refused and cleared
        type(screen, R.id.et_captcha, "x");
        type(screen, R.id.et_password, "333333");
        screen.findViewById(R.id.btn_commit).performClick();
        AppHost.run(500);
        assertEquals(DeviceUtil.getCmdResultString("01"), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_captcha)).getText().toString());

        type(screen, R.id.et_captcha, mailedCode("mail@example.com"));
        screen.findViewById(R.id.btn_commit).performClick();
        assertTrue(AppHost.run(500) instanceof MaLoginActivity);
        assertEquals(screen.getString(R.string.forget_relogin_tips), ShadowToast.getTextOfLatestToast());

        // the next start offers the account with its new password, which the server takes
        Activity login = AppHost.launch();
        assertEquals("mail@example.com", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("333333", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        Activity top = AppHost.run(8000);
        assertTrue(top.getClass().getName(), !(top instanceof MaLoginActivity));
    }

    @Test
    public void codeIsAskedOnlyForAnEmailAddress() {
        AppHost.launch().findViewById(R.id.tv_forget).performClick();
        Activity screen = AppHost.run(300);
        screen.findViewById(R.id.btn_get_captcha).performClick();
        assertEquals(screen.getString(R.string.register_number_is_null), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_email, "demo");
        screen.findViewById(R.id.btn_get_captcha).performClick();
        assertEquals(screen.getString(R.string.register_email_format_error), ShadowToast.getTextOfLatestToast());
        AppHost.run(1000);
        assertTrue(screen.findViewById(R.id.btn_get_captcha).isEnabled());
    }

    @Test
    public void unknownCustomerIdGetsNoCode() throws Exception {
        SharedPreferencesUtil.saveLoginCustomId(12);
        AppHost.launch().findViewById(R.id.tv_forget).performClick();
        Activity screen = AppHost.run(300);
        type(screen, R.id.et_email, "mail@example.com");
        screen.findViewById(R.id.btn_get_captcha).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.register_custom_id_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_get_captcha).isEnabled());
        assertEquals(null, mailedCode("mail@example.com"));
    }
}
