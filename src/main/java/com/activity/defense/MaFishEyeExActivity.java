package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quarevex.MaArmFragment;
import com.quarevex.MaHomeRealFragment;
import com.quarevex.MaSmokeSwitchFragment;
import com.sdspyalarmv2.R;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Fisheye camera (IT_HMDATA), on the pattern of MaVideoHomeActivity: pages for the live video
 * (MaHomeRealFragment), the smoke detector switch (MaSmokeSwitchFragment) and arming
 * (MaArmFragment); the settings button opens MaSettingIpcActivity.
 */
public class MaFishEyeExActivity extends MaBaseVideoActivity
{
    private HashMap<String, Object> m_hmData;
    private String m_strDevId;
    private String m_strDevAlias;
    private long m_s64DevType;
    private boolean m_bIsPrivacy;
    private boolean m_bIsShareDev;
    private Fragment[] m_arrayFragment;

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_live:
                    showPage(0);
                    break;
                case R.id.btn_smoke_switch:
                    showPage(1);
                    break;
                case R.id.btn_arm:
                    showPage(2);
                    break;
                case R.id.btn_right:
                    Intent intent = new Intent(MaFishEyeExActivity.this, MaSettingIpcActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", getVideoChs());
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_SOURCE", getSourceType());
                    intent.putExtra("IT_DEV_DID", getP2pId());
                    intent.putExtra("IT_DEV_IS_SHARE", m_bIsShareDev);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_fish_eye_ex);

        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        m_bIsPrivacy = "1".equals(m_hmData.get("Privacy"));
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        setTitle(m_strDevAlias);
        setBackButton();

        Button btnSetting = (Button) findViewById(R.id.btn_right);
        btnSetting.setText(R.string.all_setting);
        btnSetting.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);
        btnSetting.setOnClickListener(m_onClickListener);
        findViewById(R.id.btn_live).setOnClickListener(m_onClickListener);
        findViewById(R.id.btn_smoke_switch).setOnClickListener(m_onClickListener);
        findViewById(R.id.btn_arm).setOnClickListener(m_onClickListener);

        m_arrayFragment = new Fragment[]{new MaHomeRealFragment(), new MaSmokeSwitchFragment(), new MaArmFragment()};
        showPage(0);
    }

    private void showPage(int s32Page)
    {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragmentCtrl, m_arrayFragment[s32Page]).commitAllowingStateLoss();
    }

    @Override
    public String getDevId()
    {
        return m_strDevId;
    }

    @Override
    public String getDevName()
    {
        return m_strDevAlias;
    }

    @Override
    public long getDevType()
    {
        return m_s64DevType;
    }

    @Override
    public boolean isShareDev()
    {
        return m_bIsShareDev;
    }

    @Override
    public boolean isDevPrivacy()
    {
        return m_bIsPrivacy;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy)
    {
        m_bIsPrivacy = bIsPrivacy;
    }

    /** The live page plays the audio itself */
    @Override
    public boolean isOpenAudio()
    {
        return false;
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio)
    {
    }
}
