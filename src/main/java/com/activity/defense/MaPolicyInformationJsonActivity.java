/*
 * Shows and edits the insurance policy details of one device, identified by the IT_DEV_ID intent
 * extra. onCreate builds the form, sends a GetDevPolicyInfo request through ContractUtil with
 * m_handler and shows a loading dialog; the handler fills the fields from the first record of the
 * reply. The user picks the city part of the address from three scrolling pickers, and picks
 * opening and closing times from a TimePicker dialog that writes into whichever TextView
 * m_tvSetTimeTemp holds. The commit button checks the required fields, packs them into a
 * JSONObject under the same keys that are read back, and sends SetDevPolicyInfo; the same handler
 * shows the result as a toast.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seldeto.manage.NetManage;
import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.ContractUtil;
import com.view.LoadingDialog;
import com.view.cityview.ScrollerNumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保单信息
 */
public class MaPolicyInformationJsonActivity extends MaBaseActivity
{
    private EditText    m_etStoreName;
    private EditText    m_etUserName;
    private EditText    m_etIdCard;
    private EditText    m_etContactPhone;
    private EditText    m_etContactEmail;
    /**
     * Holds the province, city and county text chosen in showCityDialog; it is filled by picking,
     * not typing, and is sent as storeAddr.
     */
    private TextView    m_tvStoreAddress;
    /**
     * Free-text detail part of the address, sent separately as storeDetailAddr.
     */
    private EditText    m_etStoreAddress;
    private EditText    m_etStoreArea;
    private EditText    m_etBusinessScope;
    private EditText    m_etInsuranceAmount;
    private EditText    m_etShopId;
    private EditText    m_etDeviceNote;
    private EditText    m_etSuggest;
    /**
     * The opening and closing hour views are filled only by the time dialog, as text such as
     * 9:5:00.
     */
    private TextView    m_tvOpeningHours;
    private TextView    m_tvClosingHours;
    private Spinner     m_spinnerBusinessCategory;

    /**
     * A new time dialog is built each time one is opened, so this holds only the latest one; it
     * stays null until the first time pick, which onDestroy checks for.
     */
    private Dialog      m_dialogSetTime;
    /**
     * Target for the confirmed time. It must be set before showSetTimeDialog runs, because the
     * confirm case writes into whatever view it holds.
     */
    private TextView    m_tvSetTimeTemp;
    private TimePicker  m_timePicker;// 时间的控件（小时和分钟）

