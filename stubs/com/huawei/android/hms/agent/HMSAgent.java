// Stand-in for the Huawei HMS agent SDK (com.huawei.android.hms.agent.HMSAgent). There is no HMS
// service here: init and destroy keep the state, and an update check finds no update.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;

public final class HMSAgent {

    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
        public static final int HMSAGENT_NO_INIT = -1000;
    }

    private static Application s_application;

    public static boolean init(Application app) {
        s_application = app;
        return true;
    }

    public static void destroy() {
        s_application = null;
    }

    /**
     * The result comes on the main thread: success when init ran, otherwise HMSAGENT_NO_INIT.
     */
    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        final int rst = s_application == null ? AgentResultCode.HMSAGENT_NO_INIT : AgentResultCode.HMSAGENT_SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onResult(rst);
                }
            }
        });
    }
}
