/*
 * Shows a three-row menu of center settings and opens the screen for the tapped row. onCreate
 * builds the rows and the click listener, and the private startActivity helper passes on the
 * "IT_DEV_ID" extra read from the launching intent.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.sdspyalarmv2.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/*************************************************************************
 *  设置平台
 ************************************************************************/
public class SettingCenterActivity extends MaBaseActivity {

    private ListView m_lvList;//列表控件
    private AdapterSimpleEdit m_adapterSimpleEdit;//列表适配器
    private List<StructEditItem> m_listEditItem;//列表item
    private String m_strDevId;//设备id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_center);
        // Read once here and passed on unchanged by startActivity; it is null if the launching
        // intent did not set it.
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_lvList = (ListView) findViewById(R.id.lv_setting_system);
        m_listEditItem = new ArrayList<StructEditItem>();

        // Row order matters: the click switch maps positions 0, 1 and 2 to the phone, network and
        // relay screens, so adding or reordering rows means changing both places.
        m_listEditItem.add(new StructEditItem(getString(R.string.center_tel_platform),
                7));
        m_listEditItem.add(new StructEditItem(getString(R.string.center_net_platform),
                7));
        m_listEditItem.add(new StructEditItem(getString(R.string.center_net_relay_platform),
                7));
        m_adapterSimpleEdit = new AdapterSimpleEdit(SettingCenterActivity.this, m_listEditItem);
        m_lvList.setAdapter(m_adapterSimpleEdit);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://电话平台
                        startActivity(SettingCenterTelActivity.class);
                        break;
                    case 1://网络平台
                        startActivity(SettingCenterNetActivity.class);
                        break;
                    case 2://中心转发
                        startActivity(SettingCenterNetRelayActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Overloads Activity.startActivity with a Class argument; the call inside takes an Intent, so
     * it goes to the framework overload and does not recurse.
     */
    private void startActivity(Class<?> clz) {
        Intent intent = new Intent(SettingCenterActivity.this, clz);
        intent.putExtra("IT_DEV_ID", m_strDevId);
        startActivity(intent);
    }

}
