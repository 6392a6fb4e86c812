// Stand-in for the BLE wristband SDK (com.caltenex.ble): answer to a goal steps query.
package com.caltenex.ble.conn.callback;

public interface CRPDeviceGoalStepCallback {
    void onGoalStep(int s32GoalStep);
}
