package com.activity.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterEdit;
import com.sdspyalarmv2.R;

public class MaEditActivity extends Activity{
	private ListView m_lvEdit;
	private AdapterEdit m_adapterEdit;
	private int m_nId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msm_edit);
		// Id of the device row chosen on the index screen; 0 if the extra is absent.
		m_nId = this.getIntent().getIntExtra("SEND_ID", 0);
		m_lvEdit = (ListView) findViewById(R.id.lv_edit);
		m_lvEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 0 to 7 open the editor for one stored text field of this device. Row 8
				// opens the log list instead, which is not given the device id.
				if (position != 8) {
					Intent _intent = new Intent(MaEditActivity.this, MaEditSubActivity.class);
					_intent.putExtra("SEND_ID", m_nId);
					_intent.putExtra("EDIT_CONTENT", position);
					MaEditActivity.this.startActivity(_intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					Intent _intent = new Intent(MaEditActivity.this, MaLogActivity.class);
					MaEditActivity.this.startActivity(_intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		m_adapterEdit = new AdapterEdit(this);
		m_lvEdit.setAdapter(m_adapterEdit);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