    /**
     * Device id from the intent. It is sent in both requests and is used as both devId and devName
     * when saving.
     */
    private String      m_strDevId;
    private LoadingDialog m_dialogWait;
    /**
     * Category code sent as userType: spinner position plus one, so positions 0 and 1 map to 1 and
     * 2. It stays 0 until the spinner reports a selection.
     */
    private int         m_s32BusinessCategory;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_policy_information);
        setTitle(R.string.two_area_dev_group_policy);
        setBackButton();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        // The title-bar right button becomes the commit button; its clicks go to the shared
        // listener's btn_right case.
        Button btn = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.all_commit);

        m_etStoreName = (EditText) findViewById(R.id.et_store_name);
        m_etUserName = (EditText) findViewById(R.id.et_user_name);
        m_etIdCard = (EditText) findViewById(R.id.et_id_card);
        m_etContactPhone = (EditText) findViewById(R.id.et_contact_phone);
        m_etContactEmail = (EditText) findViewById(R.id.et_contact_email);
        // The address and hour views get the shared click listener so tapping them opens a picker
        // instead of a keyboard.
        m_tvStoreAddress = (TextView) ViewUtil.setViewListener(this, R.id.tv_store_address, m_onClickListener);
        m_etStoreAddress = (EditText) findViewById(R.id.et_store_address);
        m_etStoreArea = (EditText) findViewById(R.id.et_store_area);
        m_etBusinessScope = (EditText) findViewById(R.id.et_business_scope);
        m_etInsuranceAmount = (EditText) findViewById(R.id.et_insurance_amount);
        m_etShopId = (EditText) findViewById(R.id.et_shop_id);
        m_etDeviceNote = (EditText) findViewById(R.id.et_device_note);
        m_etSuggest = (EditText) findViewById(R.id.et_suggest);
        m_tvOpeningHours = (TextView) ViewUtil.setViewListener(this, R.id.tv_opening_hours, m_onClickListener);
        m_tvClosingHours = (TextView) ViewUtil.setViewListener(this, R.id.tv_closing_hours, m_onClickListener);

        m_spinnerBusinessCategory = (Spinner) findViewById(R.id.spinner_business_category);
        m_spinnerBusinessCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stored one-based so it matches the userType values that the load path turns back
                // into a position.
                m_s32BusinessCategory = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Created before the first request so that the handler and onDestroy can always dismiss it
        // without a null check.
        m_dialogWait = new LoadingDialog(this);
        // The reply comes back asynchronously through m_handler, which fills the form; until then
        // the form is empty and the loading dialog covers it.
        ContractUtil.getSingleton().reqGetDevPolicyInfo(m_handler, m_strDevId);
        m_dialogWait.show();
    }


    @Override
    protected void onResume()
    {
        // Registers the handler with the network layer on each resume so that replies reach this
        // screen.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // msg.obj is expected to be the raw JSON reply text; a non-String object would throw
            // ClassCastException here, before the what check.
            String result = (String) msg.obj;
            LogUtil.e("handleMessage result:" + result);

            // Only message code 4661 with a non-empty body is handled; other messages leave the
            // loading dialog showing.
            if (msg.what != 4661 || TextUtils.isEmpty(result))
            {
                return false;
            }

            // The wait dialog is dismissed before parsing, so a reply that fails to parse still
            // hides it.
            m_dialogWait.dismiss();
            try
            {
                JSONObject obj = new JSONObject(result);
                // The opt field tells which request this reply answers, so one handler serves both
                // load and save.
                String opt = obj.getString("opt");

                if ("GetDevPolicyInfo".equals(opt))
                {
                    obj = obj.getJSONObject("response");
                    int ret = obj.getInt("ret");
                    if (0 == ret)
                    {
                        // Only the first record of data is used. An empty array makes
                        // getJSONObject throw, and the catch block skips the whole fill.
                        JSONArray array = obj.getJSONArray("data");
                        JSONObject ob = array.getJSONObject(0);
                        // getString throws if a key is missing, so one absent key stops the fill
                        // partway, leaving later fields empty. A JSON null comes back as the text
                        // null, which getStringData turns into an empty string.
                        String storeName = getStringData(ob.getString("storeName"));
                        String userName = getStringData(ob.getString("insuredName"));
                        String idCard = getStringData(ob.getString("ID"));
                        String contactPhone = getStringData(ob.getString("link"));
                        String contactEmail = getStringData(ob.getString("insuredEmail"));
                        String cityAddress = getStringData(ob.getString("storeAddr"));
                        String detailAddress = getStringData(ob.getString("storeDetailAddr"));

                        m_etStoreName.setText(storeName);
                        m_etUserName.setText(userName);
                        m_etIdCard.setText(idCard);
                        m_etContactPhone.setText(contactPhone);
                        m_etContactEmail.setText(contactEmail);
                        m_tvStoreAddress.setText(cityAddress);
                        m_etStoreAddress.setText(detailAddress);

                        String storeArea = getStringData(ob.getString("storeArea"));
                        String businessScope = getStringData(ob.getString("scopeOfBusiness"));
                        String insuranceAmount = getStringData(ob.getString("coverage"));
                        String shopId = getStringData(ob.getString("license"));
                        String deviceNote = getStringData(ob.getString("remark"));
                        String suggest = getStringData(ob.getString("suggest"));

                        m_etStoreArea.setText(storeArea);
                        m_etBusinessScope.setText(businessScope);
                        m_etInsuranceAmount.setText(insuranceAmount);
                        m_etShopId.setText(shopId);
                        m_etDeviceNote.setText(deviceNote);
                        m_etSuggest.setText(suggest);

                        String openingHours = getStringData(ob.getString("beginHours"));
                        String closingHours = getStringData(ob.getString("endHours"));

                        m_tvOpeningHours.setText(openingHours);
                        m_tvClosingHours.setText(closingHours);

                        // userType is turned into an int by XmlDevice.changeStrToS32; only 1 and 2
                        // select a spinner entry, for example 2 selects position 1, and any other
                        // value leaves the spinner unchanged.
                        int s32Type = XmlDevice.changeStrToS32(ob.getString("userType"));
                        if (s32Type > 0 && s32Type < 3)
                        {
                            m_spinnerBusinessCategory.setSelection(s32Type - 1);
                        }
                    }
                }
                else if ("SetDevPolicyInfo".equals(opt))
                {
                    // The save reply has the same response and ret layout as the load reply; ret 0
                    // means the server accepted the change.
                    obj = obj.getJSONObject("response");
                    int ret = obj.getInt("ret");
                    if (0 == ret)
                    {
                        ToastUtil.showTips(R.string.two_area_dev_group_assign_success);
                    }
                    else
                    {
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                    }
                }
            }
            catch (Exception e)
            {
                // JSON errors and a reply without the expected fields end up here; they are only
                // logged, and no toast is shown.
                e.printStackTrace();
            }

            // Returning false lets the Handler run its own handleMessage as well, even for
            // messages handled above.
            return false;
        }
    });

    /**
     * Maps empty text and the literal text null to an empty string, so that views never show the
     * word null; for example, null becomes an empty string and 10 stays 10.
     */
    private String getStringData(String data)
    {
        return TextUtils.isEmpty(data) || "null".equals(data) ? "" : data;
    }

    /**
     * One listener serves the address view, both hour views, the time dialog's confirm button and
     * the commit button, telling them apart by view id.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.tv_store_address:
                showCityDialog();
                break;

            case R.id.tv_opening_hours:
                // The chosen view is recorded before the dialog opens, so the confirm button knows
                // which field to fill.
                m_tvSetTimeTemp = m_tvOpeningHours;
                showSetTimeDialog();
                break;

            case R.id.tv_closing_hours:
                m_tvSetTimeTemp = m_tvClosingHours;
                showSetTimeDialog();
                break;

            case R.id.btn_confirm_time:// 获取时间
                m_dialogSetTime.dismiss();
                // 时
                String hour = String.valueOf(m_timePicker.getCurrentHour());
                // 分
                String minute = String.valueOf(m_timePicker.getCurrentMinute());
                // 秒, 由于时间控件上没有秒，所以这里设置为0
                String second = "00";
                // The numbers are not zero-padded, so 9 hours and 5 minutes gives 9:5:00. The hour
                // comes from getCurrentHour, which runs from 0 to 23.
                String time = hour + ":" + minute + ":" + second;

                m_tvSetTimeTemp.setText(time);
                break;

            case R.id.btn_right:
                reqSetDevPolicyInfo();
                break;

            default:
                break;
            }

        }
    };

    /**
     * Shows the three-level region picker in a new dialog each time; the sure button joins the
     * selected texts with no separator and writes them to the address view.
     */
    private void showCityDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_city, null);
        builder.setView(view);

        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);
        final ScrollerNumberPicker provincePicker = (ScrollerNumberPicker) view.findViewById(R.id.province);
        final ScrollerNumberPicker cityPicker = (ScrollerNumberPicker) view.findViewById(R.id.city);
        final ScrollerNumberPicker counyPicker = (ScrollerNumberPicker) view.findViewById(R.id.couny);

        // builder.show returns the dialog so that the sure button can close the same instance.
        final AlertDialog dialog = builder.show();
        tvSure.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String strProvince = provincePicker.getSelectedText();
                String strCity = cityPicker.getSelectedText();
                String strCouny = counyPicker.getSelectedText();
                m_tvStoreAddress.setText(strProvince + strCity + strCouny);
                dialog.dismiss();
            }

        });
    }

    /**
     * Reads and trims all the fields, stops with a hint toast at the first group that has an empty
     * required field, then builds the request and shows the wait dialog.
     */
    private void reqSetDevPolicyInfo()
    {
        String storeName = m_etStoreName.getText().toString().trim();
        String userName = m_etUserName.getText().toString().trim();
        String idCard = m_etIdCard.getText().toString().trim();
        String contactPhone = m_etContactPhone.getText().toString().trim();
        String contactEmail = m_etContactEmail.getText().toString().trim();
        String cityAddress = m_tvStoreAddress.getText().toString().trim();
        String detailAddress = m_etStoreAddress.getText().toString().trim();
        // Only the joined address is checked, so filling either the city part or the detail part
        // satisfies the check; both parts are still sent separately.
        String storeAddress = cityAddress + detailAddress;

        // Required group one: store name, insured name, ID, phone, email and address.
        if (TextUtils.isEmpty(storeName) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(contactPhone)
                || TextUtils.isEmpty(contactEmail) || TextUtils.isEmpty(storeAddress))
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        String storeArea = m_etStoreArea.getText().toString().trim();
        String businessScope = m_etBusinessScope.getText().toString().trim();
        String insuranceAmount = m_etInsuranceAmount.getText().toString().trim();

        // Required group two: area, business scope and coverage amount. The shop licence, note and
        // suggestion may be left empty.
        if (TextUtils.isEmpty(storeArea) || TextUtils.isEmpty(businessScope) || TextUtils.isEmpty(insuranceAmount))
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        String openingHours = m_tvOpeningHours.getText().toString().trim();
        String closingHours = m_tvClosingHours.getText().toString().trim();

        // Both hours must have been picked, because these views start empty and can only be filled
        // by the time dialog or by the loaded data.
        if (TextUtils.isEmpty(openingHours) || TextUtils.isEmpty(closingHours))
        {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }

        String deviceNote = m_etDeviceNote.getText().toString().trim();
        String suggest = m_etSuggest.getText().toString().trim();
        String shopId = m_etShopId.getText().toString().trim();

        JSONObject obj = new JSONObject();
        try
        {
            obj.put("devId", m_strDevId);
            obj.put("devName", m_strDevId);

            obj.put("storeName", storeName);
            obj.put("ID", idCard);
            obj.put("link", contactPhone);
            obj.put("storeAddr", cityAddress);
            obj.put("storeDetailAddr", detailAddress);
            obj.put("storeArea", storeArea);
            obj.put("scopeOfBusiness", businessScope);
            // Sent as text; it is 0 if the spinner never reported a selection.
            obj.put("userType", "" + m_s32BusinessCategory);
            obj.put("coverage", insuranceAmount);
            obj.put("beginHours", openingHours);
            obj.put("endHours", closingHours);
            obj.put("remark", deviceNote);
            obj.put("suggest", suggest);

            obj.put("insuredName", userName);
            obj.put("insuredEmail", contactEmail);
            obj.put("license", shopId);
        }
        catch (Exception e)
        {
            // If building the JSON fails, nothing is sent and the wait dialog is not shown.
            e.printStackTrace();
            return;
        }

        // The reply comes back to m_handler with opt SetDevPolicyInfo, which dismisses the wait
        // dialog and shows the toast.
        ContractUtil.getSingleton().reqSetDevPolicyInfo(m_handler, obj);
        m_dialogWait.show();
    }
    
    @SuppressWarnings("deprecation")
    private void showSetTimeDialog()
    {
        // 时间设置对话框
        View setTimeView = View.inflate(this, R.layout.dialog_get_time, null);
        // Replaces the field with this dialog's picker, which the confirm case in the shared
        // listener reads.
        m_timePicker = (TimePicker) setTimeView.findViewById(R.id.timepicker);
        
        // 去掉时间控件内部各个NumberPicker的外边距
        LinearLayout timePickerLayout = (LinearLayout) m_timePicker.getChildAt(0);
        // The first child of the picker's inner layout gets zero margins when it is a
        // NumberPicker.
        if((timePickerLayout.getChildAt(0)) instanceof NumberPicker)
        {
            NumberPicker np = (NumberPicker) (timePickerLayout.getChildAt(0));
            ViewGroup.LayoutParams layoutParams = np.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            }
            else
            {
                // Layout params without margin support are copied into MarginLayoutParams so that
                // the margins can be zeroed, and then set back on the picker.
                layoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
                ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, 0, 0, 0);
            }
            np.setLayoutParams(layoutParams);
        }
        
        // Every NumberPicker in this row is handled, whatever their number.
        // The hour and minute row sits after or before the AM/PM view, as the locale orders them.
        LinearLayout hourMinuteLayout= (LinearLayout) (timePickerLayout.getChildAt(timePickerLayout.getChildAt(0) instanceof NumberPicker ? 1 : 0));
        // Each child of the hour and minute row is checked, and only NumberPicker children have
        // their margins changed.
        for(int timePickerIndex = 0; timePickerIndex <hourMinuteLayout.getChildCount();timePickerIndex++)
        {
            if ((hourMinuteLayout.getChildAt(timePickerIndex)) instanceof NumberPicker)
            {
                NumberPicker np = (NumberPicker) (hourMinuteLayout.getChildAt(timePickerIndex));
                ViewGroup.LayoutParams layoutParams = np.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams)
                {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
                }
                else
                {
                    layoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
                    ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, 0, 0, 0);
                }
                np.setLayoutParams(layoutParams);
            }
        }  


        // 设置监听
        ButtonUtil.setButtonListener(setTimeView, R.id.btn_confirm_time, m_onClickListener);

        // 弹出时间设置框
        m_dialogSetTime = new Dialog(this, R.style.BaseDialogStyle);
        // The confirm button's listener was attached before the dialog existed; it dismisses the
        // dialog through this field when clicked.
        m_dialogSetTime.setContentView(setTimeView);
        m_dialogSetTime.show();
    }


    @Override
    protected void onDestroy()
    {
        if (m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
        // The time dialog is null if no time was ever picked, so it is checked before isShowing;
        // the wait dialog always exists after onCreate.
        if (m_dialogSetTime != null && m_dialogSetTime.isShowing())
        {
            m_dialogSetTime.dismiss();
        }
        super.onDestroy();
    }
}
