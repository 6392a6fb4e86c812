/*
 * Four-way PTZ pad whose buttons move the host activity's video view while it is playing; taps
 * without playing video show a hint instead. setPtzEnabled only stores the flag, and
 * onActivityCreated applies it to the pad background and buttons. The flag must therefore be set
 * before that step; later calls do not update the views.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.view.VideoBaseView;

/**
 * 描述: 视频十字键
 */
public class MaPtzFragment extends MaBaseFragment
{
	private RelativeLayout m_rlActionControl; // 十字区域
	private boolean m_bIsPtzEn; // 是否使能
	private Button m_btnTop, m_btnBottom, m_btnLeft, m_btnRight;
	private MaBaseVideoActivity m_videoActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// With any other host, m_videoActivity stays null and button taps do nothing.
		if (context instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ma_ptz, container, false);
		m_rlActionControl = (RelativeLayout) rootView.findViewById(R.id.rl_action_control);
		m_btnTop = ButtonUtil.setButtonListener(rootView, R.id.btn_top, m_onClickListener);
		m_btnBottom = ButtonUtil.setButtonListener(rootView, R.id.btn_bottom, m_onClickListener);
		m_btnLeft = ButtonUtil.setButtonListener(rootView, R.id.btn_left, m_onClickListener);
		m_btnRight = ButtonUtil.setButtonListener(rootView, R.id.btn_right, m_onClickListener);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Disabled buttons receive no clicks, so with PTZ off the click listener is never reached.
		m_rlActionControl.setBackgroundResource(m_bIsPtzEn ? R.drawable.single_video_action_control
				: R.drawable.single_video_action_control_disable);
		m_btnTop.setEnabled(m_bIsPtzEn);
		m_btnBottom.setEnabled(m_bIsPtzEn);
		m_btnLeft.setEnabled(m_bIsPtzEn);
		m_btnRight.setEnabled(m_bIsPtzEn);
	}

	/**
	 * 设置PTZ能力是否使能
	 * @param isPtzEn true,使能;false,不使能
	 */
	public void setPtzEnabled(boolean isPtzEn) {
		// Takes effect only if called before onActivityCreated.
		m_bIsPtzEn = isPtzEn;
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (m_videoActivity != null) {
				// The returned view is used without a null check, so the host must have a video
				// view before any tap.
				VideoBaseView real = m_videoActivity.getVideoView();
				if (real.isPlay()) {
					switch (v.getId()) {
						case R.id.btn_top:
							real.setPtzTop();
							break;
						case R.id.btn_bottom:
							real.setPtzBottom();
							break;
						case R.id.btn_left:
							real.setPtzLeft();
							break;
						case R.id.btn_right:
							real.setPtzRight();
							break;
					}
				} else { // 视频未开启, 提示
					ToastUtil.showTips(R.string.video_open_please);
				}
			}
		}
	};
}
