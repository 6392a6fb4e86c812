/*
 * Streams this process's own logcat output into a scrolling text view while the screen is in the
 * foreground. A background LogDumper thread runs a shell pipeline, reads it line by line and posts
 * each line to the UI thread, where SetTextRunnable batches lines arriving within 200 ms of each
 * other and clears the view once its text passes 1,048,576 characters. Lifecycle callbacks drive
 * the thread: onCreate starts it and marks it paused, onResume continues it, onPause pauses it
 * again and onDestroy stops it. Pausing and resuming use the dumper's own monitor for wait/notify,
 * while m_objectLock guards the shared m_s32DumperState.
 */
package com.activity.defense;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdspyalarmv2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class LogcatActivity extends MaBaseActivity {
    /**
     * Weak so that queued SetTextRunnables and the reader thread do not keep the view alive; every
     * use re-checks get() for null.
     */
    private WeakReference<TextView> m_tvShow;

    private Button m_tvOther;

    private LogDumper m_dumper;

    private StringBuilder m_builder;
    private long m_s64LastTime;

    private final int PAUSE = 1;
    private final int RUNNING = 2;
    private final int STOP = 3;
    /**
     * Holds 0 until onCreate, then PAUSE or RUNNING; STOP is set only when the reader thread hits
     * an IOException.
     */
    private int m_s32DumperState = 0;
    private Object m_objectLock = new Object();
    /**
     * Each blank-free line it reads is posted to the UI; when paused it blocks in wait() after
     * posting the current line until continueLogs or stopLogs notifies it.
     */
    private class LogDumper extends Thread {
        private Process s_process;
        private BufferedReader s_reader = null;
        private boolean s_bIsRunning = true;
        private String s_strCmds;
        private volatile boolean s_bIsPause = false;

        public LogDumper(String s_strCmds) {
            String pid = Integer.toString(android.os.Process.myPid());
            // With no command given, logcat is piped through grep for this pid in parentheses,
            // e.g. pid 1234 gives the shell command logcat | grep \(1234\).
            if(s_strCmds == null){
                this.s_strCmds = "logcat" + " | grep \\(" + pid + "\\)";
            }
            else{
                this.s_strCmds = s_strCmds;
            }
        }

        /**
         * The loop sees the cleared flag only after readLine returns, or right away if the thread
         * is parked in wait(), which the notify wakes.
         */
        public void stopLogs() {
            synchronized (this) {
                s_bIsRunning = false;
                notify();
            }
        }

        /**
         * Pause takes effect lazily: the run loop reads the flag after posting its next line, so
         * that line still reaches the screen.
         */
        public void pauseLogs(){
            synchronized (m_objectLock){
                s_bIsPause = true;
                m_s32DumperState = PAUSE;
            }
        }

        /**
         * The flag is cleared under the dumper's monitor, the same one run() waits on, so the
         * notify reaches a paused reader.
         */
        public void continueLogs(){
            synchronized (this){
                s_bIsPause = false;
                notify();
            }
            synchronized (m_objectLock){
                m_s32DumperState = RUNNING;
            }
        }

        @Override
        public void run() {
            try {
                // sh -c is needed because the default command contains a pipe; the 1024 below is
                // the reader's buffer size in characters.
                s_process = Runtime.getRuntime().exec(new String[]{"sh", "-c", s_strCmds});
                s_reader = new BufferedReader(new InputStreamReader(s_process.getInputStream()),
                        1024);
                String line = null;
                // The flag is tested both before and after the blocking readLine so a stop
                // requested while waiting for input ends the loop without posting that line.
                while(s_bIsRunning && (line = s_reader.readLine()) != null && s_bIsRunning) {
                    if (line.length() == 0) {
                        continue;
                    }
                    if(m_tvShow.get() != null){
                        m_tvShow.get().post(new SetTextRunnable(line));
                    }
                    // Checked after posting, so a pause never drops the line just read.
                    synchronized (this) {
                        if (s_bIsPause) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Log.e("A", "LogDumper2 InterruptedException");
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                m_s32DumperState = STOP;
            } finally {
                // Runs on every exit path, normal end of stream, stop or IOException, ending the
                // shell process and closing its stream.
                if(s_process != null){
                    s_process.destroy();
                    s_process = null;
                }
                if(s_reader != null){
                    try {
                        s_reader.close();
                        s_reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);
        setBackButton();
        m_tvOther = (Button) findViewById(R.id.btn_right);
        m_tvOther.setTextColor(Color.RED);
        m_tvOther.setText("停止滚动");
        m_tvOther.setVisibility(View.VISIBLE);
        m_tvOther.setOnClickListener(new View.OnClickListener() {
            boolean bIsScrollable = false;
            @Override
            public void onClick(View v) {
                if(m_tvShow.get() == null){
                    return;
                }
                if(bIsScrollable){
                    m_tvShow.get().setMovementMethod(null);
                        m_tvShow.get().setGravity(Gravity.BOTTOM);
                    m_tvShow.get().setFocusable(false);
                    bIsScrollable = false;
                    m_tvOther.setText("停止滚动");
                    m_tvOther.setTextColor(Color.RED);
                }else {
                    m_tvShow.get().setMovementMethod(ScrollingMovementMethod.getInstance());
                    m_tvShow.get().setGravity(Gravity.TOP);
                    bIsScrollable = true;
                    m_tvOther.setText("继续滚动");
                    m_tvOther.setTextColor(Color.GREEN);
                }
            }
        });
        // The log view is built in code with bottom gravity so new text stays anchored at the
        // bottom until the user switches to scroll mode.
        LinearLayout layout_ = (LinearLayout) findViewById(R.id.layout_show);
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setFocusable(false);
        tv.setTextColor(Color.RED);
        tv.setText("start Logcat\n");
        tv.setGravity(Gravity.BOTTOM);
        m_tvShow = new WeakReference<>(tv);
        layout_.addView(tv);

        if(m_dumper == null){
            m_dumper = new LogDumper(null);
        }
        // The thread is started and immediately marked paused; onResume, which follows onCreate,
        // finds state PAUSE and continues it.
        m_dumper.start();
        synchronized (m_objectLock) {
            m_s32DumperState = RUNNING;
            m_dumper.pauseLogs();
            m_s32DumperState = PAUSE;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueLogcatToScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseLogcatToScreen();
    }

    public void continueLogcatToScreen(){
        // Reads the state without m_objectLock; only a PAUSE state is resumed, so a call before
        // onCreate or after an IOException does nothing.
        if(m_dumper != null && m_s32DumperState == PAUSE) {
            m_dumper.continueLogs();
        }
    }

    public void pauseLogcatToScreen(){
        synchronized (m_objectLock) {
            if (m_dumper != null && m_s32DumperState == RUNNING) {
                m_dumper.pauseLogs();
                m_s32DumperState = PAUSE;
            }
        }
    }

    /**
     * Relies on onCreate having created m_dumper.
     */
    public void destroyLogcatToScreen(){
        m_dumper.stopLogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLogcatToScreen();
    }

    private class SetTextRunnable implements Runnable {
        private String str;
        public SetTextRunnable(String str) {
            this.str = str;
        }

        @Override
        public void run() {
            if (m_tvShow.get() != null) {
                long curTimeMillis = System.currentTimeMillis();
                // Lines within 200 ms of the last flush are buffered; the next line arriving later
                // flushes them together. E.g. lines at 0, 50, 120 and 250 ms: the first is
                // appended alone, the next two wait, and the fourth appends all three.
                if (curTimeMillis - m_s64LastTime < 200) {
                    if (m_builder == null) {
                        m_builder = new StringBuilder();
                    }
                    m_builder.append("~~" + str + "\n");
                } else {
                    m_s64LastTime = curTimeMillis;
                    if (m_builder != null) {
                        m_builder.append("~~" + str + "\n");
                        m_tvShow.get().append(m_builder.toString());
                        m_builder = null;
                    } else {
                        m_tvShow.get().append("~~" + str + "\n");
                    }
                }
                // Above 1024 * 1024 = 1,048,576 characters the whole text is replaced by a notice,
                // bounding memory.
                if(m_tvShow.get().getText().length() > 1024 * 1024){
                    m_tvShow.get().setText("-------------too mang logcat,Screen clear----------------------\n");
                }
            }
        }
    }
}
