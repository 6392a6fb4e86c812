/*
 * Shows one live or recorded video channel: it inflates a layout with a spinner, play button,
 * border box, channel label, time bar and four direction arrows, and creates a RealSurface inside
 * it the first time play starts. Every visible change goes through setView, which posts a message
 * code to m_handler so that its switch applies the change on the thread that built the view. The
 * surface reports back through that same path. Touches run through a GestureDetector: a fling
 * sends a PTZ command and shows an arrow, then setHiddenTime schedules HiddenTask to send command
 * 0 and hide the arrows. Most public methods forward to the surface, and do nothing or return
 * false while it does not exist.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RealView 
  extends VideoBaseView
  implements GestureDetector.OnGestureListener
{
  /**
   * The codes from here to IMAGE_BOTTOM_SHOW are all message what values for m_handler, and they
   * share one switch with the bare codes 0, 1, 3, 4, 6 and 7, so any new code must differ from all
   * of them.
   */
  public static final int PROGRESS_BAR_VISIBLE = 65;
  public static final int PROGRESS_BAR_GONE = 66;
  public static final int BUTTON_PLAY_GONE = 67;
  public static final int BUTTON_PLAY_VISIBLE = 68;
  public static final int VIDEO_NO_SOURCE = 69;
  public static final int TEXT_SHOW_CLEAR = 70;
  public static final int TEXT_SHOW_CH = 71;
  public static final int IMAGE_BOX_VISIBLE = 72;
  public static final int IMAGE_BOX_GONE = 73;
  public static final int PLAY_SUB = 74;
  public static final int PLAY_MAIN = 75;
  public static final int IMAGE_ALL_GONE = 20;
  public static final int IMAGE_LEFT_SHOW = 21;
  public static final int IMAGE_RIGHT_SHOW = 22;
  public static final int IMAGE_TOP_SHOW = 23;
  public static final int IMAGE_BOTTOM_SHOW = 24;
  public static final int MAX_PTZ_STEP = 5000;
  private Context m_context;
  private StructNetInfo m_stNetInfo;
  private RealSurface m_realSurface;
  private ProgressBar m_progressBar;
  private ImageButton m_btnPlay;
  private ImageView m_ivBox;
  private LinearLayout m_layoutReal;
  private LinearLayout m_layoutTime;
  private PlaySeekBar m_seekBar;
  private TextView m_tvCh;
  private TextView m_tvTimeStart;
  private TextView m_tvTimeEnd;
  private ImageView m_ivLeft;
  private ImageView m_ivRight;
  private ImageView m_ivTop;
  private ImageView m_ivBottom;
  /**
   * Set by setOnVideoClickListener and may stay null, so every call site checks it first.
   */
  private VideoBaseView.OnVideoClickListener m_onVideoClickListener;
  private int m_s32VideoListenerIndex;
  private boolean m_bIsShowBorder;
  /**
   * Gates onFling; either setPtzCtrl overload sets it.
   */
  private boolean m_bIsCanPtz;

  private GestureDetector m_detector;

  /**
   * m_timer and m_task are replaced only while holding the lock on this view, which setHiddenTime
   * and HiddenTask.run both take.
   */
  private Timer m_timer;
  private HiddenTask m_task;

  public void onLongPress(MotionEvent e)
  {
    if (this.m_onVideoClickListener != null) {
      // The stored index goes back with the click so one listener can tell views apart.
      this.m_onVideoClickListener.setOnClick(CMD_LONG_CLICK, this.m_s32VideoListenerIndex);
    }
  }

  /**
   * Returning true for the down event lets onTouchEvent claim the gesture. Without it the detector
   * would see no later events, and no fling, tap or long press would be reported.
   */
  public boolean onDown(MotionEvent e)
  {
    return true;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    // Without a surface or with PTZ off, the fling is still consumed by returning true. False
    // comes only from a short fling while PTZ is on.
    if (this.m_realSurface != null && this.m_bIsCanPtz) {
      // A distance over 120 pixels on one axis picks the direction, and the horizontal axis is
      // tested first. A fling from (300,200) to (100,0) moves 200 on both axes, so it sends 1 and
      // shows the left arrow. Each arrow stays up for one second before HiddenTask clears it.
      if (e1.getX() - e2.getX() > 120.0F) {
        setPtz(1);
        setView(IMAGE_LEFT_SHOW);
        setHiddenTime(1000);
        return true;
      }if (e1.getX() - e2.getX() < -120.0F) {
        setPtz(4);
        setView(IMAGE_RIGHT_SHOW);
        setHiddenTime(1000);
        return true;
      }if (e1.getY() - e2.getY() > 120.0F) {
        setPtz(3);
        setView(IMAGE_TOP_SHOW);
        setHiddenTime(1000);
        return true;
      }if (e1.getY() - e2.getY() < -120.0F) {
        setPtz(2);
        setView(IMAGE_BOTTOM_SHOW);
        setHiddenTime(1000);
        return true;
      }
      return false;
    }
    return true;
  }

  public void onShowPress(MotionEvent e)
  {
  }

  public boolean onSingleTapUp(MotionEvent e)
  {
    // Reports the same CMD_PLAY_CLICK as the play button, but sends no broadcast.
    if (this.m_onVideoClickListener != null) {
      this.m_onVideoClickListener.setOnClick(CMD_PLAY_CLICK, this.m_s32VideoListenerIndex);
    }
    return false;
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    return false;
  }

  private class HiddenTask extends TimerTask
  {
    private HiddenTask()
    {
    }

    /**
     * Runs on the timer thread. It drops this task and its timer so setHiddenTime starts fresh,
     * then sends PTZ command 0 and hides all arrows through the handler. A task that a newer
     * setHiddenTime replaced does nothing.
     */
    public void run() {
      // This is the same lock the synchronized setHiddenTime takes, so a task that is being
      // replaced cannot clear the newer timer.
      synchronized (RealView.this) {
        if (RealView.this.m_task != this) {
          return;
        }
        RealView.this.m_task = null;
        if (RealView.this.m_timer != null) {
          RealView.this.m_timer.cancel();
          RealView.this.m_timer = null;
        }
      }
      // Called outside the lock. setView only posts to the handler, while setPtz reaches the
      // surface directly on this timer thread.
      RealView.this.setView(IMAGE_ALL_GONE);
      RealView.this.setPtz(0);
    }
  }

  public void setOnVideoClickListener(VideoBaseView.OnVideoClickListener onVideoClick, int s32Index)
  {
    this.m_onVideoClickListener = onVideoClick;
    this.m_s32VideoListenerIndex = s32Index;
  }

  public RealView(Context context) {
    super(context);
    this.m_context = context;

    // This view is its own listener, and onTouchEvent hands every event to the detector.
    this.m_detector = new GestureDetector(getContext(), this);

    // Inflated with no parent, then added below to fill this view on both axes.
    View view = LayoutInflater.from(this.m_context).inflate(R.layout.view_real, null);

    this.m_progressBar = ((ProgressBar)view.findViewById(R.id.pb_wait));
    this.m_layoutReal = ((LinearLayout)view.findViewById(R.id.layout_real));

    this.m_layoutTime = ((LinearLayout)view.findViewById(R.id.layout_time));

    this.m_btnPlay = ((ImageButton)view.findViewById(R.id.btn_play));

    this.m_ivBox = ((ImageView)view.findViewById(R.id.iv_box));

    this.m_seekBar = ((PlaySeekBar)view.findViewById(R.id.sb_time));

    this.m_tvCh = ((TextView)view.findViewById(R.id.tv_show));

    this.m_tvTimeStart = ((TextView)view.findViewById(R.id.tv_timeStart));

    this.m_tvTimeEnd = ((TextView)view.findViewById(R.id.tv_timeEnd));

    // The spinner starts hidden until play begins.
    this.m_progressBar.setVisibility(View.GONE);

    this.m_ivLeft = ((ImageView)view.findViewById(R.id.iv_left));
    this.m_ivRight = ((ImageView)view.findViewById(R.id.iv_right));
    this.m_ivTop = ((ImageView)view.findViewById(R.id.iv_top));
    this.m_ivBottom = ((ImageView)view.findViewById(R.id.iv_bottom));

    this.m_btnPlay.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (RealView.this.m_onVideoClickListener != null) {
          RealView.this.m_onVideoClickListener.setOnClick(CMD_PLAY_CLICK, RealView.this.m_s32VideoListenerIndex);
        }
        // Only the button sends this broadcast with true; a single tap on the video reports the
        // click alone.
        RealView.this.sendBroadcast(true);
      }
    });
    this.m_btnPlay.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v)
      {
        if (RealView.this.m_onVideoClickListener != null) {
          RealView.this.m_onVideoClickListener.setOnClick(CMD_LONG_CLICK, RealView.this.m_s32VideoListenerIndex);
        }
        // Returning true consumes the long press, so onClick does not also fire when the finger
        // lifts.
        return true;
      }
    });
    addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  }

  /**
   * Built in a field initializer, so it binds to the Looper of the thread running the constructor.
   * All views are touched here, on that thread, whichever thread called setView.
   */
  private Handler m_handler = new Handler(new Handler.Callback()
  {
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case 0:
        RealView.this.m_progressBar.setVisibility(View.VISIBLE);
        break;
      // Hides the spinner and play button and lets the video show by making the black surface
      // background transparent. It assumes the surface exists, which holds when the code comes
      // from the surface's own callback.
      case 1:
        RealView.this.m_progressBar.setVisibility(View.GONE);
        RealView.this.m_btnPlay.setVisibility(View.GONE);
        RealView.this.m_realSurface.setBackgroundResource(android.R.color.transparent);
        break;
      case PROGRESS_BAR_VISIBLE:
        RealView.this.m_progressBar.setVisibility(View.VISIBLE);
        break;
      case PROGRESS_BAR_GONE:
        RealView.this.m_progressBar.setVisibility(View.GONE);
        break;
      case BUTTON_PLAY_GONE:
        RealView.this.m_btnPlay.setVisibility(View.GONE);
        break;
      case BUTTON_PLAY_VISIBLE:
        RealView.this.m_btnPlay.setVisibility(View.VISIBLE);
        break;
      case IMAGE_BOX_GONE:
        RealView.this.m_ivBox.setVisibility(View.GONE);
        break;
      case IMAGE_BOX_VISIBLE:
        RealView.this.m_ivBox.setVisibility(View.VISIBLE);
        break;
      case PLAY_SUB:
        // initSurface does nothing after its first call. m_stNetInfo is read without a null check,
        // so setNetInfo must come before the first play. The label is 1-based: channel 0 shows
        // CH1.
        RealView.this.initSurface();
        RealView.this.m_realSurface.startPlayReal();
        RealView.this.m_btnPlay.setVisibility(View.GONE);
        RealView.this.m_progressBar.setVisibility(View.VISIBLE);
        int  s32Ch = RealView.this.m_stNetInfo.getCh() + 1;
        RealView.this.m_tvCh.setText("CH" + s32Ch);
        break;
      case PLAY_MAIN:
        RealView.this.initSurface();
        RealView.this.m_realSurface.startPlayRealMain();
        RealView.this.m_btnPlay.setVisibility(View.GONE);
        RealView.this.m_progressBar.setVisibility(View.VISIBLE);
        // s32Ch is declared in the PLAY_SUB case and only assigned here, because Java scopes it to
        // the whole switch block.
        s32Ch = RealView.this.m_stNetInfo.getCh() + 1;
        RealView.this.m_tvCh.setText("CH" + s32Ch);
        break;
      case TEXT_SHOW_CLEAR:
        RealView.this.m_tvCh.setText("");
        break;
      case TEXT_SHOW_CH:
        if (RealView.this.m_stNetInfo != null) {
          s32Ch = RealView.this.m_stNetInfo.getCh() + 1;
          RealView.this.m_tvCh.setText("CH" + s32Ch);
        }
        break;
      case 3:
        // arg1 is a count of seconds shown as HH:MM:SS. For 3725 this gives 1 hour, (3725-3600)/60
        // = 2 minutes and 3725 % 60 = 5 seconds, so 01:02:05. Hours past 99 print with more
        // digits.
        int hour = msg.arg1 / 3600;
        int min = (msg.arg1 - hour * 3600) / 60;
        int s = msg.arg1 % 60;
        String start = String.format("%02d:%02d:%02d", hour, min, s);
        RealView.this.m_tvTimeStart.setText(start);
        break;
      case 4:
        hour = msg.arg1 / 3600;
        min = (msg.arg1 - hour * 3600) / 60;
        s = msg.arg1 % 60;
        String end = String.format("%02d:%02d:%02d", hour, min, s);
        RealView.this.m_tvTimeEnd.setText(end);
        break;
      case 6:
        // arg1 goes to the seek bar unchanged.
        RealView.this.m_seekBar.setProgress(msg.arg1);
        break;
      case IMAGE_ALL_GONE:
        RealView.this.m_ivLeft.setVisibility(View.GONE);
        RealView.this.m_ivRight.setVisibility(View.GONE);
        RealView.this.m_ivTop.setVisibility(View.GONE);
        RealView.this.m_ivBottom.setVisibility(View.GONE);
        break;
      case IMAGE_LEFT_SHOW:
        RealView.this.m_ivLeft.setVisibility(View.VISIBLE);
        RealView.this.m_ivRight.setVisibility(View.GONE);
        RealView.this.m_ivTop.setVisibility(View.GONE);
        RealView.this.m_ivBottom.setVisibility(View.GONE);
        break;
      case IMAGE_RIGHT_SHOW:
        RealView.this.m_ivLeft.setVisibility(View.GONE);
        RealView.this.m_ivRight.setVisibility(View.VISIBLE);
        RealView.this.m_ivTop.setVisibility(View.GONE);
        RealView.this.m_ivBottom.setVisibility(View.GONE);
        break;
      case IMAGE_TOP_SHOW:
        RealView.this.m_ivLeft.setVisibility(View.GONE);
        RealView.this.m_ivRight.setVisibility(View.GONE);
        RealView.this.m_ivTop.setVisibility(View.VISIBLE);
        RealView.this.m_ivBottom.setVisibility(View.GONE);
        break;
      case IMAGE_BOTTOM_SHOW:
        RealView.this.m_ivLeft.setVisibility(View.GONE);
        RealView.this.m_ivRight.setVisibility(View.GONE);
        RealView.this.m_ivTop.setVisibility(View.GONE);
        RealView.this.m_ivBottom.setVisibility(View.VISIBLE);
      // IMAGE_BOTTOM_SHOW falls into this empty case, so nothing more runs.
      case 7:
      }

      // Returning false lets the Handler's own handleMessage run after this callback.
      return false;
    }
  });

  public void setView(int flag)
  {
    // obtainMessage reuses a pooled Message, and sendToTarget queues it on m_handler. The change
    // therefore happens later, in the order the calls were made, and callers on any thread may use
    // this.
    Message m = this.m_handler.obtainMessage();
    m.what = flag;
    m.sendToTarget();
  }

  public void setView(int s32What, int s32Data)
  {
    // arg1 carries the value the code needs, such as seconds for 3 and 4 or progress for 6. The
    // surface callback set up in initSurface routes its flag and data here.
    Message m = this.m_handler.obtainMessage();
    m.what = s32What;
    m.arg1 = s32Data;
    m.sendToTarget();
  }

  public void refresh() {
    if (this.m_realSurface != null)
      this.m_realSurface.refresh();
  }

  public void setNetInfo(StructNetInfo stNetInfo)
  {
    // Kept so that a surface made later by initSurface receives it too.
    this.m_stNetInfo = stNetInfo;
    if (this.m_realSurface != null)
      this.m_realSurface.setNetInfo(this.m_stNetInfo);
  }

  public void setNetManage(long s64NetManage)
  {
    // Not stored, so a value given before the surface exists is not passed on when the surface is
    // created.
    if (this.m_realSurface != null)
      this.m_realSurface.setNetManage(s64NetManage);
  }

  public int getCh()
  {
    // Needs setNetInfo to have run first.
    return this.m_stNetInfo.getCh();
  }

  public void startRealPlay() {
    // CMD_VIDEO_STREAM_LD goes with startPlayReal and CMD_VIDEO_STREAM_HD with startPlayRealMain.
    this.m_s32VideoStream = CMD_VIDEO_STREAM_LD;
    // The first play has to create the surface on the handler's thread, so PLAY_SUB does the view
    // work and starts the stream there. Later plays start the stream right away and only queue the
    // view changes.
    if (this.m_realSurface == null) {
      setView(PLAY_SUB);
    } else {
      setView(PROGRESS_BAR_VISIBLE);
      setView(BUTTON_PLAY_GONE);
      this.m_realSurface.startPlayReal();
    }
  }

  public void startRealPlayMain()
  {
    this.m_s32VideoStream = CMD_VIDEO_STREAM_HD;
    if (this.m_realSurface == null) {
      setView(PLAY_MAIN);
    } else {
      setView(PROGRESS_BAR_VISIBLE);
      setView(BUTTON_PLAY_GONE);
      this.m_realSurface.startPlayRealMain();
    }
  }

  public boolean isPlay() {
    // This and the audio queries below report false until the surface exists.
    if (this.m_realSurface == null) {
      return false;
    }

    return this.m_realSurface.isPlay();
  }

  public boolean isAudio() {
    if (this.m_realSurface == null) {
      return false;
    }
    return this.m_realSurface.isAudio();
  }

  public boolean openAudio() {
    if (this.m_realSurface == null) {
      return false;
    }
    return this.m_realSurface.openAudio();
  }

  public boolean closeAudio() {
    if (this.m_realSurface == null) {
      return false;
    }
    return this.m_realSurface.closeAudio();
  }

  public void stopPlayReal() {
    // A first play still waiting in the handler would start after this stop.
    this.m_handler.removeMessages(PLAY_SUB);
    this.m_handler.removeMessages(PLAY_MAIN);
    if (this.m_realSurface != null) {
      // A stop while nothing plays leaves the views as they are. After a real stop, the play
      // button and the channel label come back.
      if (this.m_realSurface.isPlay()) {
        this.m_realSurface.stopPlayReal();
        setView(PROGRESS_BAR_GONE);
        setView(BUTTON_PLAY_VISIBLE);

        setView(TEXT_SHOW_CH);
      }
    }
  }

  public void setShowBorder(boolean bIsShow) {
    // The flag is kept for isShowBorder, while the box itself changes through the handler.
    this.m_bIsShowBorder = bIsShow;
    if (bIsShow)
      setView(IMAGE_BOX_VISIBLE);
    else
      setView(IMAGE_BOX_GONE);
  }

  public void setHidText()
  {
    setView(TEXT_SHOW_CLEAR);
  }

  public void setShowPlayButton(boolean bIsShow) {
    if (bIsShow)
      setView(BUTTON_PLAY_VISIBLE);
    else
      setView(BUTTON_PLAY_GONE);
  }

  public boolean isShowBorder()
  {
    return this.m_bIsShowBorder;
  }

  public boolean isRecord() {
    if (this.m_realSurface != null) {
      return this.m_realSurface.isRecord();
    }
    return false;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // Every touch goes only to the detector, and its result decides whether later events of the
    // gesture reach this view.
    return this.m_detector.onTouchEvent(event);
  }

  public void setPtz(int s32Cmd) {
    // Commands sent before the surface exists are dropped. In this class, 1 to 4 come from onFling
    // and 0 comes from HiddenTask.
    if (this.m_realSurface != null)
      this.m_realSurface.setPtz(s32Cmd);
  }

  /**
   * Cancels the previous task and its timer so that only the newest countdown fires. Two flings
   * 500 ms apart hide the arrows and send 0 once, 1500 ms after the first fling. Timer(true) runs
   * on a daemon thread. A task that is already running when cancelled finds m_task changed and
   * returns.
   */
  private synchronized void setHiddenTime(int s32Time)
  {
    if (this.m_task != null) {
      this.m_task.cancel();
      this.m_task = null;
    }

    if (this.m_timer != null) {
      this.m_timer.cancel();
      this.m_timer = null;
    }

    this.m_task = new HiddenTask();
    this.m_timer = new Timer(true);
    this.m_timer.schedule(this.m_task, s32Time);
  }

  public void setPtzCtrl(boolean bIsCanCtrl)
  {
    this.m_bIsCanPtz = bIsCanCtrl;
  }

  public void setPtzCtrl(boolean bIsCanCtrl, int s32X)
  {
    this.m_bIsCanPtz = bIsCanCtrl;
  }

  private void sendBroadcast(boolean bIsPlay)
  {
    // Goes to any receiver registered for VideoBaseView.BROADCAST_FLAG, with the play state under
    // DATA_VIDEO_PLAY.
    Intent intent = new Intent();
    intent.putExtra("DATA_VIDEO_PLAY", bIsPlay);
    intent.setAction(VideoBaseView.BROADCAST_FLAG);
    this.m_context.sendBroadcast(intent);
  }

  public void destroy() {
    if (this.m_realSurface != null)
      this.m_realSurface.destroy();
  }

  public void initSurface()
  {
    // Creates the surface once and keeps it, so later calls do nothing. It adds a child view, so
    // it must run on the view's thread.
    if (this.m_realSurface == null) {
      this.m_realSurface = new RealSurface(this.m_context);

      // Stays black until handler code 1 makes it transparent.
      this.m_realSurface.setBackgroundResource(R.color.black);
      if (this.m_stNetInfo != null) {
        this.m_realSurface.setNetInfo(this.m_stNetInfo);
      }
      this.m_layoutReal.addView(this.m_realSurface, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

      // The surface reports status through this callback, which posts each flag and value to the
      // handler, so the surface may call it from its own threads.
      this.m_realSurface.setICallBack(new VideoBaseView.ICallBack()
      {
        public void onVideoCallBack(int s32Flag, int s32Data) {
          RealView.this.setView(s32Flag, s32Data);
        }
      });
    }
  }

  public void setShowProgressBar(boolean bIsShow)
  {
    if (bIsShow)
      setView(PROGRESS_BAR_VISIBLE);
    else
      setView(PROGRESS_BAR_GONE);
  }

  public void shotScreen()
  {
    if (this.m_realSurface != null)
      this.m_realSurface.shotScreen();
  }

  public void startRecord()
  {
    if (this.m_realSurface != null)
      this.m_realSurface.startRecord();
  }

  public void stopRecord()
  {
    if (this.m_realSurface != null) {
      this.m_realSurface.stopRecord();
    }
  }

  public void pausePlayback() {
    if (this.m_realSurface != null) {
      this.m_realSurface.pausePlayback();
    }
  }

  public void setWaitReplayTime(String strDevId, int s32Channel, int s32RecordType, short s16Year, byte s8Month, byte s8Day, int s32SecLen)
  {
    initSurface();
    if (this.m_realSurface != null) {
      // Splits the length into clock parts: 3725 seconds gives 1 hour, 2 minutes and 3725 - 3600 -
      // 120 = 5 seconds. Each value goes into the map as a string made by XmlDevice.
      int s32Hour = s32SecLen / 3600;

      int s32Min = (s32SecLen - s32Hour * 3600) / 60;

      int s32Sec = s32SecLen - s32Hour * 3600 - s32Min * 60;

      HashMap<String, String> map = new HashMap<String, String>();
      map.put("DevId", XmlDevice.setStrValue(strDevId));
      map.put("Channel", XmlDevice.setS32Value(s32Channel));

      map.put("Year", XmlDevice.setS32Value(s16Year));
      map.put("Month", XmlDevice.setS32Value(s8Month));
      map.put("Day", XmlDevice.setS32Value(s8Day));
      map.put("Hour", XmlDevice.setS32Value(s32Hour));
      map.put("Min", XmlDevice.setS32Value(s32Min));
      map.put("Sec", XmlDevice.setS32Value(s32Sec));
      map.put("SecLen", XmlDevice.setS32Value(s32SecLen));
      map.put("RecordType", XmlDevice.setS32Value(s32RecordType));

      // The map becomes the StartDevReplay request under Pat, and the surface receives these bytes
      // instead of a start call.
      byte[] byData = XmlDevice.setSimplePara("Pat", "StartDevReplay", map);
      this.m_realSurface.setWaitReplayTime(byData);
      // Set directly, not through the handler, so this method must run on the view's thread.
      this.m_btnPlay.setVisibility(View.GONE);
    }
  }

  public void startAlarmVideo(String strDevId)
  {
    initSurface();
    if (this.m_realSurface != null) {
      HashMap<String, String> map = new HashMap<String, String>();
      // Builds the same request with only the device id and a record type of 1, with no date or
      // length.
      map.put("DevId", XmlDevice.setStrValue(strDevId));
      map.put("RecordType", XmlDevice.setS32Value(1));

      byte[] byData = XmlDevice.setSimplePara("Pat", "StartDevReplay", map);
      this.m_realSurface.setWaitReplayTime(byData);
      this.m_btnPlay.setVisibility(View.GONE);
    }
  }

  public void stopReplay() {
    if (this.m_realSurface != null)
      this.m_realSurface.stopPlayback();
  }

  public void startPlayLocalFile(String strPath)
  {
    initSurface();
    // The label clears and the button hides through the handler, while the file starts at once on
    // the surface made just above.
    setView(TEXT_SHOW_CLEAR);
    setView(BUTTON_PLAY_GONE);
    this.m_realSurface.startPlayLocalFile(strPath);
  }

  public void stopPlayLocalFile()
  {
    if (this.m_realSurface != null)
      this.m_realSurface.stopPlayLocalFile();
  }

  public void setShowPlaySeekBar()
  {
    // Set directly; nothing in this class hides the time bar again.
    this.m_layoutTime.setVisibility(View.VISIBLE);
  }

  public void setSilent(boolean bSilent) {
    if (this.m_realSurface != null)
      this.m_realSurface.setSilent(bSilent);
  }
}
