/*
 * Wraps a native player the same way VideoSurface does, but over the VE family of native calls.
 * One handle opened in the constructor drives GL drawing, live and playback streaming, audio,
 * snapshots, recording, pan-tilt, zoom and an isP2p query. Compared with VideoSurface, the
 * constructor makes no surface-mode call, playback start sends no temp path, and isP2p is added.
 * Native events arrive in VPCallBack and go to the ICallBack; destroy zeroes the handle and closes
 * it on a background thread.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurfaceEx extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Native player handle, where zero means closed. destroy sets it to zero, after which the
     * guarded methods skip their native calls.
     */
    private long m_s64VideoPlayer = 0;
    private VideoBaseView.ICallBack m_iCallBack;

    public VideoSurfaceEx(Context context) {
        super(context);
        m_s64VideoPlayer = NetCore.VEOpenHandle();
        NetCore.VESetNsx(m_s64VideoPlayer, true);
        // Reads the same stored decode mode as VideoSurface; only a value of 1 enables hardware
        // decoding.
        NetCore.VESetHardDecode(m_s64VideoPlayer, SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId()) == 1);
        NetCore.VESetCallBack(m_s64VideoPlayer, this);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // With on-demand rendering the GL thread idles until requestRender, which refresh and
        // command 1 in VPCallBack issue; onDrawFrame then hands the drawing to the player.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Synchronized with destroy, so drawing and clearing the handle never overlap; after destroy
     * the zero check turns a late frame into a no-op.
     */
    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEOnNdkDrawFrame(m_s64VideoPlayer);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEOnNdkSurfaceCreated(m_s64VideoPlayer);
        }
    }

    public void setICallBack(VideoBaseView.ICallBack callBack) {
        m_iCallBack = callBack;
    }

    public void setNetInfo(StructNetInfo st) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = st.getByteArrayOutputStream();
            if (m_s64VideoPlayer != 0) {
                NetCore.VESetNetInfo(m_s64VideoPlayer, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setNetManage(long m_s64NetManageBase) {
        NetCore.VESetNetManage(m_s64VideoPlayer, m_s64NetManageBase);
    }

    public void setNetManageAll(long m_s64NetManageBase) {
        NetCore.VESetNetManageAll(m_s64VideoPlayer, m_s64NetManageBase);
    }

    public boolean isPlay() {
        if (m_s64VideoPlayer == 0) {
            return false;
        }
        return NetCore.VEIsPlay(m_s64VideoPlayer);
    }

    public boolean isAudio() {
        if (m_s64VideoPlayer == 0) {
            return false;
        }
        return NetCore.VEIsAudio(m_s64VideoPlayer);
    }

    public boolean isRecord() {
        if (m_s64VideoPlayer == 0) {
            return false;
        }
        return NetCore.VEIsRecord(m_s64VideoPlayer);
    }

    public void refresh() {
        requestRender();
    }

    /**
     * Nothing is forwarded, and no redraw is requested, until setICallBack supplies a non-null
     * callback. For example, command 4 with value 30 reaches onVideoCallBack(4, 30), while command
     * 7 with value 30 reaches onVideoCallBack(7, 0).
     */
    @SuppressWarnings("unused")
    public void VPCallBack(int s32Cmd, int s32Value) {
        if(m_iCallBack == null)
            return;
        switch (s32Cmd) {
            case 0:
                m_iCallBack.onVideoCallBack(0, 0);
                break;
            case 1://VIDEO_PLAYER_REFRESH:
                m_iCallBack.onVideoCallBack(1, s32Value);
                requestRender();
                break;
            case 3://VIDEO_PLAYER_TOTAL_VIDEO_TIME:
                m_iCallBack.onVideoCallBack(3, s32Value);
                break;
            case 4://VIDEO_PLAYER_CUR_VIDEO_TIME:
                m_iCallBack.onVideoCallBack(4, s32Value);
                break;
            case 6://video player state
                m_iCallBack.onVideoCallBack(6, s32Value);
                break;
            case 7:
                m_iCallBack.onVideoCallBack(7, 0);
                break;
        }
    }

    public void startPlayReal() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStartPlayReal(m_s64VideoPlayer);
        }
    }

    public void startPlayRealMain() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStartPlayRealMain(m_s64VideoPlayer);
        }
    }

    public void stopPlayReal() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStopPlayReal(m_s64VideoPlayer);
        }
    }

    public boolean openAudio() {
        // The result says whether audio was switched on here: true only when playing with audio
        // off. Audio already on, a stopped player or a closed handle all give false.
        if (isPlay() && !isAudio()){
            if (m_s64VideoPlayer != 0) {
                NetCore.VEStartAudio(m_s64VideoPlayer);
            }
            return true;
        }
        return false;
    }

    public boolean closeAudio() {
        // Mirror of openAudio: stops audio and returns true only when the player is playing with
        // audio on.
        if (isPlay() && isAudio()){
            if (m_s64VideoPlayer != 0) {
                NetCore.VEStopAudio(m_s64VideoPlayer);
            }
            return true;
        }
        return false;
    }

    public void shotScreen() {
        // Reports success only when the handle is open and VEShotScreenJpeg returns 0; any other
        // result shows the failure tip.
        if (m_s64VideoPlayer == 0 || NetCore.VEShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath()) != 0) {
            ToastUtil.showTips(R.string.video_shot_screen_fail);
        } else {
            ToastUtil.showTips(R.string.video_shot_screen_success);
        }
    }



    public void startRecord() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
        }
    }

    public void stopRecord() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStopRecordVideo(m_s64VideoPlayer);
        }
    }

    public void setWaitReplayTime(byte[] data) {
        if (m_s64VideoPlayer != 0) {
            // Unlike VideoSurface, no temp path is passed. data must be non-null while the handle
            // is open, because its length is read.
            NetCore.VEReqXmlStartPlayback(m_s64VideoPlayer, data, data.length);
        }
    }

    public void pausePlayback() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEReqXmlPausePlayback(m_s64VideoPlayer);
        }
    }

    public void stopPlayback() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
        }
    }

    public void startPlayLocalFile(String path) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStartPlayLocalFile(m_s64VideoPlayer, path);
        }
    }

    public void stopPlayLocalFile() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEStopPlayLocalFile(m_s64VideoPlayer);
        }
    }

    public void setPtz(int param) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VESetPtz(m_s64VideoPlayer, param);
        }
    }

    public void setPtzEx(int cmd, int param) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VESetPtzEx(m_s64VideoPlayer, cmd, param);
        }
    }
    /**
     * Reports false for a closed handle without asking the player.
     */
    public boolean isP2p() {
        if (m_s64VideoPlayer != 0) {
            return NetCore.VEIsP2p(m_s64VideoPlayer);
        }
        return false;
    }

    /**
     * The handle is captured by the new thread before the field is zeroed, all under the lock. The
     * close itself runs later on that thread, so the native player may still exist when destroy
     * returns.
     */
    public synchronized void destroy() {
        if(m_s64VideoPlayer != 0) {
            // Close the native handle off the calling thread
            new ThreadDestroy(m_s64VideoPlayer).start();
        }
        m_s64VideoPlayer = 0;
    }


    class ThreadDestroy extends Thread {
        /**
         * Holds the handle value, which is still available for VECloseHandle even though destroy
         * has already cleared the field.
         */
        long m_s64VideoPlayerCopy;

        ThreadDestroy(long s64VideoPlayer) {
            this.m_s64VideoPlayerCopy = s64VideoPlayer;
        }

        @Override
        public void run() {
            NetCore.VECloseHandle(m_s64VideoPlayerCopy);
        }
    }


    public void setZoom(float f) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEZoom(m_s64VideoPlayer, f);
        }
    }

    public void setMove(float x, float y) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VEMove(m_s64VideoPlayer, x, y);
        }
    }


}
