package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaLoginActivityTest {
    private static void assertListsDevices(Activity screen) {
        assertTrue(screen.getClass().getName(), screen instanceof MaMainActivity);
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Alarm panel"));
        assertTrue(listText.toString(), listText.contains("Door camera"));
        // the first screen after the login shows no back arrow
        assertEquals(null, screen.findViewById(R.id.ib_left));
    }

    @Test
    public void loginListsTheAccountsDevicesAndLogsInAutomaticallyNextTime() {
        assertListsDevices(AppHost.login("demo", "123456"));
        // a new start goes from the splash straight to the stored lists
        assertListsDevices(AppHost.launch());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Activity screen = AppHost.login("demo", "wrong");
        assertTrue(screen.getClass().getName(), screen instanceof MaLoginActivity);
        assertEquals(DeviceUtil.getCmdResultString("01"), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity screen, int s32Id) {
        return ((TextView) screen.findViewById(s32Id)).getText().toString();
    }

    private static void touchLogo(Activity screen, int s32Action) {
        AppHost.touch(screen.findViewById(R.id.iv_logo), s32Action);
    }

    private static Dialog holdLogo(Activity screen, long lMs) {
        touchLogo(screen, MotionEvent.ACTION_DOWN);
        AppHost.run(lMs);
        return ShadowDialog.getLatestDialog();
    }

    private static Activity pressLogin(Activity screen) {
        screen.findViewById(R.id.btn_login).performClick();
        return AppHost.run(8000);
    }

    @Test
    public void holdingTheLogoSetsTheLoginServerAndCustomerIdTheLoginUses() {
        Activity screen = AppHost.launch();
        // a press let go before 5 s opens nothing
        assertTrue(holdLogo(screen, 4000) == null);
        touchLogo(screen, MotionEvent.ACTION_UP);
        assertTrue(holdLogo(screen, 2000) == null);
        touchLogo(screen, MotionEvent.ACTION_UP);

        Dialog dialog = holdLogo(screen, 5100);
        EditText etIp = dialog.findViewById(R.id.et_ip);
        EditText etCode = dialog.findViewById(R.id.et_code);
        assertEquals("127.0.0.1", etIp.getText().toString());
        assertEquals("11", etCode.getText().toString());
        etIp.setText("localhost");
        etCode.setText("12");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.all_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        // the typed server knows no customer 12: no login
        ((EditText) screen.findViewById(R.id.et_name)).setText("demo");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("123456");
        assertTrue(pressLogin(screen) == screen);
        assertEquals(screen.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        // the dialog shows what was saved; "init" puts back the built-in server and id 11
        dialog = holdLogo(screen, 5100);
        etIp = dialog.findViewById(R.id.et_ip);
        etCode = dialog.findViewById(R.id.et_code);
        assertEquals("localhost", etIp.getText().toString());
        assertEquals("12", etCode.getText().toString());
        dialog.findViewById(R.id.btn_init).performClick();
        assertEquals("127.0.0.1", etIp.getText().toString());
        assertEquals("11", etCode.getText().toString());
        dialog.findViewById(R.id.btn_save).performClick();

        assertListsDevices(pressLogin(screen));
        assertEquals(11, SharedPreferencesUtil.getLoginCustomId());
    }

    @Test
    public void savingTheServerWithoutACustomerIdIsRefusedAndStoresNothing() {
        Activity screen = AppHost.launch();
        Dialog dialog = holdLogo(screen, 5100);
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("localhost");
        ((EditText) dialog.findViewById(R.id.et_code)).setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();

        // the dialog opened again still shows the built-in server and id 11
        dialog = holdLogo(screen, 5100);
        assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.et_ip)).getText().toString());
        assertEquals("11", ((EditText) dialog.findViewById(R.id.et_code)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedAccountIsPickedFromTheDropDownAndForgotten() {
        AppHost.login("demo", "123456");
        Activity main = AppHost.top();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);

        MaLoginActivity screen = (MaLoginActivity) AppHost.launch();
        ((EditText) screen.findViewById(R.id.et_name)).setText("");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("");
        AppHost.tap(screen.findViewById(R.id.iv_spinner));
        ListView lvAccount = screen.m_popupAccount.getContentView().findViewById(R.id.lv_account);
        assertEquals(1, lvAccount.getCount());
        View item = lvAccount.getChildAt(0);
        assertEquals("demo", ((TextView) item.findViewById(R.id.tv_account)).getText().toString());
        // the row hides the password field below it: the drop-down is drawn opaque
        View vDropDown = lvAccount.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(vDropDown.getWidth(), vDropDown.getHeight(), Bitmap.Config.ARGB_8888);
        vDropDown.draw(new Canvas(bitmap));
        assertEquals(0xFF, Color.alpha(bitmap.getPixel(vDropDown.getWidth() / 2, vDropDown.getHeight() / 2)));
        AppHost.tap(item.findViewById(R.id.tv_account));
        assertEquals("demo", text(screen, R.id.et_name));
        assertEquals("123456", text(screen, R.id.et_pwd));
        assertTrue(!screen.m_popupAccount.isShowing());

        // deleting the entry empties the fields and the stored list
        AppHost.tap(screen.findViewById(R.id.iv_spinner));
        lvAccount = screen.m_popupAccount.getContentView().findViewById(R.id.lv_account);
        AppHost.tap(lvAccount.getChildAt(0).findViewById(R.id.ibtn_delete));
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, lvAccount.getAdapter().getCount());
        assertEquals("", text(screen, R.id.et_name));
        assertEquals("", text(screen, R.id.et_pwd));
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().isEmpty());
        assertEquals("", SharedPreferencesUtil.getAccount());
    }
}
