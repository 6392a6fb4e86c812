/*
 * Edits one RFID entry whose values arrive in the launching Intent, and returns the saved values
 * to the caller. onCreate builds a row for each display label found in the passed map, and the
 * "Type" row gets the caller's function types as choices. Tapping a row starts an editor or a
 * picker with the row position as request code. onActivityResult writes the result into both the
 * row and m_hmLabel. Save sends m_hmLabel, plus a temporary "Pos" entry, as a SetRfid request. On
 * a successful reply the activity returns the position and map with RESULT_OK and finishes.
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

public class SettingSingleRfidActivity extends MaBaseActivity {
    private String                      m_strDevId;
    private HashMap<String,String>      m_hmLabel;
    private List<StructXmlParam>        m_listXmlParam;
    private AdapterXmlParam             m_simpleTextAdapter;
    private String[]                    m_arrayOption;
    private String[]                    m_arrayLabel;
    private String[]                    m_arrayFncTypes;
    private String[]                    m_arraySendLabel;

    private ListView                    m_lvSetSingleRfid;
    private Button                      m_btnSave;
    private ImageView                   m_ivLoading;
    private AnimationDrawable           m_loadAnim;

    /**
     * The entry's index supplied by the caller, 0 if absent. It is sent as "Pos" on save and
     * handed back so the caller can find the entry.
     */
    private int                         m_s32Position;
    /**
     * True from sending a SetRfid request until its reply arrives, so repeated taps cannot send
     * twice.
     */
    private boolean                     m_bIsSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        NetManage.getSingleton().registerHandler(m_handler);

        Intent it = getIntent();
        String strTitle = it.getStringExtra("TITLE");
        m_s32Position = it.getIntExtra("POSITION", 0);
        m_arrayFncTypes = it.getStringArrayExtra("FNC_TYPES");
        m_strDevId = it.getStringExtra("IT_DEV_ID");
        m_hmLabel = (HashMap<String, String>)it.getSerializableExtra("IT_HMDATA");

        // Without the map there is nothing to show. Returning right after finish keeps the view
        // setup below from running.
        if(m_hmLabel==null){
            this.finish();
            return;
        }

        setBackButton();
        setTitle(strTitle);

        m_ivLoading = (ImageView)findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

        m_lvSetSingleRfid = (ListView)findViewById(R.id.lv_setting_system);

        // m_arrayOption[i] titles the row for m_arrayLabel[i], so those two must line up by index.
        // m_arraySendLabel only fixes the key order of the save request.
        m_arraySendLabel = getResources().getStringArray(R.array.SingleRfidLabel);
        m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleRfidLabel);
        m_arrayOption = getResources().getStringArray(R.array.SingleRfidOption);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        for (int i = 0; i < m_arrayLabel.length; i++) {
            if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i])!=null){
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                structXmlParam.setOptionName(m_arrayOption[i]);
                structXmlParam.setLabel(m_arrayLabel[i]);
                // Only the row labelled "Type" gets picker choices, taken from the caller's
                // FNC_TYPES extra.
                if(m_arrayLabel[i].equals("Type")){
                    structXmlParam.setSelectorNames(m_arrayFncTypes);
                }
                m_listXmlParam.add(structXmlParam);
            }
        }
        m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSetSingleRfid.setAdapter(m_simpleTextAdapter);
        m_lvSetSingleRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // TYPE_TEXT rows open a text editor and TYPE_SELECTOR rows open a list picker. The
                // request code is the row position, which onActivityResult uses to find the row.
                if (m_listXmlParam.get(position).getType()==StructXmlParam.TYPE_TEXT) {
                    Intent it = new Intent();
                    it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    it.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    it.setClass(SettingSingleRfidActivity.this, MaEditParaActivity.class);
                    SettingSingleRfidActivity.this.startActivityForResult(it, position);
                } else if (m_listXmlParam.get(position).getType()==StructXmlParam.TYPE_SELECTOR) {
                    Intent it = new Intent();
                    it.putExtra("POSITION", position);
                    it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    it.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
                    it.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    it.setClass(SettingSingleRfidActivity.this, SimpleListActivity.class);
                    SettingSingleRfidActivity.this.startActivityForResult(it, position);
                }
            }
        });

        m_btnSave = (Button)findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_bIsSaving){
                    if(m_hmLabel!=null){
                        if(m_hmLabel.containsKey("Err")){
                            m_hmLabel.remove("Err");
                        }
                        // The entry index travels as an extra key. For position 3 the value is
                        // "S32,0,255|3".
                        m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
                        byte[] req = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetRfid", m_hmLabel, m_arraySendLabel);
                        NetManage.getSingleton().reqTap(req, 41222);
                        // Removed as soon as the request is built, so the map later returned to
                        // the caller holds no "Pos" entry. Each save adds it again.
                        m_hmLabel.remove("Pos");
                        m_bIsSaving = true;
                        changeState(1);
                    }
                }
            }
        });
        // Nothing is loading at start, so the save button shows and the animation stays hidden.
        changeState(2);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {
                    StructDocument structDoc = (StructDocument)msg.obj;
                    Document doc = structDoc.getDocument();
                    String[] arrayLabel = structDoc.getArrayLabels();
                    String strCurAction = arrayLabel[arrayLabel.length-1];
                    // Only SetRfid replies are handled. Any other action in a 4660 message is
                    // ignored.
                    if("SetRfid".equals(strCurAction)){
                        // The busy state is cleared before the result is checked, so a failed save
                        // can be retried with the same values.
                        changeState(2);
                        m_bIsSaving = false;
                        if(XmlDevice.parseReqIsSuccess(doc,arrayLabel)){
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            Intent itReturn = new Intent();
                            itReturn.putExtra("POSITION",m_s32Position);
                            // The returned map includes every edit, without "Pos" or "Err".
                            itReturn.putExtra("IT_HMDATA",m_hmLabel);
                            setResult(RESULT_OK, itReturn);
                            SettingSingleRfidActivity.this.finish();
                        }else{
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK leaves the row and the map unchanged.
        if(resultCode==RESULT_OK){
            String strRetVal = data.getExtras().getString("PARA");
            // requestCode is the row position passed by onItemClick, so it indexes m_listXmlParam
            // directly. The value is also stored in the map under the row's label, so the next
            // save sends it.
            m_listXmlParam.get(requestCode).setXmlVal(strRetVal);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strRetVal);
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * State 1 means busy and 2 means idle, unlike the 0/1 numbering in the send-by screen. Any
     * other value changes nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1: {
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            }
            case 2: {
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
