/*
 * Shows recorded video for one device on a chosen day, with a time bar, play/stop and audio
 * controls, and a calendar for picking another date and channel. A recording-times request is sent
 * through the NetManage singleton from onCreate and again from the calendar callback, and the
 * reply comes back to m_handler. That handler fills m_stReplayTimeLine with start/end pairs and
 * hands it to m_timeBarView. The RealView video surface is built in onResume and torn down in
 * onStop, so the play state and the audio button resource are reset on each stop. The time bar
 * drives the RealView it is given through setVideoView.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.RealView;
import com.view.TimeBarScaleView;
import com.view.VideoBaseView;
import com.view.calendarview.CalendarDialog;
import com.view.calendarview.doim.CustomDate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaReplayActivity extends MaBaseActivity
{
    private String           m_strDevId;
    private int              m_s32DevChs;
    /**
     * Zero-based channel index, 0 until the calendar dialog sets it; the label shows it plus one,
     * so channel 0 reads "CH1".
     */
    private int              m_s32ChSelect;
    /**
     * Never assigned here, so every request and every setInfo call sends the default 0 as
     * RecordType.
     */
    private int              m_s32Type;
    private int              m_s32Year;
    private int              m_s32Month;
    private int              m_s32Day;
    
    /**
     * Field values for the outgoing request, keyed by the tag names the request is built from; it
     * is cleared and refilled before each calendar request.
     */
    private HashMap<String, String>   m_hmEditLabel;
    
    private TimeBarScaleView            m_timeBarView;
    private RealView                    m_realView;
    /**
     * Replaced with a fresh object for each requested day, so ranges from the reply are only
     * appended to the timeline of the latest request.
     */
    private StructReplayTimeLine        m_stReplayTimeLine;
    private LoadingDialog               m_dialogWait;
    
    private ImageView                   m_ivMore;
    private Button                      m_btnScale;
    private Button                      m_btnCtrl;
    private Button                      m_btnAudio;
    private LinearLayout                m_layoutVideo;
    private LinearLayout                m_layoutCtrl;
    private TextView                    m_tvSelectCh;
    
    /**
     * Guards createVideoView so that repeated onResume calls without an onStop in between do not
     * add a second RealView to the layout.
     */
    private boolean                     m_bIsVideoViewCreated;
    /**
     * Tracks whether the time bar was told to play; ctrlReplay flips it, and destroyVideoView
     * resets it to false when the view is destroyed.
     */
    private boolean                     m_bIsPlay;
    
    private PowerManager.WakeLock       m_wakeLock;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only acquired in onResume and released in onStop, so it is held just
        // while the screen is in the foreground.
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
        setContentView(R.layout.activity_ma_replay);
        
        setBackButton();
        setTitle(R.string.video_replay);
        
        m_layoutVideo     = (LinearLayout)findViewById(R.id.layout_video);
        m_layoutCtrl      = (LinearLayout)findViewById(R.id.layout_ctrl);
        m_ivMore          = (ImageView)findViewById(R.id.iv_more);
        m_tvSelectCh      = (TextView)findViewById(R.id.tv_select_ch);
        
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_search));
        m_ivMore.setOnClickListener(m_onClickListener);
        
        m_hmEditLabel  = new HashMap<String, String>();
        
        Intent intent = getIntent();
        m_strDevId    = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs   = intent.getIntExtra("IT_DEV_CH", 0);
        
        m_btnScale   = ButtonUtil.setButtonListener(this, R.id.btn_shot, m_onClickListener);
        m_btnCtrl    = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
        m_btnAudio   = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        
        m_timeBarView = (TimeBarScaleView)findViewById(R.id.tbv_time);
        m_dialogWait  = new LoadingDialog(this);
        
        //获取当前日期
        Calendar calendar = Calendar.getInstance();
        m_s32Year         = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 month the request and
        // timeline use; January becomes 1.
        m_s32Month        = calendar.get(Calendar.MONTH) + 1;
        m_s32Day          = calendar.get(Calendar.DAY_OF_MONTH);
        
        // The first request uses today's date, channel 0 and type 0, all taken from the fields set
        // just above.
        m_hmEditLabel.put("DevId",        XmlDevice.setStrValue(m_strDevId));
        m_hmEditLabel.put("Channel",      XmlDevice.setS32Value(m_s32ChSelect));
        m_hmEditLabel.put("Year",         XmlDevice.setS32Value(m_s32Year));
        m_hmEditLabel.put("Month",        XmlDevice.setS32Value(m_s32Month));
        m_hmEditLabel.put("Day",          XmlDevice.setS32Value(m_s32Day));
        m_hmEditLabel.put("RecordType",   XmlDevice.setS32Value(m_s32Type));
        
        // The handler is registered before the request is sent so that the reply can reach it;
        // onResume registers it again.
        NetManage.getSingleton().registerHandler(m_handler);
        
        byte[] u08Buf = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
        // The reply is not awaited here; it arrives later as message 4660 in m_handler.
        NetManage.getSingleton().reqTap(u08Buf, 3875);
        
        // The time bar first gets an empty timeline for today, which the reply then fills in.
        m_stReplayTimeLine = new StructReplayTimeLine();
        m_stReplayTimeLine.setYear(m_s32Year);
        m_stReplayTimeLine.setMon(m_s32Month);
        m_stReplayTimeLine.setDay(m_s32Day);
        m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
        m_timeBarView.setVideoTime(m_stReplayTimeLine);
        
        m_tvSelectCh.setText(":  CH" + (m_s32ChSelect + 1));
    }
    
    /**
     * Takes network replies; only message 4660 is handled, and only when the last label in the
     * reply is the recording-times request.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 4660:
            {
                StructDocument docObj = (StructDocument)msg.obj;
                Document doc          = docObj.getDocument();
                String[] strArrLabels = docObj.getArrayLabels();
                
                // Other replies that share this message code are ignored by checking the final
                // element of the label path.
                if ("GetDevRdDateTimeInfo".equals(strArrLabels[strArrLabels.length - 1]))
                {
                    if (m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }
                    // The parsed reply gives the date fields as strings and the recording ranges
                    // as a list under "Ln", one map with StartTime and EndTime per range.
                    HashMap<String, Object> hmXmlData = XmlDevice.parseLnList(doc, strArrLabels);
                    m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String)hmXmlData.get("Year")));
                    m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String)hmXmlData.get("Month")));
                    m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String)hmXmlData.get("Day")));
                    
                    // Each range is appended in reply order; an empty list adds nothing and leads
                    // to the reset branch below.
                    List<HashMap<String, String>> listXmlData = (List<HashMap<String, String>>)hmXmlData.get("Ln");
                    for (int s32Loop = 0; s32Loop < listXmlData.size(); s32Loop ++)
                    {
                        int s32StartTime = XmlDevice.getS32Value(listXmlData.get(s32Loop).get("StartTime"));
                        int s32EndTime   = XmlDevice.getS32Value(listXmlData.get(s32Loop).get("EndTime"));
                        m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
                    }
                    
                    // With no ranges the bar is reset rather than given an empty timeline, so no
                    // earlier ranges stay on screen.
                    if (m_stReplayTimeLine.getListTime().size() > 0)
                    {
                        m_timeBarView.setVideoTime(m_stReplayTimeLine);
                    }
                    else
                    {
                        m_timeBarView.reset();
                    }
                    
                    // Device, channel and type are passed again so the bar matches the channel
                    // currently selected in the calendar.
                    m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
                }
            }
            
                break;
                
            default:
                break;
            }
            
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    
    /**
     * One listener serves the scale, calendar, audio and play/stop controls and dispatches on the
     * view id.
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
            case R.id.btn_shot:     //切换时间轴刻度
                
                if (m_timeBarView != null)
                {
                    m_timeBarView.setScaleUnit(view);
                }
                
                break;
                
            case R.id.iv_more:      //日历
                
                createCalendarDialog();
                
                break;
                
            case R.id.btn_audio:    //开闭声音
                
                ctrlAudio();
                
                break;
                
            case R.id.btn_ctrl:     //播放/停止
                
                ctrlReplay();
                
                break;
                
            default:
                break;
            }
        }
    };
    
    /**
     * Toggles playback through the time bar and swaps the play/stop button image to match
     * m_bIsPlay.
     */
    private void ctrlReplay()
    {
        if (m_bIsPlay)
        {
            // On stop, open audio is closed first, and the audio button image is only changed when
            // closeAudio reports success.
            if (m_realView.isAudio() && m_realView.closeAudio())
            {
                m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
            }
            m_timeBarView.stop();
            m_bIsPlay = false;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
        }
        else
        {
            m_timeBarView.play();
            m_bIsPlay = true;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
        }
    }
    
    /**
     * Opens or closes audio according to the RealView's current state; the button image changes
     * only when the call returns true, so a failed toggle leaves it as it was.
     */
    private void ctrlAudio()
    {
        if (!m_realView.isAudio())
        {
            if (m_realView.openAudio())
            {
                m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
            }
        }
        else
        {
            if (m_realView.closeAudio())
            {
                m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
            }
        }
    }
    
    /**
     * The dialog gets the device channel count for its channel choice; on confirm a new
     * recording-times request is sent for the picked date and channel.
     */
    private void createCalendarDialog()
    {
        CalendarDialog dialog = new CalendarDialog(this, m_s32DevChs);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCallBackListener(new CalendarDialog.onCallBackListener()
        {
            @Override
            public void onPositiveButton(CustomDate date, final int s32Ch)
            {
                // A confirm with no date picked changes nothing, not even the channel.
                if (date == null)
                {
                    return;
                }
                m_s32ChSelect = s32Ch;
                m_tvSelectCh.setText(":  CH" + (m_s32ChSelect + 1));
                
                // Rebuilt from scratch so that the reply matches the picked date instead of the
                // one first set in onCreate.
                m_hmEditLabel.clear();
                m_hmEditLabel.put("DevId",       XmlDevice.setStrValue(m_strDevId));
                m_hmEditLabel.put("Channel",     XmlDevice.setS32Value(m_s32ChSelect));
                m_hmEditLabel.put("Year",        XmlDevice.setS32Value(date.getYear()));
                m_hmEditLabel.put("Month",       XmlDevice.setS32Value(date.getMonth()));
                m_hmEditLabel.put("Day",         XmlDevice.setS32Value(date.getDay()));
                m_hmEditLabel.put("RecordType",  XmlDevice.setS32Value(m_s32Type));
                
                byte[] u08Buf = XmlDevice.setSimplePara("Pat", "GetDevRdDateTimeInfo", m_hmEditLabel);
                NetManage.getSingleton().reqTap(u08Buf, 3875);
                
                // A new timeline with only the picked date is shown until the reply adds its
                // ranges, so the previous day's ranges are dropped.
                m_stReplayTimeLine = new StructReplayTimeLine();
                m_stReplayTimeLine.setYear(date.getYear());
                m_stReplayTimeLine.setMon(date.getMonth());
                m_stReplayTimeLine.setDay(date.getDay());
                m_timeBarView.setInfo(m_strDevId, m_s32ChSelect, m_s32Type);
                m_timeBarView.setVideoTime(m_stReplayTimeLine);
                
                // If playing, the bar is stopped and restarted 1000 ms later on the main thread,
                // so playback resumes on the new date's timeline; m_bIsPlay stays true throughout.
                if (m_bIsPlay)
                {
                    m_timeBarView.stop();
                    
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_timeBarView.play();
                        }
                    }, 1000);
                }
            }
        });
        dialog.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event stops replay and finishes the activity; auto-repeated back
        // presses are ignored here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            if (m_realView != null)
            {
                m_realView.stopReplay();
            }
            finish();
        }
        
        // No key is reported as consumed, including back after finish.
        return false;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Registered again on every resume, so replies keep reaching this screen after it returns
        // from the background.
        NetManage.getSingleton().registerHandler(m_handler);
        
        // Rebuilds the video surface that onStop removed.
        createVideoView();
        
        if (m_wakeLock != null && !m_wakeLock.isHeld())
        {
            m_wakeLock.acquire();
        }
    }
    
    @Override
    protected void onStop()
    {
        // The surface is destroyed before the wake lock is released, so playback stops while the
        // screen is still kept on.
        destroyVideoView();
        
        if (m_wakeLock != null && m_wakeLock.isHeld())
        {
            m_wakeLock.release();
        }
        super.onStop();
    }
    
    /**
     * Creates the RealView, points it at the registration server address and port saved in
     * preferences with this device id, gives it to the time bar and fills the video layout with
     * it.
     */
    private void createVideoView()
    {
        if (!m_bIsVideoViewCreated)
        {
            m_realView = new RealView(this);
            m_realView.setShowProgressBar(false);
            m_realView.setShowBorder(false);
            // Clicks on the video are passed in with the channel selected at the moment the view
            // is created.
            m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener()
            {
                @Override
                public void setOnClick(int s32Action, int s32Id)
                {
                    switch (s32Action)
                    {
                    // A play click and a long click both toggle play and stop, the same as the
                    // control button.
                    case VideoBaseView.CMD_PLAY_CLICK:
                    case VideoBaseView.CMD_LONG_CLICK:
                        
                        ctrlReplay();
                        
                        break;
                        
                    default:
                        break;
                    }
                }
            }, m_s32ChSelect);
            
            StructNetInfo stNetInfo = new StructNetInfo();
            stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
            stNetInfo.setId(m_strDevId);
            m_realView.setNetInfo(stNetInfo);
            
            // The time bar keeps this view, so the play and stop calls in ctrlReplay and the
            // calendar callback act on it.
            m_timeBarView.setVideoView(m_realView);
            
            m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            m_bIsVideoViewCreated = true;
        }
    }
    
    /**
     * Stops any running replay, removes and destroys the RealView, resets the play state and the
     * time bar, and clears the created flag so the next onResume builds a new one.
     */
    private void destroyVideoView()
    {
        if (m_realView != null && m_realView.isPlay())
        {
            m_realView.stopReplay();
        }
        
        // Removing the view only when the layout has children avoids a call on an empty layout;
        // the RealView is its only added child.
        if (m_layoutVideo.getChildCount() > 0)
        {
            m_layoutVideo.removeView(m_realView);
        }
        
        if (m_realView != null)
        {
            m_realView.destroy();
            m_realView = null;
            m_bIsPlay = false;
            m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
        }
        // The bar is reset even when no view existed, so it always starts empty after a stop.
        m_timeBarView.reset();
        m_bIsVideoViewCreated = false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // In landscape the control row is hidden so the video takes more space; any other
        // orientation shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            m_layoutCtrl.setVisibility(View.GONE);
        }
        else
        {
            m_layoutCtrl.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }
}
