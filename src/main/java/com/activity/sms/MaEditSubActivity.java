package com.activity.sms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;

/**
 * Edits one text column of one device row, chosen by the SEND_ID and EDIT_CONTENT extras.
 */
public class MaEditSubActivity extends Activity{
	private EditText m_edtContent;
	private int m_nContent;
	private MaMsmDataBase m_DataBase;
	private int m_nId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_edit_sub);
		m_edtContent = (EditText) findViewById(R.id.edt_content);

		Intent _intent = getIntent();
		m_nId = _intent.getIntExtra("SEND_ID", 0);
		// The list position from the edit screen picks the column: 0 arm, 1 disarm, 2 stay, 3
		// status, 4 clear, 5 custom, 6 switch on, 7 switch off. Any other value leaves the field
		// empty, and Save then writes nothing.
		m_nContent = _intent.getIntExtra("EDIT_CONTENT", 0);
		m_DataBase = new MaMsmDataBase();
		Cursor _cursor = m_DataBase.fetchDeviceData(m_nId);
		// This read mapping and the write mapping in Save must keep the same order, or an edit
		// lands in a different column than the one shown.
		if(m_nContent == 0) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM)));
		} else if (m_nContent == 1) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM)));
		} else if (m_nContent == 2) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY)));
		} else if (m_nContent == 3) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS)));
		} else if (m_nContent == 4) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR)));
		} else if (m_nContent == 5) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM)));
		} else if (m_nContent == 6) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_ON)));
		} else if (m_nContent == 7) {
			m_edtContent.setText(_cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_SWITCH_OFF)));
		}
		_cursor.close();

		// Save writes the field text back to the column it was loaded from, then closes.
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_nContent == 0) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_ARM, m_edtContent.getText().toString());
				} else if (m_nContent == 1) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_DISARM, m_edtContent.getText().toString());
				} else if (m_nContent == 2) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_STAY, m_edtContent.getText().toString());
				} else if (m_nContent == 3) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_STATUS, m_edtContent.getText().toString());
				} else if (m_nContent == 4) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_CLEAR, m_edtContent.getText().toString());
				} else if (m_nContent == 5) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_CUSTOM, m_edtContent.getText().toString());
				} else if (m_nContent == 6) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_SWITCH_ON, m_edtContent.getText().toString());
				} else if (m_nContent == 7) {
					m_DataBase.updateDeviceData(m_nId, MaMsmDataBase.KEY_ALARM_SWITCH_OFF, m_edtContent.getText().toString());
				}
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
