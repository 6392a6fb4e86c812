/*
 * Lets the user pick one of five fisheye display modes, numbered 0 to 4, from a row of image
 * buttons. A click maps the button to its mode number, gives that button the gray background and
 * passes the mode to the fisheye window supplied through setFishView. setModeSelect can also be
 * called from outside to move the highlight without changing the window.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.view.VideoBaseView;

/**
 * 鱼眼画面模式Fragment
 */

public class MaScreenModeFragment extends MaBaseFragment implements View.OnClickListener {

    /**
     * 视图：模式1~5按钮
     */
    ImageButton m_viewMode1, m_viewMode2, m_viewMode3, m_viewMode4, m_viewMode5;

    /**
     * 鱼眼类
     */
    VideoBaseView m_videoBaseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ma_screen_mode, container, false);
        // Each button is fetched through ViewUtil.setViewListener with this fragment passed as the
        // listener, and the result is cast to ImageButton.
        m_viewMode1 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode1, this);
        m_viewMode2 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode2, this);
        m_viewMode3 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode3, this);
        m_viewMode4 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode4, this);
        m_viewMode5 = (ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode5, this);
        // The highlight starts on mode 0 whatever mode the fisheye window is in.
        setModeSelect(0);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Buttons map to modes in order, btn_mode1 to 0 through btn_mode5 to 4; any other id keeps
        // 0.
        int s32Mode = 0;
        switch (view.getId()) {
            case R.id.btn_mode1:
                s32Mode = 0;
                break;
            case R.id.btn_mode2:
                s32Mode = 1;
                break;
            case R.id.btn_mode3:
                s32Mode = 2;
                break;
            case R.id.btn_mode4:
                s32Mode = 3;
                break;
            case R.id.btn_mode5:
                s32Mode = 4;
                break;
        }
        setModeSelect(s32Mode);
        // setFishView must have been called before the first click, because the window is used
        // here without a null check.
        m_videoBaseView.changeMode(s32Mode);
    }

    /**
     * 设置当前鱼眼模式
     *
     * @param s32Mode 模式
     */
    public void setModeSelect(int s32Mode) {
        // Exactly one button gets the gray background and the rest turn transparent. A mode
        // outside 0 to 4 falls to the default case and highlights the first button, so 7 shows as
        // mode 0. The buttons must already exist, which means onCreateView has run.
        switch (s32Mode) {
            case 0: {
                m_viewMode1.setBackgroundResource(R.color.base_gray);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
            }
            break;
            case 1: {
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.base_gray);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
            }
            break;
            case 2: {
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.base_gray);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
            }
            break;
            case 3: {
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.base_gray);
                m_viewMode5.setBackgroundResource(R.color.transparent);
            }
            break;
            case 4: {
                m_viewMode1.setBackgroundResource(R.color.transparent);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.base_gray);
            }
            break;
            default: {
                m_viewMode1.setBackgroundResource(R.color.base_gray);
                m_viewMode2.setBackgroundResource(R.color.transparent);
                m_viewMode3.setBackgroundResource(R.color.transparent);
                m_viewMode4.setBackgroundResource(R.color.transparent);
                m_viewMode5.setBackgroundResource(R.color.transparent);
            }
            break;
        }
    }

    /**
     * 传入鱼眼类
     *
     * @param videoBaseView 鱼眼类
     */
    public void setFishView(VideoBaseView videoBaseView) {
        // Only stores the reference that onClick uses; it does not change which button is
        // highlighted.
        m_videoBaseView = videoBaseView;
    }
}
