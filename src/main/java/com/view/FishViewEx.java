/*
 * Shows a fisheye camera stream in a view that lays out one, two or four render screens over a
 * single native decoder handle. The constructor inflates the layout, overlays a time label, opens
 * the handle through NetCore, picks hardware or software decoding from a stored preference and
 * registers itself for decoder callbacks. Modes 0 to 3 tear down the current screens with
 * clearSubView, show the layout slots they need and attach new ScreenShow instances to the handle.
 * Playback, audio, recording and snapshot calls forward to NetCore against that handle. Decoder
 * callbacks become handler messages that toggle the buffering spinner and update the time label.
 * destroy is the last call: it detaches the screens and closes the handle on a worker thread.
 */
package com.view;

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

public class FishViewEx extends VideoBaseView {// 多画面和鱼眼界面

    private Context m_context;
    private ProgressBar m_progressBar;// 缓冲界面

    /**
     * Set by openAudio and cleared by closeAudio, in both cases only when a handle exists; isAudio
     * reports it without asking the decoder.
     */
    private boolean m_bIsAudio;
    /**
     * Starts at 0, so the constructor's switch builds mode 0, and changeMode(0) returns early
     * until another mode has been chosen.
     */
    private int m_s32Mode;// 鱼眼模式
    /**
     * clearSubView closes and nulls all four before a mode builds its own, so slots that a mode
     * does not use stay null.
     */
    private ScreenShow m_screenShowOne, m_screenShowTwo, m_screenShowThree, m_screenShowFour;// 画面

    /**
     * Non-zero while the decoder is open. destroy resets it to zero, after which the guarded
     * methods skip their NetCore calls.
     */
    private long m_s64Handle;// 解码句柄

    /**
     * Slots from the inflated layout that receive the screens; each mode hides the slots it leaves
     * empty.
     */
    private LinearLayout m_layoutOne, m_layoutTwo, m_layoutThree, m_layoutFour;
    private LinearLayout m_layoutTop, m_layoutBottom;

    private TextView m_tvTime;

