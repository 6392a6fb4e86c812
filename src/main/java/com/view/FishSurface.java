/*
 * Wraps one native video-player handle from NetCore in an OpenGL ES 2 surface, and forwards live
 * view, local-file and remote playback, downloads, recording, snapshots, audio, PTZ and fisheye
 * gesture commands to that handle. The handle is opened in the constructor and released by
 * finalClose, and the wrappers treat a zero handle as closed, doing nothing or returning false.
 * Native code calls VPCallBack, which turns player event codes into this class's UI constants for
 * the registered ICallBack and asks the GL thread to redraw. onDrawFrame draws on the GL thread
 * under m_drawLock, the same lock finalClose holds while closing the handle.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FishSurface extends GLSurfaceView implements Renderer {

	public static final int MAX_PTZ_STEP = 5000;
	/**
	 * Constants 1 to 27 are the codes handed to ICallBack.onVideoCallBack; VPCallBack sends
	 * PROGRESS_BAR_VISIBLE, PROGRESS_BAR_GONE, TIME_SEC_NOW, VIDEO_PLAYED, TEXT_SHOW_TIME_START,
	 * TEXT_SHOW_TIME_END, SEEKBAR_SHOW_TIME_NOW and REMOTE_VIDEO_FINISH.
	 */
	public static final int PROGRESS_BAR_GONE = 1;
	public static final int PROGRESS_BAR_VISIBLE = 2;
	public static final int BUTTON_PLAY_GONE = 3;
	public static final int BUTTON_PLAY_VISIBLE = 4;
	public static final int IMAGE_BOX_GONE = 5;
	public static final int IMAGE_BOX_VISIBLE = 6;
	public static final int INIT_SURFACE = 7;
	public static final int DOWNLOAD_MODE = 8;
	public static final int PLAYFILE_MODE = 9;
	public static final int TEXT_SHOW_SPEED = 10;
	public static final int TEXT_SHOW_CH = 11;
	public static final int TEXT_SHOW_FINISH = 12;
	public static final int TEXT_SHOW_CLEAR = 13;
	public static final int TEXT_SHOW_DOWNLOAD = 14;
	public static final int TEXT_SHOW_TIME_START = 15;
	public static final int TEXT_SHOW_TIME_END = 16;
	public static final int SEEKBAR_SHOW_TIME_NOW = 17;
	public static final int REMOTE_VIDEO_FINISH = 18;
	public static final int IMAGE_GONE = 19;
	public static final int IMAGE_ALL_GONE = 20;
	public static final int IMAGE_LEFT_SHOW = 21;
	public static final int IMAGE_RIGHT_SHOW = 22;
	public static final int IMAGE_TOP_SHOW = 23;
	public static final int IMAGE_BOTTOM_SHOW = 24;
	public static final int VIDEO_PLAYED = 25;
	public static final int VIDEO_NO_SOURCE = 26;
	public static final int TIME_SEC_NOW = 27;

	/**
	 * Set by the first event 1 that reaches a callback, so VIDEO_PLAYED is reported at most once
	 * per instance; nothing here resets it.
	 */
	private boolean m_bIsPrePlayed;

	/**
	 * Built without a Looper argument, so messages run on the looper of the thread that
	 * constructed the view. A message with arg1 1 comes from a failed local-file start and shows
	 * the connect-fail tip; the download path leaves arg1 at 0, which shows the download-fail tip.
	 */
	private Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (1 == msg.arg1) {
				ToastUtil.showTips(R.string.real_connect_fail);
			} else {
				ToastUtil.showTips(R.string.real_download_fail);
			}
		}

	};

	/**
	 * Native player handle; 0 means not opened or already closed.
	 */
	private long m_s64VideoPlayer;
	/**
	 * Shared by onDrawFrame and finalClose so the handle is never closed while a native draw is
	 * running on the GL thread.
	 */
	private final Object m_drawLock = new Object();
	private VideoBaseView.ICallBack m_iCallBack;

	public FishSurface(Context context) {
		super(context);
		// The handle is opened before setRenderer, so the GL callbacks can already see it when the
		// surface is first created.
		m_s64VideoPlayer = NetCore.VSOpenHandle();
		NetCore.VSSetNsx(m_s64VideoPlayer, true);
		// Hardware decoding is enabled only when the stored decode mode for the current control
		// device equals 1.
		NetCore.VSSetHardDecode(m_s64VideoPlayer, SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId()) == 1);
		// Registers this object so native code can call VPCallBack on it.
		NetCore.VSSetCallBack(m_s64VideoPlayer, this);
		
		// RGBA 8-8-8-8 with a 16-bit depth buffer and no stencil; the translucent holder format
		// matches the alpha channel.
		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.setRenderer(this);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// Frames are drawn only when requestRender is called, which refresh does and VPCallBack
		// does for events 1 and 14.
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setICallBack(VideoBaseView.ICallBack iCallBack) {
		this.m_iCallBack = iCallBack;
	}

	public void setNetManage(long netManage) {
		NetCore.VSSetNetManage(m_s64VideoPlayer, netManage);
	}

	public void setNetManageAll(long netManageAll) {
		NetCore.VSSetNetManageAll(m_s64VideoPlayer, netManageAll);
	}

	public void setNetInfo(StructNetInfo netInfo) {
		// Serialisation errors are logged and nothing is sent to the player.
		try {
			ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
			if (m_s64VideoPlayer != 0) {
				NetCore.VSSetNetInfo(m_s64VideoPlayer, baos.toByteArray(), baos.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isPlay() {
		if (0 == m_s64VideoPlayer) {
			return false;
		}
		return NetCore.VSIsPlay(m_s64VideoPlayer);
	}

	public boolean isAudio() {
		if (0 == m_s64VideoPlayer) {
			return false;
		}
		return NetCore.VSIsAudio(m_s64VideoPlayer);
	}

	public void continueSubVideo() {
		// Resumes only when not already playing, so repeated calls do not restart the stream;
		// pauseSubVideo below undoes it in the reverse order.
		if (!isPlay()) {
			continuePlay();
			startPlayReal();
		}
	}

	public void pauseSubVideo() {
		if (isPlay()) {
			pausePlay();
			stopPlayReal();
		}
	}

	public void startPlayLocalFile(String strFileName) {
		// Any earlier local playback is stopped first; a missing file is ignored without a
		// message.
		stopPlayLocalFile();
		File file = new File(strFileName);
		if (0 != m_s64VideoPlayer && file.exists()) {
			// A nonzero native result counts as failure and posts arg1 1 to m_handler.
			if (0 != NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, strFileName)) {
				Message msg = new Message();
				msg.arg1 = 1;
				m_handler.sendMessage(msg);
			}
		}
	}

	public void stopPlayLocalFile() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
		}
	}

	public void pausePlay() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSPausePlay(m_s64VideoPlayer);
		}
	}

	public void pausePlayback() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
		}
	}

	public void continuePlay() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSContinuePlay(m_s64VideoPlayer);
		}
	}

	public boolean isPause() {
		if (0 == m_s64VideoPlayer) {
			return false;
		}
		return NetCore.VSIsPause(m_s64VideoPlayer);
	}

	public boolean isRecord() {
		if (0 == m_s64VideoPlayer) {
			return false;
		}
		return NetCore.VSIsRecord(m_s64VideoPlayer);
	}

	public void startDownLoadVideoFile(int nChannelID) {
		if (0 != m_s64VideoPlayer) {
			// The target is the local video path plus channel and "Replay.h264", so channel 3
			// writes "3Replay.h264" there; a nonzero result posts a message with arg1 0, giving
			// the download-fail tip.
			if (0 != NetCore.VSStartDownLoadVideoFile(m_s64VideoPlayer, nChannelID, FileUtil.getLocalVideoPath() + nChannelID + "Replay.h264")) {
				Message msg = new Message();
				m_handler.sendMessage(msg);
			}
		}
	}

	public void startDownLoadCloudVideoFile(int nChannelID) {
		if (0 != m_s64VideoPlayer) {
			// Uses a fixed name without the channel, and the native result is ignored.
			NetCore.VSStartDownLoadCloudVideoFile(m_s64VideoPlayer, nChannelID, FileUtil.getLocalVideoPath() + "Replay.h264");
		}
	}

	public void stopDownLoadVideoFile() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSStopDownLoadVideoFile(m_s64VideoPlayer);
		}
	}

	public int startRecordVideo() {
		// isPlay is false for a closed handle, so this also covers that case and returns -1;
		// otherwise the native result is returned, with 0 meaning success.
		if (isPlay()) {
			int nResult = NetCore.VSStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
			if (0 == nResult) {
				ToastUtil.showTips(R.string.video_take_video_success);
			}
			return nResult;
		} else {
			ToastUtil.showTips(R.string.video_open_please);
			return -1;
		}
	}

	public void stopRecordVideo() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSStopRecordVideo(m_s64VideoPlayer);
		}
		// The finish tip is shown even when the handle is already closed.
		ToastUtil.showTips(R.string.video_take_video_finish);
	}

	public void shotScreen() {
		if (!isPlay()) {
			ToastUtil.showTips(R.string.video_open_please);
		} else if (0 != m_s64VideoPlayer && 0 == NetCore.VSShotScreen(m_s64VideoPlayer, FileUtil.getPicPath())) {
			ToastUtil.showTips(R.string.video_shot_screen_success);
		} else {
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}

	public void refresh() {
		this.requestRender();
	}

	// Called from native code; forwards player events to the view callback
	public void VPCallBack(int nMsg, int nParam) {
		// Events arriving before setICallBack are dropped; because case 1 then never runs,
		// m_bIsPrePlayed stays false and VIDEO_PLAYED is still sent once a callback exists.
		if (null == m_iCallBack) {
			return;
		}
		// Native codes map as 0 to progress bar shown (only while playing), 1 to progress bar
		// hidden plus TIME_SEC_NOW with nParam, a redraw and the one-time VIDEO_PLAYED, 3/4/6 to
		// time texts and seekbar with nParam, 7 to REMOTE_VIDEO_FINISH, and 14 to a redraw only;
		// any other code is ignored.
		switch (nMsg) {
		case 0:
			if (isPlay()) {
				m_iCallBack.onVideoCallBack(PROGRESS_BAR_VISIBLE, 0);
			}
			break;
		case 1:
			m_iCallBack.onVideoCallBack(PROGRESS_BAR_GONE, 0);
			m_iCallBack.onVideoCallBack(TIME_SEC_NOW, nParam);
			this.requestRender();
			if (!m_bIsPrePlayed)
			{
				m_iCallBack.onVideoCallBack(VIDEO_PLAYED, 0);
				m_bIsPrePlayed = true;
			}
			break;
		case 3:
			m_iCallBack.onVideoCallBack(TEXT_SHOW_TIME_START, nParam);
			break;
		case 4:
			m_iCallBack.onVideoCallBack(TEXT_SHOW_TIME_END, nParam);
			break;
		case 6:
			m_iCallBack.onVideoCallBack(SEEKBAR_SHOW_TIME_NOW, nParam);
			break;
		case 7:
			m_iCallBack.onVideoCallBack(REMOTE_VIDEO_FINISH, 0);
			break;
		case 14:
			this.requestRender();
			break;
		default:
			break;
		}
	}

	public void startPlayReal() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSStartPlayReal(m_s64VideoPlayer);
		}
	}
	
	public void startPlayRealMain() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSStartPlayRealMain(m_s64VideoPlayer);
		}
	}

	public void stopPlayReal() {
		// Stops only while playing, so a closed handle or an idle player is left untouched.
		if (isPlay()) {
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * Live playback is stopped before the handle is closed, and the close runs under m_drawLock to
	 * keep onDrawFrame out.
	 */
	public void finalClose() {
		if (isPlay()) {
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
		synchronized (m_drawLock) {
		if (0 != m_s64VideoPlayer) {
			if (0 == NetCore.VSCloseHandle(m_s64VideoPlayer)) {
				m_s64VideoPlayer = 0;
			}
		}
		// The handle is zeroed even when VSCloseHandle returns nonzero, so every later call
		// becomes a no-op either way.
		m_s64VideoPlayer = 0;
		}
	}

	/**
	 * Returns true only when playback is on and audio was off and is now started; if audio is
	 * already on it returns false without a tip.
	 */
	public boolean openAudio(int nChannelID) {
		if (isPlay()) {
			if (!isAudio()) {
				NetCore.VSStartAudio(m_s64VideoPlayer);
				ToastUtil.showTips(R.string.video_open_audio_success);
				return true;
			}
		} else {
			ToastUtil.showTips(R.string.video_open_please);
		}
		return false;
	}

	/**
	 * Same rules as openAudio, but passes codecID to the native start.
	 */
	public boolean openAudioEx(int nChannelID, int codecID) {
		if (isPlay()) {
			if (!isAudio()) {
				NetCore.VSStartAudioEx(m_s64VideoPlayer, codecID);
				ToastUtil.showTips(R.string.video_open_audio_success);
				return true;
			}
		} else {
			ToastUtil.showTips(R.string.video_open_please);
		}
		return false;
	}

	/**
	 * Returns true only when playback and audio were both on and audio was stopped.
	 */
	public boolean closeAudio(int nChannelID) {
		if (isPlay()) {
			if (isAudio()) {
				NetCore.VSStopAudio(m_s64VideoPlayer);
				ToastUtil.showTips(R.string.video_close_audio_success);
				return true;
			}
		} else {
			ToastUtil.showTips(R.string.video_open_please);
		}
		return false;
	}

	public void setPtz(int nCmd)
	{
		if (0 != m_s64VideoPlayer) {
			NetCore.VSSetPtz(m_s64VideoPlayer, nCmd);
		}
	}

	public void setPtzEx(int nCmd, int nStep) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSSetPtzEx(m_s64VideoPlayer, nCmd, nStep);
		}
	}

	public boolean isFast() {
		if (0 == m_s64VideoPlayer) {
			return false;
		}
		return NetCore.VSIsFastMode(m_s64VideoPlayer);
	}

	public void setFast() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSSetFastMode(m_s64VideoPlayer);
		}
	}

	public void setNormal() {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSSetNormalMode(m_s64VideoPlayer);
		}
	}

	public void startPlayback(String strFileName, int s32Offset) {
		// The XML request is built before the handle check and sent together with the local temp
		// path.
		byte[] sendXml = XmlDevice.playbackOpen(strFileName, s32Offset);
		if (0 != m_s64VideoPlayer) {
			NetCore.VSReqXmlStartPlaybackEx(m_s64VideoPlayer, sendXml, sendXml.length, FileUtil.getLocalTempPath());
		}
	}

	public void stopPlayback() {
		byte[] sendXml = XmlDevice.playbackClose();
		if (0 != m_s64VideoPlayer) {
			NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, sendXml, sendXml.length);
		}
	}
	
	public void setWaitReplayTime(HashMap<String, String> map) {
		// Sends a Client/PlaybackTime parameter block, built from map with the PlaybackTimeLabel
		// labels, through the same native start call as startPlayback; exceptions are logged.
		byte[] sendXml = XmlDevice.setSimplePara("Client", "PlaybackTime", map, R.array.PlaybackTimeLabel);
		try {
			if (0 != m_s64VideoPlayer) {
				NetCore.VSReqXmlStartPlaybackEx(m_s64VideoPlayer, sendXml, sendXml.length, FileUtil.getLocalTempPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends caller-built XML as is, through the same native start call.
	 */
	public void setWaitReplayTime(byte[] byteXml) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSReqXmlStartPlaybackEx(m_s64VideoPlayer, byteXml, byteXml.length, FileUtil.getLocalTempPath());
		}
	}

	public void stopTimeBarReplay(HashMap<String, String> map) {
		// Sends the same PlaybackTime block as setWaitReplayTime, but to the native stop call.
		byte[] sendXml = XmlDevice.setSimplePara("Client", "PlaybackTime", map, R.array.PlaybackTimeLabel);
		try {
			if (0 != m_s64VideoPlayer) {
				NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, sendXml, sendXml.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSilent(boolean bSlinet) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSSetSilent(m_s64VideoPlayer, bSlinet);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Holding the lock here means finalClose waits for any frame in progress before closing
		// the handle.
		synchronized (m_drawLock) {
			if (0 != m_s64VideoPlayer) {
				NetCore.VSOnNdkDrawFrame(m_s64VideoPlayer);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Forwards the new viewport size; a closed handle makes this and onSurfaceCreated do
		// nothing.
		if (0 != m_s64VideoPlayer) {
			NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (0 != m_s64VideoPlayer) {
			// Uses the fisheye variant of the native surface setup.
			NetCore.VSOnNdkSurfaceCreatedFishEye(m_s64VideoPlayer);
		}
	}

	/**
	 * The gesture and command wrappers below pass values to the native player unchanged.
	 */
	public void transByPoint(float fx, float fy) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSTransByPoint(m_s64VideoPlayer, fx, fy);
		}
	}

	public void rotateByPoint(int nX, float fAngle) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSRotateByPoint(m_s64VideoPlayer, nX, fAngle);
		}
	}

	public void scaleByFloat(float fScale) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSScaleByFloat(m_s64VideoPlayer, fScale);
		}
	}

	public void processCmd(int type, int nParam, float fParam) {
		if (0 != m_s64VideoPlayer) {
			NetCore.VSProcessCmd(m_s64VideoPlayer, type, nParam, fParam);
		}
	}

	public boolean isCircle() {
		// isCircle and isFirstExpand return false once the handle is closed.
		if (0 != m_s64VideoPlayer) {
			return NetCore.VSIsCircle(m_s64VideoPlayer);
		}
		return false;
	}

	public boolean isFirstExpand() {
		if (0 != m_s64VideoPlayer) {
			return NetCore.VSIsFirstExpand(m_s64VideoPlayer);
		}
		return false;
	}
}
