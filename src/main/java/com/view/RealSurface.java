/*
 * Renders one video stream through a native player handle from NetCore and offers live, playback
 * and local-file control on it. The constructor opens the handle, configures it, registers this
 * object for VPCallBack and sets up an OpenGL ES 2 surface that draws only on request. Callback
 * code 1 calls requestRender, and the GL thread's onDrawFrame then asks the handle to draw.
 * destroy hands the handle to a background thread to close and zeroes the field. Most methods skip
 * the native call when the field is 0, so they do nothing after destroy.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructNetInfo;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 单独用于实时播放的SurfaceView，这个类要只能用于实时播放
 *
 */
public class RealSurface extends GLSurfaceView implements GLSurfaceView.Renderer{

	//在后台线程中释放播放句柄
    class ThreadDestroy extends Thread {
        /**
         * Holds its own copy of the handle so destroy can zero the field at once while the close
         * runs on this thread.
         */
        long m_s64VideoPlayerCopy = 0;
        public ThreadDestroy(long s64VideoPlayer) {
        	m_s64VideoPlayerCopy = s64VideoPlayer;
        }
        @Override
        public void run() {
        	NetCore.VPCloseHandle(m_s64VideoPlayerCopy);
        }
    }
	
	private VideoBaseView.ICallBack m_iCallBack;
	private long m_s64VideoPlayer;
	
	public RealSurface(Context context) {
		super(context);
		m_s64VideoPlayer = NetCore.VPOpenHandle(5);
		
		NetCore.VPSetNsx(m_s64VideoPlayer, true);
		//根据设置决定是否使用硬解码
		NetCore.VPSetHardDecode(m_s64VideoPlayer, SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId())==1);
		NetCore.VPSetCallBack( m_s64VideoPlayer, this);
		NetCore.VPSetNetManage( m_s64VideoPlayer, NetManage.getSingleton().getManage());
		
