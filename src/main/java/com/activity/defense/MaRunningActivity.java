/*
 * Shows today's steps, distance and calories from a paired wristband, with progress toward a goal
 * step count that can be changed in a picker dialog. Each step update from the BLE connection
 * refreshes the views on the UI thread. It then compares the count with a cached "mac#date#steps"
 * value and asks WristbandUtil to upload it when it is new or larger. When the upload is reported
 * through the ACTION_WRISTBAND_DATA_UPDATE broadcast, the receiver writes the latest count back to
 * that cache. The goal is read from the device in onResume and written to it when the dialog is
 * confirmed.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.util.WristbandUtil;
import com.view.PickerView;
import com.view.RoundProgressBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 运动界面
 *
 */
public class MaRunningActivity extends MaBaseBleActivity
{
    private TextView                     m_tvStepNumber;
    private TextView                     m_tvDistance;
    private TextView                     m_tvCalorie;
    private TextView                     m_tvTargetTheyCount;
    private RoundProgressBar             m_roundProgressBar;
    private LinearLayout                 m_llTarget;
    /**
     * Wristband MAC and today's date are read once in onCreate and are used both to decide on
     * uploads and to build the cached value.
     */
    private String                       m_strMac;
    private String                       m_strDate;
    /**
     * Set from the device query, and also set directly by every picker selection before confirm.
     */
    private int                          m_s32GoalStep;
    private int                          m_s32HasStep;
    private AlertDialog                  m_dialogSetTarget;
    private ReceiveBroadCast             m_receiveBroadCast;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_running);
        
        setTitle(R.string.live_health_running);
        setBackButton();
        
        initView();
        
        m_strMac  = SharedPreferencesUtil.getWristbandMac();
        m_strDate = DateUtil.getCurrentDate();
        
        registerReceiver();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Without a BLE connection from the base activity, nothing on this screen can work, so it
        // closes.
        if (m_bleConnection == null)
        {
            finish();
            return;
        }
        
        m_bleConnection.setStepChangeListener(m_stepChangeListener);
        // The goal arrives asynchronously; until it does, m_s32GoalStep stays 0 and div returns 0
        // percent.
        m_bleConnection.queryGoalStep(new CRPDeviceGoalStepCallback()
        {
            @Override
            public void onGoalStep(int goalStep)
            {
                m_s32GoalStep = goalStep;
                updateTextView(m_tvTargetTheyCount, String.format(getString(R.string.live_health_aims), 
                        goalStep));
            }
        });
        // Asks the device to push current steps, which then arrive through m_stepChangeListener.
        m_bleConnection.syncStep();
    }
    
    private CRPStepChangeListener m_stepChangeListener = new CRPStepChangeListener()
    {
        @Override
        public void onStepChange(final CRPStepInfo stepInfo)
        {
            m_s32HasStep  = stepInfo.getSteps();
            // Computed outside the UI runnable so the posted work only sets views; for example
            // 4500 steps against a 6000 goal gives 75.
            final int percent = div(m_s32HasStep, m_s32GoalStep);
            // Views are set through runOnUiThread because the step update is handled on whichever
            // thread calls the listener.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_tvStepNumber.setText(String.format(getString(R.string.live_health_step_s), m_s32HasStep));
                    
                    m_tvDistance.setText(String.format("%d", stepInfo.getDistance()));
                    m_tvCalorie.setText(String.format("%d", stepInfo.getCalories()));
                    
                    // The reached-target row appears from 100 percent up; it uses INVISIBLE rather
                    // than GONE so the layout does not shift.
                    if (percent > 99)
                    {
                        m_llTarget.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_llTarget.setVisibility(View.INVISIBLE);
                    }
                    
                    m_roundProgressBar.setProgress(percent);
                }
            });
            
            // Upload is skipped only when a well-formed cache entry has the same MAC and date and
            // a count at least as large; an empty cache always uploads.
            String strWristbandStep = SharedPreferencesUtil.getWristbandStep();
            if (!TextUtils.isEmpty(strWristbandStep))
            {
                String[] strArrWristbandStep = strWristbandStep.split("#");
                // A cached value that does not split into exactly three fields triggers no upload
                // at all.
                if (strArrWristbandStep.length == 3)
                {
                    String strMac  = strArrWristbandStep[0];
                    String strDate = strArrWristbandStep[1];
                    int s32SaveStep = XmlDevice.changeStrToS32(strArrWristbandStep[2]);
                    // A new wristband, a new day or a higher count means the server copy is out of
                    // date.
                    if (!m_strMac.equals(strMac)
                            || !m_strDate.equals(strDate)
                            || (m_s32HasStep > s32SaveStep))
                    {
                        WristbandUtil.reqAddSmartBraceletData(WristbandUtil.REQ_ADD_STEP, new int[]{m_s32HasStep});
                    }
                }
            }
            else
            {
                WristbandUtil.reqAddSmartBraceletData(WristbandUtil.REQ_ADD_STEP, new int[]{m_s32HasStep});
            }
        }
        
        @Override
        public void onPastStepChange(int i, CRPStepInfo crpStepInfo)
        {
            
        }
    };
    
    // 初始化
    private void initView()
    {
        //右边按钮--设置
        Button btnSetting = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.setText(R.string.all_setting);
        
        m_tvStepNumber      = (TextView)findViewById(R.id.tv_step_number);
        m_tvDistance        = (TextView)findViewById(R.id.tv_distance);
        m_tvCalorie         = (TextView)findViewById(R.id.tv_calorie);
        m_tvTargetTheyCount = (TextView)findViewById(R.id.tv_target_they_count);
        m_roundProgressBar  = (RoundProgressBar)findViewById(R.id.roundProgressBar);
        
        ViewUtil.setViewListener(this, R.id.tv_set_target, m_onClickListener);
        
        m_llTarget          = (LinearLayout)findViewById(R.id.ll_target);
    }
    
    /**
     * 计算百分比：两数相除四舍五入保留两位小数后乘以100取整
     * 除数为0时返回0
     * @param v1 被除数
     * @param v2 除数
     * @return 百分比
     */
    public int div(int v1, int v2)
    {
        if (v2 == 0)
        {
            return 0;
        }
        // Going through Double.toString gives exact decimal inputs, so the two-place half-up
        // rounding is predictable.
        BigDecimal bigDividend = new BigDecimal(Double.toString(v1));
        BigDecimal bigDivisor  = new BigDecimal(Double.toString(v2));
        BigDecimal bigHundred  = new BigDecimal(100);
        // For example 5999 of 6000 is 0.99983, which rounds to 1.00 and gives 100, so the target
        // row already shows one step short; 1 of 6000 rounds to 0.00 and gives 0.
        return bigDividend.divide(bigDivisor, 2, BigDecimal.ROUND_HALF_UP).multiply(bigHundred).intValue();
    }
    
    /**
     * Shared by the settings button, the set-target text and the confirm button inside the goal
     * dialog.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_right:
                    
                    startActivity(new Intent(MaRunningActivity.this, MaBleDeviceActivity.class));
                    
                    break;
                    
                case R.id.tv_set_target:
                    
                    setTargetDialog();
                    
                    break;
                    
                case R.id.btn_confirm:
                    
                    // Dismisses the dialog created by the most recent setTargetDialog call.
                    m_dialogSetTarget.dismiss();
                    // Sends whatever goal the picker last set; if the picker was never moved, this
                    // is the previously queried goal.
                    m_bleConnection.sendGoalSteps(m_s32GoalStep);
                    
                    updateTextView(m_tvTargetTheyCount, String.format(getString(R.string.live_health_aims), 
                            m_s32GoalStep));
                    
                    // Progress is recomputed at once with the last known step count so the ring
                    // reflects the new goal without waiting for another step update.
                    int percent = div(m_s32HasStep, m_s32GoalStep);
                    if (percent > 99)
                    {
                        m_llTarget.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_llTarget.setVisibility(View.INVISIBLE);
                    }
                    
                    m_roundProgressBar.setProgress(percent);
                    
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    /**
     * 选择目标步数对话框
     */
    private void setTargetDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        View view = View.inflate(this, R.layout.dialog_select_target, null);
        
        PickerView pickerView = (PickerView)view.findViewById(R.id.second_pv);
        List<String> data = new ArrayList<String>();
        // Offers 2000 to 20000 in steps of 1000, nineteen choices.
        for (int i = 2; i <= 20; i++)
        {
            data.add("" + i * 1000);
        }
        pickerView.setData(data);
        pickerView.setOnSelectListener(new PickerView.onSelectListener()
        {
            @Override
            public void onSelect(String text)
            {
                // The text always comes from the numeric list above, so parseInt gets digits only.
                m_s32GoalStep = Integer.parseInt(text);
            }
        });
        
        /*获取确认按钮*/
        ButtonUtil.setButtonListener(view, R.id.btn_confirm, m_onClickListener);
        
        // A new dialog is built on each call and kept in the field so the confirm handler can
        // dismiss it.
        m_dialogSetTarget = builder.create();
        m_dialogSetTarget.setCanceledOnTouchOutside(false);
        m_dialogSetTarget.setView(view, 0, 0, 0, 0);
        m_dialogSetTarget.show();
    }
    
    private void registerReceiver()
    {
        // Registered in onCreate and unregistered in onDestroy, so upload results are caught for
        // the whole life of the activity.
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter("ACTION_WRISTBAND_DATA_UPDATE");
        registerReceiver(m_receiveBroadCast, filter);
    }
    
    /**
     * Gets the upload-success broadcast and refreshes the cached step value that onStepChange
     * compares against.
     */
    public class ReceiveBroadCast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The filter admits only this action, and this check repeats it before the cache is
            // written.
            if (action.equals("ACTION_WRISTBAND_DATA_UPDATE"))
            {
                ToastUtil.showTips(R.string.live_health_data_sync_success);
                //保存成功后，把最新的值重新存入缓存
                SharedPreferencesUtil.saveWristbandStep(WristbandUtil.getStepData(m_strMac, m_strDate, m_s32HasStep));
            }
        }
    };
    
    @Override
    public void onDestroy()
    {
        // The receiver is only unregistered if registration created it, which avoids an exception
        // for a receiver that was never registered.
        if (m_receiveBroadCast != null)
        {
            unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }
}
