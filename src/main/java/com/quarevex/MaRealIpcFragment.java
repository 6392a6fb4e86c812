/*
 * Hosts one live video view, supplied by setReal, inside its layout container. setReal must be
 * called before onActivityCreated, which adds the stored view to the container. Both steps first
 * detach the view from any earlier parent, because a View can have only one parent.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

/**
 * 单一实时视频
 */
public class MaRealIpcFragment extends Fragment {
    private VideoBaseView m_realView; // 实时视频
    private MaBaseVideoActivity m_maVideoActivity;
    private LinearLayout m_layoutVideo;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host is kept only when it is a MaBaseVideoActivity; the field is not read elsewhere
        // in this class.
        if (activity instanceof MaBaseVideoActivity) {
            m_maVideoActivity = (MaBaseVideoActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ma_real, container, false);
        m_layoutVideo = (LinearLayout) rootView.findViewById(R.id.layout_video);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Detaching first avoids the IllegalStateException that addView throws for a child that
        // already has a parent, for example when the fragment's view is recreated.
        if (m_realView != null && m_realView.getParent() != null) {
            ((ViewGroup) m_realView.getParent()).removeView(m_realView);
        }
        m_layoutVideo.addView(m_realView);
    }

    /**
     * 设置视频View
     * @param realView 实时视频View
     */
    public void setReal(VideoBaseView realView) {
        // The previous view is removed from its parent before being replaced; the new one is added
        // to the layout only in onActivityCreated.
        if (m_realView != null && m_realView.getParent() != null) {
            ((ViewGroup)m_realView.getParent()).removeView(m_realView);
        }
        m_realView = realView;
        // Turns off the border drawing of the supplied view.
        m_realView.setShowBorder(false);
    }
}
