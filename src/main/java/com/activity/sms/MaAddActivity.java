package com.activity.sms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;

/**
 * Screen for entering a new device's name, password and phone number.
 */
public class MaAddActivity extends Activity{
	private EditText m_edtName;
	private EditText m_edtPsw;
	private EditText m_edtTel;
	private MaMsmDataBase m_DataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msm_add);
		m_edtName = (EditText) findViewById(R.id.edt_name);
		m_edtPsw = (EditText) findViewById(R.id.edt_psw);
		m_edtTel = (EditText) findViewById(R.id.edt_tel);

		m_DataBase = new MaMsmDataBase();
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = m_edtName.getText().toString();
				String strPsw = m_edtPsw.getText().toString();
				String strTel = m_edtTel.getText().toString();
				// A name that is already stored is not inserted again and the existing row stays
				// unchanged; the screen closes in both cases.
				if (m_DataBase.isExistDeviceName(strName) == false) {
					m_DataBase.insertDeviceData(strName, strPsw, strTel);
				} 
				finish();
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
