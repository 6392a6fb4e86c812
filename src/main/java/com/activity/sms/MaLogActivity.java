package com.activity.sms;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.adapter.AdapterLog;
import com.database.MaMsmDataBase;
import com.sdspyalarmv2.R;

/**
 * Shows the log table, with time and content for each row.
 */
public class MaLogActivity extends Activity{
	private ListView m_lvList;
	private MaMsmDataBase m_DataBase;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msm_log);
		m_lvList = (ListView) findViewById(R.id.lv_list);
		m_DataBase = new MaMsmDataBase();
		Cursor _cursor = m_DataBase.fetchLogAllData();
		if (_cursor != null && _cursor.getCount() >= 0) {
			String[] from = { MaMsmDataBase.KEY_LOG_TIME, MaMsmDataBase.KEY_LOG_CONTENT };
			int[] to = { R.id.tv_time, R.id.tv_content, R.id.tv_num };
			AdapterLog adapterLog = new AdapterLog(this, R.layout.item_log, _cursor, from, to);
			m_lvList.setAdapter(adapterLog);
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clear reads only the first log row's name and passes it to DeleteLog. With no
				// log rows nothing is deleted. The screen closes in both cases.
				Cursor _cursor = m_DataBase.fetchLogAllData();
				if (_cursor.moveToNext()) {
					String strName = _cursor.getString(_cursor.getColumnIndex(MaMsmDataBase.KEY_LOG_NAME));					
					m_DataBase.DeleteLog(strName);
				}

				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
