package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The four partitions of a max panel: a row arms, stays or disarms its partition with the server's
 * "SetAlarmState" (Area 1-4, State 0 arm, 1 stay, 2 disarm), and shows the state last set.
 */
public class SettingPartitionStatusActivity extends MaBaseActivity
{
    private static final int PARTITION_NUM = 4;
    private String m_strDevId;
    private List<StructEditItem> m_listEditItem;
    private AdapterSimpleEdit m_adapterSimpleEdit;
    private String[] m_arrayState;
    /** Row and state of the request waiting for its reply */
    private int m_s32ReqPos;
    private int m_s32ReqState;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 4660)
            {
                StructDocument stDoc = (StructDocument) msg.obj;
                String[] arrayLabels = stDoc.getArrayLabels();
                if ("SetAlarmState".equals(arrayLabels[arrayLabels.length - 1]))
                {
                    XmlDevice.showXmlResultToastTips(stDoc.getDocument(), arrayLabels);
                    if (XmlDevice.parseReqIsSuccess(stDoc.getDocument(), arrayLabels))
                    {
                        m_listEditItem.get(m_s32ReqPos).setContent(m_arrayState[m_s32ReqState]);
                        m_adapterSimpleEdit.notifyDataSetChanged();
                    }
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_partition_status);
        setBackButton();
        setTitle(R.string.setting_partition_status);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayState = new String[]{getString(R.string.all_system_arm), getString(R.string.all_system_stay),
                getString(R.string.all_system_disarm)};
        m_listEditItem = new ArrayList<StructEditItem>();
        for (int i = 0; i < PARTITION_NUM; i++)
        {
            m_listEditItem.add(new StructEditItem(getString(R.string.setting_partition) + " " + (i + 1), "", 1));
        }
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterSimpleEdit);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                new AlertDialog.Builder(SettingPartitionStatusActivity.this)
                        .setTitle(m_listEditItem.get(position).getTitle())
                        .setItems(m_arrayState, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                reqSetState(position, which);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqSetState(int s32Pos, int s32State)
    {
        m_s32ReqPos = s32Pos;
        m_s32ReqState = s32State;
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmLabel.put("Area", XmlDevice.setS32Value(s32Pos + 1));
        hmLabel.put("State", XmlDevice.setS32Value(s32State));
        byte[] bReq = XmlDevice.setSimplePara("Pat", "SetAlarmState", hmLabel);
        NetManage.getSingleton().reqTap(bReq, 3850);
    }
}
