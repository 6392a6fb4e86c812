package com.tech.custom;

/**
 * Callback of the list adapters: what happened (s32Type), on which row (s32Position) and the
 * row's new value as text (strValue).
 */
public interface CallBackListener {
    void onVideoCallBack(int s32Type, int s32Position, String strValue);
}
