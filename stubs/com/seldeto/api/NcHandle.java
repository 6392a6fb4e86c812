// Stand-in for the native NetCore SDK: one open handle of any family (NM, NA, OT, VS, VP, VF, VE,
// VD, AL, UL) with its state flags and the callback object the app registered.
package com.seldeto.api;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

final class NcHandle {
    private static final AtomicLong s_s64Next = new AtomicLong(0x1000);
    private static final Map<Long, NcHandle> s_mapHandle = new ConcurrentHashMap<Long, NcHandle>();

    final long m_s64Id;
    final String m_strFamily;
    final int m_s32Type;
    volatile Object m_callBack;
    volatile byte[] m_netInfo;
    volatile boolean m_bIsRun;
    volatile boolean m_bIsOpen = true;

    // session state of NM handles
    volatile String m_strAccount;
    volatile String m_strDevId;
    volatile boolean m_bEncrypt;
    volatile boolean m_bDevLogin;

    // NA: device ids added and their login state
    final Map<String, Boolean> m_mapDev = new ConcurrentHashMap<String, Boolean>();
    final Map<String, Boolean> m_mapKeepAlive = new ConcurrentHashMap<String, Boolean>();
    volatile String m_strServer;
    volatile boolean m_bSearch;

    // renderer and audio flags
    volatile boolean m_bPlay, m_bAudio, m_bRecord, m_bPause, m_bFast, m_bSilent, m_bNsx,
            m_bHardDecode, m_bSurfaceNormal, m_bPlayback, m_bLocalFile, m_bDownLoad, m_bUpload;
    volatile long m_s64NetManage, m_s64NetManageAll;
    volatile int m_s32DataType, m_s32AudioBytes;
    volatile String m_strRecordPath, m_strFile;
    final Set<Long> m_setScreen = new HashSet<Long>();
    final Map<String, Object> m_mapExtra = new HashMap<String, Object>();

    private final ExecutorService m_worker;

    private NcHandle(String family, int type) {
        m_s64Id = s_s64Next.incrementAndGet();
        m_strFamily = family;
        m_s32Type = type;
        final String name = "NetCore-" + family + "-" + m_s64Id;
        m_worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Replies wait while the host holds this, as it hands one screen over to another: a phone's
     * network is slower than that.
     */
    static final Object s_gate = new Object();

    static long open(String family, int type) {
        NcHandle h = new NcHandle(family, type);
        s_mapHandle.put(h.m_s64Id, h);
        return h.m_s64Id;
    }

    /** null for 0, closed or unknown handles */
    static NcHandle get(long id) {
        return s_mapHandle.get(id);
    }

    static int close(long id) {
        NcHandle h = s_mapHandle.remove(id);
        if (h == null) {
            return -1;
        }
        h.m_bIsOpen = false;
        h.m_bIsRun = false;
        h.m_worker.shutdown();
        return 0;
    }

    /** Runs a job on this handle's worker thread, as the native threads do. */
    void post(Runnable job) {
        if (!m_bIsOpen) {
            return;
        }
        try {
            m_worker.execute(job);
        } catch (Exception e) {
            // worker already shut down
        }
    }

    /** Calls the registered object's method by name on the worker thread, e.g. NMCallBack(byte[]). */
    void callBack(final String method, final Object... args) {
        post(new Runnable() {
            @Override
            public void run() {
                invoke(method, args);
            }
        });
    }

    void invoke(String method, Object... args) {
        Object target = m_callBack;
        if (target == null || !m_bIsOpen) {
            return;
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                try {
                    synchronized (s_gate) {
                        m.invoke(target, args);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /** Waits until every handle's queued work has run (for tests). */
    static void awaitIdle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        for (NcHandle h : s_mapHandle.values()) {
            final Object lock = new Object();
            final boolean[] done = new boolean[1];
            h.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            });
            synchronized (lock) {
                while (!done[0] && h.m_bIsOpen && System.currentTimeMillis() < end) {
                    try {
                        lock.wait(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
