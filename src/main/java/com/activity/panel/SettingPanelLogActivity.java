package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMuxList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 报警记录 of an alarm panel: the host's "GetLog" list, one line per entry, fetched page by page
 * from offset 0 until Total entries are shown.
 */
public class SettingPanelLogActivity extends MaBaseActivity
{
    private String m_strDevId;
    private List<StructEditItem> m_listEditItem;
    private AdapterSimpleEdit m_adapterSimpleEdit;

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
            if (!"GetLog".equals(arrayLabels[arrayLabels.length - 1]))
            {
                return false;
            }
            StructMuxList stMuxList = XmlDevice.parseListDataThirdLabel(doc, "Host", "GetLog");
            if (!XmlDevice.parseReqIsSuccess(doc, arrayLabels) || stMuxList == null)
            {
                ToastUtil.showTips(R.string.all_refresh_fail);
                return false;
            }
            for (String strLog : stMuxList.getStringData())
            {
                m_listEditItem.add(new StructEditItem(XmlDevice.getStrValue(strLog), 7));
            }
            m_adapterSimpleEdit.notifyDataSetChanged();
            // Next page while entries are missing
            if (!stMuxList.getStringData().isEmpty() && m_listEditItem.size() < stMuxList.getTotal())
            {
                reqGetLog(m_listEditItem.size());
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_panel_log);
        setBackButton();
        setTitle(R.string.setting_dev_log_sys);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listEditItem = new ArrayList<StructEditItem>();
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterSimpleEdit);
        reqGetLog(0);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqGetLog(int s32Offset)
    {
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] bReq = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "GetLog", hmLabel,
                new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(bReq, 41222);
    }
}
