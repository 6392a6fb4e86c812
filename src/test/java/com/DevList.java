package com;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.sdspyalarmv2.R;
import com.tech.custom.TreeNode;

/** Opens a device from the main screen's area list, as a user taps its row. */
public class DevList {
    private static long s_lLastOpen;

    public static Activity open(Activity main, String strAlias) {
        // the list takes one tap a second (wall clock): a user opening a device again waits that long
        long lWait = s_lLastOpen + 1100 - System.currentTimeMillis();
        if (lWait > 0) {
            try {
                Thread.sleep(lWait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        s_lLastOpen = System.currentTimeMillis();
        ListView lv = (ListView) main.findViewById(R.id.lv_area_dev);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TreeNode node = (TreeNode) lv.getAdapter().getItem(i);
            String strHave = node.getHmData() == null ? "" : String.valueOf(node.getHmData().get("DevAlias"));
            if (strHave.equals(strAlias) || strHave.endsWith("|" + strAlias)) {
                lv.performItemClick(null, i, i);
                return AppHost.run(3000);
            }
        }
        throw new AssertionError("no device " + strAlias + " in " + AppHost.texts(main));
    }

    /** Pulls the main screen's list down: the app fetches the areas and devices again. */
    public static Activity refresh(Activity main) {
        try {
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(main.findViewById(R.id.srl_area_dev))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return AppHost.run(3000);
    }
}
