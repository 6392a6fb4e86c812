package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.bean.AndroidHostVideoInfo;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频通道设置 of an Android host: its channels from JSON Cmd 81, a row opens
 * SettingAndroidHostVideoChannelIpcActivity, and a change reloads the list.
 */
public class MaAndroidHostVideoSettingActivity extends MaBaseActivity
{
    private String m_strDevId;
    private List<AndroidHostVideoInfo> m_listVideo;
    private List<StructEditItem> m_listEditItem;
    private AdapterSimpleEdit m_adapterSimpleEdit;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what != 41226)
            {
                return false;
            }
            try
            {
                JSONObject json = new JSONObject((String) msg.obj);
                if (json.getInt("Cmd") == 81 && json.getInt("Ack") == 0)
                {
                    m_listVideo.clear();
                    m_listEditItem.clear();
                    JSONArray array = json.getJSONArray("Array");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject object = array.getJSONObject(i);
                        AndroidHostVideoInfo info = new AndroidHostVideoInfo();
                        info.setCh(object.getInt("Ch"));
                        info.setIp(object.getString("Ip"));
                        info.setName(object.getString("Name"));
                        info.setPath(object.getString("Path"));
                        info.setPwd(object.getString("Pwd"));
                        info.setUrl(object.getString("Url"));
                        info.setUser(object.getString("User"));
                        m_listVideo.add(info);
                        m_listEditItem.add(new StructEditItem(getString(R.string.setting_video_channel) + " "
                                + (info.getCh() + 1), info.getName(), 1));
                    }
                    m_adapterSimpleEdit.notifyDataSetChanged();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host_video_setting);
        setBackButton();
        setTitle(R.string.setting_video_channel);
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listVideo = new ArrayList<AndroidHostVideoInfo>();
        m_listEditItem = new ArrayList<StructEditItem>();
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
        ListView lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setAdapter(m_adapterSimpleEdit);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(MaAndroidHostVideoSettingActivity.this,
                        SettingAndroidHostVideoChannelIpcActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                intent.putExtra("IT_DATA_KEY", m_listVideo.get(position));
                startActivityForResult(intent, position);
            }
        });
        reqVideoList();
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            reqVideoList();
        }
    }

    private void reqVideoList()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("Cmd", 81);
            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().reqDeviceJson(json.toString().getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
