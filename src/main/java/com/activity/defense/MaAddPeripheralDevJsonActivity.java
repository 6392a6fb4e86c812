/*
 * Lets the user find and add peripheral devices to a host by sending JSON commands through the
 * NetManage singleton. Search is toggled from the config layout: a start (1205) clears the found
 * list, then each 1207 reply appends a device id and type to m_listNewDev, which backs the list
 * adapter. Picking a found device, or pressing the manual button, opens a dialog whose id, name,
 * area, type and enable switch feed reqAddDev (1202). Every reply arrives in m_handler, which
 * updates the radar animation, the start/stop label, the searching flag and the wait dialog.
 * finish() ends a running search and reports RESULT_OK once any add has succeeded.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.MaApplication;
import com.adapter.AdapterAddSmartDeviceAndroid;
import com.adapter.AdapterCallBackListener;
import com.bean.AndroidHostAreaInfo;
import com.bean.NewDevInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.view.LoadingDialog;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加外围设备JSON页面
 */
public class MaAddPeripheralDevJsonActivity extends MaBaseActivity {
    /**
     * Devices reported by the current search, shared with m_adapter; emptied each time a new
     * search starts.
     */
    private List<NewDevInfo> m_listNewDev;

    /**
     * Set by startDevSearch and cleared by stopDevSearch, by a failed 1205 reply or by any 1206
     * reply; finish() reads it to decide whether a stop command is still needed.
     */
    private boolean m_bIsSearching;//是否正在搜索设备
    /**
     * Becomes true on the first 1202 reply with Ack 0 and then stays true, so finish() returns
     * RESULT_OK even if later adds fail.
     */
    private boolean m_bIsAdded;

    private String m_strDevId;
    private String m_strUser;

    /**
     * Area number from IT_DEV_AREA (default 1), compared with getNum() to pick the spinner's first
     * position; it is not a list index.
     */
    private int m_s32SelectArea;
    /**
     * Index into both m_listArea and the area spinner; it is kept between dialogs, so a reopened
     * dialog starts on the last chosen area.
     */
    private int m_s32SelectAreaPosition;
    /**
     * Spinner index that is sent unchanged as the device type T; it is also kept between dialogs.
     */
    private int m_s32SelectDevTypePosition;
    /**
     * Enable switch state for the open dialog, reset to true each time the dialog opens and sent
     * as E.
     */
    private boolean m_bIsDevEn;

    private AdapterAddSmartDeviceAndroid m_adapter;
    private RadiationView m_radiationView;
    private TextView m_tvStart;

