// Stand-in for the BLE wristband SDK (com.caltenex.ble): step counts from the wristband.
package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPStepInfo;

public interface CRPStepChangeListener {
    void onStepChange(CRPStepInfo stepInfo);

    /**
     * A count of an earlier day; s32DaysAgo 1 is yesterday.
     */
    void onPastStepChange(int s32DaysAgo, CRPStepInfo stepInfo);
}
