/*
 * Reads version information from a device and shows it read-only. onCreate registers m_handler
 * with the NetManage singleton, sends a GetVersion request for the labels in
 * R.array.GetVersionLabel and starts the loading animation. When the matching reply arrives the
 * handler stops the animation and, on success, fills the list with a row for each of the "Ver" and
 * "HiFi" keys the reply contains. Nothing here edits or sends values back.
 */
package com.activity.panel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingVersionHiFiActivity extends MaBaseActivity {

    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    private List<StructXmlParam> m_list;
    private AdapterXmlParam m_adapterSetting;

    private String m_strDevId;
    /**
     * Compared with the last label of each reply so only the GetVersion answer is handled.
     */
    private String thirdLabelGet = "GetVersion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_version_info);
        setBackButton();

        // Registered here and again in onResume, so replies reach this handler.
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_list = new ArrayList<StructXmlParam>();
        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_list);
        // Rows show their full text, as version strings can be long.
        m_adapterSetting.setTextDisplayFull(true);
        listView.setAdapter(m_adapterSetting);

        byte[] cmd = XmlDevice.setSimplePara(m_strDevId, "Host", thirdLabelGet, R.array.GetVersionLabel);
        NetManage.getSingleton().reqTap(cmd, 41222);
        changeState(1);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument sDoc = (StructDocument) msg.obj;
                    Document document = sDoc.getDocument();
                    String[] labels = sDoc.getArrayLabels();
                    // The last label names the request the reply answers.
                    String thirdLabel = labels[labels.length - 1];// 获取Xml第三级节点名称

                    if (thirdLabelGet.equals(thirdLabel)) {
                        // Loading stops even if the reply reports failure.
                        changeState(0);

                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            HashMap<String, String> map = XmlDevice.parseThird(document);
                            // Cleared first so a repeated reply replaces the rows instead of
                            // adding duplicates.
                            m_list.clear();
                            // 报警服务芯片
                            if (map.containsKey("Ver")) {
                                StructXmlParam sx = new StructXmlParam();
                                sx.setXmlVal(map.get("Ver"));
                                sx.setOptionName(getString(R.string.setting_alarm_version));
                                m_list.add(sx);
                            }
                            // 音频芯片
                            if (map.containsKey("HiFi")) {
                                StructXmlParam sx = new StructXmlParam();
                                sx.setXmlVal(map.get("HiFi"));
                                sx.setOptionName(getString(R.string.setting_hifi_version));
                                m_list.add(sx);
                            }
                            m_adapterSetting.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here.
            return false;
        }
    });

    /**
     * 0 hides and stops the loading animation, 1 shows and starts it; other values change nothing.
     */
    private void changeState(int type) {
        switch (type) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;

            case 1:
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }
}
