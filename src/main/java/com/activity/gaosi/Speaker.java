package com.activity.gaosi;

import android.content.Context;
import android.media.AudioManager;

import com.tech.struct.StructNetInfo;
import com.view.TalkBack;

/**
 * Press-to-talk to a channel that is not an IPC: while playing, the phone's voice goes to the
 * channel (half duplex, the channel's sound muted) and the phone is in call audio mode.
 */
public class Speaker {
    private AudioManager m_audioManager;
    private TalkBack m_talkBack;
    private int m_s32AudioMode = AudioManager.MODE_NORMAL;

    public Speaker(Context context) {
        m_audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        m_talkBack = new TalkBack(5);
    }

    public void setNetInfo(StructNetInfo stNetInfo) {
        m_talkBack.setNetInfo(stNetInfo);
    }

    public void play() {
        if (m_talkBack.isPlay()) {
            return;
        }
        m_talkBack.play();
        if (!m_talkBack.isPlay()) {
            return;
        }
        m_talkBack.setSilent(true);
        if (m_audioManager != null) {
            m_s32AudioMode = m_audioManager.getMode();
            m_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public void stop() {
        if (!m_talkBack.isPlay()) {
            return;
        }
        m_talkBack.stop();
        if (m_audioManager != null) {
            m_audioManager.setMode(m_s32AudioMode);
        }
    }

    public void destroy() {
        stop();
        m_talkBack.destroy();
    }
}
