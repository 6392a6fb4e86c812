package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a bit parameter as one switch per bit, e.g. PARA "BIT,8|00000101" with PRE_NAME "Remote"
 * shows "Remote 1" and "Remote 3" on (bit 0 is the last digit). Save returns the new bits as PARA.
 */
public class SimpleBitSettingActivity extends MaBaseActivity
{
    private List<StructEditItem> m_listEditItem;
    private int m_s32BitLength;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_bit_setting);
        setBackButton();

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("TITLE"));
        m_s32BitLength = intent.getIntExtra("BIT_LENGTH", 8);
        String strPreName = intent.getStringExtra("PRE_NAME");
        String strBits = XmlDevice.getStrValue(intent.getStringExtra("PARA"));
        int s32Value = 0;
        try
        {
            s32Value = Integer.parseInt(strBits, 2);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        m_listEditItem = new ArrayList<StructEditItem>();
        for (int i = 0; i < m_s32BitLength; i++)
        {
            StructEditItem item = new StructEditItem(strPreName + " " + (i + 1), 2);
            item.setEnable((s32Value & (1 << i)) != 0);
            m_listEditItem.add(item);
        }
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, m_listEditItem));

        Button btnSave = (Button) findViewById(R.id.btn_right);
        btnSave.setText(R.string.all_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Highest bit first, padded to BIT_LENGTH digits
                StringBuilder sbBits = new StringBuilder();
                for (int i = m_s32BitLength - 1; i >= 0; i--)
                {
                    sbBits.append(m_listEditItem.get(i).isEnable() ? '1' : '0');
                }
                String strPara = "BIT," + m_s32BitLength + "|" + sbBits;
                Intent itResult = new Intent();
                itResult.putExtra("PARA", strPara);
                itResult.putExtra("PARA_SAVE", strPara);
                setResult(RESULT_OK, itResult);
                finish();
            }
        });
    }
}
