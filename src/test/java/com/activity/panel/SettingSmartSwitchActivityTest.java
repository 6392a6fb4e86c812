package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingSmartSwitchActivityTest {
    private static Activity openSwitches(Activity panel) {
        panel.findViewById(R.id.btn_switch).performClick();
        return AppHost.run(2000);
    }

    private static SlipButton socket(Activity switches, int s32Pos) {
        ListView lv = (ListView) switches.findViewById(R.id.lv_list);
        return (SlipButton) lv.getChildAt(s32Pos).findViewById(R.id.sbtn_switch);
    }

    private static void tap(View view) {
        long s64Now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void switchesASocketOnThePanel() {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        Activity switches = openSwitches(panel);
        assertTrue(switches.getClass().getName(), switches instanceof SettingSmartSwitchActivity);
        List<String> listText = AppHost.texts(switches);
        assertTrue(listText.toString(), listText.contains("Porch light") && listText.contains("Heater"));
        boolean bIsOn = socket(switches, 0).isSelect();
        tap(socket(switches, 0));
        AppHost.run(1000);
        assertEquals(switches.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());

        // the sockets read again from the panel
        switches.finish();
        switches = openSwitches(AppHost.run(500));
        assertEquals(!bIsOn, socket(switches, 0).isSelect());
    }

    @Test
    public void aSecondSwitchWhileOneIsPendingIsRefused() {
        Activity switches = openSwitches(AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel"));
        boolean bIsOn0 = socket(switches, 0).isSelect();
        boolean bIsOn1 = socket(switches, 1).isSelect();
        tap(socket(switches, 1));
        tap(socket(switches, 0));
        assertEquals(switches.getString(R.string.all_ctrl_retry_later), ShadowToast.getTextOfLatestToast());
        AppHost.run(1000);

        // only the first socket tapped changed on the panel
        switches.finish();
        switches = openSwitches(AppHost.run(500));
        assertEquals(!bIsOn1, socket(switches, 1).isSelect());
        assertEquals(bIsOn0, socket(switches, 0).isSelect());
    }

    /** The panel's sockets as the stand-in keeps them (Host/SwitchInfoList rows). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> panelSockets() throws Exception {
        Class<?> cls = Class.forName("com.seldeto.api.NcServer");
        Method getInstance = cls.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Method group = cls.getDeclaredMethod("group", String.class, String.class, boolean.class);
        group.setAccessible(true);
        Map<String, Object> g = (Map<String, Object>) group.invoke(getInstance.invoke(null), "100100000100001", "Host/SwitchInfoList", false);
        return (List<Map<String, Object>>) g.get("Ln");
    }

    @Test
    public void aSocketAfterOneWithoutStatusSwitchesItself() throws Exception {
        Activity panel = AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel");
        // the first socket reports no Status: only the second one is shown
        panelSockets().get(0).remove("Status");
        Activity switches = openSwitches(panel);
        List<String> listText = AppHost.texts(switches);
        assertTrue(listText.toString(), !listText.contains("Porch light") && listText.contains("Heater"));
        tap(socket(switches, 0));
        AppHost.run(1000);
        assertEquals(switches.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        // the Heater (on) is switched off; the first socket is left as it was
        assertEquals("TYP,NONE|0", panelSockets().get(1).get("Status"));
        assertTrue(!panelSockets().get(0).containsKey("Status"));
    }

    @Test
    public void aSocketTakesANameLongerThanItsOldOne() {
        Activity switches = openSwitches(AppHost.openDevice(AppHost.login("demo", "123456"), "Alarm panel"));
        Activity socket = PanelSettingHost.edit(PanelSettingHost.open(switches, "Heater"), "Heater", "Boiler room");
        socket.findViewById(R.id.btn_right).performClick();
        PanelSettingHost.awaitToast("Operation succeeded");

        // the sockets read again from the panel
        AppHost.top().finish();
        switches = openSwitches(AppHost.run(500));
        assertTrue(AppHost.texts(switches).toString(), AppHost.texts(switches).contains("Boiler room"));
    }
}
