/*
 * Reads a device's channel work mode as an enumerated value and lists its options with the current
 * one marked. onCreate sends GetChMode through NetManage.reqTap and starts the loading animation.
 * Replies arrive as message 4660 holding a StructDocument, whose last label tells GET and SET
 * replies apart. processGetChMode turns the enum into option labels, a selected index and a
 * prefix. Tapping an unselected row asks for confirmation; reqChangeChMode then marks that row and
 * sends SetChMode. The SET reply only produces a toast.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 通道工作模式
 * 
 */
public class SettingChModeActivity extends MaBaseActivity {
	private ListView m_lvSimpleList;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private List<StructEditItem> m_listEditItem;
	private String m_strDevId;
    /**
     * The iv_more image view is reused as a spinner: its image is cleared and its background
     * becomes the loading animation.
     */
    private ImageView m_ivLoading;
    /** 加载动画 */
    private AnimationDrawable m_loadAnim;
    private final String GET_NAME = "GetChMode";
    private final String SET_NAME = "SetChMode";

    /** 选择项 */
    private String[] m_arraySelectors;
    /** 选中项位置 */
    private int m_s32SelectedPos;
    /** 点击项位置 */
    private int m_s32ClickPos;
    /** 枚举参数结果附加字符 */
    private String m_strEnumXmlPre;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_channel_mode);
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);

        Intent it = getIntent();
        m_strDevId = it.getStringExtra("IT_DEV_ID");

        m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		// The cast works because the loading_anim background resource inflates to an
		// AnimationDrawable.
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_listEditItem = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listEditItem);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);
        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only a tap on an option other than the selected one opens the dialog. The tapped
                // index is kept for reqChangeChMode.
                if (position < m_arraySelectors.length
                        && position != m_s32SelectedPos) {
                    m_s32ClickPos = position;
                    showUserDialog();
                }
            }
        });
        
        // Asks only for the Mode field. The reply comes back through m_handler as message 4660.
        byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId,
                "Client", GET_NAME,
                new String[] { "Mode" });
        NetManage.getSingleton().reqTap(data,
                41222);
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
            case 4660: {
                // Every 4660 reply stops the animation, including replies whose label matches
                // neither GET_NAME nor SET_NAME.
                changeState(2);
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] keys = stDocument.getArrayLabels();
                // The last label of the reply's path decides whether it answers the GET or the SET
                // request.
                String strLastLabel = keys[keys.length - 1];
                if (GET_NAME.equals(strLastLabel)) {
                    processGetChMode(document);
                }else if (SET_NAME.equals(strLastLabel)) {
                    XmlDevice.showXmlResultToastTips(document, keys);
                }
            }
                break;
            default:
                break;
            }
            return false;
        }
    });
    
    private void processGetChMode(Document document) {
		// Replies without a Mode key, or with a null value, leave the list unchanged.
		HashMap<String, String> result = XmlDevice.parseThird(document);
		if (result.containsKey("Mode")) {
			if (result.get("Mode") != null) {
				String strEnumItem = result.get("Mode");
				m_arraySelectors = XmlDevice.getEnumResultArray(strEnumItem);
				m_s32SelectedPos = XmlDevice.getEnumSelectPos(strEnumItem);
				m_strEnumXmlPre = XmlDevice.getXmlStrPrefix(strEnumItem);
				// The list is rebuilt from scratch, so a repeated GET reply does not duplicate
				// rows.
				m_listEditItem.clear();
				if (null != m_arraySelectors) {
				    StructEditItem struct;
					for (int i = 0; i < m_arraySelectors.length; i++) {
						struct = new StructEditItem(m_arraySelectors[i],
			                    "", 8);
						m_listEditItem.add(struct);
					}
				}
				// An out-of-range selected index, such as -1, leaves no row marked.
				if (null != m_arraySelectors && m_s32SelectedPos >= 0 && m_s32SelectedPos < m_arraySelectors.length) {
				    m_listEditItem.get(m_s32SelectedPos).setSelected(true);
				}
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		}
	}
    
    /** 用户确认弹窗 */
    public void showUserDialog() {
        // Only the positive button sends the change; cancel keeps the old selection.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.all_tips);
        ab.setMessage(getString(R.string.setting_tips_reboot_after_set));
        ab.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        reqChangeChMode();
                    }
                });
        ab.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        ab.create().show();
    }
    
    private void reqChangeChMode() {
        // The old mark is cleared only if its index is valid. The list shows the new mode before
        // the SET reply, which only produces a toast.
        if (m_s32SelectedPos >= 0 && m_s32SelectedPos < m_listEditItem.size()) {
            m_listEditItem.get(m_s32SelectedPos).setSelected(false);
        }
        m_s32SelectedPos = m_s32ClickPos;
        m_listEditItem.get(m_s32SelectedPos).setSelected(true);
        m_simpleTextAdapter.notifyDataSetChanged();
        
        HashMap<String, String> para = new HashMap<String, String>();
        // The value is the enum prefix, a bar and the chosen label: a prefix "P" and label "B"
        // give "P|B".
        para.put(
                "Mode",
                new StringBuilder().append(m_strEnumXmlPre).append("|")
                    .append(m_arraySelectors[m_s32ClickPos]).toString());
        byte[] data = XmlDevice
                .setSimplePara(m_strDevId, "Client",
                        SET_NAME, para);
        NetManage.getSingleton().reqTap(data,
                41222);
        changeState(1);
    }
    
	/** 改变动画状态 */
	private void changeState(int state) {
		// 1 shows the spinner and starts it; 2 stops it and hides it with INVISIBLE, so it keeps
		// its layout space.
		switch (state) {
		case 1: {
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
		}
			break;
		case 2: {
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
		}
			break;
		default:
			break;
		}
	}
}
