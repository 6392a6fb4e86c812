package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;
import com.sdspyalarmv2.R;

import java.util.HashMap;

/**
 * Live view of one channel over a VideoSurface (the VS player): play button, wait bar, border,
 * channel text and the PTZ arrows, around the player handle. The surface is made on first play,
 * and every setter made before that is copied into it.
 */
public class VideoView extends VideoBaseView implements GestureDetector.OnGestureListener {
    private static final int PTZ_ROTATION_TIME = 200;     // ms an arrow stays and the PTZ moves
    private static final int PTZ_SCREEN_DISTANCE = 240;   // fling travel in px that steers PTZ

    // Message codes; 0-7 are the surface's own callback codes
    private static final int PROGRESS_BAR_VISIBLE = 65;
    private static final int PROGRESS_BAR_GONE = 66;
    private static final int BUTTON_PLAY_GONE = 67;
    private static final int BUTTON_PLAY_VISIBLE = 68;
    private static final int TEXT_SHOW_CH = 71;
    private static final int IMAGE_BOX_VISIBLE = 72;
    private static final int IMAGE_BOX_GONE = 73;
    private static final int IMAGE_ALL_GONE = 20;
    private static final int IMAGE_LEFT_SHOW = 21;
    private static final int IMAGE_RIGHT_SHOW = 22;
    private static final int IMAGE_TOP_SHOW = 23;
    private static final int IMAGE_BOTTOM_SHOW = 24;
    private static final int PTZ_STOP = 25;

    private Context m_context;
    private VideoSurface m_videoSurface;
    private LinearLayout m_layoutReal;
    private ProgressBar m_progressBar;
    private ImageButton m_btnPlay;
    private ImageView m_ivBox;
    private TextView m_textView;
    private ImageView m_ivLeft;
    private ImageView m_ivRight;
    private ImageView m_ivTop;
    private ImageView m_ivBottom;
    private GestureDetector m_detector;

    private StructNetInfo m_stNetInfo;
    private long m_s64NetManage;
    private long m_s64NetManageAll;
    private OnVideoClickListener m_onVideoClickListener;
    private int m_s32VideoListenerIndex;
    private boolean m_bIsShowBorder;
    private boolean m_bIsStopVideo;
    private boolean m_bIsCanPtz;
    private boolean m_bIsZoomEn = true;
    private boolean m_bIsZoom;
    private float m_fTouchDownX;
    private float m_fTouchDownY;
    private float m_fDownDistance;

