package com;

/** The tests' hold on the stand-ins' state (stubs/): the server and devices are shared by every test. */
public final class StandIns {
    private StandIns() {
    }

    /** The server and devices start again from the data file (AppHost does it for each test). */
    public static void resetServer() {
        call("com.seldeto.api.NcServer", "reset", new Class<?>[0]);
    }

    /** Waits until the server and devices have answered every request sent so far. */
    public static void awaitIdle() {
        call("com.seldeto.api.NcHandle", "awaitIdle", new Class<?>[]{long.class}, 2000L);
    }

    /** Runs the step while the stand-ins' replies wait (a phone's network is slower than a screen change). */
    public static void holdReplies(Runnable step) {
        Object gate;
        try {
            java.lang.reflect.Field field = Class.forName("com.seldeto.api.NcHandle").getDeclaredField("s_gate");
            field.setAccessible(true);
            gate = field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (gate) {
            step.run();
        }
    }

    private static void call(String strClass, String strMethod, Class<?>[] arrayType, Object... arrayArg) {
        try {
            java.lang.reflect.Method method = Class.forName(strClass).getDeclaredMethod(strMethod, arrayType);
            method.setAccessible(true);
            method.invoke(null, arrayArg);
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
