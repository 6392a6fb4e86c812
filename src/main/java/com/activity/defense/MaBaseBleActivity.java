package com.activity.defense;

import android.widget.TextView;

import com.caltenex.ble.conn.CRPBleConnection;
import com.util.WristbandUtil;

/**
 * Base of the wristband screens: the connection to the band the health page opened.
 */
public class MaBaseBleActivity extends MaBaseActivity {
    /**
     * null when no band is connected
     */
    protected CRPBleConnection m_bleConnection;

    @Override
    protected void onResume() {
        // Taken again each time, as the band may have connected or dropped meanwhile
        m_bleConnection = WristbandUtil.getCRPBleConnection();
        super.onResume();
    }

    /**
     * Sets a text from any thread (the band's callbacks come on their own thread)
     */
    protected void updateTextView(final TextView textView, final String strText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(strText);
            }
        });
    }
}
