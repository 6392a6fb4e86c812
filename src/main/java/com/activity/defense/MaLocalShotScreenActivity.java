package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the screenshots saved from the video screens (FileUtil.getPicPath()); a tap opens the
 * picture in MaViewBigImageActivity.
 */
public class MaLocalShotScreenActivity extends MaBaseActivity
{
    private List<File> m_listFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_local_shot_screen);
        setBackButton();
        setTitle(R.string.setting_local_shot_screen);

        // Newest first
        m_listFile = new ArrayList<File>();
        File[] arrayFile = new File(FileUtil.getPicPath()).listFiles();
        if (arrayFile != null)
        {
            Arrays.sort(arrayFile);
            for (int i = arrayFile.length - 1; i >= 0; i--)
            {
                if (arrayFile[i].isFile())
                {
                    m_listFile.add(arrayFile[i]);
                }
            }
        }
        List<StructEditItem> listEditItem = new ArrayList<StructEditItem>();
        for (File file : m_listFile)
        {
            listEditItem.add(new StructEditItem(file.getName(), 7));
        }

        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listEditItem));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MaLocalShotScreenActivity.this, MaViewBigImageActivity.class);
                intent.putExtra("IT_DATA_KEY", m_listFile.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
