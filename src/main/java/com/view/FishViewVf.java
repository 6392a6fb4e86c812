/*
 * Displays a fisheye video stream by driving one native handle from the NetCore VF API and
 * arranging one, two or four ScreenShow surfaces on it. The constructor inflates the layout, opens
 * the handle, registers this object for callbacks and builds the first layout. Each changeMode
 * variant first releases the current screens through clearSubView and then attaches new ones with
 * VFAddScreen. Playback, audio, recording and snapshot calls check for a nonzero handle, so they
 * do nothing once destroy has zeroed it. VDCallBack and setLabel pass events through m_handler,
 * which updates the progress bar and elapsed-time label.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FishViewVf extends VideoBaseView {

	private Context m_context;
	private ProgressBar m_progressBar;
	private LinearLayout m_layoutOne, m_layoutTwo, m_layoutThree,
			m_layoutFour, m_layoutTop, m_layoutBottom;
	private ScreenShow m_screenShowOne, m_screenShowTwo, m_screenShowThree,
			m_screenShowFour;
	/**
	 * Current layout mode; it starts at 0, so the constructor's switch always builds mode 0, and a
	 * later changeMode(0) returns at once.
	 */
	private int m_s32Mode;
	/**
	 * Native VF handle; 0 means none is open or it has been handed to ThreadDestroy by destroy.
	 */
	private long m_s64Handle;
	private boolean m_bIsAudio;
	private TextView m_tvTime;

	@SuppressLint("HandlerLeak")
	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// VDCallBack forwards only type 1, so what 0 arrives only through a direct setLabel
			// call.
			case 0: {// start buffering
				m_progressBar.setVisibility(View.VISIBLE);
			}
				break;
			// Example: arg1 = 3725 gives 3725/3600 = 1 hour, (3725-3600)/60 = 2 minutes and
			// 3725%60 = 5 seconds, shown as "01:02:05"; hours above 99 print more than two digits.
			case 1: {// playing, arg1 is the elapsed time in seconds
				m_progressBar.setVisibility(View.GONE);
				int so32Time = msg.arg1;
				int s32Hour = so32Time / (60 * 60);
				int s32Minute = (so32Time - s32Hour * 60 * 60) / 60;
				int s32Second = so32Time % 60;
				String strLabel = String.format("%02d:%02d:%02d", s32Hour,
						s32Minute, s32Second);
				m_tvTime.setText(strLabel);
			}
				break;
			default:
				break;
			}

		}
	};

	public FishViewVf(Context context) {
		super(context);
		m_context = context;
		// Inflated without a parent and then added with MATCH_PARENT, so the layout fills this
		// view; the later findViewById calls on this view reach its children only because it has
		// already been added.
		final View view = LayoutInflater.from(m_context).inflate(
				R.layout.view_fish_eye, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutOne = (LinearLayout) findViewById(R.id.layout_one);
		m_layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
		m_layoutThree = (LinearLayout) findViewById(R.id.layout_three);
		m_layoutFour = (LinearLayout) findViewById(R.id.layout_four);
		m_layoutTop = (LinearLayout) findViewById(R.id.layout_top);
		m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
		// The time label is added after the inflated layout so that it is drawn over the video;
		// changeMode brings it to the front again after rebuilding screens.
		m_tvTime = new TextView(m_context);
		m_tvTime.setTextColor(Color.WHITE);
		m_tvTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		m_tvTime.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		m_tvTime.setPadding(ViewUtil.dp2px(3), 0, 0, 0);
		addView(m_tvTime);
		// The handle must be opened before the first changeModeN call, because those methods pass
		// it to VFAddScreen without checking it.
		m_s64Handle = NetCore.VFOpenHandle();
		NetCore.VFSetNsx(m_s64Handle, true);
		// Hardware decoding is on only when the stored decode mode for the current control device
		// equals 1.
		NetCore.VFSetHardDecode(m_s64Handle, SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId())==1);
		NetCore.VFSetCallBack(m_s64Handle, this);
		switch (m_s32Mode) {
		case 0: {
			changeMode0();
		}
			break;

		case 1: {
			changeMode1();
		}
			break;
		case 2: {
			changeMode2();
		}
			break;
		case 3: {
			changeMode3();
		}
			break;
		default:
			changeMode0();
			break;
		}
	}

	@Override
	public void changeMode(int s32Mode) {
		// Repeating the current mode is a no-op. Values outside 0 to 4 change no screens but are
		// still stored in m_s32Mode.
		if (m_s32Mode == s32Mode) {
			return;
		}
		if (s32Mode == 0) {
			changeMode0();
		} else if (s32Mode == 1) {
			changeMode1();
		} else if (s32Mode == 2) {
			changeMode2();
		} else if (s32Mode == 3) {
			changeMode3();
		} else if (s32Mode == 4) {
			// Mode 4 does not clear screens; it only re-initialises screen one with mode 3,
			// leaving any others attached. It relies on m_screenShowOne being non-null, which
			// holds after any of modes 0 to 3 has been built.
			changeMode4();
		}
		m_s32Mode = s32Mode;
		m_tvTime.bringToFront();
	}

	@Override
	public void setNetInfo(StructNetInfo info) {
		// The info is serialised to bytes and sent with its length; an IOException is printed and
		// the update is dropped, and nothing is sent when no handle is open.
		try {
			ByteArrayOutputStream stream = info.getByteArrayOutputStream();
			if(m_s64Handle != 0){
				NetCore.VFSetNetInfo(m_s64Handle, stream.toByteArray(), stream.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setNetManage(long netManage){
		if(m_s64Handle != 0){
			NetCore.VFSetNetManage(m_s64Handle, netManage);
		}
	}
	
	@Override
	public void setNetManageAll(long netManage) {
		if(m_s64Handle != 0){
			NetCore.VFSetNetManageAll(m_s64Handle, netManage);
		}
	}
	/**
	 * Single full-size screen with render mode 0; the bottom row is hidden.
	 */
	public void changeMode0() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}

	/**
	 * Two screens, in layout one and layout three, both with render mode 1; the bottom row is
	 * shown so layout three is visible.
	 */
	public void changeMode1() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.VISIBLE);
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(1);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());
		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initMode(1);
		m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowThree.getHandle());
	}

	/**
	 * Four screens in mode 0 that differ only in the last initPositionAndRotate argument: 0, 90,
	 * 180 and 270.
	 */
	public void changeMode2() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.VISIBLE);
		m_layoutThree.setVisibility(View.VISIBLE);
		m_layoutFour.setVisibility(View.VISIBLE);
		m_layoutBottom.setVisibility(View.VISIBLE);
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initPositionAndRotate(0, 360, 0);
		m_screenShowOne.initMode(0);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());
		m_screenShowTwo = new ScreenShow(m_context);
		m_screenShowTwo.initPositionAndRotate(0, 360, 90);
		m_screenShowTwo.initMode(0);
		m_layoutTwo.addView(m_screenShowTwo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowTwo.getHandle());
		m_screenShowThree = new ScreenShow(m_context);
		m_screenShowThree.initPositionAndRotate(0, 360, 180);
		m_screenShowThree.initMode(0);
		m_layoutThree
				.addView(m_screenShowThree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowThree.getHandle());
		m_screenShowFour = new ScreenShow(m_context);
		m_screenShowFour.initPositionAndRotate(0, 360, 270);
		m_screenShowFour.initMode(0);
		m_layoutFour.addView(m_screenShowFour, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowFour.getHandle());
	}

	/**
	 * Single screen with render mode 2, using the same visibility as mode 0.
	 */
	public void changeMode3() {
		clearSubView();
		m_layoutOne.setVisibility(View.VISIBLE);
		m_layoutTwo.setVisibility(View.GONE);
		m_layoutThree.setVisibility(View.GONE);
		m_layoutFour.setVisibility(View.GONE);
		m_layoutBottom.setVisibility(View.GONE);
		m_screenShowOne = new ScreenShow(m_context);
		m_screenShowOne.initMode(2);
		m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		NetCore.VFAddScreen(m_s64Handle, m_screenShowOne.getHandle());
	}

	public void changeMode4() {
		m_screenShowOne.initMode(3);
	}

	@Override
	public boolean openAudio() {
		if (m_s64Handle != 0) {
			NetCore.VFStartAudio(m_s64Handle);
			m_bIsAudio = true;
		}
		return m_bIsAudio;
	}

	@Override
	public boolean closeAudio() {
		if (m_s64Handle != 0) {
			NetCore.VFStopAudio(m_s64Handle);
			m_bIsAudio = false;
		}
		return m_bIsAudio;
	}

	@Override
	public void stopPlayReal() {
		if (m_s64Handle != 0) {
			NetCore.VFStopPlayReal(m_s64Handle);
		}
	}

	@Override
	public void pausePlayback() {

	}

	@Override
	public boolean isPlay() {
		if (m_s64Handle != 0) {
			return NetCore.VFIsPlay(m_s64Handle);
		}
		return false;
	}

	@Override
	public boolean isAudio() {
		return m_bIsAudio;
	}

	/**
	 * Each screen is removed from the native handle before finalClose, while the handle is still
	 * valid. Nulling the fields afterwards makes a second call skip all native work.
	 */
	public void clearSubView() {
		if (m_screenShowOne != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowOne.getHandle());
			m_screenShowOne.finalClose();
		}
		if (m_screenShowTwo != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowTwo.getHandle());
			m_screenShowTwo.finalClose();
		}
		if (m_screenShowThree != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowThree.getHandle());
			m_screenShowThree.finalClose();
		}
		if (m_screenShowFour != null) {
			NetCore.VFDelScreen(m_s64Handle, m_screenShowFour.getHandle());
			m_screenShowFour.finalClose();
		}
		m_layoutOne.removeAllViews();
		m_layoutTwo.removeAllViews();
		m_layoutThree.removeAllViews();
		m_layoutFour.removeAllViews();
		m_screenShowOne = null;
		m_screenShowTwo = null;
		m_screenShowThree = null;
		m_screenShowFour = null;
	}

	@Override
	public void setPtzCtrl(boolean bIsAction) {

	}

	@Override
	public void setWaitReplayTime(String strDevId, int s32Channel,
			int s32RecordType, short year, byte month, byte day,
			int second) {

	}

	@Override
	public void setShowBorder(boolean bshowBorder) {

	}

	/**
	 * Closes a native handle on its own thread, so destroy does not wait for it. It holds its own
	 * copy of the handle, so the field can be zeroed at once.
	 */
	class ThreadDestroy extends Thread {
		long s_s64Handle;

		public ThreadDestroy(long handle) {
			s_s64Handle = handle;
		}

		@Override
		public void run() {
			if (s_s64Handle != 0l) {
				NetCore.VFCloseHandle(s_s64Handle);
			}
		}
	}

	/**
	 * Records the low-definition stream choice before starting; startRealPlayMain below does the
	 * same for the high-definition stream.
	 */
	@Override
	public void startRealPlay() {
		// The value is stored even when there is no handle.
		m_s32VideoStream = CMD_VIDEO_STREAM_LD;
		if (m_s64Handle != 0) {
			NetCore.VFStartPlayReal(m_s64Handle);
		}
	}

	@Override
	public void startRealPlayMain() {
		m_s32VideoStream = CMD_VIDEO_STREAM_HD;
		if (m_s64Handle != 0) {
			NetCore.VFStartPlayRealMain(m_s64Handle);
		}
	}

	@Override
	public int startRecordVideo() {
		int re = -1;
		if (m_s64Handle != 0l) {
			re = NetCore.VFStartRecordVideo(m_s64Handle,
					FileUtil.getLocalVideoPath());
			if (re == 0) {
				ToastUtil.showTips(R.string.video_take_video_success);
			}
		}
		return re;
	}

	@Override
	public void stopRecordVideo() {
		if (m_s64Handle != 0l) {
			NetCore.VFStopRecordVideo(m_s64Handle);
			// The finish tip is shown whenever a handle exists, whatever the native stop call did.
			ToastUtil.showTips(R.string.video_take_video_finish);
		}
	}

	@Override
	public void stopReplay() {

	}

	@Override
	public void shotScreen() {
		// re stays -1 without a handle, so the failure tip is shown in that case too.
		int re = -1;
		if (m_s64Handle != 0l) {
			re = NetCore
					.VFShotScreenJpeg(m_s64Handle, FileUtil.getPicPath());
		}
		if (re == 0) {
			ToastUtil.showTips(R.string.video_shot_screen_success);
		} else {
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}

	@Override
	public boolean isRecord() {
		if (m_s64Handle == 0l) {
			return false;
		}
		return NetCore.VFIsRecord(m_s64Handle);
	}

	public boolean isP2p() {
		if (m_s64Handle != 0) {
			return NetCore.VFIsP2p(m_s64Handle);
		}
		return false;
	}

	/**
	 * Only message type 1, the elapsed-time update, is forwarded; all other types are ignored.
	 */
	public void VDCallBack(int s32MsgType, int s32Param) {
		if (s32MsgType == 1) {
			setLabel(s32MsgType, s32Param);
		}
	}

	/**
	 * Sends the values through m_handler, so the UI change runs on the handler's thread rather
	 * than the caller's.
	 */
	public void setLabel(int what, int arg1) {
		Message message = m_handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.sendToTarget();
	}

	@Override
	public void destroy() {
		// Screens are cleared first because clearSubView needs the handle to detach them; zeroing
		// the field afterwards turns all handle-guarded methods into no-ops.
		clearSubView();
		if (m_s64Handle != 0l) {
			ThreadDestroy threadDestroy = new ThreadDestroy(m_s64Handle);
			threadDestroy.start();
		}
		m_s64Handle = 0;
	}

}
