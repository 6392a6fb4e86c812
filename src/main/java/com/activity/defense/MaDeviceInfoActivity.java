/*
 * Asks a device for its information block through NetManage once, on creation, and shows the
 * returned values in a read-only list. onCreate reads the option and label arrays, builds a
 * request from the labels under the P2pDevInfo third label, sends it with code 41222 and starts
 * the loading animation. Replies reach m_handler as message 4660. Any such reply stops the
 * animation, but the list is rebuilt only when the last label matches and the reply parses as
 * successful. Each label found with a non-null value becomes a row, paired by index with its
 * option name.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

public class MaDeviceInfoActivity extends MaBaseActivity {

    /**
     * Display names, index-aligned with m_arrayLabel: row i shows m_arrayOption[i] beside the
     * value for m_arrayLabel[i].
     */
    private String[] m_arrayOption;
    /**
     * Tags requested from the device. They are also the keys looked up in the parsed reply map.
     */
    private String[] m_arrayLabel;
    private String m_strDevId;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * The same third label builds the request and picks its reply out of all documents that reach
     * the handler.
     */
    private String m_thirdLabelGet = "P2pDevInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_version_info);
        setBackButton();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image source is cleared so that only the background animation shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        // The background is read after setBackgroundResource, so the cast gets the animation
        // drawable that was just set.
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetP2PDevInfoOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetP2PDevInfoLabel);

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(MaDeviceInfoActivity.this, m_listStructXmlParam);
        m_adapterXmlParam.setContentEditMode(false);
        m_adapterXmlParam.setTextDisplayFull(true);
        listView.setAdapter(m_adapterXmlParam);

        // The handler is registered before the request is sent, so the reply has somewhere to go.
        NetManage.getSingleton().registerHandler(m_handler);

        byte[] cmdByte = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", m_thirdLabelGet, m_arrayLabel);
        NetManage.getSingleton().reqTap(cmdByte, 41222);
        changeState(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again each time the screen returns to the front, so replies that arrive
        // afterwards reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * State 1 shows and starts the loading animation. State 2 stops and hides it. Any other value
     * does nothing.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:// 加载
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:// 加载结束
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument document = (StructDocument) msg.obj;
                    Document doc = document.getDocument();
                    String[] arrayLabels = document.getArrayLabels();
                    // The last label of the reply path is compared with m_thirdLabelGet. A reply
                    // for P2pDevInfo goes on; a reply for any other third label is ignored.
                    String thirdLabel = arrayLabels[arrayLabels.length - 1];
                    // Runs for every 4660 reply, even one for another request, so the animation
                    // stops at the first reply of any kind.
                    changeState(2);

                    if (m_thirdLabelGet.equals(thirdLabel)) {
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                            // Old rows are cleared only after a matching, successful reply, so a
                            // failed reply leaves the list as it was.
                            m_listStructXmlParam.clear();

                            HashMap<String, String> map = XmlDevice.parseThird(doc);
                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                // Labels missing from the reply, or mapped to null, give no row.
                                // For example, with three labels and the second absent, the list
                                // has two rows, showing options 0 and 2.
                                if (map.containsKey(m_arrayLabel[i])) {
                                    if (map.get(m_arrayLabel[i]) == null) {
                                        continue;
                                    }
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setXmlVal(map.get(m_arrayLabel[i]));
                                    structXmlParam.setOptionName(m_arrayOption[i]);
                                    m_listStructXmlParam.add(structXmlParam);
                                }
                            }

                            m_adapterXmlParam.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
