/*
 * Shows a device's send-by settings as an editable list and writes them back to the device.
 * onCreate loads index-aligned label and title arrays, binds the list to an AdapterXmlParam, and
 * sends a GetSendby request through NetManage. The handler fills the shared m_hmLabel map from the
 * reply and, on the first successful reply only, builds the rows. Adapter edits overwrite entries
 * in m_hmLabel, and the save button sends the whole map as a SetSendby request. changeState swaps
 * the save button for a loading animation while a request is pending.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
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

public class SettingSingleAlarmInfoActivity extends MaBaseActivity {
    private String                      m_strCid;
    private String                      m_strDevId;

    /**
     * Set true once the rows are first built, so later GetSendby replies refresh m_hmLabel without
     * adding duplicate rows.
     */
    private boolean                     m_bIsEdit;
    /**
     * Label-to-value map taken from the latest successful GetSendby reply. It stays null until
     * that reply arrives, so the save button sends nothing before then. Each later successful
     * reply replaces it, along with any unsaved edits.
     */
    private HashMap<String,String>      m_hmLabel;
    /**
     * m_arrayOption[i] is the row title for m_arrayDisplayLabel[i], so both arrays must line up by
     * index. m_arrayLabel only fixes the key order of the save request.
     */
    private String[]                    m_arrayOption;
    private String[]                    m_arrayLabel;
    private String[]                    m_arrayDisplayLabel;
    private List<StructXmlParam>        m_listXmlParam;
    private AdapterXmlParam             m_adapterXmlParam;

    /**
     * Request path for both requests. The third label is also compared against the reply's last
     * label, to tell which request the reply belongs to.
     */
    private static String               m_strSecondLabel   = "Host";
    private static String               m_strThirdLabelGet = "GetSendby";
    private static String               m_strThirdLabelSet = "SetSendby";

    private ListView                    m_lvList;
    private Button                      m_btnSave;
    private ImageView                   m_ivLoading;
    private AnimationDrawable           m_loadAnim;
    private String                      m_strTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        Intent it = getIntent();
        m_strTitle = it.getStringExtra("TITLE");
        m_strCid = it.getStringExtra("CID");
        m_strDevId = it.getStringExtra("IT_DEV_ID");

        setBackButton();
        setTitle(m_strTitle);

        // Replies reach this activity only through this handler. onResume registers it again each
        // time the screen returns.
        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView)findViewById(R.id.iv_more);
        // Clears the foreground image so only the background shows. That background must be an
        // AnimationDrawable for the cast below to work.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetSendbyOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSendbyLabel);
        m_arrayDisplayLabel = getResources().getStringArray(R.array.DisplayGetSendbyLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_lvList = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_lvList.setAdapter(m_adapterXmlParam);
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int s32Type, int s32Position, String strPara) {
                // Only event 0 (value changed) is stored. The new value goes into the map under
                // the row's label, so the next save sends it.
                if(s32Type==0){
                    m_hmLabel.put(m_listXmlParam.get(s32Position).getLabel(), strPara);
                }
            }
        });

        m_btnSave = (Button)findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_hmLabel!=null){
                    // Drops any "Err" entry so it is not sent back to the device as a parameter.
                    if(m_hmLabel.containsKey("Err")){
                        m_hmLabel.remove("Err");
                    }
                    // Keys are written in m_arrayLabel order. The busy state hides the save button
                    // until the reply comes in, which blocks a second save while one is pending.
                    byte[] req = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(req,41222);
                    changeState(1);
                }
            }
        });
        // Initial fetch. Unlike the save request, it also carries the CID.
        byte[] reqData = XmlDevice.getSendby(m_strDevId,m_strCid);
        NetManage.getSingleton().reqTap(reqData,41222);
        changeState(1);
        m_bIsEdit = false;
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Only message 4660 is acted on. Its obj is a StructDocument whose last label names the
     * request being answered. Returning false lets the Handler's own handling run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    StructDocument structDoc = (StructDocument)msg.obj;
                    Document doc = structDoc.getDocument();
                    String[] arrayLabel = structDoc.getArrayLabels();
                    String strCurAction = arrayLabel[arrayLabel.length-1];
                    if(strCurAction.equals(m_strThirdLabelGet)){
                        // Stops the loading animation whether or not the request succeeded. On
                        // failure the list simply stays as it was.
                        changeState(0);
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabel)) {
                            m_hmLabel = XmlDevice.parseThird(doc);
                            if(!m_bIsEdit){
                                for(int i=0;i<m_arrayDisplayLabel.length;i++){
                                    // A row is made only for a label the reply contains with a
                                    // non-null value. For example, with display labels A, B and C
                                    // and a reply holding A and C, two rows are made, titled by
                                    // option 0 and option 2.
                                    if(m_hmLabel.containsKey(m_arrayDisplayLabel[i]) && m_hmLabel.get(m_arrayDisplayLabel[i])!=null){
                                        StructXmlParam structXmlParam = new StructXmlParam();
                                        structXmlParam.setXmlVal(m_hmLabel.get(m_arrayDisplayLabel[i]));
                                        structXmlParam.setOptionName(m_arrayOption[i]);
                                        structXmlParam.setLabel(m_arrayDisplayLabel[i]);
                                        m_listXmlParam.add(structXmlParam);
                                    }
                                }
                                m_adapterXmlParam.notifyDataSetChanged();
                                m_bIsEdit = true;
                            }
                        }
                    }else if(strCurAction.equals(m_strThirdLabelSet)){
                        // A save reply only stops the loading state and shows the result as a
                        // toast. m_hmLabel keeps the edited values.
                        changeState(0);
                        XmlDevice.showXmlResultToastTips(doc,arrayLabel);
                    }
                    break;
                }

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * State 0 means idle and 1 means busy. Any other value changes nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 0: {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            }

            case 1: {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            }
        }
    }
}
