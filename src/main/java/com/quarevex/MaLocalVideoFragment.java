/*
 * Local-video toolbar that forwards screenshot and record taps to the hosting MaBaseVideoActivity
 * and blinks the record icon during recording. startRecord and stopRecord start and end the
 * blinking. A Handler drives it by reposting message 0 every 500 ms.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.activity.defense.MaBaseVideoActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;

/**
 * 描述: 本地视频工具栏
 */
public class MaLocalVideoFragment extends Fragment implements View.OnClickListener
{
    private MaBaseVideoActivity m_videoActivity;
    private ImageButton m_ibtnRecord;
    private boolean m_bIsRed;

    @Override
    public void onAttach(Context activity) {
        // Cast without a type check, so the host activity must be a MaBaseVideoActivity.
        m_videoActivity = (MaBaseVideoActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ma_loacl_video, container, false);
        m_ibtnRecord = (ImageButton) ViewUtil.setViewListener(rootView, R.id.ibtn_record, this);
        ViewUtil.setViewListener(rootView, R.id.ibtn_shotscreen, this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_shotscreen:
                m_videoActivity.videoShotScreen();
                break;
            case R.id.ibtn_record:
                m_videoActivity.videoRecord();
                break;
        }
    }

    /**
     * 开始录像闪烁
     */
    public void startRecord() {
        // The first icon toggle happens 500 ms after this call.
        m_handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 结束录制, 关闭闪烁
     */
    public void stopRecord() {
        // Removing message 0 ends the self-reposting chain, then the normal icon is restored;
        // m_bIsRed keeps its last value.
        m_handler.removeMessages(0);
        m_ibtnRecord.setImageResource(R.drawable.video_record);
    }

    /**
     * 录像闪烁
     */
    private Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Alternates between the red and selected icons on each tick; reposting keeps it
            // blinking until stopRecord removes the message.
            if (m_bIsRed) {
                m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
            } else {
                m_ibtnRecord.setImageResource(R.drawable.video_record_red);
            }
            m_bIsRed = !m_bIsRed;
            m_handler.sendEmptyMessageDelayed(0, 500);
            super.handleMessage(msg);
        }
    };
}
