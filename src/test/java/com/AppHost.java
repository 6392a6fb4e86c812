package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaSplashActivity;
import com.sdspyalarmv2.R;
import com.seldeto.api.HttpStandIn;
import com.tech.custom.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the start: runs the app in Robolectric as a phone starts it (MaApplication
 * from the manifest, MaSplashActivity as the launcher), answers the permission request as a user
 * who allows it, lets the timers run, follows each screen the app starts and prints the screen it
 * ends on, with a PNG of it under target/. Start: mvn -q test -Dtest=AppHost (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    private static final List<ActivityController<? extends Activity>> s_listScreen = new ArrayList<>();
    private static ShadowActivity.PermissionsRequest s_lastRequest;
    private static Application s_app;
    private static long s_lLastOpen;
    /** The screen that started each screen for a result. */
    private static final Map<Activity, Activity> s_mapCaller = new HashMap<>();
    /** The last screen that finished (the one on top once the app has none). */
    private static Activity s_last;
    /** The services running, by class name; the start id of the last start command. */
    private static final Map<String, ServiceController<? extends Service>> s_mapService = new LinkedHashMap<>();
    private static int s_s32StartId;

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String strText : texts(screen)) {
            System.out.println("  " + strText);
        }
        System.out.println("Picture: " + savePng(screen, "target/start.png"));
    }

    /**
     * Starts the HTTP stand-in and the launcher, and follows the app for a few seconds. Each test
     * (a new application) meets the server and devices as the data file has them.
     */
    public static Activity launch() {
        // the services end with a new start, and with the test that started them
        for (ServiceController<? extends Service> service : s_mapService.values()) {
            try {
                service.destroy();
            } catch (IllegalArgumentException e) {
                // a receiver that went with the application of the test before
            }
        }
        s_mapService.clear();
        listRunningServices();
        if (s_app != RuntimeEnvironment.getApplication()) {
            s_app = RuntimeEnvironment.getApplication();
            StandIns.resetServer();
            s_listScreen.clear();
        }
        HttpStandIn.start(0);
        while (!s_listScreen.isEmpty()) {
            ActivityController<? extends Activity> screen = s_listScreen.remove(s_listScreen.size() - 1);
            pause(screen);
            screen.stop().destroy();
        }
        s_mapCaller.clear();
        // a phone's Wi-Fi scan lists no network rather than none at all
        shadowOf((WifiManager) s_app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        s_listScreen.add(Robolectric.buildActivity(MaSplashActivity.class).setup());
        return run(6000);
    }

    /** Starts the app and logs in from the login screen, as a user types and presses login. */
    public static Activity login(String strAccount, String strPassword) {
        Activity screen = launch();
        ((EditText) screen.findViewById(R.id.et_name)).setText(strAccount);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(strPassword);
        screen.findViewById(R.id.btn_login).performClick();
        return run(8000);
    }

    /** Lets the app run for the given milliseconds; returns the screen on top. */
    public static Activity run(long lMs) {
        Application app = RuntimeEnvironment.getApplication();
        for (long lTime = 0; lTime < lMs; lTime += 100) {
            try {
                Thread.sleep(5); // the app's own threads (TaskDispatcher, timers)
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StandIns.awaitIdle(); // the stand-ins answer on worker threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity top = top();
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != s_lastRequest) {
                s_lastRequest = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] as32Grant = new int[request.requestedPermissions.length];
                Arrays.fill(as32Grant, PackageManager.PERMISSION_GRANTED);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, as32Grant);
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult started;
                do {
                    started = shadowOf(top()).getNextStartedActivityForResult();
                } while (started.intent != intent);
                if (intent.getComponent() != null) {
                    start(intent, started.requestCode);
                }
            }
            for (int i = s_listScreen.size() - 1; i >= 0; i--) {
                if (s_listScreen.get(i).get().isFinishing()) {
                    finish(i);
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                stopService(intent.getComponent().getClassName());
            }
            for (String strClass : new ArrayList<>(s_mapService.keySet())) {
                if (shadowOf(s_mapService.get(strClass).get()).isStoppedBySelf()) {
                    stopService(strClass);
                }
            }
        }
        return top();
    }

    /**
     * Starts the service the intent names, as the phone does: a new one is created, then each
     * start hands it the intent as a start command. The phone lists it as running.
     */
    private static void startService(Intent intent) {
        String strClass = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = s_mapService.get(strClass);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(strClass).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            s_mapService.put(strClass, service);
            listRunningServices();
        }
        service.withIntent(intent).startCommand(0, ++s_s32StartId);
    }

    /** Stops the service of the class, if it runs: it is destroyed and no longer listed. */
    private static void stopService(String strClass) {
        ServiceController<? extends Service> service = s_mapService.remove(strClass);
        if (service != null) {
            service.destroy();
            listRunningServices();
        }
    }

    private static void listRunningServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ServiceController<? extends Service> service : s_mapService.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(service.get(), service.get().getClass());
            list.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** The running service of the class, or null where none runs. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> service = s_mapService.get(cls.getName());
        return service == null ? null : cls.cast(service.get());
    }

    /**
     * Starts the screen the intent names, as the phone does: the screen below pauses; a singleTask
     * screen already running comes back with the screens above it finished and gets the intent.
     */
    private static void start(Intent intent, int s32RequestCode) {
        String strClass = intent.getComponent().getClassName();
        Activity caller = top();
        try {
            ActivityInfo info = s_app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < s_listScreen.size(); i++) {
                if (s_listScreen.get(i).get().getClass().getName().equals(strClass)) {
                    if (s_listScreen.size() == i + 1) {
                        s_listScreen.get(i).pause().newIntent(intent).resume();
                        return;
                    }
                    // it gets the intent, then resumes once, as the screens above it finish
                    s_listScreen.get(i).newIntent(intent);
                    while (s_listScreen.size() > i + 1) {
                        finish(s_listScreen.size() - 1);
                    }
                    return;
                }
            }
            Class<? extends Activity> cls = Class.forName(strClass).asSubclass(Activity.class);
            pause(s_listScreen.get(s_listScreen.size() - 1));
            s_listScreen.add(Robolectric.buildActivity(cls, intent).setup());
            if (s32RequestCode >= 0) {
                s_mapCaller.put(top(), caller);
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screen at the index finishes: it is destroyed, hands its result to the screen that
     * started it for one, and the screen that is on top again resumes.
     */
    private static void finish(int s32Index) {
        ActivityController<? extends Activity> screen = s_listScreen.remove(s32Index);
        boolean bTop = s32Index == s_listScreen.size();
        pause(screen);
        Activity caller = s_mapCaller.remove(screen.get());
        StandIns.holdReplies(() -> {
            if (caller != null && !caller.isDestroyed()) {
                ShadowActivity shadow = shadowOf(screen.get());
                shadowOf(caller).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            if (bTop && !s_listScreen.isEmpty() && !top().isFinishing()) {
                s_listScreen.get(s_listScreen.size() - 1).resume();
            }
        });
        screen.stop().destroy();
        s_last = screen.get();
    }

    private static void pause(ActivityController<? extends Activity> screen) {
        if (ReflectionHelpers.<Boolean>getField(screen.get(), "mResumed")) {
            screen.pause();
        }
    }

    /**
     * Lets the app run until the condition holds, 20 s of app time at most (replies come through
     * worker threads and the app's own tasks); returns the screen on top.
     */
    public static Activity runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(200);
        }
        return top();
    }

    /**
     * Opens a device from the main screen's list, as a user taps the row with its alias or id;
     * returns its screen. The list takes one tap a second (wall clock), so a second open waits.
     */
    public static Activity openDevice(final Activity main, String strDev) {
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
            String strAlias = node.getHmData() == null ? "" : String.valueOf(node.getHmData().get("DevAlias"));
            if (strDev.equals(node.getName()) || strAlias.equals(strDev) || strAlias.endsWith("|" + strDev)) {
                lv.performItemClick(null, i, i);
                return runUntil(() -> top() != main);
            }
        }
        throw new AssertionError("no device " + strDev + " in " + texts(main));
    }

    /** Pulls the main screen's list down: the app fetches the areas and devices again. */
    public static Activity refresh(Activity main) {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.srl_area_dev);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        return run(3000);
    }

    /**
     * A finger on the screen at the middle of the view, scrolled into sight first: the window
     * hands the touch to whatever lies there, so a view without size or covered is not reached.
     */
    public static void touch(View view, int s32Action) {
        touch(view, s32Action, view.getWidth() / 2f, view.getHeight() / 2f, SystemClock.uptimeMillis());
    }

    /** A touch at the point (x, y of the view) at the given time of a gesture. */
    public static void touch(View view, int s32Action, float fX, float fY, long lTime) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] as32Pos = new int[2];
        view.getLocationInWindow(as32Pos);
        MotionEvent event = MotionEvent.obtain(lTime, lTime, s32Action, as32Pos[0] + fX, as32Pos[1] + fY, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the view, as a finger lifts again: what the view does runs. */
    public static Activity tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        return run(500);
    }

    /** The screen on top. */
    public static Activity top() {
        return s_listScreen.isEmpty() ? s_last : s_listScreen.get(s_listScreen.size() - 1).get();
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity screen) {
        List<String> list = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), list);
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

    /**
     * The app's clock for every run (robolectric.properties): a sleep on the main thread moves the
     * clock on at once, as Robolectric has it; on any other thread it waits, as on a phone, until
     * the app's clock (moved by {@link #run}) has moved on by that much.
     */
    @Implements(SystemClock.class)
    public static class ThreadSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long lMs) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                ShadowPausedSystemClock.sleep(lMs);
                return;
            }
            long lEnd = uptimeMillis() + lMs;
            boolean bInterrupted = false;
            while (uptimeMillis() < lEnd) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    bInterrupted = true; // as on a phone: the sleep goes on, the flag stays
                }
            }
            if (bInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static File savePng(Activity screen, String strPath) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(strPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
