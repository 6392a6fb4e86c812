package com;

/** The tests' hold on the stand-ins' state (stubs/): the server and devices are shared by every test. */
public final class StandIns {
    private StandIns() {
    }

    /** The server and devices start again from the data file (a test that changes them calls this). */
    public static void resetServer() {
        try {
            java.lang.reflect.Method reset = Class.forName("com.seldeto.api.NcServer").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host plays every media file the app opens (the scanner's beep) as a short clip. */
    public static void playableMedia() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }
}
