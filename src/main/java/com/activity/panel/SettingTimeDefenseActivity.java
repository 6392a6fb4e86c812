/*
 * Lists a device's timed arming entries and lets the user change one. onCreate asks for the first
 * page of GetDefense entries, with a Total/Offset/Mode/Ln request when DeviceUtil.checkIsMaxPanel
 * accepts the device type and with XmlDevice.getList otherwise. processGetDefenseTime turns each
 * reply into rows and keeps requesting the next page until offset plus count reaches the total,
 * then refreshes the list. Tapping a row opens an hour/minute picker: otherwise a second picker
 * sets the undefense time and a SetDefense request follows, while for max panels a type dialog and
 * an area dialog follow and setReqNewSimple sends the request. m_s32SelectPosition,
 * m_s32SelectType and m_arraySelectArea carry the user's choices from one dialog to the next.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingTimeDefenseActivity extends MaBaseActivity 
{
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	private AdapterXmlParam m_adapterSimpleXml;
	private List<StructXmlParam> m_listXmlParam;
	
	/**
	 * Characters of the four-character area string: '1' marks a chosen area, '0' one left out.
	 */
	private final char CHAR_UNSELECTED_AREA = '0';
	private final char CHAR_SELECTED_AREA = '1';
	private final String STRING_SELECTED_AREA = "1";
	private static String m_strThirdLabelGet = "GetDefense";
	private static String m_strThirdLabelSet = "SetDefense";
	/**
	 * One flag per area, index 0 being area 1; filled by getAreaBooleanArray and the area dialog,
	 * read by getAreaString, and allocated only in the max-panel branch of onCreate.
	 */
	private boolean[] m_arraySelectArea;
	
	private long m_s64DevType;
	private String m_strDevId;
	private StructMutilList m_stMutilHashMapList;
	
	private WheelUtil	m_wheelUtil;
	private Dialog		m_winDialog;
	/**
	 * Index chosen in the type dialog, matching CMD_ARM, CMD_DISARM and CMD_STAY (0, 1, 2).
	 */
	private int			m_s32SelectType;
	/**
	 * Row being edited; set on click and read by every later dialog step and by the set request,
	 * so all steps apply to that one row.
	 */
	private int			m_s32SelectPosition;
	
	/**
	 * Selects the paged request format and, after the first time is picked, whether the type and
	 * area dialogs follow.
	 */
	private boolean m_bIsMaxHost;
	
	private final int CMD_ARM = 0;
	private final int CMD_DISARM = 1;
	private final int CMD_STAY = 2;
	
	private Handler	m_handler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument stDoc = (StructDocument) msg.obj;
				Document doc = stDoc.getDocument();
				String[] arrayLabel = stDoc.getArrayLabels();
				// The last label of the reply names the command, so it selects the read or the
				// write handling.
				String strLabel = arrayLabel[arrayLabel.length - 1];
				
				// Get and Set replies both end the loading state; replies with other labels are
				// ignored.
				if (m_strThirdLabelGet.equals(strLabel)) {
					changeState(2);
					
					// Each page appends rows to m_listXmlParam rather than replacing them.
					processGetDefenseTime(doc);
				} else if (m_strThirdLabelSet.equals(strLabel)) {
					changeState(2);
					
					XmlDevice.showXmlResultToastTips(doc, arrayLabel);
				}
				break;

			default:
				break;
			}
			
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.time_defensing);
		
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		ListView m_lvXmlSetting = (ListView) this.findViewById(R.id.lv_setting_system);
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_stMutilHashMapList = new StructMutilList();

		m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
		m_lvXmlSetting.setAdapter(m_adapterSimpleXml);
		m_lvXmlSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				m_s32SelectPosition = position;
				showUserDialog(m_listXmlParam.get(position).getTitle(), 1);
			}
		});
		
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_bIsMaxHost = true;
			
			// All four areas start unchecked until a row's area string is loaded into the dialog.
			m_arraySelectArea = new boolean[]{false,false,false,false};
			HashMap<String, String> hmReq = new HashMap<String, String>();
			// Offset 0 asks for the first page; the label array fixes the field order of the
			// request.
			hmReq.put("Offset", XmlDevice.setS32Value(0));
			byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, 
					"Host", m_strThirdLabelGet, hmReq,
					new String[]{"Total","Offset","Mode","Ln"});
			
			NetManage.getSingleton().reqTap(bReq, 41222);
		} else {
			byte[] bReq = XmlDevice.getList(m_strDevId, 0, m_strThirdLabelGet);
			NetManage.getSingleton().reqTap(bReq, 41222);
		}	
		
		changeState(1);
	}
	
	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}
	
	private void processGetDefenseTime(Document doc) {
		// A page that cannot be parsed is dropped and no further page is requested.
		StructMutilList listTemp = XmlDevice.parseMultilList(doc, m_strThirdLabelGet);
		if (listTemp == null) {
			return;
		}
		
		// In Mode 1 replies the second column is an arm status with an area string; otherwise it
		// is an undefense time.
		if (isArmTypeMode(doc)) {
			for (int i = 0; i < listTemp.getList().size(); i++) {
				HashMap<String, String> hmItem = listTemp.getList().get(i);
				StructXmlParam stParam = new StructXmlParam();
				stParam.setType(StructXmlParam.TYPE_PAIR_TEXT);
				stParam.setTitle(getString(R.string.time_defense));
				
				if (hmItem.containsKey("Def") && hmItem.get("Def") != null) {
					stParam.setContent(hmItem.get("Def"));
					stParam.setLabel("Def");
				}
				stParam.setTitle2(getString(R.string.all_status_tip));
				if (hmItem.containsKey("Status") && hmItem.get("Status") != null) {
					// The numeric status becomes localized text through getXmlType, wrapped in the
					// same form as the other values.
					int s32Value = XmlDevice.getS32Value(hmItem.get("Status"));
					stParam.setContent2(getXmlType(s32Value));
					stParam.setLabel("Status");
				}
				// Area也要自存一份
				if (hmItem.containsKey("Area") && hmItem.get("Area") != null) {
					String strValue = XmlDevice.getStrValue(hmItem.get("Area"));
					// Only an area string of exactly four characters, one per area, is stored on
					// the row.
					if (strValue.length() == 4) {
						stParam.setDevArea(strValue);
					}
				}
				m_listXmlParam.add(stParam);
			}
		} else {
			for (int i = 0; i < listTemp.getList().size(); i++) {
				HashMap<String, String> hmItem = listTemp.getList().get(i);
				StructXmlParam stParam = new StructXmlParam();
				stParam.setType(StructXmlParam.TYPE_PAIR_TEXT);
				stParam.setTitle(getString(R.string.time_defense));
				
				if (hmItem.containsKey("Def") && hmItem.get("Def") != null) {
					stParam.setContent(hmItem.get("Def"));
					stParam.setLabel("Def");
				}
				stParam.setTitle2(getString(R.string.time_undefense));
				if (hmItem.containsKey("Undef") && hmItem.get("Undef") != null) {
					stParam.setContent2(hmItem.get("Undef"));
					stParam.setLabel("Undef");
				}
				m_listXmlParam.add(stParam);
			}
		}
		
		// Entries from all pages collect here, while total and offset come from the latest page.
		m_stMutilHashMapList.getList().addAll(listTemp.getList());
		m_stMutilHashMapList.setTotal(listTemp.getTotal());
		m_stMutilHashMapList.setOffset(listTemp.getOffset());
		// 是否请求下一页的数据
		int s32PosOffset = listTemp.getList().size() + listTemp.getOffset();
		// With a total of 10, a page at offset 0 with 4 entries gives 4, so offset 4 is requested
		// next; a page at offset 8 with 2 entries gives 10, which stops paging and refreshes the
		// list.
		if (s32PosOffset < listTemp.getTotal()) {
			
			if (m_bIsMaxHost) {
				HashMap<String, String> hmReq = new HashMap<String, String>();
				hmReq.put("Offset", XmlDevice.setS32Value(s32PosOffset));
				byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, 
						"Host", m_strThirdLabelGet, hmReq,
						new String[]{"Total","Offset","Mode","Ln"});
				
				NetManage.getSingleton().reqTap(bReq, 41222);
			} else {
				byte[] bReq = XmlDevice.getList(m_strDevId, s32PosOffset, m_strThirdLabelGet);
				NetManage.getSingleton().reqTap(bReq, 41222);
			}
		} else {
			// The adapter is told of the new rows only after the last page has arrived.
			m_adapterSimpleXml.notifyDataSetChanged();
		}
	}
	
	private boolean isArmTypeMode(Document doc) {
		XPathFactory factory = XPathFactory.newInstance(); 
		XPath xpath = factory.newXPath(); 
		try {
			// Reads the Mode node of the reply; a missing node, a value other than 1 or an XPath
			// error all mean the undefense-time layout.
			Node nodeMode = (Node) xpath.evaluate("/Root/Host/GetDefense/Mode", doc, XPathConstants.NODE);
			if (nodeMode != null) {
				if (XmlDevice.getResultValue(nodeMode) == 1) {
					return true;
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Unknown status values fall back to the arm text; the result is wrapped with setStrValue so
	 * it matches values read from the device.
	 */
	private String getXmlType(int type) {
		String strType = getString(R.string.all_system_arm);
		switch (type) {
		case CMD_ARM:
			strType = getString(R.string.all_system_arm);
			break;
		case CMD_DISARM:
			strType = getString(R.string.all_system_disarm);
			break;
		case CMD_STAY:
			strType = getString(R.string.all_system_stay);
			break;
		default:
			strType = getString(R.string.all_system_arm);
			break;
		}
		
		return XmlDevice.setStrValue(strType);
	}
	
	private void showUserDialog(String strTitle, final int type) 
	{
		// Type 1 picks the row's first (defense) time, type 2 its second (undefense) time.
		View layoutView = this.getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		
		TextView tvTitle = (TextView) layoutView.findViewById(R.id.tv_channel);
		tvTitle.setText(strTitle);
		
		m_wheelUtil = new WheelUtil(layoutView);
		
		// The picker always starts at 00:00, not at the row's current value.
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);

		m_wheelUtil.initHourMinute();
		
		Button btnOk = (Button) layoutView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				m_winDialog.dismiss();
				// 是否要更新
				boolean isUpdateParam = false;
				int s32Hour = m_wheelUtil.gethours();
				int s32Minute = m_wheelUtil.getmins();
				StringBuilder stPara = new StringBuilder();
				// Hours and minutes under 10 are padded with a zero, so hour 7 and minute 5 give
				// "HMA,5|07:05".
				stPara.append("HMA,5|");
				if (s32Hour < 10) {
					stPara.append(0);
				}
				stPara.append(s32Hour);
				stPara.append(":");
				
				if (s32Minute < 10) {
					stPara.append(0);
				}
				stPara.append(s32Minute);
				
				// Only type 2 sets isUpdateParam, so the non-max flow sends its request after both
				// times are chosen; max panels go on to the type dialog instead.
				if (type == 1) {
					// The row keeps this new text even if a later step is cancelled and no request
					// is sent.
					m_listXmlParam.get(m_s32SelectPosition).setContent(stPara.toString());
					if (m_bIsMaxHost) {
						showTypeDialog();
					} else {
						showUserDialog(m_listXmlParam.get(m_s32SelectPosition).getTitle2(), 2);
					}
				} else if (type == 2) {
					
					m_listXmlParam.get(m_s32SelectPosition).setContent2(stPara.toString());
					m_adapterSimpleXml.notifyDataSetChanged();
					
					isUpdateParam = true;
				}
				
				if (isUpdateParam) {
					HashMap<String, String> hmReq = new HashMap<String, String>();
					// The row position is sent as the entry position, and the field order comes
					// from R.array.SetDefenseLabel.
					hmReq.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
					hmReq.put("Def", m_listXmlParam.get(m_s32SelectPosition).getContent());
					hmReq.put("Undef", m_listXmlParam.get(m_s32SelectPosition).getContent2());
					
					byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet, hmReq, R.array.SetDefenseLabel);
					NetManage.getSingleton().reqTap(bReq, 41222);
					
					changeState(1);
				}
			}
		});

		Button btnNo = (Button) layoutView.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view) 
			{
				m_winDialog.dismiss();
			}
		});
		
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(layoutView);	
		m_winDialog.show();
	}
	
	private void showTypeDialog() {
		// Reset to arm because the dialog preselects item 0, so confirming without a tap sends
		// arm.
		m_s32SelectType = CMD_ARM;
		new AlertDialog.Builder(SettingTimeDefenseActivity.this) 
		.setTitle(R.string.alarm_info_alarm_type) 
		.setSingleChoiceItems(new String[]{getString(R.string.all_system_arm),getString(R.string.all_system_disarm),getString(R.string.all_system_stay)}, 
				0, 
				new DialogInterface.OnClickListener(){ 
					@Override 
					public void onClick(DialogInterface dialog, int which) 
					{ 			
						m_s32SelectType = which;
					} 
				} 
		) 
		.setPositiveButton(R.string.all_sure, 
				new DialogInterface.OnClickListener(){ 
					@Override 
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
						// The area dialog opens only when the type is confirmed.
						showAreaDialog();
					} 
				} 
		) 
		.setNegativeButton(R.string.all_cancel, 
				new DialogInterface.OnClickListener(){ 
					@Override 
					public void onClick(DialogInterface dialog, int which) 
					{ 
						dialog.cancel();
					} 
				} 
		) 
		.show();
	}
	
	private void showAreaDialog() {
		// getAreaBooleanArray also copies the row's stored areas into m_arraySelectArea, so
		// toggles start from the row's current areas.
		new AlertDialog.Builder(SettingTimeDefenseActivity.this)
		.setTitle(R.string.alarm_info_alarm_type) 
		.setMultiChoiceItems(new 
						String[] {	
								getResources().getString(R.string.max_area_belong_1), 
								getResources().getString(R.string.max_area_belong_2),
								getResources().getString(R.string.max_area_belong_3), 
								getResources().getString(R.string.max_area_belong_4)},
						getAreaBooleanArray(m_listXmlParam.get(m_s32SelectPosition).getDevArea()), 
								new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position, boolean isChecked) {
							// Positions 0 to 3 correspond to areas 1 to 4.
							m_arraySelectArea[position] = isChecked;
						}
					} 
				)
		.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The chosen status text is shown in the row's second column before
							// the request is sent.
							m_listXmlParam.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
							m_adapterSimpleXml.notifyDataSetChanged();
							
							dialog.cancel();
							
							setReqNewSimple();
						}
					} 
				)
		.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					} 
				) 
		.show();
	}
	
	/**
	 * The string is read right to left, its last character being area 1; "0101" gives i=3 to index
	 * 0 and i=1 to index 2, so areas 1 and 3 are checked.
	 */
	private boolean[] getAreaBooleanArray(String xmlVal) {
		boolean[] arrayAreaBoolean = new boolean[]{false,false,false,false};
		char[] arrayChar = xmlVal.toCharArray();
		for (int i = 0; i < arrayChar.length; i++) {
			m_arraySelectArea[arrayChar.length - i - 1] = STRING_SELECTED_AREA.equals(String.valueOf(arrayChar[i]));
			arrayAreaBoolean[arrayChar.length - i - 1] = STRING_SELECTED_AREA.equals(String.valueOf(arrayChar[i]));
		}
		
		return arrayAreaBoolean;
	}
	
	/**
	 * Reverse of getAreaBooleanArray: flags {true,false,true,false} give "0101".
	 */
	private String getAreaString() {
		char[] arrayChar = new char[4];
		for (int i = 0; i < arrayChar.length; i++) {
			arrayChar[i] = m_arraySelectArea[arrayChar.length - i - 1] ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
		}
		return String.valueOf(arrayChar);
	}
	
	protected void setReqNewSimple() 
	{
		HashMap<String, String> hmReq = new HashMap<String, String>();
		hmReq.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
		hmReq.put("Def", m_listXmlParam.get(m_s32SelectPosition).getContent());
		
		// The area goes out as "BIT,4|" followed by the four area characters.
		String strTemp = "BIT" + "," + 4 + "|" + getAreaString();
		hmReq.put("Area", strTemp);
		
		// The status is sent as its number, not the text shown in the row.
		hmReq.put("Status", XmlDevice.setS32Value(m_s32SelectType));
		
		byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, 
				"Host", m_strThirdLabelSet, hmReq,
				new String[]{"Pos","Def","Area","Status"});
		
		NetManage.getSingleton().reqTap(bReq, 41222);
		
		changeState(1);
	}
	
	/**
	 * State 1 shows and starts the animation, state 2 stops and hides it; other values do nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
				
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;		
		default:
			break;
		}
	}
}