    /**
     * Created with no Looper argument, so it runs on the thread that built the view, where
     * changing the views is allowed.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 正在加载
                    m_progressBar.setVisibility(View.VISIBLE);
                    break;
                case 1:// 加载完成，arg1 为秒数
                    m_progressBar.setVisibility(View.GONE);

                    // Splits the seconds in arg1 into hours, minutes and seconds; for example 3725
                    // gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds,
                    // shown as 01:02:05.
                    int hour = msg.arg1 / (60 * 60);
                    int min = (msg.arg1 - hour * (60 * 60)) / 60;
                    int second = (msg.arg1 % 60);
                    m_tvTime.setText(String.format("%02d:%02d:%02d", hour, min, second));
                    break;
                default:
                    break;
            }
        }
    };

    public FishViewEx(Context context) {
        super(context);
        m_context = context;

        // Inflated without a root and then added with match-parent parameters, so the layout fills
        // this view.
        View view = LayoutInflater.from(m_context).inflate(R.layout.view_fish_eye, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);

        m_layoutOne = (LinearLayout) findViewById(R.id.layout_one);
        m_layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
        m_layoutThree = (LinearLayout) findViewById(R.id.layout_three);
        m_layoutFour = (LinearLayout) findViewById(R.id.layout_four);
        m_layoutTop = (LinearLayout) findViewById(R.id.layout_top);
        m_layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);

        // Built in code and added after the inflated layout, so it is drawn over the screens, at
        // the bottom-left with a 3 dp left inset.
        m_tvTime = new TextView(m_context);
        m_tvTime.setTextColor(Color.WHITE);
        m_tvTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        m_tvTime.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        m_tvTime.setPadding(ViewUtil.dp2px(3), 0, 0, 0);
        addView(m_tvTime);

        // The handle must exist before any mode runs, because every changeModeN call attaches its
        // screens to it.
        m_s64Handle = NetCore.VDOpenHandle();
        // The setting is read for the current control device id from shared preferences.
        NetCore.VDSetHardDecode(m_s64Handle, SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId()) == 1);// 硬解码1，软解码0
        // Registers this object so the decoder reports back through VDCallBack.
        NetCore.VDSetCallBack(m_s64Handle, this);

        switch (m_s32Mode) {
            case 0:
                changeMode0();
                break;
            case 1:
                changeMode1();
                break;
            case 2:
                changeMode2();
                break;
            case 3:
                changeMode3();
                break;

            default:
                changeMode0();
                break;
        }
    }

    @Override
    public void setShowBorder(boolean show) {
    }

    @Override
    public void setNetInfo(StructNetInfo netInfo) {
        try {
            // The net info is turned into bytes and passed with its length; an IOException is
            // printed and the decoder keeps its previous info.
            ByteArrayOutputStream bo = netInfo.getByteArrayOutputStream();
            if (0 != m_s64Handle) {
                NetCore.VDSetNetInfo(m_s64Handle, bo.toByteArray(), bo.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNetManage(long netMag) {
        if (0 != m_s64Handle) {
            NetCore.VDSetNetManage(m_s64Handle, netMag);
        }
    }

    @Override
    public void setNetManageAll(long netMag) {
        if (0 != m_s64Handle) {
            NetCore.VDSetNetManageAll(m_s64Handle, netMag);
        }
    }

    @Override
    public void setPtzCtrl(boolean ptzCtrl) {
    }

    @Override
    public void setWaitReplayTime(String strDevId, int s32Channel, int s32RecordType, short year, byte month, byte day, int second) {
    }

    @Override
    public void changeMode(int s32Mode) {
        // Asking for the current mode does nothing, so the screens are not rebuilt needlessly.
        if (m_s32Mode == s32Mode) {
            return;
        }

        // Values outside 0 to 4 build nothing, but m_s32Mode is still set to the new value below.
        if (0 == s32Mode) {
            changeMode0();
        } else if (1 == s32Mode) {
            changeMode1();
        } else if (2 == s32Mode) {
            changeMode2();
        } else if (3 == s32Mode) {
            changeMode3();
        } else if (4 == s32Mode) {
            changeMode4();
        }
        m_s32Mode = s32Mode;
        // Keeps the time label in front after the screens have been rebuilt.
        m_tvTime.bringToFront();
    }

    /** 原始画面 */
    public void changeMode0() {
        // Old screens are detached and closed before new ones are created, so the handle never
        // holds screens from two modes.
        clearSubView();
        m_layoutOne.setVisibility(View.VISIBLE);
        m_layoutTwo.setVisibility(View.GONE);
        m_layoutThree.setVisibility(View.GONE);
        m_layoutFour.setVisibility(View.GONE);
        // Single-screen modes hide the bottom row so the first slot can take the whole height.
        m_layoutBottom.setVisibility(View.GONE);

        m_screenShowOne = new ScreenShow(m_context);
        m_screenShowOne.initMode(0);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // A screen shows video only after it has been registered with the decoder handle.
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
    }

    /** 360展开 */
    public void changeMode1() {
        clearSubView();
        m_layoutOne.setVisibility(View.VISIBLE);
        m_layoutTwo.setVisibility(View.GONE);
        // The unrolled view uses two screens, in slots one and three, both in render mode 1.
        m_layoutThree.setVisibility(View.VISIBLE);
        m_layoutFour.setVisibility(View.GONE);
        m_layoutBottom.setVisibility(View.VISIBLE);

        m_screenShowOne = new ScreenShow(m_context);
        m_screenShowOne.initMode(1);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());