    private LoadingDialog m_dialogWait;
    private ArrayList<AndroidHostAreaInfo> m_listArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_add_peripheral_dev_json);
        setBackButton();
        setTitle(R.string.peripheral_dev_code);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32SelectArea = intent.getIntExtra("IT_DEV_AREA",1);
        // Area list from the caller; it may hold null entries, which are skipped when the names
        // are built.
        m_listArea = (ArrayList<AndroidHostAreaInfo>) intent.getSerializableExtra("IT_DATA_KEY");
        m_strUser = MaApplication.getAccount();

        Button btnRigth = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRigth.setVisibility(View.VISIBLE);
        btnRigth.setText(R.string.all_manual);

        ListView lvDev = (ListView) findViewById(R.id.lv_setting_system);
        m_listNewDev = new ArrayList<>();
        m_adapter = new AdapterAddSmartDeviceAndroid(this, m_listNewDev,m_adapterCallBackListener);
        lvDev.setAdapter(m_adapter);

        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(5);

        m_tvStart = (TextView) findViewById(R.id.tv_start);

        m_dialogWait = new LoadingDialog(this);

        // Registers m_handler with NetManage; onResume registers it again each time the page comes
        // back to the front.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds add command 1202 from the host id and user plus area number A, enable flag E, device
     * id I, name N, type T and W fixed at 0, then sends it as bytes. The wait dialog opened first
     * is closed by the 1202 reply in m_handler.
     */
    private void reqAddDev(int area,String strId,String strName,int type,boolean bEn) {
        changeState(1);
        try {
            JSONObject ctrl = new JSONObject();
            ctrl.put("Cmd", 1202);
            ctrl.put("Id", m_strDevId);
            ctrl.put("User", m_strUser);
            ctrl.put("Def", "JSON_DEV_ADD");
            ctrl.put("A", area);
            ctrl.put("E", bEn);

            ctrl.put("I", strId);
            ctrl.put("N", strName);
            ctrl.put("W", 0);
            ctrl.put("T", type);

            // String.getBytes() with no charset argument uses the platform default encoding.
            byte[] bytesCmd = ctrl.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesCmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends 1205 and marks the page as searching at once, without waiting for the reply; a failing
     * 1205 reply clears the flag again.
     */
    private void startDevSearch() {
        try {
            JSONObject ctrl = new JSONObject();
            ctrl.put("Cmd", 1205);
            ctrl.put("Id", m_strDevId);
            ctrl.put("User", m_strUser);
            ctrl.put("Def", "JSON_DEV_SEARCH_S");

            byte[] bytesCmd = ctrl.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesCmd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_bIsSearching = true;
    }

    /**
     * Sends 1206 and clears the flag at once, without waiting for the reply.
     */
    private void stopDevSearch() {
        try {
            JSONObject ctrl = new JSONObject();
            ctrl.put("Cmd", 1206);
            ctrl.put("Id", m_strDevId);
            ctrl.put("User", m_strUser);
            ctrl.put("Def", "JSON_DEV_SEARCH_E");

            byte[] bytesCmd = ctrl.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesCmd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_bIsSearching = false;
    }

    @Override
    public void finish() {
        // A search that is still running is stopped by sending 1206 before the page closes.
        if (m_bIsSearching)
            stopDevSearch();

        if (m_bIsAdded)
            setResult(RESULT_OK);

        super.finish();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.btn_right:{
                    showAddAreaDevDialog("");
                }break;
                // Toggles the search so that the radar, the label and the flag change together;
                // starting also empties the found list so earlier results are not mixed with new
                // ones.
                case R.id.layout_config:{
                    if(m_bIsSearching){
                        m_radiationView.stopRadiate();
                        m_tvStart.setText(getString(R.string.all_start));
                        stopDevSearch();
                    }else{
                        m_radiationView.startRadiate();
                        m_tvStart.setText(getString(R.string.all_stop));
                        m_listNewDev.clear();
                        m_adapter.notifyDataSetChanged();
                        startDevSearch();
                    }
                }break;
            }

        }
    };

    /**
     * State 1 sets the NetManage device id to this host and shows the wait dialog, state 2
     * dismisses the dialog, and any other value does nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:{
                NetManage.getSingleton().setDeviceId(m_strDevId);
                m_dialogWait.show();
            }break;
            case 2:
                m_dialogWait.dismiss();
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Only messages with this what value are handled; msg.obj is parsed as a JSON
                // string, and any parse error is printed and the message dropped.
                case 41226:

                    LogUtil.d("CMD_JSON=" + msg.obj);

                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        int s32Cmd = object.getInt("Cmd");
                        // Ack is read before the switch, so every handled reply, 1207 included,
                        // must carry it or the whole message is dropped.
                        int s32Result = object.getInt("Ack");

                        switch (s32Cmd) {

                            case 1202:

                                // The wait dialog closes on any add reply; a non-zero Ack is shown
                                // as the text DeviceUtil maps it to.
                                changeState(2);

                                if (s32Result == 0) {
                                    m_bIsAdded = true;
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Result));

                                break;

                            case 1207:{
                                NewDevInfo info = new NewDevInfo();
                                info.setId(object.getString("I"));
                                info.setType(object.getInt("T"));
                                m_listNewDev.add(info);
                                m_adapter.notifyDataSetChanged();
                            }break;
                            case 1205:{
                                if (s32Result == 0) {
                                    ToastUtil.showTips(R.string.peripheral_dev_start_config);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Result));
                                    // A refused start returns the radar, the label and the flag to
                                    // idle.
                                    m_radiationView.stopRadiate();
                                    m_tvStart.setText(getString(R.string.all_start));
                                    m_bIsSearching = false;
                                }
                            }break;
                            case 1206:{
                                if (s32Result == 0) {
                                    ToastUtil.showTips(R.string.peripheral_dev_end_config);
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Result));
                                }
                                // Any stop reply, successful or not, returns the UI to idle.
                                m_radiationView.stopRadiate();
                                m_tvStart.setText(getString(R.string.all_start));
                                m_bIsSearching = false;
                            }break;
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
            }

            return false;
        }
    });
    private AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
        @Override
        public void onListenerCallBack(int type, int position, int value, int index) {
            switch (type){
                // CMD_ADD means a found device was chosen; its id fills the dialog.
                case AdapterAddSmartDeviceAndroid.CMD_ADD:{
                    // The position indexes m_listNewDev, the same list the adapter shows.
                    NewDevInfo info = m_listNewDev.get(position);
                    showAddAreaDevDialog(info.getId());
                }break;
            }
        }
    };

    private void showAddAreaDevDialog(String strId) {
        m_bIsDevEn = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_android_host_area_dev_add,
                null);

        final EditText etId = (EditText) view.findViewById(R.id.et_dev_id);
        final EditText etName = (EditText) view.findViewById(R.id.et_dev_name);

        // Empty for manual entry, or the id of the chosen found device.
        etId.setText(strId);

        ViewUtil.setViewListener(view, R.id.iv_dev_en, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dev_en: {
                        // Flips the flag that is later sent as E and swaps the switch image to
                        // match.
                        m_bIsDevEn = !m_bIsDevEn;
                        ((ImageView)v).setImageResource(m_bIsDevEn?R.drawable.switch_on:R.drawable.switch_off);
                    }
                    break;
                }
            }
        });

        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_area);
        String []strArea = new String[m_listArea.size() -1];
        // Each name is stored at the same index it has in m_listArea, so a spinner position maps
        // straight back to the list; the entry whose getNum() equals m_s32SelectArea becomes the
        // start position, e.g. area 3 at index 1 opens the spinner on index 1.
        for(int i=0;i<m_listArea.size(); i++){
            AndroidHostAreaInfo areaInfo = m_listArea.get(i);
            if(areaInfo == null)
                continue;
            strArea[i] = areaInfo.getName();
            if(areaInfo.getNum() == m_s32SelectArea){
                m_s32SelectAreaPosition = i;
            }
        }
        ArrayAdapter<String> adapterArea = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,strArea);
        adapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterArea);
        spinner.setSelection(m_s32SelectAreaPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectAreaPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spinnerType = (Spinner) view.findViewById(R.id.spinner_dev_type);
        // Three fixed types, labelled with the all_type text followed by 0, 1 or 2; the chosen
        // index is the type code sent, so picking the third entry sends T=2.
        String []strType = new String[3];
        for(int i=0;i<3; i++){
            strType[i] = getString(R.string.all_type)+i;
        }
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,strType);
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapterType);
        spinnerType.setSelection(m_s32SelectDevTypePosition);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectDevTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder
                .setTitle(R.string.title_add_device)
                .setView(view);
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strId = etId.getText().toString().trim();
                        String strName = etName.getText().toString().trim();
                        // With only the add-tile null in the list there is no area to send to.
                        if (m_listArea.get(m_s32SelectAreaPosition) == null) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            return;
                        }
                        // Sends the area's number rather than its spinner index, together with the
                        // trimmed id and name; empty text is not rejected here.
                        reqAddDev(m_listArea.get(m_s32SelectAreaPosition).getNum(),strId,strName,m_s32SelectDevTypePosition,m_bIsDevEn);
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; only its buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
