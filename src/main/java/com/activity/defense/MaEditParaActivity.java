/*
 * Edits one typed parameter passed in the PARA extra as "TYPE,ARGS|VALUE" and returns the edited
 * result. onCreate splits the header to pick the type, then decodes the value for display and sets
 * up limits for that type: an input filter, number bounds, or a byte-length watcher. Save
 * validates the trimmed text for the same type and re-encodes it. It returns two extras: PARA
 * keeps the original header, and PARA_SAVE may carry a recomputed byte count. m_bIsReachMaxStrLen,
 * set by the watcher, blocks saving while the text is over its byte limit.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 设置参数界面
 */
public class MaEditParaActivity extends MaBaseActivity
{
//-------------------------变量区域--------------------------
    //参数类型
    private String m_strType;
    /**
     * Header and value from PARA, e.g. "STR,32|hello" gives ["STR,32", "hello"]. It stays null
     * when PARA is empty.
     */
    private String[] m_arrayPara;

    private LinearLayout m_layoutTips;
    private TextView m_tvTips;
    private EditText m_etPara; //输入框

    /**
     * Digit-count bounds for NUM, read from "NUM,min,max"; the max also becomes the input filter
     * length.
     */
    private int m_s32MaxNumLen;
    private int m_s32MinNumLen;

