package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldeto.manage.NetOtManage;
import com.sdspyalarmv2.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Forgotten password by phone number: gets a security code for the number, then sets the new
 * password with it (the same requests as MaForgetEmailActivity).
 */
public class MaForgetActivity extends MaBaseActivity
{
    private EditText m_etPhone;
    private EditText m_etCode;
    private EditText m_etPassword;
    private NetOtManage m_netOtManage;
    private String m_strAccount;
    private String m_strPsw;
    // MaRegisterActivity sends the same requests in register mode
    protected int m_s32TitleId = R.string.forget_change_password;
    protected int m_s32CodeTipsId = R.string.forget_email_get_code;
    protected int m_s32DoneTipsId = R.string.forget_relogin_tips;
    // code mode 5: code to reset the password; register mode 1: set a new password with the code
    protected int m_s32CodeMode = 5;
    protected int m_s32RegisterMode = 1;

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what != 4660)
            {
                return false;
            }
            StructDocument structDoc = (StructDocument) msg.obj;
            Document doc = structDoc.getDocument();
            String[] arrayLabels = structDoc.getArrayLabels();
            String strNode = arrayLabels[arrayLabels.length - 1];
            Map<String, String> mapContent = XmlDevice.parseThird(doc);
            String strErr = XmlDevice.getStrValue(mapContent.get("Err"));
            if (!"00".equals(strErr))
            {
                ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
            }
            else if ("GetSecurityCode".equals(strNode))
            {
                ToastUtil.showTips(m_s32CodeTipsId);
            }
            else if ("Register".equals(strNode))
            {
                ToastUtil.showTips(m_s32DoneTipsId);
                SharedPreferencesUtil.saveAccount(m_strAccount);
                SharedPreferencesUtil.savePassword(m_strPsw);
                finish();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_forget);
        setBackButton();
        setTitle(m_s32TitleId);

        m_etPhone = (EditText) findViewById(R.id.et_phone);
        m_etCode = (EditText) findViewById(R.id.et_captcha);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        Button btnGetCaptcha = (Button) findViewById(R.id.btn_get_captcha);
        Button btnCommit = (Button) findViewById(R.id.btn_commit);
        btnGetCaptcha.setOnClickListener(m_onClickListener);
        btnCommit.setOnClickListener(m_onClickListener);

        StructNetInfo structNetInfo = new StructNetInfo();
        structNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        structNetInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage = new NetOtManage();
        m_netOtManage.setNetInfo(structNetInfo);
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            m_strAccount = m_etPhone.getText().toString().trim();
            m_strPsw = m_etPassword.getText().toString();
            if (!m_strAccount.matches("^\\+?[0-9]{5,20}$"))
            {
                ToastUtil.showTips(R.string.register_number_is_null);
                return;
            }
            HashMap<String, String> hashParas = new HashMap<String, String>();
            hashParas.put("Account", XmlDevice.setStrValue(m_strAccount));
            if (v.getId() == R.id.btn_get_captcha)
            {
                hashParas.put("Mode", XmlDevice.setS32Value(m_s32CodeMode));
                hashParas.put("AreaId", XmlDevice.setS32Value(1));
                byte[] bReq = XmlDevice.setSimplePara("Pat", "GetSecurityCode", hashParas, R.array.GetSecurityCode);
                m_netOtManage.reqXmlTap(m_handler, bReq, 192);
            }
            else
            {
                String strCode = m_etCode.getText().toString();
                if (TextUtils.isEmpty(strCode) || TextUtils.isEmpty(m_strPsw))
                {
                    ToastUtil.showTips(R.string.register_null_hint);
                    return;
                }
                hashParas.put("Psw", XmlDevice.setPwdValue(m_strPsw));
                hashParas.put("Mode", XmlDevice.setS32Value(m_s32RegisterMode));
                hashParas.put("SecurityCode", XmlDevice.setStrValue(strCode));
                byte[] bReq = XmlDevice.setSimplePara("Pat", "Register", hashParas, R.array.Register);
                m_netOtManage.reqXmlTap(m_handler, bReq, 193);
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        m_netOtManage.close();
        super.onDestroy();
    }
}
