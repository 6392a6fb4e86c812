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
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Edits one IPC channel of a recorder: the fields of its "GetChInfo" row (IT_HMDATA) are edited
 * in MaEditParaActivity and sent back with "SetChInfo"; on success the caller reloads its list.
 */
public class SettingVideoChannelIpcActivity extends MaBaseActivity
{
    private String m_strDevId;
    private HashMap<String, String> m_hmLabel;
    private String[] m_arrayLabel;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 4660)
            {
                StructDocument stDoc = (StructDocument) msg.obj;
                String[] arrayLabels = stDoc.getArrayLabels();
                if ("SetChInfo".equals(arrayLabels[arrayLabels.length - 1]))
                {
                    XmlDevice.showXmlResultToastTips(stDoc.getDocument(), arrayLabels);
                    if (XmlDevice.parseReqIsSuccess(stDoc.getDocument(), arrayLabels))
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
            return false;
        }
    });

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video_channel_ipc);
        setBackButton();
        setTitle(R.string.setting_video_channel);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_hmLabel = (HashMap<String, String>) getIntent().getSerializableExtra("IT_HMDATA");
        m_arrayLabel = m_hmLabel.keySet().toArray(new String[0]);
        Arrays.sort(m_arrayLabel);

        // One row per field; the channel number and mode are not edited here
        m_listXmlParam = new ArrayList<StructXmlParam>();
        for (String strLabel : m_arrayLabel)
        {
            if (m_hmLabel.get(strLabel) == null || "Ch".equals(strLabel) || "Mode".equals(strLabel))
            {
                continue;
            }
            StructXmlParam stParam = new StructXmlParam();
            stParam.setXmlVal(m_hmLabel.get(strLabel));
            stParam.setOptionName(strLabel);
            stParam.setLabel(strLabel);
            m_listXmlParam.add(stParam);
        }
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterXmlParam);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(SettingVideoChannelIpcActivity.this, MaEditParaActivity.class);
                intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                startActivityForResult(intent, position);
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
                byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetChInfo", m_hmLabel, m_arrayLabel);
                NetManage.getSingleton().reqTap(bReq, 41222);
            }
        });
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
