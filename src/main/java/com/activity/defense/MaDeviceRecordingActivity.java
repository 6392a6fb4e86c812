/*
 * Runs a fixed three-second voice recording and then lets the user confirm it. The button handler
 * moves through three states: idle, recording and finished. A background countdown thread and the
 * main-thread handler share m_s32Second; decrementSecond and the stop branch both lock the
 * activity. All start, stop and display work goes through m_handlerUi, so it runs on the main
 * thread.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.UploadRecordUtil;

/**
 * 录音界面
 */
public class MaDeviceRecordingActivity extends MaBaseActivity
{
//-------------------------变量区域--------------------------
    private final int CMD_RECORD_START = 3;
    /**
     * Message codes for m_handlerUi. CMD_RECORD_STOP can be sent by the button, by the countdown
     * thread and by onDestroy, so its handling must tolerate repeats.
     */
    private final int CMD_RECORD_STOP = 2;
    private final int CMD_UPDATE_TIME = 7;
    private final int CMD_UPDATE_RECORD = 8;

    private Button m_btnCtrl;
    private TextView m_tvTime;
    private TextView m_tvAction;

    //是否已开始录音
    private boolean m_bIsRecording;

    //是否完成录音
    private boolean m_bIsRecordFinish;

    //录音时间
    private int m_s32Second;


//-------------------------对外方法区------------------------
    /**
     * 初始化方法，在构造函数后执行
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_device_recording);
        setBackButton();
        setTitle(R.string.setting_recording);

        m_tvTime = (TextView)findViewById(R.id.tv_time);
        m_tvAction = (TextView)findViewById(R.id.tv_action);
        // The same button starts a recording, stops it early, and after the recording ends closes
        // the screen with RESULT_OK.
        m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl, m_onClickListener);
    }



    /**
     * 监听方法区
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.btn_ctrl)
            {
                // State order: while recording, a press stops; once finished, a press returns
                // RESULT_OK; otherwise a press starts a new recording.
                if (m_bIsRecording)
                {
                    m_handlerUi.sendEmptyMessage(CMD_RECORD_STOP);
                }
                else
                {
                    if (m_bIsRecordFinish)
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        startRecording();
                    }
                }
            }
        }
    };

    /**
     * 开始录音
     */
    private void startRecording()
    {
        //开始录音倒计时
        m_s32Second = 3;
        // The start message carries the initial count in arg1, so the display shows 3 before the
        // thread sends its first update.
        m_handlerUi.obtainMessage(CMD_RECORD_START, m_s32Second, 0).sendToTarget();

        //录音3秒的倒计时, 结束后停止录音
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // decrementSecond returns the value before decrementing. From 3, the loop sends
                // updates while it returns 3, 2 and 1, sleeping one second after each. When it
                // returns 0 the loop ends and STOP is sent, about three seconds after the start.
                while (decrementSecond() > 0)
                {
                    // UPDATE_TIME carries no value; the handler reads m_s32Second when the message
                    // is handled, so it shows the already-decremented count.
                    m_handlerUi.sendEmptyMessage(CMD_UPDATE_TIME);
                    SystemClock.sleep(1000);
                }

                //自己关闭
                m_handlerUi.sendEmptyMessage(CMD_RECORD_STOP);
            }
        }).start();
    }


    /**
     * 处理消息的Handler
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                //倒计时
                case CMD_UPDATE_TIME:
                    m_tvTime.setText(String.valueOf(m_s32Second));
                    break;

                //开始录音
                case CMD_RECORD_START:
                    m_bIsRecording = true;
                    m_tvTime.setText(String.valueOf(msg.arg1));
                    m_tvAction.setText(R.string.setting_recording_action_recording);

                    UploadRecordUtil.getSingleton().startRecord();
                    break;

                case CMD_RECORD_STOP:
                    // The guard makes every STOP after the first do nothing, including the one the
                    // thread sends after an early stop.
                    if (m_bIsRecording)
                    {
                        m_bIsRecording = false;

                        // Locks the same monitor as decrementSecond. Zeroing the count makes the
                        // thread's next check return 0, so the loop ends without more updates.
                        synchronized (MaDeviceRecordingActivity.this)
                        {
                            m_s32Second = 0;
                        }
                        UploadRecordUtil.getSingleton().close();
                        m_tvAction.setText(R.string.setting_recording_action_finish);

                        //已完成录音
                        m_bIsRecordFinish = true;
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });



    /**
     * Synchronized so that the countdown thread's read-and-decrement cannot interleave with the
     * stop branch's reset to 0.
     */
    private synchronized int decrementSecond()
    {
        return m_s32Second--;
    }

    @Override
    protected void onDestroy()
    {
        // Ends a recording that is still running when the screen closes. The guard in the STOP
        // case makes this do nothing if recording never started or has already finished.
        m_handlerUi.sendEmptyMessage(CMD_RECORD_STOP);

        super.onDestroy();
    }
}
