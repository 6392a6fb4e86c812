/*
 * Screen for editing one peripheral device's settings. It starts from values passed in the
 * launching Intent, then asks the host for the device's attributes and, once that reply arrives,
 * for the device list, so only one request is pending at a time. Every reply comes back through
 * m_handler, which is registered with the NetManage singleton. The handler routes each reply by
 * its last label: "GetDevAttr" picks which settings section to show, "DevList" fills the
 * link-device spinner, and "EditDev" ends the screen. Listeners write the user's choices into
 * member fields, and the commit button packs those fields into an "EditDev" request.
 */
package com.activity.guangdianyintong;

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

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class GdEditPeripheralDevInfoActivity extends MaBaseActivity {
    /**
     * Host id passed as the first argument of every request this screen builds.
     */
    private String      m_strDevId;
    /**
     * Channel count from the Intent, default 1; it sizes the record channel spinner, and the
     * position equal to this count stands for "unbounded".
     */
    private int         m_s32DevChs;
    private String      m_strDevName;
    private int         m_s32DevNo;
    /**
     * Index into m_arraySendAlarmType and into the alarm type radio group; initView clamps
     * out-of-range values to 2.
     */
    private int         m_s32AlarmType;
    private int         m_s32AlarmTone;
    private int         m_s32UploadRd;
    /**
     * Number of the linked device; 0 whenever the user picks "no selection" in the link device
     * spinner.
     */
    private int         m_s32LinkDevNo;
    /**
     * Zero-based sub-device index; the sub-device spinner shows it one position later, after its
     * "no selection" entry.
     */
    private int         m_s32LinkSubDevIndex;
    private int         m_s32LinkStatus;
    /**
     * Spinner position of the record channel; equal to m_s32DevChs for the "unbounded" entry.
     */
    private int         m_s32RecordCh;
    /**
     * Values sent as AlarmType, matched to radio buttons by child position.
     */
    private String[]    m_arraySendAlarmType;
    private String      m_strAlarmType;
    private boolean     m_bIsAlarmToneIsOn;
    private boolean     m_bIsUploadRdIsOn;
    private boolean     m_bIsDevLinkStatus;
	
    // Index 0 is an empty placeholder for the "no selection" spinner entry
    private List<HashMap<String, Object>> m_listMapDev;
    /**
     * Stays false until the link device listener first runs, so that first run restores the stored
     * sub-device index from the Intent; once true, later device picks reset the sub-device spinner
     * to "no selection".
     */
    private boolean     m_bIsFirstLoad;
    
    private EditText    m_etDevName;
    private EditText    m_etSwitchDelay;
    private ImageView   m_ivAlarmTone;
    private ImageView   m_ivUploadRd;
    private ImageView   m_ivDevLinkStatus;
    private RadioGroup  m_rgSwitchModeSelect;
    private Spinner     m_spinnerLinkDevNo;
    private Spinner     m_spinnerLinkSubDevIndex;
    private LinearLayout       m_llSensorAttributes;
    private LinearLayout       m_llSwitchModeSelect;
    private LoadingDialog      m_dialogWait;
    /**
     * Set to true at the end of initView and then driven by the switch mode radio group; sent only
     * when m_bIsHasSelectSwitchMode is true.
     */
    private boolean     m_bIsAutoSwitchMode;
    /**
     * Becomes true only when the attribute reply contains AutoCloseEnable, and it gates the two
     * switch-mode parameters in the edit request.
     */
    private boolean     m_bIsHasSelectSwitchMode;
    
    /**
     * Receives network replies; only messages with what 4660 are handled, and they must carry a
     * StructDocument. Returning false leaves the message unconsumed.
     */
    private Handler     m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case 4660:
                StructDocument structDoc = (StructDocument) msg.obj;
                Document doc = structDoc.getDocument();
                String[] arrayLabel = structDoc.getArrayLabels();
                // The last label names the request that this reply answers.
                String strLabelNo = arrayLabel[arrayLabel.length-1];
                
                if("EditDev".equals(strLabelNo)){
                    // On success the screen returns RESULT_OK to its caller and closes; on failure
                    // it stays open with the user's edits so the commit can be retried.
                    if(XmlDevice.parseReqIsSuccess(doc, arrayLabel)){
                        m_dialogWait.cancel();
                        setResult(RESULT_OK);
                        finish();
                        ToastUtil.showTips(R.string.all_ctrl_success);
                    }else{
                        m_dialogWait.cancel();
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }else if("DevList".equals(strLabelNo)){
                    // The wait dialog shown in reqDevAttr stays open through the attribute reply
                    // and closes here, once the second request of the chain has answered.
                    m_dialogWait.cancel();
                    if(XmlDevice.parseReqIsSuccess(doc, arrayLabel)){
                        // Each value in the returned map is itself a per-device map holding fields
                        // such as DevNo, Name, CtlType, DevType and Sn.
                        HashMap<String, Object> mapDevList = XmlDevice.parseLnSnList(doc, arrayLabel, "DevNo");
                        // On a null result no placeholder is added, so the link spinner keeps its
                        // single "no selection" entry.
                        if(mapDevList == null){
                            return false;
                        }
                        // Placeholder at index 0 keeps list positions equal to spinner positions.
                        m_listMapDev.add(new HashMap<String, Object>());
                        for(Map.Entry<String, Object> entry : mapDevList.entrySet()){
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = (HashMap<String, Object>) entry.getValue();
                            int s32CtrlType;
                            try {
                                // A CtlType that does not parse is treated as 0, so the device is
                                // kept if its DevType qualifies.
                                s32CtrlType = Integer.parseInt(XmlDevice.getStrValue((String) map.get("CtlType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                s32CtrlType = 0;
                            }
                            // Control type 10 cannot be linked
                            if(s32CtrlType == 10){
                                continue;
                            }
                            // Only these device types can be chosen as link targets
                            int s32DevType = XmlDevice.getS32Value((String) map.get("DevType"));
                            switch(s32DevType){
                                case 0:
                                case 7:
                                case 8:
                                case 19:
                                case 20:
                                case 21:
                                    break;
                                default:
                                    continue;
                            }
                            
                            m_listMapDev.add(map);
                        }
                        
                        // Names are shifted by one behind the "no selection" label; for example,
                        // two qualifying devices give a list of size 3 and the entries {no select,
                        // name1, name2}.
                        String[] arrayDevList = new String[m_listMapDev.size()];
                        arrayDevList[0] = getString(R.string.all_no_select);
                        
                        for(int i = 0; i < m_listMapDev.size() - 1; i++){
                        	String strDevName = XmlDevice.getStrValue((String) m_listMapDev.get(i + 1).get("Name"));
                        	arrayDevList[i + 1] = strDevName;
                        }
                        
                        ArrayAdapter<String> adapterDevNo = new ArrayAdapter<String>(
                        		GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayDevList);
                        adapterDevNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        m_spinnerLinkDevNo.setAdapter(adapterDevNo);
                        boolean bIsFound = false;
                        // The search starts at 1 to skip the placeholder, and it matches the
                        // LinkDevNo received in the Intent.
                        for(int i = 1; i < m_listMapDev.size(); i++){
                            String strDevNo = (String) m_listMapDev.get(i).get("DevNo");
                            int s32DevNo = XmlDevice.getS32Value(strDevNo);
                            if(s32DevNo == m_s32LinkDevNo){
                                m_spinnerLinkDevNo.setSelection(i);
                                bIsFound = true;
                                break;
                            }
                        }
                        // Linked device not found in the list
                        if(!bIsFound){
                            // Without an animation the spinner shows "no selection", the
                            // sub-device spinner goes back to one entry, and the flag is set so no
                            // stored sub-device index is restored.
                            m_spinnerLinkDevNo.setSelection(0,false);
                            initLinkSubDevIndexSpinner();
                            m_bIsFirstLoad = true;
                        }
                        // The listener is attached after the initial selection has been set, so
                        // its first call sees that selection with m_bIsFirstLoad still false when
                        // a match was found.
                        m_spinnerLinkDevNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // A position above 0 is a real device, and its "Sn" list gives the
                                // number of sub-devices; a missing or empty list still offers one
                                // sub-device.
                                if(position > 0){
                                    HashMap<String, Object> map = m_listMapDev.get(position);
                                    m_s32LinkDevNo = XmlDevice.getS32Value((String) map.get("DevNo"));
                                    @SuppressWarnings("unchecked")
                                    List<String> listSubDev = (List<String>) map.get("Sn");
                                    int s32ArraySubDevChSize;
                                    if(listSubDev == null || listSubDev.size() == 0){
                                        s32ArraySubDevChSize = 1;
                                    }else{
                                        s32ArraySubDevChSize = listSubDev.size();
                                    }
                                    // One slot more than the sub-device count for the "no
                                    // selection" entry; for example, three Sn entries give {no
                                    // select, "1", "2", "3"}.
                                    String[] arraySubDevCh = new String[s32ArraySubDevChSize + 1];
                                    arraySubDevCh[0] = getString(R.string.all_no_select);
                                    for(int i = 1; i < arraySubDevCh.length; i ++){
                                    	arraySubDevCh[i] = i + "";
                                    }
                                    
                                    ArrayAdapter<String> adapterChNo = new ArrayAdapter<String>(
                                    		GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arraySubDevCh);
                                    adapterChNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    m_spinnerLinkSubDevIndex.setAdapter(adapterChNo);
                                    if(!m_bIsFirstLoad){
                                    	  boolean bIsFound = false;
                                          // For example, a stored index of 2 selects position 3,
                                          // which exists only if the device has at least three
                                          // sub-devices; otherwise the spinner falls back to
                                          // position 0.
                                          for(int i = 1; i < arraySubDevCh.length; i++){
                                              // Spinner index is offset by the "no selection" entry
                                              if(i == m_s32LinkSubDevIndex + 1){
                                                  m_spinnerLinkSubDevIndex.setSelection(i,false);
                                                  bIsFound = true;
                                                  break;
                                              }
                                          }
                                          if(!bIsFound){
                                              m_spinnerLinkSubDevIndex.setSelection(0);
                                          }
                                    }else{
                                    	m_spinnerLinkSubDevIndex.setSelection(0);
                                    }
                                    // From now on every device change resets the sub-device choice
                                    // instead of restoring it.
                                    m_bIsFirstLoad = true;
                                    
                                    
                                    // The sub-device listener is attached again each time the
                                    // adapter is rebuilt for a newly chosen device.
                                    m_spinnerLinkSubDevIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view,
                                                int position, long id) {
                                            if(position > 0){
                                            	// Position 0 ("no selection") and position 1 (the
                                            	// first sub-device) both store index 0.
                                            	m_s32LinkSubDevIndex = position - 1;
                                            }else{
                                            	m_s32LinkSubDevIndex = 0;
                                            }
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                            
                                        }
                                    });
                                }else{
                                	// Choosing "no selection" clears both link values and shrinks
                                	// the sub-device spinner back to its single entry.
                                	m_s32LinkDevNo = 0;
                                	m_s32LinkSubDevIndex = 0;
                                    initLinkSubDevIndexSpinner();
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                
                            }
                        });
                    }else{
                        // On failure the link spinner keeps only its "no selection" entry, so the
                        // link values from the Intent are sent unchanged.
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                    
                }else if("GetDevAttr".equals(strLabelNo)){
                    if(XmlDevice.parseReqIsSuccess(doc, arrayLabel)){
                        // The attribute names of the reply become keys of a string map.
                        HashMap<String, String> mapDevAttr = XmlDevice.parseThird(doc);
                        // Devices with AutoCloseEnable show the switch mode section instead of sensor attributes
                        if(mapDevAttr.containsKey("AutoCloseEnable")){
                        m_llSwitchModeSelect.setVisibility(View.VISIBLE);
                        m_bIsHasSelectSwitchMode = true;
                        // When auto close is disabled, the second radio button is checked; this
                        // fires the group listener, which sets m_bIsAutoSwitchMode from the
                        // checked id.
                        if(!XmlDevice.getBolValue(mapDevAttr.get("AutoCloseEnable"))){
                            RadioButton radioButton = (RadioButton) m_rgSwitchModeSelect.getChildAt(1);
                            radioButton.setChecked(true);
                        }
                        if(mapDevAttr.containsKey("OpenDelay")){
                        	// The delay is parsed to an int and written back as plain text.
                        	m_etSwitchDelay.setText(XmlDevice.getS32Value(mapDevAttr.get("OpenDelay")) + "");
                        }
                        }else{
                        // Devices without AutoCloseEnable, and failed attribute requests, show the
                        // sensor attributes section instead.
                        m_llSensorAttributes.setVisibility(View.VISIBLE);
                        }
                    }else{
                        m_llSensorAttributes.setVisibility(View.VISIBLE);
                    }
                	// The device list is requested whether or not the attribute request succeeded,
                	// which continues the request chain.
                	reqSubDeviceList();
                }
                break;
            }
            return false;
        }
    });

    /**
     * Asks for the device list starting at offset 0; the reply is handled in the "DevList" branch,
     * which also closes the wait dialog opened by reqDevAttr.
     */
    private void reqSubDeviceList() {
		HashMap<String, String> mapPara = new HashMap<String, String>();
		mapPara.put("Offset", XmlDevice.setS32Value(0));
		String[] arrayLabel = { "Total", "Ln", "Offset" };
		byte[] bsReqData = XmlDevice.setSimplePara(m_strDevId,
				"Home", "DevList", mapPara,
				arrayLabel);
		NetManage.getSingleton().reqTap(bsReqData,
				41222);
	}

	/**
	 * The checked button's position in the group selects the value to send, so the order of the
	 * radio buttons must match the order of the SendAlarmType array.
	 */
	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(group.getId() == R.id.rg_alarm_type){
                int radioButtonId = checkedId;
                int s32RadioIndex = group.indexOfChild(group.findViewById(radioButtonId));
                m_strAlarmType = m_arraySendAlarmType[s32RadioIndex];
            }
        }
    };
    
    /**
     * The commit button sends the edit request; each switch image flips its flag and swaps between
     * the on and off drawables.
     */
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.btn_right:
                reqEditDevInfo();
                break;
            case R.id.iv_alarmtone:
                if(!m_bIsAlarmToneIsOn){
                    m_ivAlarmTone.setImageResource(R.drawable.switch_on);
                    m_bIsAlarmToneIsOn = true;
                }else{
                    m_ivAlarmTone.setImageResource(R.drawable.switch_off);
                    m_bIsAlarmToneIsOn = false;
                }
                break;
            case R.id.iv_upload_rd:
                if(!m_bIsUploadRdIsOn){
                    m_ivUploadRd.setImageResource(R.drawable.switch_on);
                    m_bIsUploadRdIsOn = true;
                }else{
                    m_ivUploadRd.setImageResource(R.drawable.switch_off);
                    m_bIsUploadRdIsOn = false;
                }
                break;
            case R.id.iv_dev_link_status:
                if(!m_bIsDevLinkStatus){
                    m_ivDevLinkStatus.setImageResource(R.drawable.switch_on);
                    m_bIsDevLinkStatus = true;
                }else{
                    m_ivDevLinkStatus.setImageResource(R.drawable.switch_off);
                    m_bIsDevLinkStatus = false;
                }
                break;
	            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gd_activity_edit_add_peripheral_dev_info);
        setTitle(R.string.edit_dev_info);
        setBackButton();
        
        // The handler is registered before any request goes out, so the reply to reqDevAttr can
        // reach it.
        NetManage.getSingleton().registerHandler(m_handler);
        
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_strDevName = intent.getStringExtra("Name");
        m_s32DevNo = intent.getIntExtra("DevNo", 0);
        m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
        m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
        m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
        m_s32LinkDevNo = intent.getIntExtra("LinkDevNo", 0);
        m_s32LinkSubDevIndex = intent.getIntExtra("LinkDevIndex", 0);
        m_s32LinkStatus = intent.getIntExtra("LinkStatus", 0);
        // The default equals the channel count, which is the "unbounded" position.
        m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
        // Out-of-range channel maps to the "unbounded" entry
        if(m_s32RecordCh > 63 || m_s32RecordCh < 0 || m_s32RecordCh > m_s32DevChs - 1){
            m_s32RecordCh = m_s32DevChs;
        }
        
        // The list must exist before the first "DevList" reply appends to it.
        m_listMapDev = new ArrayList<HashMap<String,Object>>();
        
        // initView must run before reqDevAttr, because reqDevAttr shows m_dialogWait, which is
        // created in initView.
        initView();
        reqDevAttr(m_s32DevNo);
    }
    
    @Override
    protected void onResume() {
        // The handler is registered again each time the screen resumes, in addition to the
        // registration in onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
    	super.onResume();
    }
    
    /**
     * Binds the views, fills them from the Intent values, and wires the listeners that keep the
     * member fields in step with the UI.
     */
    private void initView() {
    	m_dialogWait = new LoadingDialog(this);
    	
        RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
        rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);
        
        m_etDevName = (EditText) findViewById(R.id.et_dev_name);
        m_ivAlarmTone = (ImageView) ViewUtil.setViewListener(this, R.id.iv_alarmtone, m_onClickListener);
        m_ivUploadRd = (ImageView) ViewUtil.setViewListener(this, R.id.iv_upload_rd, m_onClickListener);
        m_ivDevLinkStatus = (ImageView) ViewUtil.setViewListener(this, R.id.iv_dev_link_status, m_onClickListener);
        Spinner spinnerRecordCh = (Spinner) findViewById(R.id.spinner);
        m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);
        
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_commit);
        
        m_etDevName.setText(m_strDevName);
        // For example, with three alarm type values a stored type of 5 becomes 2.
        if(m_s32AlarmType > m_arraySendAlarmType.length - 1){
            m_s32AlarmType = 2;
        }
        int s32RadioButtonSize = rgAlarmType.getChildCount();
        // Checks the radio button whose position matches the alarm type; this also fires the group
        // listener, which sets m_strAlarmType.
        for(int i = 0; i < s32RadioButtonSize; i++){
            if(m_s32AlarmType == i){
                RadioButton rb = (RadioButton) rgAlarmType.getChildAt(i);
                rb.setChecked(true);
            }
        }
        // Set directly as well, so m_strAlarmType has a value even when no button gets checked.
        m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType]; 
        // Only the value 1 counts as on; any other Intent value shows the switch as off.
        m_bIsAlarmToneIsOn = m_s32AlarmTone  == 1;
        m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on :R.drawable.switch_off);
        m_bIsUploadRdIsOn =  m_s32UploadRd == 1;
        m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on : R.drawable.switch_off);
        m_bIsDevLinkStatus = m_s32LinkStatus == 1;
        m_ivDevLinkStatus.setImageResource(m_bIsDevLinkStatus ? R.drawable.switch_on : R.drawable.switch_off);
        
        // Record channel list: CH1..CHn plus a final "unbounded" entry
        String[] arrayChName = new String[m_s32DevChs + 1];
        {
        	for(int i = 0; i < m_s32DevChs; i++){
        		arrayChName[i] = "CH" + (i + 1);
        	}
        	arrayChName[m_s32DevChs] = getString(R.string.setting_unbounded);
            ArrayAdapter<String> adapterChNo = new ArrayAdapter<String>(
            		GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item, arrayChName);
            adapterChNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerRecordCh.setAdapter(adapterChNo);

            // The clamping in onCreate keeps this position inside the array.
            spinnerRecordCh.setSelection(m_s32RecordCh);
            spinnerRecordCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                        int position, long id) {
                	m_s32RecordCh = position;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        m_spinnerLinkDevNo = (Spinner) findViewById(R.id.spinner_link_dev_no);
        m_spinnerLinkSubDevIndex = (Spinner) findViewById(R.id.spinner_link_sub_dev_index);
        // Both link spinners show only "no selection" until the device list reply arrives.
        initLinkDevNoSpinner();
        initLinkSubDevIndexSpinner();
        
        m_llSensorAttributes = (LinearLayout) findViewById(R.id.ll_sensor_attributes);
        m_llSwitchModeSelect = (LinearLayout) findViewById(R.id.ll_switch_mode_select);
        m_rgSwitchModeSelect = (RadioGroup) findViewById(R.id.rg_switch_mode_select);
        m_rgSwitchModeSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_auto_mode){
                    m_bIsAutoSwitchMode = true;
                }else{
                    m_bIsAutoSwitchMode = false;
                }
            }
        });
        m_etSwitchDelay = (EditText) findViewById(R.id.et_switch_delay);
        // Auto mode is the default until the attribute reply or the user says otherwise.
        m_bIsAutoSwitchMode = true;
    }
    
    /**
     * Single-entry adapter used until the device list reply replaces it.
     */
    private void initLinkDevNoSpinner() {
    	 ArrayAdapter<String> adapterNo = new ArrayAdapter<String>(
         		GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item,
         		new String[]{getString(R.string.all_no_select)});
         adapterNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         m_spinnerLinkDevNo.setAdapter(adapterNo);
	}

	/**
	 * Single-entry adapter used until a device is chosen, and again after the choice is cleared.
	 */
	private void initLinkSubDevIndexSpinner() {
    	 ArrayAdapter<String> adapterNo = new ArrayAdapter<String>(
         		GdEditPeripheralDevInfoActivity.this, android.R.layout.simple_spinner_item,
         		new String[]{getString(R.string.all_no_select)});
         adapterNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         m_spinnerLinkSubDevIndex.setAdapter(adapterNo);
	}
    
    /**
     * Requests the attributes of the given device.
     * @param s32DevNo
     */
    private void reqDevAttr(int s32DevNo){
        // The dialog opened here is closed by the "DevList" reply, or by the handler's early
        // return path only if that reply never succeeds.
        m_dialogWait.show();
        HashMap<String, String> mapPara = new HashMap<String, String>();
        mapPara.put("DevNo", XmlDevice.setS32Value(s32DevNo));
        byte[] bsRequest = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevAttr", mapPara);
        NetManage.getSingleton().reqTap(bsRequest, 41222);
    }
    
    /**
     * Sends the edited device settings.
     */
    private void reqEditDevInfo() {
    	// The dialog closes when the "EditDev" reply arrives, whether it reports success or
    	// failure.
    	m_dialogWait.show();
        
        HashMap<String, String> mapPara = new HashMap<String, String>();
        mapPara.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        mapPara.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
        // The area number is always sent as 1.
        mapPara.put("AreaNo", XmlDevice.setS32Value(1));
        // The alarm type string from the resource array is sent as it is, without going through a
        // setter.
        mapPara.put("AlarmType", m_strAlarmType);
        mapPara.put("LinkDevNo", XmlDevice.setS32Value(m_s32LinkDevNo));
        mapPara.put("LinkDevIndex", XmlDevice.setS32Value(m_s32LinkSubDevIndex));
        // The "unbounded" entry is sent as 255
        if(m_s32RecordCh == m_s32DevChs){
            mapPara.put("RecordCh", XmlDevice.setS32Value(255));
        }else{
            mapPara.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
        }
        if(m_bIsAlarmToneIsOn){
            // The tone and upload values are sent as fixed literal strings that pair a type label
            // with a numeric value.
            mapPara.put("AlarmTone", "TYP,TONE|1");
        }else{
            mapPara.put("AlarmTone", "TYP,MUTE|0");
        }
        if(m_bIsUploadRdIsOn){
            mapPara.put("UploadRd", "TYP,ON|1");
        }else {
            mapPara.put("UploadRd", "TYP,OFF|0");
        }
        if(m_bIsDevLinkStatus){
            // The link status is sent as 1 when the switch is on and 2 when it is off.
            mapPara.put("LinkStatus", XmlDevice.setS32Value(1));
        }else{
            mapPara.put("LinkStatus", XmlDevice.setS32Value(2));
        }
        // These two parameters are sent only for devices whose attribute reply contained
        // AutoCloseEnable.
        if(m_bIsHasSelectSwitchMode){
            mapPara.put("AutoCloseEnable", XmlDevice.setBolValue(m_bIsAutoSwitchMode));
            // The delay text from the edit field is converted to an int before it is encoded.
            mapPara.put("OpenDelay", XmlDevice.setS32Value(XmlDevice.changeStrToS32(m_etSwitchDelay.getText().toString())));
        }
        
        byte[] bsRequest = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", mapPara);
        // The reply is handled in the "EditDev" branch of m_handler.
        NetManage.getSingleton().reqTap(bsRequest, 41222);
    }
}
