package com.quarevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.AppHost;
import com.activity.defense.MaBloodPressureTestActivity;
import com.activity.defense.MaWristbandDataStatisticsActivity;
import com.activity.panel.PanelSettingHost;
import com.sdspyalarmv2.R;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaHealthFragmentTest {
    @Test
    public void bloodPressureReadingGoesToTheServerAndShowsInTheStatistics() {
        // Bluetooth on and a wristband bound before
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedPreferencesUtil.saveWristbandMac("C1:00:00:00:00:01");
        Activity main = AppHost.login("demo", "123456");
        // the health tab (hidden by the app) connects the wristband
        main.findViewById(R.id.rb_health).performClick();
        AppHost.run(1000);
        main.findViewById(R.id.tv_blood_pressure).performClick();
        Activity test = AppHost.run(1000);
        assertTrue(test.getClass().getName(), test instanceof MaBloodPressureTestActivity);
        test.findViewById(R.id.btn_start_measurement).performClick();
        TextView tvSbp = test.findViewById(R.id.tv_systolic_blood_pressure);
        // the wristband's reading, then its upload
        AppHost.runUntil(() -> "120".equals(tvSbp.getText().toString()));
        AppHost.run(2000);

        PanelSettingHost.back();
        main.findViewById(R.id.tv_statistics).performClick();
        Activity statistics = AppHost.run(1000);
        assertTrue(statistics.getClass().getName(), statistics instanceof MaWristbandDataStatisticsActivity);
        AppHost.runUntil(() -> PanelSettingHost.rows(statistics).contains("120/80"));
        assertTrue(PanelSettingHost.rows(statistics).toString(), PanelSettingHost.rows(statistics).contains("120/80"));
    }
}
