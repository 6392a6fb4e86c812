package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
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
 * Picks one option of an enum parameter, e.g. PARA "ENU,Off,On|On" lists Off and On; picking Off
 * returns "ENU,Off,On|Off" as PARA and PARA_SAVE.
 */
public class SimpleEnuActivity extends MaBaseActivity
{
    private String m_strHeader;
    private String[] m_arraySelectors;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_enu);
        setBackButton();

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("TITLE"));
        String strPara = intent.getStringExtra("PARA");
        m_arraySelectors = XmlDevice.getEnumResultArray(strPara);
        if (m_arraySelectors == null)
        {
            finish();
            return;
        }
        m_strHeader = strPara.split("\\|")[0];
        int s32SelectedPos = XmlDevice.getEnumSelectPos(strPara);

        List<StructEditItem> listEditItem = new ArrayList<StructEditItem>();
        for (int i = 0; i < m_arraySelectors.length; i++)
        {
            StructEditItem item = new StructEditItem(m_arraySelectors[i], "", 8);
            item.setSelected(i == s32SelectedPos);
            listEditItem.add(item);
        }

        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listEditItem));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String strResult = m_strHeader + "|" + m_arraySelectors[position];
                Intent itResult = new Intent();
                itResult.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
                itResult.putExtra("PARA", strResult);
                itResult.putExtra("PARA_SAVE", strResult);
                setResult(RESULT_OK, itResult);
                finish();
            }
        });
    }
}
