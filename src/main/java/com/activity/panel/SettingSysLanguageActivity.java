/*
 * Lets the user pick the device's system language from a list and save it. onCreate sends
 * GetSysLanguage from offset 0; m_handler fills m_listLanguages from the reply and uses the
 * device's Select value as the selected row, which LanguageListViewAdapter marks. Tapping a row
 * only moves the selection, and Save sends SetSysLanguage with the selected row index as Pos.
 * changeState swaps the loading animation and the Save button around each request.
 */
package com.activity.panel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 语言设置
 */
public class SettingSysLanguageActivity extends MaBaseActivity {
    private String m_strDevId;
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private LanguageListViewAdapter m_adapterLanguageListView;
    private List<Language> m_listLanguages;
    /* Index of the selected language. */
    private int m_s32SelectLanguage;

    /**
     * Third labels of the get and set requests; m_handler tells replies apart by comparing the
     * reply's last label with these.
     */
    private final String THIRD_LABEL_GET = "GetSysLanguage";
    private final String THIRD_LABEL_SET = "SetSysLanguage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sys_language);
        setBackButton();
        setTitle(R.string.setting_sys_language);

        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        // The image is cleared and given the animation as its background so m_loadAnim can start
        // and stop it.
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        ListView lvLanguages = (ListView) findViewById(R.id.lv_settings);
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save callback.
                HashMap<String, String> mapPara = new HashMap<>();
                // Pos is the list row index, not the pos field of a Language.
                mapPara.put("Pos", XmlDevice.setS32Value(m_s32SelectLanguage));
                byte[] byBuf = XmlDevice.setSimplePara(m_strDevId, "Host", THIRD_LABEL_SET, mapPara);
                NetManage.getSingleton().reqTap(byBuf, 41222);
                // Save stays hidden until the reply arrives, so it cannot be pressed again
                // meanwhile.
                changeState(1);
            }
        });

        m_listLanguages = new ArrayList<>();
        m_adapterLanguageListView = new LanguageListViewAdapter();
        lvLanguages.setAdapter(m_adapterLanguageListView);
        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the local selection changes; nothing is sent until Save is pressed.
                m_s32SelectLanguage = position;
                m_adapterLanguageListView.notifyDataSetChanged();
            }
        });
        // Request the language list from the first entry.
        HashMap<String, String> map = new HashMap<>();
        map.put("Offset", XmlDevice.setS32Value(0));
        byte[] byBuf = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", THIRD_LABEL_GET, map, new String[]{"Total", "Offset", "Ln", "Select"});
        NetManage.getSingleton().reqTap(byBuf, 41222);
        // Save is hidden until the language list reply arrives.
        changeState(1);
    }

    @Override
    protected void onResume() {
        // Registration repeats on every resume as well as in onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument document = (StructDocument) msg.obj;
                    Document doc = document.getDocument();
                    String[] arrLabel = document.getArrayLabels();
                    String szLabel = arrLabel[arrLabel.length - 1];
                    if (THIRD_LABEL_GET.equals(szLabel)) {
                        // Loading ends on any reply for this label, even a failed one, so Save
                        // becomes usable again.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(doc, arrLabel)) {
                            HashMap<String, Object> hashMap = XmlDevice.parseLnListLabel(doc, arrLabel);
                            List<HashMap<String, String>> listLanguage = (List<HashMap<String, String>>) hashMap.get("Ln");
                            // A missing or empty Ln list keeps the current rows and selection.
                            if (listLanguage != null && listLanguage.size() > 0) {
                                // Select is used directly as the row index of the selected
                                // language.
                                m_s32SelectLanguage = XmlDevice.getS32Value((String) hashMap.get("Select"));
                                // Clearing first means a repeated reply replaces the rows instead
                                // of appending duplicates.
                                m_listLanguages.clear();
                                for (int i = 0; i < listLanguage.size(); i++) {
                                    Language language = new Language();
                                    HashMap<String, String> values = listLanguage.get(i);
                                    language.pos = XmlDevice.getS32Value(values.get("Pos"));
                                    language.language = XmlDevice.getStrValue(values.get("Language"));
                                    m_listLanguages.add(language);
                                }
                                m_adapterLanguageListView.notifyDataSetChanged();
                            }
                        }
                    } else if (THIRD_LABEL_SET.equals(szLabel)) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(doc, arrLabel);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * State 1 shows and starts the animation and hides Save; state 2 reverses this; other values
     * do nothing. INVISIBLE keeps Save's space in the layout.
     */
    private void changeState(int state) {
        switch (state) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * One row of the list: pos holds the Pos value the device sent for the entry, and language
     * holds the text shown.
     */
    class Language {
        int pos;
        String language;
    }

    public class LanguageListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listLanguages.size();
        }

        @Override
        public Language getItem(int position) {
            return m_listLanguages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is given and keeps its views in a
            // ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingSysLanguageActivity.this).inflate(R.layout.item_settings_sys_language, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Language language = getItem(position);
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setText(language.language);

            // The mark shows only on the row equal to the selection, and only while the selection
            // is below the row count; a Select of 3 with two rows marks none.
            if (m_s32SelectLanguage < getCount() && m_s32SelectLanguage == position) {
                viewHolder.iv_select.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_select.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView tv_name;
            private ImageView iv_select;
        }
    }

}
