/*
 * Shows the peripheral devices of one remote unit, grouped by device type under a chosen area, and
 * lets the user control, rename, edit, delete and add them. Each request is an XML command built
 * by XmlDevice and sent through the NetManage singleton, and the replies come back to m_handler,
 * which dispatches on the last label of the reply. Start-up fetches the area list. The area
 * spinner's selection then fetches the device list page by page, and successful edits, deletes and
 * returns from child screens fetch it again from offset 0. Live status pushes arrive by broadcast
 * and patch the cached device maps in place.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.define.SmartHomeDefined;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MaPeripheralDevMaxActivity extends MaBaseActivity {

    /**
     * classifyDeviceByTypeEx builds the list this adapter shows from header entries (type 0) and
     * device entries (type 1). The adapter reports taps back through m_adapterCallBackListener
     * with a position into that list.
     */
    private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
    /**
     * Classified list shown by the adapter, rebuilt in full from m_listAreaDev on every DevList
     * reply. Positions stored as view tags or passed by the adapter index this list as it was when
     * they were taken.
     */
    private List<StructDeviceClassify> m_listData;
    private EditText m_etEditName;
	private AlertDialog m_dialogEditName;
	private AlertDialog m_editDevDialog;
    /**
     * Raw device maps gathered across all pages of the current DevList fetch; they are cleared
     * only when a page with offset 0 arrives.
     */
    private List<HashMap<String, Object>> m_listAreaDev;
    /**
     * Areas from the AreaList reply in spinner order, so a spinner position indexes this list
     * directly.
     */
    private List<AreaInfo> m_listArea;
    private String m_strDevId;
    private Spinner m_spinnerArea;
    private LoadingDialog m_dialogWait;
    /**
     * AreaNo of the area chosen in the spinner. It stays 0 until the spinner reports a selection,
     * and it is sent with the device-list, rename and add requests.
     */
    private int m_s32SelectArea;
	private int m_s32DevChs;
	private long m_s64DevType;
    /**
     * Running count of device entries received for the current fetch, including entries later
     * hidden because their CtlType is 10. It serves both as the next page's offset and as the
     * value compared against Total.
     */
    private int m_s32Offset;
    /**
     * Result of a permission check made once in onCreate. It gates the add button, the full edit
     * screen and the delete option.
     */
    private boolean m_bIsSettings;
    private ImageView m_ivMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev_max);
		setBackButton();
		setTitle(R.string.peripheral_dev_add_device);

		Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);



        m_bIsSettings = JurisdictionUtil.checkJurisdictionCode(66);
        if(m_bIsSettings){
            // The add button is wired and shown only with that permission, so m_ivMore stays null
            // otherwise and the popup anchored to it opens only from this button.
            m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
            m_ivMore.setImageResource(R.drawable.all_add_white);
            m_ivMore.setVisibility(View.VISIBLE);
        }

        m_spinnerArea = (Spinner) findViewById(R.id.spinner_dev_area);

        m_dialogWait = new LoadingDialog(this);
        ListView lvDevice = (ListView) findViewById(R.id.lv_device);
        m_listData = new ArrayList<>();
        m_listAreaDev = new ArrayList<>();
        m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_adapterCallBackListener);
        lvDevice.setAdapter(m_smartDeviceAdapter);

        m_listArea = new ArrayList<>();

		registerBroadcastReceiver();
        // The handler is registered before the first request is sent, so the AreaList reply has a
        // receiver.
        NetManage.getSingleton().registerHandler(m_handler);

        // Only the area list is requested here. The device list follows once the spinner reports
        // its selection in the AreaList branch of m_handler.
        reqAreaList();
    }

    @Override
	protected void onResume() {
        // Registered again on every resume, before super, so replies reach this screen after a
        // child activity returns.
        NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

    /**
     * Asks for the area list from offset 0 in a single request and shows the wait dialog. The
     * AreaList branch does not dismiss the dialog; the later DevList reply does.
     */
    private void reqAreaList() {
        m_dialogWait.show();
        HashMap<String, String> mapNode = new HashMap<>();
        mapNode.put("Offset", XmlDevice.setS32Value(0));
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", mapNode,
                new String[]{"Total", "Ln", "Offset"});
        NetManage.getSingleton().reqTap(send, 0xa106);
    }

    /**
     * Sends the trimmed text of the current rename field. The AreaNo sent is the area selected in
     * the spinner, not one read from the device map. The reply goes to the EditDev branch of
     * m_handler, which refetches the list on success.
     */
    private void reqEditDevName(int s32DevNo) {
        HashMap<String, String> mapNode = new HashMap<>();
        mapNode.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapNode.put("Name", XmlDevice.setStrValue(m_etEditName.getText().toString().trim()));
        mapNode.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));

        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home",
                "EditDev", mapNode);
        NetManage.getSingleton().reqTap(send, 0xa106);
    }

	/**
	 * Builds a fresh rename dialog on each call and replaces m_etEditName, so reqEditDevName reads
	 * the most recently shown field. The confirm button's tag holds the DevNo, unlike the edit
	 * menu's buttons, whose tags hold list positions.
	 */
	protected void showEditNameDialog(HashMap<String, Object> hmValues) {
		int s32DevNo = XmlDevice.getS32Value((String)hmValues.get("DevNo"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_peripheral_name, null);
        TextView textView = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
        textView.setTag(s32DevNo);
        m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
        String strName = XmlDevice.getStrValue((String)hmValues.get("Name"));
        if (!TextUtils.isEmpty(strName)) {
            m_etEditName.setText(strName);
        }
        ViewUtil.setViewListener(view, R.id.tv_cancel_edit_name, m_onClickListener);
        m_dialogEditName = builder.create();
        m_dialogEditName.setView(view, 0, 0, 0, 0);
        m_dialogEditName.show();
    }

	/**
	 * One listener serves the add button, the rename dialog and the long-press edit menu. Tags
	 * differ by button: tv_sure carries a DevNo, while tv_edit_dev, tv_delete_dev and tv_edit_zone
	 * carry an index into m_listData.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
                case R.id.tv_cancel_edit_name:
                    m_dialogEditName.dismiss();
                    break;

                case R.id.tv_sure:
                    m_dialogEditName.dismiss();
                    reqEditDevName((int) v.getTag());
                    break;

                case R.id.tv_cancel:
					m_editDevDialog.dismiss();
					break;

                case R.id.tv_edit_dev:
                {
                    m_editDevDialog.dismiss();
					int index = (int) v.getTag();
					StructDeviceClassify strDataInfo = m_listData.get(index);
                    HashMap<String, Object> hmValues = strDataInfo.getDevMap();
					int s32DevType = XmlDevice.getS32Value((String)hmValues.get("DevType"));
					// Users with the settings permission get the full edit screen for the DevTypes
					// listed below. Any other type, and any user without the permission, gets only
					// the rename dialog.
					switch (s32DevType){
						case 1:
						case 2:
						case 3:
						case 4:
						case 9:
						case 10:
						case 13:
						case 22:
						case 30:
						case 35:
						case 36:
							if(m_bIsSettings) {
								String strDevName = XmlDevice.getStrValue((String) hmValues.get("Name"));
								int s32DevNo = XmlDevice.getS32Value((String) hmValues.get("DevNo"));
								int s32AreaNo = XmlDevice.getS32Value((String) hmValues.get("AreaNo"));
								int s32AlarmType = XmlDevice.getS32Value((String) hmValues.get("AlarmType"));
								int s32AlarmTone = XmlDevice.getS32Value((String) hmValues.get("AlarmTone"));
								int s32UploadRd = XmlDevice.getS32Value((String) hmValues.get("UploadRd"));
								int s32RecordCh = XmlDevice.getS32Value((String) hmValues.get("RecordCh"));
								int s32LinkDevNo = XmlDevice.getS32Value((String) hmValues.get("LinkDevNo"));
								int s32LinkDevIndex = XmlDevice.getS32Value((String) hmValues.get("LinkDevIndex"));
								int s32LinkStatus = XmlDevice.getS32Value((String) hmValues.get("LinkStatus"));
								int s32LinkSceneNo = XmlDevice.getS32Value((String) hmValues.get("LinkSceneNo"));

								Intent intent = new Intent();
								intent.putExtra("Name", strDevName);
								intent.putExtra("DevType", s32DevType);
								intent.putExtra("DevNo", s32DevNo);
								intent.putExtra("AreaNo", s32AreaNo);
								intent.putExtra("AlarmType", s32AlarmType);
								intent.putExtra("AlarmTone", s32AlarmTone);
								intent.putExtra("UploadRd", s32UploadRd);
								intent.putExtra("RecordCh", s32RecordCh);
								intent.putExtra("LinkDevNo", s32LinkDevNo);
								intent.putExtra("LinkDevIndex", s32LinkDevIndex);
								intent.putExtra("LinkStatus", s32LinkStatus);
								intent.putExtra("LinkSceneNo", s32LinkSceneNo);
								intent.putExtra("IT_DEV_CH", m_s32DevChs);
								intent.putExtra("IT_DEV_ID", m_strDevId);
								intent.putExtra("IT_DEV_TYPE", m_s64DevType);

								// The extra link fields are passed only for security devices when
								// DeviceUtil.checkIs3536d is true for this unit's type.
								if(DeviceUtil.checkIs3536d(m_s64DevType) && SmartHomeDefined.checkIsSecurityDev(s32DevType)){
									int s32LinkDetectionNo = XmlDevice.getS32Value((String) hmValues.get("LinkDetectionNo"));
									int s32LinkGroupNo = XmlDevice.getS32Value((String) hmValues.get("LinkGroupNo"));
									int s32LinkTime = XmlDevice.getS32Value((String) hmValues.get("LinkTime"));
									intent.putExtra("LinkDetectionNo", s32LinkDetectionNo);
									intent.putExtra("LinkGroupNo", s32LinkGroupNo);
									intent.putExtra("LinkTime", s32LinkTime);
								}

								// Units for which checkIsIpc or checkIsFishEye is true share the
								// fisheye edit screen; all other unit types use the plain one.
								if (!DeviceUtil.checkIsIpc(m_s64DevType) && !DeviceUtil.checkIsFishEye(m_s64DevType)) {
									intent.setClass(MaPeripheralDevMaxActivity.this, MaEditPeripheralDevInfoActivity.class);
								}else{
									intent.setClass(MaPeripheralDevMaxActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
								}
								// Any RESULT_OK from this request reloads the device list in
								// onActivityResult, which does not check the request code.
								MaPeripheralDevMaxActivity.this.startActivityForResult(intent, 0x64);
							}else{
								showEditNameDialog(hmValues);		// 普通用户编辑名称
							}
							break;
						default:
							showEditNameDialog(hmValues);
							break;
					}
                }
                    break;

				case R.id.tv_delete_dev:
					m_editDevDialog.dismiss();
                    showSureDialog((int) v.getTag());
					break;

				case R.id.tv_edit_zone:
					m_editDevDialog.dismiss();
					// The zone screen opens without a result, so the device list is not refreshed
					// when it returns.
					int i = (int) v.getTag();
					StructDeviceClassify strDataInfo = m_listData.get(i);
					HashMap<String, Object> hmValues = strDataInfo.getDevMap();
					int s32DevNo = XmlDevice.getS32Value((String) hmValues.get("DevNo"));
					Intent intent = new Intent(MaPeripheralDevMaxActivity.this, MaSettingNvrRemoteAreaActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					intent.putExtra("IT_DATA_KEY", s32DevNo);
					startActivity(intent);
					break;

				case R.id.iv_more:
					showAddDevPopupWindow();
					break;

				default :	break;
			}
		}
	};

    /**
     * Popup offering the two add methods, anchored under the add button. Both start a child screen
     * for a result, so a successful add reloads the device list.
     */
    private void showAddDevPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_popup_simple_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_list);

        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.wireless_auto_code));
        list.add(getResources().getString(R.string.wireless_enter_code));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_simple_list, list);
        listView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 follow the order in which the two strings were added above.
                // Only the entered-code screen also receives the channel count.
                switch (position){
                    case 0: {
                        Intent intent = new Intent(MaPeripheralDevMaxActivity.this, MaAddPeripheralDevActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_AREA", m_s32SelectArea);
                        startActivityForResult(intent, 0x64);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(MaPeripheralDevMaxActivity.this, MaAddPeripheralDevEnterActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_CH", m_s32DevChs);
                        intent.putExtra("IT_DEV_AREA", m_s32SelectArea);
                        startActivityForResult(intent, 0x64);
                        break;
                    }
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        // A (transparent) background is set so that touching outside can close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(m_ivMore, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            reqDeviceList(0);
        }
    }

    /**
     * Groups devices by DevType, keeping the types in order of first appearance. A new type
     * appends a header (type 0) followed by the device. A device of an already seen type is
     * inserted just after its type's header. Example with source A(DevType 5), B(7), C(5): after A
     * the list is [H5, A], after B it is [H5, A, H7, B], and C matches A at index 1 and is
     * inserted there, giving [H5, C, A, H7, B].
     */
    private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listSrcData) {
        boolean bFind = false;
		List<StructDeviceClassify> listClassifyData = new ArrayList<>();
        for(int i=0; i<listSrcData.size(); i++){
            HashMap<String, Object> hmValues = listSrcData.get(i);
            int s32DevType = XmlDevice.getS32Value((String)hmValues.get("DevType"));
			for(int j=0; j<listClassifyData.size(); j++){
				StructDeviceClassify strData = listClassifyData.get(j);
                HashMap<String, Object> hmCompare = strData.getDevMap();
                // Headers are skipped, so the first match is always the device right after its
                // type's header, and the devices of one type stay contiguous.
                if(strData.getType() == 0){
                    continue;
                }
                int s32Type = XmlDevice.getS32Value((String)hmCompare.get("DevType"));
                if(s32Type == s32DevType){
                    bFind = true;
					StructDeviceClassify strClassify = new StructDeviceClassify();
                    strClassify.setType(1);
                    strClassify.setDevMap(hmValues);
                    // Records the device's index in listSrcData, not its position in the
                    // classified list.
                    strClassify.setDeviceInfo(i);
                    listClassifyData.add(j, strClassify);
                    break;
                }
            }
            if(!bFind){
				StructDeviceClassify strClassifyHeader = new StructDeviceClassify();
                strClassifyHeader.setType(0);
                // The header shares the same map object as its first device, so in-place changes
                // made by the broadcast receiver show in both entries.
                strClassifyHeader.setDevMap(hmValues);
				listClassifyData.add(strClassifyHeader);

				StructDeviceClassify strClassifyDev = new StructDeviceClassify();
                strClassifyDev.setType(1);
                strClassifyDev.setDevMap(hmValues);
                strClassifyDev.setDeviceInfo(i);
                listClassifyData.add(strClassifyDev);
            }
            // Reset for each source device; otherwise one match would suppress the headers of all
            // later new types.
            bFind = false;
        }
		return listClassifyData;
	}

    /**
     * Asks for a password and sends it in an unlock command. The dialog cannot be closed by
     * touching outside, and cancel does nothing else.
     */
    private void showDoorLockDialog(int position) {
        StructDeviceClassify structDeviceClassify = m_listData.get(position);
        HashMap<String, Object> mapDev = structDeviceClassify.getDevMap();
        int s32DevNo = XmlDevice.getS32Value((String) mapDev.get("DevNo"));
        final EditText editText = new EditText(this);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("是否开锁").setView(editText);
        inputDialog.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = editText.getText().toString().trim();
                        // The outcome arrives either as a CtrlDev failure in m_handler or as a
                        // matching status broadcast that dismisses the wait dialog.
                        reqCtrlDevDoor(s32DevNo, password);
                    }
                });
        inputDialog.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = inputDialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

	/**
	 * Long-press menu for the entry at position i. Each button shown carries i as its tag, so
	 * m_onClickListener can look the device up again.
	 */
	private void showEditDialog(int i) {
		StructDeviceClassify strDataInfo = m_listData.get(i);
        HashMap<String, Object> hmValues = strDataInfo.getDevMap();
		int s32Type = XmlDevice.getS32Value((String)hmValues.get("DevType"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_peripheral_dev_edit, null);
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
        TextView tvDeleteDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_dev, m_onClickListener);
		TextView tvEditZone = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_zone, m_onClickListener);
		if (s32Type == 0x05) {		// 防区才能编辑防区号
			tvEditZone.setVisibility(View.VISIBLE);
			tvEditZone.setTag(i);
		}
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        tvEditDev.setTag(i);
        tvDeleteDev.setTag(i);

		// 普通用户无删除权限
		if (!m_bIsSettings) {
			tvDeleteDev.setVisibility(View.GONE);
		}

        // Kept in a field because the buttons dismiss it from m_onClickListener. Touching outside
        // does not close it, so the user must pick a button.
        m_editDevDialog = builder.create();
        m_editDevDialog.setView(view, 0, 0, 0, 0);
        m_editDevDialog.setCanceledOnTouchOutside(false);
        m_editDevDialog.show();
    }

    /**
     * Confirms deletion by name. The DevNo is read here, when the dialog is built, so the request
     * targets the device that was named even if the list is refreshed before the user confirms.
     */
    private void showSureDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
		HashMap<String, Object> hmValues = m_listData.get(position).getDevMap();
        final int s32DevNo = XmlDevice.getS32Value((String)hmValues.get("DevNo"));
		String strName = XmlDevice.getStrValue((String)hmValues.get("Name"));
        builder.setMessage(getString(R.string.all_del) + " " + strName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                HashMap<String, String> mapNode = new HashMap<>();
                mapNode.put("DevNo", XmlDevice.setS32Value(s32DevNo));

                byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home",
                        "DelDev", mapNode);
                NetManage.getSingleton().reqTap(send, 0xa106);
                // The wait dialog stays up until the DelDev reply. Success then sends a fresh list
                // fetch, and the DevList reply dismisses the dialog.
                m_dialogWait.show();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    // 获取全部匹配的设备的总数
    private int getTotal(Document doc) {
        // Returns 0 when the Total node is absent or the XPath fails. m_handler then stops paging,
        // because the running count can never be below 0.
        XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        try {
            Node node = (Node)xPath.evaluate("/Root/Home/DevList/Total", doc,
                    XPathConstants.NODE);
            if (node != null) {
                return XmlDevice.getResultValue(node);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Offset of the page in this reply, or 0 when absent or on XPath failure. m_handler treats 0
     * as the start of a new fetch and discards the pages gathered before.
     */
    private int getOffset(Document doc) {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        try {
            Node node = (Node)xPath.evaluate("/Root/Home/DevList/Offset", doc,
                    XPathConstants.NODE);
            if(node!=null) {
            	return XmlDevice.getResultValue(node);
			}
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return 0;
    }

	/**
	 * All network replies for this screen come through here. Only messages whose what is 4660 are
	 * handled, and the reply type is the last entry of the document's label array. Every path
	 * returns false, leaving the message unconsumed.
	 */
	private Handler m_handler = new Handler(msg -> {
		if (msg.what != 4660) {
			return false;
		}
		StructDocument doc = (StructDocument) msg.obj;
		Document xmlDoc = doc.getDocument();
		String[] arrLables = doc.getArrayLabels();
		String lastLabel = arrLables[arrLables.length - 1];
		if ("DevList".equals(lastLabel)) {
			// 设备列表数据
			if (m_dialogWait.isShowing()) {
				m_dialogWait.dismiss();
			}
			// The displayed list is rebuilt from scratch for each page, using all the pages
			// gathered so far.
			m_listData.clear();
			int s32Offset = getOffset(xmlDoc);
			// A page at offset 0 starts a new fetch, so the count and the devices from any earlier
			// fetch are dropped first.
			if(s32Offset == 0){
				m_s32Offset = 0;
				m_listAreaDev.clear();
			}
			HashMap<String, Object> hmValues = XmlDevice.parseLnSnList(xmlDoc, arrLables, "DevNo");
			if (hmValues == null) {
				return false;
			}

			List<HashMap<String, Object>> listData = new ArrayList<>();
			for (Map.Entry<String, Object> entry : hmValues.entrySet()) {
				// Counted before the CtlType filter, so the next offset follows what the unit has
				// sent rather than what is shown. Example: with Total 25 and a first page of 10
				// entries, 2 of them CtlType 10, m_s32Offset becomes 10, 8 devices are shown, and
				// the next request asks for offset 10.
				m_s32Offset++;
				HashMap<String, Object> mapValue = (HashMap<String, Object>) entry.getValue();
				int s32CtrlType = 0;
				// A CtlType that does not parse as an integer leaves 0, and the device is shown.
				try {
					s32CtrlType = Integer.parseInt(XmlDevice.getStrValue((String) mapValue.get("CtlType")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// CtlType 为 10 的设备不显示
				if (s32CtrlType != 10) {
					listData.add(mapValue);
				}
			}

			m_listAreaDev.addAll(listData);
			// Classification runs over the whole gathered list, so the type headers stay merged
			// across pages.
			m_listData.addAll(classifyDeviceByTypeEx(m_listAreaDev));
			m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
			// Paging continues from the running count until it reaches Total. A count of 0 stops
			// it, so an empty reply does not trigger another request.
			if((m_s32Offset > 0) && (m_s32Offset < getTotal(xmlDoc))) {
				reqDeviceList(m_s32Offset);
			}

		} else if ("DelDev".equals(lastLabel) || "EditDev".equals(lastLabel)) {
			// 删除和编辑 成功后重新获取设备列表数据
			if (XmlDevice.parseReqIsSuccess(xmlDoc, arrLables)) {
                // On success the list is fetched again from offset 0, showing the wait dialog if
                // needed; the DevList reply dismisses it. On failure the dialog is dismissed here.
                ToastUtil.showTips(R.string.all_ctrl_success);
				if (!m_dialogWait.isShowing()) {
					m_dialogWait.show();
				}
				// 请求设备列表数据
				reqDeviceList(0);
			} else {
				if (m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
                ToastUtil.showTips(R.string.all_ctrl_fail);
			}
		} else if ("AreaList".equals(lastLabel)) {
			// 区域列表数据
            if (XmlDevice.parseReqIsSuccess(xmlDoc, arrLables)) {
                // Each Ln entry becomes one AreaInfo in reply order, which fixes the spinner
                // positions.
                HashMap<String, Object> hmValuesArea = XmlDevice.parseLnList(xmlDoc, arrLables);
                List<HashMap<String, Object>> listNvrData = (List<HashMap<String, Object>>) hmValuesArea.get("Ln");
                for (HashMap<String, Object> mapValue : listNvrData) {
					AreaInfo areaInfo = new AreaInfo();
					areaInfo.areaNo = XmlDevice.getS32Value((String) mapValue.get("AreaNo"));
					areaInfo.type = XmlDevice.getS32Value((String) mapValue.get("Type"));
					areaInfo.name = XmlDevice.getStrValue((String) mapValue.get("Name"));
					areaInfo.alarmStatus = XmlDevice.getS32Value((String) mapValue.get("AlarmStatus"));
					m_listArea.add(areaInfo);
                }

				String[] arrayAreas = new String[m_listArea.size()];
				for (int i = 0; i < m_listArea.size(); i++) {
					// When DeviceUtil.checkIs3536d is true, the label is a generic title numbered
					// from 1 by position instead of the area's own name.
					if(DeviceUtil.checkIs3536d(m_s64DevType)){
						arrayAreas[i] = getString(R.string.title_area_dev) + " " + (i + 1);
					}else {
						arrayAreas[i] = m_listArea.get(i).name;
					}
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_item, arrayAreas);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_spinnerArea.setAdapter(adapter);
				m_spinnerArea.setSelection(0);
				// The listener is attached after setSelection(0). The spinner reports its current
				// selection to it once laid out, and that call sends the first device-list
				// request.
				m_spinnerArea.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
						// Any selection, including the initial one, restarts the fetch at offset 0
						// for the newly chosen area.
						m_s32SelectArea = m_listArea.get(position).areaNo;
						if (!m_dialogWait.isShowing()) {
							m_dialogWait.show();
						}
						reqDeviceList(0);
					}

					@Override
					public void onNothingSelected(android.widget.AdapterView<?> parent) {

					}
				});

            } else {
				ToastUtil.showTips(R.string.setting_get_area_fail);
            }
		} else if ("CtrlDev".equals(lastLabel)) {
			// 控制回调
			if (!XmlDevice.parseReqIsSuccess(xmlDoc, arrLables)) {
				// Only failures are handled here; success is signalled by the status broadcast,
				// which dismisses the wait dialog. On failure the adapter is redrawn from the
				// stored device maps.
				if (m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				ToastUtil.showTips(R.string.all_ctrl_fail);
				m_smartDeviceAdapter.notifyDataSetChanged();
			}
		} else {
			LogUtil.d("lastLabel is " + lastLabel);
		}
		return false;
	});

	// 控制设备回调接口
	AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int s32CallBackFunNo, int s32Position,
                                       int s32OnOff, int s32Index) {
			// s32Position indexes m_listData. The remaining arguments are reused according to the
			// function number.
			HashMap<String, Object> hmValues = m_listData.get(s32Position).getDevMap();
			int s32DevNo = XmlDevice.getS32Value((String)hmValues.get("DevNo"));
			switch (s32CallBackFunNo) {
				case AdapterSmartDeviceClassifyEx.CMD_ONCLICK:
				{
					// 控制智能设备 灯控相关界面
						Intent intent = new Intent();
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("IT_DEV_NUM", s32DevNo);
						intent.putExtra("IT_TITLE", XmlDevice.getStrValue((String) hmValues.get("Name")));
						int s32Type = XmlDevice.getS32Value((String) hmValues.get("DevType"));
						// Only DevTypes 12, 19 and 21 react to a plain tap. Type 12 opens the
						// unlock prompt, and the other two open their own control screens with the
						// device number and name in the intent.
						switch(s32Type){
							case 12:
								// 开锁
								showDoorLockDialog(s32Position);
								break;
							case 19:	// 全彩LED
								intent.setClass(MaPeripheralDevMaxActivity.this,
										MaDevColorLedActivity.class);
								startActivity(intent);
								break;
							case 21:	// 双色温灯
								intent.setClass(MaPeripheralDevMaxActivity.this,
										MaDevColorTempLedActivity.class);
								startActivity(intent);
								break;

							default :		LogUtil.d("unknow s32Type=" + XmlDevice.getS32Value((String) hmValues.get("DevType")));	break;
						}

				}
					break;

				case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_SWITCH:
				{
					// 点击ONOFF按键 控制 ONOFF
					reqCtrlDev(s32DevNo, s32Index, s32OnOff);
				}
					break;

				case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_LIGHT:
				case AdapterSmartDeviceClassifyEx.CMD_ONCHANGE_CURTAIN:
				{
					// For light and curtain changes the same two values are sent as Index and Cmd.
					reqCtrlDevCmd(s32DevNo, s32Index, s32OnOff);
				}
					break;

				case AdapterSmartDeviceClassifyEx.CMD_ONLONG_CLICK:
					showEditDialog(s32Position);
					break;

				default:
					LogUtil.d("m_dapterCallBackListener callback cmd = " + s32CallBackFunNo);
					break;
			}
		}
	};

	/**
	 * One entry of the AreaList reply. Its areaNo is what a spinner selection stores in
	 * m_s32SelectArea.
	 */
	public class AreaInfo {
		public int areaNo;
		public int type;
		public String name;
		public int alarmStatus;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so pushes are received even while a
	 * child screen covers this one.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SUB_DEV_ALARM_JSON");
		registerReceiver(m_broadcastReceiverNotice, intentFilter);
	}

	private BroadcastReceiver m_broadcastReceiverNotice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				// Status pushes arrive as JSON. Any parse error or missing key is caught below,
				// and the rest of that push is ignored.
				if ("ACTION_SUB_DEV_ALARM_JSON".equals(action)) {
					String strJson = intent.getStringExtra("IT_ALARM_INFO");
					boolean bNotifyDataChanged = false;
					JSONObject objectJson = new JSONObject(strJson);
					String id = objectJson.getString("Id");

					// Only pushes whose Id equals this unit's id are applied.
					if (m_strDevId.equals(id)) {
						for(int i=0; i<m_listData.size(); i++){
							HashMap<String, Object> hmValues = m_listData.get(i).getDevMap();
							int s32DevNo = XmlDevice.getS32Value((String) hmValues.get("DevNo"));
							// Status is read again for every list entry. A missing DevNo leaves -1
							// as the value to match.
							JSONObject status = objectJson.getJSONObject("Status");
							int s32DevNum = -1;
							if (!status.isNull("DevNo")) {
								s32DevNum = status.getInt("DevNo");
							}
							if (s32DevNo == s32DevNum) {
								// A matching push confirms a control command: it closes the wait
								// dialog shown by the reqCtrlDev methods and shows a success
								// toast. If the dialog is not showing, no toast appears.
								if (m_dialogWait.isShowing()) {
									m_dialogWait.dismiss();
									ToastUtil.showTips(R.string.all_ctrl_success);
								}
								JSONArray arrayValue = status.getJSONArray("Array");
								if(arrayValue.length() > 0){
									List<HashMap<String, Object>> listSn = (List<HashMap<String, Object>>) hmValues.get("Sn");
									JSONObject value = (JSONObject) arrayValue.get(0);
									if(!value.isNull("OnOffStatus")){
										// Switch states are copied only when the push has exactly
										// as many elements as the device's Sn list and that count
										// is 1, 2 or 3; element k goes to Sn entry k. For example,
										// a push with OnOffStatus for 2 elements on a device with
										// 3 Sn entries changes no switch state.
										if(arrayValue.length() == listSn.size()){
											switch (listSn.size()){
												case 1:
													bNotifyDataChanged = true;
													HashMap<String, Object> hm = listSn.get(0);
													hm.put("OnOffStatus", XmlDevice.setS32Value(value.getInt("OnOffStatus")));
													break;
												case 2:
													bNotifyDataChanged = true;
													HashMap<String, Object> hmOne = listSn.get(0);
													hmOne.put("OnOffStatus", XmlDevice.setS32Value(value.getInt("OnOffStatus")));
													JSONObject valueTwo = (JSONObject) arrayValue.get(1);
													HashMap<String, Object> hmTwo = listSn.get(1);
													hmTwo.put("OnOffStatus", XmlDevice.setS32Value(valueTwo.getInt("OnOffStatus")));
													break;
												case 3:
													bNotifyDataChanged = true;
													HashMap<String, Object> hmThreeOne = listSn.get(0);
													hmThreeOne.put("OnOffStatus", XmlDevice.setS32Value(value.getInt("OnOffStatus")));
													JSONObject valueThree = (JSONObject) arrayValue.get(1);
													HashMap<String, Object> hmThreeTwo = listSn.get(1);
													hmThreeTwo.put("OnOffStatus", XmlDevice.setS32Value(valueThree.getInt("OnOffStatus")));
													JSONObject valueThreeThree = (JSONObject) arrayValue.get(2);
													HashMap<String, Object> hmThreeThree = listSn.get(2);
													hmThreeThree.put("OnOffStatus", XmlDevice.setS32Value(valueThreeThree.getInt("OnOffStatus")));
													break;
											}
										}
									}
									// Battery and Signal are taken only from the first element and
									// written only to the first Sn entry, whatever the count.
									if(!value.isNull("Battery")){
										bNotifyDataChanged = true;
										int battery = value.getInt("Battery");
										HashMap<String, Object> hmOne = listSn.get(0);
										hmOne.put("Battery", XmlDevice.setS32Value(battery));
									}
									if(!value.isNull("Signal")){
										bNotifyDataChanged = true;
										int signal = value.getInt("Signal");
										HashMap<String, Object> hmOne = listSn.get(0);
										hmOne.put("Signal", XmlDevice.setS32Value(signal));
									}
									// The maps are edited in place, so the adapter only needs a
									// redraw. The break ends the scan at the first matching entry
									// that changed something. Because a header and its first
									// device share one map, stopping at the header still updates
									// that device.
									if(bNotifyDataChanged) {
										m_smartDeviceAdapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    // 获取设备列表
    private void reqDeviceList(int s32Offset) {
        // Offset tells the unit where this page starts, and m_handler calls again with its running
        // count until Total is reached. AreaNo limits the list to the spinner's area.
        HashMap<String, String> mapNode = new HashMap<>();
        mapNode.put("AreaNo", XmlDevice.setS32Value(m_s32SelectArea));
        mapNode.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home",
                "DevList", mapNode, new String[] { "AreaNo", "Total", "Ln", "Offset" });
        NetManage.getSingleton().reqTap(send, 0xa106);
    }

	@Override
	protected void onDestroy() {
		// The receiver field is only assigned at its declaration, so it is always unregistered
		// here, matching the registration in onCreate.
		if(m_broadcastReceiverNotice != null) {
			unregisterReceiver(m_broadcastReceiverNotice);
		}
		if (m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		super.onDestroy();
	}

	// 控制设备开关
    private void reqCtrlDev(int s32DevNo, int s32Key, int s32SetValue){
        // Switch control: Index is the adapter's s32Index and OnOffStatus the requested state. The
        // wait dialog closes on a matching status push or on a CtrlDev failure.
        m_dialogWait.show();
        HashMap<String, String> mapNode = new HashMap<>();
        mapNode.put("Index", XmlDevice.setS32Value(s32Key));
        mapNode.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        mapNode.put("OnOffStatus", XmlDevice.setS32Value(s32SetValue));
        byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home",
                "CtrlDev", mapNode);
        NetManage.getSingleton().reqTap(send, 0xa106);
    }

	// 控制设备命令
	private void reqCtrlDevCmd(int s32DevNo, int s32Key, int s32Cmd){
		// The same CtrlDev command as reqCtrlDev, but carrying Cmd instead of OnOffStatus. It is
		// used for light and curtain changes.
		m_dialogWait.show();
		HashMap<String, String> mapValues = new HashMap<>();
		mapValues.put("Index", XmlDevice.setS32Value(s32Key));
		mapValues.put("DevNo", XmlDevice.setS32Value(s32DevNo));

		mapValues.put("Cmd", XmlDevice.setS32Value(s32Cmd));
		byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home",
				"CtrlDev", mapValues);
		NetManage.getSingleton().reqTap(send, 0xa106);
	}

	// 控制门锁
	private void reqCtrlDevDoor(int s32DevNo, String strPassword){
		m_dialogWait.show();
		HashMap<String, String> mapValues = new HashMap<>();
		// Unlock always uses Index 0 and Cmd 1 together with the entered password. The password is
		// trimmed and sent even when empty.
		mapValues.put("Index", XmlDevice.setS32Value(0));
		mapValues.put("DevNo", XmlDevice.setS32Value(s32DevNo));

		mapValues.put("Cmd", XmlDevice.setS32Value(1));
		mapValues.put("Pwd", XmlDevice.setStrValue(strPassword));
		byte[] send = XmlDevice.setSimplePara(m_strDevId, "Home",
				"CtrlDev", mapValues);
		NetManage.getSingleton().reqTap(send, 0xa106);
	}
}
