/*
 * Runs a blood pressure measurement on the wristband and shows the systolic and diastolic values.
 * Start clears both values, asks the connection to measure, and starts a thread that steps two
 * round progress bars; the start button stays unclickable meanwhile. The listener registered in
 * onResume shows a finished reading on the UI thread and saves it through WristbandUtil. A
 * reading, the stop button and onStop all end in stopMeasureBloodPressure, which halts the thread,
 * zeroes the bars and enables start again.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.util.WristbandUtil;
import com.view.RoundProgressBar;

public class MaBloodPressureTestActivity extends MaBaseBleActivity {

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_right:
				Intent intent = new Intent(MaBloodPressureTestActivity.this, MaBleDeviceActivity.class);
				startActivity(intent);
				break;

			// isProgress is set true again because stopMeasureBloodPressure cleared it, and the
			// same runnable is reused by each new thread.
			case R.id.btn_start_measurement:
				m_tvSbp.setText("0");
				m_tvDbp.setText("0");
				m_bleConnection.startMeasureBloodPressure();
				m_runnable.isProgress = true;
				m_progressThread = new Thread(m_runnable);
				m_progressThread.start();
				// Blocks a second start, which would run another thread on the same shared
				// progress counter.
				m_btnStartMeasurement.setClickable(false);
				break;

			case R.id.btn_stop_measurement:
				m_bleConnection.stopMeasureBloodPressure();
				stopMeasureBloodPressure();
			default:
				break;
			}
		}
	};
	private CRPBloodPressureChangeListener m_BloodPressureChangeListener = new CRPBloodPressureChangeListener() {

		@Override
		public void onBloodPressureChange(final int sbp, final int dbp) {
			// a value of 255 is not a finished reading
			if(sbp == 255 || dbp == 255){
				return;
			}
			// View changes are posted to the UI thread instead of being made in the listener
			// itself.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					m_tvSbp.setText(sbp + "");
					m_tvDbp.setText(dbp + "");
					stopMeasureBloodPressure();
				}
			});
			// The reading is saved as REQ_ADD_BLOOD_PRESSURE with {sbp, dbp}, without waiting for
			// the screen update.
			WristbandUtil.reqAddSmartBraceletData(WristbandUtil.REQ_ADD_BLOOD_PRESSURE, new int[] { sbp, dbp });
		}
	};

	private TextView m_tvSbp;

	private TextView m_tvDbp;

	private RoundProgressBar m_roundProgressBar1;

	private RoundProgressBar m_roundProgressBar2;

	private Button m_btnStartMeasurement;

	private ProgressRunnable m_runnable;

	private Thread m_progressThread;

	/**
	 * Written by both the animation thread and the UI thread; it stays between 0 and 99.
	 */
	private int m_s32Progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure_test);
		setTitle(R.string.live_health_blood_pressure_self_test);
		setBackButton();
		initView();
		m_runnable = new ProgressRunnable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_bleConnection == null) {
			finish();
			return;
		}
		// The listener is set again on every resume, after the null check has ensured a connection
		// exists.
		m_bleConnection.setBloodPressureChangeListener(m_BloodPressureChangeListener);
	}

	private void initView() {
		Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_setting);
		m_tvSbp = (TextView) findViewById(R.id.tv_systolic_blood_pressure);
		m_tvDbp = (TextView) findViewById(R.id.tv_diastolic_blood_pressure);
		m_roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		m_roundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		m_btnStartMeasurement = ButtonUtil.setButtonListener(this, R.id.btn_start_measurement, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop_measurement, m_onClickListener);
	}

	/**
	 * Clearing the flag ends the loop at its next check, and the interrupt cuts short the 20 ms
	 * sleep. The catch swallows the interrupt, so the flag is what stops the loop.
	 */
	private void stopMeasureBloodPressure(){
		if (m_progressThread != null) {
			m_runnable.isProgress = false;
			m_progressThread.interrupt();
		}
		m_s32Progress = 0;
		m_roundProgressBar1.setProgress(m_s32Progress);
		m_roundProgressBar2.setProgress(m_s32Progress);
		m_btnStartMeasurement.setClickable(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop can run after onResume closed the screen for lack of a connection, so the device
		// is told to stop only when one exists.
		if (m_bleConnection != null) {
			m_bleConnection.stopMeasureBloodPressure();
		}		
		stopMeasureBloodPressure();
	}

	private class ProgressRunnable implements Runnable {

		/**
		 * Volatile so that the loop sees the false written from the UI thread.
		 */
		private volatile boolean isProgress = true;

		@Override
		public void run() {
			while (isProgress) {
				m_s32Progress++;
				// The counter wraps: 99 becomes 100 and then 0, so the bars show 0 to 99. With one
				// step every 20 ms, a full turn takes about 2 seconds.
				if (m_s32Progress == 100) {
					m_s32Progress = 0;
				}
				m_roundProgressBar1.setProgress(m_s32Progress);
				m_roundProgressBar2.setProgress(m_s32Progress);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
