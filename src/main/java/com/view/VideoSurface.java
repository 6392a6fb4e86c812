/*
 * Renders one native video player on an OpenGL ES 2.0 surface and exposes its controls: live play,
 * playback, local files, audio, snapshots, recording, pan-tilt and zoom. The constructor opens the
 * player handle, configures it and registers this object for its events. The renderer callbacks
 * hand the GL surface lifecycle to the player, and VPCallBack forwards player events to the
 * ICallBack while asking for a redraw on refresh events. Controls go through the handle in
 * m_s64VideoPlayer, which destroy zeroes; after that the guarded methods do nothing.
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

public class VideoSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Native player handle, where zero means closed. onDrawFrame and destroy both lock this
     * object, so a frame is never drawn while the field is being cleared.
     */
    private long m_s64VideoPlayer = 0;
    private VideoBaseView.ICallBack m_iCallBack;

    public VideoSurface(Context context) {
        super(context);
        m_s64VideoPlayer = NetCore.VSOpenHandle();
        NetCore.VSSetNsx(m_s64VideoPlayer, true);
        // Hardware decoding is turned on only when the stored decode mode for the current control
        // device id equals 1; any other stored value passes false.
        NetCore.VSSetHardDecode(m_s64VideoPlayer, SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId()) == 1);
        NetCore.VSSetCallBack(m_s64VideoPlayer, this);
        NetCore.VSSetSurfaceNormal(m_s64VideoPlayer, true);//非图标模式
        setEGLContextClientVersion(2);
        // Requests RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil; the alpha
        // channel pairs with the translucent holder format set below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // Frames are drawn only on demand, through refresh or a refresh event in VPCallBack, not
        // in a continuous loop.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSOnNdkDrawFrame(m_s64VideoPlayer);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSOnNdkSurfaceCreated(m_s64VideoPlayer);
        }
    }

    public void setICallBack(VideoBaseView.ICallBack callBack) {
        m_iCallBack = callBack;
    }

    public void setNetInfo(StructNetInfo st) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = st.getByteArrayOutputStream();
            if (m_s64VideoPlayer != 0) {
                NetCore.VSSetNetInfo(m_s64VideoPlayer, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setNetManage(long m_s64NetManageBase) {
        NetCore.VSSetNetManage(m_s64VideoPlayer, m_s64NetManageBase);
    }

    public void setNetManageAll(long m_s64NetManageBase) {
        NetCore.VSSetNetManageAll(m_s64VideoPlayer, m_s64NetManageBase);
    }

    public boolean isPlay() {
        if (m_s64VideoPlayer == 0) {
            return false;
        }
        return NetCore.VSIsPlay(m_s64VideoPlayer);
    }

    public boolean isAudio() {
        if (m_s64VideoPlayer == 0) {
            return false;
        }
        return NetCore.VSIsAudio(m_s64VideoPlayer);
    }

    public boolean isRecord() {
        if (m_s64VideoPlayer == 0) {
            return false;
        }
        return NetCore.VSIsRecord(m_s64VideoPlayer);
    }

    public void refresh() {
        requestRender();
    }

    /**
     * Returns before the switch when no ICallBack is set, so the redraw for command 1 is skipped
     * as well. Commands 0 and 7 are forwarded with value 0 whatever s32Value holds, and unlisted
     * codes such as 2 and 5 are dropped.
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
            NetCore.VSStartPlayReal(m_s64VideoPlayer);
        }
    }

    public void startPlayRealMain() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSStartPlayRealMain(m_s64VideoPlayer);
        }
    }

    public void stopPlayReal() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSStopPlayReal(m_s64VideoPlayer);
        }
    }

    public boolean openAudio() {
        // Starts audio and returns true only when the player is playing and audio is off. For
        // example, playing with audio already on returns false and makes no call. A zero handle
        // also yields false, since isPlay is false then.
        if (isPlay() && !isAudio() ){
            if (m_s64VideoPlayer != 0) {
                NetCore.VSStartAudio(m_s64VideoPlayer);
            }
            return true;
        }
        return false;
    }


    public boolean closeAudio() {
        if (isPlay() && isAudio()) {
            if (m_s64VideoPlayer != 0) {
                NetCore.VSStopAudio(m_s64VideoPlayer);
            }
            return true;
        }
        return false;
    }
    public void shotScreen() {
        // The failure tip appears when the handle is zero, which short-circuits the native call,
        // or when VSShotScreenJpeg returns anything but 0; only 0 counts as success.
        if (m_s64VideoPlayer == 0 || NetCore.VSShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath()) != 0) {
            ToastUtil.showTips(R.string.video_shot_screen_fail);
        } else {
            ToastUtil.showTips(R.string.video_shot_screen_success);
        }
    }

    public void startRecord() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
        }
    }

    public void stopRecord() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSStopRecordVideo(m_s64VideoPlayer);
        }
    }

    public void setWaitReplayTime(byte[] data) {
        if (m_s64VideoPlayer != 0) {
            // data must be non-null whenever the handle is open, since its length is read; the
            // whole array is sent together with the local temp path.
            NetCore.VSReqXmlStartPlaybackEx(m_s64VideoPlayer, data, data.length, FileUtil.getLocalTempPath());
        }
    }

    public void pausePlayback() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
        }
    }

    public void stopPlayback() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
        }
    }

    public void startPlayLocalFile(String path) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, path);
        }
    }

    public void stopPlayLocalFile() {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
        }
    }

    public void setPtz(int param) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSSetPtz(m_s64VideoPlayer, param);
        }
    }

    public void setPtzEx(int cmd, int param) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSSetPtzEx(m_s64VideoPlayer, cmd, param);
        }
    }

    /**
     * Hands the current handle to a new thread, then zeroes the field under the lock before that
     * thread closes it. Calls made after destroy are therefore no-ops, and the caller does not
     * wait for the close. A second call finds zero and starts no thread.
     */
    public synchronized void destroy() {
        if (m_s64VideoPlayer != 0) {
            // Close the native handle off the calling thread
            new ThreadDestroy(m_s64VideoPlayer).start();
        }
        m_s64VideoPlayer = 0;
    }


    class ThreadDestroy extends Thread {
        /**
         * Own copy of the handle, needed because destroy clears the shared field before run
         * executes.
         */
        long m_s64VideoPlayerCopy;

        ThreadDestroy(long s64VideoPlayer) {
            this.m_s64VideoPlayerCopy = s64VideoPlayer;
        }

        @Override
        public void run() {
            NetCore.VSCloseHandle(m_s64VideoPlayerCopy);
        }
    }


    public void setZoom(float f) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSZoom(m_s64VideoPlayer, f);
        }
    }

    public void setMove(float x, float y) {
        if (m_s64VideoPlayer != 0) {
            NetCore.VSMove(m_s64VideoPlayer, x, y);
        }
    }
}
