package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.AppHost;
import com.StandIns;
import com.sdspyalarmv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaPromptAddDevActivityTest {
    @Test
    public void accountWithoutDevicesIsOfferedTheScanner() {
        StandIns.playableMedia();
        Activity screen = AppHost.login("mail@example.com", "111111");
        assertTrue(screen.getClass().getName(), screen instanceof MaPromptAddDevActivity);

        screen.findViewById(R.id.btn_add_dev).performClick();
        Activity scanner = AppHost.run(1000);
        assertTrue(scanner.getClass().getName(), scanner instanceof MaCaptureActivity);
        assertEquals(1, scanner.getIntent().getIntExtra("ACTIVITY_CLASS", 0));
        assertTrue(screen.isFinishing());
    }
}
