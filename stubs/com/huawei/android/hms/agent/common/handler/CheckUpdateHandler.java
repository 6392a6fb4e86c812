// Stand-in for the Huawei HMS agent SDK: result of an app update check.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    /**
     * rst is HMSAgent.AgentResultCode.HMSAGENT_SUCCESS (0) or an error code.
     */
    void onResult(int rst);
}