    /**
     * Byte limit shared with the watcher and shown in the save-refused toast. It is 0 when the
     * length argument does not parse.
     */
    private int m_s32MaxStrByteLen; //编辑框字符串的最大字节长度
    /**
     * Set only by the watcher, so types without one (IPA, NUM, S32, unknown) always save past this
     * check.
     */
    private boolean m_bIsReachMaxStrLen; //是否已达字符串的最大长度
    /**
     * Value bounds for S32 from "S32,min,max"; both stay 0 when the header does not have exactly
     * three parts.
     */
    private int m_s32MaxNum;
    private int m_s32MinNum;


//-------------------------对外方法区------------------------
    /**
     * 初始化方法，在构造函数后执行
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_edit_para);
        setTitle(R.string.setting_dev_net_basic);

        // The right-hand title button acts as Save and runs the validation in m_onClickListener.
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText(R.string.all_save);

        //初始化文本框TextView的对象
        m_layoutTips = (LinearLayout)this.findViewById(R.id.layout_tips);
        m_tvTips = (TextView)findViewById(R.id.tv_tips);

        //初始化编辑框EditText的对象
        m_etPara = (EditText)findViewById(R.id.edt_content);

        //绑定返回按钮
        ViewUtil.setViewListener(this, R.id.ib_left, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back returns RESULT_CANCELED without any extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //获得"设置的名称"与对应的参数
        Intent intent = getIntent();
        String strTitle = intent.getStringExtra("TITLE"); //该标题是UI界面的，如 “设备名称”
        // Replaces the resource title set just above whenever the caller supplies TITLE.
        setTitle(strTitle);

        //获得当前的UI名称对应的参数，格式是[TYPE,LEN|STR]
        String strPara = intent.getStringExtra("PARA");

        // With empty or missing PARA, no type is set and m_arrayPara stays null, so Save returns
        // RESULT_OK with no PARA or PARA_SAVE.
        if (!TextUtils.isEmpty(strPara))
        {
            m_bIsReachMaxStrLen = false;

            //按字符串切割方法
            m_arrayPara = strPara.split("\\|");
            // A value that itself contains "|" gives more than two parts and is left unparsed,
            // leaving the field empty.
            if (m_arrayPara.length == 2)
            {
                //获取数据类型
                String[] arrayType = m_arrayPara[0].split(",");
                // The first comma part is the type; later parts are type-specific (a byte length,
                // or min and max).
                m_strType = arrayType[0];

                if ("MAC".equals(m_strType))
                {
                    m_etPara.setText(m_arrayPara[1]);
                    if (arrayType[1] != null)
                    {
                        int s32MaxLen = 0;
                        try
                        {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e)
                        {

                        }

                        // The byte limit is attached before the dashed text is set below, so the
                        // watcher checks the dashed form.
                        setTextChangedListener(s32MaxLen);
                    }

                    //Mac地址在提示界面需要加分隔符
                    String[] arrayMac = m_arrayPara[1].split("\\.");
                    // The stored form is dot-separated, e.g. "00.11.22.33.44.55" is shown as
                    // "00-11-22-33-44-55". Any other shape is shown as stored.
                    if (arrayMac.length == 6)
                    {
                        m_etPara.setText(arrayMac[0] + "-" + arrayMac[1] + "-" + arrayMac[2] + "-" +
                                         arrayMac[3] + "-" + arrayMac[4] + "-" + arrayMac[5]);
                    }
                }
                else if ("IPA".equals(m_strType))
                {
                    m_etPara.setText(m_arrayPara[1]);
                    // Phone input allows digits and dots for an IPv4 address. LengthFilter limits
                    // characters, not bytes.
                    m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);

                    if (arrayType[1] != null)
                    {
                        //获取最大长度
                        int s32MaxLen = 0;
                        try
                        {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e)
                        {

                        }

                        if (s32MaxLen > 0)
                        {
                            // Only a positive parsed length installs the filter; 0 from a failed
                            // parse leaves input unlimited.
                            m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(s32MaxLen)});
                        }
                    }
                }
                else if ("PWD".equals(m_strType))
                {
                    m_etPara.setText(m_arrayPara[1]);

                    //输入文本为密码
                    m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    if (arrayType[1] != null)
                    {
                        int s32MaxLen = 0;
                        try
                        {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e)
                        {

                        }

                        // The password limit is counted in UTF-8 bytes by the watcher, not in
                        // characters.
                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("NUM".equals(m_strType))
                {
                    m_etPara.setText(m_arrayPara[1]);

                    //输入文本为数字
                    m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);

                    // Bounds are read only from a three-part header such as "NUM,4,8"; otherwise
                    // both lengths stay 0.
                    if (arrayType.length == 3)
                    {
                        try
                        {
                            m_s32MinNumLen = Integer.parseInt(arrayType[1]);
                        }
                        catch (NumberFormatException e)
                        {
                            m_s32MinNumLen = 0;
                        }

                        try
                        {
                            m_s32MaxNumLen = Integer.parseInt(arrayType[2]);
                        }
                        catch (NumberFormatException e)
                        {
                            m_s32MaxNumLen = 0;
                        }

                        if (m_s32MaxNumLen > 0)
                        {
                            m_etPara.setFilters(new InputFilter[] {new InputFilter.LengthFilter(m_s32MaxNumLen)});
                        }
                    }
                }
                else if ("STR".equals(m_strType))
                {
                    m_etPara.setText(m_arrayPara[1]);

                    // STR limits are in UTF-8 bytes, so with a limit of 6, "你好" (6 bytes) passes
                    // and "你好a" (7 bytes) goes over.
                    if (arrayType[1] != null)
                    {
                        //获取最大长度
                        int s32MaxLen = 0;
                        try
                        {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        } catch (NumberFormatException e)
                        {

                        }

                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("GBA".equals(m_strType))
                {
                    //Hex字符串按GB2312转为字符串
                    String strFormatCode = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
                    // The stored value is a hex string; the field shows it decoded so the user
                    // edits readable text.
                    m_etPara.setText(strFormatCode);

                    if (arrayType[1] != null)
                    {
                        //获取最大长度
                        int s32MaxLen = 0;
                        try
                        {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        }
                        catch (NumberFormatException e)
                        {

                        }

                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("UTF".equals(m_strType))
                {
                    // Same as GBA but decoded as UTF-8; save re-encodes it with the same charset.
                    String strFormatCode = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
                    m_etPara.setText(strFormatCode);

                    if (arrayType[1] != null)
                    {
                        //获取最大长度
                        int s32MaxLen = 0;
                        try
                        {
                            s32MaxLen = Integer.parseInt(arrayType[1]);
                        }
                        catch (NumberFormatException e)
                        {

                        }

                        setTextChangedListener(s32MaxLen);
                    }
                }
                else if ("S32".equals(m_strType))
                {
                    m_etPara.setText(m_arrayPara[1]);

                    //按位数字输入
                    m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);

                    // Value bounds, unlike NUM's length bounds; an unparsable max falls back to
                    // Integer.MAX_VALUE and an unparsable min to 0.
                    if (arrayType.length == 3)
                    {
                        try
                        {
                            m_s32MinNum = Integer.parseInt(arrayType[1]);
                        }
                        catch (NumberFormatException e)
                        {
                            m_s32MinNum = 0;
                        }

                        try
                        {
                            m_s32MaxNum = Integer.parseInt(arrayType[2]);
                        }
                        catch (NumberFormatException e)
                        {
                            m_s32MaxNum = Integer.MAX_VALUE;
                        }
                    }
                }
                else
                {
                    // Unknown types show the raw value with no filter, bounds or watcher.
                    m_etPara.setText(m_arrayPara[1]);
                }
            }
        }
    }

    /**
     * 监听方法区
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Filled per type below; if validation fails the method returns before setResult, so
            // the screen stays open.
            Intent intent = new Intent();

            if (v.getId() == R.id.btn_right)
            {
                //点击时获取焦点
                m_etPara.setFocusable(true);
                m_etPara.setFocusableInTouchMode(true);
                // Moves focus to the field and then hides the keyboard using the clicked button's
                // window token.
                m_etPara.requestFocus();
                m_etPara.requestFocusFromTouch();

                //隐藏键盘
                InputMethodManager imm = (InputMethodManager)MaEditParaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Leading and trailing spaces are removed before validation and before the byte
                // counts below.
                String strParaValue = m_etPara.getText().toString().trim();
                //不能大于最大长度
                if (!m_bIsReachMaxStrLen)
                {
                    //先检查合法性, 不合法直接返回, 界面保留
                    if ("IPA".equals(m_strType))
                    {
                        // On a failed format check, a toast is shown and the user stays on the
                        // screen to correct the value.
                        if (!StringUtil.isIpV4Addr(strParaValue))
                        {
                            ToastUtil.showTips(R.string.all_set_format_err);

                            return;
                        }

                        // IPA passes the value unchanged, so PARA and PARA_SAVE are identical.
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);
                        intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strParaValue);
                    }
                    else if ("MAC".equals(m_strType))
                    {
                        if (!StringUtil.isMac(strParaValue))
                        {
                            ToastUtil.showTips(R.string.all_set_format_err);

                            return;
                        }

                        //MAC要以"."分隔
                        String[] macInfo = strParaValue.split("-");
                        // isMac has accepted the dashed form, so the split gives six parts that
                        // are joined with dots again to match the stored format.
                        strParaValue = macInfo[0] + "." + macInfo[1] + "." + macInfo[2] + "." +
                                macInfo[3] + "." +macInfo[4] + "." + macInfo[5];

                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);
                        intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strParaValue);
                    }
                    else if ("PWD".equals(m_strType))
                    {
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);
                        // PARA keeps the original header, while PARA_SAVE rebuilds it with the
                        // actual byte count in the default charset (UTF-8 on Android). For
                        // example, "abc" from "PWD,32|..." saves as "PWD,3|abc".
                        intent.putExtra("PARA_SAVE", "PWD," + strParaValue.getBytes().length + "|" + strParaValue);
                    }
                    else if ("NUM".equals(m_strType))
                    {
                        if (!TextUtils.isEmpty(strParaValue))
                        {
                            // An empty value skips the length check and is saved empty.
                            if (!StringUtil.isRegNumLen(strParaValue.length(), m_s32MinNumLen, m_s32MaxNumLen))
                            {
                                ToastUtil.showTips(R.string.all_set_format_err);

                                return;
                            }
                        }
                        // NUM keeps its original "NUM,min,max" header in both extras.
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);

                        intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strParaValue);
                    }
                    else if ("STR".equals(m_strType))
                    {
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);
                        // Like PWD, e.g. "你好" gives "STR,6|你好", because each of these characters
                        // is 3 UTF-8 bytes.
                        intent.putExtra("PARA_SAVE", "STR," + strParaValue.getBytes().length + "|" + strParaValue);
                    }
                    else if ("GBA".equals(m_strType))
                    {
                        //GBA需要GBK编码的Hex字符串
                        String strHexCode = StringUtil.toCodeFormatHexStr(strParaValue, "GBK");
                        // The value was loaded by decoding as GB2312 and is saved encoded as GBK,
                        // a superset. The count in PARA_SAVE is the GBK byte length, so one
                        // Chinese character counts 2.
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strHexCode);
                        intent.putExtra("PARA_SAVE", "GBA," + strParaValue.getBytes(Charset.forName("GBK")).length + "|" + strHexCode);
                    }
                    else if ("UTF".equals(m_strType))
                    {
                        //UTF需要UTF-8编码的Hex字符串
                        String strHexCode = StringUtil.toCodeFormatHexStr(strParaValue, "UTF-8");
                        // Both extras carry the UTF-8 hex form, not the edited text.
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strHexCode);
                        // The count is the byte length of the text, which is half the length of
                        // the hex string.
                        intent.putExtra("PARA_SAVE", "UTF," + strParaValue.getBytes().length + "|" + strHexCode);
                    }
                    else if ("S32".equals(m_strType))
                    {
                        if (!strParaValue.equals(""))
                        {
                            // On failure the toast shows the allowed range, e.g. ", 0~100"
                            // appended to the format-error text.
                            if (!StringUtil.isRegNumVal(strParaValue, m_s32MinNum, m_s32MaxNum))
                            {
                                String strErrTips = getString(R.string.all_set_format_err) + ", " + m_s32MinNum + "~" + m_s32MaxNum;
                                ToastUtil.showTips(strErrTips);

                                return;
                            }
                        }

                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);
                        intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strParaValue);
                    }
                    else if (null != m_arrayPara)
                    {
                        // Reached for types without their own branch and for a PARA that did not
                        // split into two parts, reusing the first part as the header.
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strParaValue);
                        intent.putExtra("PARA_SAVE", m_arrayPara[0] + "|" + strParaValue);
                    }

                    // A caller that says which row it edits (POSITION) reads it back, as from
                    // the other editors
                    if (getIntent().hasExtra("POSITION"))
                    {
                        // The 0 default is never used, because the extra is copied only when
                        // present.
                        intent.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
                    }

                    // Reached only after the type's checks pass, or for types that have no checks.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    // Save is refused while the watcher's last check found the text over the
                    // limit, and the toast repeats the limit in bytes.
                    ToastUtil.showTips(getString(R.string.all_set_input_reach_max) + m_s32MaxStrByteLen);
                }
            }
        }
    };


    /**
     * 显示长度提示并监听输入是否超过最大字节长度
     *
     * @param s32MaxLen the s 32 max len
     */
    private void setTextChangedListener(int s32MaxLen)
    {
        // Called only for MAC, PWD, STR, GBA and UTF. The tips row is shown only for these types.
        m_layoutTips.setVisibility(View.VISIBLE);

        String strChar = getString(R.string.setting_edit_input_length_tips);
        // The format string is filled with the byte limit, which may be 0 when the header's length
        // did not parse.
        m_tvTips.setText(String.format(strChar, s32MaxLen));

        //m_s32MaxLen取到的长度是指字节长度, 一个数字或字母是1个字节, 一个汉字为3个字节
        if (m_etPara == null)
        {
            // The null check comes after the tips are shown, so a missing field still shows the
            // tip but gets no watcher and no limit.
            return;
        }

        //保存最大字节长度
        m_s32MaxStrByteLen = s32MaxLen;
        //设置动态监听事件
        m_etPara.addTextChangedListener(new TextWatcher()
        {
            // Holds the text captured in onTextChanged so that afterTextChanged checks the full
            // current content.
            private String strText;

            //当编辑框有输入内容时依次执行beforeTextChanged()、onTextChanged()、afterTextChanged()回调

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                strText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An emptied field clears the flag, so Save is allowed again.
                if (!TextUtils.isEmpty(strText))
                {
                    //形参 EditText的字符串, 字符串最大长度
                    if (isStrLengthReachMax(strText, m_s32MaxStrByteLen))
                    {
                        m_bIsReachMaxStrLen = true;
                        // The toast repeats on every edit while the text stays over the limit.
                        ToastUtil.showTips(getString(R.string.all_set_input_reach_max) + s32MaxLen);
                    }
                    else
                    {
                        m_bIsReachMaxStrLen = false;
                    }
                }
                else
                {
                    m_bIsReachMaxStrLen = false;
                }
            }
        });
    }

    /**
     * 判断字符串的UTF-8字节长度是否超过最大长度
     *
     * @param strEdit      the str edit
     * @param s32MaxStrLen the s 32 max str len
     *
     * @return the boolean
     */
    private boolean isStrLengthReachMax(String strEdit, int s32MaxStrLen)
    {
        // A limit of 0 or less never counts as reached, so a failed length parse disables the
        // check.
        if (!TextUtils.isEmpty(strEdit) && s32MaxStrLen > 0)
        {
            try
            {
                //字符串转UTF-8的字节长度， 如果大于输入框的最大长度，返回"true"
                if (strEdit.getBytes("utf-8").length > s32MaxStrLen)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            } catch (UnsupportedEncodingException e)
            {
                // If the charset lookup fails, the text is treated as within the limit.
                e.printStackTrace();

                return false;
            }
        }

        return false;
    }

}
