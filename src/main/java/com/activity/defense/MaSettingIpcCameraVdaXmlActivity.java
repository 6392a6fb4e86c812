package com.activity.defense;

import com.sdspyalarmv2.R;

/**
 * Video settings of an A106 camera, the XML form of MaSettingIpcCameraVdaActivity: "GetCameraVda"
 * fills the rows (motion detection switch and sensitivity, picture mirror and flip), Save sends
 * them back with "SetCameraVda".
 */
public class MaSettingIpcCameraVdaXmlActivity extends SettingOthersActivity
{
    public MaSettingIpcCameraVdaXmlActivity()
    {
        m_arrayLabel = new String[]{"MdSwitch", "MdSens", "Mirror", "Flip"};
        m_arrayOptionId = new int[]{R.string.setting_motion_detection, R.string.setting_motion_sensitivity,
                R.string.setting_video_mirror, R.string.setting_video_flip};
        m_strGroup = "CameraVda";
        m_s32TitleId = R.string.setting_dev_video;
    }
}
