/*
 * Edits one peripheral device's settings on a remote host. It starts from the values passed in the
 * launching Intent, fetches extra attributes and lookup lists through NetManage, and sends an
 * EditDev request when the commit button is pressed. All requests are chained through the single
 * handler: GetDevAttr comes first, then AreaList for Sia hosts, then DevList pages, then SceneList
 * pages, and each reply fills a spinner and fires the next request. Each list that backs a spinner
 * holds a placeholder at index 0, which matches the "no select" label, so spinner positions map
 * directly to list indices. Selections and switch states are kept in fields and are only read when
 * reqEditDevInfo builds the request map.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bean.Fortune3SceneInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.define.SmartHomeDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MaEditPeripheralDevInfoActivity extends MaBaseActivity {
	private int m_s32DevNo;
	private int m_s32DevType;
	private int m_s32DevChs;
	/**
	 * Area number sent as AreaNo. It starts from the Intent with a default of 1 and goes back to 1
	 * whenever the "no select" entry is picked in the area spinner.
	 */
	private int m_s32SelectArea;
	private int m_s32AlarmType;
	private int m_s32AlarmTone;
	/**
	 * Position in the record channel spinner. A value equal to m_s32DevChs means the trailing
	 * "unbounded" entry, which reqEditDevInfo sends as 255.
	 */
	private int m_s32RecordCh;
	private int m_s32UploadRd;
	private int m_s32LinkStatus;
	/**
	 * Linked device number and its zero-based channel index. Both are 0 when no link device is
	 * chosen.
	 */
	private int m_s32LinkDevNo;
	private int m_s32LinkSubDevIndex;
	private int m_s32LinkSceneNo;
	private int m_s32LinkDetectionNo;
	private int m_s32LinkGroupNo;
	private int m_s32LinkTime;

	private boolean m_bIs3536dSecurityDev;
	private boolean m_bIsDevLinkStatus;
	private boolean m_bIsUploadRdIsOn;
	private boolean m_bIsAlarmToneIsOn;

	private String m_strAlarmType;
	private String m_strDevId;
	/**
	 * Host type read from the Intent. DeviceUtil tests it to decide which sections are shown and
	 * whether the area, device and scene requests are made at all.
	 */
	private long m_s64DevType;
	private String m_strDevName;

	private EditText m_etDevName;
	private Spinner m_spinnerArea;
	private Spinner m_spinnerLinkDevNo;
	private Spinner m_spinnerLinkSubDevIndex;
	private Spinner m_spinnerLinkScene;
	private Spinner m_spinnerLinkDetectionNo;
	private Spinner m_spinnerLinkGroupNo;
	private Spinner m_spinnerLinkTime;
	private ImageView m_ivDevLinkStatus;
	private ImageView m_ivUploadRd;
	private ImageView m_ivAlarmTone;
	private Spinner m_spinnerSms;
	private Spinner m_spinnerTel;

	/**
	 * Link device candidates gathered from every DevList page. Index 0 is an empty placeholder
	 * that pairs with the "no select" spinner label.
	 */
	private List<HashMap<String, Object>> m_listMapDev;
	/**
	 * Security devices other than the one being edited. These back the detection spinner, which
	 * exists only for 3536d security devices. Index 0 is a placeholder.
	 */
	private List<HashMap<String, Object>> m_listMapSecurityDev;
	/**
	 * Areas and scenes get their index 0 placeholder in onCreate, before any reply arrives.
	 */
	private List<AreaInfo> m_listArea;
	private ArrayList<Fortune3SceneInfo> m_listScene;

	private LoadingDialog m_dialogWait;

	private String[] m_arraySendAlarmType;

	/**
	 * Set from the GetDevAttr reply. When true, SmsMode and TelMode are shown and also included in
	 * the EditDev request.
	 */
	private boolean m_bIsHacSms;

	/**
	 * Number of DevList entries received so far across pages, counting filtered-out ones too. It
	 * is used as the Offset of the next page request.
	 */
	private int m_s32Offset;
	/**
	 * Tells the link device listener whether it may restore the saved channel index. Once true,
	 * any later link device choice resets the channel spinner to "no select".
	 */
	private boolean m_bIsFirstLoad;

	/**
	 * Receives every NetManage reply under message code 4660. It dispatches on the last label of
	 * the reply path, and each branch usually issues the next request in the chain.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 4660:
				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();
				String[] arrayLabels = structDocument.getArrayLabels();
				// The innermost label names the command this reply answers, for example "DevList"
				// for a path ending in DevList.
				String strLabel = arrayLabels[arrayLabels.length - 1];

				if ("EditDev".equals(strLabel)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					// On success the caller gets RESULT_OK and the screen closes. On failure the
					// screen stays open so the user can retry.
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						setResult(RESULT_OK);
						finish();
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("DevList".equals(strLabel)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// Entries are keyed by DevNo. A null map stops the chain here without a
						// toast.
						HashMap<String, Object> hashMap = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
						if (hashMap == null) {
							return false;
						}
						//第一次进入刷新下面的列表
						if (getOffset(document) == 0) {
							// An Offset of 0 in the reply marks the first page, so the counters
							// and lists restart with fresh placeholders. Re-entering the chain
							// therefore never duplicates entries.
							m_s32Offset = 0;
							m_listMapDev.clear();
							m_listMapDev.add(new HashMap<String, Object>());
							m_listMapSecurityDev.clear();
							m_listMapSecurityDev.add(new HashMap<String, Object>());
						}
						for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
							m_s32Offset += 1;
							HashMap<String, Object> devMap = (HashMap<String, Object>) entry.getValue();

							// If CtlType cannot be parsed, it stays 0, so the entry is still
							// judged by its DevType.
							int s32CtlType = 0;
							try {
								s32CtlType = Integer.parseInt(XmlDevice.getStrValue((String) devMap.get("CtlType")));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							//控制类型不为10且属于以下设备类型的，才添加到联动设备列表
							if (s32CtlType != 10) {
								int s32NodeDevType = XmlDevice.getS32Value((String) devMap.get("DevType"));
								switch (s32NodeDevType) {
								case 0:
								case 7:
								case 8:
								case 19:
								case 20:
								case 21:
									m_listMapDev.add(devMap);
									break;

								default:
									break;
								}
							}

							// The device being edited is left out of the detection list, so it
							// cannot be linked to itself.
							int s32DevNo = XmlDevice.getS32Value((String) devMap.get("DevNo"));
							if (m_s32DevNo != s32DevNo) {
								//过滤掉非防区
								if (SmartHomeDefined.checkIsSecurityDev(XmlDevice.getS32Value((String) devMap.get("DevType")))) {
									m_listMapSecurityDev.add(devMap);
								}
							}
						}

						// Stops paging once all entries have arrived. Example: Total 25 with pages
						// of 10 requests offsets 10 and 20, and after the third page the count is
						// 25, so the spinners are built. A Total of 0 or a missing Total ends
						// paging after one page.
						if (m_s32Offset <= 0 || m_s32Offset >= getTotal(document)) {
							{
								// The labels array has the same size as the list, so label i
								// describes m_listMapDev entry i, and slot 0 holds "no select".
								String[] text = new String[m_listMapDev.size()];
								text[0] = getString(R.string.all_no_select);
								for (int i = 1; i < m_listMapDev.size(); i++) {
									text[i] = XmlDevice.getStrValue((String) m_listMapDev.get(i).get("Name"));
								}

								ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
								spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								m_spinnerLinkDevNo.setAdapter(spinnerAdapter);
								boolean bIsSelect = false;
								// Looks for the saved link device among the candidates. Selecting
								// it lets the listener below rebuild the channel spinner with the
								// saved index.
								for (int i = 1; i < m_listMapDev.size(); i++) {
									// 联动设备号
									int s32LinkDevNo = XmlDevice.getS32Value((String) m_listMapDev.get(i).get("DevNo"));
									if (s32LinkDevNo == m_s32LinkDevNo) {
										bIsSelect = true;
										m_spinnerLinkDevNo.setSelection(i);
										break;
									}
								}
								//刚进来的时候设置一次
								if (bIsSelect == false) {
									// When the saved device is not among the candidates, the
									// channel spinner is reset and m_bIsFirstLoad is set, so no
									// stale channel index is restored later.
									m_spinnerLinkDevNo.setSelection(0, false);
									initLinkSubDevIndexSpinner();
									m_bIsFirstLoad = true;
								}
							}

							// The listener is attached only after the full list is loaded, so
							// every position maps to a complete m_listMapDev entry.
							m_spinnerLinkDevNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// Position 0 is the placeholder. Any higher position is a real
									// device whose channel count comes from its Sn list.
									if (position > 0) {
										HashMap<String, Object> devMap = m_listMapDev.get(position);
										m_s32LinkDevNo = XmlDevice.getS32Value((String) devMap.get("DevNo"));
										List<String> listSn = (List<String>) devMap.get("Sn");
										// 默认一个通道索引
										int s32Len = 1;
										if (listSn != null && listSn.size() != 0) {
											s32Len = listSn.size();
										}
										// One label per channel plus "no select". Example: an Sn
										// list of 3 gives "no select", "1", "2", "3". A missing or
										// empty list still offers one channel.
										String[] text = new String[s32Len + 1];
										text[0] = getString(R.string.all_no_select);
										for (int i = 1; i < text.length; i++) {
											text[i] = "" + i;
										}

										ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
										spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										m_spinnerLinkSubDevIndex.setAdapter(spinnerAdapter);
										// Only the first real selection restores the saved
										// channel, at position index + 1. Example: a saved index
										// of 1 selects "2".
										if (m_bIsFirstLoad == false) {
											boolean bIsSelect = false;
											for (int i = 1; i < text.length; i++) {
												if (i == m_s32LinkSubDevIndex + 1) {
													bIsSelect = true;
													m_spinnerLinkSubDevIndex.setSelection(i, false);
													break;
												}
											}

											if (bIsSelect == false) {
												m_spinnerLinkSubDevIndex.setSelection(0);
											}
										} else {
											m_spinnerLinkSubDevIndex.setSelection(0);
										}
										// From here on, switching devices resets the channel
										// choice instead of reusing an index that belonged to
										// another device.
										m_bIsFirstLoad = true;

										m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												// Converts the position back to a zero-based index.
												// Example: position 2 gives 1. Both "no select" and
												// "1" send index 0.
												if (position > 0) {
													m_s32LinkSubDevIndex = position - 1;
												} else {
													m_s32LinkSubDevIndex = 0;
												}
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
										});
									} else {
										// Clearing the link device also clears its channel and
										// shrinks the channel spinner to the single "no select"
										// entry.
										m_s32LinkDevNo = 0;
										m_s32LinkSubDevIndex = 0;
										initLinkSubDevIndexSpinner();
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}

							});

							//设备类型为3536D控制器时，联动设备增加选择联动防区
							if (m_bIs3536dSecurityDev) {
								// Built from m_listMapSecurityDev in the same way as the link
								// device spinner, with "no select" at position 0.
								String[] text = new String[m_listMapSecurityDev.size()];
								text[0] = getString(R.string.all_no_select);
								for (int i = 1; i < m_listMapSecurityDev.size(); i++) {
									text[i] = XmlDevice.getStrValue((String) m_listMapSecurityDev.get(i).get("Name"));
								}

								ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
								spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								m_spinnerLinkDetectionNo.setAdapter(spinnerAdapter);
								// This spinner has no listener. reqEditDevInfo reads its position
								// directly and maps it back through m_listMapSecurityDev.
								for (int i = 1; i < m_listMapSecurityDev.size(); i++) {
									int s32LinkDevNo = XmlDevice.getS32Value((String) m_listMapSecurityDev.get(i).get("DevNo"));
									if (s32LinkDevNo == m_s32LinkDetectionNo) {
										m_spinnerLinkDetectionNo.setSelection(i);
										break;
									}
								}
							}

							// Device loading is complete, so the scene chain starts from offset 0.
							reqSceneList(0);
						} else {
							// More devices remain, so the next page is requested from the running
							// count.
							reqDeviceList(m_s32Offset);
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("SceneList".equals(strLabel)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						findViewById(R.id.ll_link_scene).setVisibility(View.VISIBLE);
						HashMap<String, Object> hashMapLn = XmlDevice.parseLnList(document, arrayLabels);
						// A reply without Ln or Total is treated as a failure, and the scene
						// spinner is not built.
						if (!hashMapLn.containsKey("Ln") || hashMapLn.get("Ln") == null) {
							ToastUtil.showTips(R.string.all_ctrl_fail);
							return false;
						}
						List<HashMap<String, String>> listMapLn = (List<HashMap<String, String>>) hashMapLn.get("Ln");
						int s32LnSize = listMapLn.size();
						if (!hashMapLn.containsKey("Total") || hashMapLn.get("Total") == null) {
							ToastUtil.showTips(R.string.all_ctrl_fail);
							return false;
						}
						int s32Total = XmlDevice.getS32Value((String) hashMapLn.get("Total"));

						// Scenes from every page are appended after the placeholder, and the list
						// is never cleared between pages.
						for (int i = 0; i < s32LnSize; i++) {
							HashMap<String, String> hashMap = listMapLn.get(i);
							Fortune3SceneInfo fortune3SceneInfoEx = new Fortune3SceneInfo();
							fortune3SceneInfoEx.setSceneNo(XmlDevice.getS32Value(hashMap.get("SceneNo")));
							fortune3SceneInfoEx.setName(XmlDevice.getStrValue(hashMap.get("Name")));
							fortune3SceneInfoEx.setControlMode(XmlDevice.getS32Value(hashMap.get("ControlMode")));
							fortune3SceneInfoEx.setType(XmlDevice.getS32Value(hashMap.get("Type")));
							m_listScene.add(fortune3SceneInfoEx);
						}
						// The placeholder at index 0 is not counted. Example: Total 5 with five
						// scenes received gives 5, so the list counts as complete.
						int s32Offset = m_listScene.size() - 1;
						if (s32Offset < s32Total) {
							reqSceneList(s32Offset);
							// Leaves the switch while another page is pending. The spinner is
							// built only after the last page arrives.
							break;
						}

						String[] text = new String[m_listScene.size()];
						text[0] = getString(R.string.all_no_select);

						for (int i = 1; i < m_listScene.size(); i++) {
							text[i] = m_listScene.get(i).getName();
						}

						ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
						spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						m_spinnerLinkScene.setAdapter(spinnerAdapter);
						boolean bIsSelect = false;
						for (int i = 1; i < m_listScene.size(); i++) {
							// Matches the saved scene by SceneNo, not by position, so the order of
							// scenes in the reply does not matter.
							if (m_listScene.get(i).getSceneNo() == m_s32LinkSceneNo) {
								bIsSelect = true;
								m_spinnerLinkScene.setSelection(i);
								break;
							}
						}
						if (bIsSelect == false) {
							m_spinnerLinkScene.setSelection(0);
						}
						m_spinnerLinkScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// Choosing "no select" sends scene number 0.
								if (position > 0) {
									m_s32LinkSceneNo = m_listScene.get(position).getSceneNo();
								} else {
									m_s32LinkSceneNo = 0;
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("AreaList".equals(strLabel)) {
					if (m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}

					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, Object> hashMap = XmlDevice.parseLnList(document, arrayLabels);
						// Areas are requested only once, from offset 0, so this list holds exactly
						// what that one reply returned.
						List<HashMap<String, Object>> listAreaMap = (List<HashMap<String, Object>>) hashMap.get("Ln");
						for (HashMap<String, Object> areaMap : listAreaMap) {
							AreaInfo areaInfo = new AreaInfo();
							areaInfo.areaNo = XmlDevice.getS32Value((String) areaMap.get("AreaNo"));
							areaInfo.type = XmlDevice.getS32Value((String) areaMap.get("Type"));
							areaInfo.name = XmlDevice.getStrValue((String) areaMap.get("Name"));
							areaInfo.alarmStatus = XmlDevice.getS32Value((String) areaMap.get("AlarmStatus"));
							m_listArea.add(areaInfo);
						}

						String[] text = new String[m_listArea.size()];
						text[0] = getString(R.string.all_no_select);

						// On 3536d hosts the areas are labelled by their position, such as "title
						// 2", instead of by the names in the reply.
						for (int i = 1; i < m_listArea.size(); i++) {
							if (DeviceUtil.checkIs3536d(m_s64DevType)) {
								text[i] = getString(R.string.title_area_dev) + " " + i;
							} else {
								text[i] = m_listArea.get(i).name;
							}
						}

						ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
						spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						m_spinnerArea.setAdapter(spinnerAdapter);

						boolean bIsSelect = false;
						for (int i = 1; i < m_listArea.size(); i++) {
							//这里根据areaNo来选择
							if (m_listArea.get(i).areaNo == m_s32SelectArea) {
								bIsSelect = true;
								m_spinnerArea.setSelection(i);
								break;
							}
						}
						if (bIsSelect == false) {
							m_spinnerArea.setSelection(0);
						}
						m_spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								if (position > 0) {
									// Stores the areaNo of the chosen entry, not its position,
									// since area numbers need not be consecutive.
									m_s32SelectArea = m_listArea.get(position).areaNo;
								} else {
									//选择为无时，设置为1
									m_s32SelectArea = 1;
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}

						});

						// Areas are ready, so the device list chain starts here.
						reqDeviceList(0);
					} else {
						ToastUtil.showTips(R.string.setting_get_area_fail);
					}
				} else if ("GetDevAttr".equals(strLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						// Support for SMS and phone modes is detected by whether the reply
						// contains a SmsMode node at all.
						m_bIsHacSms = isHadSms(document);
						if (m_bIsHacSms) {
							HashMap<String, String> hashMapAttr = XmlDevice.parseThird(document);

							int s32SmsMode = XmlDevice.getS32Value(hashMapAttr.get("SmsMode"));
							int s32TelMode = XmlDevice.getS32Value(hashMapAttr.get("TelMode"));

							findViewById(R.id.ll_mode_sms).setVisibility(View.VISIBLE);
							findViewById(R.id.ll_mode_tel).setVisibility(View.VISIBLE);

							// Only modes 0 to 3 are applied. Any other value leaves the spinner at
							// its default.
							if (s32SmsMode > -1 && s32SmsMode < 4) {
								m_spinnerSms.setSelection(s32SmsMode, false);
							}

							if (s32TelMode > -1 && s32TelMode < 4) {
								m_spinnerTel.setSelection(s32TelMode, false);
							}
						}
					}

					// The area request is sent whether or not GetDevAttr succeeded. For non-Sia
					// hosts the chain ends here.
					if (DeviceUtil.checkIsSia(m_s64DevType)) {
						reqAreaList();
					}
				}
				break;

			default:
				break;
			}

			// Returning false leaves the message unconsumed for the Handler.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_add_peripheral_dev_info);

		setTitle(R.string.edit_dev_info);
		setBackButton();

		Intent intent = getIntent();
		// Each extra falls back to a default when absent. For example, AreaNo defaults to 1,
		// AlarmType to 2, and the channel count to 1.
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0L);
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_strDevName = intent.getStringExtra("Name");
		m_s32DevType = intent.getIntExtra("DevType", 0);
		m_s32DevNo = intent.getIntExtra("DevNo", 0);
		m_s32SelectArea = intent.getIntExtra("AreaNo", 1);
		m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
		m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
		m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
		m_s32LinkDevNo = intent.getIntExtra("LinkDevNo", 0);
		m_s32LinkSubDevIndex = intent.getIntExtra("LinkDevIndex", 0);
		m_s32LinkStatus = intent.getIntExtra("LinkStatus", 0);
		m_s32LinkSceneNo = intent.getIntExtra("LinkSceneNo", 0);

		// The detection, group and time links apply only to a security device on a 3536d host, so
		// their extras are read only then.
		m_bIs3536dSecurityDev = DeviceUtil.checkIs3536d(m_s64DevType) && SmartHomeDefined.checkIsSecurityDev(m_s32DevType);
		if (m_bIs3536dSecurityDev) {
			m_s32LinkDetectionNo = intent.getIntExtra("LinkDetectionNo", 0);
			m_s32LinkGroupNo = intent.getIntExtra("LinkGroupNo", 0);
			m_s32LinkTime = intent.getIntExtra("LinkTime", 0);
		}
		//录像通道
		m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
		// Out-of-range channels fall back to the unbounded entry. Example: with 4 channels, a
		// RecordCh of 5 becomes 4, which is the "unbounded" slot. The default is also the
		// unbounded slot.
		if (m_s32RecordCh > 63 || m_s32RecordCh < 0 || m_s32RecordCh > m_s32DevChs - 1) {
			m_s32RecordCh = m_s32DevChs;
		}

		// The device lists are created empty here and receive their placeholders when the first
		// DevList page arrives.
		m_listMapDev = new ArrayList<HashMap<String, Object>>();
		m_listMapSecurityDev = new ArrayList<HashMap<String, Object>>();
		m_listArea = new ArrayList<AreaInfo>();
		m_listArea.add(new AreaInfo());
		m_listScene = new ArrayList<Fortune3SceneInfo>();
		m_listScene.add(new Fortune3SceneInfo());

		initView();

		// The handler is registered again in onResume, so replies keep arriving after the screen
		// returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);

		// Starts the request chain. Every later request is sent from the handler.
		reqDevAttr(m_s32DevNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetManage.getSingleton().registerHandler(m_handler);
	}

	private void initView() {
		m_dialogWait = new LoadingDialog(this);
		RadioGroup radioGroupAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
		radioGroupAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);
		m_etDevName = (EditText) findViewById(R.id.et_dev_name);
		m_ivAlarmTone = (ImageView) ViewUtil.setViewListener(MaEditPeripheralDevInfoActivity.this, R.id.iv_alarmtone, m_onClickListener);
		m_ivUploadRd = (ImageView) ViewUtil.setViewListener(MaEditPeripheralDevInfoActivity.this, R.id.iv_upload_rd, m_onClickListener);
		m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(MaEditPeripheralDevInfoActivity.this, R.id.iv_dev_link_status, m_onClickListener);

		Spinner spinnerRecordCh = (Spinner) findViewById(R.id.spinner);

		//获取报警类型
		m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);

		//提交按钮
		Button btnRight = ButtonUtil.setButtonListener(MaEditPeripheralDevInfoActivity.this, R.id.btn_right, m_onClickListener);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(R.string.all_commit);

		m_etDevName.setText(m_strDevName);

		// Alarm types above the array range fall back to index 2.
		if (m_s32AlarmType > m_arraySendAlarmType.length - 1) {
			m_s32AlarmType = 2;
		}

		for (int i = 0; i < radioGroupAlarmType.getChildCount(); i++) {
			if (m_s32AlarmType == i) {
				((RadioButton) radioGroupAlarmType.getChildAt(i)).setChecked(true);
			}
		}
		// The string from the array is sent as-is in AlarmType. The radio listener keeps it in
		// sync afterwards.
		m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];
		m_bIsAlarmToneIsOn = m_s32AlarmTone == 1 ? true : false;
		m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on : R.drawable.switch_off);
		m_bIsUploadRdIsOn = m_s32UploadRd == 1 ? true : false;
		m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);
		m_bIsDevLinkStatus = m_s32LinkStatus == 1 ? true : false;
		m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);

		// Example: 4 channels give "CH1" to "CH4" at positions 0 to 3, and "unbounded" at position
		// 4.
		String[] text = new String[m_s32DevChs + 1];
		for (int i = 0; i < m_s32DevChs; i++) {
			text[i] = "CH" + (i + 1);
		}
		text[m_s32DevChs] = getString(R.string.setting_unbounded);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRecordCh.setAdapter(spinnerAdapter);

		spinnerRecordCh.setSelection(m_s32RecordCh);
		spinnerRecordCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_s32RecordCh = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//联动设备相关信息
		LinearLayout llFortune3Features = (LinearLayout) findViewById(R.id.ll_fortune3_features);
		//防区
		m_spinnerArea = (Spinner) findViewById(R.id.spinner_dev_area);
		m_spinnerLinkDevNo = (Spinner) findViewById(R.id.spinner_link_dev_no);
		m_spinnerLinkSubDevIndex = (Spinner) findViewById(R.id.spinner_link_sub_dev_index);
		m_spinnerLinkScene = (Spinner) findViewById(R.id.spinner_link_scene);
		// Hosts that are not Sia hide the area and link section. For Sia hosts, each spinner
		// starts with a single "no select" entry until its list arrives.
		if (!DeviceUtil.checkIsSia(m_s64DevType)) {
			llFortune3Features.setVisibility(View.GONE);
		} else {
			//如果有防区信息，显示
			initAreaSpinner();
			//新增联动设备，联动设备序号
			initLinkDevNoSpinner();
			initLinkSubDevIndexSpinner();
		}

		m_spinnerSms = (Spinner) findViewById(R.id.spinner_sms);
		m_spinnerTel = (Spinner) findViewById(R.id.spinner_tel);

		if (m_bIs3536dSecurityDev) {
			findViewById(R.id.ll_3536d).setVisibility(View.VISIBLE);

			m_spinnerLinkDetectionNo = (Spinner) findViewById(R.id.spinner_link_detection_no);
			m_spinnerLinkGroupNo = (Spinner) findViewById(R.id.spinner_link_group_no);
			{
				// Group numbers 0 to 7, so a spinner position equals the group number that is
				// sent.
				String[] arrayGroupNo = new String[8];
				for (int i = 0; i < arrayGroupNo.length; i++) {
					arrayGroupNo[i] = String.valueOf(i);
				}

				ArrayAdapter<String> adapterGroupNo = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayGroupNo);
				adapterGroupNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_spinnerLinkGroupNo.setAdapter(adapterGroupNo);

				m_spinnerLinkGroupNo.setSelection(m_s32LinkGroupNo);
			}

			m_spinnerLinkTime = (Spinner) findViewById(R.id.spinner_link_time);

			// Link times 0 to 99, so a spinner position equals the value that is sent.
			String[] arrayLinkTime = new String[100];
			for (int i = 0; i < arrayLinkTime.length; i++) {
				arrayLinkTime[i] = String.valueOf(i);
			}

			ArrayAdapter<String> adapterLinkTime = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayLinkTime);
			adapterLinkTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinnerLinkTime.setAdapter(adapterLinkTime);

			m_spinnerLinkTime.setSelection(m_s32LinkTime);
		}
	}

	/**
	 * 防区
	 */
	private void initAreaSpinner() {
		// Shown until the AreaList reply replaces the adapter.
		String[] text = new String[1];
		text[0] = getString(R.string.all_no_select);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerArea.setAdapter(spinnerAdapter);
	}

	/**
	 * 新增联动设备，联动设备序号选择
	 */
	private void initLinkDevNoSpinner() {
		String[] text = new String[1];
		text[0] = getString(R.string.all_no_select);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLinkDevNo.setAdapter(spinnerAdapter);
	}

	private void initLinkSubDevIndexSpinner() {
		//新增联动设备，联动设备序号通道索引默认给空，选择了某个联动设备才设置这个
		String[] text = new String[1];
		text[0] = getString(R.string.all_no_select);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MaEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, text);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLinkSubDevIndex.setAdapter(spinnerAdapter);
	}

	/**
	 * 请求场景列表
	 */
	private void reqSceneList(int s32Offset) {
		// Offset is how many scenes were already received, so the host continues from there.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte[] bSend = XmlDevice.setSimplePara(m_strDevId, "Home", "SceneList", hashMap, new String[] { "Ln", "Total", "Offset" });
		NetManage.getSingleton().reqTap(bSend, 41222);
	}

	/**
	 * 请求防区列表
	 */
	private void reqAreaList() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Always starts at offset 0. The reply is not paged further.
		hashMap.put("Offset", XmlDevice.setS32Value(0));
		byte[] bSend = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", hashMap, new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(bSend, 41222);
	}

	/**
	 * 获取当前默认设置信息
	 */
	private void reqDevAttr(int s32DevNo) {
		// The reply is handled in the GetDevAttr branch and decides whether SMS and phone modes
		// are shown.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("DevNo", XmlDevice.setS32Value(s32DevNo));
		byte[] bSend = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevAttr", hashMap);
		NetManage.getSingleton().reqTap(bSend, 41222);
	}

	/**
	 * 保存设备参数
	 */
	private void reqEditDevInfo() {
		// The wait dialog stays up until the EditDev reply dismisses it.
		m_dialogWait.show();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hashMap.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
		hashMap.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
		hashMap.put("AlarmType", m_strAlarmType);
		hashMap.put("LinkDevNo", XmlDevice.setS32Value(m_s32LinkDevNo));
		hashMap.put("LinkDevIndex", XmlDevice.setS32Value(m_s32LinkSubDevIndex));
		hashMap.put("LinkSceneNo", XmlDevice.setU32Value(m_s32LinkSceneNo));
		// The unbounded spinner entry is sent as 255. A real channel is sent as its zero-based
		// position.
		if (m_s32RecordCh == m_s32DevChs) {
			hashMap.put("RecordCh", XmlDevice.setS32Value(255));
		} else {
			hashMap.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
		}

		if (m_bIsAlarmToneIsOn) {
			hashMap.put("AlarmTone", "TYP,TONE|1");
		} else {
			hashMap.put("AlarmTone", "TYP,MUTE|0");
		}

		if (m_bIsUploadRdIsOn) {
			hashMap.put("UploadRd", "TYP,ON|1");
		} else {
			hashMap.put("UploadRd", "TYP,OFF|0");
		}

		// Link status is sent as 1 when on and 2 when off.
		if (m_bIsDevLinkStatus) {
			hashMap.put("LinkStatus", XmlDevice.setS32Value(1));
		} else {
			hashMap.put("LinkStatus", XmlDevice.setS32Value(2));
		}

		// Omitted unless GetDevAttr reported SmsMode, so hosts without that attribute never
		// receive these keys.
		if (m_bIsHacSms) {
			hashMap.put("SmsMode", XmlDevice.setS32Value(m_spinnerSms.getSelectedItemPosition()));
			hashMap.put("TelMode", XmlDevice.setS32Value(m_spinnerTel.getSelectedItemPosition()));
		}

		if (m_bIs3536dSecurityDev) {
			// A negative position means nothing is selected, so the value from the Intent is kept.
			// Position 0 sends 0, and any other position sends that device's DevNo string as
			// stored.
			if (m_spinnerLinkDetectionNo.getSelectedItemPosition() < 0) {
				hashMap.put("LinkDetectionNo", XmlDevice.setS32Value(m_s32LinkDetectionNo));
			} else if (m_spinnerLinkDetectionNo.getSelectedItemPosition() == 0) {
				hashMap.put("LinkDetectionNo", XmlDevice.setS32Value(0));
			} else {
				hashMap.put("LinkDetectionNo", (String) m_listMapSecurityDev.get(m_spinnerLinkDetectionNo.getSelectedItemPosition()).get("DevNo"));
			}
			hashMap.put("LinkGroupNo", XmlDevice.setS32Value(m_spinnerLinkGroupNo.getSelectedItemPosition()));
			hashMap.put("LinkTime", XmlDevice.setS32Value(m_spinnerLinkTime.getSelectedItemPosition()));
		}

		byte[] bSend = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hashMap);
		NetManage.getSingleton().reqTap(bSend, 41222);
	}

	private boolean isHadSms(Document document) {
		XPath xPath = XPathFactory.newInstance().newXPath();
		try {
			// Only the presence of the node matters here. Its value is read later through
			// XmlDevice.parseThird.
			Node node = (Node) xPath.evaluate("/Root/Home/GetDevAttr/SmsMode", document, XPathConstants.NODE);
			if (node != null) {
				return true;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the Offset of a DevList reply, or 0 when the node is missing or the path fails. A
	 * result of 0 is treated as the first page.
	 */
	private int getOffset(Document document) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node itemNode = null;
		try {
			itemNode = (Node) xpath.evaluate("/Root/Home/DevList/Offset", document, XPathConstants.NODE);
			if (itemNode != null) {
				return XmlDevice.getResultValue(itemNode);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns the Total of a DevList reply, or 0 when the node is missing or the path fails. A
	 * result of 0 ends paging after the current page.
	 */
	private int getTotal(Document document) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node itemNode = null;
		try {
			itemNode = (Node) xpath.evaluate("/Root/Home/DevList/Total", document, XPathConstants.NODE);
			if (itemNode != null) {
				return XmlDevice.getResultValue(itemNode);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return 0;
	}

	private void reqDeviceList(int s32Offset) {
		// The wait dialog covers the whole paging run. Each reply dismisses it, and it is shown
		// again for the next page.
		m_dialogWait.show();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Offset", XmlDevice.setS32Value(s32Offset));
		byte[] bSend = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", hashMap, new String[] { "Total", "Ln", "Offset" });
		NetManage.getSingleton().reqTap(bSend, 41222);
	}

	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.rg_alarm_type:
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				// Uses the child's position within the group as an index into SendAlarmType, the
				// same mapping initView uses.
				int index = group.indexOfChild(radioButton);
				m_strAlarmType = m_arraySendAlarmType[index];
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each switch flips its flag and icon together. The flags are only sent when the
			// commit button triggers reqEditDevInfo.
			switch (v.getId()) {
			case R.id.iv_dev_link_status:
				if (!m_bIsDevLinkStatus) {
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
					m_bIsDevLinkStatus = true;
				} else {
					m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
					m_bIsDevLinkStatus = false;
				}
				break;

			case R.id.iv_alarmtone:
				if (!m_bIsAlarmToneIsOn) {
					m_ivAlarmTone.setImageResource(R.drawable.switch_on);
					m_bIsAlarmToneIsOn = true;
				} else {
					m_ivAlarmTone.setImageResource(R.drawable.switch_off);
					m_bIsAlarmToneIsOn = false;
				}
				break;

			case R.id.iv_upload_rd:
				if (!m_bIsUploadRdIsOn) {
					m_ivUploadRd.setImageResource(R.drawable.switch_on);
					m_bIsUploadRdIsOn = true;
				} else {
					m_ivUploadRd.setImageResource(R.drawable.switch_off);
					m_bIsUploadRdIsOn = false;
				}
				break;

			case R.id.btn_right:
				reqEditDevInfo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One entry of the AreaList reply. Index 0 of m_listArea is a default instance that only pairs
	 * with "no select".
	 */
	public class AreaInfo {
		/** 防区编号 */
		public int areaNo;
		/** 防区类型 */
		public int type;
		/** 防区名称 */
		public String name;
		/** 防区状态 */
		public int alarmStatus;
	}
}
