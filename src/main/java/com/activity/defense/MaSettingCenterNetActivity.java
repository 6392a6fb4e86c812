/*
 * Reads and edits a device's central network platform parameters through NetManage XML requests.
 * onCreate registers m_handler, sends a GetServPara request for every label in
 * GetCenterNetAlarmLabel, and shows the loading animation. When message 4660 arrives, the handler
 * looks at the reply's last label. A Get reply fills m_hmLabel and the list rows and turns editing
 * on; a Set reply only shows a result toast. Edits from MaEditParaActivity or from the adapter
 * callback are written into m_hmLabel, and Save sends the whole map back as SetServPara.
 */
package com.activity.defense;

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

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSettingCenterNetActivity extends MaBaseActivity {
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * Stays false until a successful Get reply, so row taps do nothing while the parameters are
     * still loading.
     */
    private boolean m_bIsEdit;
    private ListView m_lvSettingCenter;

    /**
     * m_arrayLabel and m_arrayOption are parallel resource arrays. The handler reads
     * m_arrayOption[i] for each label index i, so the option array must be at least as long as the
     * label array.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    private String m_strDevId;//设备ID
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelSet = "SetServPara";
    private static String m_strThirdLabelGet = "GetServPara";
    /**
     * Null until the first successful Get reply. Save returns early while it is null. The edit
     * paths put into it without a check, which holds because rows, and therefore taps and
     * callbacks, exist only after it is filled.
     */
    private HashMap<String, String> m_hmLabel;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.sdspyalarmv2.R.id.btn_right: {
                    if (null == m_hmLabel){
                        return;
                    }
                    // Builds the Set request from the edited map, passing the same label array
                    // that was used for the Get request.
                    byte[] sendBuff = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel
                            , m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(sendBuff, 41222);
                    // Save stays hidden until the reply's changeState(2), so it cannot be tapped
                    // again while a request is in flight.
                    changeState(1);
                }
                break;
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    StructDocument structDoc = (StructDocument) msg.obj;
                    Document document = structDoc.getDocument();
                    String[] lastThirdLabels = structDoc.getArrayLabels();
                    // The last entry of the reply's label path tells which request this answers. A
                    // reply ending in GetServPara rebuilds the list; one ending in SetServPara
                    // only shows a toast.
                    String strThirdLabel = lastThirdLabels[lastThirdLabels.length - 1];
                    // Runs for every 4660 message, including replies whose last label matches
                    // neither request.
                    changeState(2);
                    if (m_strThirdLabelGet.equals(strThirdLabel)) {
                        // If the Get reply reports failure, the list is left as it was and
                        // m_bIsEdit is not set, although Save is still shown below.
                        if (XmlDevice.parseReqIsSuccess(document, lastThirdLabels)){
                            m_hmLabel = XmlDevice.parseThird(document);
                            // The list is cleared before it is rebuilt, so a repeated Get reply
                            // does not duplicate rows.
                            m_listStructXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                // Labels that are missing or null in the reply are skipped. Row
                                // positions can therefore differ from label indices: with labels
                                // A, B, C and only A and C returned, the rows are 0:A and 1:C. For
                                // this reason each row keeps its own label for later lookups.
                                if (!m_hmLabel.containsKey(m_arrayLabel[i])||null == m_hmLabel.get(m_arrayLabel[i])){
                                    continue;
                                }
                                StructXmlParam structXmlParam = new StructXmlParam();
                                structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                structXmlParam.setOptionName(m_arrayOption[i]);
                                structXmlParam.setLabel(m_arrayLabel[i]);
                                m_listStructXmlParam.add(structXmlParam);
                            }
                            m_adapterXmlParam.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                        m_btnSave.setVisibility(View.VISIBLE);
                    } else if (m_strThirdLabelSet.equals(strThirdLabel)) {
                        XmlDevice.showXmlResultToastTips(document, lastThirdLabels);
                    }
                }
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        setTitle(R.string.center_net_platform);
        setBackButton();

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        // Made visible here, but changeState(1) at the end of onCreate hides it again until the
        // Get reply arrives.
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        m_arrayOption = getResources().getStringArray(R.array.GetCenterNetAlarmOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetAlarmLabel);

        m_listStructXmlParam = new ArrayList<>();
        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(MaSettingCenterNetActivity.this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_adapterXmlParam);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    // Only TYPE_TEXT rows open the text editor. The row position is passed as the
                    // request code so that onActivityResult can find the row again.
                    if (m_listStructXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                        Intent intent = new Intent(MaSettingCenterNetActivity.this, MaEditParaActivity.class);
                        intent.putExtra("TITLE", m_listStructXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                        MaSettingCenterNetActivity.this.startActivityForResult(intent, position);
                    }
                }
            }
        });

        // A type 0 callback from the adapter stores the value in m_hmLabel under the label of row
        // post. Other types are ignored.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int type, int post, String value) {
                switch (type) {
                    case 0: {
                        m_hmLabel.put(m_listStructXmlParam.get(post).getLabel(), value);
                    }
                    break;
                }
            }
        });


        // The handler is registered before the Get request is sent, so the reply has a receiver.
        NetManage.getSingleton().registerHandler(m_handler);
        byte[] sendBuff = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel
                , m_strThirdLabelGet, m_arrayLabel);
        NetManage.getSingleton().reqTap(sendBuff, 41222);
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. requestCode is the row position from the item click, so the
        // row value and m_hmLabel are updated together. The code expects data to carry a PARA
        // extra.
        if (resultCode == RESULT_OK) {
            String para = data.getExtras().getString("PARA");
            m_listStructXmlParam.get(requestCode).setXmlVal(para);
            m_hmLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), para);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * State 1 starts the loading animation and hides Save; state 2 stops it and shows Save. Any
     * other value does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:// loading
            {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
            }
            break;
            case 2:// finish
            {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
}
