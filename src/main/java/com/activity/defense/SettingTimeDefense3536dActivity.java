/*
 * Shows a device's list of timed arming entries, loads it from the device page by page, and lets
 * the user edit one entry through three chained dialogs before sending it back. reqData sends a
 * get request with an offset. Replies arrive in m_handler, which passes get replies to
 * processGetDefenseTime; that method appends rows and asks for the next page until Total is
 * reached. Tapping a row runs showTimeDialog, then showTypeDialog, then showZoneDialog, each
 * working on the row at m_s32SelectPosition, and the last one calls setReqNewSimple. m_bIsSaving
 * blocks a second send until the set reply comes back, and changeState toggles the loading
 * animation around each request.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingTimeDefense3536dActivity extends MaBaseActivity {

	/**
	 * The three values are also the indexes of the choices in showTypeDialog, and 1 and 2 are
	 * reused by changeState to show and hide the loading animation.
	 */
	private final int CMD_DISARM = 0;
	private final int CMD_STAY = 1;
	private final int CMD_ARM = 2;
	private Dialog m_dialogWin;
	private WheelUtil m_wheelUtil;
	/**
	 * Index of the tapped row; the time, type and zone dialogs and setReqNewSimple all read and
	 * write that row through it.
	 */
	private int m_s32SelectPosition;
	private String m_strDevId;
	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_listStructXmlParam;
	private StructMuxList m_stMuxList;
	/**
	 * Operation chosen in showTypeDialog; setReqNewSimple sends this value as Operate.
	 */
	private int m_s32SelectType;
	private String m_strSecondLabel = "Client";
	private String m_strThirdLabelGet = "GetXuNewArmTimer";
	private String m_strThirdLabelSet = "SetXuNewArmTimer";
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * One flag per zone, matching bit i of the Area mask; initArea replaces the start value before
	 * the zone dialog is shown.
	 */
	private boolean arraySelectZone[];//是否被选择
	/**
	 * Set when a set request is sent and cleared when its reply arrives; while it is set,
	 * confirming the zone dialog sends nothing.
	 */
	private boolean m_bIsSaving;//是否正在保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.time_defensing);
		setBackButton();

		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// The transparent image leaves only the animated background visible, and that background
		// is kept so changeState can start and stop it.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		ListView listView = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_stMuxList = new StructMuxList();

		arraySelectZone = new boolean[]{true, false, true, false};

		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		listView.setAdapter(m_simpleTextAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_s32SelectPosition = position;
				showTimeDialog(m_listStructXmlParam.get(position).getTitle());
			}
		});

		// 请求数据
		reqData(0);
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqData(int iBeginItem) {
		// 1 equals CMD_STAY, which shows the loading animation until the handler hides it when the
		// reply arrives.
		changeState(1);
		HashMap<String, String> map = new HashMap<String, String>();
		// Offset is the index of the first entry wanted, and it is sent together with the field
		// names Total, Offset and Ln.
		map.put("Offset", XmlDevice.setS32Value(iBeginItem));
		byte[] arrAlarmXmlRequest = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, map,
				new String[]{"Total", "Offset", "Ln"});
		NetManage.getSingleton().reqTap(arrAlarmXmlRequest, 0x0000A106);
	}

	@SuppressWarnings("unchecked")
	private void processGetDefenseTime(Document document) {
		// An unparsable reply leaves the list untouched; the handler has already stopped the
		// loading animation.
		StructMuxList muxList = XmlDevice.parseListDataFourLabel(document, "Client", m_strThirdLabelGet);
		if (null == muxList) {
			return;
		}
		for (int i = 0; i < muxList.getLabelData().size(); i++) {
			HashMap<String, String> map = muxList.getLabelData().get(i);
			StructXmlParam structXmlParam = new StructXmlParam();
			structXmlParam.setType(StructXmlParam.TYPE_PAIR_TEXT);
			structXmlParam.setTitle(getString(R.string.all_set_time));
			// showTimeDialog expects this text in the form the time dialog writes back: a prefix,
			// a bar, then hh:mm:ss.
			structXmlParam.setContent(map.get("DefStart"));
			structXmlParam.setLabel("DefStart");
			structXmlParam.setTitle2(getString(R.string.all_status_tip));

			int type = XmlDevice.getS32Value(map.get("Operate"));
			// The raw operation code is kept as status for the type dialog, while content2 holds
			// its display text.
			structXmlParam.setStatus(type);
			structXmlParam.setContent2(getXmlType(type));
			structXmlParam.setLabel2("Operate");
			structXmlParam.setArea(XmlDevice.getS32Value(map.get("Area")));

			m_listStructXmlParam.add(structXmlParam);
		}

		m_stMuxList.getLabelData().addAll(muxList.getLabelData());
		m_stMuxList.setTotal(muxList.getTotal());
		m_stMuxList.setOffset(muxList.getOffset());
		// The next page starts after the rows just received. With Offset 0, 4 rows and Total 10,
		// the next request asks for Offset 4. The list is refreshed only once Offset plus rows
		// reaches Total.
		int iOffset = muxList.getOffset() + muxList.getLabelData().size();
		if (iOffset < muxList.getTotal()) {
			reqData(iOffset);
		} else {
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/** 获得布撤防方式 **/
	private String getXmlType(int type) {
		String cmdString;
		// Codes outside 0 to 2 fall through to the default text.
		switch (type) {
			case CMD_DISARM:
				cmdString = getString(R.string.all_system_disarm);
				break;
			case CMD_STAY:
				cmdString = getString(R.string.all_system_stay);
				break;
			case CMD_ARM:
				cmdString = getString(R.string.all_system_arm);
				break;
			default:
				cmdString = getString(R.string.all_stop);
				break;
		}
		return XmlDevice.setStrValue(cmdString);
	}

	/** 设置时间弹出框 **/
	private void showTimeDialog(String strTitle) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_hour_minute, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
		tvTitle.setText(strTitle);

		m_wheelUtil = new WheelUtil(view);
		String info = m_listStructXmlParam.get(m_s32SelectPosition).getContent();
		// The content must hold a bar followed by hh:mm; without them the split or the parse
		// throws.
		String[] infos = info.split("\\|");
		String strTime = infos[1];
		String arrTemp[] = strTime.split("\\:"); // hh:mm:ss
		int iHour = Integer.parseInt(arrTemp[0]);
		int iMin = Integer.parseInt(arrTemp[1]);
		m_wheelUtil.setCurrentHour(iHour);
		m_wheelUtil.setCurrentMinute(iMin);
		m_wheelUtil.initHourMinute();

		// 确定按钮
		Button m_yesButton = (Button) view.findViewById(R.id.btn_ok);
		m_yesButton.setOnClickListener(new android.view.View.OnClickListener() { // 确定按钮处理
			@Override
			public void onClick(final View v) {
				m_dialogWin.dismiss();
				int iHour = m_wheelUtil.gethours();
				int iMin = m_wheelUtil.getmins();
				// The prefix is always "HMA,8", the length of hh:mm:ss, and seconds are always 00.
				// For example, 7:05 becomes "HMA,8|07:05:00".
				String strTime = String.format("HMA,8|%02d:%02d:00", iHour, iMin);
				// Only the local row changes here; nothing is sent until the zone dialog is
				// confirmed.
				m_listStructXmlParam.get(m_s32SelectPosition).setContent(strTime);

				// 弹出窗口选择 状态 （撤防、布防等）
				showTypeDialog();
			}
		});

		// 取消按钮
		Button m_cancleButton = (Button) view.findViewById(R.id.btn_no);
		m_cancleButton.setOnClickListener(new android.view.View.OnClickListener() { // 取消按钮处理
			@Override
			public void onClick(final View v) {
				m_dialogWin.dismiss();
			}
		});

		m_dialogWin = new Dialog(SettingTimeDefense3536dActivity.this, R.style.myDialogTheme);
		m_dialogWin.setContentView(view);
		m_dialogWin.show();
	}

	/** 弹出撤布防选择窗口 **/
	private void showTypeDialog() {
		// Preselects the row's current operation; the choice list order disarm, stay, arm matches
		// the CMD values.
		m_s32SelectType = m_listStructXmlParam.get(m_s32SelectPosition).getStatus();
		new AlertDialog.Builder(this).setTitle(R.string.alarm_info_alarm_type).setSingleChoiceItems(
				new String[]{getString(R.string.all_system_disarm), getString(R.string.all_system_stay),
						getString(R.string.all_system_arm)}, m_s32SelectType, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_s32SelectType = which;
					}
				}).setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming updates the row's status and text and refreshes the list before the
				// zone step. Cancelling leaves the new time already stored in the row but unsent.
				m_listStructXmlParam.get(m_s32SelectPosition).setStatus(m_s32SelectType);
				m_listStructXmlParam.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
				m_simpleTextAdapter.notifyDataSetChanged();

				showZoneDialog();
			}
		}).setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/** 由区域位掩码初始化区域选择状态 **/
	private void initArea(int s32Area) {
		// Masks above 15 use bits beyond the four zones, so they are treated as no zone selected.
		if (s32Area > 15) {
			s32Area = 0;
		}

		for (int i = 0; i < 4; i++) {
			// Bit i selects zone i+1, so 5 (binary 0101) checks zones 1 and 3.
			boolean ofArea = ((s32Area >> i & 1) == 1);
			arraySelectZone[i] = ofArea;
		}
	}

	private int getArea() {
		int area = 0;
		for (int i = 0; i < 4; i++) {
			// Inverse of initArea: zones 1 and 3 checked give 1 + 4 = 5.
			area += arraySelectZone[i] ? (1 << i) : 0;
		}
		return area;
	}

	private void showZoneDialog() {
		// Loads the row's mask into arraySelectZone, which the multi-choice list below shows and
		// its click listener keeps in step.
		initArea(m_listStructXmlParam.get(m_s32SelectPosition).getArea());

		final String[] areaNames = new String[]{getString(R.string.max_area_belong_1),
				getString(R.string.max_area_belong_2), getString(R.string.max_area_belong_3),
				getString(R.string.max_area_belong_4)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.max_area_belong);
		builder.setMultiChoiceItems(areaNames, arraySelectZone, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				arraySelectZone[which] = isChecked;
			}
		});
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// While an earlier set is still waiting for its reply, confirming only closes the
				// dialog, and the new zones are not stored.
				if (m_bIsSaving) {
					return;
				}
				dialog.dismiss();
				m_listStructXmlParam.get(m_s32SelectPosition).setArea(getArea());
				setReqNewSimple();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 请求定时布撤防设置 **/
	protected void setReqNewSimple() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Pos is the row's index in the list, in the order the pages were loaded.
		map.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
		map.put("DefStart", m_listStructXmlParam.get(m_s32SelectPosition).getContent());
		map.put("Operate", XmlDevice.setS32Value(m_s32SelectType));
		map.put("Area", XmlDevice.setS32Value(getArea()));

		byte[] arrAlarmXmlRequest = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, map);
		NetManage.getSingleton().reqTap(arrAlarmXmlRequest, 0x0000A106);

		// CMD_STAY has the value 1 and shows the loading animation.
		changeState(CMD_STAY);
		m_bIsSaving = true;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Only this message code is handled; any other code is ignored.
				case 0x1234:
					StructDocument st = (StructDocument) msg.obj;

					Document document = st.getDocument();
					String[] arrLabels = st.getArrayLabels();
					// The last label names the request the reply belongs to, either get or set.
					String strThirdLabel = arrLabels[arrLabels.length - 1];
					// CMD_ARM has the value 2 and hides the loading animation for either reply,
					// before the get branch may start the next page.
					changeState(CMD_ARM);
					if (strThirdLabel.equals(m_strThirdLabelGet)) { // 第三个标签内容
						processGetDefenseTime(document);
					} else if (strThirdLabel.equals(m_strThirdLabelSet)) { // 第三个标签内容
						m_bIsSaving = false;
						XmlDevice.showXmlResultToastTips(document, arrLabels);
					}
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Only 1 shows and only 2 hides the loading animation; any other value does nothing.
	 */
	private void changeState(int cmd) {
		switch (cmd) {
			case CMD_STAY:
				m_ivLoading.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
			case CMD_ARM:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				break;
		}
	}
}
