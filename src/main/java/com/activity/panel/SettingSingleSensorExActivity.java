/*
 * Shows a sensor's parameters as a list, lets the user edit them, and saves them with a
 * SetSensorEx request. The parameters arrive as a label-to-value map in the launching intent, and
 * each label found in the map with a non-null value becomes one row. Tapping a row opens a
 * selector list or a text editor for a result. The request code is the row index, so
 * onActivityResult can write the returned value into both the row and the map. Save serializes the
 * map and shows the loading animation. The handler waits for the SetSensorEx reply and, on
 * success, returns the edited map to the caller.
 */
package com.activity.panel;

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
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @Description 传感器设置页面
 */
public class SettingSingleSensorExActivity extends MaBaseActivity {
    /**
     * Choice names shown for the "Type" row, loaded from the localized SensorType array.
     */
    private String[] m_arrayZoneTypeLocal;
    private String[] m_alarmTypeLocal;
    /**
     * 所有选项
     */
    private String[] m_arrayLabel;
    /**
     * Display names parallel to m_arrayLabel by index, so this array must be at least as long as
     * m_arrayLabel.
     */
    private String[] m_arrayOption;
    /**
     * Only kept labels get a row, so a row's list index can differ from its index in m_arrayLabel.
     * Click and result handling use the list index.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    private Button m_btnSave;
    /**
     * 属性所处位置
     */
    private int m_s32Position;
    /**
     * 设备参数地址
     */
    private String m_strDevId;
    /**
     * 设备类型
     */
    private long m_s64DevType;
    /**
     * Raw value strings keyed by label. It is the source of the rows, is edited in place, is sent
     * on Save, and is returned to the caller on success.
     */
    private HashMap<String, String> m_hmLabel;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        //注册监听
        NetManage.getSingleton().registerHandler(m_handler);
        //初始数据
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        String strTitle = intent.getStringExtra("TITLE");
        m_s32Position = intent.getIntExtra("POSITION", 0);
        // An unchecked cast of the serializable extra. A missing extra gives null and closes the
        // screen below.
        m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        //判断传递数据正确性
        if (null == m_hmLabel) {
            finish();
            return;
        }
        //设置页面标题
        setTitle(strTitle);
        //设置返回按钮
        setBackButton();
        //初始化加载图形按钮
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The foreground is cleared so only the animated background shows. Its AnimationDrawable
        // is what changeState starts and stops.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        //初始化列表
        ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
        //初始化本地语言数据库中数据
        m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
        m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);
        m_arrayOption = getResources().getStringArray(R.array.SingleSensorExOption);
        m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSensorExLabel);
        m_listXmlParam = new ArrayList<>();
        //显示数据
        for (int i = 0; i < m_arrayLabel.length; i++){
            // Labels that are missing or null are skipped. If the map lacks "Voice", that row is
            // omitted and every later row moves up one index.
            if (m_hmLabel.containsKey(m_arrayLabel[i]) && null != m_hmLabel.get(m_arrayLabel[i])) {
                StructXmlParam xmlParam = new StructXmlParam();
                xmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                xmlParam.setOptionName(m_arrayOption[i]);
                xmlParam.setLabel(m_arrayLabel[i]);
                //设置类型和选择内容
                if (m_arrayLabel[i].equals("Type")) {
                    xmlParam.setSelectorNames(m_arrayZoneTypeLocal);
                }else if (m_arrayLabel[i].equals("Voice")){
                    xmlParam.setSelectorNames(m_alarmTypeLocal);
                }
                m_listXmlParam.add(xmlParam);
            }
        }
        //设置适配器和列表的监听
        m_adapterSimpleXml = new AdapterXmlParam(SettingSingleSensorExActivity.this, m_listXmlParam);
        lvList.setAdapter(m_adapterSimpleXml);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到对应的页面
                if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_SELECTOR) {
                    Intent intent = new Intent(SettingSingleSensorExActivity.this, SimpleListActivity.class);
                    intent.putExtra("POSITION", position);
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    startActivityForResult(intent, position);
                } else {
                    Intent intent = new Intent(SettingSingleSensorExActivity.this, MaEditParaActivity.class);
                    // Only the row labelled "Code" passes an extra TYPE of 1 to the editor.
                    if (m_listXmlParam.get(position).getLabel().equals("Code")) {
                        intent.putExtra("TYPE", 1);
                    }
                    intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    startActivityForResult(intent, position);
                }
            }
        });
        //初始化保存按钮和设置监听
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若存在该选项则移除该选项
                if (m_hmLabel.containsKey("Err")) {
                    m_hmLabel.remove("Err");
                }
                //获得xml内容
                byte[] sendData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSensorEx", m_hmLabel, R.array.SingleSensorExLabel);
                NetManage.getSingleton().reqTap(sendData, 41222);
                //移除pos
                m_hmLabel.remove("Pos");
                //改变状态
                changeState(1);
            }
        });
        //改变状态
        changeState(2);
    }

    @Override
    protected void onResume() {
        //注册监听
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 获得跳转页面信息，并设置
     * @param requestCode 列表位置
     * @param resultCode 确定取消
     * @param data 页面数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //获得xml参数内容
            String xmlPara = data.getExtras().getString("PARA");
            // requestCode is the row index set by the click listener. Updating the map as well as
            // the row makes Save send the edited value.
            m_listXmlParam.get(requestCode).setXmlVal(xmlPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), xmlPara);
            m_adapterSimpleXml.notifyDataSetChanged();
        }
    }

    /**
     * 设置消息类型
     *
     * 1 加载图形开启
     * 2 加载图形停止
     * @param state 消息内容
     */
    private void changeState(int state) {
        // State 1 shows the spinner and hides Save, state 2 does the reverse, and any other value
        // is ignored.
        switch (state) {
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            default:
                break;
        }
    }

    /**
     * 监听
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Replies with what 4660 carry a StructDocument. The last entry of its label array
            // names the request, and only SetSensorEx replies are handled here.
            if (msg.what == 4660) {
                StructDocument structDoc = (StructDocument) msg.obj;
                Document document = structDoc.getDocument();
                String[] strArrayLabels = structDoc.getArrayLabels();
                String strProcess = strArrayLabels[strArrayLabels.length - 1];
                if ("SetSensorEx".equals(strProcess)) {
                    // The idle state is restored before the result is checked, so after a failure
                    // the user can press Save again.
                    changeState(2);
                    //判断是否成功
                    if (XmlDevice.parseReqIsSuccess(document, strArrayLabels)) {
                        ToastUtil.showTips(R.string.all_ctrl_success);
                        Intent intent = new Intent();
                        // On success, returns this entry's position and the edited map, then
                        // closes.
                        intent.putExtra("POSITION", m_s32Position);
                        intent.putExtra("IT_HMDATA", m_hmLabel);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            // Returning false leaves the message unconsumed by this callback.
            return false;
        }
    });
}
