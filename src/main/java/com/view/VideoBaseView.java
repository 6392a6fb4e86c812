/*
 * Defines the common contract for video views held in a FrameLayout: playback, audio, recording,
 * pan-tilt and zoom controls. Subclasses must implement the abstract members. The rest are
 * defaults that do nothing or report false or -1, so a caller still gets a harmless answer from a
 * view that lacks a feature. Events leave a view through the ICallBack and OnVideoClickListener
 * interfaces declared here.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.MaApplication;
import com.tech.struct.StructNetInfo;

public abstract class VideoBaseView extends FrameLayout{
    /**
     * The action string is prefixed with the application's package name, so it differs for each
     * build package.
     */
    public static final String BROADCAST_FLAG = MaApplication.getAppPackageName() + ".VideoBaseView";
    /**
     * Stream modes and click commands are separate value sets that overlap: CMD_VIDEO_STREAM_HD
     * and CMD_PLAY_CLICK are both 1, so compare a value only against the set it came from.
     */
    public static final int CMD_VIDEO_STREAM_LD = 0;
    public static final int CMD_VIDEO_STREAM_HD = 1;
    public static final int CMD_PLAY_CLICK = 1;
    public static final int CMD_LONG_CLICK = 2;
    public static final int CMD_REMOTELY_CLICK = 3;
    public static final int CMD_LOCAL_CLICK = 4;
    public static final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";
    /**
     * Starts as CMD_VIDEO_STREAM_LD. The default changeMode leaves it alone, so getVideoStreamMode
     * returns it unchanged unless a subclass writes it.
     */
    public int m_s32VideoStream = CMD_VIDEO_STREAM_LD;
    public VideoBaseView(Context context) {
        super(context);
    }

    public VideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBaseView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public abstract void pausePlayback();
    public abstract void stopPlayReal();
    public abstract void stopReplay();
    public abstract void startRealPlay();
    public abstract void startRealPlayMain();
    public abstract boolean isPlay();
    public abstract boolean isAudio();
    public boolean isRecord(){return false;}

    public abstract void setPtzCtrl(boolean b);
    public void changeMode(int s32VideoStream){}

    public abstract void setWaitReplayTime(String strDevId, int s32Channel, int s32RecordType, short year, byte month, byte day, int second);

    /**
     * Both audio toggles report false by default and leave audio as it is; an override decides
     * when true is returned.
     */
    public boolean openAudio(){
        return false;
    }
    public boolean closeAudio(){
        return false;
    }
    public void setNetInfo(StructNetInfo st) { }
    public void setNetManage(long m_s64NetManageBase) {  }
    public void setNetManageAll(long m_s64NetManageBase) {  }
    public void shotScreen(){}
    public void startRecord(){}
    public void stopRecord(){}
    public void stopRecordVideo(){}
    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index) {  }
    public void setZoomCtrl(boolean b) {  }
    public void setSilent(boolean b) {  }
    public void setPtzLeft() {  }
    public void setPtzRight() {  }
    public void setPtzTop() {  }
    public void setPtzBottom() {  }
    public void setICallBack(ICallBack callBack) {  }
    public void destroy(){}
    public int getVideoStreamMode(){
        return m_s32VideoStream;
    }
    public abstract void setShowBorder(boolean b);


    /**
     * Returns -1 unless overridden, whereas startRecord returns nothing, so only this variant can
     * report a result to the caller.
     */
    public int startRecordVideo() {
        return -1;
    }
    public interface ICallBack{
        /**
         * s32Cmd carries the command and s32Value its value, as forwarded by the surfaces'
         * VPCallBack.
         */
        void onVideoCallBack(int s32Cmd, int s32Value);
    }
    public interface OnVideoClickListener{
        void setOnClick(int cmd, int cameraId);
    }
}
