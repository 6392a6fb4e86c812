package com.adapter;

/**
 * Callback of the device list adapters: what happened (s32Type) on which row (s32Position),
 * with two values whose meaning depends on s32Type.
 */
public interface AdapterCallBackListener {
    void onListenerCallBack(int s32Type, int s32Position, int s32Value, int s32Index);
}
