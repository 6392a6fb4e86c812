package com.activity.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.MaApplication;
import com.activity.defense.MaBaseVideoActivity;
import com.quarevex.MaBaseFragment;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ToastUtil;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 场景 tab of a JSON recorder (hosted by a MaBaseVideoActivity): the device's scenes from JSON
 * Cmd 1300 (L of B number, N name, K kind 0 timer / 1 linkage / 2 manual, E enabled). A switch
 * enables a timer or linkage scene and the open/close buttons run a manual one (Cmd 1350); a tap
 * edits the scene in its screen, a long press deletes it (Cmd 1340), the add button creates one.
 */
public class MaSceneFragment extends MaBaseFragment
{
    /** Edit screens by scene kind */
    private static final Class<?>[] SCENE_CLASS = {SceneTimerActivity.class, SceneRelateActivity.class,
            SceneManualActivity.class};

    private MaBaseVideoActivity m_videoActivity;
    private List<StructImageTextSwitch> m_listScene;
    /** Scene numbers (B) of the rows */
    private List<Integer> m_listSceneNum;
    private AdapterScene m_adapterScene;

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
                int s32Cmd = json.getInt("Cmd");
                int s32Ack = json.getInt("Ack");
                if (s32Cmd == 1300 && s32Ack == 0)
                {
                    m_listScene.clear();
                    m_listSceneNum.clear();
                    JSONArray array = json.getJSONArray("L");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject scene = array.getJSONObject(i);
                        m_listScene.add(new StructImageTextSwitch(scene.getString("N"), 0, scene.getInt("K"),
                                scene.optInt("E") == 1));
                        m_listSceneNum.add(scene.getInt("B"));
                    }
                    m_adapterScene.notifyDataSetChanged();
                }
                else if (s32Cmd == 1340 || s32Cmd == 1350)
                {
                    ToastUtil.showTips(s32Ack == 0 ? getString(R.string.all_ctrl_success) : DeviceUtil.getCmdResultJson(s32Ack));
                    reqScene(1300, "JSON_SCENE_LIST", -1, -1);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ma_scene, container, false);
        m_videoActivity = (MaBaseVideoActivity) getActivity();

        m_listScene = new ArrayList<StructImageTextSwitch>();
        m_listSceneNum = new ArrayList<Integer>();
        m_adapterScene = new AdapterScene(m_videoActivity, m_listScene);
        m_adapterScene.setTextColor(getResources().getColor(R.color.black));
        m_adapterScene.setOnItemSwitchListener(new AdapterScene.OnItemSwitchListener()
        {
            @Override
            public void onCheckedChanged(int position, boolean isChecked)
            {
                reqScene(1350, "JSON_SCENE_CTRL", m_listSceneNum.get(position), isChecked ? 1 : 0);
            }
        });
        ListView lvScene = (ListView) view.findViewById(R.id.lv_scene);
        lvScene.setAdapter(m_adapterScene);
        lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intent = new Intent(m_videoActivity, SCENE_CLASS[m_listScene.get(position).getType()]);
                intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                intent.putExtra("IT_CTRL", "IT_EDIT");
                intent.putExtra("IT_ID", (int) m_listSceneNum.get(position));
                startActivityForResult(intent, 0);
            }
        });
        lvScene.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id)
            {
                new AlertDialog.Builder(m_videoActivity)
                        .setTitle(R.string.all_tips)
                        .setMessage(R.string.all_del)
                        .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                reqScene(1340, "JSON_SCENE_DEL", m_listSceneNum.get(position), -1);
                            }
                        })
                        .setNegativeButton(R.string.all_cancel, null)
                        .show();
                return true;
            }
        });

        Button btnAdd = (Button) view.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAddDialog();
            }
        });

        NetManage.getSingleton().setDeviceId(m_videoActivity.getDevId());
        NetManage.getSingleton().registerHandler(m_handler);
        reqScene(1300, "JSON_SCENE_LIST", -1, -1);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK)
        {
            reqScene(1300, "JSON_SCENE_LIST", -1, -1);
        }
    }

    /** Picks the kind of the new scene, then opens its screen */
    private void showAddDialog()
    {
        String[] arrayKind = {getString(R.string.scene_timer), getString(R.string.scene_relate),
                getString(R.string.scene_manual)};
        new AlertDialog.Builder(m_videoActivity)
                .setItems(arrayKind, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(m_videoActivity, SCENE_CLASS[which]);
                        intent.putExtra("IT_DEV_ID", m_videoActivity.getDevId());
                        intent.putExtra("IT_CTRL", "IT_ADD");
                        startActivityForResult(intent, 0);
                    }
                })
                .show();
    }

    /** JSON scene request; B and E are sent only when not negative */
    private void reqScene(int s32Cmd, String strDef, int s32Num, int s32Enable)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("Cmd", s32Cmd);
            json.put("Id", m_videoActivity.getDevId());
            json.put("User", MaApplication.getAccount());
            json.put("Def", strDef);
            if (s32Num >= 0)
            {
                json.put("B", s32Num);
            }
            if (s32Enable >= 0)
            {
                json.put("E", s32Enable);
            }
            NetManage.getSingleton().reqDeviceJson(json.toString().getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
