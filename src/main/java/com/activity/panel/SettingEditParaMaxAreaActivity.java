package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.defense.MaBaseActivity;
import com.sdspyalarmv2.R;
import com.tech.xml.XmlDevice;

/**
 * Edits a wireless device of a max panel: its code (PARA) and the four partitions it belongs to
 * (AREA, one '0'/'1' per partition, e.g. "1100"). Save returns PARA and "Area" ("STR,4|1100").
 */
public class SettingEditParaMaxAreaActivity extends MaBaseActivity
{
    private EditText m_etPara;
    private CheckBox[] m_arrayCbArea;
    private String m_strHeader = "STR,32";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_para_max_area);
        setBackButton();

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("TITLE"));
        String strPara = intent.getStringExtra("PARA");
        if (strPara != null && strPara.contains("|"))
        {
            m_strHeader = strPara.substring(0, strPara.indexOf('|'));
        }
        m_etPara = (EditText) findViewById(R.id.edt_content);
        m_etPara.setText(XmlDevice.getStrValue(strPara));

        String strArea = intent.getStringExtra("AREA");
        m_arrayCbArea = new CheckBox[]{(CheckBox) findViewById(R.id.cb_area1), (CheckBox) findViewById(R.id.cb_area2),
                (CheckBox) findViewById(R.id.cb_area3), (CheckBox) findViewById(R.id.cb_area4)};
        for (int i = 0; i < m_arrayCbArea.length; i++)
        {
            m_arrayCbArea[i].setChecked(strArea != null && strArea.length() > i && strArea.charAt(i) == '1');
        }

        Button btnSave = (Button) findViewById(R.id.btn_right);
        btnSave.setText(R.string.all_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StringBuilder sbArea = new StringBuilder();
                for (CheckBox cbArea : m_arrayCbArea)
                {
                    sbArea.append(cbArea.isChecked() ? '1' : '0');
                }
                Intent itResult = new Intent();
                itResult.putExtra("PARA", m_strHeader + "|" + m_etPara.getText().toString().trim());
                itResult.putExtra("Area", XmlDevice.setStrValue(sbArea.toString()));
                setResult(RESULT_OK, itResult);
                finish();
            }
        });
    }
}
