package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State of one wireless device of the panel (ZONE_NUM, ZONE_ID): battery, tamper and status of
 * the host's "GetWlsStatus" reply.
 */
public class SettingFskSingleStatusActivity extends MaBaseActivity
{
    private final String[] m_arrayLabel = {"Bat", "Tamp", "Status"};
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
            String[] arrayLabels = stDoc.getArrayLabels();
            if ("GetWlsStatus".equals(arrayLabels[arrayLabels.length - 1])
                    && XmlDevice.parseReqIsSuccess(stDoc.getDocument(), arrayLabels))
            {
                String[] arrayOption = {getString(R.string.wireless_status_battery),
                        getString(R.string.wireless_status_tamper), getString(R.string.wireless_status)};
                HashMap<String, String> hmLabel = XmlDevice.parseThird(stDoc.getDocument());
                m_listXmlParam.clear();
                for (int i = 0; i < m_arrayLabel.length; i++)
                {
                    if (hmLabel.get(m_arrayLabel[i]) == null)
                    {
                        continue;
                    }
                    StructXmlParam stParam = new StructXmlParam();
                    stParam.setXmlVal(hmLabel.get(m_arrayLabel[i]));
                    stParam.setOptionName(arrayOption[i]);
                    stParam.setLabel(m_arrayLabel[i]);
                    m_listXmlParam.add(stParam);
                }
                m_adapterXmlParam.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fsk_single_status);
        setBackButton();
        String strZoneId = getIntent().getStringExtra("ZONE_ID");
        setTitle(strZoneId == null ? getString(R.string.device_config_title) : strZoneId);
        NetManage.getSingleton().registerHandler(m_handler);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterXmlParam);

        byte[] bReq = XmlDevice.getFskSingleDevStatus(getIntent().getStringExtra("IT_DEV_ID"),
                getIntent().getIntExtra("ZONE_NUM", 0));
        NetManage.getSingleton().reqTap(bReq, 41222);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
}
