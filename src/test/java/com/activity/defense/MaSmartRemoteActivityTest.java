package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.AppHost;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteActivityTest {
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText et = editText(((ViewGroup) view).getChildAt(i));
            if (et != null) {
                return et;
            }
        }
        return null;
    }

    /** From the app's start to the IR remote's screen, its devices listed. */
    private static Activity openIrRemote() {
        final Activity remote = MaSmartGatewayActivityTest.openDevice("friend", "654321", "100700000700001");
        assertTrue(remote.getClass().getName(), remote instanceof MaSmartRemoteActivity);
        // the IR remote endpoint comes with the host's endpoint list
        AppHost.runUntil(() -> {
            remote.findViewById(R.id.ibtn_remote).performClick();
            AppHost.run(100);
            return AppHost.top() instanceof MaSmartRemoteSubRemoteActivity;
        });
        Activity screen = AppHost.runUntil(MaSmartGatewayActivityTest.shows(AppHost.top(), "Living TV"));
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartRemoteSubRemoteActivity);
        return screen;
    }

    @Test
    public void opensTheIrRemoteAndAddsAnIrDevice() {
        Activity screen = openIrRemote();
        List<String> listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Living TV"));
        // the last cell adds: pick a kind of appliance, name it, and the list is fetched again
        GridView gv = (GridView) screen.findViewById(R.id.gv_dev);
        gv.performItemClick(null, gv.getCount() - 1, 0);
        ListView lvKind = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
        lvKind.performItemClick(null, 0, 0);
        AlertDialog dlgName = ShadowAlertDialog.getLatestAlertDialog();
        editText(dlgName.getWindow().getDecorView()).setText("Bedroom AC");
        dlgName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(screen, "Bedroom AC"));
        assertEquals(screen.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
        listText = AppHost.texts(screen);
        assertTrue(listText.toString(), listText.contains("Living TV") && listText.contains("Bedroom AC"));
    }

    @Test
    public void addsAnIrDeviceAfterAnotherWasOpenedAndLeft() {
        Activity screen = openIrRemote();
        // the learned device opens with its keys, then back on the list
        GridView gv = (GridView) screen.findViewById(R.id.gv_dev);
        gv.performItemClick(null, 0, 0);
        final Activity info = AppHost.run(100);
        assertTrue(info.getClass().getName(), info instanceof MaSmartRemoteSubRemoteInfoActivity);
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(info, "Power"));
        info.finish();
        assertEquals(screen, AppHost.run(300));
        // a device added there is listed: the list's answer reaches this page
        gv.performItemClick(null, gv.getCount() - 1, 0);
        ListView lvKind = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
        lvKind.performItemClick(null, 0, 0);
        AlertDialog dlgName = ShadowAlertDialog.getLatestAlertDialog();
        editText(dlgName.getWindow().getDecorView()).setText("Bedroom AC");
        dlgName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(MaSmartGatewayActivityTest.shows(screen, "Bedroom AC"));
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("Bedroom AC"));
    }

    @Test
    public void addsASwitchRuleAfterItsChoicesAreMade() {
        final Activity remote = MaSmartGatewayActivityTest.openDevice("friend", "654321", "100700000700001");
        Activity screen = AppHost.runUntil(() -> {
            remote.findViewById(R.id.ibtn_switch).performClick();
            AppHost.run(100);
            return AppHost.top() != remote;
        });
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartRemoteSubSwitchActivity);
        screen.findViewById(R.id.btn_rule).performClick();
        screen = AppHost.run(100);
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartRemoteSubSwitchRuleActivity);
        // no rule yet: the only row adds one
        final ListView lv = (ListView) screen.findViewById(R.id.lv_rules);
        AppHost.runUntil(() -> lv.getCount() > 0);
        assertEquals(1, lv.getCount());
        lv.performItemClick(null, 0, 0);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // without a chosen switch nothing is sent
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请选择开关", ShadowToast.getTextOfLatestToast());
        ((Spinner) dlg.findViewById(R.id.spinner_switch)).setSelection(1);
        ((Spinner) dlg.findViewById(R.id.spinner_switch_ctrl)).setSelection(2);
        ((EditText) dlg.findViewById(R.id.et_delay)).setText("5");
        AppHost.run(100);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> lv.getCount() == 2);
        // the host keeps the rule and lists it again: switch on after 5 s
        assertEquals(2, lv.getCount());
        assertEquals("[规则, 1, 开关1, 开, 5]", AppHost.texts(screen).toString());
    }

    @Test
    public void addsAKeyRuleUnderItsKeysName() {
        Activity screen = openIrRemote();
        screen.findViewById(R.id.btn_rule).performClick();
        screen = AppHost.run(100);
        assertTrue(screen.getClass().getName(), screen instanceof MaSmartRemoteSubRemoteKeyRuleActivity);
        final ListView lv = (ListView) screen.findViewById(R.id.lv_rules);
        AppHost.runUntil(() -> lv.getCount() == 1);
        // the add row shows its icon only
        assertEquals("[规则]", AppHost.texts(screen).toString());
        lv.performItemClick(null, 0, 0);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // choosing the remote fetches its learned keys: "Power" is the first, its key code 1
        ((Spinner) dlg.findViewById(R.id.spinner_remote)).setSelection(1);
        final Spinner spKey = (Spinner) dlg.findViewById(R.id.spinner_remote_key);
        AppHost.runUntil(() -> spKey.getCount() == 2);
        spKey.setSelection(1);
        ((EditText) dlg.findViewById(R.id.et_delay)).setText("3");
        AppHost.run(100);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> lv.getCount() == 2);
        // the host keeps the rule and lists it again under the chosen key's name: its index, type,
        // remote, key and delay, and nothing more
        assertEquals("[规则, 1, 学习型, Living TV, Power, 3]", AppHost.texts(screen).toString());
    }
}
