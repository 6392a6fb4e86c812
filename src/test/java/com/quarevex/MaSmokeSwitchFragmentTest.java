package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.AppHost;
import com.activity.defense.MaFishEyeExActivity;
import com.sdspyalarmv2.R;
import com.tech.custom.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaSmokeSwitchFragmentTest {
    @Test
    public void findsTheSmokeSwitchAndSwitchesItOnAfterHoldAndTwoConfirmations() {
        // the fish-eye camera's page of its smoke-detector switch
        Activity main = AppHost.login("friend", "654321");
        ListView lv = (ListView) main.findViewById(R.id.lv_area_dev);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("1003-000009-00001".equals(((TreeNode) lv.getAdapter().getItem(i)).getName())) {
                lv.performItemClick(null, i, i);
            }
        }
        Activity screen = AppHost.run(3000);
        assertTrue(screen.getClass().getName(), screen instanceof MaFishEyeExActivity);
        screen.findViewById(R.id.btn_smoke_switch).performClick();
        AppHost.run(1000);
        assertEquals(screen.getString(R.string.setting_smoke_switch_get), ShadowToast.getTextOfLatestToast());
        // held for the countdown, then confirmed twice
        long lNow = SystemClock.uptimeMillis();
        screen.findViewById(R.id.ll_ctrl).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.run(1500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        // the device switched its smoke switch (DevNo 3) on
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    }
}
