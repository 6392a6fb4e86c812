/*
 * Shows the paired wristband's details and lets the user unbind it. The screen shows a fixed name,
 * the MAC address from SharedPreferencesUtil and a battery level. The battery is queried on every
 * resume through the BLE connection from MaBaseBleActivity, and the screen closes if there is no
 * connection. Unbinding asks for confirmation, then sends an "ACTION_WRISTBAND_UNBIND" broadcast
 * and opens MaMainActivity.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltenex.ble.conn.callback.CRPDeviceBatteryCallback;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;

public class MaBleDeviceActivity extends MaBaseBleActivity {

	/**
	 * Shared by the unbind button and several setting rows, but only the unbind button's id leads
	 * to an action; clicks on the other rows do nothing here.
	 */
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_unbind_bracelet) {
				showSureDialog();
			}
		}
	};

	private TextView m_tvBattery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ble_device);
		setTitle(R.string.all_setting);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no connection the battery cannot be queried, so the screen closes rather than show
		// a blank level.
		if (m_bleConnection == null) {
			finish();
			return;
		}
		m_bleConnection.queryDeviceBattery(new CRPDeviceBatteryCallback() {

			@Override
			public void onDeviceBattery(int s32Battery) {
				Resources resources = getResources();
				// The text is the localized label followed by the number and a percent sign, so a
				// battery of 80 ends in "80%".
				updateTextView(m_tvBattery, resources.getString(R.string.live_health_electric_quantity) + s32Battery + "%");
			}
		});
	}

	private void initView() {
		ButtonUtil.setButtonListener(this, R.id.btn_unbind_bracelet, m_OnClickListener);
		m_tvBattery = (TextView) findViewById(R.id.tv_battery);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvMac = (TextView) findViewById(R.id.tv_mac);
		ViewUtil.setViewListener(this, R.id.tv_firmware_update, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_other_settings, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_remote_camera, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_morning_routine, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_notification, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_dial_to_select, m_OnClickListener);
		tvName.setText("C1s");
		tvMac.setText(SharedPreferencesUtil.getWristbandMac());
	}

	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.live_health_unbind));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				// The intent carries only an action string, so any receiver registered for that
				// action gets it, before the main screen starts.
				Intent intent = new Intent(); 
				intent.setAction("ACTION_WRISTBAND_UNBIND"); 
				sendBroadcast(intent); 
				Intent intentEnd = new Intent(MaBleDeviceActivity.this, MaMainActivity.class);
				startActivity(intentEnd);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// Taps outside the dialog do not close it, so the user must choose sure or cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
