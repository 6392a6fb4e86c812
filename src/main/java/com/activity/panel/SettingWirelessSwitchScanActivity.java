/*
 * Shows the wireless switches the panel knows, each as a numbered row with its MAC, and lets the
 * user start a scan for new ones. onCreate requests the SwList list from offset 0. Each list reply
 * appends rows and, while more data remains, requests the next offset; the last page fills in the
 * MACs and enables the add button. Tapping add sends a scan with a wait dialog. A successful
 * SwScan reply clears everything and restarts the list from offset 0; a failed one shows a
 * not-found tip.
 */
package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 开关配置扫描
 */
public class SettingWirelessSwitchScanActivity extends MaBaseActivity{
    private String m_strDevId;
    private LoadingDialog m_dialogWait;
    private ImageView m_ivAdd;
    private AdapterSimpleEdit m_adapterSimpleEdit;                        // 适配器
    private List<StructEditItem> m_listStructEditItem;                     // 设置项列表
    /**
     * Stays false until the first listing completes or fails, so a scan cannot start before a
     * listing attempt has ended.
     */
    private boolean  m_bIsAdd;          //是否可再次添加
    /**
     * Set when a full listing has finished, so the next list reply starts a fresh list instead of
     * appending to the old one.
     */
    private boolean m_bIsRecvFinished;              //是否收到所有的开关信息了
    private StructSettingWireless m_stSettingWireless;

    /**
     * Third-level labels matched against the last label of each reply to tell list replies from
     * scan replies.
     */
    private final static String GET_NAME = "SwList";
    private final static String SCAN_NAME = "SwScan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.wireless_scan_switch);
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");            // 设备ID
        m_ivAdd = (ImageView) findViewById(R.id.iv_more);
        m_ivAdd.setImageDrawable(getResources().getDrawable(R.drawable.all_add));

        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructEditItem = new ArrayList<>();
        m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listStructEditItem);
        lvSetting.setAdapter(m_adapterSimpleEdit);

        m_ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bIsAdd) {
                    byte[] send = XmlDevice.scanWirelessSwitch(m_strDevId);
                    NetManage.getSingleton().reqTap(send, 41222);
                    // The wait dialog stays up through the scan and the relisting that follows; it
                    // is dismissed only when the listing ends or fails.
                    m_dialogWait.setText(getString(R.string.all_please_wait));
                    m_dialogWait.show();
                }
            }
        });
        m_stSettingWireless = new StructSettingWireless();
        m_dialogWait = new LoadingDialog(this);
        // First page of the switch list; later pages are requested from m_handler using the offset
        // each reply returns.
        byte[] send = XmlDevice.getList(m_strDevId, 0, GET_NAME);
        NetManage.getSingleton().reqTap(send, 41222);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * 更改标题栏状态
     */
    private void changeState(int nState) {
        // 0 shows the add icon, 1 hides it, and other values change nothing.
        switch (nState) {
            case 0:
                m_ivAdd.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_ivAdd.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660: {            // 收到XML回复
                    // Any XML reply shows the add icon, whichever command it answers.
                    changeState(0);
                    StructDocument struDocument = (StructDocument) msg.obj;
                    Document doc = struDocument.getDocument();
                    String[] arrLabel = struDocument.getArrayLabels();
                    String thirdLabelKey = arrLabel[arrLabel.length - 1];
                    if (thirdLabelKey.equals(GET_NAME)) {               //根据收到的消息正确解析
                        StructSettingWireless stWireless = XmlDevice.parseWireless(doc, GET_NAME, true);
                        // Stops on a parse failure, a panel error, or a continuing page whose
                        // offset is behind the rows already held. For example, with 8 rows and a
                        // reply at offset 5 that page is dropped. In every case the dialog closes
                        // and scanning is enabled again.
                        if (stWireless == null || stWireless.getErrNo() != 0 || (stWireless.isReqContinue() && m_listStructEditItem.size() > stWireless.getOffset())) {
                            if (stWireless != null && stWireless.getErrNo() != 0) {
                                ToastUtil.showTips(R.string.wireless_not_found);
                            }
                            if (m_dialogWait != null && m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            m_bIsAdd = true;
                            break;
                        }
                        if (m_bIsRecvFinished) {                //已经收到所有的消息之后重新获取要清空已经存在的开关信息集合和适配器关联的对象，使成为统一对象
                            m_bIsRecvFinished = false;
                            m_listStructEditItem.clear();
                            m_stSettingWireless.getWifiSwitchList().clear();
                            m_adapterSimpleEdit.notifyDataSetChanged();
                        }

                        for (int i = 0; i < stWireless.getWifiSwitchList().size(); i++) {               //为每个开关添加列表项
                            // Numbers rows from the count of switches held before this page, since
                            // the page is added to m_stSettingWireless only after this loop.
                            StructEditItem structEditItem = new StructEditItem(getString(R.string.wireless_switch) + " " + (m_stSettingWireless.getWifiSwitchList().size() + 1 + i), "", 10);
                            m_listStructEditItem.add(structEditItem);

                        }
                        m_adapterSimpleEdit.notifyDataSetChanged();
                        m_stSettingWireless.getWifiSwitchList().addAll(stWireless.getWifiSwitchList());
                        m_stSettingWireless.setIsReqContinue(stWireless.isReqContinue());
                        m_stSettingWireless.setOffset(stWireless.getOffset());
                        m_stSettingWireless.setTotal(stWireless.getTotal());
                        // More switches remain, so the next page is requested at the offset the
                        // panel returned; the MACs are filled in only after the last page.
                        if (stWireless.isReqContinue()) {               //仍有信息需要获取
                            byte[] send = XmlDevice.getList(m_strDevId, stWireless.getOffset(), GET_NAME);
                            NetManage.getSingleton().reqTap(send, 41222);
                        } else {
                            // Relies on rows and stored switches being appended in the same order,
                            // so index i in both refers to the same switch.
                            for (int i = 0; i < m_listStructEditItem.size(); i++) {         //列表中填写开关的MAC地址
                                m_listStructEditItem.get(i).setContent(m_stSettingWireless.getWifiSwitchList().get(i).getMac());
                            }
                            m_adapterSimpleEdit.notifyDataSetChanged();
                            m_bIsAdd = true;
                            m_bIsRecvFinished = true;
                            if (m_dialogWait != null && m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                        }
                    } else if (thirdLabelKey.equals(SCAN_NAME)) {
                        boolean bIsSucc = XmlDevice.parseReqIsSuccess(doc, arrLabel);
                        if (bIsSucc) {
                            // A successful scan triggers a full relisting from offset 0. The old
                            // rows are cleared so numbering restarts at 1, and the wait dialog
                            // stays until the listing ends.
                            byte[] send = XmlDevice.getList(m_strDevId, 0, GET_NAME);
                            NetManage.getSingleton().reqTap(send, 41222);
                            m_stSettingWireless.getWifiSwitchList().clear();
                            m_listStructEditItem.clear();
                            m_adapterSimpleEdit.notifyDataSetChanged();
                        } else {
                            if (m_dialogWait != null && m_dialogWait.isShowing()) {
                                m_dialogWait.dismiss();
                            }
                            ToastUtil.showTips(R.string.wireless_not_found);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity is destroyed keeps its window from outliving
        // the activity.
        if (m_dialogWait != null) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }
}
