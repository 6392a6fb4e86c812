/*
 * Lets the user pick one option from a string-array list and saves its index as the mirror value
 * of the first camera channel. onCreate requests the current camera parameters through NetManage
 * and shows the loading state. The reply on m_handler builds the rows and selects the one matching
 * the stored mirror value. Tapping a row moves the single selection, and Save writes the index
 * back, flags bit 0 of changeInfo1 and sends the set request.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructCameraPara;
import com.tech.struct.StructEditItem;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingIpcCameraActivity extends MaBaseActivity {

	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private StructCameraPara m_stCameraPara;
	private ListView m_lvSimpleList;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private List<StructEditItem> m_listStructData;
	/**
	 * Index of the selected row and also the mirror value sent on save; it is 0 until the reply
	 * sets it.
	 */
	private int m_s32SelectedPos;
	private String[] m_arrayName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_video_screen);
		setBackButton();

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);
		m_arrayName = getResources().getStringArray(R.array.GetIpcScreenOption);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
		
		m_listStructData = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructData);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bound check stops an IndexOutOfBoundsException when the stored mirror value
				// was at or beyond the option count and so selected no row.
				if (m_s32SelectedPos < m_listStructData.size()) {
					m_listStructData.get(m_s32SelectedPos).setSelected(false);
				}
				m_s32SelectedPos = position;
				m_listStructData.get(m_s32SelectedPos).setSelected(true);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		});
		NetManage.getSingleton().reqGetCameraPara(m_handler);
		changeState(1);
	}
	
	@Override
	protected void onResume() {
		// Registered on each resume so replies reach this screen's handler; the get request in
		// onCreate already passed the same handler.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	// 1: loading, 2: complete
	private void changeState(int state) {
		switch (state) {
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
	
	private void savePara() {
		// Save does nothing until a reply has supplied the parameter object.
		if (m_stCameraPara == null) {
			return;
		}
		// Only channel 0 is written, and the selected row index is used directly as the mirror
		// value.
		m_stCameraPara.getChannelPara()[0].setMirror(m_s32SelectedPos);
		int changeInfo1 = m_stCameraPara.getChangeInfo1();
		// Sets bit 0 while keeping the other change bits: 0 becomes 1, and 6 becomes 7.
		m_stCameraPara.setChangeInfo1(changeInfo1 | (1 << 0));
		NetManage.getSingleton().reqSetCameraPara(m_handler, m_stCameraPara);
		changeState(1);
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				savePara();
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs before the switch, so any message, even an unrecognized one, stops the
			// animation and shows Save again.
			changeState(2);
			switch (msg.what) {
			case 0x9101:
				m_stCameraPara = (StructCameraPara) msg.obj;
				if (m_stCameraPara == null) {
					break;
				}
				StructCameraPara.ChannelPara[] channelPara = m_stCameraPara.getChannelPara();
				m_s32SelectedPos = channelPara[0].getMirror();
				for (int index = 0; index < m_arrayName.length; index++) {
					StructEditItem structEditItem = new StructEditItem(m_arrayName[index], "", 8);
					m_listStructData.add(structEditItem);
				}
				// A mirror value at or past the option count leaves no row selected, yet it stays
				// in m_s32SelectedPos and is sent back unchanged if Save is pressed without a tap.
				if (m_s32SelectedPos < m_arrayName.length) {
					m_listStructData.get(m_s32SelectedPos).setSelected(true);
				}
				m_simpleTextAdapter.notifyDataSetChanged();
				break;
			case 0xA101:
				// arg1 of 0 means the set request succeeded; any other value shows the failure
				// tip.
				if (msg.arg1 == 0) {
					ToastUtil.showTips(R.string.all_ctrl_success);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

}
