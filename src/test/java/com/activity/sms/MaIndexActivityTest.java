package com.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.AppHost;
import com.sdspyalarmv2.R;
import com.service.SmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their measured widths
public class MaIndexActivityTest {

    /** Adds a panel from the SMS list, which opens again and returns. */
    private static Activity addPanel(String strName, String strTel) {
        AppHost.launch().findViewById(R.id.tv_sms).performClick();
        Activity index = AppHost.run(300);
        assertTrue(index.getClass().getName(), index instanceof MaIndexActivity);
        index.findViewById(R.id.btn_add).performClick();
        Activity add = AppHost.run(300);
        ((EditText) add.findViewById(R.id.edt_name)).setText(strName);
        ((EditText) add.findViewById(R.id.edt_psw)).setText("1234");
        ((EditText) add.findViewById(R.id.edt_tel)).setText(strTel);
        add.findViewById(R.id.btn_add).performClick();
        assertTrue(AppHost.run(300) == index);

        // the list reads the stored panels when it opens
        index.findViewById(R.id.btn_back).performClick();
        AppHost.run(300).findViewById(R.id.tv_sms).performClick();
        return AppHost.run(300);
    }

    @Test
    public void addedPanelIsArmedBySmsAndLogged() {
        Activity index = addPanel("Home", "5550123");
        ListView lv = index.findViewById(R.id.lv_index);
        // the stored list outlives a test: the new panel is the last row
        int s32Row = lv.getAdapter().getCount() - 1;
        lv.performItemClick(null, s32Row, s32Row);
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

        // a switch page's labels stand whole below their icons
        ((ViewPager) ((ViewGroup) send.findViewById(R.id.layout_content)).getChildAt(0)).setCurrentItem(1);
        AppHost.run(300);
        TextView tvSwitch = ((GridView) send.findViewById(R.id.gv_switch)).getChildAt(0).findViewById(R.id.tv_name);
        assertTrue(tvSwitch.getText().toString().startsWith(send.getString(R.string.send_switch_on)));
        assertEquals(1, tvSwitch.getLineCount());

        // the log screen (edit list, last row) shows the command sent
        Activity edit = AppHost.tap(send.findViewById(R.id.btn_edit));
        ListView lvEdit = edit.findViewById(R.id.lv_edit);
        lvEdit.performItemClick(null, 8, 8);
        Activity log = AppHost.run(300);
        assertTrue(log.getClass().getName(), log instanceof MaLogActivity);
        assertTrue(AppHost.texts(log).toString(), AppHost.texts(log).contains("ARM"));
    }

    @Test
    public void smsFromAStoredNumberIsShownAndLoggedOthersAreNot() {
        Activity index = addPanel("Villa", "13800138000");
        // the service the list started runs
        assertNotNull(AppHost.service(SmsService.class));
        // the sender carries a country prefix: its last 11 digits are the stored number
        receiveSms("+8613800138000", "Armed");
        assertEquals("Armed", ShadowToast.getTextOfLatestToast());
        receiveSms("+8613900139000", "Other");
        assertEquals("Armed", ShadowToast.getTextOfLatestToast());

        ((ListView) index.findViewById(R.id.lv_index)).performItemClick(null, 0, 0);
        AppHost.tap(AppHost.run(300).findViewById(R.id.btn_edit));
        ((ListView) AppHost.top().findViewById(R.id.lv_edit)).performItemClick(null, 8, 8);
        List<String> listText = AppHost.texts(AppHost.run(300));
        assertTrue(listText.toString(), listText.contains("Armed"));
        assertFalse(listText.toString(), listText.contains("Other"));
    }

    /** The phone receives an SMS (a GSM SMS-DELIVER PDU, text in UCS-2). */
    private static void receiveSms(String strFrom, String strText) {
        StringBuilder pdu = new StringBuilder("00" + "04");
        String strDigits = strFrom.replace("+", "");
        pdu.append(String.format("%02X", strDigits.length())).append(strFrom.startsWith("+") ? "91" : "81");
        String strPadded = strDigits.length() % 2 == 0 ? strDigits : strDigits + "F";
        for (int i = 0; i < strPadded.length(); i += 2) {
            pdu.append(strPadded.charAt(i + 1)).append(strPadded.charAt(i));
        }
        pdu.append("00" + "08" + "62101121000000");
        byte[] abText = strText.getBytes(StandardCharsets.UTF_16BE);
        pdu.append(String.format("%02X", abText.length));
        for (byte b : abText) {
            pdu.append(String.format("%02X", b));
        }
        byte[] abPdu = new byte[pdu.length() / 2];
        for (int i = 0; i < abPdu.length; i++) {
            abPdu[i] = (byte) Integer.parseInt(pdu.substring(i * 2, i * 2 + 2), 16);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{abPdu});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppHost.run(200);
    }
}
