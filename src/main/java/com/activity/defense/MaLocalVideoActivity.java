package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;
import com.util.FileUtil;
import com.view.RealSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the recordings saved from the video screens (FileUtil.getLocalVideoPath()); a tap plays
 * the file in the player above the list.
 */
public class MaLocalVideoActivity extends MaBaseActivity
{
    private List<File> m_listFile;
    private RealSurface m_realSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_local_video);
        setBackButton();
        setTitle(R.string.setting_local_video);

        // Newest first
        m_listFile = new ArrayList<File>();
        File[] arrayFile = new File(FileUtil.getLocalVideoPath()).listFiles();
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

        m_realSurface = new RealSurface(this);
        FrameLayout flVideo = (FrameLayout) findViewById(R.id.fl_video);
        flVideo.addView(m_realSurface);

        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(new AdapterSimpleEdit(this, listEditItem));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                m_realSurface.stopPlayLocalFile();
                m_realSurface.startPlayLocalFile(m_listFile.get(position).getAbsolutePath());
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        m_realSurface.stopPlayLocalFile();
        m_realSurface.destroy();
        super.onDestroy();
    }
}
