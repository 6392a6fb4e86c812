package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaAboutActivityTest {
    @Test
    public void aboutShowsTheP2pTypeAndTheHiddenPushInfo() {
        Activity main = AppHost.login("demo", "123456");
        main.findViewById(R.id.rb_setting).performClick();
        AppHost.run(300);
        Activity screen = AppHost.tap(main.findViewById(R.id.rl_about));
        assertTrue(screen.getClass().getName(), screen instanceof MaAboutActivity);
        // the account has no P2P server (empty P2p Addr), so no NAT type is shown
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("P2P status"));

        AppHost.touch(screen.findViewById(R.id.iv_logo), MotionEvent.ACTION_DOWN);
        AppHost.run(30100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_push_info).performClick();
        assertTrue(!dialog.isShowing());
        String strMessage = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(strMessage, strMessage.endsWith("Pem = 3"));
    }
}
