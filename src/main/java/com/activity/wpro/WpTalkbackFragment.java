package com.activity.wpro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sdspyalarmv2.R;
import com.view.TalkBack;

/**
 * Talkback panel of the video screen: starts the talk (showing the screen's talk area) and
 * switches the video's sound.
 */
public class WpTalkbackFragment extends Fragment {
    private TalkBack m_talkBack;
    private Button m_btnCtrlAudio;
    private WpBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {
        if (context instanceof WpBaseVideoActivity) {
            m_videoActivity = (WpBaseVideoActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_talkback, container, false);
        Button btnTalkback = (Button) view.findViewById(R.id.btn_talkback);
        btnTalkback.setOnClickListener(m_onClickListener);
        m_btnCtrlAudio = (Button) view.findViewById(R.id.btn_ctrl_audio);
        m_btnCtrlAudio.setOnClickListener(m_onClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (m_videoActivity != null) {
            videoCtrlAudio(m_videoActivity.isOpenAudio());
        }
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_talkback) {
                if (m_videoActivity != null) {
                    m_videoActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);
                }
                if (m_talkBack != null) {
                    m_talkBack.play();
                }
            } else if (v.getId() == R.id.btn_ctrl_audio) {
                if (m_videoActivity != null) {
                    boolean bIsOpenAudio = m_videoActivity.isOpenAudio();
                    m_videoActivity.ctrlAudio(bIsOpenAudio);
                    videoCtrlAudio(!bIsOpenAudio);
                }
            }
        }
    };

    public void setTalkBack(TalkBack talkBack) {
        m_talkBack = talkBack;
    }

    /**
     * The screen destroyed its TalkBack: the panel lets go of it
     */
    public void destroyTalkBack() {
        m_talkBack = null;
    }

    /**
     * Shows the video's sound state on the audio button
     */
    public void videoCtrlAudio(boolean bIsOpenAudio) {
        if (!isAdded() || m_btnCtrlAudio == null) {
            return;
        }
        m_btnCtrlAudio.setBackgroundResource(bIsOpenAudio ?
                R.drawable.replay_open_audio : R.drawable.replay_close_audio);
    }

    public void setFullDuplex(boolean bIsFullDuplex) {
        if (m_talkBack != null) {
            m_talkBack.setFullDuplex(bIsFullDuplex);
        }
    }
}
