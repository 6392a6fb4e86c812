package com.activity.defense;

import com.sdspyalarmv2.R;

/**
 * Registration by phone number: gets a security code for the number, then registers the account
 * with it and the password (the requests of MaForgetActivity, in register mode 0).
 */
public class MaRegisterActivity extends MaForgetActivity
{
    public MaRegisterActivity()
    {
        m_s32TitleId = R.string.register_register;
        m_s32CodeTipsId = R.string.register_get_code;
        m_s32DoneTipsId = R.string.register_succeed;
        m_s32CodeMode = 0;
        m_s32RegisterMode = 0;
    }
}
