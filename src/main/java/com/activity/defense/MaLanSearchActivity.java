package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManageDorvoBex;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * 局域网搜索: lists the ids of the cameras that answer the LAN search of NetManageDorvoBex; the
 * picked id goes back to MaAddDeviceActivity as IT_RESULT_DATA_KEY.
 */
public class MaLanSearchActivity extends MaBaseActivity
{
    private List<StructEditItem> m_listEditItem;
    private AdapterSimpleEdit m_adapterSimpleEdit;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what != 0x1234)
            {
                return false;
            }
            // Every answering device names itself in DevId
            NodeList nodeList = ((StructDocument) msg.obj).getDocument().getElementsByTagName("DevId");
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                String strDevId = XmlDevice.getStrValue(nodeList.item(i).getTextContent());
                if (strDevId != null && !strDevId.isEmpty() && !isListed(strDevId))
                {
                    m_listEditItem.add(new StructEditItem(strDevId, 7));
                }
            }
            m_adapterSimpleEdit.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_lan_search);
        setBackButton();
        setTitle(R.string.add_device_lan_search);

        m_listEditItem = new ArrayList<StructEditItem>();
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterSimpleEdit);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent itResult = new Intent();
                itResult.putExtra("IT_RESULT_DATA_KEY", m_listEditItem.get(position).getTitle());
                setResult(RESULT_OK, itResult);
                finish();
            }
        });

        NetManageDorvoBex.getSingleton().registerHandler(m_handler);
        NetManageDorvoBex.getSingleton().openHandle();
        NetManageDorvoBex.getSingleton().startSearchInfo();
    }

    @Override
    protected void onDestroy()
    {
        NetManageDorvoBex.getSingleton().stopSearchInfo();
        super.onDestroy();
    }

    private boolean isListed(String strDevId)
    {
        for (StructEditItem item : m_listEditItem)
        {
            if (strDevId.equals(item.getTitle()))
            {
                return true;
            }
        }
        return false;
    }
}
