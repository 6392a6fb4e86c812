/*
 * Base for screens that read and write a four-area assignment for one item picked in a spinner.
 * onCreate binds the shared layout, loader, Save button, spinner and four check boxes, and reads
 * the device id. Subclasses therefore call super.onCreate first, then wire Save and the spinner
 * themselves. showArea and getAreaDate convert between a 4-bit mask and the boxes, and changeState
 * swaps the loader and Save during requests.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sdspyalarmv2.R;

/**
 * 设置／获取防区配置
 * 
 * */
public abstract class MaSettingNvrAreaActivity extends MaBaseActivity {
	// 转圈动画
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	protected String m_strDevId;
	protected Intent m_intent;

	protected Button m_btnSave;
	private TextView m_tvSpinnerName;
	protected Spinner m_spinner;

	private CheckBox m_cbArea1, m_cbArea2, m_cbArea3, m_cbArea4;
	
	/**
	 * Type codes a subclass sends to say which kind of item its spinner indexes.
	 */
	protected int AREA_TYPE_PWD = 0;
	protected int AREA_TYPE_KEYBOARD = 1;
	protected int AREA_TYPE_PHONE = 2;
	protected int AREA_TYPE_REMOTE = 3;
	protected int AREA_TYPE_SENSER = 4;
	
	/**
	 * Item count per type; the keyboard screen makes one spinner entry per keyboard, numbered 0 to
	 * 7.
	 */
	protected int AREA_SUM_PWD = 16;
	protected int AREA_SUM_KEYBOARD  = 8;
	protected int AREA_SUM_PHONE = 4;
	protected int AREA_SUM_REMOTE = 8;
	protected int AREA_SUM_SENSER = 128;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_nvr_area);
		setBackButton();
		
		m_intent = getIntent();
		m_strDevId = m_intent.getStringExtra("IT_DEV_ID");
		// 转圈
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);

		m_tvSpinnerName = (TextView)findViewById(R.id.tv_spinner_name);
		m_spinner = (Spinner) findViewById(R.id.spinner);

		m_cbArea1 = (CheckBox) findViewById(R.id.cb_area1);
		m_cbArea2 = (CheckBox) findViewById(R.id.cb_area2);
		m_cbArea3 = (CheckBox) findViewById(R.id.cb_area3);
		m_cbArea4 = (CheckBox) findViewById(R.id.cb_area4);
	}
	
	protected void setSpinnerName(int rId) {
		m_tvSpinnerName.setText(rId);
	}
	
	protected void showArea(int data) {
		// A mask above 0x0F doesn't fit four boxes and leaves them unchanged.
		if (data > 0x0F) return;
		for(int i = 0; i < 4; i++) {
			// Bit i drives box i+1, so 0x05 (binary 0101) checks boxes 1 and 3 and clears boxes 2
			// and 4.
			boolean bData = ((data >> i) & 1) == 1;
			switch (i) {
			case 0:
				m_cbArea1.setChecked(bData);
				break;
			case 1:
				m_cbArea2.setChecked(bData);
				break;
			case 2:
				m_cbArea3.setChecked(bData);
				break;
			case 3:
				m_cbArea4.setChecked(bData);
				break;
			}
		}
	}
	
	/**
	 * Inverse of showArea: box n adds 1 << (n-1), so boxes 1 and 3 checked give 1 + 4 = 5.
	 */
	protected int getAreaDate() {
		int data = 0;
		for(int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				data += m_cbArea1.isChecked() ? 1 : 0;
				break;
			case 1:
				data += m_cbArea2.isChecked() ? 1 << 1 : 0;
				break;
			case 2:
				data += m_cbArea3.isChecked() ? 1 << 2 : 0;
				break;
			case 3:
				data += m_cbArea4.isChecked() ? 1 << 3 : 0;
				break;
			}
		}
		return data;
	}

	// 1:加载中  2:加载完成
	protected void changeState(int what) {
		// 1 shows the loader and hides Save; 2 reverses it.
		switch (what) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
	}

}
