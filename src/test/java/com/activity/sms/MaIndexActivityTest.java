package com.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaIndexActivityTest {

    @Test
    public void addedPanelIsArmedBySmsAndLogged() {
        AppHost.launch().findViewById(R.id.tv_sms).performClick();
        Activity index = AppHost.run(300);
        assertTrue(index.getClass().getName(), index instanceof MaIndexActivity);
        index.findViewById(R.id.btn_add).performClick();
        Activity add = AppHost.run(300);
        ((EditText) add.findViewById(R.id.edt_name)).setText("Home");
        ((EditText) add.findViewById(R.id.edt_psw)).setText("1234");
        ((EditText) add.findViewById(R.id.edt_tel)).setText("5550123");
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(AppHost.run(300) == index);

        // the list reads the stored panels when it opens
        index.findViewById(R.id.btn_back).performClick();
        AppHost.run(300).findViewById(R.id.tv_sms).performClick();
        index = AppHost.run(300);
        ListView lv = index.findViewById(R.id.lv_index);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        Activity send = AppHost.run(300);
        assertTrue(send.getClass().getName(), send instanceof MaSendActivity);
        GridView gv = send.findViewById(R.id.gv_alarm);
        // sending stays blocked until the switch is on
        gv.performItemClick(null, 0, 0);
        assertEquals(send.getString(R.string.send_open_switch), ShadowToast.getTextOfLatestToast());
        long lNow = SystemClock.uptimeMillis();
        send.findViewById(R.id.sbtn_enable).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.findViewById(R.id.sbtn_enable).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 1, 1, 0));
        gv.performItemClick(null, 0, 0);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550123", sms.getDataString());
        assertEquals("#1234\nARM", sms.getStringExtra("sms_body"));

        // the log screen (edit list, last row) shows the command sent
        send.findViewById(R.id.btn_edit).performClick();
        Activity edit = AppHost.run(300);
        ListView lvEdit = edit.findViewById(R.id.lv_edit);
        lvEdit.performItemClick(null, 8, 8);
        Activity log = AppHost.run(300);
        assertTrue(log.getClass().getName(), log instanceof MaLogActivity);
        assertTrue(AppHost.texts(log).toString(), AppHost.texts(log).contains("ARM"));
    }
}
