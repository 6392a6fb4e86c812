package com.activity.gaosi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The channel thumbnails of the open device, by name ("CH1" ...) and by position in the order
 * they were added. One registry for the app.
 */
public class ShotScreenManage {
    private static ShotScreenManage s_shotScreenManage;
    private final List<SingleShotScreen> m_listShotScreen = new ArrayList<SingleShotScreen>();
    private final HashMap<String, SingleShotScreen> m_hmShotScreen = new HashMap<String, SingleShotScreen>();

    public static synchronized ShotScreenManage getSingleton() {
        if (s_shotScreenManage == null) {
            s_shotScreenManage = new ShotScreenManage();
        }
        return s_shotScreenManage;
    }

    /**
     * A name added again replaces its thumbnail in the same position
     */
    public synchronized void add(String strName, SingleShotScreen shotScreen) {
        SingleShotScreen old = m_hmShotScreen.put(strName, shotScreen);
        if (old != null) {
            m_listShotScreen.set(m_listShotScreen.indexOf(old), shotScreen);
        } else {
            m_listShotScreen.add(shotScreen);
        }
    }

    public synchronized SingleShotScreen get(int s32Position) {
        return m_listShotScreen.get(s32Position);
    }

    public synchronized SingleShotScreen get(String strName) {
        return m_hmShotScreen.get(strName);
    }

    public synchronized boolean isExist(String strName) {
        return m_hmShotScreen.containsKey(strName);
    }

    public synchronized int size() {
        return m_listShotScreen.size();
    }

    public synchronized void clear() {
        m_listShotScreen.clear();
        m_hmShotScreen.clear();
    }
}
