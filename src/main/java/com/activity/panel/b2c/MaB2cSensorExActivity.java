package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 探测器 of a panel: the host's "GetSensorEx" list, fetched page by page; a row opens
 * SettingSingleB2cSensorExActivity with that sensor's map, and its result replaces the row.
 */
public class MaB2cSensorExActivity extends MaBaseActivity
{
    private String m_strDevId;
    private long m_s64DevType;
    /** Sensor maps of the replies, one per row */
    private List<HashMap<String, String>> m_listSensor;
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
            if (!"GetSensorEx".equals(arrayLabels[arrayLabels.length - 1]))
            {
                return false;
            }
            StructMutilList stMutilList = XmlDevice.parseMultilList(stDoc.getDocument(), "GetSensorEx");
            if (stMutilList == null || stMutilList.getList().isEmpty())
            {
                return false;
            }
            for (int i = 0; i < stMutilList.getList().size(); i++)
            {
                HashMap<String, String> map = stMutilList.getList().get(i);
                StructXmlParam stParam = new StructXmlParam();
                stParam.setOptionName(getString(R.string.wireless_sensor) + " " + (m_listSensor.size() + 1));
                stParam.setXmlVal(map.get("Name"));
                m_listSensor.add(map);
                m_listXmlParam.add(stParam);
            }
            m_adapterXmlParam.notifyDataSetChanged();
            if (m_listSensor.size() < stMutilList.getTotal())
            {
                reqGetSensor(m_listSensor.size());
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_b2c_sensor_ex);
        setBackButton();
        setTitle(R.string.wireless_title_sensor);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0);
        m_listSensor = new ArrayList<HashMap<String, String>>();
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterXmlParam);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MaB2cSensorExActivity.this, SettingSingleB2cSensorExActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                intent.putExtra("POSITION", position);
                intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                intent.putExtra("IT_HMDATA", m_listSensor.get(position));
                startActivityForResult(intent, position);
            }
        });
        reqGetSensor(0);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("IT_HMDATA") != null)
        {
            int s32Position = data.getIntExtra("POSITION", requestCode);
            HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("IT_HMDATA");
            m_listSensor.set(s32Position, map);
            m_listXmlParam.get(s32Position).setXmlVal(map.get("Name"));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    private void reqGetSensor(int s32Offset)
    {
        byte[] bReq = XmlDevice.getList(m_strDevId, s32Offset, "GetSensorEx");
        NetManage.getSingleton().reqTap(bReq, 41222);
    }
}
