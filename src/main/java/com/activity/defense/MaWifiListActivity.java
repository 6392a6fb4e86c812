package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks the phone sees; the picked SSID comes back as PARA with the type
 * header of the given PARA, e.g. "STR,32|home" from "STR,32|old".
 */
public class MaWifiListActivity extends MaBaseActivity
{
    private String m_strHeader = "STR,32";
    private List<StructEditItem> m_listEditItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_wifi_list);
        setBackButton();
        setTitle(R.string.setting_dev_net_wifi);

        String strPara = getIntent().getStringExtra("PARA");
        String strSsid = XmlDevice.getStrValue(strPara);
        if (!TextUtils.isEmpty(strPara) && strPara.contains("|"))
        {
            m_strHeader = strPara.substring(0, strPara.indexOf('|'));
        }

        // One row per SSID, the current one marked
        m_listEditItem = new ArrayList<StructEditItem>();
        List<String> listSsid = new ArrayList<String>();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getScanResults() != null)
        {
            for (ScanResult result : wifiManager.getScanResults())
            {
                if (!TextUtils.isEmpty(result.SSID) && !listSsid.contains(result.SSID))
                {
                    listSsid.add(result.SSID);
                    StructEditItem item = new StructEditItem(result.SSID, "", 8);
                    item.setSelected(result.SSID.equals(strSsid));
                    m_listEditItem.add(item);
                }
            }
        }

        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, m_listEditItem));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent itResult = new Intent();
                itResult.putExtra("PARA", m_strHeader + "|" + m_listEditItem.get(position).getTitle());
                setResult(RESULT_OK, itResult);
                finish();
            }
        });
    }
}
