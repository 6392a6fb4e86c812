/*
 * Captures one still frame from a camera channel through a NetCore player handle and caches it as
 * a file. The constructor opens the handle and sets a default bitmap. setChInfo must come before
 * play, since it sets the network info and the file path and loads any cached image. play starts
 * the live stream once and schedules a stop after five seconds. VPCallBack message 1 copies the
 * frame, stops the stream, saves it and pings the handler.
 */
package com.activity.gaosi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class SingleShotScreen {
	
	/**
	 * Stays true until a capture is started or a cached file is found; play only starts the stream
	 * while it is true.
	 */
	private boolean m_bIsFirst = true;
	private String m_strStatus;
	private Timer m_timer;
	private TaskStop m_taskStop;
	private long m_s64Player;
	private String m_strCameraPicPath;
	private String m_strFithPath;
	private StructChInfo m_stChInfo;
	private Bitmap m_bmpImage;
	private Handler m_handler;
	
	public SingleShotScreen() {
		m_strCameraPicPath = GsUtils.getCameraPicturePath();
		m_s64Player = NetCore.VPOpenHandle(5);
		NetCore.VPSetCallBack(m_s64Player, this);
		m_bmpImage = BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.video_default_bg);
	}
	
	public void setChInfo(StructChInfo stChInfo) {
		m_stChInfo = stChInfo;
		try {
			ByteArrayOutputStream bos = m_stChInfo.getNetInfo().getByteArrayOutputStream();
			NetCore.VPSetNetInfo(m_s64Player, bos.toByteArray(), bos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: id "cam" and channel 2 give "<picture dir>/cam_2.jpg".
		m_strFithPath = m_strCameraPicPath + "/" + m_stChInfo.getNetInfo().getId() + String.format("_%d.jpg", m_stChInfo.getNetInfo().getCh());
		if(new File(m_strFithPath).exists()) {
			m_bmpImage = BitmapFactory.decodeFile(m_strFithPath);
			// Clearing the flag makes play skip the capture until refresh is called.
			m_bIsFirst = false;
		}
	}
	
	public StructChInfo getChInfo() {
		return m_stChInfo;
	}
	
	public void setHandler(Handler handler) {
		m_handler = handler;
	}
	
	public void setStatus(String strStatus) {
		m_strStatus = strStatus;
	}
	
	public String getStatus() {
		return m_strStatus;
	}
	
	public Bitmap getBitmap() {
		return m_bmpImage;
	}
	
	public void play(){
		if(m_bIsFirst){
			// If the player is already playing, no start or timer is added, but the flag is still
			// cleared.
			if(!NetCore.VPIsPlay(m_s64Player)){
				NetCore.VPStartPlayReal(m_s64Player);
				m_taskStop = new TaskStop();
				// One daemon timer is reused; the scheduled task stops the stream after 5000 ms
				// even if no frame has arrived.
				if (null == m_timer) m_timer = new Timer(true);
				m_timer.schedule(m_taskStop, 5000);
			}
			m_bIsFirst = false;
		}
	}
	
	public void refresh(){
		// Forces a new capture even when a cached image exists.
		m_bIsFirst = true;
		play();
	}
	
	public void VPCallBack(int nMsg, int nParam) {
		// Four bytes per pixel match ARGB_8888; for example 640x480 needs 1,228,800 bytes.
		if (1 == nMsg) {
			int nWidth = NetCore.VPGetWidth(m_s64Player);
			int nHeight = NetCore.VPGetHeight(m_s64Player);
			
			m_bmpImage = Bitmap.createBitmap(nWidth,nHeight,Bitmap.Config.ARGB_8888);
			byte[] byBuffer = new byte[nWidth * nHeight * 4];
			NetCore.VPGetShotScreenBgr(m_s64Player, byBuffer, byBuffer.length);
			ByteBuffer buffer = ByteBuffer.wrap(byBuffer);
			m_bmpImage.copyPixelsFromBuffer(buffer);
			
			NetCore.VPStopPlayReal(m_s64Player);
			saveImage(m_bmpImage);
			// An empty message tells the owner that getBitmap now returns the new frame.
			if(m_handler != null)
				m_handler.sendMessage(new Message());
		}
	}
	
	/**
	 * Writes the bitmap as PNG at quality 100; failures are printed rather than thrown.
	 */
	private void saveImage(Bitmap bmImage) {
		File file = new File(m_strFithPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (bmImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class TaskStop extends TimerTask {
		@Override
		public void run() {
			NetCore.VPStopPlayReal(m_s64Player);
		}
	}
	
	public void destroy(){
		// A handle of 0 skips all cleanup. The stop task and timer are cancelled before the handle
		// is closed, so no stop runs on a closed handle.
		if (0 != m_s64Player){
			if(null != m_taskStop) m_taskStop.cancel();
			if(null != m_timer) m_timer.cancel();
			if(NetCore.VPIsPlay(m_s64Player))
				NetCore.VPStopPlayReal(m_s64Player);
			NetCore.VPCloseHandle(m_s64Player);
		}
	}
}