        m_screenShowThree = new ScreenShow(m_context);
        m_screenShowThree.initMode(1);
        m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());
    }

    /** 四分割 */
    public void changeMode2() {
        clearSubView();
        m_layoutOne.setVisibility(View.VISIBLE);
        m_layoutTwo.setVisibility(View.VISIBLE);
        m_layoutThree.setVisibility(View.VISIBLE);
        m_layoutFour.setVisibility(View.VISIBLE);
        m_layoutBottom.setVisibility(View.VISIBLE);

        m_screenShowOne = new ScreenShow(m_context);
        // The four screens share the same first two values and differ only in the third, which
        // steps by 90 from 0 to 270.
        m_screenShowOne.initPositionAndRotate(0.0f, 360.0f, 0.0f);
        m_screenShowOne.initMode(0);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());

        m_screenShowTwo = new ScreenShow(m_context);
        m_screenShowTwo.initPositionAndRotate(0.0f, 360.0f, 90.0f);
        m_screenShowTwo.initMode(0);
        m_layoutTwo.addView(m_screenShowTwo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowTwo.getHandle());

        m_screenShowThree = new ScreenShow(m_context);
        m_screenShowThree.initPositionAndRotate(0.0f, 360.0f, 180.0f);
        m_screenShowThree.initMode(0);
        m_layoutThree.addView(m_screenShowThree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowThree.getHandle());

        m_screenShowFour = new ScreenShow(m_context);
        m_screenShowFour.initPositionAndRotate(0.0f, 360.0f, 270.0f);
        m_screenShowFour.initMode(0);
        m_layoutFour.addView(m_screenShowFour, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowFour.getHandle());
    }

    /** 宽 */
    public void changeMode3() {
        clearSubView();
        m_layoutOne.setVisibility(View.VISIBLE);
        m_layoutTwo.setVisibility(View.GONE);
        m_layoutThree.setVisibility(View.GONE);
        m_layoutFour.setVisibility(View.GONE);
        m_layoutBottom.setVisibility(View.GONE);

        m_screenShowOne = new ScreenShow(m_context);
        // Single screen, as in mode 0, but with render mode 2.
        m_screenShowOne.initMode(2);
        m_layoutOne.addView(m_screenShowOne, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        NetCore.VDAddScreen(m_s64Handle, m_screenShowOne.getHandle());
    }

    /** 高 */
    public void changeMode4() {
        // Reuses the first screen instead of rebuilding, so the slots stay as the previous mode
        // left them.
        m_screenShowOne.initMode(3);
    }

    @Override
    public boolean openAudio() {
        if (0 != m_s64Handle) {
            NetCore.VDStartAudio(m_s64Handle);
            m_bIsAudio = true;
        }
        // Returns the flag, so with no handle it reports the earlier state unchanged.
        return m_bIsAudio;
    }

    @Override
    public boolean closeAudio() {
        if (0 != m_s64Handle) {
            NetCore.VDStopAudio(m_s64Handle);
            m_bIsAudio = false;
        }
        return m_bIsAudio;
    }

    @Override
    public void stopPlayReal() {
        if (0 != m_s64Handle) {
            NetCore.VDStopPlayReal(m_s64Handle);
        }
    }

    @Override
    public boolean isPlay() {
        // Without a handle the view reports that nothing is playing.
        if (0 != m_s64Handle) {
            return NetCore.VDIsPlay(m_s64Handle);
        }
        return false;
    }

    @Override
    public boolean isAudio() {
        return m_bIsAudio;
    }

    public void clearSubView() {
        // Each existing screen is removed from the decoder handle before its own finalClose.
        if (null != m_screenShowOne) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowOne.getHandle());
            m_screenShowOne.finalClose();
        }

        if (null != m_screenShowTwo) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowTwo.getHandle());
            m_screenShowTwo.finalClose();
        }

        if (null != m_screenShowThree) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowThree.getHandle());
            m_screenShowThree.finalClose();
        }

        if (null != m_screenShowFour) {
            NetCore.VDDelScreen(m_s64Handle, m_screenShowFour.getHandle());
            m_screenShowFour.finalClose();
        }

        // Views are removed from all four slots, whichever were in use.
        m_layoutOne.removeAllViews();
        m_layoutTwo.removeAllViews();
        m_layoutThree.removeAllViews();
        m_layoutFour.removeAllViews();

        // Nulling the fields lets the next clearSubView skip screens that are already closed.
        m_screenShowOne = null;
        m_screenShowTwo = null;
        m_screenShowThree = null;
        m_screenShowFour = null;
    }

    @Override
    public void startRealPlay() {
        // The stream kind is recorded before the handle check, so it is set even when no handle
        // exists.
        m_s32VideoStream = CMD_VIDEO_STREAM_LD;
        if (0 != m_s64Handle) {
            NetCore.VDStartPlayReal(m_s64Handle);
        }
    }

    @Override
    public void startRealPlayMain() {
        m_s32VideoStream = CMD_VIDEO_STREAM_HD;
        if (0 != m_s64Handle) {
            NetCore.VDStartPlayRealMain(m_s64Handle);
        }
    }

    @Override
    public void pausePlayback() {
    }

    @Override
    public void stopReplay() {
    }

    @Override
    public int startRecordVideo() {
        // -1 is returned when there is no handle; otherwise the decoder's result is passed
        // through, and only 0 shows the success tip.
        int result = -1;
        if (0 != m_s64Handle) {
            result = NetCore.VDStartRecordVideo(m_s64Handle, FileUtil.getLocalVideoPath());
            if (0 == result) {
                ToastUtil.showTips(R.string.video_take_video_success);
            }
        }
        return result;
    }

    @Override
    public void stopRecordVideo() {
        if (0 != m_s64Handle) {
            NetCore.VDStopRecordVideo(m_s64Handle);
            ToastUtil.showTips(R.string.video_take_video_finish);
        }
    }

    @Override
    public void shotScreen() {
        // With no handle the && stops before VDShotScreenJpeg, so the fail tip is shown.
        if (0 != m_s64Handle && 0 == NetCore.VDShotScreenJpeg(m_s64Handle, FileUtil.getPicPath())) {
            ToastUtil.showTips(R.string.video_shot_screen_success);
        } else {
            ToastUtil.showTips(R.string.video_shot_screen_fail);
        }
    }

    @Override
    public boolean isRecord() {
        if (0 == m_s64Handle) {
            return false;
        }
        return NetCore.VDIsRecord(m_s64Handle);
    }

    /** 解码库回调 */
    public void VDCallBack(int s32Type, int s32Re) {
        // Decoder events are forwarded unchanged, type as the message code and value as arg1.
        setLabel(s32Type, s32Re);
    }

    /** 发送到界面线程处理 */
    public void setLabel(int s32Type, int s32Re) {
        // obtainMessage takes a message from the shared pool already targeted at m_handler, so
        // sendToTarget queues it there.
        Message msg = m_handler.obtainMessage();
        msg.what = s32Type;
        msg.arg1 = s32Re;
        msg.sendToTarget();
    }

    @Override
    public void destroy() {
        // The screens are cleared while the handle is still valid, because VDDelScreen needs it.
        clearSubView();
        if (0 != m_s64Handle) {
            /** 在线程中关闭句柄，避免卡界面 */
            new ThreadDestroy(m_s64Handle).start();
        }
        // Zeroed at once, even though the close runs later on its own thread, so later calls on
        // this view skip the decoder.
        m_s64Handle = 0;
    }

    /**
     * Holds its own copy of the handle, so closing it does not depend on m_s64Handle, which
     * destroy has already reset.
     */
    class ThreadDestroy extends Thread {
        long handle = 0;

        public ThreadDestroy(long s64Handle) {
            this.handle = s64Handle;
        }

        @Override
        public void run() {
            if (0 != handle) {
                NetCore.VDCloseHandle(handle);
            }
        }
    };
}
