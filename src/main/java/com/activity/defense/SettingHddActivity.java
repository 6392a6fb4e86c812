package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 硬盘信息: shows the storage state of "GetHdd" and formats the disk or card with "FormatHdd".
 */
public class SettingHddActivity extends MaBaseActivity
{
    private final String[] m_arrayLabel = {"Status", "Total", "Free"};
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
            if ("GetHdd".equals(strLabel) && XmlDevice.parseReqIsSuccess(doc, arrayLabels))
            {
                String[] arrayOption = {getString(R.string.setting_hdd_status),
                        getString(R.string.setting_hdd_total), getString(R.string.setting_hdd_free)};
                HashMap<String, String> hmLabel = XmlDevice.parseThird(doc);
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
            else if ("FormatHdd".equals(strLabel))
            {
                XmlDevice.showXmlResultToastTips(doc, arrayLabels);
                reqGetHdd();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hdd);
        setBackButton();
        setTitle(R.string.setting_save_info);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterXmlParam);

        Button btnFormat = (Button) findViewById(R.id.btn_format);
        btnFormat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(SettingHddActivity.this)
                        .setTitle(R.string.all_tips)
                        .setMessage(R.string.setting_hdd_format_tips)
                        .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                byte[] bReq = XmlDevice.setSimplePara(m_strDevId, "Client", "FormatHdd");
                                NetManage.getSingleton().reqTap(bReq, 41222);
                            }
                        })
                        .setNegativeButton(R.string.all_cancel, null)
                        .show();
            }
        });
        reqGetHdd();
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqGetHdd()
    {
        byte[] bReq = XmlDevice.setSimplePara(m_strDevId, "Client", "GetHdd", m_arrayLabel);
        NetManage.getSingleton().reqTap(bReq, 41222);
    }
}
