package com.activity.defense;

import static org.junit.Assert.assertTrue;

import com.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaSplashActivityTest {
    @Test
    public void launcherReachesLoginScreen() {
        assertTrue(AppHost.launch() instanceof MaLoginActivity);
    }
}
