/*
 * Shows the switch endpoints of a sub-remote as a grid and opens task or rule screens for them.
 * onCreate takes the hub id and the endpoint list from the intent. Both buttons forward the hub id
 * together with the first endpoint's id, so the list must hold at least one entry when a button is
 * tapped.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.RspDevLstInfo;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;

import java.util.List;

public class MaSmartRemoteSubSwitchActivity extends MaBaseActivity {
    private DevAdapter m_devAdapter;
    /**
     * Endpoints passed in under SUB_DEVS; the grid shows one cell per entry.
     */
    private List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean> m_listSwitchDevs;
    private View.OnClickListener m_onClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_task:
                    Intent taskIntent =new Intent(MaSmartRemoteSubSwitchActivity.this,MaSmartRemoteSubSwitchTaskActivity.class);
                    taskIntent.putExtra("IT_DEV_ID",m_strDevId);
                    // Only the first endpoint's id is forwarded, whichever cells are shown.
                    taskIntent.putExtra("SUB_DEV_ID",m_listSwitchDevs.get(0).getId());
                    startActivity(taskIntent);
                    break;
                case R.id.btn_rule:
                    Intent ruleIntent =new Intent(MaSmartRemoteSubSwitchActivity.this,MaSmartRemoteSubSwitchRuleActivity.class);
                    ruleIntent.putExtra("IT_DEV_ID",m_strDevId);
                    ruleIntent.putExtra("SUB_DEV_ID",m_listSwitchDevs.get(0).getId());
                    startActivity(ruleIntent);
                    break;
            }
        }
    };
    private String m_strDevId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_smart_remote_sub_switch);
        setBackButton();
        setTitle("开关");

        GridView gv_dev =(GridView)findViewById(R.id.gv_dev);
        ButtonUtil.setButtonListener(this, R.id.btn_task, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_rule, m_onClickListener);

        Intent intent = getIntent();
        m_strDevId=intent.getStringExtra("IT_DEV_ID");
        // Unchecked cast of the serialized extra; the caller must put a List of EpBean under
        // SUB_DEVS.
        m_listSwitchDevs= (List<RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean>)intent.getSerializableExtra("SUB_DEVS");
        m_devAdapter =new DevAdapter();
        gv_dev.setAdapter(m_devAdapter);
    }

    /**
     * Every cell shows the same fixed label and default icon; the endpoint data itself is not
     * displayed.
     */
    class DevAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listSwitchDevs.size();
        }

        @Override
        public RspDevLstInfo.DataBean.RspDevLstBean.DevBean.EpBean getItem(int position) {
            return m_listSwitchDevs.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A fresh view is inflated on each call; convertView is not reused.
            View rootView =View.inflate(MaSmartRemoteSubSwitchActivity.this,R.layout.item_ma_remotel_sub_switch,null);
        TextView tv_name =(TextView)rootView.findViewById(R.id.tv_name);
        ImageView iv_icon =(ImageView)rootView.findViewById(R.id.iv_icon);
            tv_name.setText("开关");
            iv_icon.setImageResource(R.drawable.device_default_on);
            return rootView;
        }
    }

}
