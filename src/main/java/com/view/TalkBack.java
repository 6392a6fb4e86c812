package com.view;

import com.tech.struct.StructNetInfo;

/**
 * Two-way audio with a device. It keeps the connection info and the talk state; the audio itself
 * belongs to the native SDK, which this tree does not contain, so no sound is captured or played.
 * While silent (the talk key held in half duplex) the device's sound is muted and the phone's
 * voice is sent; in full duplex both run at once.
 */
public class TalkBack {
    private final int m_s32Type;           // connection type given by the caller
    private StructNetInfo m_stNetInfo;
    private boolean m_bIsPlay = false;
    private boolean m_bIsSilent = false;
    private boolean m_bIsFullDuplex = false;
    private boolean m_bIsDestroy = false;

    public TalkBack(int s32Type) {
        m_s32Type = s32Type;
    }

    public synchronized void setNetInfo(StructNetInfo stNetInfo) {
        m_stNetInfo = stNetInfo;
    }

    /**
     * Starts the talk session; needs setNetInfo first and does nothing after destroy.
     */
    public synchronized void play() {
        if (m_bIsDestroy || m_stNetInfo == null) {
            return;
        }
        m_bIsPlay = true;
    }

    public synchronized void stop() {
        m_bIsPlay = false;
        m_bIsSilent = false;
    }

    public synchronized void setSilent(boolean bIsSilent) {
        m_bIsSilent = bIsSilent;
    }

    public synchronized void setFullDuplex(boolean bIsFullDuplex) {
        m_bIsFullDuplex = bIsFullDuplex;
    }

    public synchronized boolean isPlay() {
        return m_bIsPlay;
    }

    public synchronized boolean isSilent() {
        return m_bIsSilent;
    }

    public synchronized boolean isFullDuplex() {
        return m_bIsFullDuplex;
    }

    public synchronized void destroy() {
        m_bIsPlay = false;
        m_bIsDestroy = true;
        m_stNetInfo = null;
    }
}
