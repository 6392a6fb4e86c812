/*
 * Searches for peripheral devices and adds one to an area of an Android host. Each request is a
 * JSON object with a Cmd number, sent through NetManage.reqDeviceJson. Replies handled by
 * m_handler are JSON strings carrying the same Cmd and, for Cmd 50 and 53, an Ack where 0 means
 * success. The config button toggles the search and found devices are appended to the list.
 * Tapping a found device or the manual button opens a dialog whose id, name, area, type and enable
 * value are sent as an add request. m_bIsSearching and m_bIsAdded are shared by the clicks, the
 * handler and finish, which stops a running search and reports a result.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaAndroidHostAddPeripheralDevActivity extends MaBaseActivity{

    private ListView m_listView;                                                            // 列表
    private List<NewDevInfo> m_listNewDev;                                                  // 新设备列表
    private AdapterAddSmartDeviceAndroid m_adapter;                                         // 适配器
    private TextView m_tvStart;                                                             // 操作内容
    private RadiationView m_radiationView;                                                  // 雷达扫描
    private ArrayList<AndroidHostAreaInfo> m_listArea;                                      // 区域信息列表
    /**
     * Kept between dialogs, like the type position below, so a new dialog opens with the area and
     * type last picked.
     */
    private int m_s32SelectAreaPosition;                                                    // 选择的区域位置
    /**
     * Enable value sent with the next add; it is reset to true each time the dialog opens and
     * flipped by its switch image.
     */
    boolean m_bIsDevEn;                                                                     // 使能
    /**
     * The spinner index, sent as the device Type as it is: 0 to 2.
     */
    private int m_s32SelectDevTypePosition;                                                 // 选择的设备类型
    private AlertDialog m_addAreaDevDialog;                                                 // 添加区域设备框
    /**
     * Set by startDevSearch and cleared by stopDevSearch or a failed start reply; it decides what
     * the config button and finish do.
     */
    private boolean m_bIsSearching;                                                         // 是否正在搜索设备
    /**
     * Becomes true on the first acknowledged add and then stays true; finish then returns
     * RESULT_OK.
     */
    private boolean m_bIsAdded;                                                             // 是否已经往区域添加设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host_peripheral_dev_add);
        setBackButton();
        setTitle(R.string.peripheral_dev_code);
        Button btnManual = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnManual.setVisibility(View.VISIBLE);
        btnManual.setText(R.string.all_manual);
        m_listView = (ListView) findViewById(R.id.lv_setting_system);
        m_listNewDev = new ArrayList<>();
        m_adapter = new AdapterAddSmartDeviceAndroid(this, m_listNewDev, m_adapterCallBackListener);
        m_listView.setAdapter(m_adapter);
        // 区域列表
        @SuppressWarnings("unchecked")
        ArrayList<AndroidHostAreaInfo> listArea = (ArrayList<AndroidHostAreaInfo>)getIntent().getSerializableExtra("IT_DATA_KEY");
        // 重新组装区域数据列表-去掉一个防区展示项
        m_listArea = new ArrayList<>();
        // Copies every area except the last one. For example, five areas passed in give four here.
        // An empty list gives size() - 1 = -1, so nothing is copied.
        for (int i = 0; i < listArea.size() - 1; i++) {
            m_listArea.add(listArea.get(i));
        }
        ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        m_radiationView.setMinRadius(80);
        m_radiationView.setSpeed(5);
        m_tvStart = (TextView) findViewById(R.id.tv_start);
        // 注册消息
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onResume() {
        // Puts m_handler back with NetManage whenever the screen returns to the front.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * No wait dialog is shown; the outcome arrives as the Cmd 50 reply, which shows a toast and
     * sets m_bIsAdded. If building the JSON throws, the trace is printed and nothing is sent.
     */
    private void reqAddDev(int s32AddArea, String strId, String name, int s32Type, boolean isEn){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 50);
            jsonObject.put("Area", s32AddArea);
            jsonObject.put("Id", strId);
            jsonObject.put("Name", name);
            jsonObject.put("Type", s32Type);
            jsonObject.put("En", isEn);
            byte[] bytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始探测设备
     */
    private void startDevSearch(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 53);
            byte[] bytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is set as soon as the request is made, without waiting for the reply. A
        // non-zero Ack in the Cmd 53 reply turns it back off.
        m_bIsSearching = true;
    }

    /**
     * 结束探测设备
     */
    private void stopDevSearch(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 54);
            byte[] bytes = jsonObject.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler has no case for Cmd 54, so its reply is ignored and the flag is cleared at
        // once.
        m_bIsSearching = false;
    }

    @Override
    public void finish() {
        // A search still running gets a stop request before the screen closes.
        if (m_bIsSearching) {
            stopDevSearch();
        }
        // The caller gets RESULT_OK only if some add was acknowledged; otherwise the result is
        // left as it was.
        if (m_bIsAdded) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

//其它=======================================================================================|

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:
                    // An empty id lets the user type it in by hand.
                    showAddAreaDevDialog("");
                    break;

                case R.id.layout_config:
                    // The same button toggles the search, and m_bIsSearching decides which way.
                    if (m_bIsSearching) {
                        m_radiationView.stopRadiate();
                        m_tvStart.setText(getString(R.string.all_start));
                        stopDevSearch();
                    } else {
                        m_radiationView.startRadiate();
                        m_tvStart.setText(getString(R.string.all_stop));
                        // 清空新设备列表
                        m_listNewDev.clear();
                        m_adapter.notifyDataSetChanged();
                        startDevSearch();
                    }
                    break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41226:
                    // Messages of this kind carry a JSON string in obj, which is logged before
                    // parsing.
                    LogUtil.d("CMD_JSON=" + msg.obj);
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // getInt and getString throw if a key is missing. The catch below then
                        // drops the whole message after printing the trace.
                        switch (jsonObject.getInt("Cmd")) {
                            case 50:
                                if (0 == jsonObject.getInt("Ack")) {
                                    m_bIsAdded = true;
                                    ToastUtil.showTips(R.string.all_ctrl_success);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                }
                                break;
                            case 53:
                                if (0 == jsonObject.getInt("Ack")) {
                                    ToastUtil.showTips(R.string.peripheral_dev_start_config);
                                } else {
                                    ToastUtil.showTips(R.string.all_ctrl_fail);
                                    // A failed start puts the radar, the button text and the flag
                                    // back to the not-searching state the click had left.
                                    m_radiationView.stopRadiate();
                                    m_tvStart.setText(getString(R.string.all_start));
                                    m_bIsSearching = false;
                                }
                                break;
                            case 55:
                                // Each Cmd 55 message appends one row built from its Id and Type;
                                // rows already listed are not checked.
                                NewDevInfo info = new NewDevInfo();
                                info.setId(jsonObject.getString("Id"));
                                info.setType(jsonObject.getInt("Type"));
                                m_listNewDev.add(info);
                                m_adapter.notifyDataSetChanged();
                                break;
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
        public void onListenerCallBack(int id, int position, int extra1, int extra2) {
            switch (id) {
                case AdapterAddSmartDeviceAndroid.CMD_ADD:
                    // The tapped device's Id fills the dialog's id field; area, type and name are
                    // still chosen in the dialog.
                    NewDevInfo info = m_listNewDev.get(position);
                    showAddAreaDevDialog(info.getId());
                    break;
            }
        }
    };

    private void showAddAreaDevDialog(String strDefaultId){
        // Each dialog starts enabled, whatever was chosen in the last one.
        m_bIsDevEn = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_android_host_area_dev_add, null);
        final EditText etDevId = (EditText) v.findViewById(R.id.et_dev_id);
        final EditText etDevName = (EditText) v.findViewById(R.id.et_dev_name);
        etDevId.setText(strDefaultId);
        ViewUtil.setViewListener(v, R.id.iv_dev_en, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dev_en:
                        m_bIsDevEn = !m_bIsDevEn;
                        if (m_bIsDevEn) {
                            ((ImageView)v).setImageResource(R.drawable.switch_on);
                        } else {
                            ((ImageView)v).setImageResource(R.drawable.switch_off);
                        }
                        break;
                }
            }
        });
        Spinner spinnerArea = (Spinner) v.findViewById(R.id.spinner_area);
        // Spinner items follow the order of m_listArea, so a spinner position is also an index
        // into m_listArea.
        String[] area = new String[m_listArea.size()];
        for (int i = 0; i < m_listArea.size(); i++) {
            area[i] = m_listArea.get(i).getName();
        }
        ArrayAdapter<String> adapterArea = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, area);
        adapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(adapterArea);
        // The spinner opens at the last chosen area, and the listener keeps the field in step as
        // the user changes it.
        spinnerArea.setSelection(m_s32SelectAreaPosition);
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectAreaPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner spinnerDevType = (Spinner) v.findViewById(R.id.spinner_dev_type);
        // Three fixed type entries, so the Type sent is 0, 1 or 2.
        String[] type = new String[3];
        for (int i = 0; i < type.length; i++) {
            type[i] = "类型"+i;
        }
        ArrayAdapter<String> adapterType = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, type);
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDevType.setAdapter(adapterType);
        spinnerDevType.setSelection(m_s32SelectDevTypePosition);
        spinnerDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_s32SelectDevTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        builder.setTitle(R.string.title_add_device).setView(v);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Id and name are trimmed and then sent as they are, empty strings included.
                String strId = etDevId.getText().toString().trim();
                String strName = etDevName.getText().toString().trim();
                // The spinner index is turned into the area's number before sending. This needs at
                // least one area in the list; with none, nothing is sent.
                if (m_listArea.isEmpty()) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }
                // For example, picking the second area sends the Num of m_listArea.get(1), not the
                // value 1.
                reqAddDev(m_listArea.get(m_s32SelectAreaPosition).getNum(), strId, strName, m_s32SelectDevTypePosition, m_bIsDevEn);
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        m_addAreaDevDialog = builder.create();
        // Touching outside does not close the dialog. The buttons close it, the positive one after
        // sending.
        m_addAreaDevDialog.setCanceledOnTouchOutside(false);
        m_addAreaDevDialog.show();
    }
}
