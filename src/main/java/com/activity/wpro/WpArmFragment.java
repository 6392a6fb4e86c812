/*
 * Shows and changes the alarm state of the device owned by the host video activity. A tap on the
 * leave, stay, cancel or clear row records the state expected on success in m_s32AlarmStateTemp,
 * shows a spinning wait image, arms a 15-second timer and sends a SetAlarmState request through
 * NetManage. Replies come back to m_handler, which stops the spinner and timer and, on success,
 * commits the expected state and redraws the icon and texts; if the timer fires first, a timeout
 * toast is shown instead. Other rows open the add-device, peripheral and alarm-log screens with
 * the device's id, channels and type.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaPeripheralDevActivity;
import com.quarevex.MaArmBaseFragment;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class WpArmFragment extends MaArmBaseFragment
{
    /**
     * Last confirmed state, drawn by setAlarmStateView: 1 disarm, 2 stay, 3 arm, anything else
     * unknown.
     */
    private int m_s32AlarmState;
    /**
     * State to show if the pending request succeeds; the reply handler copies it into
     * m_s32AlarmState only on success, so a failed request leaves the shown state alone.
     */
    private int m_s32AlarmStateTemp;
    
    /**
     * Set only when the host is a WpBaseVideoActivity; both click listeners read the device id
     * from it, so they need that host.
     */
    private WpBaseVideoActivity m_videoActivity;
    
    private ImageView m_ivDefense, m_ivWaiting;
    private TextView m_tvDefense, m_tvDefenseInfo;
    private AnimationDrawable m_animWaiting;
    
    /**
     * At most one timer and task exist at a time; changeState(1) replaces them, and stopTimeTask
     * cancels and nulls both.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    
    @Override
    public void onAttach(Context context)
    {
        if (context instanceof WpBaseVideoActivity)
        {
            m_videoActivity = (WpBaseVideoActivity)context;
        }
        super.onAttach(context);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_wp_arm, container, false);
        
        // Registers m_handler with NetManage, whose reply messages it handles below; onResume
        // registers it again.
        NetManage.getSingleton().registerHandler(m_handler);
        
        m_ivDefense = (ImageView)view.findViewById(R.id.iv_defense);
        m_tvDefense = (TextView)view.findViewById(R.id.tv_defense);
        m_tvDefenseInfo = (TextView)view.findViewById(R.id.tv_defense_info);
        
        m_ivWaiting = (ImageView)view.findViewById(R.id.iv_waiting);
        // Clears the foreground so only the loading animation set as background shows; the cast
        // below needs that background to be an AnimationDrawable.
        m_ivWaiting.setImageResource(android.R.color.transparent);
        m_ivWaiting.setBackgroundResource(R.drawable.loading_anim);
        m_animWaiting = (AnimationDrawable)m_ivWaiting.getBackground();
        
        ViewUtil.setViewListener(view, R.id.ll_leaveDefense, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stayDefense, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_cancelDefense, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);
        
        ViewUtil.setViewListener(view, R.id.ll_alarm_log, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_switch, m_onClickListener);
        ViewUtil.setViewListener(view, R.id.ll_add_dev, m_onClickListener);
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        
        // Draws the state that setAlarmState may have stored while no views existed.
        setAlarmStateView(m_s32AlarmState);
        
        super.onResume();
    }
    
    @Override
    public void setAlarmState(int alarmState)
    {
        // Stores the state without touching views, so it can be called before onCreateView;
        // onResume draws it later.
        m_s32AlarmState = alarmState;
        m_s32AlarmStateTemp = alarmState;
    }
    
    @Override
    public void setAlarmStateView(int alarmState)
    {
        m_s32AlarmState = alarmState;
        m_s32AlarmStateTemp = alarmState;
        // Before onCreateView the views are null; the state is still kept above and drawn on
        // resume.
        if (null == m_ivDefense)
        {
            return;
        }
        
        switch (alarmState)
        {
            case 1:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_disarm);
                m_tvDefense.setText(R.string.all_status_disarm);
                m_tvDefenseInfo.setText(R.string.alarm_info_disarm);
                m_tvDefenseInfo.setTextColor(getResources().getColor(R.color.bg_wp_disarm));
                break;
                
            case 2:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_home);
                m_tvDefense.setText(R.string.all_status_stay);
                m_tvDefenseInfo.setText(R.string.alarm_info_home);
                m_tvDefenseInfo.setTextColor(getResources().getColor(R.color.bg_wp_stay));
                break;
                
            case 3:
                m_ivDefense.setImageResource(R.drawable.wp_ic_video_head_arm);
                m_tvDefense.setText(R.string.all_status_arm);
                m_tvDefenseInfo.setText(R.string.alarm_info_arm);
                m_tvDefenseInfo.setTextColor(getResources().getColor(R.color.bg_wp_arm));
                break;
                
            default:
                m_ivDefense.setImageResource(R.drawable.wp_index_unknow);
                m_tvDefense.setText(R.string.all_state_unknow);
                m_tvDefenseInfo.setText(R.string.all_state_unknow);
                m_tvDefenseInfo.setTextColor(getResources().getColor(R.color.dev_wp_arm_unknown));
                break;
        }
        
    }
    
    /**
     * 1 starts waiting for a reply, 2 stops waiting; other values do nothing.
     */
    private void changeState(int applyState)
    {
        switch (applyState)
        {
            case 1:
                m_ivWaiting.setVisibility(View.VISIBLE);
                m_animWaiting.start();
                
                // Cancels any pending timeout, so a second tap within 15 s restarts the 15 s
                // window instead of leaving two timers running.
                if ((m_timeoutTask != null) || (m_timer != null))
                {
                    stopTimeTask();
                }
                m_timer = new Timer();
                m_timeoutTask = new TimeoutTask();
                // 15 * 1000 = 15000 ms; TimeoutTask then runs on the timer's own thread.
                m_timer.schedule(m_timeoutTask, 15 * 1000);
                break;
            case 2:
                m_animWaiting.stop();
                m_ivWaiting.setVisibility(View.INVISIBLE);
                
                // Called from the reply handler, the timeout handler and onDestroyView; repeated
                // calls find null fields and do nothing.
                stopTimeTask();
            default:
                break;
        }
    }
    
    private void stopTimeTask()
    {
        if (m_timeoutTask != null)
        {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // Stops the animation and cancels the timer, so no timeout is posted for a view that is
        // gone.
        changeState(2);
        super.onDestroyView();
    }
    
    class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the Timer thread, so it only posts 12287 to m_handler, which updates the
            // views on the handler's thread.
            m_handler.sendEmptyMessage(12287);
        }
    };
    
    View.OnClickListener m_onClickListenerArm = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Method code sent as State: leave 0, stay 1, cancel 2, clear 3; each case also sets
            // the state to show if the request succeeds.
            int s32Method = -1;
            int viewId = v.getId();
            switch (viewId)
            {
                case R.id.ll_leaveDefense:
                {
                    s32Method = 0;
                    m_s32AlarmStateTemp = 3;
                    break;
                }
                
                case R.id.ll_stayDefense:
                {
                    // Stay is refused while armed (state 3): a fail toast shows, and no request is
                    // sent and no spinner or timer started.
                    if (3 == m_s32AlarmState)
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                    }
                    else
                    {
                        s32Method = 1;
                        m_s32AlarmStateTemp = 2;
                        break;
                    }
                }
                
                case R.id.ll_cancelDefense:
                {
                    s32Method = 2;
                    m_s32AlarmStateTemp = 1;
                    break;
                }
                
                case R.id.ll_clear:
                {
                    // Clear keeps the confirmed state, so a successful reply redraws the state
                    // last confirmed or shown.
                    s32Method = 3;
                    m_s32AlarmStateTemp = m_s32AlarmState;
                    break;
                }
                
                default:
                {
                    return;
                }
            }
            
            // Spinner and timer start before sending, so the timeout also covers a request that
            // never gets a reply.
            changeState(1);
            
            HashMap<String, String> setmap = new HashMap<String, String>();
            // Area is always 0 and State carries the method code, e.g. tapping stay sends State 1
            // and expects state 2.
            setmap.put("DevId", XmlDevice.setStrValue(m_videoActivity.getDevId()));
            setmap.put("Area", XmlDevice.setS32Value(0));
            setmap.put("State", XmlDevice.setS32Value(s32Method));
            
            byte[] cmdRequest = XmlDevice.setSimplePara("Pat", "SetAlarmState", setmap);
            NetManage.getSingleton().reqTap(cmdRequest, 3850);
        }
    };
    
    /**
     * All three targets receive the same device id, channels and type extras; only the target
     * class depends on the row's id.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
            intent.putExtra("IT_DEV_CH", m_videoActivity.getVideoChs());
            intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());
            
            int viewId = v.getId();
            switch (viewId)
            {
                case R.id.ll_add_dev:
                    intent.setClass(m_videoActivity, WpAddDevActivity.class);
                    startActivity(intent);
                    break;
                
                case R.id.ll_switch:
                    intent.setClass(m_videoActivity, MaPeripheralDevActivity.class);
                    startActivity(intent);
                    break;
                
                case R.id.ll_alarm_log:
                    intent.setClass(m_videoActivity, WpAlarmInfoActivity.class);
                    startActivity(intent);
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Handles NetManage reply documents (4660) and the timeout posted by TimeoutTask (12287), on
     * the looper of the thread that constructs the fragment.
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
                    StructDocument strDoc = (StructDocument)msg.obj;
                    Document document = strDoc.getDocument();
                    String arrayLabels[] = strDoc.getArrayLabels();
                    // The last label names the command, e.g. labels ending in SetAlarmState;
                    // replies to other commands are ignored here.
                    String cmdReply = arrayLabels[arrayLabels.length - 1];
                    
                    if ("SetAlarmState".equals(cmdReply))
                    {
                        // Waiting stops before the result is checked, so the spinner and timer end
                        // on failure too.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                        {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // Commits the expected state, e.g. 3 after a leave tap, and redraws;
                            // for clear the expected state equals the current one.
                            m_s32AlarmState = m_s32AlarmStateTemp;
                            setAlarmStateView(m_s32AlarmState);
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                }
                
                case 12287:
                {
                    // Only stops waiting and warns; the shown state stays unchanged because
                    // nothing was committed.
                    changeState(2);
                    
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                }
                
                default:
                    break;
            }
            
            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });
}
