/*
 * Shows a device's time settings as an editable list and writes changes back to it. onCreate
 * registers m_handler with the NetManage singleton, builds the list and the pickers, and sends the
 * GetTime read through reqData. The handler parses the reply into m_hmLabel, which is the state
 * shared by every editor: row results, the adapter callback and the pickers write into it, and the
 * save button sends it as SetTime. A SetTime reply shows a result toast and starts a fresh GetTime
 * read, so the list is rebuilt from the device after each save. changeState swaps the save button
 * for a loading animation while a request is pending.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseFragmentActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.DateTimePicker.date.DatePickerDialog;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;
import com.tech.custom.DateTimePicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Reads the device's time settings with a "GetTime" request and writes them back with "SetTime". A
 * TYPE_DATE row is edited through a date picker followed by a time picker.
 */
public class SettingTimeServerActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Device id from the "IT_DEV_ID" extra, passed into every request built here.
     */
    private String m_strDevId;
    private Button m_btnSave;

    /**
     * Rows shown by the list; the adapter holds this same list, so it is cleared and filled in
     * place and followed by notifyDataSetChanged.
     */
    private List<StructXmlParam> m_listXmlParam;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private DatePickerDialog m_datePickerDialog;
    private TimePickerDialog m_timePickerDialog;
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * The handler compares the last label of each reply with these two names to tell a save reply
     * from a read reply.
     */
    private String m_strThirdLabelSet = "SetTime";
    private String m_strThirdLabelGet = "GetTime";

    /**
     * Date prefix such as "yyyy.MM.dd." set by onDateSet and read by onTimeSet, so the date picker
     * has to run before the time picker.
     */
    private String m_strSelectDate;
    /**
     * Row of the TYPE_DATE item being edited, stored at click time because the picker callbacks do
     * not carry a position.
     */
    private int m_s32TimePosition;
    /**
     * Label-to-value map from the last successful GetTime reply; null until then, so saving and
     * picking do nothing before the first reply.
     */
    private HashMap<String, String> m_hmLabel;
    /**
     * Parallel to m_arrayLabel: entry i is the display name for label i, so both arrays must stay
     * the same length and order.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Two GMT choice lists; m_bIsNew picks which one the Type row uses.
     */
    private String[] m_arraySelectors;
    private String[] m_arraySelectors2;

    /**
     * True when the reply's "Mode" value parses to 1.
     */
    private boolean m_bIsNew;
    private AdapterXmlParam m_adapterXmlParam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        setBackButton();
        setTitle(R.string.setting_time);

        NetManage.getSingleton().registerHandler(m_handler);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so the background, which the cast requires to be an
        // AnimationDrawable, is what shows while loading.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);

        m_listXmlParam = new ArrayList<StructXmlParam>();
        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        listView.setAdapter(m_adapterXmlParam);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row type picks the editor: TYPE_TEXT is free text, TYPE_SELECTOR a choice
                // list, TYPE_DATE date and time. The row position is the request code, so
                // onActivityResult writes the result back to the same row.
                if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                    Intent it = new Intent(SettingTimeServerActivity.this, MaEditParaActivity.class);
                    it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    it.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    startActivityForResult(it, position);
                } else if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_SELECTOR) {
                    Intent it = new Intent(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
                    it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());

                    // Same choice as in displaySpecialItem, so the list opened here matches the
                    // names shown on the row.
                    String[] selectors = m_bIsNew ? m_arraySelectors2 : m_arraySelectors;
                    it.putExtra("STRING_LIST", selectors);
                    // Current selection is passed so the list opens with that entry marked.
                    it.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
                    startActivityForResult(it, position);
                } else if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_DATE) {
                    m_s32TimePosition = position;
                    m_datePickerDialog.setVibrate(false);
                    // Limits the year picker to 2000-2099 each time the picker opens.
                    m_datePickerDialog.setYearRange(2000, 2099);
                    m_datePickerDialog.setCloseOnSingleTapDay(false);
                    m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                }
            }
        });

        // Any type 0 change with a value is stored under that row's label and the list is rebuilt
        // with the value as the special flag, so switching that row on or off shows or hides the
        // Name and Type rows.
        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int type, int pos, String value) {
                if (type == 0 && value != null) {
                    m_hmLabel.put(m_listXmlParam.get(pos).getLabel(), value);
                    displaySpecialItem(XmlDevice.getBolValue(value));
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null before the first GetTime reply, so a tap on save then sends nothing.
                if (m_hmLabel != null) {
                    // The "Err" entry from the read reply is dropped so it is not sent back in the
                    // SetTime request.
                    if (m_hmLabel.containsKey("Err")) {
                        m_hmLabel.remove("Err");
                    }
                    byte[] cmd = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
                    NetManage.getSingleton().reqTap(cmd, 41222);
                    // The save button stays hidden until the reply arrives and changeState(0)
                    // runs.
                    changeState(1);
                }
            }
        });

        m_arraySelectors = getResources().getStringArray(R.array.TimeGMT);
        m_arraySelectors2 = getResources().getStringArray(R.array.TimeGMT2);

        // The reply comes later through m_handler, after the pickers below exist.
        reqData();

        // Both pickers start at the current date and time; later openings reuse these same dialog
        // instances.
        Calendar cal = Calendar.getInstance();
        m_datePickerDialog = DatePickerDialog.newInstance(this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                false);
        m_timePickerDialog = TimePickerDialog.newInstance(this,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                false, false);
    }

    @Override
    protected void onResume() {
        // Registered again on each resume in addition to onCreate.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private void reqData() {
        byte[] cmd = XmlDevice.setSimplePara(m_strDevId, "Host", m_strThirdLabelGet, R.array.GetTimeSettingLabel);
        NetManage.getSingleton().reqTap(cmd, 41222);
        changeState(1);
    }

    /**
     * Created while the activity is constructed on the main thread, so replies are handled on the
     * UI thread and may touch views.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument sDoc = (StructDocument) msg.obj;
                    Document document = sDoc.getDocument();
                    String[] labels = sDoc.getArrayLabels();

                    // The last label names the request the reply answers.
                    String StrThirdLabel = labels[labels.length - 1];// 获取Xml第三级节点名称

                    if (StrThirdLabel.equals(m_strThirdLabelGet)) {
                        // Loading ends even when the reply reports failure, so the save button
                        // returns either way.
                        changeState(0);
                        if (XmlDevice.parseReqIsSuccess(document, labels)) {
                            m_hmLabel = XmlDevice.parseThird(document);

                            // Mode is read before the rows are built because displaySpecialItem
                            // uses m_bIsNew to pick the Type choices.
                            if (m_hmLabel.containsKey("Mode")) {
                                if (m_hmLabel.get("Mode") != null) {
                                    String mode = m_hmLabel.get("Mode");
                                    m_bIsNew = (XmlDevice.getS32Value(mode) == 1) ? true : false;
                                }
                            }

                            // With "En" present the rows are filtered by displaySpecialItem;
                            // without it every label with a non-null value is shown, Mode
                            // included, and no choice list is attached.
                            if (m_hmLabel.containsKey("En") && m_hmLabel.get("En") != null) {
                                String strVal = m_hmLabel.get("En");
                                boolean bIsSpecial = XmlDevice.getBolValue(strVal);
                                displaySpecialItem(bIsSpecial);
                            } else {
                                m_listXmlParam.clear();
                                // Rows follow m_arrayLabel order; a label missing from the reply
                                // gets no row.
                                for (int i = 0; i < m_arrayLabel.length; i++) {
                                    if (m_hmLabel.containsKey(m_arrayLabel[i])) {
                                        if (m_hmLabel.get(m_arrayLabel[i]) != null) {
                                            StructXmlParam sx = new StructXmlParam();
                                            sx.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                                            sx.setOptionName(m_arrayOption[i]);
                                            sx.setLabel(m_arrayLabel[i]);
                                            m_listXmlParam.add(sx);
                                        }
                                    }
                                }
                                m_adapterXmlParam.notifyDataSetChanged();
                            }
                        }
                    } else if (StrThirdLabel.equals(m_strThirdLabelSet)) {
                        // The toast reports the SetTime outcome, then a GetTime read refreshes the
                        // rows.
                        XmlDevice.showXmlResultToastTips(document, labels);
                        reqData();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves both the row and m_hmLabel unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Both editors return their value as "PARA", and the request code is the row index.
            String value = data.getExtras().getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(value);

            // The map is updated too, since save sends m_hmLabel and not the rows.
            m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), value);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds rows from m_hmLabel in m_arrayLabel order: Mode is never shown, Name and Type only
     * when bIsSpecial is true, and Type gets the choice list. Example: labels En, Name, Type, Time
     * with the flag false give rows En and Time.
     */
    private void displaySpecialItem(boolean bIsSpecial) {
        m_listXmlParam.clear();
        for (int i = 0; i < m_arrayLabel.length; i++) {
            if (m_hmLabel.containsKey(m_arrayLabel[i])) {
                if (m_hmLabel.get(m_arrayLabel[i]) != null) {
                    if (m_arrayLabel[i].equals("Mode"))
                        continue;
                    StructXmlParam sx = new StructXmlParam();
                    if (!bIsSpecial) {
                        if (m_arrayLabel[i].equals("Name") || m_arrayLabel[i].equals("Type"))
                            continue;
                    }
                    sx.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
                    sx.setOptionName(m_arrayOption[i]);
                    sx.setLabel(m_arrayLabel[i]);
                    if (m_arrayLabel[i].equals("Type")) {
                        String[] selectors = m_bIsNew ? m_arraySelectors2 : m_arraySelectors;
                        sx.setSelectorNames(selectors);
                    }
                    m_listXmlParam.add(sx);
                }
            }
        }
        m_adapterXmlParam.notifyDataSetChanged();
    }

    /**
     * 0 ends the loading state and shows save, 1 starts it and hides save; other values change
     * nothing.
     */
    private void changeState(int type) {
        switch (type) {
            case 0:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;

            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Example: hour 9 and minute 5 append "09.05.00" to the chosen date prefix.
        String time = String.format(m_strSelectDate + "%02d.%02d.00", hourOfDay, minute);
        String strVal = m_listXmlParam.get(m_s32TimePosition).getXmlVal();
        // The part before the first "|" is kept and the rest is replaced, so "A|old" becomes "A|"
        // plus the new date and time.
        String[] vals = strVal.split("\\|");
        if (vals.length >= 1 && m_hmLabel != null) {
            String value = vals[0] + "|" + time;
            m_listXmlParam.get(m_s32TimePosition).setXmlVal(value);
            // Stored under "Time" whichever label the edited row has.
            m_hmLabel.put("Time", value);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // The picker month is zero-based, as Calendar.MONTH is, so 0 is written as "01".
        m_strSelectDate = String.format("%04d.%02d.%02d.", year, month + 1, day);
        m_timePickerDialog.setVibrate(false);
        m_timePickerDialog.setCloseOnSingleTapMinute(false);
        // The time picker opens only after a date is chosen, which sets m_strSelectDate first.
        m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }
}
