package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 报警电话 of a recorder or camera: the phone numbers of "GetTel", each edited in MaEditParaActivity
 * and sent back at once with "SetTel" (Type L, Pos, Num).
 */
public class SettingAlarmPhoneActivity extends MaBaseActivity
{
    private String m_strDevId;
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
            if ("GetTel".equals(strLabel) && XmlDevice.parseReqIsSuccess(doc, arrayLabels))
            {
                StructMuxList stMuxList = XmlDevice.parseListDataThirdLabel(doc, "Client", "GetTel");
                m_listXmlParam.clear();
                if (stMuxList != null && stMuxList.getStringData() != null)
                {
                    for (int i = 0; i < stMuxList.getStringData().size(); i++)
                    {
                        StructXmlParam xmlParam = new StructXmlParam();
                        xmlParam.setXmlVal(stMuxList.getStringData().get(i));
                        xmlParam.setOptionName(getString(R.string.setting_phone_number) + (i + 1));
                        m_listXmlParam.add(xmlParam);
                    }
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
            else if ("SetTel".equals(strLabel))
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
        setContentView(R.layout.activity_setting_alarm_phone);
        setBackButton();
        setTitle(R.string.setting_phone);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterXmlParam);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SettingAlarmPhoneActivity.this, MaEditParaActivity.class);
                intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                startActivityForResult(intent, position);
            }
        });

        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetTel", hmLabel, R.array.GetTel);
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
            m_adapterXmlParam.notifyDataSetChanged();

            HashMap<String, String> hmLabel = new HashMap<String, String>();
            hmLabel.put("Type", "TYP,L|1");
            hmLabel.put("Pos", XmlDevice.setS32Value(requestCode));
            hmLabel.put("Num", strPara);
            byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetTel", hmLabel, R.array.SetTel2);
            NetManage.getSingleton().reqTap(bReq, 41222);
        }
    }
}