		setEGLContextClientVersion(2);
        // Requests 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil buffer; the alpha channel matches the translucent holder format set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);  
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // In render-when-dirty mode, frames are drawn only after requestRender, from refresh or
        // from callback code 1.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);  
	}

    /**
     * Synchronized with destroy, so a frame in progress finishes before the handle field is
     * zeroed, and frames after destroy see 0 and draw nothing.
     */
    @Override  
    public synchronized void onDrawFrame(GL10 gl) {
    	if(m_s64VideoPlayer != 0){
    		NetCore.VPOnNdkDrawFrame( m_s64VideoPlayer );
    	}
    }  
  
    @Override  
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	if(m_s64VideoPlayer != 0){
    		NetCore.VPOnNdkSurfaceChanged( m_s64VideoPlayer, width, height);
    	}
    }  
  
    @Override  
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	if(m_s64VideoPlayer != 0){
    		NetCore.VPOnNdkSurfaceCreated( m_s64VideoPlayer );
    	}
    }  
	
	public void setICallBack(VideoBaseView.ICallBack iCallBack){
		m_iCallBack = iCallBack;
	}
	
	public void setNetInfo(StructNetInfo netInfo){
		try {
			// The struct is serialized to bytes and passed with its size; an IOException during
			// serialization is only printed, and nothing is sent.
			ByteArrayOutputStream out = netInfo.getByteArrayOutputStream();
			if(m_s64VideoPlayer != 0){
				NetCore.VPSetNetInfo( m_s64VideoPlayer, out.toByteArray(), out.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setNetManage( long s64NetManage ){
		NetCore.VPSetNetManage(m_s64VideoPlayer, s64NetManage);
	}
	
	public void setNetManageAll(long s64NetManage) {
		NetCore.VPSetNetManageAll(m_s64VideoPlayer, s64NetManage);
	}

	public boolean isPlay(){
		if(m_s64VideoPlayer == 0){
			return false;
		}
		return NetCore.VPIsPlay(m_s64VideoPlayer);
	}
	
	public boolean isAudio(){
		if(m_s64VideoPlayer == 0){
			return false;
		}
		return NetCore.VPIsAudio(m_s64VideoPlayer);
	}
	
	public boolean isRecord(){
		if(m_s64VideoPlayer == 0){
			return false;
		}
		return NetCore.VPIsRecord(m_s64VideoPlayer);
	}
	
	public void refresh(){
		requestRender(); 
	}
	
	/**
	 * Forwards codes 0, 1, 3, 4, 6 and 7 to the callback, passing the parameter for 1, 3, 4 and 6
	 * and passing 0 for 0 and 7; other codes, and any call made while no callback is set, are
	 * dropped. Code 1 also schedules a redraw.
	 */
	public void VPCallBack(int s32CallBackCode, int s32CallBackParam){
		if(m_iCallBack == null){
			return;
		}
		switch(s32CallBackCode){
		case  0:
			m_iCallBack.onVideoCallBack(0, 0);
			break;
		case  1:
			m_iCallBack.onVideoCallBack(1, s32CallBackParam);
			requestRender();
			break;
		case  3:
			m_iCallBack.onVideoCallBack(3,  s32CallBackParam);
			break;
		case  4:
			m_iCallBack.onVideoCallBack(4,  s32CallBackParam);
			break;
		case  6:
			m_iCallBack.onVideoCallBack(6,  s32CallBackParam);
			break;
		case  7:
			m_iCallBack.onVideoCallBack(7,  0);
			break;
		default:
			break;
		}
	}


	
	/**
	 * 开始实时传输
	 */
	public void startPlayReal(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStartPlayReal( m_s64VideoPlayer );
		}
	}
	
	/**
	 * 开始实时传输
	 */
	public void startPlayRealMain(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStartPlayRealMain(m_s64VideoPlayer);
		}
	}
	/**
	 * 停止实时播放
	 */
	public void stopPlayReal(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStopPlayReal( m_s64VideoPlayer );
		}
	}
	/**
	 * 打开声音
	 */
	public boolean openAudio(){
		// Returns false without a native call when nothing is playing or audio is already on, and
		// returns true once the start is requested; closeAudio mirrors this for turning audio off.
		if(!isPlay() || isAudio()){
			return false;
		} else {
			if(m_s64VideoPlayer != 0){
				NetCore.VPStartAudio(m_s64VideoPlayer);
			}
			return true;
		}
	}
	/**
	 * 关闭声音
	 */
	public boolean closeAudio(){
		if(!isPlay() || !isAudio()){
			return false;
		} else {
			if(m_s64VideoPlayer != 0){
				NetCore.VPStopAudio(m_s64VideoPlayer);
			}
			return true;
		}
	}
	/**
	 * 截屏
	 */
	public void shotScreen(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath());
		}
	}
	
	/**
	 * 开始录像
	 */
	public void startRecord(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStartRecordVideo( m_s64VideoPlayer, FileUtil.getLocalVideoPath() );
		}
	}
	/**
	 * 结束录像
	 */
	public void stopRecord(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStopRecordVideo( m_s64VideoPlayer );
		}
	}
	
	/**
	 * 设置开始播放的时间
	 */
	public void setWaitReplayTime(byte[] byteXml){
		if(m_s64VideoPlayer != 0){
			// byteXml must not be null while a handle exists, because its length is read here.
			NetCore.VPReqXmlStartPlaybackEx(m_s64VideoPlayer, byteXml, byteXml.length, FileUtil.getLocalTempPath());
		}
	}
	
	/**
	 * 暂停回放视频
	 */
	public void pausePlayback(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPReqXmlPausePlayback(m_s64VideoPlayer );
		}
	}
	
	/**
	 * 结束回放视频
	 */
	public void stopPlayback(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
		}
	}
	
	/**
	 * 播放本地视频
	 * @param path 本地文件路径
	 */
	public void startPlayLocalFile(String path){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStartPlayLocalFile(m_s64VideoPlayer, path);
		}
	}
	
	/**
	 * 停止播放本地视频
	 */
	public void stopPlayLocalFile(){
		if(m_s64VideoPlayer != 0){
			NetCore.VPStopPlayLocalFile( m_s64VideoPlayer );
		}
	}
	
	/**
	 * 析构VideoPlayer
	 */
	public synchronized void destroy(){
		if(m_s64VideoPlayer != 0){
	        // The close runs off the calling thread, and the field is zeroed even when it was
	        // already 0, so a second destroy starts no thread.
	        new ThreadDestroy(m_s64VideoPlayer).start();
		}
		m_s64VideoPlayer = 0;
	}

	
	//云镜操作相关命令
	/**
	 * 设置云台操作
	 * @param s32PtzOperation 云台操作命令
	 */
	public void setPtz(int s32PtzOperation){
		if(m_s64VideoPlayer != 0){
			NetCore.VPSetPtz(m_s64VideoPlayer, s32PtzOperation);
		}
	}
	
	/**
	 * 设置云镜操作
	 * @param s32AuxiliaryIndex 编号
	 * @param s32AuxiliaryOperation 动作
	 */
	public void setPtzEx(int s32AuxiliaryIndex, int s32AuxiliaryOperation){
		if(m_s64VideoPlayer != 0){
			NetCore.VPSetPtzEx(m_s64VideoPlayer, s32AuxiliaryIndex, s32AuxiliaryOperation);
		}
	}
	/**
	 * 设置声音
	 */
	public void setSilent( boolean bSilent ){
		if(m_s64VideoPlayer != 0){
			NetCore.VPSetSilent(m_s64VideoPlayer, bSilent);
		}
	}
    
}