    @SuppressLint("HandlerLeak")
    private final Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            case PROGRESS_BAR_VISIBLE:
                m_progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                // A late frame after stopPlayReal keeps the play button shown
                if (!m_bIsStopVideo) {
                    m_progressBar.setVisibility(View.GONE);
                    m_btnPlay.setVisibility(View.GONE);
                }
                break;
            case PROGRESS_BAR_GONE:
                m_progressBar.setVisibility(View.GONE);
                break;
            case BUTTON_PLAY_GONE:
                m_btnPlay.setVisibility(View.GONE);
                break;
            case BUTTON_PLAY_VISIBLE:
                m_btnPlay.setVisibility(View.VISIBLE);
                break;
            case TEXT_SHOW_CH:
                if (m_stNetInfo != null) {
                    m_textView.setText("CH" + (m_stNetInfo.getCh() + 1));
                }
                break;
            case IMAGE_BOX_VISIBLE:
                m_ivBox.setVisibility(View.VISIBLE);
                break;
            case IMAGE_BOX_GONE:
                m_ivBox.setVisibility(View.GONE);
                break;
            case IMAGE_ALL_GONE:
            case IMAGE_LEFT_SHOW:
            case IMAGE_RIGHT_SHOW:
            case IMAGE_TOP_SHOW:
            case IMAGE_BOTTOM_SHOW:
                m_ivLeft.setVisibility(msg.what == IMAGE_LEFT_SHOW ? View.VISIBLE : View.GONE);
                m_ivRight.setVisibility(msg.what == IMAGE_RIGHT_SHOW ? View.VISIBLE : View.GONE);
                m_ivTop.setVisibility(msg.what == IMAGE_TOP_SHOW ? View.VISIBLE : View.GONE);
                m_ivBottom.setVisibility(msg.what == IMAGE_BOTTOM_SHOW ? View.VISIBLE : View.GONE);
                break;
            case PTZ_STOP:
                m_ivLeft.setVisibility(View.GONE);
                m_ivRight.setVisibility(View.GONE);
                m_ivTop.setVisibility(View.GONE);
                m_ivBottom.setVisibility(View.GONE);
                if (m_videoSurface != null) {
                    m_videoSurface.setPtz(0);
                }
                break;
            default:
                break;
            }
        }
    };

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        m_context = context;
        m_detector = new GestureDetector(context, this);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_real, null);
        m_layoutReal = (LinearLayout) layout.findViewById(R.id.layout_real);
        m_progressBar = (ProgressBar) layout.findViewById(R.id.pb_wait);
        m_btnPlay = (ImageButton) layout.findViewById(R.id.btn_play);
        m_ivBox = (ImageView) layout.findViewById(R.id.iv_box);
        m_textView = (TextView) layout.findViewById(R.id.tv_show);
        m_ivLeft = (ImageView) layout.findViewById(R.id.iv_left);
        m_ivRight = (ImageView) layout.findViewById(R.id.iv_right);
        m_ivTop = (ImageView) layout.findViewById(R.id.iv_top);
        m_ivBottom = (ImageView) layout.findViewById(R.id.iv_bottom);

        m_btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_onVideoClickListener != null) {
                    m_onVideoClickListener.setOnClick(CMD_PLAY_CLICK, m_s32VideoListenerIndex);
                }
                // Tells the screen that the play button was pressed
                Intent intent = new Intent(BROADCAST_FLAG);
                intent.putExtra(DATA_VIDEO_PLAY, true);
                m_context.sendBroadcast(intent);
            }
        });
        m_btnPlay.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (m_onVideoClickListener != null) {
                    m_onVideoClickListener.setOnClick(CMD_LONG_CLICK, m_s32VideoListenerIndex);
                }
                return true;
            }
        });
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void setView(int s32What) {
        m_handler.sendEmptyMessage(s32What);
    }

    /**
     * Makes the player surface once, on the UI thread, and hands it the stored settings.
     */
    private void initSurface() {
        if (m_videoSurface != null) {
            return;
        }
        m_videoSurface = new VideoSurface(m_context);
        if (m_stNetInfo != null) {
            m_videoSurface.setNetInfo(m_stNetInfo);
        }
        m_videoSurface.setNetManage(m_s64NetManage);
        m_videoSurface.setNetManageAll(m_s64NetManageAll);
        m_videoSurface.setICallBack(new ICallBack() {
            @Override
            public void onVideoCallBack(int s32Cmd, int s32Value) {
                m_handler.obtainMessage(s32Cmd, s32Value, 0).sendToTarget();
            }
        });
        m_layoutReal.addView(m_videoSurface, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener, int s32Index) {
        m_onVideoClickListener = onVideoClickListener;
        m_s32VideoListenerIndex = s32Index;
    }

    @Override
    public void setNetInfo(StructNetInfo st) {
        m_stNetInfo = st;
        setView(TEXT_SHOW_CH);
        if (m_videoSurface != null) {
            m_videoSurface.setNetInfo(st);
        }
    }

    @Override
    public void setNetManage(long s64NetManage) {
        m_s64NetManage = s64NetManage;
        if (m_videoSurface != null) {
            m_videoSurface.setNetManage(s64NetManage);
        }
    }

    @Override
    public void setNetManageAll(long s64NetManageAll) {
        m_s64NetManageAll = s64NetManageAll;
        if (m_videoSurface != null) {
            m_videoSurface.setNetManageAll(s64NetManageAll);
        }
    }

    @Override
    public void startRealPlay() {
        m_s32VideoStream = CMD_VIDEO_STREAM_LD;
        m_bIsStopVideo = false;
        initSurface();
        m_videoSurface.startPlayReal();
        setView(BUTTON_PLAY_GONE);
        setView(PROGRESS_BAR_VISIBLE);
    }

    @Override
    public void startRealPlayMain() {
        m_s32VideoStream = CMD_VIDEO_STREAM_HD;
        m_bIsStopVideo = false;
        initSurface();
        m_videoSurface.startPlayRealMain();
        setView(BUTTON_PLAY_GONE);
        setView(PROGRESS_BAR_VISIBLE);
    }

    @Override
    public void stopPlayReal() {
        m_bIsStopVideo = true;
        if (m_videoSurface == null || !m_videoSurface.isPlay()) {
            return;
        }
        m_videoSurface.stopPlayReal();
        setView(PROGRESS_BAR_GONE);
        setView(BUTTON_PLAY_VISIBLE);
        setView(TEXT_SHOW_CH);
    }

    @Override
    public boolean isPlay() {
        return m_videoSurface != null && m_videoSurface.isPlay();
    }

    @Override
    public boolean isAudio() {
        return m_videoSurface != null && m_videoSurface.isAudio();
    }

    @Override
    public boolean isRecord() {
        return m_videoSurface != null && m_videoSurface.isRecord();
    }

    @Override
    public boolean openAudio() {
        return m_videoSurface != null && m_videoSurface.openAudio();
    }

    @Override
    public boolean closeAudio() {
        return m_videoSurface != null && m_videoSurface.closeAudio();
    }

    @Override
    public void shotScreen() {
        if (m_videoSurface != null) {
            m_videoSurface.shotScreen();
        }
    }

    @Override
    public void startRecord() {
        if (m_videoSurface != null) {
            m_videoSurface.startRecord();
        }
    }

    @Override
    public void stopRecord() {
        if (m_videoSurface != null) {
            m_videoSurface.stopRecord();
        }
    }

    @Override
    public void pausePlayback() {
        if (m_videoSurface != null) {
            m_videoSurface.pausePlayback();
        }
    }

    @Override
    public void setWaitReplayTime(String strDevId, int s32Channel, int s32RecordType, short year, byte month, byte day, int second) {
        initSurface();
        // Start time as hour, minute and second of the day, and SecLen as the seconds in all
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("DevId", XmlDevice.setStrValue(strDevId));
        param.put("Channel", XmlDevice.setS32Value(s32Channel));
        param.put("Year", XmlDevice.setS32Value(year));
        param.put("Month", XmlDevice.setS32Value(month));
        param.put("Day", XmlDevice.setS32Value(day));
        param.put("Hour", XmlDevice.setS32Value(second / 3600));
        param.put("Min", XmlDevice.setS32Value(second % 3600 / 60));
        param.put("Sec", XmlDevice.setS32Value(second % 60));
        param.put("SecLen", XmlDevice.setS32Value(second));
        param.put("RecordType", XmlDevice.setS32Value(s32RecordType));
        m_videoSurface.setWaitReplayTime(XmlDevice.setSimplePara("Pat", "StartDevReplay", param));
        setView(BUTTON_PLAY_GONE);
    }

    @Override
    public void stopReplay() {
        if (m_videoSurface != null) {
            m_videoSurface.stopPlayback();
        }
    }

    @Override
    public void setShowBorder(boolean bIsShow) {
        m_bIsShowBorder = bIsShow;
        setView(bIsShow ? IMAGE_BOX_VISIBLE : IMAGE_BOX_GONE);
    }

    public boolean isShowBorder() {
        return m_bIsShowBorder;
    }

    @Override
    public void setPtzCtrl(boolean b) {
        m_bIsCanPtz = b;
    }

    @Override
    public void setZoomCtrl(boolean b) {
        m_bIsZoomEn = b;
    }

    // Direction codes: 1 right, 2 left, 3 bottom, 4 top; 0 stops after PTZ_ROTATION_TIME
    private void setPtz(int s32Ptz, int s32Image) {
        if (m_videoSurface != null) {
            m_videoSurface.setPtz(s32Ptz);
        }
        setView(s32Image);
        m_handler.removeMessages(PTZ_STOP);
        m_handler.sendEmptyMessageDelayed(PTZ_STOP, PTZ_ROTATION_TIME);
    }

    @Override
    public void setPtzLeft() {
        setPtz(2, IMAGE_LEFT_SHOW);
    }

    @Override
    public void setPtzRight() {
        setPtz(1, IMAGE_RIGHT_SHOW);
    }

    @Override
    public void setPtzTop() {
        setPtz(4, IMAGE_TOP_SHOW);
    }

    @Override
    public void setPtzBottom() {
        setPtz(3, IMAGE_BOTTOM_SHOW);
    }

    @Override
    public void destroy() {
        m_handler.removeCallbacksAndMessages(null);
        if (m_videoSurface != null) {
            m_videoSurface.destroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch zooms and a drag pans, only while PTZ is off and zoom is on
        if (!m_bIsCanPtz && m_bIsZoomEn && m_videoSurface != null) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fTouchDownX = event.getX();
                m_fTouchDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                m_fDownDistance = getDistance(event);
                m_bIsZoom = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_bIsZoom) {
                    if (event.getPointerCount() < 2) {
                        return true;
                    }
                    // One zoom step per 20 px change of the finger spacing
                    float distance = getDistance(event);
                    float fShrink = m_fDownDistance - distance;
                    if (fShrink > 20.0F || fShrink < -20.0F) {
                        m_videoSurface.setZoom(fShrink > 0 ? -0.02F : 0.02F);
                        m_fDownDistance = distance;
                        return true;
                    }
                } else {
                    float xDistance = m_fTouchDownX - event.getX();
                    float yDistance = m_fTouchDownY - event.getY();
                    if (Math.abs(xDistance) > 10.0F || Math.abs(yDistance) > 10.0F) {
                        m_videoSurface.setMove(-xDistance, yDistance);
                        m_fTouchDownX = event.getX();
                        m_fTouchDownY = event.getY();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_bIsZoom = false;
                break;
            default:
                break;
            }
        }
        return m_detector.onTouchEvent(event);
    }

    private float getDistance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (m_onVideoClickListener != null) {
            m_onVideoClickListener.setOnClick(CMD_PLAY_CLICK, m_s32VideoListenerIndex);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (m_onVideoClickListener != null) {
            m_onVideoClickListener.setOnClick(CMD_LONG_CLICK, m_s32VideoListenerIndex);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling steers the camera while PTZ is on and zoom is off
        if (m_videoSurface == null || !m_bIsCanPtz || m_bIsZoomEn || e1 == null) {
            return true;
        }
        float dx = e1.getX() - e2.getX();
        float dy = e1.getY() - e2.getY();
        if (dx > PTZ_SCREEN_DISTANCE) {
            setPtzLeft();
        } else if (dx < -PTZ_SCREEN_DISTANCE) {
            setPtzRight();
        } else if (dy > PTZ_SCREEN_DISTANCE) {
            setPtzTop();
        } else if (dy < -PTZ_SCREEN_DISTANCE) {
            setPtzBottom();
        } else {
            return false;
        }
        return true;
    }
}
