package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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

/**
 * Other settings of an H264/H265 camera: "GetOthers" fills the rows (indicator light, night vision,
 * sound and time overlay), Save sends them back with "SetOthers". MaSettingIpcCameraVdaXmlActivity
 * edits another group the same way.
 */
public class SettingOthersActivity extends MaBaseActivity
{
    // the group: its fields, their row names, the Get/Set labels and the title
    protected String[] m_arrayLabel = {"Led", "IrCut", "Audio", "Osd"};
    protected int[] m_arrayOptionId = {R.string.setting_others_led, R.string.setting_others_ir_cut,
            R.string.setting_others_audio, R.string.setting_others_osd};
    protected String m_strGroup = "Others";
    protected int m_s32TitleId = R.string.setting_others;
    private String m_strDevId;
    private HashMap<String, String> m_hmLabel;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what != 4660)
            {
                return false;
            }
            StructDocument stDoc = (StructDocument) msg.obj;
            Document doc = stDoc.getDocument();
            String[] arrayLabels = stDoc.getArrayLabels();
            String strLabel = arrayLabels[arrayLabels.length - 1];
            if (("Get" + m_strGroup).equals(strLabel) && XmlDevice.parseReqIsSuccess(doc, arrayLabels))
            {
                m_hmLabel = XmlDevice.parseThird(doc);
                m_hmLabel.remove("Err");
                m_listXmlParam.clear();
                for (int i = 0; i < m_arrayLabel.length; i++)
                {
                    if (m_hmLabel.get(m_arrayLabel[i]) == null)
                    {
                        continue;
                    }
                    StructXmlParam stParam = new StructXmlParam();
                    stParam.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                    stParam.setOptionName(getString(m_arrayOptionId[i]));
                    stParam.setLabel(m_arrayLabel[i]);
                    m_listXmlParam.add(stParam);
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
            else if (("Set" + m_strGroup).equals(strLabel))
            {
                XmlDevice.showXmlResultToastTips(doc, arrayLabels);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_others);
        setBackButton();
        setTitle(m_s32TitleId);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        // Switch rows change the map at once
        m_adapterXmlParam.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int s32Cmd, int s32Position, String strValue)
            {
                if (s32Cmd == 0)
                {
                    m_hmLabel.put(m_listXmlParam.get(s32Position).getLabel(), strValue);
                }
            }
        });
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterXmlParam);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                StructXmlParam stParam = m_listXmlParam.get(position);
                Intent intent = new Intent();
                intent.putExtra("TITLE", stParam.getOptionName());
                intent.putExtra("PARA", stParam.getXmlVal());
                if (stParam.getType() == StructXmlParam.TYPE_TEXT)
                {
                    intent.setClass(SettingOthersActivity.this, MaEditParaActivity.class);
                    startActivityForResult(intent, position);
                }
                else if (stParam.getType() == StructXmlParam.TYPE_ENUM)
                {
                    intent.setClass(SettingOthersActivity.this, SimpleEnuActivity.class);
                    startActivityForResult(intent, position);
                }
            }
        });

        Button btnSave = (Button) findViewById(R.id.btn_right);
        btnSave.setText(R.string.all_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_hmLabel != null)
                {
                    byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "Set" + m_strGroup, m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(bReq, 41222);
                }
            }
        });

        byte[] bReq = XmlDevice.setSimplePara(m_strDevId, "Client", "Get" + m_strGroup, m_arrayLabel);
        NetManage.getSingleton().reqTap(bReq, 41222);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            String strPara = data.getStringExtra("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
}
