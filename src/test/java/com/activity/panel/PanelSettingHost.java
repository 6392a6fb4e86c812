package com.activity.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaEditParaActivity;
import com.sdspyalarmv2.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.List;

/** The user's steps the panel settings tests share: open a panel's settings, click rows, edit. */
public final class PanelSettingHost {
    private PanelSettingHost() {
    }

    /** Logs in, opens the panel named in the device list and presses its settings button. */
    public static Activity openSettings(String strPanel) {
        Activity main = settle(AppHost.login("demo", "123456"));
        clickRow((AdapterView<?>) main.findViewById(R.id.lv_area_dev), strPanel);
        Activity ctrl = AppHost.run(2000);
        ctrl.findViewById(R.id.iv_setting).performClick();
        return settle(AppHost.run(1000));
    }

    /**
     * Logs in, taps the panel named in the device list and its settings button, as a user does;
     * returns the settings menu.
     */
    public static Activity openSettings(String strAccount, String strPanel, String strPassword) {
        return openSettings(settle(AppHost.login(strAccount, strPassword)), strPanel);
    }

    /** Opens the panel from the main screen's device list and taps its settings button. */
    public static Activity openSettings(Activity main, String strPanel) {
        AppHost.tap(AppHost.openDevice(main, strPanel).findViewById(R.id.iv_setting));
        return settle(AppHost.run(1000));
    }

    /** Taps the row of the screen's list that shows the text; returns the screen on top. */
    public static Activity tap(Activity screen, String strRow) {
        tapRow(findList(screen.getWindow().getDecorView()), strRow);
        return settle(AppHost.run(1500));
    }

    /** Taps the list row on the screen that shows the text, scrolled into sight. */
    public static void tapRow(AdapterView<?> lv, String strText) {
        AppHost.tap(rowView(lv, strText));
    }

    /** Holds a finger on the list row that shows the text until the long press fires. */
    public static void longPressRow(AdapterView<?> lv, String strText) {
        View row = rowView(lv, strText);
        AppHost.touch(row, MotionEvent.ACTION_DOWN);
        AppHost.run(1000);
        AppHost.touch(row, MotionEvent.ACTION_UP);
        AppHost.run(500);
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog on top. */
    public static void tapDialogButton(int s32Which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        AppHost.tap(dialog.getButton(s32Which));
    }

    /** The row view on the screen that shows the text (the list scrolls to it first). */
    public static View rowView(AdapterView<?> lv, String strText) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (hasText(lv.getAdapter().getView(i, null, lv), strText)) {
                if (i < lv.getFirstVisiblePosition() || i > lv.getLastVisiblePosition()) {
                    lv.setSelection(i);
                    AppHost.run(100);
                }
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + strText);
    }

    /** Clicks the first list row of the screen that shows the text; returns the screen on top. */
    public static Activity open(Activity screen, String strRow) {
        clickRow(findList(screen.getWindow().getDecorView()), strRow);
        return settle(AppHost.run(1500));
    }

    /** Lets the app run until the screen's list has rows (the device answers on other threads). */
    private static Activity settle(Activity screen) {
        AdapterView<?> lv = findList(screen.getWindow().getDecorView());
        for (int i = 0; i < 200 && lv != null && rowCount(lv) == 0; i++) {
            AppHost.run(100);
        }
        return AppHost.top();
    }

    private static int rowCount(AdapterView<?> lv) {
        Adapter adapter = lv.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Lets the app run until the condition holds (or a few seconds). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppHost.run(100);
        }
    }

    /** Lets the app run until the toast shows the text (or a few seconds), and checks it. */
    public static void awaitToast(String strText) {
        for (int i = 0; i < 400 && !strText.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppHost.run(100);
        }
        assertEquals(strText, ShadowToast.getTextOfLatestToast());
    }

    /** The texts of all rows of the screen's list, shown or scrolled away. */
    public static List<String> rows(Activity screen) {
        AdapterView<?> lv = findList(screen.getWindow().getDecorView());
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            collect(lv.getAdapter().getView(i, null, lv), list);
        }
        return list;
    }

    private static void collect(View view, List<String> list) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }

    /** Clicks the list row that shows the given text. */
    public static void clickRow(AdapterView<?> lv, String strText) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (hasText(row, strText)) {
                lv.performItemClick(row, i, lv.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + strText);
    }

    /**
     * Clicks a row that opens the one-parameter editor, types the value and saves; the editor's
     * answer goes back to the screen (AppHost hands it over). Returns the screen on top.
     */
    public static Activity edit(Activity screen, String strRow, String strValue) {
        open(screen, strRow);
        Activity editor = AppHost.top();
        assertTrue(editor.getClass().getName(), editor instanceof MaEditParaActivity);
        ((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
        editor.findViewById(R.id.btn_right).performClick();
        return AppHost.run(1500);
    }

    /** Leaves the screen on top (back key); returns the screen below. */
    public static Activity back() {
        AppHost.top().finish();
        return AppHost.run(500);
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> lv = findList(((ViewGroup) view).getChildAt(i));
                if (lv != null) {
                    return lv;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String strText) {
        if (view instanceof TextView && strText.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), strText)) {
                    return true;
                }
            }
        }
        return false;
    }
}
