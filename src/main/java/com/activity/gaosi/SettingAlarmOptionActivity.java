/*
 * Edits a device's alarm parameters as a list. onCreate sends a GetSysPara request for the labels
 * in GetAlarmSettingLabel and shows a loading animation. The reply reaches m_handler as message
 * 4660 and is parsed into m_mapLabel; each label that is present with a value, except LineLoss,
 * becomes a row named from GetAlarmOption at the same index. Edits come back through the adapter
 * callback or from MaEditParaActivity via onActivityResult, and both write into m_mapLabel. Save
 * sends the whole map as SetSysPara and shows loading until the reply's result is shown as a
 * toast.
 */
package com.activity.gaosi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 报警参数设置页面
 * 
 */
public class SettingAlarmOptionActivity extends MaBaseActivity {

	/**
	 * Display names, matched by index with m_arrayLabel.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private String m_strDevId;
	private ListView m_lvSettingSystem;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	private Button m_btnSave;
	/** loading动画 */
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;

	/*** 发送命令节点 */
	private String m_strSecondLabel = "Client";
	/**
	 * Replies are told apart by comparing their last path label with the Set and Get names.
	 */
	private String m_strThirdLabelSet = "SetSysPara";
	private String m_strThirdLabelGet = "GetSysPara";
	/*** 解析出来的所有label */
	private HashMap<String, String> m_mapLabel;

	/*** 判断是否已编辑控件 */
	private boolean m_bIsEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_system_set);
		setBackButton();

		NetManage.getSingleton().registerHandler(m_handler);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setImageResource(android.R.color.transparent);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption = getResources().getStringArray(
				R.array.GetAlarmOption);
		m_arrayLabel = getResources().getStringArray(
				R.array.GetAlarmSettingLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		// Row taps do nothing until the first successful GetSysPara reply has built the list and
		// set m_bIsEdit.
		m_lvSettingSystem
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// ListView被点击时触发的事件
					// parent->发生点击动作的AdapterView,即哪个listview
					// view->在适配器视图中所选择的视图（它是由适配器提供）
					// position->已点击元素的视图在适配器中的位置
					// id->已点击元素的行id

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int posititon, long id) {

						// Only TYPE_TEXT items open the editor. The position is passed as the
						// request code so onActivityResult can find the item.
						if (m_bIsEdit
								&& m_listXmlParam.get(posititon).getType() == StructXmlParam.TYPE_TEXT) {
							// 数据传递
							Intent intent = new Intent();
							intent.putExtra("TITLE", m_listXmlParam
									.get(posititon).getOptionName());
							intent.putExtra("PARA", m_listXmlParam
									.get(posititon).getXmlVal());
							intent.setClass(SettingAlarmOptionActivity.this,
									MaEditParaActivity.class);
							startActivityForResult(intent, posititon);
						}

					}
				});
		m_adapterSetting
				.setCallBackListener(new CallBackListener() {

					@Override
					public void onVideoCallBack(int s32Type, int s32Index,
							String strValue) {
						// Type 0 from the adapter stores the edited value under that row's label,
						// and other types are ignored.
						if (s32Type == 0) {
							m_mapLabel.put(m_listXmlParam.get(s32Index)
									.getLabel(), strValue);
						}
					}
				});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (m_mapLabel != null) {
					// Err comes from the Get reply and is removed so it is not sent back in the
					// Set request.
					if (m_mapLabel.containsKey("Err")) {
						m_mapLabel.remove("Err");
					}
					// Every label in the map is sent, not only the edited ones, and Save stays
					// hidden until the reply arrives.
					byte[] tmpByte = XmlDevice.setSimplePara(m_strDevId,
							m_strSecondLabel, m_strThirdLabelSet, m_mapLabel);
					NetManage.getSingleton().reqTap(tmpByte,
							41222);
					changeState(1);
				}
			}
		});

		reqGetAlarmPara();
		// Cleared so that the first successful reply builds the rows.
		m_bIsEdit = false;
		changeState(1);

	}

	@Override
	protected void onResume() {

		// Registered again on each resume, as well as in onCreate.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqGetAlarmPara() {
		byte[] tmpByte = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel,
				m_strThirdLabelGet, R.array.GetAlarmSettingLabel);
		NetManage.getSingleton().reqTap(tmpByte, 41222);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660: {
				StructDocument structDoc = (StructDocument) msg.obj;
				Document document = structDoc.getDocument();
				String arrayLabels[] = structDoc.getArrayLabels();
				String strLabel = arrayLabels[arrayLabels.length - 1];
				if (m_strThirdLabelGet.equals(strLabel)) {

					// Loading stops on any Get reply, including one that carries an error.
					changeState(0);

					m_mapLabel = XmlDevice.parseThird(document);
					// The list is filled only when the Err result is "00"; a missing or different
					// result leaves it unchanged.
					if ((XmlDevice.getLabelResult(m_mapLabel
							.get("Err")) != null)
							&& (XmlDevice.getLabelResult(
									m_mapLabel.get("Err"))
									.equals("00"))) {

						// m_mapLabel is replaced by every Get reply, but the rows are built only
						// on the first success.
						if (!m_bIsEdit) {
							m_listXmlParam.clear();
							// Rows follow the order of m_arrayLabel, and a label that is missing
							// or null gets no row. For example, if the second label is absent, the
							// third becomes row 1 but still takes m_arrayOption[2].
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayLabel[i])) {
									if (m_mapLabel.get(m_arrayLabel[i]) != null) {
										// 报警设置中隐藏此项
										if (!m_arrayLabel[i]
												.equals("LineLoss")) {
											StructXmlParam structXmlParam = new StructXmlParam();
											structXmlParam
													.setXmlVal(m_mapLabel
															.get(m_arrayLabel[i]));
											structXmlParam
													.setOptionName(m_arrayOption[i]);
											structXmlParam
													.setLabel(m_arrayLabel[i]);
											m_listXmlParam
													.add(structXmlParam);
										}
									}
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				} else if (m_strThirdLabelSet.equals(strLabel)) {
					changeState(0);

					// The Set result is only shown as a toast, and the list is not reloaded.
					XmlDevice.showXmlResultToastTips(document, arrayLabels);

				}
				break;
			}
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * 参数解释 : requestCode -> 在启动Activity时请求代码 resultCode ->
		 * 返回数据时对应的处理代码，用于处理不同Activity,一般成功时为-1
		 */
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK applies the change; the request code is the row position and selects
			// both the row and its label in m_mapLabel.
			Bundle bundle = data.getExtras();
			// 获取字符串数据
			// 获取ListView对应的项
			// 设置ListView对应项处的字符串
			String sysVal = bundle.getString("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(sysVal);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), sysVal);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 stops the animation and shows Save, state 1 shows the animation and hides Save while
	 * a request is pending, and any other value does nothing.
	 */
	private void changeState(int s32Type) {
		switch (s32Type) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}
}
