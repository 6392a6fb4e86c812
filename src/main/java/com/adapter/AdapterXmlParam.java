package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List of device parameters in their xml value form ("BOL|T", "S32,0,10|5", "TYP,0|2" ...).
 * A row without a type gets one from its value: selector names give a selector, BOL a switch,
 * BIT a bit setting, ENU an enum, DTA a date, anything else a text row. The type is written back,
 * so the screens' row clicks see it.
 * Callbacks: 0 a row's switch changed (position, "BOL|T" / "BOL|F", which the slip row takes;
 * switch rows "T" / "F", the row itself is not changed), 2 a row's add button
 * (position, content), 4 a row's select button (position, xml value).
 */
public class AdapterXmlParam extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_inflater;
    private List<StructXmlParam> m_listXmlParam;
    private CallBackListener m_callBackListener;
    private boolean m_bIsNumberPage;        // numeric values shown with scale and unit
    private boolean m_bIsContentEditMode = true;
    private boolean m_bIsTextDisplayFull;

    public AdapterXmlParam(Context context, List<StructXmlParam> list) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        // The caller's list is kept, so its later changes show after notifyDataSetChanged
        m_listXmlParam = list != null ? list : new ArrayList<StructXmlParam>();
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        m_callBackListener = callBackListener;
    }

    public void setIsNumberPage(boolean bIsNumberPage) {
        m_bIsNumberPage = bIsNumberPage;
    }

    /**
     * false: rows only show their values (no arrows, switches locked)
     */
    public void setContentEditMode(boolean bIsEdit) {
        m_bIsContentEditMode = bIsEdit;
    }

    /**
     * true: long values wrap instead of being cut
     */
    public void setTextDisplayFull(boolean bIsFull) {
        m_bIsTextDisplayFull = bIsFull;
    }

    @Override
    public int getCount() {
        return m_listXmlParam.size();
    }

    @Override
    public StructXmlParam getItem(int position) {
        return m_listXmlParam.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = m_inflater.inflate(R.layout.item_adapter_xml_param, parent, false);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
        TextView tvContent2 = (TextView) view.findViewById(R.id.tv_content2);
        ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
        Button btnAdd = (Button) view.findViewById(R.id.btn_add);
        final SlipButton sbtnSwitch = (SlipButton) view.findViewById(R.id.sbtn_switch);

        final StructXmlParam param = m_listXmlParam.get(position);
        int s32Type = getRowType(param);

        tvTitle.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
        tvTitle2.setVisibility(View.GONE);
        tvContent2.setVisibility(View.GONE);
        ivNext.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        sbtnSwitch.setVisibility(View.GONE);
        sbtnSwitch.setOnChangedListener(null);
        tvContent.setSingleLine(!m_bIsTextDisplayFull);
        if (!m_bIsTextDisplayFull) {
            tvContent.setEllipsize(TextUtils.TruncateAt.END);
        }
        view.setVisibility(param.isVisible() ? View.VISIBLE : View.GONE);

        tvTitle.setText(param.getOptionName() != null ? param.getOptionName() : param.getTitle());
        switch (s32Type) {
            case StructXmlParam.TYPE_SLIP_BUTTON:
            case StructXmlParam.TYPE_SWITCH:
            case StructXmlParam.TYPE_SMART_SWITCH:
                tvContent.setVisibility(View.GONE);
                sbtnSwitch.setVisibility(View.VISIBLE);
                sbtnSwitch.setEnabled(m_bIsContentEditMode && param.isEdit());
                final boolean bIsSlip = s32Type == StructXmlParam.TYPE_SLIP_BUTTON;
                // Switch rows keep their state in the status value ("TYP,..|1" is on), slip rows
                // in the xml value ("BOL|T")
                sbtnSwitch.setSelect(bIsSlip ? XmlDevice.getBolValue(param.getXmlVal())
                        : XmlDevice.getS32Value(param.getSwitchStatusXmlVal()) == 1);
                sbtnSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                    @Override
                    public void OnChanged(View v, boolean checkState) {
                        // A slip row takes the new value, so a redraw shows it; a switch row
                        // keeps its status until the device confirms the new one
                        String strVal = checkState ? "T" : "F";
                        if (bIsSlip) {
                            param.setXmlVal("BOL|" + strVal);
                        }
                        callBack(0, position, bIsSlip ? "BOL|" + strVal : strVal);
                    }
                });
                break;
            case StructXmlParam.TYPE_EMPTY:
                tvTitle.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
                break;
            case StructXmlParam.TYPE_HEAD_TIPS:
            case StructXmlParam.TYPE_TEXT_ONLY:
                tvContent.setVisibility(View.GONE);
                break;
            case StructXmlParam.TYPE_PAIR_TEXT:
                tvContent.setText(getShowText(param.getContent()));
                tvTitle2.setVisibility(View.VISIBLE);
                tvContent2.setVisibility(View.VISIBLE);
                tvTitle2.setText(param.getTitle2());
                tvContent2.setText(getShowText(param.getContent2()));
                ivNext.setVisibility(m_bIsContentEditMode ? View.VISIBLE : View.GONE);
                break;
            case StructXmlParam.TYPE_VIDEO_CH:
            case StructXmlParam.TYPE_WIFI_LIST:
                showMapRow(param.getMapLabel(), tvTitle, tvContent);
                ivNext.setVisibility(m_bIsContentEditMode ? View.VISIBLE : View.GONE);
                break;
            case StructXmlParam.TYPE_STR_WITH_ADD:
                tvContent.setText(param.getContent());
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack(2, position, param.getContent());
                    }
                });
                break;
            case StructXmlParam.TYPE_EDIT_AND_SELECTOR:
                tvContent.setText(getShowValue(param));
                btnAdd.setVisibility(m_bIsContentEditMode ? View.VISIBLE : View.GONE);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callBack(4, position, param.getXmlVal());
                    }
                });
                break;
            case StructXmlParam.TYPE_TEXT_RO:
                tvContent.setText(getShowValue(param));
                break;
            default:
                tvContent.setText(getShowValue(param));
                ivNext.setVisibility(m_bIsContentEditMode && param.isEdit() ? View.VISIBLE : View.GONE);
                break;
        }
        return view;
    }

    private void callBack(int s32Type, int s32Position, String strValue) {
        if (m_callBackListener != null) {
            m_callBackListener.onVideoCallBack(s32Type, s32Position, strValue);
        }
    }

    /**
     * The row's type, taken from its value when none was set
     */
    private int getRowType(StructXmlParam param) {
        if (param.getType() > 0) {
            return param.getType();
        }
        int s32Type = StructXmlParam.TYPE_TEXT;
        String strPrefix = XmlDevice.getXmlStrPrefix(param.getXmlVal());
        if (param.getSelectorNames() != null) {
            s32Type = StructXmlParam.TYPE_SELECTOR;
        } else if (strPrefix != null && strPrefix.startsWith("BOL")) {
            s32Type = StructXmlParam.TYPE_SLIP_BUTTON;
        } else if (strPrefix != null && strPrefix.startsWith("BIT")) {
            s32Type = StructXmlParam.TYPE_BIT_SETTING;
        } else if (strPrefix != null && strPrefix.startsWith("ENU")) {
            s32Type = StructXmlParam.TYPE_ENUM;
        } else if (strPrefix != null && strPrefix.startsWith("DTA")) {
            s32Type = StructXmlParam.TYPE_DATE;
        }
        param.setType(s32Type);
        return s32Type;
    }

    /**
     * A text that may still be in xml form ("STR,11|08:00-18:00")
     */
    private String getShowText(String strText) {
        if (strText != null && strText.contains("|") && XmlDevice.getStrValue(strText) != null) {
            return XmlDevice.getStrValue(strText);
        }
        return strText;
    }

    /**
     * The text a value row shows
     */
    private String getShowValue(StructXmlParam param) {
        String strXml = param.getXmlVal();
        if (strXml == null) {
            return param.getContent() != null ? param.getContent() : "";
        }
        String strPrefix = XmlDevice.getXmlStrPrefix(strXml);
        String strValue = XmlDevice.getStrValue(strXml);
        if (strValue == null) {
            strValue = "";
        }
        String[] arrayNames = param.getSelectorNames();
        if (arrayNames != null) {
            // "TYP,..|2" selects the third name
            int s32Sel = XmlDevice.getS32Value(strXml);
            if (s32Sel >= 0 && s32Sel < arrayNames.length && !TextUtils.isEmpty(strValue)) {
                param.setSelPosition(s32Sel);
            }
            int s32Pos = param.getSelPosition();
            return s32Pos >= 0 && s32Pos < arrayNames.length ? arrayNames[s32Pos] : strValue;
        }
        if (strPrefix == null) {
            return strValue;
        }
        if (strPrefix.startsWith("PWD")) {
            // Passwords are not shown
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strValue.length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
        if (m_bIsNumberPage && (strPrefix.startsWith("S32") || strPrefix.startsWith("U32")
                || strPrefix.startsWith("S64"))) {
            String strNum = strValue;
            if (param.isNumScale() && param.getNumScale() > 0) {
                double dValue = XmlDevice.changeStrToS64(strValue) / Math.pow(10, param.getNumScale());
                strNum = String.format("%." + param.getNumScale() + "f", dValue);
            }
            return param.getNumberUnit() != null ? strNum + param.getNumberUnit() : strNum;
        }
        return strValue;
    }

    /**
     * A row from a list reply: its name (or channel / network name) and the rest of its values
     */
    private void showMapRow(HashMap<String, String> map, TextView tvTitle, TextView tvContent) {
        if (map == null) {
            tvTitle.setText("");
            tvContent.setText("");
            return;
        }
        String strTitle = null;
        String strTitleKey = null;
        String[] arrayKeys = {"Name", "Ssid", "Ch"};
        for (String strKey : arrayKeys) {
            if (map.get(strKey) != null) {
                strTitle = XmlDevice.getStrValue(map.get(strKey));
                strTitleKey = strKey;
                break;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String strKey : map.keySet()) {
            String strVal = map.get(strKey);
            if (strVal == null || strKey.equals("Name") || strKey.equals("Ssid") || strKey.equals(strTitleKey)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(strKey).append(": ").append(XmlDevice.getStrValue(strVal));
        }
        tvTitle.setText(strTitle != null ? strTitle : "");
        tvContent.setText(sb.toString());
    }
}
