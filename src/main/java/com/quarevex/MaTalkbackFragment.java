/*
 * Shows the talkback and audio buttons over the video page and forwards their presses to the host
 * video activity, which keeps the audio state. onActivityCreated sets the audio icon from that
 * state, and videoCtrlAudio keeps it in step after each toggle. The TalkBack object comes from
 * setTalkBack and must be set before destroyTalkBack or setFullDuplex is called.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.activity.defense.MaBaseVideoActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.view.TalkBack;

/**
 * description 对讲界面
 */

public class MaTalkbackFragment extends Fragment {

    private TalkBack m_talkBack;
    private Button m_btnCtrlOpenAudio;
    private MaBaseVideoActivity m_videoActivity;

    @Override
    public void onAttach(Context context) {

        // Kept null for any other host, in which case onActivityCreated and both buttons skip the
        // activity calls.
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ma_talkback, container, false);

        ButtonUtil.setButtonListener(view, R.id.btn_talkback, m_onClickListener);
        m_btnCtrlOpenAudio = ButtonUtil.setButtonListener(view, R.id.btn_ctrl_audio, m_onClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (m_videoActivity != null) {
            // Sets the audio icon to the activity's current state once the view exists.
            videoCtrlAudio(m_videoActivity.isOpenAudio());
        }

        super.onActivityCreated(savedInstanceState);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btn_talkback) {

                if (m_videoActivity != null) {
                    // Shows the activity's talkback panel and starts talkback there; local
                    // playback runs only if setTalkBack has been called.
                    m_videoActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);

                    m_videoActivity.startTalkback();
                }

                if (m_talkBack != null) {
                    m_talkBack.play();
                }

            } else if (id == R.id.btn_ctrl_audio) {
                // Audio can be toggled only while the video is playing; otherwise a hint is shown.
                if (m_videoActivity == null || m_videoActivity.getVideoView() == null
                        || !m_videoActivity.getVideoView().isPlay()) {
                    ToastUtil.showTips(R.string.video_open_please);
                    return;
                }

                boolean bOpenAudio = m_videoActivity.isOpenAudio();

                // The current state is passed unchanged, and the icon is switched to the opposite
                // state.
                m_videoActivity.ctrlAudio(bOpenAudio);
                videoCtrlAudio(!bOpenAudio);
            }
        }
    };


    public void setTalkBack(TalkBack talkBack) {
        m_talkBack = talkBack;
    }

    public void destroyTalkBack() {
        // Needs setTalkBack to have been called first; clearing the field afterwards makes later
        // talkback presses skip playback.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
    }

    public void videoCtrlAudio(boolean bOpenAudio) {
        // Before the fragment is added the button may not exist yet, so the call is ignored.
        if (!isAdded()) {
            return;
        }

        m_btnCtrlOpenAudio.setBackgroundResource(bOpenAudio ?
                R.drawable.replay_open_audio : R.drawable.replay_close_audio);
    }

    public void setFullDuplex(boolean bFlag) {
        // Throws a NullPointerException if no TalkBack is set or destroyTalkBack has already
        // cleared it.
        m_talkBack.setFullDuplex(bFlag);
    }
}
